/*
 * Binds a list of BookShopBannerBean entries into fixed-size cover cards, sized from a 1920x1080
 * reference screen. When a card gains focus, it records its position, reports it to the select
 * listener and shows its frame image. It also writes whether the card is the first or last entry
 * into static flags in MyConstants, which act as state shared outside this adapter. Clicks go to
 * the click listener by layout position. setData does not notify the RecyclerView, so callers
 * must.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.List;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.RankingDetailViewHolder>{

    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Written from the focused card's tag each time a card gains focus.
     */
    private int currentPosition;
    private List<BookShopBannerBean> data;

    public SelectionAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    public void setData(List data) {
        this.data = data;
    }

    /**
     * Must be called before any card can gain focus, because the focus handler calls this listener
     * without a null check.
     */
    public void setOnItemSelectListener(OnItemSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private OnItemClickListener clickListener;
    private OnItemSelectListener selectListener;

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public RankingDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.recycleview_selection_item, null);
        RankingDetailViewHolder hoder = new RankingDetailViewHolder(view);
        hoder.layout = (RelativeLayout)view.findViewById(R.id.rl_comic);
        hoder.coverLayout = (RelativeLayout)view.findViewById(R.id.cover_layout);
        hoder.cover = (ImageView) view.findViewById(R.id.iv_comic_cover);
        hoder.frame = (ImageView) view.findViewById(R.id.frame);
        hoder.name = (TextView) view.findViewById(R.id.tv_comic_name);
        hoder.divider = view.findViewById(R.id.divider);

        // On a 1920x1080 screen where 9dp is 9 px, the card is 404 x 602 and the cover is 386 x
        // 584, centered inside the card.
        int padding = DensityUtil.dip2px(context, 9);
        int fixedWidth = ScreenUtils.getScreenWidth(context) *404 / 1920;
        int fixedHeight = ScreenUtils.getScreenHeight(context) *602 / 1080;
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams)hoder.cover.getLayoutParams();
        coverParams.width = fixedWidth - padding*2;
        coverParams.height = fixedHeight - padding*2;
        coverParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        hoder.cover.setLayoutParams(coverParams);
        // The cast requires the parent of rl_comic in recycleview_selection_item to be a
        // LinearLayout; otherwise a ClassCastException is thrown.
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams)hoder.layout.getLayoutParams();
        coverLayoutParams.width = fixedWidth;
        coverLayoutParams.height = fixedHeight;
        coverLayoutParams.gravity = Gravity.CENTER;
        hoder.layout.setLayoutParams(coverLayoutParams);
        return hoder;
    }

    @Override
    public void onBindViewHolder(final RankingDetailViewHolder holder, final int position) {
        // With null or empty data, nothing is bound and no listeners are set.
        if (data != null && !data.isEmpty()) {
            BookShopBannerBean bean = data.get(position);
            if (bean != null) {
                imageLoader.displayImage(bean.imageurl, holder.cover, options, null);

                holder.name.setText(bean.title);
            }

            // Only the last card hides its divider. The check runs at bind time, so a list that
            // grows needs rebinding to update the old last card.
            holder.divider.setVisibility(position == getItemCount()-1 ? View.GONE : View.VISIBLE);
            holder.itemView.setFocusable(true);
            // The tag is reset on every bind, so a recycled view reports its new position when the
            // focus handler reads it back.
            holder.itemView.setTag(position);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        currentPosition = (Integer) holder.itemView.getTag();
                        selectListener.onItemSelect(holder.itemView, currentPosition);
                        holder.frame.setVisibility(View.VISIBLE);

                        // Uses the position captured at bind time. In a one-item list, both the
                        // last and first flags become true.
                        if (position == data.size() - 1) {
                            MyConstants.FRAGMENT_SCROLL_END = true;
                        } else {
                            MyConstants.FRAGMENT_SCROLL_END = false;
                        } //判断是否是最后一个
                        if (position == 0) { //判断是否是第一个
                            MyConstants.FRAGMENT_SCROLL_FIRST = true;
                        } else {
                            MyConstants.FRAGMENT_SCROLL_FIRST = false;
                        }
                    } else {
                        holder.frame.setVisibility(View.INVISIBLE);
                    }
                }
            });

            // Attached only when a click listener exists at bind time; the reported index is the
            // layout position at click time.
            if (clickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                });
            }
        }
    }

    /**
     * Fields are filled by onCreateViewHolder and stay package-visible for the bind code.
     */
    class RankingDetailViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        RelativeLayout coverLayout;
        ImageView cover;
        ImageView frame;
        TextView name;
        View divider;

        public RankingDetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int item);
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int item);
    }
}
