/*
 * Lists the reading history as a RecyclerView grid of comic covers and names, five per row, laid
 * out like the collection grid. setData swaps the list and redraws. On focus an item shows its
 * frame, brightens its name and tells the select listener its bind-time position; on blur the
 * frame hides and the name dims. Click handlers are attached only to rows bound while a click
 * listener is set. The long-click handler is always attached and checks for a listener when
 * pressed.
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
import com.peltario.comicsisland.tv.bean.HistoryBean;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.List;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.ViewHolder> {

    private List<HistoryBean> data;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private OnItemSelectListener selectListener;
    /**
     * Last focused position, copied from the item's tag when it gains focus.
     */
    private int currentPosition;
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public HistoryAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    /**
     * Stores the given list reference and redraws; a null list shows zero items.
     */
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data==null?0:data.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.item_user_related,null);
        ViewHolder viewHolder = new ViewHolder(view);
        viewHolder.layout = (RelativeLayout)view.findViewById(R.id.layout_image);
        viewHolder.frame = (ImageView)view.findViewById(R.id.frame);
        viewHolder.cover = (ImageView)view.findViewById(R.id.iv_comic_cover);
        viewHolder.name = (TextView)view.findViewById(R.id.tv_comic_name);
        // 每行显示5个item
        int itemWidth = (ScreenUtils.getScreenWidth(context)- DensityUtil.dip2px(context, 330.0F))/5;
        // Height keeps a 252:374 cover ratio: an itemWidth of 318 px gives 318*374/252 = 471 px,
        // with integer division dropping the fraction.
        int itemHeight = itemWidth*374/252;
        int padding = DensityUtil.dip2px(context, 8.0F);
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) viewHolder.frame.getLayoutParams();
        // The frame exceeds the cover by 16 dp in each dimension, with 8 dp margins set below.
        frameParams.width = itemWidth+DensityUtil.dip2px(context,16.0F);
        frameParams.height = itemHeight+DensityUtil.dip2px(context,16.0F);
        viewHolder.frame.setLayoutParams(frameParams);
        RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) viewHolder.cover.getLayoutParams();
        imageParams.width = itemWidth;
        imageParams.height = itemHeight;
        frameParams.setMargins(padding,padding,padding,padding);
        viewHolder.cover.setLayoutParams(imageParams);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Nothing is bound for a null or empty list; a null bean skips the cover and name, but the
        // item still becomes focusable.
        if(data != null && !data.isEmpty()) {
            HistoryBean bean = data.get(position);
            if(bean != null) {
                imageLoader.displayImage(bean.LOGOURL, holder.cover, options, null);
                holder.name.setText(bean.MNAME);
            }
            holder.itemView.setFocusable(true);
            // The tag holds the position at bind time; clicks use getLayoutPosition instead, which
            // tracks the current position.
            holder.itemView.setTag(position);
            holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus){
                        currentPosition = (Integer)holder.itemView.getTag();
                        holder.frame.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(Color.parseColor("#ffffff"));
                        // The select listener is optional here; the focus styling happens even
                        // without it.
                        if (selectListener!=null)
                            selectListener.onItemSelect(holder.itemView, currentPosition);
                    }else{
                        holder.frame.setVisibility(View.INVISIBLE);
                        holder.name.setTextColor(Color.parseColor("#4Cffffff"));
                    }
                }
            });
            // Checked at bind time: rows bound before setOnItemClickListener get no click handler
            // until they are bound again.
            if (clickListener!=null){
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener!=null)
                            clickListener.onItemClick(v, holder.getLayoutPosition());
                    }
                });
            }
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long press is consumed (true) only when a listener exists; otherwise it
                    // falls through to default handling.
                    if (longClickListener!=null){
                        longClickListener.onItemLongClick(v, holder.getLayoutPosition());
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public void setOnItemSelectListener(OnItemSelectListener listener){
        selectListener = listener;
    }

    public void setOnItemLongClickLListener(OnItemLongClickListener listenerLong){
        longClickListener = listenerLong;
    }

    public void setOnItemClickListener(OnItemClickListener listenerLong){
        clickListener = listenerLong;
    }

    /**
     * Caches the frame, cover, layout and name views found in onCreateViewHolder for reuse across
     * binds.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        ImageView frame;
        ImageView cover;
        RelativeLayout layout;
        TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
