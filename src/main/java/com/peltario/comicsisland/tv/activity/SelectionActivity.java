/*
 * Shows a horizontal, D-pad navigable row of featured comics loaded from the server. onCreate
 * starts the request through the base class query helper and builds the adapter. The adapter is
 * attached to the RecyclerView only after finishQuery passes the response (flag 1) to the parser
 * and the list has been set. Clicking an item passes the matching bean to toTargetActivity, and
 * selection events are ignored.
 */
package com.peltario.comicsisland.tv.activity;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.SelectionAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//精选推荐
public class SelectionActivity extends BaseActivity implements SelectionAdapter.OnItemClickListener, SelectionAdapter.OnItemSelectListener{

    private RecyclerView recyclerView;
    private SelectionAdapter adapter;
    private DisplayImageOptions options;
    /**
     * Parsed server list. onItemClick indexes it by adapter position, so it must stay the same
     * list that was given to the adapter.
     */
    private List<BookShopBannerBean> comics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selection);

        options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);

        String selectionAddUrl = getIntent().getStringExtra("adGroupId");

        getSelectionComics();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new SelectionAdapter(this, imageLoader, options);
        adapter.setOnItemClickListener(this);
        adapter.setOnItemSelectListener(this);

        // When focus lands on the RecyclerView itself, it is handed to the first child so that an
        // item, not the empty container, is highlighted. With no children yet, focus stays on the
        // list.
        recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && recyclerView.getChildCount() > 0)
                    recyclerView.getChildAt(0).requestFocus();
            }
        });

    }

    private void getSelectionComics() {
        // With no connection no request is made, so the adapter is never attached and the row
        // stays empty.
        if (Utils.isConnect(this)) {
            reqParam.clear();
            reqParam.put("adgroupid", "94");
            exeGetQuery("http://comics.example/comic_v2/getproad", true, 1);
        }
    }

    @Override
    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        // Flag 1 is the value passed to exeGetQuery in getSelectionComics, and other flags are
        // ignored here.
        switch (flag) {
            case 1: parserRankingComicsJson(result);break;
        }
    }

    private void parserRankingComicsJson(String result) {
        try {
            if (result != null) {
                String code = Utils.getJsonStr(result, "code");
                // Only a "200" code fills the list. Any other code, a null result or a parse
                // exception leaves the row as it was.
                if ("200".equals(code)) {
                    String info = Utils.getJsonStr(result, "info");
                    Type type = new TypeToken<ArrayList<BookShopBannerBean>>() {
                    }.getType();
                    comics = JsonUtils.jsonStrToList(info, type);

                    adapter.setData(comics);
                    recyclerView.setAdapter(adapter);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        try{
            toTargetActivity(this, comics.get(position), null);
        }catch (Exception r){}
    }

    @Override
    public void onItemSelect(View view, int position) {
    }
}
