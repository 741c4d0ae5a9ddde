/*
 * Shows one quick-repair shop to a car owner as a FlexibleAdapter row: picture, name, distance,
 * address, order status, and an action button whose text and icon follow that status.
 * bindViewHolder first hides the status, cost and evaluation views and clears the editable rating
 * bar, then reopens only what the current model needs, because holders are reused across rows.
 * Taps on the call, action and evaluation-confirm views go to the adapter's sub-item click
 * listener with the row position. The editable bar writes the chosen stars back into the model.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.QuickRepairCarOwnerMode;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.StringFormatUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.util.List;

public class RepairCarOwnerItem extends AbstractFlexibleItem<RepairCarOwnerItem.ViewHolder> {
    /**
     * Shop and service this row shows; the rating listener set while binding writes the owner's
     * chosen stars into it.
     */
    private QuickRepairCarOwnerMode mode;

    public RepairCarOwnerItem(QuickRepairCarOwnerMode mode) {
        this.mode = mode;
    }

    public QuickRepairCarOwnerMode getMode() {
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
        return R.layout.item_repair_car_owner;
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
        // INVISIBLE, unlike GONE, keeps the call button's space, so the row layout does not shift
        // when there is no contact phone.
        if (TextUtils.isEmpty(mode.getContactPhone())) {
            holder.tvCall.setVisibility(View.INVISIBLE);
        } else {
            holder.tvCall.setVisibility(View.VISIBLE);
        }
        holder.tvName.setText(mode.getName());
        // A distance whose formatted text is exactly "0.00" is treated as unknown, and the label
        // is removed from the layout.
        String displayDistance = StringFormatUtils.formatScale2(mode.getDistance());
        if ("0.00".equals(displayDistance)) {
            holder.tvDistance.setVisibility(View.GONE);
        } else {
            holder.tvDistance.setVisibility(View.VISIBLE);
            holder.tvDistance.setText("距" + displayDistance + "公里");
        }
        holder.tvAddress.setText(mode.getAddress());
        String servicestatus = mode.getServicestatus();
        String serviceId = mode.getServiceId();
        // Resets to the no-service state before branching: each of these views that the branches
        // below may show is hidden here first, so a recycled holder does not keep another row's
        // status, cost or evaluation.
        holder.tvStatus.setVisibility(View.GONE);
        holder.layouteEvaluate.setVisibility(View.GONE);
        holder.layouteCost.setVisibility(View.GONE);
        // The listener of the row this holder showed before is dropped first, so the reset does
        // not write into that row.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        holder.ratingBar.setRating(0);
        // A non-empty service id switches the row to order mode. The status label is shown and the
        // action button defaults to cancel, which statuses 5 and 6 replace.
        if (!TextUtils.isEmpty(serviceId)) {
            holder.tvStatus.setVisibility(View.VISIBLE);
            holder.tvStatus.setText(getStatus(servicestatus));
            holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_cancel));
            Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_cha, Define.CompoundDrawablesDirection.Left);
            if ("5".equals(servicestatus)) {//待支付
                // Awaiting payment: the cost row shows the amount as given, and the button becomes
                // pay with a check icon.
                holder.layouteCost.setVisibility(View.VISIBLE);
                holder.tvCost.setText(mode.getCost());
                holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_pay));
                Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_dagou, Define.CompoundDrawablesDirection.Left);
            } else if ("6".equals(servicestatus)) {//待评价
                // Awaiting review: the evaluation row appears, and the button becomes OK with a
                // gray check icon.
                holder.layouteEvaluate.setVisibility(View.VISIBLE);
                holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_ok));
                Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_graydagou, Define.CompoundDrawablesDirection.Left);
                // Pending review: the bar shows the stars chosen so far, and each rating change is
                // written into this row's mode. The listener is set again on every bind with status
                // 6, so it writes to the current mode.
                holder.ratingBar.setRating(mode.getMyStar());
                holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        mode.setMyStar(rating);
                    }
                });
            }
        } else {
            // No service id: the button offers repair.
            holder.tvRightBottom.setText(context.getString(R.string.quick_repair_botton_repair));
            Define.setCompoundDrawables(context, holder.tvRightBottom, R.drawable.kuaixiu_xiuli, Define.CompoundDrawablesDirection.Left);
        }
        String starsNumber = mode.getStarsNumber();
        String totalNumber = mode.getTotalStars();
        // Made visible first, so a holder that hid this row for an earlier item shows it again
        // when this item has ratings.
        holder.layoutRatingBar.setVisibility(View.VISIBLE);
        // Average rating: both counts must be present and non-zero, otherwise the star row is
        // hidden; this also keeps a zero count out of the division below. Double.valueOf throws
        // NumberFormatException for text that is not a number.
        if (TextUtils.isEmpty(totalNumber) || TextUtils.isEmpty(starsNumber)) {
            holder.layoutRatingBar.setVisibility(View.GONE);
        } else {
            double starsNumberD = Double.valueOf(starsNumber);
            double totalNumberD = Double.valueOf(totalNumber);
            if (starsNumberD == 0 || totalNumberD == 0) {
                holder.layoutRatingBar.setVisibility(View.GONE);
            } else {
                // The value ArithmeticUtils.div gives for total stars and rating count is cut to
                // an int, so a 4.67 average shows 4 stars.
                int starsInt = (int) ArithmeticUtils.div(totalNumberD, starsNumberD);
                holder.startsView.setRating(starsInt);
            }
        }
    }

    /**
     * Maps a status code to the Chinese label shown in tvStatus: 0 awaiting acceptance, 1
     * accepted, 2 cancelled, 3 completed offline, 4 completed on the platform, 5 awaiting payment,
     * 6 awaiting review. Any other code gives an empty string. The code must not be null, because
     * a switch on a null String throws NullPointerException.
     */
    public static String getStatus(String status) {
        String statusDisplay = "";
        switch (status) {
            case "0":
                statusDisplay = "待接单";
                break;
            case "1":
                statusDisplay = "已接单";
                break;
            case "2":
                statusDisplay = "取消";
                break;
            case "3":
                statusDisplay = "线下完成";
                break;
            case "4":
                statusDisplay = "平台完成";
                break;
            case "5":
                statusDisplay = "待支付";
                break;
            case "6":
                statusDisplay = "待评价";
                break;
            default:
                statusDisplay = "";
        }
        return statusDisplay;
    }

    /**
     * Finds the views once per holder and wires the clickable ones. The read-only startsView shows
     * the shop's average, while ratingBar takes the owner's own rating.
     */
    class ViewHolder extends FlexibleViewHolder {
        private TextView tvStatus, tvCall, tvRightBottom, tvDistance, tvAddress, tvName,
                tvCost;
        private LinearLayout layoutRatingBar;
        private RatingBar startsView;
        private ImageView ivPic;
        private RelativeLayout layouteEvaluate, layouteCost;
        private TextView tvEvaluateConfirm;
        private RatingBar ratingBar;

        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            tvStatus = (TextView) view.findViewById(R.id.tvStatus);
            tvCall = (TextView) view.findViewById(R.id.tvCall);
            tvRightBottom = (TextView) view.findViewById(R.id.tvRightBottom);
            tvDistance = (TextView) view.findViewById(R.id.tvDistance);
            tvAddress = (TextView) view.findViewById(R.id.tvAddress);
            tvName = (TextView) view.findViewById(R.id.tvName);
            layoutRatingBar = (LinearLayout) view.findViewById(R.id.layoutRatingBar);
            startsView = (RatingBar) view.findViewById(R.id.startsView);
            startsView.setIsIndicator(true);
            startsView.setNumStars(5);
            ivPic = (ImageView) view.findViewById(R.id.ivPic);
            // Each forwarding listener passes the holder's adapter position, read at tap time, and
            // the tapped view, so the receiver tells call, action and confirm taps apart by view.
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
            layouteEvaluate = (RelativeLayout) view.findViewById(R.id.layouteEvaluate);
            layouteCost = (RelativeLayout) view.findViewById(R.id.layouteCost);
            tvCost = (TextView) view.findViewById(R.id.tvCost);
            tvEvaluateConfirm = (TextView) view.findViewById(R.id.tvEvaluateConfirm);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            ratingBar.setNumStars(5);
            // Step size 1 limits the owner's choice to whole stars out of five.
            ratingBar.setStepSize(1);
            ratingBar.setIsIndicator(false);
            tvEvaluateConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }
    }
}
