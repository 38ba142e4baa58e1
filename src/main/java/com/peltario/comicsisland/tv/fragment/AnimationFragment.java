/*
 * Shows a grid of anime banner entries loaded from the API and opens the clicked entry. onCreate
 * prepares the image options once, and onActivityCreated wires the grid before starting the
 * request; finishQuery parses the info array and feeds it to the adapter. The highlight is shared
 * state between the listeners and the adapter: a selection made while the grid has focus sets both
 * selectPosition and lastPosition, losing focus sets selectPosition to -1 so no cell is framed,
 * and regaining focus restores lastPosition. Cells are sized from screenWidth so that four fit
 * across.
 */
package com.peltario.comicsisland.tv.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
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
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ImageLoadConfig;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.JsonUtils;
import com.peltario.comicsisland.tv.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 动漫首页
 */
public class AnimationFragment extends BaseFragment {

    private GridView mGridView;
    private GridAdapter adapter;
    private List<BookShopBannerBean> animelist;

    /**
     * Built once in onCreate and reused for every cell's image load.
     */
    private DisplayImageOptions options;

    /**
     * Index of the framed cell; -1 frames nothing, because no adapter position equals -1.
     */
    private int selectPosition = -1;
    /**
     * Keeps the last selection across focus loss; it starts at 0, so the first cell is framed the
     * first time the grid gains focus.
     */
    private int lastPosition = 0;
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        ImageLoadConfig config = new ImageLoadConfig();
        options = config.getOptions(R.drawable.loading_bookrack, true, ImageScaleType.EXACTLY, Bitmap.Config.RGB_565);
    }
    @Override
    public View onCreateView( LayoutInflater inflater,  ViewGroup container,  Bundle savedInstanceState) {
        View  view=inflater.inflate(R.layout.activity_anime,container,false);
        return view;
    }
    @Override
    public void onActivityCreated( Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, because finishQuery uses adapter and getView() is only
        // available after onCreateView.
        initView();
        getCategoryList();
    }

    private void initView() {

        mGridView = (GridView)getView().findViewById(R.id.mGridView);
        mGridView.setFocusable(true);
        mGridView.requestFocus();
        adapter = new GridAdapter();
        mGridView.setAdapter(adapter);
        mGridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selections reported while the grid lacks focus are ignored, so the highlight
                // follows focused navigation only.
                if (mGridView.hasFocus()) {
                    selectPosition = position;
                    lastPosition = position;
                    if (adapter != null) {
                        // Rebinds the visible cells so initView redraws the frame and the text
                        // colour for the new selectPosition.
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {


            }

        });

        // gridView失去焦点
        mGridView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && adapter != null) {
                    // 失去焦点的时候，改变状态
                    selectPosition = -1;
                    adapter.notifyDataSetChanged();
                } else {
                    // 得到焦点改变状态
                    selectPosition = lastPosition;
                    adapter.notifyDataSetChanged();
                }
            }
        });


        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {
                try {
                    // Positions match animelist indexes because the adapter holds that same list;
                    // a click before data arrives throws, the exception is swallowed, and nothing
                    // opens.
                    toTargetActivity(getActivity(), animelist.get(position),null);
                } catch (Exception e) {
                }
            }
        });

    }

    /**
     * Sends no request when offline, which leaves the grid empty.
     */
    private void getCategoryList(){
        if (Utils.isConnect(getActivity())) {

            // reqParam is shared from BaseFragment and is cleared so that entries from an earlier
            // request are not sent.
            reqParam.clear();

            JSONObject param = new JSONObject();
            try {
                reqParam.clear();
                reqParam.put("adgroupid", "97");//adgroubid;
                // Only page 1 with at most 100 entries is ever requested.
                reqParam.put("pageno", "1");// 页码
                reqParam.put("pagesize", "100");// 每页记录数
                reqParam.put("maxtargetmethod", "99");//目标生成图片方法

                exeGetQuery("http://comicapi.example/comic_v2/getproad", true, -1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    protected void finishQuery(String response, int requestCode) {
        super.finishQuery(response, requestCode);

        // A null response, a non-200 code or a null parsed list leaves the current grid contents
        // as they are.
        if (response != null) {
            try {
                String code = Utils.getJsonStr(response, "code");
                if ("200".equals(code)) {
                    String info = Utils.getJsonStr(response, "info");
                    // The TypeToken keeps the ArrayList<BookShopBannerBean> element type, so Gson
                    // builds beans rather than maps.
                    animelist = JsonUtils.jsonStrToList(info, new TypeToken<ArrayList<BookShopBannerBean>>() {
                    }.getType());
                    if (animelist != null) {
                        adapter.setList(animelist);
                        adapter.notifyDataSetChanged();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class GridAdapter extends BaseAdapter<BookShopBannerBean> {

        @Override
        public int getContentView() {
            return R.layout.gridview_anime_item;
        }

        @Override
        public void initView(View view, int position, ViewGroup parent) {
            BookShopBannerBean item = getItem(position);
            ImageView image = (ImageView) getView(view, R.id.image);
            ImageView frame = (ImageView) getView(view, R.id.frame);
            TextView textView = (TextView) getView(view, R.id.textview);

            RelativeLayout layout_image = (RelativeLayout) getView(view, R.id.layout_image);
            // Four columns share the width left after 238dp of margins; if screenWidth is 1920 and
            // dip2px gives 357, picWidth is 1563/4 = 390.
            int picWidth = (screenWidth - DensityUtil.dip2px(getActivity(), 238)) / 4; //这个238等于图片布局两边的间距
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) layout_image.getLayoutParams();
            params.width = picWidth;
            // Multiplying before dividing keeps precision for the 404:240 ratio: 390*240/404 =
            // 231.
            params.height = picWidth * 240 / 404;  //这个404和240代表原来图片的宽高
            layout_image.setLayoutParams(params);

            RelativeLayout.LayoutParams image_params = (RelativeLayout.LayoutParams) image.getLayoutParams();
            // With dip2px(20) = 30, the image becomes 360 by 201, which leaves room for the frame
            // overlay.
            image_params.width = picWidth - DensityUtil.dip2px(getActivity(), 20); //这个20为了减去遮罩padding的长度
            image_params.height = picWidth*240/404 - DensityUtil.dip2px(getActivity(), 20); //这个20为了减去遮罩padding的长度
            image.setLayoutParams(image_params);

            imageLoader.displayImage(item.imageurl, image, options, null);
            textView.setText(item.title);
            // The selected cell gets a visible frame and opaque white text; the other cells use
            // #4Cffffff, white at about 30% alpha.
            if(position == selectPosition){
                frame.setVisibility(View.VISIBLE);
                textView.setTextColor(Color.parseColor("#ffffff"));
            }else{
                frame.setVisibility(View.GONE);
                textView.setTextColor(Color.parseColor("#4Cffffff"));
            }

        }
    }




}
