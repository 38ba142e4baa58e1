/*
 * Shows a grid of banner entries and opens the chosen entry's target when a cell is clicked.
 * onCreate builds the image options, wires the grid, then asks the server for content. The reply
 * arrives in finishQuery, which fills animelist and hands it to GridAdapter. selectPosition is
 * written by the grid's selection and focus listeners and read by GridAdapter.initView, which
 * draws the frame and bright title only on the cell at that position. Each change to
 * selectPosition is followed by notifyDataSetChanged so the visible cells are redrawn with the new
 * highlight.
 */
package com.peltario.comicsisland.tv.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.BaseAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AnimeActivity extends BaseActivity
{

	private GridView mGridView;
	private GridAdapter adapter;
	/**
	 * Built once in onCreate and shared by every cell: loading_bookrack as placeholder, EXACTLY
	 * scaling and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	/**
	 * Stays null until the first usable flag -1 reply, so a click before then throws inside the
	 * click handler's try and does nothing.
	 */
	private List<BookShopBannerBean> animelist;

	/**
	 * -1 matches no cell, since grid positions start at 0, so no frame is drawn; focus loss sets
	 * it back to -1.
	 */
	private int selectPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_anime);

		ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
		options = imageLoadConfig.getOptions(R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

		// The adapter has to exist before any reply reaches finishQuery, which calls setList on
		// it, so initView comes before the request.
		initView();
		getCategoryList();
	}

	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setFocusable(true);
		mGridView.requestFocus();
		adapter = new GridAdapter();
		mGridView.setAdapter(adapter);

		mGridView.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Record the remote-driven selection and redraw so the frame follows it.
				selectPosition = position;
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		mGridView.setOnFocusChangeListener(new OnFocusChangeListener()
		{

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					if (adapter != null)
					{
						// Clearing the highlight on focus loss keeps a cell from looking selected
						// while focus is elsewhere on screen.
						selectPosition = -1;
						adapter.notifyDataSetChanged();
					}

				} else if (adapter != null)
				{
					// Regaining focus highlights the grid's own selection again.
					selectPosition = mGridView.getSelectedItemPosition();
					adapter.notifyDataSetChanged();
				}
			}
		});
		mGridView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				try
				{
					// The click position indexes animelist, the same list given to the adapter, so
					// cell n opens entry n.
					toTargetActivity(AnimeActivity.this,
							animelist.get(position), null);
				} catch (Exception e)
				{
				}

			}
		});

	}

	private void getCategoryList()
	{
		// Without a connection no request is sent and the grid stays empty.
		if (Utils.isConnect(this))
		{
			// The ad group passes flag -1 and the filter list flag 1. Only a flag -1 response with
			// code "200" and a parsable list replaces the grid contents.
			reqParam.clear();
			JSONObject param = new JSONObject();
			try
			{
				reqParam.clear();
				reqParam.put("adgroupid", "97");
				exeGetQuery("http://api.example/comic_v2/getproad", true, -1);

			} catch (Exception e)
			{
				e.printStackTrace();
			}

			exePostQureyForEncrypt("http://api.example/comic_v2/comicsfilterlist_v2",
					param.toString(), true, 1);

		}

	}

	@Override
	protected void finishQuery(String result, int flag)
	{
		// The base class sees every reply before this screen's own handling.
		super.finishQuery(result, flag);
		if (result != null && flag == -1)
		{
			try
			{
				String code = Utils.getJsonStr(result, "code");
				if ("200".equals(code))
				{
					String info = Utils.getJsonStr(result, "info");
					Type type = new TypeToken<ArrayList<BookShopBannerBean>>()
					{
					}.getType();
					// If parsing returns null, or throws and the exception is printed, animelist
					// and the grid keep their previous contents.
					List<BookShopBannerBean> list = JsonUtils.jsonStrToList(info, type);
					if (list != null)
					{
						animelist = list;
						adapter.setList(animelist);
						adapter.notifyDataSetChanged();
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	

	private class GridAdapter extends BaseAdapter<BookShopBannerBean>
	{

		@Override
		public int getContentView()
		{
			return R.layout.gridview_anime_item;
		}

		@Override
		public void initView(View view, int position, ViewGroup parcent)
		{
			BookShopBannerBean info = getItem(position);
			ImageView image = (ImageView) getView(view, R.id.image);
			ImageView mImageView = (ImageView) getView(view, R.id.frame);
			TextView mTextView = (TextView) getView(view, R.id.textview);
			RelativeLayout relativeLayout = (RelativeLayout) getView(view,
					R.id.layout_image);

			// Four cells share the width left after 238 dp; if 238 dp converts to 357 px on a 1920
			// px screen, w = 1563 / 4 = 390 by integer division.
			int w = (screenWidth - DensityUtil.dip2px(AnimeActivity.this, 238)) / 4;
			LayoutParams params = (LayoutParams) relativeLayout
					.getLayoutParams();
			params.width = w;
			// Keeps a 404:240 width-to-height ratio; for w = 390 the height is 93600 / 404 = 231.
			params.height = w * 240 / 404;
			relativeLayout.setLayoutParams(params);
			LayoutParams params2 = (LayoutParams) image.getLayoutParams();
			// The image sits 20 dp inside layout_image each way; with 20 dp at 30 px that gives
			// 360 by 201.
			params2.width = w - DensityUtil.dip2px(AnimeActivity.this, 20);
			params2.height = w * 240 / 404
					- DensityUtil.dip2px(AnimeActivity.this, 20);
			image.setLayoutParams(params2);
			imageLoader.displayImage(info.imageurl, image, options, null);
			mTextView.setText(info.title);

			// Only the cell at selectPosition gets the visible frame and opaque white title.
			if (position == selectPosition)
			{
				mImageView.setVisibility(View.VISIBLE);
				mTextView.setTextColor(Color.parseColor("#ffffff"));
			} else
			{
				mImageView.setVisibility(View.GONE);
				// #4Cffffff is white with alpha 0x4C, about 30% opacity, so unselected titles look
				// dimmed.
				mTextView.setTextColor(Color.parseColor("#4Cffffff"));
			}

		}
	}


}
