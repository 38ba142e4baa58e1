/*
 * Shows a horizontal list of selected comics. onActivityCreated sends one request for up to 100
 * items and builds the list's layout manager and adapter. finishQuery with flag 1 parses the
 * reply, using it only when its "code" field is "200"; the "info" array then becomes the comics
 * list, and the adapter is attached at that point. A "switchover" EventBus message scrolls back to
 * the start and focuses the first child. Clicking an item opens the target for the bean at that
 * position.
 */
package com.peltario.comicsisland.tv.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import de.greenrobot.event.EventBus;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.SelectionAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选Fragment
 * 
 */
public class SelectionFragment extends BaseFragment implements SelectionAdapter.OnItemClickListener, SelectionAdapter.OnItemSelectListener {

	private Context context;

	private RecyclerView recyclerView;

	private SelectionAdapter adapter;

	// 图片显示配置
	private DisplayImageOptions options;

	private List<BookShopBannerBean> comics;

	private LinearLayoutManager linearLayoutManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack);
		// Registered here and unregistered in onDestroy; both calls are needed to keep the
		// subscription tied to this fragment's lifetime.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_selection, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		String adGroupId = getActivity().getIntent().getStringExtra("adGroupId");
		getSelectionComics();
		recyclerView = (RecyclerView) getView().findViewById(R.id.recyclerView);
		try {
			linearLayoutManager = new LinearLayoutManager(context);
			linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
			recyclerView.setLayoutManager(linearLayoutManager);
			recyclerView.setItemAnimator(new DefaultItemAnimator());
			adapter = new SelectionAdapter(context, imageLoader, options);
			adapter.setOnItemClickListener(this);
			adapter.setOnItemSelectListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * When no child is laid out yet, getChildAt(0) is null; the failed focus request is caught and
	 * printed.
	 */
	public void onEventMainThread(String message) {
		try {
			if ("switchover".equals(message)) {
				recyclerView.scrollToPosition(0);
				recyclerView.getChildAt(0).requestFocus();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getSelectionComics() {
		if (Utils.isConnect(getActivity())) {
			reqParam.clear();
			// Same paging as the other home fragments, with a different ad group id.
			reqParam.put("adgroupid", "94");
			reqParam.put("pageno", "1");
			reqParam.put("pagesize", "100"); // 一次取多少个
			reqParam.put("maxtargetmethod", "99");
			exeGetQuery("http://comicapi.example/comic_v2/getproad", true, 1);
		}
	}

	@Override
	protected void finishQuery(String result, int flag) {
		super.finishQuery(result, flag);
		// Flag 1 matches the tag given in getSelectionComics; other flags are ignored.
		if (flag == 1) {
			parserRankingComicsJson(result);
		}
	}

	private void parserRankingComicsJson(String result) {
		if (result != null) {
			try {
				String param = "code";
				String code = Utils.getJsonStr(result, param);
				if ("200".equals(code)) {
					param = "info";
					String info = Utils.getJsonStr(result, param);
					comics = (List<BookShopBannerBean>) JsonUtils.jsonStrToList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
					}.getType());
					// The adapter is attached only after data arrives, so the list stays blank
					// until a "200" reply is parsed.
					adapter.setData(comics);
					recyclerView.setAdapter(adapter);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemSelect(View view, int position) {
	}

	@Override
	public void onItemClick(View view, int position) {
		try {
			// comics is the list given to the adapter, so the position maps to the clicked bean;
			// any failure, including a click before data loads, is silently ignored.
			toTargetActivity(getActivity(), comics.get(position), null);
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
}
