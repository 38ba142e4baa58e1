/*
 * Supplies a list-style widget whose rows each show two page images side by side: the left from
 * the first URL list and the right from the second, at the same index. The caller passes both
 * lists through setPageUrlList and writes the row count into the public size field, because
 * getCount reports that field rather than either list's length. getView reads both lists with the
 * row position, so each list needs at least size entries.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.SourceReadBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读过程中的适配器
 */
public class PageWidgetAdapter extends BaseAdapter {
    /**
     * Both lists start empty so that getView has lists to read before setPageUrlList is called;
     * the setter replaces the references without copying the entries.
     */
    private List<SourceReadBean> leftPageUrlList = new ArrayList<SourceReadBean>();
    private List<SourceReadBean> rightPageUrlList = new ArrayList<SourceReadBean>();
    private Context mContext;
    /**
     * Row count reported by getCount; it stays 0, which gives an empty widget, until the caller
     * assigns it.
     */
    public int size = 0;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public void setPageUrlList(List<SourceReadBean> leftPageUrlList,
                               List<SourceReadBean> rightPageUrlList) {
        this.leftPageUrlList = leftPageUrlList;
        this.rightPageUrlList = rightPageUrlList;
    }

    public PageWidgetAdapter(Context context, ImageLoader imageLoader,
                             DisplayImageOptions options) {
        this.mContext = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns only the left-hand page bean for the row.
        return leftPageUrlList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflates the two-image row once and caches its two ImageViews in a Holder set as the
        // view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            convertView = View.inflate(mContext, R.layout.activity_reader_2_item, null);
            holder.imagel = (ImageView) convertView
                    .findViewById(R.id.item_layout_leftImage);
            holder.imager = (ImageView) convertView
                    .findViewById(R.id.item_layout_rightImage);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The shared ImageLoader loads both images with the same display options and no listener.
        imageLoader.displayImage(leftPageUrlList.get(position).imgurl,
                holder.imagel, options, null);
        imageLoader.displayImage(rightPageUrlList.get(position).imgurl,
                holder.imager, options, null);
        return convertView;
    }
}
