/*
 * Shows six fixed recommendation tiles, each a clickable, focusable layout holding a cover image
 * and a highlight frame. onCreate binds the views and listeners, then requests the recommendation
 * group. finishQuery stores the parsed list and, when it has at least six entries, loads the first
 * six images into the tiles by index. Tile n (layout1 to layout6) maps to list index n-1 for both
 * its image and its click. Focus listeners show the frame of the tile that gains focus and hide
 * all frames when a tile loses focus.
 */
package com.peltario.comicsisland.tv.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecommendActivity extends BaseActivity
{

	/**
	 * imageN and frameN belong to layoutN; the number is also the tile's 1-based position in
	 * recommendList.
	 */
	private ImageView mImageView1, mImageView2, mImageView3, mImageView4,
			mImageView5, mImageView6, frame1, frame2, frame3, frame4, frame5,
			frame6;
	private RelativeLayout layout1, layout2, layout3, layout4, layout5, layout6;
	private DisplayImageOptions options;
	/**
	 * Null until a reply with code "200" parses; clicks before then do nothing.
	 */
	private List<BookShopBannerBean> recommendList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend);
		ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
		options = imageLoadConfig.getOptions(R.drawable.loading_bookrack, true,
				ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		initView();
		getRecommendList();
	}

	private void initView()
	{
		mImageView1 = (ImageView) findViewById(R.id.image1);
		mImageView2 = (ImageView) findViewById(R.id.image2);
		mImageView3 = (ImageView) findViewById(R.id.image3);
		mImageView4 = (ImageView) findViewById(R.id.image4);
		mImageView5 = (ImageView) findViewById(R.id.image5);
		mImageView6 = (ImageView) findViewById(R.id.image6);

		layout1 = (RelativeLayout) findViewById(R.id.layout1);
		layout2 = (RelativeLayout) findViewById(R.id.layout2);
		layout3 = (RelativeLayout) findViewById(R.id.layout3);
		layout4 = (RelativeLayout) findViewById(R.id.layout4);
		layout5 = (RelativeLayout) findViewById(R.id.layout5);
		layout6 = (RelativeLayout) findViewById(R.id.layout6);
		// Each layout gets its own listener instance; the listener tells tiles apart by view id.
		layout1.setOnClickListener(new MyOnClickListener());
		layout2.setOnClickListener(new MyOnClickListener());
		layout3.setOnClickListener(new MyOnClickListener());
		layout4.setOnClickListener(new MyOnClickListener());
		layout5.setOnClickListener(new MyOnClickListener());
		layout6.setOnClickListener(new MyOnClickListener());

		frame1 = (ImageView) findViewById(R.id.frame1);
		frame2 = (ImageView) findViewById(R.id.frame2);
		frame3 = (ImageView) findViewById(R.id.frame3);
		frame4 = (ImageView) findViewById(R.id.frame4);
		frame5 = (ImageView) findViewById(R.id.frame5);
		frame6 = (ImageView) findViewById(R.id.frame6);

		layout1.setOnFocusChangeListener(new MyFocusChangeListener());
		layout2.setOnFocusChangeListener(new MyFocusChangeListener());
		layout3.setOnFocusChangeListener(new MyFocusChangeListener());
		layout4.setOnFocusChangeListener(new MyFocusChangeListener());
		layout5.setOnFocusChangeListener(new MyFocusChangeListener());
		layout6.setOnFocusChangeListener(new MyFocusChangeListener());

		// Focus is requested after the focus listeners are set, so the listener runs and frame1
		// shows as soon as the screen opens.
		layout1.setFocusable(true);
		layout1.requestFocus();

	}

	private void getRecommendList()
	{
		// Offline, no request is sent and the tiles keep their layout contents.
		if (Utils.isConnect(this))
		{
			reqParam.clear();
			reqParam.put("adgroupid", "93");
			// finishQuery here handles replies without checking the flag.
			exeGetQuery("http://api.example/comic_v2/getproad", true, 1);

		}

	}

	/**
	 * Needs at least six entries; index k goes to tile k+1 and anything past the sixth is ignored.
	 */
	private void setView(List<BookShopBannerBean> list)
	{

		imageLoader.displayImage(list.get(0).imageurl, mImageView1, options,
				null);
		imageLoader.displayImage(list.get(1).imageurl, mImageView2, options,
				null);
		imageLoader.displayImage(list.get(2).imageurl, mImageView3, options,
				null);
		imageLoader.displayImage(list.get(3).imageurl, mImageView4, options,
				null);
		imageLoader.displayImage(list.get(4).imageurl, mImageView5, options,
				null);
		imageLoader.displayImage(list.get(5).imageurl, mImageView6, options,
				null);
	}

	@Override
	protected void finishQuery(String result, int flag)
	{
		super.finishQuery(result, flag);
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
					recommendList = JsonUtils.jsonStrToList(info, type);
					// size() > 5 means at least six entries. A shorter list is still stored, so
					// clicks on its first tiles still open entries even though no images were
					// loaded.
					if (recommendList != null && recommendList.size() > 5)
					{
						setView(recommendList);
					}
				}

			} catch (Exception e)
			{
				e.printStackTrace();
			}

		}
	}

	class MyOnClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				// Maps the clicked tile's id to its list index; a null list or a missing index
				// throws and is swallowed, so the click does nothing.
				switch (v.getId())
				{

					case R.id.layout1:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(0), null);
						break;
					case R.id.layout2:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(1), null);
						break;
					case R.id.layout3:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(2), null);
						break;
					case R.id.layout4:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(3), null);
						break;
					case R.id.layout5:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(4), null);
						break;
					case R.id.layout6:
						toTargetActivity(RecommendActivity.this,
								recommendList.get(5), null);
						break;

					default:
						break;
				}
			} catch (Exception e)
			{

			}

		}
	}

	/**
	 * Hiding all six before showing the given one leaves exactly one frame visible after the call.
	 */
	private void addFocus(ImageView frameimg)
	{
		frame1.setVisibility(View.GONE);
		frame2.setVisibility(View.GONE);
		frame3.setVisibility(View.GONE);
		frame4.setVisibility(View.GONE);
		frame5.setVisibility(View.GONE);
		frame6.setVisibility(View.GONE);
		frameimg.setVisibility(View.VISIBLE);
	}

	private void removeFocus(ImageView frameimg)
	{
		frameimg.setVisibility(View.GONE);

	}

	class MyFocusChangeListener implements View.OnFocusChangeListener
	{

		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
			{
				switch (v.getId())
				{

					case R.id.layout1:
						addFocus(frame1);
						break;
					case R.id.layout2:
						addFocus(frame2);
						break;
					case R.id.layout3:
						addFocus(frame3);
						break;
					case R.id.layout4:
						addFocus(frame4);
						break;
					case R.id.layout5:
						addFocus(frame5);
						break;
					case R.id.layout6:
						addFocus(frame6);
						break;

					default:
						break;
				}

			} else
			{
				// Any tile losing focus hides all six frames, so no frame remains when focus
				// leaves the tiles.
				frame1.setVisibility(View.GONE);
				frame2.setVisibility(View.GONE);
				frame3.setVisibility(View.GONE);
				frame4.setVisibility(View.GONE);
				frame5.setVisibility(View.GONE);
				frame6.setVisibility(View.GONE);

			}
		}

	}

}
