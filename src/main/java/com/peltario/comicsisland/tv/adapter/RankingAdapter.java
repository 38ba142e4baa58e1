/*
 * Feeds a RecyclerView with ranking cards for a TV screen, each made of a cover image, a bold
 * title over a background picked by position, and a frame shown while the card has D-pad focus.
 * onCreateViewHolder sizes each card from the screen width so that four cards share the space left
 * after a fixed 242dp. It sizes the frame 9dp wider than the card on each side. onBindViewHolder
 * fills the card from the list given to setData, and its focus listener shows the frame and
 * records in static MyConstants flags whether the first or last card holds focus. Clicks reach the
 * listener only if one was set before the card was bound.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.unit.weight.RoundedImageView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.MyConstants;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.List;

/**
 * 排行榜封面适配器
 */
public class RankingAdapter extends RecyclerView.Adapter<RankingAdapter.RankingViewHolder> {

    private List<BookShopBannerBean> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    /**
     * Height-to-width ratio of the cover card; a 419px-wide card gets (int)(419 * 1.490099) =
     * 624px of height.
     */
    private static final float COVER_RATIO = 1.490099f;
    /**
     * Title backgrounds are cycled by position, so cards 0 and 4 share the first drawable.
     */
    private int[] rankBgResIds = {
            R.drawable.rank_hot,
            R.drawable.rank_update,
            R.drawable.rank_recent_add,
            R.drawable.rank_click_count,
    };

    public RankingAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * Stores the list reference without calling notifyDataSetChanged, so the caller has to refresh
     * the adapter after swapping data.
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

    @Override
    public int getItemCount() {
        // A null list counts as zero items, so the adapter can be attached before setData is
        // called.
        return data == null ? 0 : data.size();
    }


    @Override
    public RankingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_ranking, null);
        final RankingViewHolder holder = new RankingViewHolder(view);
        holder.frame = (ImageView) view.findViewById(R.id.frame);
        holder.cardView = (CardView) view.findViewById(R.id.cardView);
        holder.cover = (RoundedImageView) view.findViewById(R.id.iv_rank_cover);
        holder.titleBg = (ImageView) view.findViewById(R.id.iv_rank_bg);
        holder.title = (TextView) view.findViewById(R.id.tv_rank_title);
        holder.title.setTypeface(Typeface.DEFAULT_BOLD);

        // The casts require the card and frame in item_ranking to sit in a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.cardView
                .getLayoutParams();
        // Example: on a 1920px-wide screen where 242dp converts to 242px, (1920 - 242) / 4 = 419px
        // per card.
        int cover_width = (ScreenUtils.getScreenWidth(context) - DensityUtil.dip2px(context, 242)) / 4;
        params.width = cover_width;
        params.height = (int) (cover_width * COVER_RATIO);
        holder.cardView.setLayoutParams(params);

        //margin = 18dp
        int frame_width = cover_width + DensityUtil.dip2px(context, 9 * 2);
        // The frame keeps a 440:638 shape; with the 419px card and 9dp as 9px, it is 437px wide
        // and 437 * 638 / 440 = 633px tall after integer division.
        int frame_height = frame_width * 638 / 440;
        RelativeLayout.LayoutParams flMargin = (RelativeLayout.LayoutParams) holder.frame
                .getLayoutParams();
        flMargin.width = frame_width;
        flMargin.height = frame_height;
        holder.frame.setLayoutParams(flMargin);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RankingViewHolder holder, final int position) {
        // Skips binding while the list is unset or empty.
        if (data == null || data.isEmpty()) return;
        BookShopBannerBean bean = data.get(position);
        // A null bean or an empty URL leaves the recycled card's previous cover in place, while
        // the listeners below are still attached.
        if (bean != null) {
            if (!TextUtils.isEmpty(bean.imageurl)) {
                imageLoader.displayImage(bean.imageurl, holder.cover, options, null);
            }

            holder.title.setText(bean.name);

            // position % 4 picks the background, for example position 6 uses index 2.
            int num = position % rankBgResIds.length;
            holder.titleBg.setBackgroundResource(rankBgResIds[num]);
        }
        //3.添加焦点监听事件
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // The listener is reattached on every bind and uses the position captured at bind
                // time, not the holder's current position.
                if (hasFocus) {
                    holder.frame.setVisibility(View.VISIBLE);
                    // The static flags are overwritten by whichever card gains focus last; a
                    // one-item list sets both to true.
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
                    // INVISIBLE hides the frame but keeps its layout space, so the card does not
                    // shift when focus leaves.
                    holder.frame.setVisibility(View.INVISIBLE);
                }

            }
        });

        if (clickListener != null) {
            //itemClick监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the holder's layout position at click time, not the position
                    // captured at bind time.
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }
    }

    /**
     * Holds the card's views; all fields are assigned in onCreateViewHolder right after
     * construction.
     */
    class RankingViewHolder extends RecyclerView.ViewHolder {
        ImageView frame;
        CardView cardView;
        RoundedImageView cover;
        ImageView titleBg;
        TextView title;

        public RankingViewHolder(View itemView) {
            super(itemView);
        }

    }
}
