/*
 * Shows one shopping-cart product as a row on the order-placing screen. It loads the product image
 * through Glide with a placeholder, shows the amount after a "×" sign, and shows the price string
 * as given.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.ShoppingCartGoodsMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class PlaceOrderItem extends AbstractFlexibleItem<PlaceOrderItem.ViewHolder> {

    public ShoppingCartGoodsMode getMode() {
        return mode;
    }

    private ShoppingCartGoodsMode mode;

    public PlaceOrderItem(ShoppingCartGoodsMode mode) {
        this.mode = mode;
    }


    /**
     * Returns false for every argument, so no two items, even the same instance, compare equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_place_order;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        Context mContext = holder.itemView.getContext();

        Glide.with(mContext).load(mode.getImage()).placeholder(R.drawable.ic_item_downloading).into(holder.ivPic);

        // The amount is shown after a "×" sign, so an amount of "2" reads "×2".
        holder.tvAmount.setText("×" + mode.getAmount());
        holder.tvPrice.setText(mode.getPrice());


    }

    class ViewHolder extends FlexibleViewHolder {

        private ImageView ivPic;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvKeyType;
        private TextView tvAmount;


        /**
         * Looks up the row's views once, so each bind reuses them.
         */
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);

            ivPic = view.findViewById(R.id.ivPic);
            tvProductName = view.findViewById(R.id.tvProductName);
            tvPrice = view.findViewById(R.id.tvPrice);
            tvKeyType = view.findViewById(R.id.tvKeyType);
            tvAmount = view.findViewById(R.id.tvAmount);
        }
    }
}
