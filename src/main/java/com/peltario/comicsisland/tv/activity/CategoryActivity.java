/*
 * Shows a grid of square category banners and opens the clicked entry's target. onCreate sets up
 * the image options and the grid, then fetches one banner group. finishQuery parses the reply into
 * categorylist and feeds it to GridAdapter. selectPosition, written by the selection and focus
 * listeners and read by GridAdapter.initView, decides which single cell shows its frame. When the
 * grid loses focus it also posts the string "category" on the default EventBus so subscribers
 * elsewhere can react.
 */
package com.peltario.comicsisland.tv.activity;

import android.graphics.Bitmap;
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
import de.greenrobot.event.EventBus;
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

public class CategoryActivity extends BaseActivity
{

	private GridView mGridView;
	private GridAdapter adapter;
	private DisplayImageOptions options;
	private List<BookShopBannerBean> categorylist;

	/**
	 * -1 matches no grid position, so no cell shows its frame until the grid gains focus.
	 */
	private int selectPosition = -1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);

		ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
		options = imageLoadConfig.getOptions(R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

		initView();
		getCategoryList();
	}

	private void initView()
	{
		mGridView = (GridView) findViewById(R.id.mGridView);
		// Focusable but not given focus here, so nothing is highlighted until focus arrives from
		// another view.
		mGridView.setFocusable(true);
		adapter = new GridAdapter();
		mGridView.setAdapter(adapter);

		mGridView.setOnItemSelectedListener(new OnItemSelectedListener()
		{

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Selection changes made while the grid is unfocused are not recorded, so the
				// frame only moves when the user can see it; gaining focus resets it to cell 0.
				if (mGridView.hasFocus())
				{
					selectPosition = position;
					if (adapter != null)
					{
						adapter.notifyDataSetChanged();
					}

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
				if (!hasFocus && adapter != null)
				{
					// tell subscribers the category grid has lost focus
					EventBus.getDefault().post("category");
					// Clearing the highlight on focus loss leaves no cell framed while focus is
					// outside the grid.
					selectPosition = -1;
					adapter.notifyDataSetChanged();

				} else
				{
					// Gaining focus always highlights cell 0 and selects it in the grid too.
					mGridView.setSelection(0);
					selectPosition = 0;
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
					// Cell n opens categorylist entry n; a null list or bad index throws inside
					// the try and the click does nothing.
					toTargetActivity(CategoryActivity.this,
							categorylist.get(position), null);
				} catch (Exception e)
				{
				}

			}
		});

	}

	private void getCategoryList()
	{
		// Offline, no request is sent and the grid stays empty.
		if (Utils.isConnect(this))
		{
			reqParam.clear();
			reqParam.put("adgroupid", "96");
			exeGetQuery("http://api.example/comic_v2/getproad", true, -1);

		}

	}

	@Override
	protected void finishQuery(String result, int flag)
	{
		super.finishQuery(result, flag);
		// Every reply is handled whatever its flag, since this screen sends only the one request.
		if (result != null)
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
					// categorylist is replaced even when parsing returns null, but the adapter
					// then keeps its previous list.
					categorylist = JsonUtils.jsonStrToList(info, type);
					if (categorylist != null)
					{
						adapter.setList(categorylist);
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
			return R.layout.gridview_category_item;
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

			// Five square cells share the width left after 363 dp; if that converts to 545 px on a
			// 1920 px screen, w = 1375 / 5 = 275.
			int w = (screenWidth - DensityUtil.dip2px(CategoryActivity.this,
					363)) / 5;
			LayoutParams params = (LayoutParams) relativeLayout
					.getLayoutParams();
			params.width = w;
			params.height = w;
			relativeLayout.setLayoutParams(params);
			LayoutParams params2 = (LayoutParams) image.getLayoutParams();
			// Inset 20 dp each way inside the square; with 20 dp at 30 px the image is 245 by 245.
			params2.width = w
					- DensityUtil.dip2px(CategoryActivity.this, 20);
			params2.height = w
					- DensityUtil.dip2px(CategoryActivity.this, 20);
			image.setLayoutParams(params2);
			imageLoader.displayImage(info.imageurl, image, options, null);
			mTextView.setText(info.title);

			// Only the frame marks the selected cell; the title color is left as the layout sets
			// it.
			if (position == selectPosition)
			{
				mImageView.setVisibility(View.VISIBLE);
			} else
			{
				mImageView.setVisibility(View.GONE);
			}

		}
	}

}
