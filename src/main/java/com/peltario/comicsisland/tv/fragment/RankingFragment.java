/*
 * Shows a horizontally scrolling list of ranking covers. When the activity is created, the
 * fragment sets up the RecyclerView and its adapter, then requests one page of up to 100 items
 * through the inherited query helper. The reply comes back through finishQuery with flag 1. Its
 * "info" array is parsed into BookShopBannerBean objects, and only then is the adapter attached to
 * the list. Clicking an item hands the bean at that position to toTargetActivity.
 */
package com.peltario.comicsisland.tv.fragment;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.RankingAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行Fragment
 * 
 */

public class RankingFragment extends BaseFragment implements RankingAdapter.OnItemClickListener {

	private RecyclerView recyclerView;

	/**
	 * Filled only by a successful parse and handed to the adapter as is, so a click position
	 * indexes straight into this list.
	 */
	private List<BookShopBannerBean> rankingCovers;

	// 图片显示配置
	private DisplayImageOptions options;

	private RankingAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Covers show the bookrack drawable while loading; the options are built once and shared
		// with the adapter.
		options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_ranking, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
		try {
			LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			adapter = new RankingAdapter(getActivity(), imageLoader, options);
			adapter.setOnItemClickListener(this);
			getRankingCover();

			// When D-pad focus lands on the list itself, it is passed on to the first laid-out
			// child so an item is highlighted; with no children yet, focus stays on the list.
			recyclerView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						if (recyclerView.getChildCount() > 0) {
							recyclerView.getChildAt(0).requestFocus();
						}
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRankingCover() {
		// reqParam is inherited shared state, so it is cleared to drop parameters left by an
		// earlier request.
		reqParam.clear();
		reqParam.put("adgroupid", "95");
		reqParam.put("pageno", "1");
		reqParam.put("pagesize", "100"); // 一次取多少个
		reqParam.put("maxtargetmethod", "99");
		// Flag 1 tags this request so finishQuery routes its reply to the cover parser.
		exeGetQuery("http://comicapi.example/comic_v2/getproad", true, 1);
	}

	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		if (1 == flag) { // 获取排行榜封面
			parserRankingCoverJson(result);
		}
	}

	private void parserRankingCoverJson(String result) {
		if (result != null) {
			try {
				String param = "info";
				// No status code is checked here; a malformed reply throws, is printed, and the
				// adapter is never attached.
				String info = JsonUtils.getJsonStr(result, param);
				rankingCovers = (List<BookShopBannerBean>) JsonUtils.jsonStrToList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
				}.getType());
				adapter.setData(rankingCovers);
				recyclerView.setAdapter(adapter);
				recyclerView.smoothScrollToPosition(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		toTargetActivity(getActivity(), rankingCovers.get(position), null);
	}

}
