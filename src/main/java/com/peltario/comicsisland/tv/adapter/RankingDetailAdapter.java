/*
 * Feeds a RecyclerView with the comic cells of a ranking detail list, each showing a cover, a
 * scrolling name and a focus frame. Each cell is sized in proportion to the screen as a 364x546
 * box on a 1920x1080 reference, and the cover is 9dp smaller on every side. When a cell gains
 * focus, it shows its frame and enlarges and whitens its name. It also switches the name to
 * marquee scrolling, stores its position and reports it to the select listener. On focus loss, the
 * frame is hidden and the name returns to smaller, translucent, end-ellipsized text.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.VisitBookModel;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.view.MarqueeText;

import java.util.List;

public class RankingDetailAdapter extends RecyclerView.Adapter<RankingDetailAdapter.RankingDetailViewHolder> {

    private List<VisitBookModel> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Position of the most recently focused cell, read back from the item view's tag.
     */
    private int currentPosition;

    public RankingDetailAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * Keeps the reference without notifying, so the caller refreshes the adapter after setting
     * data.
     */
    public void setData(List data) {
        this.data = data;
    }

    //itemClick接口
    private OnItemClickListener clickListener;

    //3.创建一个回调接口
    public interface OnItemClickListener {
        void onItemClick(View itemView, int position);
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
    public RankingDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_ranking_detail, null);
        final RankingDetailViewHolder holder = new RankingDetailViewHolder(view);
        holder.layout = (RelativeLayout) view.findViewById(R.id.rl_comic);
        holder.frame = (ImageView) view.findViewById(R.id.frame);
        holder.cover = (ImageView) view.findViewById(R.id.iv_comic_cover);
        holder.name = (MarqueeText) view.findViewById(R.id.tv_comic_name);

        // The code multiplies before dividing to keep integer precision; on a 1280x720 screen,
        // height = 546 * 720 / 1080 = 364 and width = 364 * 1280 / 1920 = 242.
        int height = 546 * ScreenUtils.getScreenHeight(context) / 1080;
        int width = 364 * ScreenUtils.getScreenWidth(context) / 1920;
        int padding = DensityUtil.dip2px(context, 9);

        RelativeLayout.LayoutParams layoutMargin = (RelativeLayout.LayoutParams) holder.layout
                .getLayoutParams();
        layoutMargin.height = height;
        layoutMargin.width = width;
        holder.layout.setLayoutParams(layoutMargin);

        RelativeLayout.LayoutParams imageMargin = (RelativeLayout.LayoutParams) holder.cover
                .getLayoutParams();
        // With 9dp as 9px, the 242x364 cell gets a 224x346 cover, leaving a 9px band on each side
        // for the frame.
        imageMargin.height = height - padding * 2;
        imageMargin.width = width - padding * 2;
        holder.cover.setLayoutParams(imageMargin);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RankingDetailViewHolder holder, final int position) {
        // Skips binding while the list is unset or empty.
        if (data == null || data.isEmpty()) return;
        VisitBookModel bean = data.get(position);
        // A null bean, an empty URL or an empty name leaves the recycled cell's earlier cover or
        // name in place.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.coverurl)) {
                imageLoader.displayImage(bean.coverurl, holder.cover, options, null);
            }

            if (!TextUtils.isEmpty(bean.bigbook_name)) {
                holder.name.setText(bean.bigbook_name);
            }
        }

        // The cell is made focusable so that D-pad focus can land on it, and the tag carries the
        // bound position that the focus listener reads back.
        holder.itemView.setFocusable(true);
        holder.itemView.setTag(position);
        //3.添加焦点监听事件
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    currentPosition = (int) holder.itemView.getTag();
                    holder.frame.setVisibility(View.VISIBLE);
                    // setTextSize(float) is in sp, so the focused name grows from 18sp to 21sp and
                    // shrinks back on blur.
                    holder.name.setTextSize(21);
                    holder.name.setTextColor(Color.parseColor("#ffffff"));
                    holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);

                    if (selectListener != null) {
                        // The select listener fires on focus gain, so the host learns which comic
                        // is highlighted without waiting for a click.
                        selectListener.onItemSelect(holder.itemView, currentPosition);
                    }

                } else {
                    // GONE removes the frame from layout until the cell gains focus again.
                    holder.frame.setVisibility(View.GONE);
                    holder.name.setTextSize(18);
                    // The alpha byte 4C makes the unfocused name translucent white.
                    holder.name.setTextColor(Color.parseColor("#4Cffffff"));
                    holder.name.setEllipsize(TextUtils.TruncateAt.END);
                }

            }
        });

        //itemClick监听
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the holder's layout position at click time.
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Holds the cell's views; all fields are filled in onCreateViewHolder.
     */
    class RankingDetailViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView frame;
        ImageView cover;
        MarqueeText name;

        public RankingDetailViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Select callback, called from the focus listener with the position stored in the item tag.
     */
    public interface OnItemSelectListener {
        void onItemSelect(View itemView, int position);
    }

    private OnItemSelectListener selectListener;
}
