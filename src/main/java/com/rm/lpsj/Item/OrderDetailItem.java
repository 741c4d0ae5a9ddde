/*
 * Renders one product line of an order: name, unit price, quantity, image, a computed line total
 * and a refund button. The owning code sets payStatus and orderStatus on each item. bindViewHolder
 * combines these two to decide whether the refund button appears at all, then uses the product's
 * own refund status to set the button's label and whether it can be tapped. Taps on the refund
 * button go to the adapter's sub-item click listener with the current position.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.OrderGoodsMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class OrderDetailItem extends AbstractFlexibleItem<OrderDetailItem.ViewHolder> {

    public String getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(String payStatus) {
        this.payStatus = payStatus;
    }

    public String getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(String orderStatus) {
        this.orderStatus = orderStatus;
    }

    private String payStatus;//支付状态   1是已付款
    private String orderStatus;//2待发货

    public OrderGoodsMode getMode() {
        return mode;
    }

    private OrderGoodsMode mode;

    public OrderDetailItem(OrderGoodsMode mode) {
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
        return R.layout.item_order_detail_product;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {

        holder.tvName.setText(mode.getProductName());

        holder.tvPrice.setText(mode.getPrice());
        Context mContext = holder.itemView.getContext();

        Glide.with(mContext).load(mode.getImage()).placeholder(R.drawable.ic_item_downloading).into(holder.ivPic);
        holder.tvCount.setText(mode.getAmount());
        // The line total is recomputed from the model's price and amount strings on every bind
        // rather than stored.
        holder.tvProductsMoney.setText(getProductsTotalMoney());

        String mOrderRefundStatusId = mode.getStatus();
        //1未退款、2已退款、0退款中

        boolean isWaitFaHuo = "1".equals(payStatus) && "2".equals(orderStatus);
        // The button shows when the order is paid ("1") and at status "2", or whenever orderStatus
        // is "3", whatever the pay status. Null statuses compare as unequal and hide the button.
        if (isWaitFaHuo || "3".equals(orderStatus)) {
            holder.tvRefund.setVisibility(View.VISIBLE);
            // Only status "1" leaves the button tappable. A refund status outside "0", "1" and "2"
            // leaves the text and enabled state as this holder last had them.
            if ("1".equals(mOrderRefundStatusId)) {
                holder.tvRefund.setText("退款");
                holder.tvRefund.setEnabled(true);
            } else if ("0".equals(mOrderRefundStatusId)) {
                holder.tvRefund.setText("退款中");
                holder.tvRefund.setEnabled(false);
            } else if ("2".equals(mOrderRefundStatusId)) {
                holder.tvRefund.setText("已退款");
                holder.tvRefund.setEnabled(false);
            }

        } else {
            holder.tvRefund.setVisibility(View.GONE);
        }


    }

    /**
     * Multiplies price by amount as floats and rounds to two decimals: "19.99" and "3" give
     * "59.97", and "12.5" and "3" give "37.5", with no trailing zero. An empty or unparsable value
     * leaves the total at 0 and the result "0.0"; the parse error is only printed.
     */
    private String getProductsTotalMoney() {

        String productPrice = mode.getPrice();
        String productCount = mode.getAmount();
        float price = 0;
        if (!TextUtils.isEmpty(productPrice) && !TextUtils.isEmpty(productCount)) {
            try {
                price = Float.valueOf(productPrice) * Float.valueOf(productCount);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return String.valueOf(Math.round(price * 100) / 100f);

    }

    class ViewHolder extends FlexibleViewHolder {


        private TextView tvName;
        private TextView tvPrice;
        private ImageView ivPic;
        private TextView tvCount;
        private TextView tvRefund;
        private TextView tvProductsMoney;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tvName = view.findViewById(R.id.tvName);
            tvPrice = view.findViewById(R.id.tvPrice);
            ivPic = view.findViewById(R.id.ivPic);
            tvCount = view.findViewById(R.id.tvCount);
            tvRefund = view.findViewById(R.id.tvRefund);

            tvProductsMoney = view.findViewById(R.id.tvProductsMoney);

            tvRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }
    }
}
