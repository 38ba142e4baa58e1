/*
 * Feeds a RecyclerView with related-comic cells, each a cover, a title and a focus frame, sized so
 * that five cells share the screen width left after a fixed 330dp. setData refreshes the list at
 * once through notifyDataSetChanged. When a cell gains focus, it shows its frame, whitens its
 * title and reports its tagged position to the select listener. When it loses focus, the frame is
 * hidden and the title returns to translucent white. Clicks reach the listener only if one was set
 * before the cell was bound.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.List;

public class RecommendListAdapter extends RecyclerView.Adapter<RecommendListAdapter.ViewHolder> {

    private List<BookShopBannerBean> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Position of the most recently focused cell, read from the item view's tag.
     */
    private int currentPosition;

    public RecommendListAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    public void setData(List data) {
        this.data = data;
        // Notifying here makes the RecyclerView rebind its visible cells as soon as the list is
        // replaced.
        notifyDataSetChanged();
    }

    //itemClick接口
    private OnItemClickListener clickListener;

    //3.创建一个回调接口
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
    }

    private OnItemSelectListener selectListener;

    //3.创建一个回调接口
    public interface OnItemSelectListener {
        void onItemSelect(View itemView, int position);
    }

    //4.setter方法
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    //4.setter方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero cells.
        return data == null ? 0 : data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_user_related, null);
        final ViewHolder holder = new ViewHolder(view);
        holder.layout = (RelativeLayout) view.findViewById(R.id.layout_image);
        holder.frame = (ImageView) view.findViewById(R.id.frame);
        holder.cover = (ImageView) view.findViewById(R.id.iv_comic_cover);
        holder.name = (TextView) view.findViewById(R.id.tv_comic_name);

        // Example: on a 1920px-wide screen where 330dp converts to 330px, (1920 - 330) / 5 =
        // 318px, so the cell is 318 * 374 / 252 = 471px tall after integer division.
        int layoutWidth = (ScreenUtils.getScreenWidth(context) - DensityUtil.dip2px(context, 330)) / 5;
        // The casts require both the image container and the cover in item_user_related to sit in
        // a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.layout.getLayoutParams();
        layoutParams.width = layoutWidth;
        layoutParams.height = layoutWidth * 374 / 252;
        holder.layout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
        // The cover is 20dp smaller than the container in each dimension; the 318x471 cell above
        // gives a 298x451 cover when 20dp is 20px.
        coverParams.width = layoutWidth - DensityUtil.dip2px(context, 20);
        coverParams.height = layoutWidth * 374 / 252 - DensityUtil.dip2px(context, 20);
        holder.cover.setLayoutParams(coverParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Skips binding while the list is unset or empty.
        if (data == null || data.isEmpty()) return;
        BookShopBannerBean bean = data.get(position);
        // A null bean leaves the recycled cell's previous cover and title in place, while focus
        // and click handling are still attached.
        if (bean != null) {
            imageLoader.displayImage(bean.imageurl, holder.cover, options, null);

            holder.name.setText(bean.title);
        }

        // Makes the cell focusable for D-pad navigation and tags it with the bound position that
        // the focus listener reads back.
        holder.itemView.setFocusable(true);
        holder.itemView.setTag(position);
        //添加焦点监听事件
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // On focus, the cell records its position, shows the frame, whitens the title
                    // and then notifies the select listener.
                    currentPosition = (int) holder.itemView.getTag();
                    holder.frame.setVisibility(View.VISIBLE);
                    holder.name.setTextColor(Color.parseColor("#ffffff"));
                    if (selectListener != null) {
                        selectListener.onItemSelect(holder.itemView, currentPosition);
                    }

                } else {
                    holder.frame.setVisibility(View.GONE);
                    // The alpha byte 4C makes the unfocused title translucent white.
                    holder.name.setTextColor(Color.parseColor("#4Cffffff"));
                }

            }
        });

        //itemClick监听
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // Reports the holder's layout position at click time.
                        clickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Holds the cell's views; all fields are assigned in onCreateViewHolder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView frame;
        ImageView cover;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }

    }
}
