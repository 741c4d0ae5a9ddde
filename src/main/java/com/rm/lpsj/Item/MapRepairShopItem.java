/*
 * Binds one service station into a list row: its name, a distance label, a logo loaded through
 * Glide with a corner transform, an optional call button, and a star rating derived from two
 * string counts. The address line starts hidden on every bind, and only the ViewHolder's
 * toggleActivation shows it, for rows the adapter reports as selected. The go, call and navigation
 * buttons do nothing locally; each passes the current adapter position and its own view to the
 * adapter's sub-item click listener.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.ServiceStationModel;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.CornersTransform;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class MapRepairShopItem extends AbstractFlexibleItem<MapRepairShopItem.ViewHolder> {


    private ServiceStationModel model;

    public ServiceStationModel getModel() {
        return model;
    }

    public void setModel(ServiceStationModel model) {
        this.model = model;
    }

    public MapRepairShopItem(ServiceStationModel model) {
        this.model = model;
    }


    /**
     * Returns false for every argument, so not even the same instance compares equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_repair_shop;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        // Both views are reset on every bind because holders are recycled. The divider is never
        // shown again in this class, and the address is only revealed by toggleActivation.
        holder.line.setVisibility(View.GONE);
        holder.tvAddress.setVisibility(View.GONE);
        if (TextUtils.isEmpty(model.getContactPhone())) {
            // INVISIBLE rather than GONE keeps the button's space, so rows with and without a
            // contact phone keep the same layout.
            holder.tvCall.setVisibility(View.INVISIBLE);
        } else {
            holder.tvCall.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(model.getName());
        // The address text is set even though its view is hidden, so it is ready when selection
        // reveals it.
        holder.tvAddress.setText(model.getAddress());
        holder.tvDistance.setText("距" + model.getDistance() + "公里");
        Context mContext = holder.itemView.getContext();
        Glide.with(mContext).load(model.getPic()).transform(new CornersTransform(mContext, 0, 4.0F)).placeholder(R.drawable.ic_item_downloading).into(holder.ivLogo);
        String startsNumber = model.getStarsNumber();
        String totalNumber = model.getTotalStars();
        // Reset to VISIBLE first because the branches below can only hide the bar. Without this, a
        // recycled holder that once hid the bar would keep it hidden.
        holder.layoutRatingBar.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(totalNumber) || TextUtils.isEmpty(startsNumber)) {
            holder.layoutRatingBar.setVisibility(View.GONE);
        } else {
            // Double.valueOf throws NumberFormatException for a non-numeric string, and nothing
            // here catches it.
            double totalNumberD = Double.valueOf(totalNumber);
            double startsNumberD = Double.valueOf(startsNumber);
            // Either count being zero hides the bar, so neither operand passed to the division
            // below is ever zero.
            if (startsNumberD == 0 || totalNumberD == 0) {
                holder.layoutRatingBar.setVisibility(View.GONE);
            } else {
                // The result of ArithmeticUtils.div on the total and the star count is cast to
                // int, which drops the fraction toward zero: 4.7 becomes 4 and 0.9 becomes 0.
                int rate = (int) ArithmeticUtils.div(totalNumberD, startsNumberD);
                holder.startsView.setRating(rate);
            }
        }


    }

    class ViewHolder extends FlexibleViewHolder {

        private View view;
        private LinearLayout layoutRatingBar;
        private RatingBar startsView;
        private TextView tvName;
        private TextView tvAddress;
        private TextView tvDistance;
        private ImageView ivLogo;
        private TextView tGo;
        private TextView tvNavigation;
        private TextView tvCall;
        private View line;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            this.view = view;
            startsView = view.findViewById(R.id.startsView);
            // Indicator mode makes the rating bar display-only, so the user cannot change the
            // stars.
            startsView.setIsIndicator(true);
            layoutRatingBar = view.findViewById(R.id.layoutRatingBar);
            tvAddress = view.findViewById(R.id.tvAddress);
            tvDistance = view.findViewById(R.id.tvDistance);
            tvName = view.findViewById(R.id.tvName);
            line = view.findViewById(R.id.line);
            ivLogo = view.findViewById(R.id.ivLogo);
            tGo = view.findViewById(R.id.tGo);
            tvNavigation = view.findViewById(R.id.tvNavigation);
            tvCall = view.findViewById(R.id.tvCall);


            tGo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });

            tvCall.setOnClickListener(new View.OnClickListener() {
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
        }

        /**
         * After the library toggle, the address line follows the adapter's selection for this
         * position: shown when selected, hidden otherwise. The next bindViewHolder hides it again.
         */
        @Override
        public void toggleActivation() {
            super.toggleActivation();
            boolean selected = mAdapter.isSelected(getFlexibleAdapterPosition());
            if (selected)
                tvAddress.setVisibility(View.VISIBLE);
            else
                tvAddress.setVisibility(View.GONE);
        }
    }
}
