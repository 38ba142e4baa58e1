/*
 * Shows the comics of one ranking as a horizontal, focusable list with a title, a subtitle and a
 * description of the selected comic. onCreate reads the ranking keyword and labels, builds the
 * adapter and list, and asks the server for the ranking. The base class hands the response back
 * through finishQuery, where flag 1 routes it to the parser. The parser fills the shared comics
 * list, binds it to the adapter and moves focus to the first item. The adapter's select and click
 * callbacks then index into that same list to show a brief or open the comic's details.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.RankingDetailAdapter;
import com.peltario.comicsisland.tv.bean.VisitBookModel;
import com.peltario.comicsisland.tv.unit.weight.BorderView;
import com.peltario.comicsisland.tv.unit.weight.SpaceItemDecoration;
import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankingDetailActivity extends BaseActivity implements RankingDetailAdapter.OnItemClickListener,RankingDetailAdapter.OnItemSelectListener{

    private DisplayImageOptions options;
    private RelativeLayout topLayout,backLay;
    private TextView tvTitle,tvSubTitle,tvComicDesc;

    private ImageView backimg;
    private RecyclerView recyclerView;

    private RankingDetailAdapter adapter ;
    private List<VisitBookModel> comics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_detail);
        options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
        String keyword = getIntent().getStringExtra("keyword");
        String title = getIntent().getStringExtra("title");
        String subTitle = getIntent().getStringExtra("subtitle");
        // When launched with a data Uri, its query parameters replace the extras;
        // getQueryParameter returns null for a missing key, so an absent title there also discards
        // the title from the extras. The subtitle only ever comes from the extras.
        Uri uri = this.getIntent().getData();
        if(null != uri ){
            keyword = uri.getQueryParameter("keyword");
            title = uri.getQueryParameter("title");
        }
        topLayout = (RelativeLayout)findViewById(R.id.top_layout);
        tvTitle = (TextView) findViewById(R.id.tv_rank_title);
        tvSubTitle = (TextView) findViewById(R.id.tv_rank_describe);
        if (!TextUtils.isEmpty(title)) {
        	tvTitle.setText(title);
		}
        if (!TextUtils.isEmpty(subTitle)) {
        	tvSubTitle.setText(subTitle);
		}
        // imageLoader is inherited from BaseActivity; the adapter gets its data only when the
        // ranking response is parsed.
        adapter = new RankingDetailAdapter(this,imageLoader,options);
        tvComicDesc = (TextView) findViewById(R.id.tv_comic_describe);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        try {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The RecyclerView itself is not focusable, so key focus lands on its child item
            // views.
            recyclerView.setFocusable(false);

            getRankingComics(keyword);
            BorderView<RecyclerView> border = new BorderView<>(this);
            border.getEffect().setMargin(DensityUtil.dip2px(this, 9));
            border.attachTo(recyclerView);
            // getItemCount() is read once, at this point, and passed to the decoration as a fixed
            // number.
            recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtil.dip2px(this,40), adapter.getItemCount()));
            adapter.setOnItemClickListener(this);
            adapter.setOnItemSelectListener(this);
        }catch (Exception ex){
            ex.printStackTrace();
        }
        setViewPlaces();
    }

    private void setViewPlaces() {
        RelativeLayout.LayoutParams topLp= (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        topLp.setMargins(0,DensityUtil.dip2px(this,24),0,0);
        topLayout.setLayoutParams(topLp);
        RelativeLayout.LayoutParams tvTitleLp = (RelativeLayout.LayoutParams)tvTitle.getLayoutParams();
        tvTitleLp.setMargins(0,DensityUtil.dip2px(this,20),0,DensityUtil.dip2px(this,12));
        tvTitle.setLayoutParams(tvTitleLp);

        RelativeLayout.LayoutParams centerLp= (RelativeLayout.LayoutParams) recyclerView.getLayoutParams();
        // Scales the list height from a 1080-pixel reference design: a 720-pixel-high screen gives
        // 720*682/1080 = 454 pixels after integer division; multiplying first keeps the precision
        // that dividing first would lose.
        centerLp.height = ScreenUtils.getScreenHeight(this)*682/1080;
        recyclerView.setLayoutParams(centerLp);

    }

    /**
     * 网络获取排行漫画
     */
    private void getRankingComics(String keyword) {
        // Without a connection nothing is requested and the list stays empty.
        if (Utils.isConnect(this)) {
            // reqParam is base-class state and is emptied before each request.
            reqParam.clear();
            JSONObject jo = new JSONObject();
            try {
                jo.put("apptype", "7");
                jo.put("channel", ChannelsUtils.getChannel(this));// 所属渠道
                jo.put("appversion", AppUtils.getVersionName(this));// app版本
                // Asks for the first page with a page size of 100, so a single request covers a
                // ranking.
                jo.put("pageno", 1);
                jo.put("pagesize", 100);
                jo.put("special",keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The last argument is the request flag that finishQuery uses to recognise this
            // response.
            exePostQureyForEncrypt(
                    "http://comics.example/comic_v2/comicsfilterlist_v2",
                    jo.toString(), true, 1);
        }
    }

    @Override
    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        // Only flag 1, the ranking request, is parsed here; other flags get just the base
        // handling.
        if (flag==1){parserRankingComicsJson(result);}

    }

    /**
     * 解析排行漫画json
     */
    private void parserRankingComicsJson(String result) {
        if (result != null) {
            // The response is read as code "200" for success with the list nested at
            // info.comicsList; any other code leaves the list and adapter unchanged.
            String code = Utils.getJsonStr(result, "code");
            if ("200".equals(code)) {
                try {
                    if ("200".equals(code)) {
                        String info = Utils.getJsonStr(result, "info");
                        String comicsList = Utils.getJsonStr(info, "comicsList");
                        comics =JsonUtils.jsonStrToList(comicsList, new TypeToken<ArrayList<VisitBookModel>>(){}.getType());
                        adapter.setData(comics);
                        recyclerView.setAdapter(adapter);
                        // Posting defers the focus request until after the newly set adapter has
                        // laid out its children; with an empty list there is no child 0 and
                        // nothing is focused.
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                if(null != recyclerView.getChildAt(0)){
                                    recyclerView.getChildAt(0).requestFocus();
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backimg!=null) {
            backLay.removeView(backimg);
            backimg = null;
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        Intent intent = new Intent(this, BookDetailActivity.class);
        // position indexes the same comics list that was given to the adapter in the parser.
        intent.putExtra("bigbookid",comics.get(position).bigbook_id);
        startActivity(intent);
    }

    @Override
    public void onItemSelect(View view, int position) {
        // Selecting an item shows that comic's brief in tvComicDesc.
        tvComicDesc.setText(comics.get(position).brief);
    }
}
