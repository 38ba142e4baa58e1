/*
 * Shows a grid of comics for one subject passed in by the caller, and opens a book's detail screen
 * when a cell is clicked. onCreate reads the "keyword" and "title" extras, builds the views, then
 * posts one encrypted list request. finishQuery receives the reply and fills GridAdapter. The
 * selection and focus listeners share selectPosition with GridAdapter, which shows the frame and a
 * full-white title only on the cell whose position equals it.
 */
package com.peltario.comicsisland.tv.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.adapter.BaseAdapter;
import com.peltario.comicsisland.tv.bean.VisitBookModel;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.AppUtils;
import com.peltario.comicsisland.tv.utils.ChannelsUtils;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryDetailActivity extends BaseActivity {
    private GridAdapter adapter;
    private RelativeLayout backLay;
    private ImageView backimg;
    private String keyword, title;
    private GridView mGridView;
    private DisplayImageOptions options;
    /**
     * Grid position drawn as highlighted. It starts at 0, so the first cell is lit before any
     * selection event arrives; -1 matches no position, so no cell is lit.
     */
    private int selectPosition = 0;
    private TextView title_text;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_detail);
        // Passes the loading_bookrack drawable, ImageScaleType.EXACTLY and RGB_565 (two bytes per
        // pixel, no alpha channel) to ImageLoadConfig to build the cover display options.
        options = new ImageLoadConfig().getOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
        keyword = getIntent().getStringExtra("keyword");
        title = getIntent().getStringExtra("title");
        // initView must run before the request, because finishQuery dereferences the adapter that
        // initView creates.
        initView();
        getCategoryList();
    }

    private void initView() {
        this.backLay = (RelativeLayout) findViewById(R.id.back_lay);
        // Decoding the full-screen background can run out of memory; the error is swallowed, so
        // the screen still opens without the background.
        try {
            this.backimg = new ImageView(this);
            this.backimg.setBackgroundResource(R.drawable.back_ground);
            // MATCH_PARENT in both directions, so the background fills back_lay.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            this.backimg.setLayoutParams(params);
            this.backLay.addView(this.backimg);
        } catch (OutOfMemoryError e) {
        }
        this.title_text = (TextView) findViewById(R.id.title_text);
        this.title_text.setText(this.title);
        this.mGridView = (GridView) findViewById(R.id.mGridView);
        // The grid takes focus on launch, so key navigation moves its selection at once.
        this.mGridView.setFocusable(true);
        this.mGridView.requestFocus();
        this.adapter = new GridAdapter();
        this.mGridView.setAdapter(this.adapter);
        this.mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Records the new selection and redraws every cell, so the old highlight is
                // cleared and the new one is drawn.
                CategoryDetailActivity.this.selectPosition = position;
                if (CategoryDetailActivity.this.adapter != null) {
                    CategoryDetailActivity.this.adapter.notifyDataSetChanged();
                }
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Clear the highlight when the grid loses focus
        this.mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && CategoryDetailActivity.this.adapter != null) {
                    CategoryDetailActivity.this.selectPosition = -1;
                    CategoryDetailActivity.this.adapter.notifyDataSetChanged();
                } else if (CategoryDetailActivity.this.adapter != null) {
                    // Regaining focus highlights the grid's own selection again.
                    CategoryDetailActivity.this.selectPosition = CategoryDetailActivity.this.mGridView.getSelectedItemPosition();
                    CategoryDetailActivity.this.adapter.notifyDataSetChanged();
                }
            }
        });
        this.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(CategoryDetailActivity.this, BookDetailActivity.class);
                // The clicked item's bigbook_id goes to BookDetailActivity as the "bigbookid"
                // extra.
                intent.putExtra("bigbookid", CategoryDetailActivity.this.adapter.getItem(position).bigbook_id);
                CategoryDetailActivity.this.startActivity(intent);
            }
        });
    }

    private void getCategoryList() {
        // Without a connection no request is sent, and the grid stays empty.
        if (Utils.isConnect(this)) {
            // reqParam is cleared so that parameters from an earlier request are not sent with
            // this one.
            this.reqParam.clear();
            JSONObject param = new JSONObject();
            try {
                param.put("apptype", "7");
                param.put("channel", ChannelsUtils.getChannel(this));
                param.put("appversion", AppUtils.getVersionName(this));
                // Only the first page, of up to 100 comics, is requested, and nothing here asks
                // for later pages.
                param.put("pageno", "1");
                param.put("pagesize", "100");
                param.put("subject", this.keyword);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Flag -1 comes back with the reply, but finishQuery in this class handles every reply
            // the same way whatever its flag.
            exePostQureyForEncrypt("http://api.example/comic_v2/comicsfilterlist_v2", param.toString(), true, -1);
        }
    }

    protected void finishQuery(String result, int flag) {
        super.finishQuery(result, flag);
        if (result != null) {
            try {
                String code = Utils.getJsonStr(result, "code");
                // Only a "200" code is used; any other code, or an exception while parsing, leaves
                // the grid as it was.
                if ("200".equals(code)) {
                    // The list sits at info.comicsList. It is unpacked one level at a time with
                    // getJsonStr and then deserialised into VisitBookModel objects.
                    List<VisitBookModel> list = JsonUtils.jsonStrToList(Utils.getJsonStr(Utils.getJsonStr(result, "info"), "comicsList"), new TypeToken<ArrayList<VisitBookModel>>() {
                    }.getType());
                    if (list != null) {
                        this.adapter.setList(list);
                        this.adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void onDestroy() {
        super.onDestroy();
        // Takes the background view out of back_lay and drops this activity's reference to it. The
        // view is only non-null if its creation got past the constructor.
        if (this.backimg != null) {
            this.backLay.removeView(this.backimg);
            this.backimg = null;
        }
    }

    /**
     * Binds VisitBookModel items to gridview_category_detail_item cells, sizes each cell from the
     * screen width, and draws the highlight from selectPosition.
     */
    private class GridAdapter extends BaseAdapter<VisitBookModel> {
        private GridAdapter() {
        }

        public int getContentView() {
            return R.layout.gridview_category_detail_item;
        }

        public void initView(View view, int position, ViewGroup parent) {
            VisitBookModel bean = getItem(position);
            ImageView image = (ImageView) getView(view, R.id.image);
            ImageView frame = (ImageView) getView(view, R.id.frame);
            TextView text = (TextView) getView(view, R.id.textview);
            RelativeLayout layout = (RelativeLayout) getView(view, R.id.layout_image);
            // Splits the width left after 330dp into fifths. For example, with screenWidth 1920
            // and 330dp converting to 495px, the cell is (1920 - 495) / 5 = 285px wide.
            int layoutWidth = (CategoryDetailActivity.this.screenWidth - DensityUtil.dip2px(CategoryDetailActivity.this, 330.0f)) / 5;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layoutParams.width = layoutWidth;
            // The height keeps a 252:374 width-to-height ratio. Multiplying before dividing limits
            // integer loss: 285 * 374 = 106590, and 106590 / 252 truncates to 422.
            layoutParams.height = (layoutWidth * 374) / 252;
            layout.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
            // The cover is 18dp narrower and 18dp shorter than its cell. If 18dp converts to 27px,
            // a 285 x 422 cell gets a 258 x 395 cover.
            imageParams.width = layoutWidth - DensityUtil.dip2px(CategoryDetailActivity.this, 18.0f);
            imageParams.height = ((layoutWidth * 374) / 252) - DensityUtil.dip2px(CategoryDetailActivity.this, 18.0f);
            image.setLayoutParams(imageParams);
            CategoryDetailActivity.this.imageLoader.displayImage(bean.coverurl, image, CategoryDetailActivity.this.options, null);
            text.setText(bean.bigbook_name);
            // The highlighted cell shows the frame and a fully opaque white title, then returns
            // early so that the dimmed styling below is skipped.
            if (position == CategoryDetailActivity.this.selectPosition) {
                frame.setVisibility(View.VISIBLE);
                text.setTextColor(Color.parseColor("#ffffff"));
                return;
            }
            // Every other cell hides the frame and uses white at alpha 0x4C (76 of 255, about
            // 30%). Both properties are set on each bind, whatever state the cell view had before.
            frame.setVisibility(View.GONE);
            text.setTextColor(Color.parseColor("#4Cffffff"));
        }
    }
}
