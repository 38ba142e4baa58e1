/*
 * Shows a horizontally scrolling row of ranking covers and opens the clicked cover's target.
 * onCreate sets up the RecyclerView and RankingAdapter, registers itself as the adapter's click
 * listener, then requests the cover group. finishQuery passes flag 1 replies to
 * parserRankingCoverJson. The adapter is attached to the RecyclerView only after data has been
 * parsed, so the row stays blank until the first reply.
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
import com.peltario.comicsisland.tv.adapter.RankingAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RankingActivity extends BaseActivity implements RankingAdapter.OnItemClickListener
{

	private RecyclerView mRecyclerView;
	private DisplayImageOptions options;
	private List<BookShopBannerBean> rankingCovers;
	private RankingAdapter mAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking);

		// Covers use the background drawable as placeholder, unlike the grid screens' options.
		options = new ImageLoadConfig().getOptions(R.drawable.background);

		mRecyclerView = (RecyclerView) this.findViewById(R.id.recyclerView);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);

		// Horizontal so covers scroll sideways across the screen.
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());

		mAdapter = new RankingAdapter(this, imageLoader, options);
		mAdapter.setOnItemClickListener(this);

		getRankingCover();
	}

	private void getRankingCover()
	{
		reqParam.clear();
		reqParam.put("adgroupid", "95");
		// Sent without a connectivity check; flag 1 is the value finishQuery matches to route the
		// reply to the parser.
		exeGetQuery("http://api.example/comic_v2/getproad", true, 1);
	}

	@Override
	protected void finishQuery(String result, int flag)
	{
		super.finishQuery(result, flag);

		if (1 == flag)
		{
			parserRankingCoverJson(result);
		}
	}

	private void parserRankingCoverJson(String result)
	{
		if (result != null)
		{
			try
			{
				// The info field is read without checking a code field first.
				String info = JsonUtils.getJsonStr(result, "info");
				Type type = new TypeToken<ArrayList<BookShopBannerBean>>()
				{
				}.getType();
				rankingCovers = JsonUtils.jsonStrToList(info, type);
				// setData runs before setAdapter, so the first layout pass already sees the
				// covers; if parsing throws, the adapter is never attached.
				mAdapter.setData(rankingCovers);
				mRecyclerView.setAdapter(mAdapter);
				mRecyclerView.smoothScrollToPosition(0);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onItemClick(View view, int position)
	{
		// Position indexes rankingCovers, the same list given to the adapter, so item n opens
		// cover n.
		toTargetActivity(RankingActivity.this, rankingCovers.get(position), null);
	}

}
