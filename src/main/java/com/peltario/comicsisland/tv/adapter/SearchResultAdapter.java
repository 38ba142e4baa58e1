/*
 * Feeds a RecyclerView from one of two lists, chosen by the type field: 1 binds search keyword
 * results, and any other value binds the default recommendation list. Callers set type and the
 * matching list, then notify the RecyclerView themselves, because none of the setters call a
 * notify method. Each row shows a cover and a name sized from the screen width. Clicks are
 * reported to the listener by layout position, and a selection image shows while the row has
 * focus.
 */
package com.peltario.comicsisland.tv.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.peltario.comicsisland.tv.R;
import com.peltario.comicsisland.tv.bean.BookShopBannerBean;
import com.peltario.comicsisland.tv.bean.SearchKeyWordsBean;
import com.peltario.comicsisland.tv.unit.weight.RoundedImageView;
import com.peltario.comicsisland.tv.utils.DensityUtil;
import com.peltario.comicsisland.tv.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchResultHoder> {
    private Context context;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;

    //  1 是搜索结果列表 0 是默认热门推荐列表
    private int type = 0;
    private OnItemClickListener clickListener;
    public List<BookShopBannerBean> defRecommendList = new ArrayList<>();
    private List<SearchKeyWordsBean> resultList = new ArrayList<>();
    private RelativeLayout.LayoutParams imageParams;
    private RelativeLayout.LayoutParams textParams;

    public SearchResultAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = options;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores the raw list as given, so its element type is not checked here. onBindViewHolder
     * reads BookShopBannerBean items from it when type is not 1.
     */
    public void setDefData(List list) {
        this.defRecommendList = list;
    }

    public void setResultData(List list) {
        this.resultList = list;
    }

    /**
     * Empties the stored list object in place, which is the caller's own list if it came from
     * setResultData.
     */
    public void clearResultData() {
        this.resultList.clear();
    }

    public void setOnItemClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public List<BookShopBannerBean> getDefItem() {
        return defRecommendList;
    }

    public List<SearchKeyWordsBean> getResultItem() {
        return resultList;
    }

    @Override
    public int getItemCount() {

        // The count follows type alone, so changing type switches which list is measured; a null
        // list counts as zero rows.
        int count = 0;
        if (1 == type) {
            count = resultList != null ? resultList.size() : 0;
        } else {
            count = defRecommendList != null ? defRecommendList.size() : 0;
        }
        return count;
    }

    @Override
    public SearchResultHoder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = View.inflate(context, R.layout.item_search_result, null);
        SearchResultHoder hoder = new SearchResultHoder(v);
        hoder.bookSelectIV = (RoundedImageView) v.findViewById(R.id.item_search_result_image_select);
        hoder.bookCoverIV = (RoundedImageView) v.findViewById(R.id.item_search_result_image);
        hoder.bookNameTV = (TextView) v.findViewById(R.id.item_search_result_text);

        // These params fields are shared by the adapter and are overwritten by each new holder, so
        // they always refer to the most recently created row.
        imageParams = (RelativeLayout.LayoutParams) hoder.bookCoverIV.getLayoutParams();
        textParams = (RelativeLayout.LayoutParams) hoder.bookNameTV.getLayoutParams();

        // Visible width is the 662/1920 share of the screen minus 79dp of fixed spacing; on a
        // 1920-pixel screen where 79dp is 79 px, it is 662 - 79 = 583.
        int visbl_w = ScreenUtils.getScreenWidth(context) * 662 / 1920
                - DensityUtil.dip2px(context, 7.0f + 60.0f + 11.0f + 1.0f);
        // Half the visible width plus 18dp: 583 / 2 = 291 (integer division), plus 18 gives 309
        // px.
        imageParams.width = visbl_w / 2 + DensityUtil.dip2px(context, 18.0f);
        // Height keeps a 252:374 cover ratio on the half width without the extra 18dp. It is
        // evaluated left to right in integers: 291 * 374 = 108834, and 108834 / 252 = 431.
        imageParams.height = visbl_w / 2 * 374 / 252;
        imageParams.setMargins(0, 0, DensityUtil.dip2px(context, 11.0f), 0);
        hoder.bookCoverIV.setLayoutParams(imageParams);

        textParams.setMargins(0, 0, 0, DensityUtil.dip2px(context, 7.0f));
        hoder.bookNameTV.setLayoutParams(textParams);

        return hoder;
    }

    @Override
    public void onBindViewHolder(final SearchResultHoder holder, int position) {
        // The list read here must be the one getItemCount measured, so type and the lists should
        // be changed together before notifying.
        if (1 == type) {

            final SearchKeyWordsBean resultBean = resultList.get(position);
            // TextUtils.isEmpty is true for both null and "", so a missing URL or name skips the
            // update.
            if (!TextUtils.isEmpty(resultBean.coverurl)) {
                imageLoader.displayImage(resultBean.coverurl, holder.bookCoverIV, options, null);
            }

            if (!TextUtils.isEmpty(resultBean.name)) {
                holder.bookNameTV.setText(resultBean.name);
            }

        } else {

            final BookShopBannerBean defaultBean = defRecommendList.get(position);
            if (!TextUtils.isEmpty(defaultBean.imageurl)) {
                imageLoader.displayImage(defaultBean.imageurl, holder.bookCoverIV, options, null);
            }

            if (!TextUtils.isEmpty(defaultBean.name)) {
                holder.bookNameTV.setText(defaultBean.name);
            }
        }

        // The listener is attached only when one is registered at bind time. The click reports
        // getLayoutPosition, which the caller must look up in the list that matches the current
        // type.
        if (clickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClick(v, holder.getLayoutPosition());
                }
            });
        }

        // Installed on every bind. INVISIBLE rather than GONE keeps the selection image's space in
        // the layout, so focus changes do not shift the row.
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    holder.bookSelectIV.setVisibility(View.VISIBLE);
                } else {
                    holder.bookSelectIV.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * The constructor only passes the view up; onCreateViewHolder fills the three view fields.
     */
    class SearchResultHoder extends RecyclerView.ViewHolder {
        public RoundedImageView bookSelectIV;
        public RoundedImageView bookCoverIV;
        public TextView bookNameTV;

        public SearchResultHoder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int item);
    }
}
