/*
 * A FlexibleAdapter row that shows a single picture. The item keeps the BannerModel it was built
 * with. The adapter inflates item_product_detail and asks this item for a ViewHolder, and binding
 * loads the model's picture into that holder's ImageView.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.BannerModel;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

/**
 * 商品详情里的一张介绍图片
 */
public class ProductDetailItem extends AbstractFlexibleItem<ProductDetailItem.ViewHolder> {
    private BannerModel mode;

    public ProductDetailItem(BannerModel mode) {
        this.mode = mode;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_product_detail;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // Glide loads getPicDic() asynchronously and shows ic_item_downloading until the image
        // arrives. Payloads are ignored, so every bind starts the load again.
        Glide.with(context).load(mode.getPicDic()).placeholder(R.drawable.ic_item_downloading).into(holder.ivPic);
    }

    class ViewHolder extends FlexibleViewHolder {
        private ImageView ivPic;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            // The ImageView is looked up once per holder and reused on every bind.
            ivPic = (ImageView) view.findViewById(R.id.ivPic);
        }
    }
}
