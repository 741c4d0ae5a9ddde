/*
 * Shows the head of a product detail list: name, optional brief, quantity, price and a carousel of
 * product pictures, all read from the ProductDetailMode passed to the constructor. The adapter
 * inflates item_product_detail_head and builds a ViewHolder. The holder looks up the views,
 * configures the carousel once and sends taps on the call, add and reduce icons to the adapter's
 * sub-click listener. bindViewHolder then fills the views each time the row is shown. The quantity
 * is not changed here: the listener receives the tap, and the shown count comes from the model's
 * goods count on the next bind.
 */
package com.rm.lpsj.Item;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.rm.lpsj.glide.BannerRoundImageLoader;
import com.rm.lpsj.model.BannerModel;
import com.rm.lpsj.model.ProductDetailMode;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductDetailHeadItem extends AbstractFlexibleItem<ProductDetailHeadItem.ViewHolder>{
    private ProductDetailMode mode;

    public ProductDetailHeadItem(ProductDetailMode mode) {
        this.mode = mode;
    }

    public ProductDetailMode getMode() {
        return mode;
    }

    /**
     * Returns false for every argument, the item itself included, so no two head items ever
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_product_detail_head;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        holder.tvName.setText(mode.getProductName());

        // An empty brief hides its view entirely (GONE, so no space is kept). The VISIBLE branch
        // restores it on a recycled holder that hid it before.
        if(TextUtils.isEmpty(mode.getBrief())){
            holder.tvBrief.setVisibility(View.GONE);
        }else{
            holder.tvBrief.setVisibility(View.VISIBLE);
            holder.tvBrief.setText(mode.getBrief());
        }

        // The count shows at least 1: an empty count or the string "0" shows "1", and anything
        // else, such as "3", is shown as given.
        if(TextUtils.isEmpty(mode.getGoodsCount()) || TextUtils.equals(mode.getGoodsCount(),"0")){
            holder.tvNum.setText("1");
        }else{
            holder.tvNum.setText(mode.getGoodsCount());
        }

        holder.tvPrice.setText(mode.getPrice());

        Context context = holder.itemView.getContext();
        List<BannerModel> banners = mode.getBannerPicList();
        // With no banner list, or an empty one, the carousel is left with whatever images it
        // already had.
        if(banners != null && banners.size() >0){
            List<String> urls = new ArrayList<>();
            for(BannerModel bannerdata:banners){
                String url = bannerdata.getPicDic();
                // Only non-empty URLs that contain "http" are kept; if none pass, the carousel is
                // given an empty list.
                if(!TextUtils.isEmpty(url) && url.contains("http")){
                    urls.add(url);
                }
            }
            holder.banner.setImages(urls);
            holder.banner.start();
        }
    }

    @SuppressLint("WrongViewCast")
    class ViewHolder extends FlexibleViewHolder {
        private Banner banner;
        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivCall;
        private ImageView ivReduceNum;
        private ImageView ivAddNum;
        private TextView tvNum;
        private TextView tvBrief;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            banner = (Banner) view.findViewById(R.id.banner);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);

            ivCall = (ImageView) view.findViewById(R.id.ivCall);
            ivReduceNum = (ImageView) view.findViewById(R.id.ivReduceNum);
            ivAddNum = (ImageView) view.findViewById(R.id.ivAddNum);
            tvNum = (TextView) view.findViewById(R.id.tvNum);
            tvBrief = (TextView) view.findViewById(R.id.tvBrief);

            // All three icons report through the same sub-click callback with the adapter position
            // and the tapped view, so the receiver tells them apart by the view's id.
            ivCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });

            ivAddNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
            ivReduceNum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });

            initBanner();
        }

        /**
         * Runs once per holder, from the constructor. Style, loader, animation, auto play, delay
         * and indicator position stay the same across every bind; only the image list changes per
         * row.
         */
        private void initBanner(){
            //设置banner样式
            banner.setBannerStyle(1);
            //设置图片加载器
            banner.setImageLoader(new BannerRoundImageLoader());
            //设置banner动画效果
            banner.setBannerAnimation(Transformer.DepthPage);
            //设置自动轮播
            banner.isAutoPlay(true);
            //设置轮播时间
            banner.setDelayTime(5000);
            //设置指示器位置（当banner模式中有指示器时）
            banner.setIndicatorGravity(7);
        }

    }
}
