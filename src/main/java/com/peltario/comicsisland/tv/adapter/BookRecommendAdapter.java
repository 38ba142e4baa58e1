/*
 * Binds a horizontal row of recommended comics, each a cover image plus a scrolling title, into a
 * RecyclerView driven by a TV remote. The owner supplies the list through setData and must call
 * notifyDataSetChanged itself, since setData does not. Every bound item becomes focusable. Gaining
 * focus records the item's position, reports it to the select listener, shows the highlight frame
 * and lets the title scroll; losing focus hides the frame and stops the scrolling. Clicks report
 * the holder's current layout position to the click listener.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.utils.ScreenUtils;
import com.peltario.comicsisland.tv.view.MarqueeText;

import java.util.List;

/**
 * 功能：漫画列表条目
 */
public class BookRecommendAdapter extends RecyclerView.Adapter<BookRecommendAdapter.RankingDetailViewHolder>{

    /**
     * Holds the raw List from setData; a null list gives zero items.
     */
    private List<BookShopBannerBean> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private  OnItemSelectListener selectListener;
    private OnItemClickListener clickListener;
    /**
     * Position of the last item to gain focus, read from the view tag set in onBindViewHolder.
     */
    private int currentPosition;

    public BookRecommendAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }
    public void setData(List data) {
        this.data = data;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        selectListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener){
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return data==null ? 0:data.size();
    }

    @Override
    public RankingDetailViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = View.inflate(context, R.layout.recycleview_bookdetail_recommend_item, null);
        final  RankingDetailViewHolder holder = new RankingDetailViewHolder(view);
        holder.layout = (RelativeLayout)view.findViewById(R.id.rl_comic);
        holder.cover = (ImageView)view.findViewById(R.id.iv_comic_cover);
        holder.frame = (ImageView)view.findViewById(R.id.frame);
        holder.name = (MarqueeText) view.findViewById(R.id.tv_comic_name);
        holder.divider = view.findViewById(R.id.divider);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams)holder.layout.getLayoutParams();
        // Item size scales from a 1920x1080 design. On a 1280x720 screen this gives 1280*240/1920
        // = 160 px wide and 720*356/1080 = 237 px tall; multiplying before dividing keeps integer
        // precision.
        param.width = ScreenUtils.getScreenWidth(context) * 240/1920;
        param.height = ScreenUtils.getScreenHeight(context) * 356/1080;
        holder.layout.setLayoutParams(param);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RankingDetailViewHolder holder, int position) {
        if(data != null && !data.isEmpty()) {
            BookShopBannerBean bean = data.get(position);
            if(bean != null) {
                if(!TextUtils.isEmpty(bean.imageurl)) {
                    imageLoader.displayImage(bean.imageurl, holder.cover, options, null);
                }
                if(!TextUtils.isEmpty(bean.title)) {
                    holder.name.setText(bean.title);
                }
            }
            // The divider separates neighbours, so the last item (position count-1) hides it.
            holder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            holder.itemView.setFocusable(true);
            // Stores the bind-time position as the tag, which the focus handler below reads back.
            holder.itemView.setTag(position);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        currentPosition = (Integer)holder.itemView.getTag();
                        // Called without a null check, so setOnItemSelectListener must be called
                        // before any item can take focus.
                        selectListener.onItemSelect(holder.itemView,currentPosition );
                        holder.frame.setVisibility(View.VISIBLE);
                        // Titles scroll as a marquee only while focused; unfocused titles are cut
                        // with an ellipsis at the end.
                        holder.name.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    }else{
                        holder.frame.setVisibility(View.GONE);
                        holder.name.setEllipsize(TextUtils.TruncateAt.END);
                    }
                }
            });
            // The click handler is attached only if a listener exists when the row is bound, so
            // the listener must be set before binding.
            if (clickListener!=null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition reflects the item's current position, unlike the
                        // bind-time tag.
                        clickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                });
            }
        }
    }

    class RankingDetailViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView cover;
        MarqueeText name;
        ImageView frame;
        View divider;
        public RankingDetailViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
