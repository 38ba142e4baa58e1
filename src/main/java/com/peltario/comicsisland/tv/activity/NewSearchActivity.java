/*
 * Drives a TV search screen where the user types with a remote-controlled on-screen keyboard grid
 * instead of a soft keyboard, and every change to the typed text fires a keyword search. The typed
 * text lives in the StringBuffer sb: key clicks append to it or edit it, copy it into the EditText
 * and call startSearch. Three requests (recommendations on create, keyword search, and a hot-book
 * suggestion when a search finds nothing) all return through finishQuery. finishQuery branches on
 * the request flag and switches the shared SearchResultAdapter between default, result and
 * no-result modes, together with the RecyclerView's layout manager. Focus listeners on the
 * keyboard, the three keyboard-type radio buttons, the result list and the hot-book cover keep
 * D-pad navigation and highlight state in step through shared position fields.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.peltario.comicsisland.tv.adapter.SearchResultAdapter;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.RecommendBean;
import com.peltario.comicsisland.tv.bean.SearchKeyWordsBean;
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

/**
 * Implements SearchResultAdapter.OnItemClickListener so the result list reports clicks back to
 * onItemClick, and View.OnClickListener for the three keyboard-type radio buttons.
 */
public class NewSearchActivity extends BaseActivity implements View.OnClickListener, SearchResultAdapter.OnItemClickListener {

    /**
     * Background view built in code by initView rather than inflated from the layout; onDestroy
     * removes it again.
     */
    private ImageView backimg;
    private RelativeLayout backLay;
    /**
     * Two-column grid used for the default recommendation list and whenever the typed text is
     * cleared.
     */
    public GridLayoutManager gridLayoutManager2;
    /**
     * Four-column grid used when a search returns matches.
     */
    public GridLayoutManager gridLayoutManager4;
    /**
     * Horizontal list used in no-result mode.
     */
    public LinearLayoutManager linearLayoutManager;

    public DatabaseOperator dbo;
    /**
     * A single adapter serves all three key sets; onClick changes its type and key count instead
     * of creating a new one.
     */
    public KeyBoardAdapter keyBoardAdapter;
    public GridView keyboardGV;
    public RecyclerView resultCV;
    public EditText searchET;
    public RelativeLayout hotBookLayout;
    public RoundedImageView hotBookCover;
    /**
     * Overlay drawn over the cover only while the cover has focus, acting as its focus frame.
     */
    public RoundedImageView hotBookCoverSelect;
    public MarqueeText hotBookName;
    // 控件声明
    public ImageView ivCenter, ivLeft, ivRight;
    public TextView centerTips, leftTipsTV, rightTip1;
    public RadioGroup radioGroup;
    public RadioButton rbLeft = null, rbCenter = null, rbRight = null;
    /**
     * Zero-based page index; startSearch sends pindex + 1, so the first request asks for page "1".
     */
    public int pindex = 0;
    public String keyword;
    public static final int TAG_LETTER = 0;
    public static final int TAG_NUMBER = 1;
    public static final int TAG_SIGN = 2;
    public SearchResultAdapter searchResultAdapter;
    /**
     * Page size sent as the psize parameter of every search.
     */
    public String pagesize = "240";
    public LinearLayout resultLayout, layoutRight;
    public RelativeLayout resultNoneLayout;

    public int lastItem = 0;

    /**
     * These three values are the SearchResultAdapter display modes; the first two also serve as
     * the request flags 0 and 1 that finishQuery branches on, while the hot-book request uses the
     * literal flag 2.
     */
    public final int DEFAULT_RESULT_TAG = 0;
    public final int SEARCH_RESULT_TAG = 1;
    public final int SEARCH_RESULT_NUll_TAG = 2;

    /**
     * Set to 0 when the keyboard gains focus and to 1 when any keyboard-type radio button does.
     */
    public int focusPosition = 0;
    /**
     * Index of the key drawn with the select_this background in KeyBoardAdapter.getView; set to -1
     * while the keyboard is unfocused so no position matches and no key is highlighted.
     */
    public int selectBtnPosition = 0;
    public int selectBookPosition = -1;
    /**
     * preAreaPosition records the last focused area (1 after a radio button) and preSelectPosition
     * the last selected key, so the keyboard can restore its highlight when focus comes back to
     * it.
     */
    public int preAreaPosition = 0, preSelectPosition = 0;
    public DisplayImageOptions options;
    /**
     * Holds every batch of recommendations received; finishQuery appends to it without clearing it
     * first.
     */
    public ArrayList<BookShopBannerBean> defRecommendList = new ArrayList<BookShopBannerBean>();
    private ArrayList<RecommendBean> hotRecommendList = new ArrayList<RecommendBean>();

    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The authoritative typed text; searchET only displays it. initView seeds it with whatever the
     * EditText already holds.
     */
    public StringBuffer sb = new StringBuffer();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The database opened here is read later by getHotBook. The shared options give cover
        // images a loading placeholder and RGB_565 decoding.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        dbo = DatabaseOperator.getInstance(getApplicationContext());
        dbo.openDatabase();

        ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
        options = imageLoadConfig.getOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);

        initView();
        // Runs after initView, which creates resultCV and searchResultAdapter that the
        // recommendation response is rendered into.
        getSearchRecommend();
    }

    private void initView() {

        backLay = (RelativeLayout) findViewById(R.id.back_lay);
        // The background image is loaded through ImageLoader with a stretched ALPHA_8 decode; if
        // that runs out of memory the error is swallowed and the screen simply has no background
        // image.
        try {
            backimg = new ImageView(this);
            backimg.setBackgroundResource(R.drawable.back);
            RelativeLayout.LayoutParams mparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            backimg.setLayoutParams(mparams);
            //使用默认
            ImageLoadConfig imageLoadConfig = new ImageLoadConfig();
            DisplayImageOptions options1 = imageLoadConfig.getOptions(R.drawable.back, R.drawable.back, false, ImageScaleType.EXACTLY_STRETCHED, Bitmap.Config.ALPHA_8);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.back, backimg, options1);
            backLay.addView(backimg);
        } catch (OutOfMemoryError error) {

        }

        searchET = (EditText) findViewById(R.id.et_search);
        // TYPE_NULL keeps the system soft keyboard from opening, so text can only come from the
        // on-screen grid.
        searchET.setInputType(InputType.TYPE_NULL);
        sb.append(searchET.getText().toString());

        keyboardGV = (GridView) findViewById(R.id.keyboard);
        keyboardGV.setSelector(new ColorDrawable(Color.TRANSPARENT));

        radioGroup = (RadioGroup) findViewById(R.id.rg_layout);
        rbLeft = (RadioButton) findViewById(R.id.rb_left);
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        rbCenter = (RadioButton) findViewById(R.id.rb_center);
        ivCenter = (ImageView) findViewById(R.id.iv_center);
        rbRight = (RadioButton) findViewById(R.id.rb_right);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        leftTipsTV = (TextView) findViewById(R.id.left_tips);

        resultLayout = (LinearLayout) findViewById(R.id.result_layout);
        resultNoneLayout = (RelativeLayout) findViewById(R.id.search_result_none_layout);
        hotBookLayout = (RelativeLayout) findViewById(R.id.rl_hot);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hotBookLayout.getLayoutParams();
        // Card height is seven eighths of the screen height minus 48 dp, and width keeps a 204:300
        // ratio. For a 1080 px screen where 48 dp converts to 72 px: (1080 - 72) * 7 / 8 = 882
        // height, then 882 * 204 / 300 = 599 width after integer division.
        params.height = ((screenHeight - DensityUtil.dip2px(NewSearchActivity.this, 48.0F)) * 7) / 8;
        params.width = params.height * 204 / 300;
        hotBookLayout.setLayoutParams(params);
        hotBookCover = (RoundedImageView) findViewById(R.id.hot_book_cover);
        hotBookCoverSelect = (RoundedImageView) findViewById(R.id.hot_book_cover_select);
        hotBookName = (MarqueeText) findViewById(R.id.hot_book_name);
        centerTips = (TextView) findViewById(R.id.result_tips);
        resultCV = (RecyclerView) findViewById(R.id.result_cv);
        layoutRight = (LinearLayout) findViewById(R.id.layout_right);
        rightTip1 = (TextView) findViewById(R.id.textview_tip_1);

        rbLeft.setOnClickListener(this);
        rbCenter.setOnClickListener(this);
        rbRight.setOnClickListener(this);

        // setFocusInfo creates the keyboard and result adapters and wires all focus and click
        // listeners; the letter keyboard with its indicator is the starting state.
        setFocusInfo();
        setRadioButton(TAG_LETTER);

        setViewInfo();

    }

    private void setViewInfo() {
        // The coloured ranges are fixed character offsets into the string resources, end-exclusive
        // (5 to 7 colours characters 5 and 6). The strings must be at least 14 and 29 characters
        // long or setSpan throws, and changing their text means updating these offsets.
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

    private void setFocusInfo() {

        // The grid starts as the letter keyboard: 26 character keys plus the two function keys
        // that getCount adds.
        keyBoardAdapter = new KeyBoardAdapter();
        keyBoardAdapter.setType(TAG_LETTER);
        keyBoardAdapter.setBtnCount(26);
        keyboardGV.setAdapter(keyBoardAdapter);

        // These managers and the adapter are created once, then swapped into resultCV by
        // finishQuery and by the backspace and clear paths; if creating them throws, the exception
        // is only printed.
        try {

            gridLayoutManager2 = new GridLayoutManager(NewSearchActivity.this, 2);
            gridLayoutManager4 = new GridLayoutManager(NewSearchActivity.this, 4);

            linearLayoutManager = new LinearLayoutManager(NewSearchActivity.this);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

            resultCV.setItemAnimator(new DefaultItemAnimator());
            searchResultAdapter = new SearchResultAdapter(NewSearchActivity.this, imageLoader, options);
            searchResultAdapter.setOnItemClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setKeyBoardSelect();
        setKeyBoardTypeFocus();
        // When the keyboard regains focus, the highlight returns to the key selected before focus
        // left, or to key 4 if the previous area was 3. Losing focus sets selectBtnPosition to -1,
        // and the redraw then clears the highlight.
        keyboardGV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (keyBoardAdapter != null) {
                    if (!hasFocus) {
                        selectBtnPosition = -1;
                    } else {
                        focusPosition = 0;
                        selectBookPosition = -1;
                        if (3 == preAreaPosition) {
                            selectBtnPosition = 4;
                        } else {
                            selectBtnPosition = preSelectPosition;
                        }
                        preAreaPosition = 0;
                    }
                    keyBoardAdapter.notifyDataSetChanged();
                }
                // The keyboard's right and down neighbours are set again on every focus change:
                // right to the result_gv id and down to the first radio button.
                keyboardGV.setNextFocusRightId(R.id.result_gv);
                keyboardGV.setNextFocusDownId(R.id.rb_left);

            }
        });
        // Up from the result list leads to the hot-book cover while the no-result layout is
        // visible, otherwise to the first radio button.
        resultCV.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                resultCV.setNextFocusLeftId(R.id.keyboard);
                if (resultNoneLayout.getVisibility() == View.VISIBLE) {
                    resultCV.setNextFocusUpId(R.id.hot_book_cover);
                } else {
                    resultCV.setNextFocusUpId(R.id.rb_left);
                }
            }
        });
        hotBookCover.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    hotBookCoverSelect.setVisibility(View.VISIBLE);
                } else {
                    hotBookCoverSelect.setVisibility(View.INVISIBLE);
                }
                hotBookCover.setNextFocusDownId(R.id.result_gv);
                hotBookCover.setNextFocusLeftId(R.id.keyboard);
            }
        });

        setKeyBoardClick();
    }

    private void setKeyBoardClick() {
        keyboardGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Letter positions 0 to 25 map to 'A' to 'Z' through ASCII (position 2 becomes 67,
                // 'C'). Positions at or past btnCount are function keys, where position - btnCount
                // + 1 gives 1 for backspace and 2 for clear (letters: 26 gives 1, 27 gives 2).
                parent.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);

                if (keyBoardAdapter.getType() == TAG_LETTER) {
                    if (position < keyBoardAdapter.btnCount) {
                        sb.append((char) (position + 65));
                    } else {
                        setFunctionkey(position - keyBoardAdapter.btnCount + 1);
                    }
                } else {
                    if (position < keyBoardAdapter.btnCount) {
                        // On the number pad, positions 0 to 8 become '1' to '9' via +49, and the
                        // last key, position 9, becomes '0'. On the sign pad, positions 0 to 9
                        // become ASCII 33 to 42, '!' through '*'.
                        if (keyBoardAdapter.getType() == TAG_NUMBER) {
                            if (position == keyBoardAdapter.btnCount - 1) {
                                sb.append('0');
                            } else {
                                sb.append((char) (position + 49));
                            }
                        } else if (keyBoardAdapter.getType() == TAG_SIGN) {
                            sb.append((char) (position + 33));
                        }
                    } else {
                        setFunctionkey(position - keyBoardAdapter.btnCount + 1);
                    }
                }
                // After any key, the field is refreshed and non-empty text starts a search with
                // the whole current text; empty text only makes the result list unfocusable.
                searchET.setText(sb.toString());
                if (sb.length() != 0) {
                    startSearch(sb.toString());
                } else {
                    resultCV.setFocusable(false);
                }

            }

            // Tag 1 deletes the last character and searches again, or restores default mode when
            // that empties the text; tag 2 empties the text and restores default mode. Both do
            // nothing when the text is already empty.
            private void setFunctionkey(int tag) {
                switch (tag) {
                    case 1://backSpace
                        if (!TextUtils.isEmpty(sb)) {
                            searchET.setText(sb.deleteCharAt(sb.length() - 1).toString());
                            if (!TextUtils.isEmpty(sb)) {
                                startSearch(sb.toString());
                            } else {
                                // Default mode: hide the no-result panel, show the right panel,
                                // switch to the two-column grid, drop result data and rebind the
                                // adapter in DEFAULT_RESULT_TAG mode.
                                resultNoneLayout.setVisibility(View.GONE);
                                layoutRight.setVisibility(View.VISIBLE);
                                resultCV.setLayoutManager(gridLayoutManager2);
                                centerTips.setText(getResources().getString(R.string.search_result_tip1));
                                searchResultAdapter.clearResultData();
                                searchResultAdapter.setType(DEFAULT_RESULT_TAG);
                                resultCV.setAdapter(searchResultAdapter);

                            }
                        }
                        break;
                    case 2:
                        if (!TextUtils.isEmpty(sb)) {
                            searchET.setText(sb.delete(0, sb.length()).toString());
                            resultNoneLayout.setVisibility(View.GONE);
                            layoutRight.setVisibility(View.VISIBLE);
                            resultCV.setLayoutManager(gridLayoutManager2);
                            centerTips.setText(getResources().getString(R.string.search_result_tip1));
                            searchResultAdapter.clearResultData();
                            searchResultAdapter.setType(DEFAULT_RESULT_TAG);
                            resultCV.setAdapter(searchResultAdapter);

                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The three radio buttons share one pattern: on focus they set focusPosition and
     * preAreaPosition to 1 and take the shine background, clearing it from the other two. They
     * also fix D-pad targets so up returns to the keyboard and down goes to the results.
     */
    private void setKeyBoardTypeFocus() {
        rbLeft.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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

        rbCenter.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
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
        rbRight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusPosition = 1;
                    preAreaPosition = 1;
                    rbLeft.setBackgroundResource(0);
                    rbCenter.setBackgroundResource(0);
                    rbRight.setBackgroundResource(R.drawable.shine);
                    // Of the three buttons, only the right-hand one re-enables focus on the result
                    // list when it gains focus.
                    resultCV.setFocusable(true);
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

    private void setKeyBoardSelect() {
        keyboardGV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {

                // Selection updates both the live highlight and the position remembered for when
                // focus returns, then redraws the grid; first_flag lets getView make the result
                // list focusable while drawing the highlighted key.
                selectBtnPosition = position;
                preSelectPosition = position;
                if (keyBoardAdapter != null) {
                    keyBoardAdapter.first_flag = true;
                    keyBoardAdapter.notifyDataSetChanged();
                }

                // A new touch listener replaces the old one on each selection and captures that
                // selection's position; it always returns false, so normal touch handling
                // continues.
                parent.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == KeyEvent.KEYCODE_DPAD_DOWN) {

                            if (keyBoardAdapter.getType() != TAG_LETTER && 5 == position) {
                                selectBtnPosition = 11;
                            }
                        }
                        if (event.getAction() == KeyEvent.KEYCODE_DPAD_LEFT) {

                            if (position % 5 == 0) {
                                selectBtnPosition = position - 1;
                            }
                            if (keyBoardAdapter.getType() != TAG_LETTER && 11 == position) {
                                selectBtnPosition = 9;
                            }
                        }
                        if (event.getAction() == KeyEvent.KEYCODE_BACK) {
                            NewSearchActivity.this.finish();
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Key count and type must change together: onClick sets 26 for letters and 10 for numbers and
     * signs, and both getView and the click handler treat positions below btnCount as character
     * keys.
     */
    class KeyBoardAdapter extends BaseAdapter {
        public int btnCount = 26;
        public int type = TAG_LETTER;
        private boolean first_flag;
        private LinearLayout.LayoutParams paramsBtn;
        private LinearLayout.LayoutParams paramsIVBtn;

        public void setBtnCount(int mCount) {
            btnCount = mCount;
        }

        public void setType(int mType) {
            type = mType;
        }

        public int getType() {
            return type;
        }

        @Override
        public int getCount() {
            // Two extra cells after the character keys hold the backspace and clear keys, so 26
            // letters give 28 cells and 10 digits or signs give 12.
            return btnCount + 2;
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
            // Key sizes are computed only when a cell is inflated; recycled views keep the size
            // they already have.
            if (convertView == null) {
                hoder = new ViewHoder();
                convertView = View.inflate(NewSearchActivity.this, R.layout.item_search_keyboard_button, null);
                hoder.btnLayout = (LinearLayout) convertView.findViewById(R.id.btn_choose);
                hoder.btnTV = (TextView) convertView.findViewById(R.id.keyboard_btn);
                hoder.btnImageLayout = (LinearLayout) convertView.findViewById(R.id.image_btn_choose);
                hoder.btnIV = (ImageView) convertView.findViewById(R.id.image_btn);

                paramsBtn = (LinearLayout.LayoutParams) hoder.btnLayout.getLayoutParams();
                paramsIVBtn = (LinearLayout.LayoutParams) hoder.btnImageLayout.getLayoutParams();

                // Keys are square, with a side of 69/1280 of the screen width: on a 1920 px wide
                // screen, 1920 * 69 / 1280 = 103 px after integer division.
                paramsBtn.width = screenWidth * 69 / 1280;
                paramsBtn.height = paramsBtn.width;
                paramsIVBtn.width = paramsBtn.width;
                paramsIVBtn.height = paramsBtn.width;
                hoder.btnLayout.setLayoutParams(paramsBtn);
                hoder.btnImageLayout.setLayoutParams(paramsIVBtn);
                convertView.setTag(hoder);
            } else {
                hoder = (ViewHoder) convertView.getTag();
            }

            // Each branch sets the visibility of both layouts because recycled views move between
            // character cells and function cells.
            if (type == TAG_LETTER) {
                if (position < btnCount) {
                    hoder.btnLayout.setVisibility(View.VISIBLE);
                    hoder.btnImageLayout.setVisibility(View.GONE);
                    hoder.btnTV.setText("" + (char) (position + 65));
                } else {
                    hoder.btnLayout.setVisibility(View.GONE);
                    hoder.btnImageLayout.setVisibility(View.VISIBLE);
                    setItemBtnInfo(position - btnCount + 1, hoder);
                }
            } else {
                if (position < btnCount) {
                    hoder.btnLayout.setVisibility(View.VISIBLE);
                    hoder.btnImageLayout.setVisibility(View.GONE);
                    if (type == TAG_NUMBER) {
                        if (position == btnCount - 1) {
                            hoder.btnTV.setText("0");
                        } else {
                            hoder.btnTV.setText("" + (char) (position + 49));
                        }
                    } else if (type == TAG_SIGN) {
                        hoder.btnTV.setText("" + (char) (position + 33));
                    }
                } else {
                    hoder.btnLayout.setVisibility(View.GONE);
                    hoder.btnImageLayout.setVisibility(View.VISIBLE);
                    setItemBtnInfo(position - btnCount + 1, hoder);
                }
            }

            // Both layouts get the background so the highlight shows on whichever one is visible;
            // other cells clear it, which also removes highlights left on recycled views.
            if (selectBtnPosition == position) {
                if (first_flag) {
                    resultCV.setFocusable(true);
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
         * Tag comes from position - btnCount + 1, so the two function cells receive 1 (backspace
         * icon) and 2 (delete icon).
         */
        private void setItemBtnInfo(int tag, ViewHoder hoder) {
            switch (tag) {
                case 0:
                    hoder.btnIV.setImageResource(R.drawable.clock);
                    break;
                case 1://backSpace
                    hoder.btnIV.setImageResource(R.drawable.backspace);
                    break;
                case 2:
                    hoder.btnIV.setImageResource(R.drawable.delete);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Holder kept in each key view's tag so getView can skip findViewById on recycled views.
     */
    class ViewHoder {
        public LinearLayout btnLayout;
        public TextView btnTV;
        public LinearLayout btnImageLayout;
        public ImageView btnIV;
    }

    @Override
    public void onItemClick(View view, int position) {
        // In search-result mode, a click opens book detail with that result's id. In other modes,
        // the first 20 positions log an analytics event whose label includes the position, and the
        // default item goes to toTargetActivity; any exception from that is swallowed.
        if (SEARCH_RESULT_TAG == searchResultAdapter.getType()) {
            Intent intent = new Intent(NewSearchActivity.this, BookDetailActivity.class);
            intent.putExtra("bigbookid", searchResultAdapter.getResultItem().get(position).id);
            startActivity(intent);
        } else {

            if (position < 20) {
                MobclickAgent.onEvent(NewSearchActivity.this,"comicisland_tv_search",String.format(getString(R.string.guess_you_like_count),position));
            }

            try {
                toTargetActivity(NewSearchActivity.this, searchResultAdapter.getDefItem().get(position), null);
            } catch (Exception e) {

            }
        }


    }

    public void getSearchRecommend() {
        if (Utils.isConnect(NewSearchActivity.this)) {

            // reqParam is shared inherited state, cleared first so parameters from an earlier
            // request are not sent again. Flag 0 routes the reply to the recommendation branch of
            // finishQuery; nothing is sent while offline.
            reqParam.clear();
            reqParam.put("adgroupid", "100");
            exeGetQuery("http://api.example/comic_v2/getproad", true, 0);
        }
    }

    /**
     * Each call asks for page pindex + 1 of up to 240 matches for the given text, and flag 1
     * routes the reply to the search branch. Nothing is sent while offline, so the previous
     * results stay on screen.
     */
    public void startSearch(String keyword) {
        if (Utils.isConnect(NewSearchActivity.this)) {
            reqParam.clear();
            mapPutValue("name", keyword);
            mapPutValue("type", "2");
            mapPutValue("pindex", "" + (pindex + 1));
            mapPutValue("psize", pagesize);
            mapPutValue("version", "2");
            exeGetQueryAddToken("http://api.example/comic_v2/searchbookauthor", true, 1);
        }
    }

    /**
     * Sends the ids from the BIGMID column of MY_COLLECTION, one string per row in cursor order,
     * together with channel and device identifiers as a JSON body. An empty collection sends an
     * empty bigbookid array, and flag 2 routes the reply to the hot-book branch.
     */
    public void getHotBook() {
        if (Utils.isConnect(NewSearchActivity.this)) {
            Cursor cursor = null;
            try {
                String deviceInfo = getDeviceInfo(this);
                cursor = dbo.queryBySql("select BIGMID from MY_COLLECTION", null);
                JSONObject jo = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                while (cursor.moveToNext()) {
                    jsonArray.put(cursor.getString(cursor.getColumnIndex("BIGMID")));
                }
                jo.put("channelid", getChannelID());
                jo.put("deviceid", Utils.getJsonStr(deviceInfo, "device_id"));
                jo.put("mac", Utils.getJsonStr(deviceInfo, "mac"));
                jo.put("bigbookid", jsonArray);
                exePostQuery("http://api.example/comic/gltj_v2", jo, true, 2);
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    @Override
    protected void failQuery(Throwable t, String strMsg, int flag) {
        super.failQuery(t, strMsg, flag);
    }

    @Override
    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        // Every reply first makes the result list unfocusable; focus comes back when a highlighted
        // key is redrawn or the right radio button gains focus.
        resultCV.setFocusable(false);
        String code;
        try {
            code = Utils.getJsonStr(result, "code");

            // A code other than "200", or an unknown flag, shows the server-error message; any
            // exception while parsing is only printed.
            if ("200".equals(code)) {

                if (flag == DEFAULT_RESULT_TAG) {
                    String info = Utils.getJsonStr(result, "info");

                    ArrayList<BookShopBannerBean> listbooks = new ArrayList<BookShopBannerBean>();

                    // An info string of two characters or fewer, such as "[]", is treated as no
                    // data.
                    if (info.length() > 2) {
                        Type listBookType = new TypeToken<ArrayList<BookShopBannerBean>>() {
                        }.getType();
                        Gson gson = new Gson();
                        listbooks = gson.fromJson(info, listBookType);

                        if (listbooks == null || listbooks.isEmpty()) {
                            showMsg("亲！服务器出问题了，请稍后再试！", 0);
                        } else {
                            // Appended rather than replaced, so the list grows with each
                            // successful recommendation reply.
                            defRecommendList.addAll(listbooks);
                            resultCV.setLayoutManager(gridLayoutManager2);
                            searchResultAdapter.setType(DEFAULT_RESULT_TAG);
                            searchResultAdapter.setDefData(defRecommendList);
                            resultCV.setAdapter(searchResultAdapter);
                        }

                    } else {
                        showMsg("亲！服务器出问题了，请稍后再试！", 0);
                    }
                } else if (flag == SEARCH_RESULT_TAG) {
                    String info = Utils.getJsonStr(result, "info");
                    if (info != null) {
                        if (info.length() > 2) {
                            Type listSearchType = new TypeToken<ArrayList<SearchKeyWordsBean>>() {
                            }.getType();
                            Gson gson = new Gson();
                            ArrayList<SearchKeyWordsBean> listresults = gson.fromJson(info, listSearchType);

                            // If info is longer than two characters but parses to an empty list,
                            // nothing on screen changes.
                            if (listresults != null && listresults.size() > 0) {
                                layoutRight.setVisibility(View.GONE);
                                resultNoneLayout.setVisibility(View.GONE);
                                resultCV.setLayoutManager(gridLayoutManager4);
                                centerTips.setText(getResources().getString(R.string.search_result_tip2));
                                searchResultAdapter.clearResultData();
                                searchResultAdapter.setType(SEARCH_RESULT_TAG);
                                searchResultAdapter.setResultData(listresults);
                                resultCV.setAdapter(searchResultAdapter);
                            }
                        } else {
                            // No-match mode: hide the right panel, show the no-result panel,
                            // request a hot-book suggestion and show the result area as a
                            // horizontal list in SEARCH_RESULT_NUll_TAG mode.
                            layoutRight.setVisibility(View.GONE);
                            resultNoneLayout.setVisibility(View.VISIBLE);
                            getHotBook();
                            resultCV.setLayoutManager(linearLayoutManager);
                            centerTips.setText(getResources().getString(R.string.search_result_tip1));
                            searchResultAdapter.clearResultData();
                            searchResultAdapter.setType(SEARCH_RESULT_NUll_TAG);
                            resultCV.setAdapter(searchResultAdapter);
                        }
                    }
                } else if (flag == 2) {

                    String info = Utils.getJsonStr(result, "info");
                    // topBigBooks is read from inside info; a missing, empty or
                    // at-most-two-character value ends handling without any message.
                    String topBooks = Utils.getJsonStr(info, "topBigBooks");
                    if (topBooks == null || "".equals(topBooks) || topBooks.length() <= 2) {
                        return;
                    }
                    Type listSearchType = new TypeToken<ArrayList<RecommendBean>>() {
                    }.getType();
                    Gson gson = new Gson();
                    hotRecommendList.clear();
                    hotRecommendList = gson.fromJson(topBooks, listSearchType);
                    if (hotRecommendList == null || hotRecommendList.size() == 0) {
                        return;
                    }
                    // Only the first suggestion is shown, and the click listener captures that
                    // bean so the cover opens its book.
                    final RecommendBean bean = hotRecommendList.get(0);
                    imageLoader.displayImage(bean.getCoverurl(), hotBookCover, options, null);
                    hotBookName.setText(bean.getBigbook_name());
                    hotBookCover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(NewSearchActivity.this, BookDetailActivity.class);
                            intent.putExtra("bigbookid", bean.getBigbook_id());
                            startActivity(intent);
                        }
                    });
                } else {
                    showMsg("亲！服务器出问题了，请稍后再试！", 0);
                }

            } else {
                showMsg("亲！服务器出问题了，请稍后再试！", 0);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Switches the key set: letters use 26 keys, numbers and signs 10 each. Re-setting the
        // adapter and requesting focus returns D-pad control to the grid after a radio click.
        switch (v.getId()) {
            case R.id.rb_left:
                setRadioButton(TAG_LETTER);
                keyBoardAdapter.setType(TAG_LETTER);
                keyBoardAdapter.setBtnCount(26);
                keyBoardAdapter.notifyDataSetChanged();
                break;

            case R.id.rb_center:
                setRadioButton(TAG_NUMBER);
                keyBoardAdapter.setType(TAG_NUMBER);
                keyBoardAdapter.setBtnCount(10);
                keyBoardAdapter.notifyDataSetChanged();
                break;

            case R.id.rb_right:
                setRadioButton(TAG_SIGN);
                keyBoardAdapter.setType(TAG_SIGN);
                keyBoardAdapter.setBtnCount(10);
                keyBoardAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
        keyboardGV.setAdapter(keyBoardAdapter);
        keyboardGV.requestFocus();
    }

    public void setRadioButton(int tag) {
        // All three indicators are hidden first, so exactly one is visible for a known tag; an
        // unknown tag leaves all three hidden.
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
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the code-built background image and drops the reference when the activity is
        // destroyed.
        if (backimg != null) {
            backLay.removeView(backimg);
            backimg = null;
        }
    }


}
