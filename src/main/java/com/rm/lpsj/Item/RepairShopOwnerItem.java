/*
 * Shows one quick-repair request to a shop owner as a FlexibleAdapter row: customer picture, name,
 * distance, status label, and an action button whose text and icon follow the status.
 * bindViewHolder fills these from the model and takes the status label from
 * QuickRepairShopOwnerDetailFragment.getStatus. Taps on the call, action, navigation and cancel
 * views all go to the adapter's sub-item click listener with the row position and the tapped view,
 * which tells them apart.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.fragment.QuickRepairShopOwnerDetailFragment;
import com.rm.lpsj.model.QuickRepairShopOwnerMode;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.StringFormatUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RepairShopOwnerItem extends AbstractFlexibleItem<RepairShopOwnerItem.ViewHolder> {
    /**
     * Request shown by this row.
     */
    private QuickRepairShopOwnerMode mode;

    public RepairShopOwnerItem(QuickRepairShopOwnerMode mode) {
        this.mode = mode;
    }

    public QuickRepairShopOwnerMode getMode() {
        return mode;
    }

    /**
     * Returns false for every argument, itself included.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_repair_shop_owner;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        Glide.with(context).
                load(mode.getPic()).
                placeholder(R.drawable.ic_item_downloading).into(holder.ivPic);
        // With no customer phone the call button is made INVISIBLE, so it keeps its space and the
        // row does not shift.
        if (TextUtils.isEmpty(mode.getUserPhone())) {
            holder.tvCall.setVisibility(View.INVISIBLE);
        } else {
            holder.tvCall.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(mode.getUserName());
        // Unlike RepairCarOwnerItem, a "0.00" distance here leaves an empty gap (INVISIBLE) rather
        // than collapsing the label.
        String displayDistance = StringFormatUtils.formatScale2(mode.getDistance());
        if ("0.00".equals(displayDistance)) {
            holder.tvDistance.setVisibility(View.INVISIBLE);
        } else {
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText("距" + displayDistance + "公里");
        }
        // The status decides the action button: 0 offers to take the order, 1 offers OK with a
        // check icon, and any other value, null included, shows OK with a gray check icon.
        String statusValue = mode.getStatus();
        holder.tvStatus.setText(QuickRepairShopOwnerDetailFragment.getStatus(statusValue));
        if ("0".equals(statusValue)) {//未接单
            holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_orders));
            Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_jiedan, Define.CompoundDrawablesDirection.Left);
        } else if ("1".equals(statusValue)) {//已接单
            holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_ok));
            Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_dagou, Define.CompoundDrawablesDirection.Left);
        } else {
            holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_ok));
            Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_graydagou, Define.CompoundDrawablesDirection.Left);
        }
    }

    /**
     * Looks up the row's views once per holder and wires all four clickable views to the adapter's
     * sub-item click listener.
     */
    class ViewHolder extends FlexibleViewHolder {
        private TextView tvStatus, tvNavigation, tvCall, tvRightBottom, tvDistance, tvName;
        private ImageView ivPic, ivCancel;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvNavigation = (TextView) view.findViewById(R.id.tvNavigation);
            tvCall = (TextView) view.findViewById(R.id.tvCall);
            tvRightBottom = (TextView) view.findViewById(R.id.tvRightBottom);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvName = (TextView) view.findViewById(R.id.tvName);
            ivPic = (ImageView) view.findViewById(R.id.ivPic);
            ivCancel = (ImageView) view.findViewById(R.id.ivCancel);
            // The position is read when the tap happens, not when the row was bound, so it is the
            // holder's current place in the adapter.
            tvCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
            tvRightBottom.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
            tvNavigation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }
    }
}
