/*
 * Runs a TV search screen where the user builds a keyword by moving D-pad focus over an on-screen
 * key grid instead of a soft keyboard. Keys append to the buffer sb, which is mirrored into the
 * read-only input field, and any non-empty buffer triggers a search request. Replies arrive in
 * finishQuery and are split by request type: 0 for recommendations, 1 for search results, 2 for
 * the hot-book pick shown when a search finds nothing. One grid and one adapter serve both the
 * recommendation view (2 columns) and the results view (4 columns). Focus across the keyboard, the
 * mode buttons, the result grid and the hot-book cover is tracked in shared int fields, and the
 * adapters redraw highlights from those fields on every notifyDataSetChanged.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.umeng.analytics.MobclickAgent;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.RecommendBean;
import com.peltario.comicsisland.tv.bean.SearchResultBean;
import com.peltario.comicsisland.tv.database.DatabaseOperator;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.unit.weight.RoundedImageView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.Utils;
import com.peltario.comicsisland.tv.view.MarqueeText;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements OnClickListener,OnScrollListener{
	/**
	 * Passed as the request type for keyword searches, so finishQuery handles their replies in its
	 * type 1 branch.
	 */
	public final int SEARCH_RESULT_TAG = 1;
	
	public EditText searchET;						//搜索关键字输入框
	public GridView keyboardGV;					//键盘
	public RadioGroup  radioGroup;					//场景字母、数字、特殊字符选择控件
	public RadioButton rbLeft = null;
	public RadioButton rbCenter = null;
	public RadioButton rbRight = null;
	public ImageView ivLeft;
	public ImageView ivCenter;
	public ImageView ivRight;
	public TextView leftTipsTV;					//TIPS显示
	public LinearLayout resultLayout;				//除自己输入区域的内容布局
	public RelativeLayout resultNoneLayout;		//搜索不到结果情况下的整体布局
	public RoundedImageView hotBookCover;				//搜索不到结果情况下的热点推荐信息封面
	public RoundedImageView hotBookCoverSelect;		//搜索不到结果情况下的热点推荐信息封面选择状态
	public MarqueeText hotBookName;					//搜索不到结果情况下的热点推荐信息名称
	public TextView centerTips;					//提示信息
	public GridView resultGV;						//搜索结果与猜你喜欢公用区域
	public LinearLayout layoutRight;
	public TextView rightTip1;
	public DisplayImageOptions options;
	public int pindex = 0;
	public String pagesize = "24";
	public int lastItem = 0;
	public DatabaseOperator dbo;
	public KeyBoardAdapter keyBoardAdapter;
	public ResultGridAdapter resultGridAdapter;
	/**
	 * 0 while the keyboard has focus, 1 while a mode button has it, 2 while the result grid has
	 * it; the grid only records its selection in state 2.
	 */
	public int focusPosition = 0;					//当前组件焦点信息
	/**
	 * Index of the highlighted key cell, or -1 when the keyboard has lost focus and no key should
	 * be drawn highlighted.
	 */
	public int selectBtnPosition = 0;				//键盘按键焦点位置
	/**
	 * Index of the highlighted book cell, or -1 when the result grid does not have focus.
	 */
	public int selectBookPosition = -1;			//搜索结果、猜你喜欢等位置信息
	public int preAreaPosition = 0;				//之前的区域位置信息(0默认位置，1KeyBoard，2Book，3两者都有)
	public int preSelectPosition = 0;				//之前所选的位置索引
	public ArrayList<BookShopBannerBean> defRecommendList = new ArrayList<BookShopBannerBean>();				//推荐信息集合
	private ArrayList<RecommendBean> hotRecommendList = new ArrayList<RecommendBean>();
	public ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The real keyword buffer; the EditText only displays it, and every key press edits this
	 * buffer first.
	 */
	public StringBuffer sb = new StringBuffer();
	
	/**
	 * Keyboard modes; the same values are stored as the KeyBoardAdapter type and passed to
	 * setRadioButton.
	 */
	private static final int TAG_LETTER = 0;
	private static final int TAG_NUMBER = 1;
	private static final int TAG_SIGN 	= 2;
	public String keyword;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		dbo = DatabaseOperator.getInstance(this.getApplicationContext());
		// Opened here because getHotBook later reads the collection table through dbo.
		dbo.openDatabase();
		this.options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
		// Views and adapters must exist before the recommendation request is sent, because its
		// reply fills resultGridAdapter.
		initView();
		getSearchRecommend();
	}

	/**
	 * Desc:初始化布局中的组件
	 * @return VOID
	 */
	private void initView() {
		searchET = (EditText) findViewById(R.id.et_search);									//搜索关键字输入框
		// With no input type the system soft keyboard stays hidden, so text can only come from the
		// on-screen key grid.
		searchET.setInputType(InputType.TYPE_NULL);
		// Seeds the buffer with any text the layout already put in the field, keeping sb and the
		// field in step from the start.
		sb.append(searchET.getText().toString());

		keyboardGV = (GridView) findViewById(R.id.keyboard);								//键盘
		// The default list selector is hidden; highlights are drawn by the adapters from
		// selectBtnPosition and selectBookPosition.
		keyboardGV.setSelector(new ColorDrawable(Color.TRANSPARENT));
		radioGroup = (RadioGroup) findViewById(R.id.rg_layout);								//场景字母、数字、特殊字符选择控件
		rbLeft = (RadioButton) findViewById(R.id.rb_left);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        rbCenter = (RadioButton) findViewById(R.id.rb_center);
        ivCenter =(ImageView) findViewById(R.id.iv_center);
        rbRight = (RadioButton) findViewById(R.id.rb_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
		leftTipsTV = (TextView) findViewById(R.id.left_tips);								//字母/数字/符号提示
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);						//除自己输入区域的内容布局
		resultNoneLayout = (RelativeLayout) findViewById(R.id.search_result_none_layout);	//搜索不到结果情况下的整体布局
		hotBookCover = (RoundedImageView) findViewById(R.id.hot_book_cover);						//搜索不到结果情况下的热点推荐信息封面
		hotBookCoverSelect = (RoundedImageView) findViewById(R.id.hot_book_cover_select);				//搜索不到结果情况下的热点推荐信息封面选择状态
		hotBookName = (MarqueeText) findViewById(R.id.hot_book_name);						//搜索不到结果情况下的热点推荐信息名称
		centerTips = (TextView) findViewById(R.id.result_tips);							//提示信息
		resultGV = (GridView) findViewById(R.id.result_gv);									//搜索结果与猜你喜欢公用区域
		resultGV.setSelector(new ColorDrawable(Color.TRANSPARENT));

		layoutRight = (LinearLayout) findViewById(R.id.layout_right);
		rightTip1 = (TextView)findViewById(R.id.textview_tip_1);
		
		rbLeft.setOnClickListener(this);
		rbCenter.setOnClickListener(this);
		rbRight.setOnClickListener(this);

		// Attaches the adapters and focus and click listeners; the keyboard starts in letter mode
		// with 26 keys.
		setFocusInfo();//设置焦点
		setRadioButton(TAG_LETTER);
		setViewInfo();
	}

	/**
	 * Desc:设置TextView的显示信息 
	 * @return VOID
	 */
	private void setViewInfo() {
		// The spans colour fixed character ranges of these string resources, so the offsets must
		// change whenever the text changes; an offset past the string's length makes setSpan
		// throw.
		SpannableStringBuilder style = new SpannableStringBuilder(getResources().getString(R.string.search_left_bottom_tips));
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C2)), 5, 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C2)), 9, 14, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		leftTipsTV.setText(style);
		SpannableStringBuilder style2 = new SpannableStringBuilder(getResources().getString(R.string.search_right_tip_1));
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C2)), 22, 23, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C2)), 25, 26, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.C2)), 28, 29, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		rightTip1.setText(style2);

	}
	
	/**
	 * Desc:设置组件焦点信息
	 * @return VOID
	 */
	private void setFocusInfo() {
		// Letter mode has 26 character keys plus the two function keys the adapter always appends.
		keyBoardAdapter = new KeyBoardAdapter();
		keyBoardAdapter.setType(TAG_LETTER);
		keyBoardAdapter.setBtnCount(26);
		keyboardGV.setAdapter(keyBoardAdapter);
		resultGridAdapter = new ResultGridAdapter();
		resultGV.setAdapter(resultGridAdapter);
		setKeyBoardSelect();								//键盘焦点事件
		resultGV.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection events can also fire while another area has focus; the position is
				// only kept while the grid itself is focused.
				if(focusPosition == 2) {
					selectBookPosition = position;
				}
				if (resultGridAdapter != null) {
					// Redraws every cell so the overlay moves to the newly selected book.
					resultGridAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
			
		});
		
		setKeyBoardTypeFocus();								//键盘类别焦点事件
		
		keyboardGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (keyBoardAdapter != null) {
					// Losing focus clears the key highlight; gaining it restores the last selected
					// key, or key index 4 when both the mode buttons and the grid were visited.
					if(!hasFocus) {
						selectBtnPosition = -1;
					} else {
						focusPosition = 0;
						selectBookPosition = -1;
						if(3 == preAreaPosition) {
							selectBtnPosition = 4;//B
						} else {
							selectBtnPosition = preSelectPosition;
						}
						// Clearing the area history means the next return to the keyboard restores
						// preSelectPosition unless the other areas are visited again.
						preAreaPosition = 0;					//恢复到最初始的状态，不主动缓存其他区域位置
					}
					keyBoardAdapter.notifyDataSetChanged();
				}
				// Navigation targets are set again on every focus change, pointing right to the
				// results and down to the first mode button.
				keyboardGV.setNextFocusRightId(R.id.result_gv);
				keyboardGV.setNextFocusDownId(R.id.rb_left);
			}
		});
		
		resultGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (resultGridAdapter != null) {
					if(!hasFocus) {
						selectBookPosition = -1;
					} else {
						// The grid always starts at its first cell when it gains focus.
						focusPosition = 2;
						selectBookPosition = 0;
						// Records that the grid was visited: 0 becomes 2 (grid only), 1 becomes 3
						// (mode buttons, then grid).
						if(0 == preAreaPosition) {
							preAreaPosition = 2;
						} else if(1 == preAreaPosition){
							preAreaPosition  = 3;
						}
					}
					resultGridAdapter.notifyDataSetChanged();
				}
				
				resultGV.setNextFocusLeftId(R.id.keyboard);
				// When the no-result layout is showing, moving up from the grid goes to the
				// hot-book cover; otherwise it goes to the first mode button.
				if(resultNoneLayout.getVisibility() == View.VISIBLE) {
					resultGV.setNextFocusUpId(R.id.hot_book_cover);
				} else {
					resultGV.setNextFocusUpId(R.id.rb_left);
				}
			}
		});
		
		hotBookCover.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					// The separate overlay image stands in for a focus highlight on the cover.
					hotBookCoverSelect.setVisibility(View.VISIBLE);
				} else {
					hotBookCoverSelect.setVisibility(View.INVISIBLE);
				}
				hotBookCover.setNextFocusDownId(R.id.result_gv);
				hotBookCover.setNextFocusLeftId(R.id.keyboard);
			}
		});
		
		setKeyBoardClick();
		
		resultGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Type 1 means the grid holds search results, so the clicked entry's id opens its
				// detail page.
				if(1 == resultGridAdapter.getType()) {//搜索结果
					Intent intent = new Intent(SearchActivity.this,BookDetailActivity.class);
					intent.putExtra("bigbookid", resultGridAdapter.resultList.get(position).id);
					startActivity(intent);
				} else {//猜你喜欢
					// Only the first 20 recommendation positions are reported to analytics, each
					// with its index formatted into the event label.
					if(position < 20) {
						MobclickAgent.onEvent(SearchActivity.this, "comicisland_tv_search", String.format(SearchActivity.this.getString(R.string.guess_you_like_count),position));
					}
					try {
						// Opens whatever the recommendation entry points to; any exception is
						// caught so a bad entry leaves the screen as it is.
						SearchActivity.this.toTargetActivity(SearchActivity.this, defRecommendList.get(position),null);
					}catch (Exception e) {
					}
				}
			}
		});
	}

	/**
	 * Desc:设置键盘按钮点击事件 
	 * @return VOID
	 */
	private void setKeyBoardClick() {
		keyboardGV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) { 
				((GridView) parent).setDescendantFocusability(GridView.FOCUS_BEFORE_DESCENDANTS);
				// Character keys fill positions 0 to btnCount-1 and the two function keys follow;
				// for example in letter mode position 26 gives tag 1 and position 27 gives tag 2.
				if(keyBoardAdapter.getType() == TAG_LETTER) {
					if(position < keyBoardAdapter.btnCount) {
						// ASCII offset: position 0 gives 'A' and position 25 gives 'Z'.
						sb.append((char)(position+65));
					} else {
						setFunctionkey(position - keyBoardAdapter.btnCount + 1);
					}
				} else {
					if(position < keyBoardAdapter.btnCount) {
						
						if(keyBoardAdapter.getType() == TAG_NUMBER) {
							// In number mode the last of the 10 keys is '0'; positions 0 to 8 give
							// '1' to '9' through the offset 49.
							if(position == keyBoardAdapter.btnCount - 1) {
								sb.append('0');
							} else {
								sb.append((char)(position+49));
							}
						} else if(keyBoardAdapter.getType() == TAG_SIGN) {
							// Sign keys map positions 0 to 9 onto ASCII 33 to 42, starting at '!'.
							sb.append((char)(position+33));
						}
					} else {
						setFunctionkey(position - keyBoardAdapter.btnCount + 1);
					}
				}
				// The field is rewritten from the buffer after every key, so it always matches sb.
				searchET.setText(sb.toString());
				if(sb.length() != 0) {
					startSearch(sb.toString());
				} else {
					// With an empty keyword the result grid cannot take focus.
					resultGV.setFocusable(false);
				}
			}

			/**
			 * Desc:功能性按钮点击事件，执行删除、清除操作，删除后仍有关键字则重新搜索，否则恢复猜你喜欢的显示
			 * @param tag 1 删除 2 清除 其他未用
			 * @return VOID
			 */
			private void setFunctionkey(int tag) {
				switch (tag) {
					case 1:
						// Backspace removes the last character; if text remains the search runs
						// again, otherwise the screen returns to the 2-column recommendation grid.
						if(!TextUtils.isEmpty(sb)) {
							searchET.setText(sb.deleteCharAt(sb.length() - 1).toString());
							if(!TextUtils.isEmpty(sb)) {
								startSearch(sb.toString());
							} else {
								resultNoneLayout.setVisibility(View.GONE);
								layoutRight.setVisibility(View.VISIBLE);
								resultGV.setNumColumns(2);
								centerTips.setText(getResources().getString(R.string.search_result_tip1));
								// Results are cleared and the type set to 0, so getCount and
								// getView switch to defRecommendList.
								resultGridAdapter.clearResultList();
								resultGridAdapter.setType(0);
								resultGridAdapter.notifyDataSetChanged();
							}
						}
						break;
					case 2:
						// Clear empties the whole buffer and restores the recommendation view; on
						// an empty buffer it does nothing.
						if(!TextUtils.isEmpty(sb)) {
							searchET.setText(sb.delete(0, sb.length()).toString());
							resultNoneLayout.setVisibility(View.GONE);
							layoutRight.setVisibility(View.VISIBLE);
							resultGV.setNumColumns(2);
							centerTips.setText(getResources().getString(R.string.search_result_tip1));
							resultGridAdapter.clearResultList();
							resultGridAdapter.setType(0);
							resultGridAdapter.notifyDataSetChanged();
						}
						break;
				}
			}

		});
	}
	
	/**
	 * Each mode button marks the mode row as visited (focusPosition 1, preAreaPosition 1) and
	 * moves the shine background to itself, clearing it from the other two.
	 */
	private void setKeyBoardTypeFocus() {
		rbLeft.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					focusPosition = 1;
					preAreaPosition = 1;
					rbLeft.setBackgroundResource(R.drawable.shine);
					rbCenter.setBackgroundResource(0);
					rbRight.setBackgroundResource(0);
				} else {
					rbLeft.setBackgroundResource(0);
				}
				
				rbLeft.setNextFocusLeftId(R.id.keyboard);
				rbLeft.setNextFocusRightId(R.id.rb_center);
				rbLeft.setNextFocusUpId(R.id.keyboard);
				rbLeft.setNextFocusDownId(R.id.result_gv);
			}
		});
		
		rbCenter.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					focusPosition = 1;
					preAreaPosition = 1;
					rbLeft.setBackgroundResource(0);
					rbCenter.setBackgroundResource(R.drawable.shine);
					rbRight.setBackgroundResource(0);
				} else {
					rbCenter.setBackgroundResource(0);
				}
				
				rbCenter.setNextFocusLeftId(R.id.rb_left);
				rbCenter.setNextFocusRightId(R.id.rb_right);
				rbCenter.setNextFocusUpId(R.id.keyboard);
				rbCenter.setNextFocusDownId(R.id.result_gv);
			}
		});
		
		rbRight.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					focusPosition = 1;
					preAreaPosition = 1;
					rbLeft.setBackgroundResource(0);
					rbCenter.setBackgroundResource(0);
					rbRight.setBackgroundResource(R.drawable.shine);
					// The right-hand button is the one whose right and down moves lead into the
					// grid, so it makes the grid focusable again.
					resultGV.setFocusable(true);
				} else {
					rbRight.setBackgroundResource(0);
				}
				
				rbRight.setNextFocusLeftId(R.id.rb_center);
				rbRight.setNextFocusRightId(R.id.result_gv);
				rbRight.setNextFocusUpId(R.id.keyboard);
				rbRight.setNextFocusDownId(R.id.result_gv);
			}
		});
	}
	
	/**
	 * Desc:键盘焦点事件
	 * @return VOID
	 */
	private void setKeyBoardSelect() {
		keyboardGV.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					final int position, long id) {
				// Saved twice: selectBtnPosition drives the current highlight, and
				// preSelectPosition is what the keyboard restores when it regains focus.
				selectBtnPosition = position;
				preSelectPosition = position;
				if (keyBoardAdapter != null) {
					// Lets the highlighted cell in getView make the result grid focusable again.
					keyBoardAdapter.first_flag = true;
					keyBoardAdapter.notifyDataSetChanged();
				}
				
				// A new touch listener is set on each selection; it returns false, so the grid
				// still handles the event itself.
				adapterView.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// 触摸事件的action与按键码进行比较
						if(event.getAction() == KeyEvent.KEYCODE_DPAD_DOWN){
							if(keyBoardAdapter.getType() != TAG_LETTER) {
								if(5 == position) {
									selectBtnPosition = 11;
								}
							}
						}
						if(event.getAction() == KeyEvent.KEYCODE_DPAD_LEFT){
							if(position % 5 == 0) {
								selectBtnPosition = position - 1;
							}
							if(keyBoardAdapter.getType() != TAG_LETTER) {
								if(11 == position) {
									selectBtnPosition = 9;
								}
							}
						}
						
						if(event.getAction() == KeyEvent.KEYCODE_BACK) {
							finish();
						}

						return false;
					}
				});
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * Desc:获取猜你喜欢信息
	 * @return VOID
	 */
	public void getSearchRecommend () {
		if(Utils.isConnect(SearchActivity.this)) {
			
			// Cleared so parameters from an earlier request are not sent along with this one.
			reqParam.clear();
			reqParam.put("adgroupid","100");
			// The trailing 0 is the request type that finishQuery uses to route the reply to the
			// recommendation branch.
			exeGetQuery("http://comics.example/comic_v2/getproad", true, 0);
			
		}
	}
	
	/**
	 * Desc:用户输入搜索关键字后开始执行搜索操作 
	 * @param keyword 搜索关键字
	 * @return VOID
	 */
	public void startSearch(String keyword) {
		// Requests are only sent when Utils reports a connection; offline input changes the field
		// but the grid keeps its current content.
		if(Utils.isConnect(SearchActivity.this)) {
			
			reqParam.clear();
			// The whole buffer is sent as the name each time, so every key press searches for the
			// full current keyword.
			mapPutValue("name", keyword);
			mapPutValue("type", "2");
			mapPutValue("version", "2");
			exeGetQuery("http://comics.example/comic_v2/searchbookauthor", true,SearchActivity.this,SEARCH_RESULT_TAG);
			
		}
	}

	public void  getHotBook() {
		Cursor cursor = null;
		if (Utils.isConnect(SearchActivity.this)) {

			try {
				String deviceStr = getDeviceInfo(SearchActivity.this);
				// Every BIGMID in MY_COLLECTION is sent as the bigbookid array, so the hot-book
				// pick is requested based on the user's collection.
				cursor = dbo.queryBySql("select BIGMID from MY_COLLECTION", null);
				JSONObject object = new JSONObject();
				JSONArray array = new JSONArray();
				while (cursor.moveToNext()) {
					array.put(cursor.getString(cursor.getColumnIndex("BIGMID")));
				}

				 object.put("channelid", getChannelID());
				 object.put("deviceid", Utils.getJsonStr(deviceStr,"device_id"));
				 object.put("mac", Utils.getJsonStr(deviceStr,"mac"));
				 object.put("bigbookid",array);
				 // Request type 2 routes the reply to the hot-book branch of finishQuery.
				 exePostQuery("http://comics.example/comic/gltj_v2", object, true, 2);
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// The cursor is closed even when building the JSON throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}
	
	@Override
	protected void failQuery(Throwable error, String content, int dataSourceType) {
		super.failQuery(error, content, dataSourceType);

	}

	@Override
	protected void finishQuery(String content, int dataSourceType) {
		super.finishQuery(content, dataSourceType);
		// The grid is made unfocusable after every reply; a highlighted key in KeyBoardAdapter or
		// focus on the right-hand mode button makes it focusable again.
		resultGV.setFocusable(false);
		try {
			String code = Utils.getJsonStr(content, "code");
			if("200".equals(code)) {
				if(dataSourceType == 0) {
					String value = Utils.getJsonStr(content, "info");
					ArrayList<BookShopBannerBean> listresults = new ArrayList<BookShopBannerBean>();
					// A length of 2 or less covers an empty JSON array "[]", which is treated as a
					// server problem just like an empty parsed list.
					if(value.length() > 2) {
						Type listType = new TypeToken<ArrayList<BookShopBannerBean>>() {}.getType();
						Gson gson = new Gson();
						listresults = gson.fromJson(value, listType);
						
						if(listresults == null || listresults.isEmpty()) {
							showMsg("亲！服务器出问题了，请稍后再试！",0);
						} else {
							// Entries are appended, not replaced, so the list grows with each
							// recommendation reply.
							defRecommendList.addAll(listresults);
							resultGridAdapter.notifyDataSetChanged();
						}
					} else {
						showMsg("亲！服务器出问题了，请稍后再试！",0);
					}
				} else if(dataSourceType == 1) {
					String info =  Utils.getJsonStr(content, "info");
					String data =  Utils.getJsonStr(info, "data");
					// The results list is nested as info, then data, then items.
					String value =  Utils.getJsonStr(data, "items");
					if(value != null) {
						if(value.length() > 2) {
							Type listType = new TypeToken<ArrayList<SearchResultBean>>() {}.getType();
							Gson gson = new Gson();
							ArrayList<SearchResultBean> listresults = gson.fromJson(value, listType);
							if(listresults != null && listresults.size() > 0) {
								layoutRight.setVisibility(View.GONE);
								resultNoneLayout.setVisibility(View.GONE);
								// Search results use 4 columns and hide the right-hand panel; an
								// empty parsed list leaves the current view unchanged.
								resultGV.setNumColumns(4);
								centerTips.setText(getResources().getString(R.string.search_result_tip2));
								resultGridAdapter.clearResultList();
								resultGridAdapter.setType(1);
								resultGridAdapter.setResultList(listresults);
								resultGridAdapter.notifyDataSetChanged();
							}
						} else {
							// An empty items array shows the no-result layout, requests a hot
							// book, and puts all recommendations in a single row by making the
							// column count equal to their number.
							layoutRight.setVisibility(View.GONE);
							resultNoneLayout.setVisibility(View.VISIBLE);
							getHotBook();
							resultGV.setNumColumns(defRecommendList.size());
							centerTips.setText(getResources().getString(R.string.search_result_tip1));
							resultGridAdapter.clearResultList();
							resultGridAdapter.setType(0);
							resultGridAdapter.notifyDataSetChanged();
						}
					}
				} else if (dataSourceType == 2) {
					String info =  Utils.getJsonStr(content, "info");
					String topBigBooks = Utils.getJsonStr(info, "topBigBooks");

					// Only a non-empty JSON array is parsed; the first entry supplies the cover,
					// the name and the click target.
					if (topBigBooks != null && !"".equals(topBigBooks)&& topBigBooks.length() > 2) {
						Type listType = new TypeToken<ArrayList<RecommendBean>>() {}.getType();
						Gson gson = new Gson();
						hotRecommendList.clear();
						hotRecommendList = gson.fromJson(topBigBooks, listType);
						if (hotRecommendList != null && hotRecommendList.size() != 0) {
							final RecommendBean bean = hotRecommendList.get(0);
							imageLoader.displayImage(bean.getCoverurl(),hotBookCover, options, null);
							hotBookName.setText(bean.getBigbook_name());
							// The listener captures this bean, so a later hot-book reply installs
							// a new listener for its own first entry.
							hotBookCover.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(SearchActivity.this,BookDetailActivity.class);
									intent.putExtra("bigbookid", bean.getBigbook_id());
									startActivity(intent);
								}
							});
						}
					}
				}else {
					showMsg("亲！服务器出问题了，请稍后再试！",0);
				}
			} else {
				showMsg("亲！服务器出问题了，请稍后再试！",0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the key cells for the current mode: btnCount character keys followed by two function
	 * keys.
	 */
	class KeyBoardAdapter extends BaseAdapter {
		 public int btnCount = 26;
		 public int type = 0;
		private LinearLayout.LayoutParams paramsBtn;
		private LinearLayout.LayoutParams paramsIVBtn;
		/**
		 * Set by the keyboard's selection listener; once true, the highlighted cell makes the
		 * result grid focusable again.
		 */
		private boolean first_flag;
		
		public KeyBoardAdapter() {
			
		}
		
		public void setBtnCount(int btnCount) {
			this.btnCount = btnCount;
		}
		
		public void setType(int type) {
			this.type = type;
		}
		
		public int getType() {
			return type;
		}
		
		@Override
		public int getCount() {
			// The 2 extra cells are the backspace and clear keys, giving 28 cells in letter mode
			// and 12 in number or sign mode.
			return btnCount+2;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHoder hoder;
			if(convertView == null) {
				hoder = new ViewHoder();
				convertView = View.inflate(SearchActivity.this, R.layout.item_search_keyboard_button, null);
				hoder.btnLayout = (LinearLayout)convertView.findViewById(R.id.btn_choose);
				hoder.btnTV = (TextView)convertView.findViewById(R.id.keyboard_btn);
				hoder.btnImageLayout = (LinearLayout)convertView.findViewById(R.id.image_btn_choose);
				hoder.btnIV = (ImageView)convertView.findViewById(R.id.image_btn);
				paramsBtn = (LinearLayout.LayoutParams) hoder.btnLayout.getLayoutParams();
				paramsIVBtn = (LinearLayout.LayoutParams) hoder.btnImageLayout.getLayoutParams();
				// Key size scales with screen width against a 1920-pixel baseline: 80 px at 1920
				// wide, 53 px at 1280 with integer division; both layouts are square.
				paramsBtn.width  = screenWidth * 80 / 1920;
				paramsBtn.height = paramsBtn.width;
				paramsIVBtn.width = paramsBtn.width;
				paramsIVBtn.height = paramsBtn.width;
				hoder.btnLayout.setLayoutParams(paramsBtn);
				hoder.btnImageLayout.setLayoutParams(paramsIVBtn);
				
				convertView.setTag(hoder);
			} else {
				hoder = (ViewHoder) convertView.getTag();
			}
			
			// Each cell can be recycled, so visibility is set for both the text layout and the
			// icon layout on every bind.
			if(type == TAG_LETTER) {
				if(position < btnCount) {
					hoder.btnLayout.setVisibility(View.VISIBLE);
					hoder.btnImageLayout.setVisibility(View.GONE);
					hoder.btnTV.setText(""+(char)(position + 65));
				} else {
					hoder.btnLayout.setVisibility(View.GONE);
					hoder.btnImageLayout.setVisibility(View.VISIBLE);
					// Positions btnCount and btnCount+1 give tags 1 and 2, the backspace and clear
					// icons.
					setItemBtnInfo(position - btnCount + 1,hoder);
				}
			} else {
				if(position < btnCount) {
					
					hoder.btnLayout.setVisibility(View.VISIBLE);
					hoder.btnImageLayout.setVisibility(View.GONE);
					if(type == TAG_NUMBER) {
						if(position == btnCount - 1) {
							hoder.btnTV.setText("0");
						} else {
							hoder.btnTV.setText(""+(char)(position + 49));
						}
					} else if(type == TAG_SIGN) {
							hoder.btnTV.setText(""+(char)(position + 33));
					}
				} else {
					hoder.btnLayout.setVisibility(View.GONE);
					hoder.btnImageLayout.setVisibility(View.VISIBLE);
					setItemBtnInfo(position - btnCount + 1,hoder);
				}
			}
			// The highlight is drawn on both inner layouts, because only one of them is visible
			// for any given cell.
			if(selectBtnPosition == position) {
				if(first_flag) {
					resultGV.setFocusable(true);
				}
				hoder.btnLayout.setBackgroundResource(R.drawable.select_this);
				hoder.btnImageLayout.setBackgroundResource(R.drawable.select_this);
			} else {
				hoder.btnLayout.setBackgroundResource(0);
				hoder.btnImageLayout.setBackgroundResource(0);
			}
			
			return convertView;
		}

		/**
		 * Desc:设置功能性按键内容 
		 * @param tag	0 时钟 1 删除 2 清除
		 * @return VOID
		 */
		private void setItemBtnInfo(int tag,ViewHoder hoder) {
			// The tag set here must match the one used by setFunctionkey for clicks: 1 is
			// backspace and 2 is clear.
			switch (tag) {
				case 0:
						hoder.btnIV.setImageResource(R.drawable.clock);
					break;
				case 1:
						hoder.btnIV.setImageResource(R.drawable.backspace);
					break;
				case 2:
						hoder.btnIV.setImageResource(R.drawable.delete);
					break;
			}
		}
		
		
	}
	
	/**
	 * Caches the inner views of a key cell so recycled cells skip findViewById.
	 */
	class ViewHoder{
		public LinearLayout btnLayout;
		public TextView btnTV;
		public LinearLayout btnImageLayout;
		public ImageView btnIV;
	}
	
	/**
	 * Backs the result grid; type 1 shows resultList (search results), and any other type shows
	 * the activity's defRecommendList.
	 */
	class ResultGridAdapter extends BaseAdapter {

		private int type = 0;
		public ArrayList<SearchResultBean> resultList = new ArrayList<SearchResultBean>();

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
		
		public void setResultList(ArrayList<SearchResultBean> resultList) {
			// Keeps the list passed in rather than a copy, so a later clearResultList empties that
			// list.
			this.resultList = resultList;
		}
		
		public void clearResultList() {
			resultList.clear();
		}
	
		
		@Override
		public int getCount() {
			if(1 == type) {
				// The count follows the active mode, so setType must be called before
				// notifyDataSetChanged whenever the data source changes.
				return resultList != null ? resultList.size() : 0;
			} else {
				return defRecommendList != null ? defRecommendList.size() : 0;
			}
		}

		@Override
		public Object getItem(int position) {
			// Looks only in resultList and returns null for any position outside it.
			return resultList != null && position >= 0 && position < resultList.size() ? resultList.get(position) : null; 
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ResultHoder resultHoder;
			if(convertView == null) {
				resultHoder = new ResultHoder();
				convertView = View.inflate(SearchActivity.this, R.layout.item_search_result, null);
				resultHoder.bookSelectIV = (RoundedImageView)convertView.findViewById(R.id.item_search_result_image_select);
				resultHoder.bookCoverIV = (RoundedImageView)convertView.findViewById(R.id.item_search_result_image);
				resultHoder.bookNameTV = (TextView)convertView.findViewById(R.id.item_search_result_text);
				convertView.setTag(resultHoder);
			} else {
				resultHoder = (ResultHoder) convertView.getTag();
			}
			setResultLayoutSize(position,resultHoder);
			
			// The selection overlay is shown only on the cell matching selectBookPosition, so -1
			// hides it on every cell.
			if(selectBookPosition == position) {
				resultHoder.bookSelectIV.setVisibility(View.VISIBLE);
			} else {
				resultHoder.bookSelectIV.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		/**
		 * Desc:设置适配器中布局的相关信息 
		 * @param position 布局所在位置索引
		 * @param resultHoder 适配器布局
		 * @return VOID
		 */
		private void setResultLayoutSize(int position,ResultHoder resultHoder) {
			int layoutWidth = 0;
			if(1 == type) {
				// Results use two thirds of the screen over 4 columns: at 1920 wide, (1280 - 137)
				// / 4 = 285 px, and the cover is 285 * 6 / 5 = 342 px tall.
				layoutWidth  = (screenWidth * 2/3-137)/4;
				SearchResultBean resultBean = resultList.get(position);
				// Empty cover URLs or names leave the recycled view's previous image or text in
				// place.
				if(!TextUtils.isEmpty(resultBean.coverurl)) {
					imageLoader.displayImage(resultBean.coverurl, resultHoder.bookCoverIV, options, null);
				}
				if(!TextUtils.isEmpty(resultBean.name)) {
					resultHoder.bookNameTV.setText(resultBean.name);
				}
			} else {
				// Recommendations use one third of the screen over 2 columns: at 1920 wide, (640 -
				// 79) / 2 = 280 px, with a 336 px cover.
				layoutWidth  = (screenWidth/3-79)/2;
				BookShopBannerBean defaultBean = defRecommendList.get(position);
				if(!TextUtils.isEmpty(defaultBean.imageurl)) {
					imageLoader.displayImage(defaultBean.imageurl, resultHoder.bookCoverIV, options, null);
				}
				if(!TextUtils.isEmpty(defaultBean.name)) {
					resultHoder.bookNameTV.setText(defaultBean.name);
				}
			}
			RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) resultHoder.bookCoverIV.getLayoutParams();
			RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) resultHoder.bookNameTV.getLayoutParams();
			imageParams.width = layoutWidth;
			imageParams.height = layoutWidth * 6 / 5;
			resultHoder.bookCoverIV.setLayoutParams(imageParams);
			textParams.setMargins(0, 0, 0, DensityUtil.dip2px(SearchActivity.this, 7.0F));
			resultHoder.bookNameTV.setLayoutParams(textParams);
		}
		
	}
	
	class ResultHoder {
		public RoundedImageView bookCoverIV;
		public RoundedImageView bookSelectIV;
		public TextView bookNameTV;
	}
	
	@Override
	public void onClick(View v) {
		
		// Each mode button swaps the key set; setAdapter is called again so the grid rebuilds all
		// its cells for the new count.
		switch (v.getId()) {
			
			case R.id.rb_left:
				setRadioButton(TAG_LETTER);
				keyBoardAdapter.setType(TAG_LETTER);
				keyBoardAdapter.setBtnCount(26);
				keyboardGV.setAdapter(keyBoardAdapter);
				keyBoardAdapter.notifyDataSetChanged();
				break;
			case R.id.rb_center:
				setRadioButton(TAG_NUMBER);
				keyBoardAdapter.setType(TAG_NUMBER);
				keyBoardAdapter.setBtnCount(10);
				keyboardGV.setAdapter(keyBoardAdapter);
				keyBoardAdapter.notifyDataSetChanged();
				break;
			case R.id.rb_right:
				setRadioButton(TAG_SIGN);
				keyBoardAdapter.setType(TAG_SIGN);
				keyBoardAdapter.setBtnCount(10);
				keyboardGV.setAdapter(keyBoardAdapter);
				keyBoardAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			
		}
		// Sending focus back to the keyboard fires its focus listener, which restores the key
		// highlight.
		keyboardGV.requestFocus();
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible item: for example, first 8 with 4 visible gives 11.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	
	/**
	 * Hides all three mode indicators, then shows only the one for the chosen mode; any other tag
	 * leaves all three hidden.
	 */
	public void setRadioButton(int tag) {
		ivLeft.setVisibility(View.GONE);
		ivCenter.setVisibility(View.GONE);
		ivRight.setVisibility(View.GONE);
		switch (tag) {
			case TAG_LETTER:
				ivLeft.setVisibility(View.VISIBLE);
				break;
			case TAG_NUMBER:
				ivCenter.setVisibility(View.VISIBLE);
				break;
			case TAG_SIGN:
				ivRight.setVisibility(View.VISIBLE);
				break;
		}
	}
	
}
