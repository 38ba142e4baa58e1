/*
 * Lists the collected books handed in through the intent in a vertical grid. Clicking a book opens
 * its details, and a long press deletes it from the collection after the user confirms. The
 * adapter reports clicks, selections and long presses back through the three listener interfaces.
 * Selection and long press both update focusPosition, which the delete dialog uses to find the
 * book. Deleting writes a TYPE 1 record to SYNC_INFO, either updating an existing row or inserting
 * a new one, then removes the MY_COLLECTION row and drops the item from the in-memory list.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.CollectAdapter;
import com.peltario.comicsisland.tv.bean.CollectionBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.download.Download;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.unit.weight.TvGridLayoutManagerScrolling;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class CollectActivity extends BaseActivity implements CollectAdapter.OnItemClickListener, CollectAdapter.OnItemSelectListener, CollectAdapter.OnItemLongClickListener {
    private CollectAdapter adapter;
    private RelativeLayout backLay;
    private ImageView backimg;
    private List<CollectionBean> collectionList;
    private DatabaseOperator dbo;
    private Dialog dialog;
    /**
     * Index into collectionList of the book last selected or long-pressed; the confirm handler of
     * the delete dialog reads it.
     */
    private int focusPosition;
    private DisplayImageOptions options;
    private RecyclerView recyclerView;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        this.dbo = DatabaseOperator.getInstance(this);
        // The database is opened here. The SYNC_INFO lookup and every write in onItemLongClick go
        // through this DatabaseOperator.
        this.dbo.openDatabase();
        this.options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
        this.backLay = (RelativeLayout) findViewById(R.id.back_lay);
        try {
            this.backimg = new ImageView(this);
            this.backimg.setBackgroundResource(R.drawable.back_ground);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.backimg.setLayoutParams(params);
            this.backLay.addView(this.backimg);
        } catch (OutOfMemoryError e) {
        }
        this.adapter = new CollectAdapter(this, this.imageLoader, this.options);
        this.recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        GridLayoutManager gridLayoutManager = new TvGridLayoutManagerScrolling(this, 5);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setFocusable(false);
        new BorderView(this).attachTo(this.recyclerView);
        // The list comes from the "collectList" Serializable inside the "bundle" extra. The caller
        // must supply that bundle, because getBundleExtra's result is used without a null check.
        this.collectionList = (ArrayList) getIntent().getBundleExtra("bundle").getSerializable("collectList");
        // With no list, the adapter is never attached and the grid shows nothing, although the
        // listeners below are still registered.
        if (this.collectionList != null && this.adapter != null) {
            this.adapter.setData(this.collectionList);
            this.recyclerView.setAdapter(this.adapter);
            this.recyclerView.scrollToPosition(0);
        }
        this.adapter.setOnItemClickListener(this);
        this.adapter.setOnItemSelectListener(this);
        this.adapter.setOnItemLongClickLListener(this);
    }

    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        // BIGMID is turned into a String for the "bigbookid" extra that BookDetailActivity
        // receives.
        intent.putExtra("bigbookid", String.valueOf(this.collectionList.get(position).getBIGMID()));
        startActivity(intent);
    }

    public void onItemSelect(View view, int position) {
        this.focusPosition = position;
    }

    /**
     * The book acted on is the long-pressed one, which also becomes focusPosition.
     */
    public void onItemLongClick(View view, int position) {
        this.focusPosition = position;
        String bigmid = "";
        boolean collect = false;
        Cursor cursor = null;
        try {
            bigmid = String.valueOf(this.collectionList.get(this.focusPosition).BIGMID);
            // A matching SYNC_INFO row means the book already has a sync record, so confirming
            // will update that row instead of inserting a new one.
            cursor = this.dbo.queryBySql("select * from SYNC_INFO where BIGMID = ?", new String[]{bigmid});
            if (cursor.getCount() > 0) {
                collect = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed in finally, so it is released whether or not the query threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        // Copied into final locals because the anonymous listener can only read final locals.
        // These keep the long-press result, while focusPosition is read again when the button is
        // pressed.
        final String mid = bigmid;
        final boolean synced = collect;
        // SYNC_INFO is written only once the user confirms the deletion.
        this.dialog = new CommonDialog(this, String.format(getString(R.string.sure_delete), this.collectionList.get(this.focusPosition).MNAME), new View.OnClickListener() {
            public void onClick(View v) {
                CollectActivity.this.dialog.dismiss();
                ContentValues values = new ContentValues();
                // Existing record: only TYPE is set to 1, and the row's other columns are kept.
                if (synced) {
                    values.put("TYPE", 1);
                    CollectActivity.this.dbo.updateData("SYNC_INFO", values, "BIGMID = ?", new String[]{mid});
                } else {
                    // New record: the string "0" fills CID, PAGEINDEX and CNAME, the current time
                    // goes into LASTREADTIME, and MID is taken from the book's entry.
                    values.put("BIGMID", mid);
                    values.put("CID", "0");
                    values.put("TYPE", 1);
                    values.put("PAGEINDEX", "0");
                    values.put("LASTREADTIME", Utils.getCurrentTime());
                    values.put("CNAME", "0");
                    values.put("MID", CollectActivity.this.collectionList.get(CollectActivity.this.focusPosition).MID);
                    CollectActivity.this.dbo.insertData("SYNC_INFO", values);
                    // Download.saveCollectBookInfo is called only on this insert path.
                    Download.saveCollectBookInfo(CollectActivity.this, "" + mid);
                }
                // The database row and the list entry are removed last, after MID has been read
                // through focusPosition; removing the entry first would shift the later books down
                // one index.
                CollectActivity.this.dbo.deleteData("MY_COLLECTION", "BIGMID=?", new String[]{String.valueOf(CollectActivity.this.collectionList.get(CollectActivity.this.focusPosition).BIGMID)});
                CollectActivity.this.collectionList.remove(CollectActivity.this.focusPosition);
                CollectActivity.this.adapter.notifyDataSetChanged();
            }
        });
        this.dialog.show();
    }

    protected void onDestroy() {
        super.onDestroy();
        // Removes the background view only if it was created in onCreate.
        if (this.backimg != null) {
            this.backLay.removeView(this.backimg);
            this.backimg = null;
        }
    }
}
