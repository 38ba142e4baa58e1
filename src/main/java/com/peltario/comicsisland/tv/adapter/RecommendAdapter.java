/*
 * Feeds a RecyclerView with recommendation covers for a TV screen, each a cover image inside a
 * focus frame. Cells are sized in proportion to the screen as a 404x602 box on a 1920x1080
 * reference. The frame fills that box, and the cover is centered inside it with a 9dp margin. On
 * focus, a cell reports its position to the select listener, shows its frame and records in static
 * MyConstants flags whether the first or last item holds focus; on blur, the frame is hidden.
 * Clicks reach the listener only if one was set before the cell was bound.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.unit.weight.RoundedImageView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {

    private List<BookShopBannerBean> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Position of the most recently focused cell, taken from the item view's tag.
     */
    private int currentPosition;

    private static final float COVER_RATIO = 1.490099f;

    public RecommendAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * Stores the list reference without notifying, so the caller refreshes the adapter after
     * setting data.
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
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    //3.创建一个回调接口
    public interface OnItemSelectListener {
        void onItemSelect(View itemView, int position);
    }

    //4.setter方法
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        selectListener = listener;
    }

    private OnItemSelectListener selectListener;

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return data == null ? 0 : data.size();
    }


    @Override
    public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_recommend, null);
        final RecommendViewHolder holder = new RecommendViewHolder(view);
        holder.frame = (ImageView) view.findViewById(R.id.frame);
        holder.cover = (RoundedImageView) view.findViewById(R.id.iv_recommend_cover);

        int padding1 = DensityUtil.dip2px(context, 9);
        // Example: a 1280x720 screen gives 404 * 1280 / 1920 = 269px by 602 * 720 / 1080 = 401px,
        // and with 9dp as 9px the cover is 251x383.
        int coverWidth = 404 * ScreenUtils.getScreenWidth(context) / 1920;
        int coverHeight = 602 * ScreenUtils.getScreenHeight(context) / 1080;

        // The frame takes the full computed box and is centered in its parent RelativeLayout.
        RelativeLayout.LayoutParams coverMargin = (RelativeLayout.LayoutParams) holder.frame
                .getLayoutParams();
        coverMargin.width = coverWidth;
        coverMargin.height = coverHeight;
        coverMargin.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        holder.frame.setLayoutParams(coverMargin);

        RelativeLayout.LayoutParams imageMargin = (RelativeLayout.LayoutParams) holder.cover
                .getLayoutParams();
        imageMargin.width = coverWidth - padding1 * 2;
        imageMargin.height = coverHeight - padding1 * 2;
        imageMargin.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        // The 9dp margins on every side inset the cover so the frame shows around it.
        imageMargin.setMargins(padding1, padding1, padding1, padding1);
        holder.cover.setLayoutParams(imageMargin);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecommendViewHolder holder, final int position) {
        // Skips binding while the list is unset or empty.
        if (data == null || data.isEmpty()) return;
        BookShopBannerBean bean = data.get(position);

        imageLoader.displayImage(bean.imageurl, holder.cover, options, null);

        // Makes the cell focusable for D-pad navigation and tags it with the bound position that
        // the focus listener reads.
        holder.itemView.setFocusable(true);
        holder.itemView.setTag(position);
        //3.添加焦点监听事件
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    currentPosition = (int) holder.itemView.getTag();
                    // The select listener is called before the frame is shown.
                    if (selectListener != null) {
                        selectListener.onItemSelect(holder.itemView, currentPosition);
                    }
                    holder.frame.setVisibility(View.VISIBLE);

                    // Static flags shared with other code; every focused item overwrites them, and
                    // a one-item list sets both to true.
                    if (position == data.size() - 1) {
                        MyConstants.FRAGMENT_SCROLL_END = true;
                    } else {
                        MyConstants.FRAGMENT_SCROLL_END = false;
                    }


                    if (position == 0) {
                        MyConstants.FRAGMENT_SCROLL_FIRST = true;
                    } else {
                        MyConstants.FRAGMENT_SCROLL_FIRST = false;
                    }

                } else {
                    // INVISIBLE keeps the frame's layout space, so the cover does not move when
                    // focus leaves.
                    holder.frame.setVisibility(View.INVISIBLE);
                }

            }
        });

        //itemClick监听
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Reports the holder's layout position at click time rather than the position
                    // captured at bind.
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }


    }

    class RecommendViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout layout;
        RoundedImageView cover;
        ImageView frame;


        public RecommendViewHolder(View itemView) {
            super(itemView);
        }

    }
}
