/*
 * Shows one product card with its name, a two-decimal price and a picture with rounded top
 * corners, read from the ProductMode given to the constructor, using layout item_bitting_keys. The
 * holder is built by createViewHolder and decides once, from is_Show_Shopping_Cart, whether the
 * buy icon is shown. Taps on that icon go to the adapter's sub-click listener, while
 * bindViewHolder refills the texts and the image on every bind.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.ProductMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.DecimalFormat;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ProductItem extends AbstractFlexibleItem<ProductItem.ViewHolder> {
    private ProductMode mode;
    /**
     * Read only in the ViewHolder constructor, so it has to be set before the adapter creates a
     * holder from this item. Later changes do not touch the buy icon of an existing holder.
     */
    public boolean is_Show_Shopping_Cart;

    public boolean isIs_Show_Shopping_Cart() {
        return is_Show_Shopping_Cart;
    }

    public void setIs_Show_Shopping_Cart(boolean is_Show_Shopping_Cart) {
        this.is_Show_Shopping_Cart = is_Show_Shopping_Cart;
    }

    public ProductItem(ProductMode mode) {
        this.mode = mode;
    }

    public ProductMode getMode() {
        return mode;
    }

    /**
     * Returns false for every argument, the item itself included.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_bitting_keys;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        holder.tvName.setText(mode.getProductName());

        // The price string is parsed as a double and printed with at least one integer digit and
        // exactly two decimals: "12.5" becomes "12.50" and "3" becomes "3.00". Empty or
        // unparseable prices set an empty text, so a recycled holder never keeps the previous
        // row's price.
        String strPri = mode.getPrice();
        if(!TextUtils.isEmpty(strPri)){
            DecimalFormat df = new DecimalFormat("######0.00");
            try{
                holder.tvPrice.setText(df.format(Double.valueOf(strPri)));
            }catch (NumberFormatException e){
                holder.tvPrice.setText("");
                e.printStackTrace();
            }
        }else{
            holder.tvPrice.setText("");
        }

        Context context = holder.itemView.getContext();
        // Corners of radius 20 with no margin are rounded on the top edge only; the placeholder
        // drawable shows until the image is loaded.
        Glide.with(context).load(mode.getImage())
                .bitmapTransform(new RoundedCornersTransformation(context,
                        20, 0, RoundedCornersTransformation.CornerType.TOP))
                .placeholder(R.drawable.ic_item_downloading)
                .into(holder.ivPic);

    }
    class ViewHolder extends FlexibleViewHolder {
        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivPic;
        private ImageView ivBuy;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            tvName = (TextView) view.findViewById(R.id.tvName);
            tvPrice = (TextView) view.findViewById(R.id.tvPrice);
            ivPic = (ImageView)view.findViewById(R.id.ivPic);
            ivBuy = (ImageView)view.findViewById(R.id.ivBuy);

            if(isIs_Show_Shopping_Cart()){
                ivBuy.setVisibility(View.VISIBLE);
            }else{
                ivBuy.setVisibility(View.GONE);
            }
            // The listener is attached even when the icon is GONE; it forwards the adapter
            // position and the icon view to the adapter's sub-click listener.
            ivBuy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }
    }
}
