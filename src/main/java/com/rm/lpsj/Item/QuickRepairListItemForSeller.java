/*
 * Shows one service record in a seller's quick-repair list as a FlexibleAdapter row. The item
 * holds one record model, and bindViewHolder copies its picture, name, service time, payment text
 * and rating into the views that ViewHolder looked up once. stampToDate turns the service time
 * into either a month/day label or an hour:minute label. Which money, payment and evaluation views
 * appear depends on the record's status code.
 */
package com.rm.lpsj.Item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.R;
import com.rm.lpsj.model.RecordInfoListForSellerMode;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuickRepairListItemForSeller extends AbstractFlexibleItem<QuickRepairListItemForSeller.ViewHolder> {
    /**
     * Record this row displays; every value bindViewHolder writes comes from it.
     */
    private RecordInfoListForSellerMode mode;

    public QuickRepairListItemForSeller(RecordInfoListForSellerMode mode) {
        this.mode = mode;
    }

    public RecordInfoListForSellerMode getMode() {
        return mode;
    }

    /**
     * Returns false for every argument, itself included, so no two items of this class compare
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        return false;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.item_quick_repair_list_for_seller;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, ViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();
        // Glide shows the downloading placeholder until the record's picture has loaded.
        Glide.with(context).
                load(mode.getPic()).
                placeholder(R.drawable.ic_item_downloading).into(holder.ivPic);
        // TextUtils.isEmpty is true for both null and "", so a record with no name shows the
        // user's phone number instead.
        if (TextUtils.equals(mode.getName(), "") || TextUtils.isEmpty(mode.getName())) {
            holder.tvName.setText(mode.getUserPhone());
        } else {
            holder.tvName.setText(mode.getName());
        }
        // The service time must be decimal text of epoch milliseconds; Long.parseLong throws
        // NumberFormatException for null or non-numeric text.
        holder.tvTime.setText(stampToDate(Long.parseLong(mode.getServiceTime())));
        String servicestatus = mode.getStatus();
        String serviceId = mode.getId();
        // With an empty id none of the branches below run, and none runs for a status other than
        // 3, 4 or 6 either, so in those cases these views keep whatever the layout or an earlier
        // bind gave them.
        if (!TextUtils.isEmpty(serviceId)) {
            if (TextUtils.equals(servicestatus, "3")) {//线下完成
                // Completed offline: no amount is shown, the payment line reads "offline payment",
                // and the evaluation row and its divider are hidden.
                holder.tvMoney.setVisibility(View.GONE);
                holder.tvPayMoney.setText("线下支付");
                holder.layouteEvaluate.setVisibility(View.GONE);
                holder.viewLine1.setVisibility(View.GONE);
            } else if (TextUtils.equals(servicestatus, "4")) {//平台完成
                holder.tvMoney.setVisibility(View.VISIBLE);
                // A missing cost is shown as ¥0.00; otherwise the cost text is printed as given
                // after the ¥ sign, e.g. "25" gives ¥25 and "platform payment: ¥25".
                if(TextUtils.isEmpty(mode.getCost())||TextUtils.equals(mode.getCost(),"")){
                    holder.tvMoney.setText("¥0.00");
                    holder.tvPayMoney.setText("平台支付：¥0.00");
                }else{
                    holder.tvMoney.setText("¥"+mode.getCost());
                    holder.tvPayMoney.setText("平台支付：¥"+mode.getCost());
                }

                holder.layouteEvaluate.setVisibility(View.VISIBLE);
                holder.viewLine1.setVisibility(View.VISIBLE);
                holder.ratingBar.setIsIndicator(true);
                // Stars are truncated, not rounded, before display, so 3.7 becomes 3.
                int starsInt = (int) mode.getStars();
                holder.ratingBar.setRating(starsInt);
            } else if (TextUtils.equals(servicestatus, "6")) {
                holder.tvMoney.setVisibility(View.VISIBLE);
                if(TextUtils.isEmpty(mode.getCost())||TextUtils.equals(mode.getCost(),"")){
                    holder.tvMoney.setText("¥0.00");
                    holder.tvPayMoney.setText("平台支付：¥0.00");
                }else{
                    holder.tvMoney.setText("¥"+mode.getCost());
                    holder.tvPayMoney.setText("平台支付：¥"+mode.getCost());
                }
                holder.layouteEvaluate.setVisibility(View.GONE);
                holder.viewLine1.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Formats an epoch-millisecond time relative to the start of today in the device's default
     * time zone. Anything before local midnight prints as MM/dd, and anything from midnight on,
     * later days included, prints as HH:mm; e.g. 09:05 this morning prints "09:05". Returns "" if
     * formatting throws.
     */
    public static String stampToDate(Long lt) {
        String res = "";
        //得到当日的时间戳
        Calendar c = Calendar.getInstance();
        // Zeroing hour, minute, second and millisecond moves the calendar to 00:00:00.000 today,
        // which is the boundary between the two formats.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        Long today = c.getTimeInMillis();
        SimpleDateFormat simpleDateFormat;
        if (lt < today) {//之前的时间
            simpleDateFormat = new SimpleDateFormat("MM/dd");
        } else {//今日的时间
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }
        Date date = new Date(lt);
        try {
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Looks up the row's views once per holder; the rating bar is fixed at five stars and is
     * read-only.
     */
    class ViewHolder extends FlexibleViewHolder {
        private TextView tvTime,tvPayMoney,tvMoney,tvName;
        private View viewLine1;
        private ImageView ivPic;
        private RelativeLayout layouteEvaluate,layouteCost;
        private TextView tvCost;
        private RatingBar ratingBar;
        public ViewHolder(View view, FlexibleAdapter adapter) {
            super(view, adapter);
            viewLine1=view.findViewById(R.id.viewLine1);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvMoney = (TextView) view.findViewById(R.id.tvMoney);
            tvPayMoney = (TextView) view.findViewById(R.id.tvPayMoney);
            tvName = (TextView) view.findViewById(R.id.tvName);
            ivPic = (ImageView) view.findViewById(R.id.ivPic);
            layouteEvaluate = (RelativeLayout) view.findViewById(R.id.layouteEvaluate);
            layouteCost = (RelativeLayout) view.findViewById(R.id.layouteCost);
            tvCost = (TextView) view.findViewById(R.id.tvCost);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
            ratingBar.setNumStars(5);
            ratingBar.setIsIndicator(true);
        }
    }
}
