/*
 * Shows one service record for a buyer: picture, name, address, service time, the payment and
 * rating area that fits the record's status, and the shop's star rating. bindViewHolder reads
 * everything from the RecordInfoListForBuyerMode given to the constructor. Statuses "3", "4" and
 * "6" each set their own mix of cost, rating and bottom views, and in status "6" the rating bar
 * writes the user's stars back into that model. Taps on the quick repair and evaluate-confirm
 * texts go to the adapter's sub-click listener, and stampToDate turns the service time into a
 * short time or date text.
 */
package com.rm.lpsj.Item;

import android.annotation.SuppressLint;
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
import com.rm.lpsj.model.RecordInfoListForBuyerMode;
import com.dradabex.baselibrary.control.ArithmeticUtils;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;
import eu.davidea.viewholders.FlexibleViewHolder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QuickRepairListItemForBuyer extends AbstractFlexibleItem<QuickRepairListItemForBuyer.ViewHolder>{
    private RecordInfoListForBuyerMode mode;

    public QuickRepairListItemForBuyer(RecordInfoListForBuyerMode mode) {
        this.mode = mode;
    }

    public RecordInfoListForBuyerMode getMode() {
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
        return R.layout.item_quick_repair_list_for_buyer;
    }

    @Override
    public ViewHolder createViewHolder(View view, FlexibleAdapter adapter) {
        return new ViewHolder(view, adapter);
    }

    @Override
    public void bindViewHolder(FlexibleAdapter adapter, final ViewHolder holder, int position, List payloads) {
        Context context = holder.itemView.getContext();

        Glide.with(context).load(mode.getPic())
                .placeholder(R.drawable.ic_item_downloading)
                .into(holder.ivPic);
        holder.tvName.setText(mode.getName());
        holder.tvAddress.setText(mode.getAddress());
        // The service time string is parsed as epoch milliseconds; an empty or non-numeric value
        // makes parseLong throw NumberFormatException.
        holder.tvTime.setText(stampToDate(Long.parseLong(mode.getServiceTime())));

        String serviceStatus = mode.getStatus();
        String serviceId = mode.getId();
        String isQuickService = mode.getIsQuickService();
        // A recycled holder keeps the listener of the row it showed before; it is dropped first so
        // the rating set below does not write into that row.
        holder.ratingBar.setOnRatingBarChangeListener(null);
        // Only a record with a non-empty id and status "3", "4" or "6" changes the status views.
        // In any other case they keep whatever the recycled holder showed last.
        if(!TextUtils.isEmpty(serviceId)){
            // Status "3" shows the text for offline payment instead of an amount, and hides the
            // cost, the rating area and the confirm button.
            if(TextUtils.equals(serviceStatus,"3")){
                holder.tvMoney.setVisibility(View.GONE);
                holder.tvPayMoney.setText("线下支付");
                holder.layouteEvaluate.setVisibility(View.GONE);
                holder.viewLine1.setVisibility(View.GONE);
                holder.tvEvaluateConfirm.setVisibility(View.GONE);

                // The bottom bar and its divider show only for a quick service ("1"). A value
                // other than "0" or "1" leaves both as they were.
                if(TextUtils.equals(isQuickService,"0")){
                    holder.viewLine3.setVisibility(View.GONE);
                    holder.rlBottom.setVisibility(View.GONE);
                }else if(TextUtils.equals(isQuickService,"1")){
                    holder.viewLine3.setVisibility(View.VISIBLE);
                    holder.rlBottom.setVisibility(View.VISIBLE);
                }

            }else if(TextUtils.equals(serviceStatus,"4")){
                holder.tvMoney.setVisibility(View.VISIBLE);
                // An empty cost shows ¥0.00 in both texts; otherwise the cost string follows the ¥
                // sign as given, with no reformatting.
                if(!TextUtils.isEmpty(mode.getCost()) && !TextUtils.equals(mode.getCost(),"")){
                    holder.tvMoney.setText("¥" + mode.getCost());
                    holder.tvPayMoney.setText("平台支付：¥" + mode.getCost());
                }else{
                    holder.tvMoney.setText("¥0.00");
                    holder.tvPayMoney.setText("平台支付：¥0.00");
                }

                holder.layouteEvaluate.setVisibility(View.VISIBLE);
                holder.viewLine1.setVisibility(View.VISIBLE);
                if(TextUtils.equals(isQuickService,"0")){
                    holder.viewLine3.setVisibility(View.GONE);
                    holder.rlBottom.setVisibility(View.GONE);
                }else if(TextUtils.equals(isQuickService,"1")){
                    holder.viewLine3.setVisibility(View.VISIBLE);
                    holder.rlBottom.setVisibility(View.VISIBLE);
                    holder.tvQuickRepair.setVisibility(View.VISIBLE);
                    holder.tvEvaluateConfirm.setVisibility(View.GONE);
                }
                holder.ratingBar.setIsIndicator(true);
                // Stars are cut to a whole number before display, so a stored 3.7 shows 3 stars.
                int starsInt = (int)mode.getStars();
                holder.ratingBar.setRating(starsInt);
            }else if(TextUtils.equals(serviceStatus,"6")){
                holder.tvMoney.setVisibility(View.VISIBLE);
                if(!TextUtils.isEmpty(mode.getCost()) && !TextUtils.equals(mode.getCost(),"")){
                    holder.tvMoney.setText("¥" + mode.getCost());
                    holder.tvPayMoney.setText("平台支付：¥" + mode.getCost());
                }else{
                    holder.tvMoney.setText("¥0.00");
                    holder.tvPayMoney.setText("平台支付：¥0.00");
                }

                if(TextUtils.equals(isQuickService,"0")){
                    holder.tvQuickRepair.setVisibility(View.GONE);
                }else if(TextUtils.equals(isQuickService,"1")){
                    holder.tvQuickRepair.setVisibility(View.VISIBLE);
                }
                holder.viewLine3.setVisibility(View.VISIBLE);
                holder.rlBottom.setVisibility(View.VISIBLE);

                holder.layouteEvaluate.setVisibility(View.VISIBLE);
                holder.viewLine1.setVisibility(View.VISIBLE);
                holder.tvEvaluateConfirm.setVisibility(View.VISIBLE);

                // Whole stars only, starting from the stars this row holds (0 until the user
                // picks some). Each change is written back into mode through setStars.
                holder.ratingBar.setStepSize((float)1.0);
                holder.ratingBar.setIsIndicator(false);
                holder.ratingBar.setRating(mode.getStars());
                holder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        mode.setStars(rating);
                    }
                });
            }
        }

        String starsNumber = mode.getShopStarsNumber();
        String totalNumber = mode.getShopTotalStars();

        // Set visible first, so a holder recycled from a row that hid the shop rating shows it
        // again when this row has usable numbers.
        holder.layoutRatingBar.setVisibility(View.VISIBLE);
        // Either number being empty or zero hides the shop rating, and the zero check keeps a zero
        // count out of the division below. Double.valueOf throws NumberFormatException on
        // non-numeric text.
        if(TextUtils.isEmpty(totalNumber) || TextUtils.isEmpty(starsNumber)){
            holder.layoutRatingBar.setVisibility(View.GONE);
        }else{
            double starsNumberD = Double.valueOf(starsNumber);
            double totalNumberD = Double.valueOf(totalNumber);
            if(starsNumberD == 0|| totalNumberD == 0){
                holder.layoutRatingBar.setVisibility(View.GONE);
            }else{
                //以星星数为单位，展示星星
                double stars = ArithmeticUtils.div(totalNumberD,starsNumberD);
                // The value from ArithmeticUtils.div(total, count) is truncated toward zero before
                // it is set, so fractions of a star are dropped.
                int starsInt = (int)stars;
                holder.startsView.setRating(starsInt);
            }
        }
    }

    @SuppressLint("WrongViewCast")
    class ViewHolder extends FlexibleViewHolder {
        private RelativeLayout layouteEvaluate;
        private RelativeLayout layouteCost;
        private TextView tvAddress;
        private TextView tvTime;
        private TextView tvMoney;
        private TextView tvPayMoney;
        private ImageView ivPic;
        private TextView tvName;
        private TextView tvQuickRepair;
        private TextView tvEvaluateConfirm;
        private TextView tvCost;
        private LinearLayout layoutRatingBar;
        private RatingBar startsView;

        private View viewLine1;
        private RatingBar ratingBar;
        private View viewLine3;
        private RelativeLayout rlBottom;

        public ViewHolder(View view, final FlexibleAdapter adapter) {
            super(view, adapter);
            viewLine1 = view.findViewById(R.id.viewLine1);
            viewLine3 = view.findViewById(R.id.viewLine3);
            rlBottom = (RelativeLayout)view.findViewById(R.id.rlBottom);
            tvTime = (TextView)view.findViewById(R.id.tvTime);
            tvMoney = (TextView)view.findViewById(R.id.tvMoney);
            tvPayMoney = (TextView)view.findViewById(R.id.tvPayMoney);
            tvQuickRepair = (TextView)view.findViewById(R.id.tvQuickRepair);
            tvAddress = (TextView)view.findViewById(R.id.tvAddress);
            tvName = (TextView)view.findViewById(R.id.tvName);
            layoutRatingBar = (LinearLayout)view.findViewById(R.id.layoutRatingBar);
            startsView = (RatingBar)view.findViewById(R.id.startsView);
            // startsView only displays the shop's stars, out of 5. ratingBar is the buyer's own
            // rating and is configured per status in bindViewHolder.
            startsView.setIsIndicator(true);
            startsView.setNumStars(5);
            ivPic = (ImageView)view.findViewById(R.id.ivPic);
            // Quick repair and evaluate-confirm taps go to the same callback with the position and
            // the tapped view. The receiver tells them apart by view id, and after a status "6"
            // rating it can read the chosen stars through getMode().getStars().
            tvQuickRepair.setOnClickListener(new View.OnClickListener() {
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
            tvEvaluateConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.mItemSubClickListener.onItemSubClick(getFlexibleAdapterPosition(), v);
                }
            });
        }
    }

    /**
     * Compares epoch milliseconds with midnight today in the device's default time zone. Anything
     * before midnight is formatted as month/day "MM/dd", and anything from midnight on, later days
     * included, as "HH:mm". For example, a service at 09:05 today shows "09:05".
     */
    public static String stampToDate(Long lt) {
        String res = "";
        Long today = 0L;
        Date date = null;

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        today = c.getTimeInMillis();

        //判断服务时间是否是当日，如果是，不显示日期
        SimpleDateFormat simpleDateFormat = null;
        if(lt < today){
            simpleDateFormat = new SimpleDateFormat("MM/dd");
        }else{
            simpleDateFormat = new SimpleDateFormat("HH:mm");
        }

        date = new Date(lt);
        // Any exception from formatting is printed, and the method then returns the empty string
        // it started with.
        try {
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
