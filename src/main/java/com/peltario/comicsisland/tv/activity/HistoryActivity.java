/*
 * Shows a reading history, passed in through the launching intent, as a five-column grid for TV
 * remote navigation. Clicking an item opens its book details. Long-pressing an item asks for
 * confirmation, then deletes that book from the MY_HISTORY table and from the in-memory list.
 * onCreate opens the database, builds the background and adapter, and registers this activity as
 * the adapter's click, select and long-press listener. Those callbacks share focusPosition, which
 * the delete dialog reads.
 */
package com.peltario.comicsisland.tv.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.HistoryAdapter;
import com.peltario.comicsisland.tv.bean.HistoryBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.unit.weight.TvGridLayoutManagerScrolling;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.view.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class HistoryActivity extends BaseActivity implements HistoryAdapter.OnItemClickListener , HistoryAdapter.OnItemLongClickListener , HistoryAdapter.OnItemSelectListener {
    private DisplayImageOptions options;
    private RecyclerView recyclerView;
    private DatabaseOperator dbo;
    private HistoryAdapter adapter;
    private List<HistoryBean> list;
    private RelativeLayout backLay;
    private ImageView backimg;
    /**
     * Index into list that the delete confirmation acts on; set both by focus selection and by
     * long-press.
     */
    private int focusPosition;    //选中的position
    private Dialog dialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_acticvity);
        dbo = DatabaseOperator.getInstance(this);
        dbo.openDatabase();
        ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
        options = imageLoadConfig.getOptions(R.drawable.loading_bookrack);  //加载中的默认图片
        backLay = (RelativeLayout) findViewById(R.id.back_lay);
        // The background view is added in code inside a catch for OutOfMemoryError, so a failed
        // image load leaves the screen without a background instead of crashing.
        try {
            backimg = new ImageView(HistoryActivity.this);
            backimg.setBackgroundResource(R.drawable.back_ground);
            RelativeLayout.LayoutParams para;
            para = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            backimg.setLayoutParams(para);
            backLay.addView(backimg);
        }catch (OutOfMemoryError e){

        }
        // imageLoader is inherited from BaseActivity; options supplies the placeholder image shown
        // while covers load.
        adapter = new HistoryAdapter(this, imageLoader, options);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        try {
            GridLayoutManager gridLayoutManager = new TvGridLayoutManagerScrolling(this, 5);    //一行显示几个
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The RecyclerView itself is not focusable, so remote focus lands on the item views
            // and fires onItemSelect.
            recyclerView.setFocusable(false);
            BorderView border = new BorderView(this);
            border.attachTo(recyclerView);

            // If the "bundle" extra is absent, getSerializable throws a NullPointerException that
            // the catch below swallows, so the three listeners are never registered.
            Bundle bundle = getIntent().getBundleExtra("bundle");
            list = (ArrayList) bundle.getSerializable("historyList");
            // With a null list the adapter is never attached and the grid stays empty.
            if (list != null && adapter != null) {
                adapter.setData(list);
                recyclerView.setAdapter(adapter);
                recyclerView.scrollToPosition(0);
            }
            adapter.setOnItemClickListener(this);
            adapter.setOnItemSelectListener(this);
            adapter.setOnItemLongClickLListener(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {   //漫画详情
        Intent intent = new Intent(this, BookDetailActivity.class);
        // position indexes the same list handed to the adapter, and its BIGMID is sent as
        // "bigbookid".
        intent.putExtra("bigbookid", list.get(position).getBIGMID());
        startActivity(intent);
    }

    @Override
    public void onItemSelect(View view, int position) {
        focusPosition = position;   //选中的position
    }


    @Override
    public void onItemLongClick(View view, int position) {
        // The dialog names and deletes the long-pressed item, which also becomes focusPosition.
        focusPosition = position;
        dialog = new CommonDialog(this, String.format(getString(R.string.sure_delete), list.get(focusPosition).MNAME),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // The row is deleted by the entry's BIGMID before the entry is removed
                        // from list, since the removal shifts the indices. Every MY_HISTORY row
                        // with that BIGMID matches.
                        dbo.deleteData("MY_HISTORY", "BIGMID=?", new String[]{String.valueOf(list.get(focusPosition).BIGMID)});
                        //从列表中删除。
                        list.remove(focusPosition);
                        // A full refresh redraws the grid after the removal.
                        adapter.notifyDataSetChanged();
                    }
                });
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // backimg is null only if the view was never created, so this check skips removal in that
        // case and drops the reference otherwise.
        if(backimg!=null){
            backLay.removeView(backimg);
            backimg = null;
        }

    }

}
