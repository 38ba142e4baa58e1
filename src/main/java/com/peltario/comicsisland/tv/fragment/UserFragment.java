/*
 * Builds a TV screen with two tiles, one for reading history and one for collected comics, backed
 * by a local database. Each tile shows a count, a cover and a caption. onCreate opens the database
 * and prepares image options. onActivityCreated binds the views and sizes the tiles to the screen.
 * Every onResume reloads both lists and redraws the tiles from them. Focus shows a frame around
 * the focused tile, and a click opens the matching activity with the loaded list in its extras.
 */
package com.peltario.comicsisland.tv.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.activity.CollectActivity;
import com.peltario.comicsisland.tv.activity.HistoryActivity;
import com.peltario.comicsisland.tv.bean.CollectionBean;
import com.peltario.comicsisland.tv.bean.HistoryBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的----新界面
 */
public class UserFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Obtained and opened in onCreate; both query methods depend on it being open before onResume
     * runs.
     */
    private DatabaseOperator dbo;
    /**
     * Replaced with a new list on every onResume, newest entry at index 0; onClick hands this same
     * object to HistoryActivity.
     */
    private List<HistoryBean> historyList;
    /**
     * Holds only FIRST = 1 collection rows, newest first; rebuilt on each onResume and passed to
     * CollectActivity on click.
     */
    private List<CollectionBean> collectionList;

    private TextView historyCount, collectCount;
    private TextView historyLastBook, collectLastBook;
    /**
     * Focus highlights; MyFocusChangeListener keeps at most one of them visible.
     */
    private ImageView historyFrame, collectFrame;
    private ImageView historyCover, collectCover;
    private Context context;
    /**
     * Shared by every displayImage call in setView, including the drawable fallbacks.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the dp and screen-size conversions in onActivityCreated.
        context = getActivity();
        dbo = DatabaseOperator.getInstance(getActivity());
        dbo.openDatabase();
        options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; container
        // is passed so the root's layout params resolve.
        return inflater.inflate(R.layout.activity_new_user, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is non-null here because onCreateView returned the inflated layout.
        RelativeLayout historyLayout = (RelativeLayout) getView().findViewById(R.id.rl_history);
        RelativeLayout collectLayout = (RelativeLayout) getView().findViewById(R.id.rl_collection);
        historyFrame = (ImageView) getView().findViewById(R.id.frame_history);
        collectFrame = (ImageView) getView().findViewById(R.id.frame_collection);
        historyCover = (ImageView) getView().findViewById(R.id.iv_history);
        collectCover = (ImageView) getView().findViewById(R.id.iv_collection);
        historyCount = (TextView) getView().findViewById(R.id.tv_count_history);
        collectCount = (TextView) getView().findViewById(R.id.tv_count_collection);

        historyLastBook = (TextView) getView().findViewById(R.id.tv_last_comic_history);
        collectLastBook = (TextView) getView().findViewById(R.id.tv_last_comic_collection);
        // One listener class serves both tiles by switching on the view id.
        historyLayout.setOnFocusChangeListener(new MyFocusChangeListener());
        collectLayout.setOnFocusChangeListener(new MyFocusChangeListener());
        historyLayout.setOnClickListener(this);
        collectLayout.setOnClickListener(this);

        // 9 dp in pixels, used as an equal margin on all four sides of each cover so the focus
        // frame stays visible around it.
        int px_9 = DensityUtil.dip2px(context, 9.0F);
        // 按 1920x1080 的设计尺寸缩放
        int widthPx = 404 * ScreenUtils.getScreenWidth(context) / 1920;
        // Multiplying before dividing keeps integer precision; on a 1280x720 screen width is
        // 404*1280/1920 = 269 and height is 602*720/1080 = 401, both truncated.
        int heightPx = 602 * ScreenUtils.getScreenHeight(context) / 1080;
        // The cast requires the tile's parent in activity_new_user to be a RelativeLayout,
        // otherwise it throws ClassCastException.
        RelativeLayout.LayoutParams paramsHis = (RelativeLayout.LayoutParams) historyLayout
                .getLayoutParams();
        paramsHis.height = heightPx;
        paramsHis.width = widthPx;
        // Setting the mutated params back requests a new layout pass with the new size.
        historyLayout.setLayoutParams(paramsHis);
        RelativeLayout.LayoutParams paramsColl = (RelativeLayout.LayoutParams) collectLayout
                .getLayoutParams();
        paramsColl.height = heightPx;
        paramsColl.width = widthPx;
        collectLayout.setLayoutParams(paramsColl);
        // 给封面设置margin
        RelativeLayout.LayoutParams paramCover = (RelativeLayout.LayoutParams) historyCover
                .getLayoutParams();
        paramCover.setMargins(px_9, px_9, px_9, px_9);
        historyCover.setLayoutParams(paramCover);
        RelativeLayout.LayoutParams paramCover2 = (RelativeLayout.LayoutParams) collectCover
                .getLayoutParams();
        paramCover2.setMargins(px_9, px_9, px_9, px_9);
        collectCover.setLayoutParams(paramCover2);
    }

    @Override
    public void onResume() {
        // Loading runs here, not once in onCreate, so the tiles reflect changes made in the opened
        // activities after returning. Both loads must precede setView, which reads the lists.
        super.onResume();
        getHistoryData();
        getCollectionData();
        setView();
    }

    /**
     * 获取历史记录数据
     */
    private void getHistoryData() {
        // A new list is assigned before the query, so setView never sees null even if the query
        // fails; 5 is only the initial capacity, not a limit.
        historyList = new ArrayList<HistoryBean>(5);
        Cursor cursor = null;
        try {
            // 取所有大M相同的最新的一条历史记录
            cursor = dbo
                    .queryBySql(
                            "select * ,max(readtime) from MY_HISTORY group by BIGMID order by READTIME desc",
                            null);
            // In SQLite a bare column alongside max() takes its value from the row holding that
            // max. Each row is therefore the latest record of one BIGMID. For example, A read at 3
            // and 5 plus B read at 7 gives [B, A@5], count 2.
            while (cursor.moveToNext()) {
                HistoryBean history = new HistoryBean();
                // getColumnIndex returns -1 for a missing column and reading index -1 throws; the
                // catch then keeps only the rows added so far.
                history.sizetype = cursor.getString(cursor.getColumnIndex("SIZETYPE"));
                history.UPDATAPARTNAME = cursor.getString(cursor.getColumnIndex("UPDATAPARTNAME"));
                history.MID = cursor.getInt(cursor.getColumnIndex("MID"));
                history.MNAME = cursor.getString(cursor.getColumnIndex("MNAME"));
                history.CID = cursor.getInt(cursor.getColumnIndex("CID"));
                history.CNAME = cursor.getString(cursor.getColumnIndex("CNAME"));
                history.AUTHOR = cursor.getString(cursor.getColumnIndex("AUTHOR"));
                history.CLICKPID = cursor.getInt(cursor.getColumnIndex("CLICKPID"));
                history.LOGOURL = cursor.getString(cursor.getColumnIndex("LOGOURL"));
                history.CATE = cursor.getInt(cursor.getColumnIndex("CATE"));
                history.READMODE = cursor.getInt(cursor.getColumnIndex("READMODE"));
                history.READWAY = cursor.getInt(cursor.getColumnIndex("READWAY"));
                history.LASTUPCID = cursor.getInt(cursor.getColumnIndex("LASTUPCID"));
                history.READTIME = cursor.getString(cursor.getColumnIndex("READTIME"));
                history.LASTUPTIME = cursor.getString(cursor.getColumnIndex("LASTUPTIME"));
                history.UPFLAG = cursor.getInt(cursor.getColumnIndex("UPFLAG"));
                history.CNUM = cursor.getInt(cursor.getColumnIndex("CNUM"));
                history.PROCESSTYPE = cursor.getString(cursor.getColumnIndex("PROCESSTYPE"));
                history.BIGMID = cursor.getString(cursor.getColumnIndex("BIGMID"));
                historyList.add(history);
            }
        } catch (Exception e) {
            // A failure is only logged, and the tile falls back to whatever rows were loaded,
            // possibly the empty state.
            e.printStackTrace();
        } finally {
            // cursor stays null when queryBySql throws, hence the check; otherwise it is closed on
            // every path.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 获取收藏数据
     */
    private void getCollectionData() {
        collectionList = new ArrayList<CollectionBean>(5);
        Cursor cursor = null;
        try {
            // Newest readtime first, so index 0 is the comic shown on the tile.
            cursor = dbo.queryBySql(
                    "select * from MY_COLLECTION where FIRST = 1 order by readtime desc",
                    null);
            while (cursor.moveToNext()) {
                CollectionBean collect = new CollectionBean();
                collect.UPDATAPARTNAME = cursor.getString(cursor
                        .getColumnIndex("UPDATAPARTNAME"));
                collect.setFIRST(cursor.getInt(cursor.getColumnIndex("FIRST")));
                // BIGMID is read as an int here but as a string for history rows.
                collect.setBIGMID(cursor.getInt(cursor.getColumnIndex("BIGMID")));
                collect.setBIGMNAME(cursor
                        .getString(cursor.getColumnIndex("BIGMNAME")));
                collect.setLASTSELECT(cursor.getString(cursor
                        .getColumnIndex("LASTSELECT")));
                collect.setMID(cursor.getInt(cursor.getColumnIndex("MID")));
                collect.setMNAME(cursor.getString(cursor.getColumnIndex("MNAME")));
                collect.setCID(cursor.getInt(cursor.getColumnIndex("CID")));
                collect.setCNAME(cursor.getString(cursor.getColumnIndex("CNAME")));
                collect.setAUTHOR(cursor.getString(cursor.getColumnIndex("AUTHOR")));
                collect.setCLICKPID(cursor.getInt(cursor.getColumnIndex("CLICKPID")));
                collect.setLOGOURL(cursor.getString(cursor
                        .getColumnIndex("LOGOURL")));
                collect.setCATE(cursor.getInt(cursor.getColumnIndex("CATE")));
                collect.setREADMODE(cursor.getInt(cursor
                        .getColumnIndex("READMODE")));
                collect.setREADWAY(cursor.getInt(cursor.getColumnIndex("READWAY")));
                collect.setLASTUPCID(cursor.getInt(cursor
                        .getColumnIndex("LASTUPCID")));
                collect.setREADTIME(cursor.getString(cursor
                        .getColumnIndex("READTIME")));
                collect.setLASTUPTIME(cursor.getString(cursor
                        .getColumnIndex("LASTUPTIME")));
                collect.setUPFLAG(cursor.getInt(cursor.getColumnIndex("UPFLAG")));
                collect.setCNUM(cursor.getInt(cursor.getColumnIndex("CNUM")));
                collect.setPROCESSTYPE(cursor.getString(cursor
                        .getColumnIndex("PROCESSTYPE")));
                collect.setScore(cursor.getString(cursor
                        .getColumnIndex("SCORE")));
                collect.setUpdateNum(cursor.getString(cursor
                        .getColumnIndex("UPDATEPARTNUM")));
                // The list holds the same object reference, so the COMMUNITYSECTIONID set just
                // below still reaches the listed entry.
                collectionList.add(collect);
                collect.setCOMMUNITYSECTIONID(cursor.getInt(cursor
                        .getColumnIndex("COMMUNITYSECTIONID")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void setView() {
        // The count is the number of rows, for history one per BIGMID; cover and caption come from
        // index 0, the most recent.
        if (!historyList.isEmpty()) {
            historyCount.setText(String.valueOf(historyList.size()));
            imageLoader.displayImage(historyList.get(0).getLOGOURL(), historyCover, options, null);
            // The resource string is a format pattern whose argument is the comic's MNAME.
            historyLastBook.setText(String.format(getString(R.string.history_last), historyList.get(0).MNAME));
            historyCount.setVisibility(View.VISIBLE);
        } else {
            historyCount.setVisibility(View.GONE);
            historyLastBook.setText(R.string.history_last_tip);
            imageLoader.displayImage("drawable://" + R.drawable.history_default, historyCover, options, null);
        }

        if (!collectionList.isEmpty()) {
            collectCount.setText(String.valueOf(collectionList.size()));
            imageLoader.displayImage(collectionList.get(0).getLOGOURL(), collectCover, options, null);
            collectLastBook.setText(String.format(getString(R.string.collect_last), collectionList.get(0).MNAME));
            collectCount.setVisibility(View.VISIBLE);
        } else {
            collectCount.setVisibility(View.GONE);
            collectLastBook.setText(R.string.collect_last_tip);
            imageLoader.displayImage("drawable://" + R.drawable.collection_def, collectCover, options, null);
        }

        // Looked up again on each resume; the bold typeface is reapplied every time.
        TextView tv1 = (TextView) getView().findViewById(R.id.tv_type_history);
        TextView tv2 = (TextView) getView().findViewById(R.id.tv_type_collection);

        // 加粗
        tv1.setTypeface(Typeface.DEFAULT_BOLD);
        tv2.setTypeface(Typeface.DEFAULT_BOLD);
    }

    /**
     * Non-static inner class, so it reaches the fragment's frame fields directly.
     */
    class MyFocusChangeListener implements View.OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Gaining focus shows only the focused tile's frame and hides the other; losing focus
            // hides both, so no frame remains when focus leaves the tiles.
            if (hasFocus) {

                switch (v.getId()) {
                    case R.id.rl_history:
                        historyFrame.setVisibility(View.VISIBLE);
                        collectFrame.setVisibility(View.GONE);
                        break;
                    case R.id.rl_collection:
                        collectFrame.setVisibility(View.VISIBLE);
                        historyFrame.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

                // Static fields shared across the app, set on every focus gain of either tile.
                MyConstants.FRAGMENT_SCROLL_END = true;
                MyConstants.FRAGMENT_SCROLL_FIRST = true;
            } else {
                collectFrame.setVisibility(View.GONE);
                historyFrame.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onClick(View v) {
        Intent it;
        Bundle bundle = new Bundle();
        // Views other than the two tiles fall through with no action.
        switch (v.getId()) {
            case R.id.rl_history:
                it = new Intent(getActivity(), HistoryActivity.class);
                // The list is an ArrayList, which implements Serializable, so the cast holds. The
                // receiver must read the "bundle" extra and then the "historyList" key inside it.
                bundle.putSerializable("historyList", (Serializable) historyList);
                it.putExtra("bundle", bundle);
                startActivity(it);
                break;
            case R.id.rl_collection:
                it = new Intent(getActivity(), CollectActivity.class);
                // Uses the key "collectList", not the field name, inside the nested "bundle"
                // extra.
                bundle.putSerializable("collectList", (Serializable) collectionList);
                it.putExtra("bundle", bundle);
                startActivity(it);
                break;
        }
    }
}
