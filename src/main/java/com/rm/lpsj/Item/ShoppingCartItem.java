/*
 * Turns one shopping-cart goods record into a row of a FlexibleAdapter list. The adapter inflates
 * the row layout and creates a ViewHolder that looks up the row's views once and wires its four
 * buttons. Binding then copies the record's image, name, amount, price and selection state into
 * those views. An edit flag, set from outside before binding, switches the row between a read-only
 * count and a delete button with a quantity stepper. Button clicks are not handled here; they are
 * passed on to the adapter's sub-click listener with the row position.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.ShoppingCartGoodsMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class ShoppingCartItem extends AbstractFlexibleItem<ShoppingCartItem.ViewHolder> {
    /**
     * Record shown by this row, also returned by getMode. Binding reads its selection state and
     * amount each time, so changes to the record appear only after the adapter rebinds the row.
     */
    private ShoppingCartGoodsMode mode;
    /**
     * Read only in bindViewHolder, so calling setIsEdit changes the row only once the adapter
     * rebinds it. False gives the read-only layout.
     */
    private boolean isEdit=false;
    public ShoppingCartItem(ShoppingCartGoodsMode mode) {
        this.mode = mode;
    }

    public void setIsEdit(boolean isEdit){
        this.isEdit=isEdit;
    }

    public ShoppingCartGoodsMode getMode() {
        return mode;
    }

    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_shopping_cart;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // The placeholder drawable shows until Glide has loaded the record's image into the
        // picture view.
        Glide.with(context)
                .load(mode.getImage())
                .placeholder(R.drawable.ic_item_downloading)
                .into(holder.ivPic);
        holder.tvProductName.setText(mode.getProductName());
        holder.tvAmount.setText(mode.getAmount());
        holder.tvPrice.setText(mode.getPrice());
        boolean isSelected=mode.isSelected();
        // The check icon is set in both branches because holders are reused across rows; without
        // the else branch a recycled row could keep another record's tick.
        if(isSelected){
            holder.ivCheck.setImageResource(R.drawable.gouwuche_dagou);
        }else {
            holder.ivCheck.setImageResource(R.drawable.gouwuche_xiankuang);
        }
        // Edit mode shows the delete button and stepper and hides the plain count; otherwise the
        // reverse. Each branch sets all three views because the holder may be reused from a row in
        // the other mode. The count shows the amount after a multiplication sign, so an amount of
        // 3 is shown as "×3".
        if(isEdit){
            holder.ivDelete.setVisibility(View.VISIBLE);
            holder.layoutCount.setVisibility(View.VISIBLE);
            holder.tvCount.setVisibility(View.GONE);
        }else {
            holder.ivDelete.setVisibility(View.GONE);
            holder.layoutCount.setVisibility(View.GONE);
            holder.tvCount.setVisibility(View.VISIBLE);
            holder.tvCount.setText("×"+mode.getAmount());
        }
    }

    class ViewHolder extends FlexibleViewHolder {
        private ImageView ivPic;
        private TextView tvProductName;
        private TextView tvPrice;
        private TextView tvKeyType;
        private TextView tvAmount;
        private TextView tvCount;
        private ImageView ivCheck;
        private ImageView ivDelete;
        private ImageView ivReduce;
        private ImageView ivAdd;
        private RelativeLayout layoutCount;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            ivPic=(ImageView)view.findViewById(R.id.ivPic);
            tvProductName=(TextView)view.findViewById(R.id.tvProductName);
            tvPrice=(TextView)view.findViewById(R.id.tvPrice);
            tvKeyType=(TextView)view.findViewById(R.id.tvKeyType);
            tvAmount=(TextView)view.findViewById(R.id.tvAmount);
            tvCount=(TextView)view.findViewById(R.id.tvCount);
            ivCheck=(ImageView)view.findViewById(R.id.ivCheck);
            ivDelete=(ImageView)view.findViewById(R.id.ivDelete);
            ivReduce=(ImageView)view.findViewById(R.id.ivReduce);
            ivAdd=(ImageView)view.findViewById(R.id.ivAdd);
            layoutCount=(RelativeLayout)view.findViewById(R.id.layoutCount);
            // All four buttons make the same call, so the listener must tell them apart by the
            // view it receives. The position is read at click time, so it is current even after
            // rows have moved.
            ivAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(),v);
                }
            });
            ivReduce.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(),v);
                }
            });
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(),v);
                }
            });
            ivCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(),v);
                }
            });

        }
    }
}
