/*
 * Shows one quick-repair order to the shop owner and lets them act on it: call or navigate to the
 * customer, take or cancel the order, and record an offline or online payment. The order model
 * arrives through the arguments bundle, is read in iniBundle, and iniData draws the screen from
 * its status code. Every button goes through onClick. The network replies are posted back through
 * handler, and most of them end by asking the parent QuickRepairShopOwnerFragment, found through
 * MainActivity, to swap this view back to the order list. Only the take-order reply keeps this
 * screen, changing the local status and redrawing.
 */
package com.rm.lpsj.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.activity.me.RecordsActivity;
import com.rm.lpsj.model.QuickRepairShopOwnerMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StringFormatUtils;
import com.dradabex.baselibrary.control.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class QuickRepairShopOwnerDetailFragment extends BaseLpFragment implements View.OnClickListener {
    private static final String ARG_PARAM1 = "QuickRepairShopOwnerMode";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The order shown here. It is set once from the arguments and changed locally only when the
     * take-order request succeeds.
     */
    private QuickRepairShopOwnerMode model;
    //分别是返回键，状态，电话，右下角提示，距离，名字，图片，金额布局，金额输入框，现金按钮，分割线，支付布局，线下支付，线上支付,导航
    private RelativeLayout layoutBack, layouteMoney;
    private TextView tvStatus, tvCall, tvRightBottom, tvDistance, tvName, tvCash, tvCashPay, tvOnLinePay, tvNavigation;
    private ImageView ivPic;
    private EditText etMoney;
    private View line1;
    private LinearLayout layoutPayType;

    /**
     * The order is stored under ARG_PARAM1 and param2 under ARG_PARAM2, but iniBundle reads back
     * only the order.
     */
    public static QuickRepairShopOwnerDetailFragment newInstance(QuickRepairShopOwnerMode mode, String param2) {
        QuickRepairShopOwnerDetailFragment fragment = new QuickRepairShopOwnerDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PARAM1, mode);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Assumes the host activity is MainActivity. The parent fragment it returns is what swaps
        // the list and detail views and opens navigation, so call and navigation do nothing when
        // it is null.
        MainActivity mainActivity = (MainActivity) mActivity;
        QuickRepairShopOwnerFragment shopOwnerFragment = (QuickRepairShopOwnerFragment) mainActivity.getQuickRepairShopOwnerFragment();
        switch (v.getId()) {
            case R.id.layoutBack:
                backToList();
                break;
            case R.id.tvCall:
                if (shopOwnerFragment != null) {
                    AppUtil.tell(getContext(), model.getUserPhone());
                }
                break;
            case R.id.tvRightBottom:
                //状态：0,待接单  1,已接单  2,取消
                //3，线下完成
                //4，平台完成
                //5，待支付
                //6，待评价
                tvRightBottomClick();
                break;
            // The tvCash button submits the typed amount as an online payment, while tvOnLinePay
            // below only reveals the amount entry area, and tvCashPay records an offline payment.
            case R.id.tvCash:
                payOnLine();
                break;
            case R.id.tvCashPay:
                payOffLineToNet();
                break;
            case R.id.tvNavigation:
                if (shopOwnerFragment != null) {
                    shopOwnerFragment.toAmapApp(model.getUserLatitude(), model.getUserLongitude());
                }
                break;
            case R.id.tvOnLinePay:
                // Showing the amount layout is the first step of online payment; the amount is
                // sent only when tvCash is tapped next.
                layouteMoney.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Routes the bottom button by the current status: "0" takes the order, "1" cancels it, "5"
     * only shows a wait-for-payment toast, and every other code does nothing. A null status would
     * throw NullPointerException from the String switch.
     */
    private void tvRightBottomClick() {
        //状态：0,待接单  1,已接单  2,取消
        //3，线下完成
        //4，平台完成
        //5，待支付
        //6，待评价
        String status = model.getStatus();
        switch (status) {
            case "0":
                takeOrderToNet(model);
                break;
            case "1":
                cancelOrderToNet(model.getId());
                break;
            case "5":
                ToastUtils.toast(getContext(), "请等待客户付款！");
                break;
            case "2":
            case "3":
            case "4":
            case "6":
                break;
        }
    }

    /**
     * Sends the order id to the take-order endpoint. On success it stays on this screen instead of
     * returning to the list.
     */
    private void takeOrderToNet(final QuickRepairShopOwnerMode mode) {
        Map<String, String> map = new HashMap<>();
        map.put("id", mode.getId());
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "", "httpif/objQuickService/takeQuickService", map, new OkHttpCallBack<String>(getContext()) {

            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The local status becomes "1" so the next tap on the bottom button goes
                        // to the cancel branch instead of taking the order again, and the screen
                        // is drawn again as for an accepted order.
                        model.setStatus("1");
                        iniData();
                    }
                });
            }
        });
    }

    /**
     * Cancels with the order id and a fixed type of "2". On success the detail screen is replaced
     * by the list, so the cancelled order is not redrawn here.
     */
    private void cancelOrderToNet(String id) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", id);
        map.put("type", "2");
        post(LpAppliction.getInstance().getApplicationContext(), true, false, "", "httpif/objQuickService/cancelQuickService", map, new OkHttpCallBack<String>(getContext()) {

            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        backToList();
                    }
                });
            }
        });
    }

    /**
     * Shared exit used by the back button, by cancel, by online payment and by both buttons of the
     * finish dialog. When the parent fragment is not found nothing happens and this screen stays.
     */
    private void backToList() {
        MainActivity mainActivity = (MainActivity) mActivity;
        QuickRepairShopOwnerFragment shopOwnerFragment = (QuickRepairShopOwnerFragment) mainActivity.getQuickRepairShopOwnerFragment();
        if (shopOwnerFragment != null) {
            shopOwnerFragment.showListFragment();
        }
    }

    @Override
    public void iniBundle(Bundle bundle) {
        // model stays null if the bundle lacks ARG_PARAM1, and iniData and the button handlers
        // would then throw NullPointerException on it.
        model = (QuickRepairShopOwnerMode) bundle.getSerializable(ARG_PARAM1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quick_repair_shop_owner_detail, container, false);
        // Views must be found before listeners are set and before iniData fills them, so these
        // three calls keep this order.
        iniView(view);
        iniListener();
        iniData();
        return view;
    }

    private void iniView(View view) {
        layoutBack = (RelativeLayout) view.findViewById(R.id.layoutBack);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvCall = (TextView) view.findViewById(R.id.tvCall);
        tvRightBottom = (TextView) view.findViewById(R.id.tvRightBottom);
        tvDistance = (TextView) view.findViewById(R.id.tvDistance);
        tvName = (TextView) view.findViewById(R.id.tvName);
        ivPic = (ImageView) view.findViewById(R.id.ivPic);
        layouteMoney = (RelativeLayout) view.findViewById(R.id.layouteMoney);
        etMoney = (EditText) view.findViewById(R.id.etMoney);
        tvCash = (TextView) view.findViewById(R.id.tvCash);
        line1 = view.findViewById(R.id.line1);
        layoutPayType = (LinearLayout) view.findViewById(R.id.layoutPayType);
        tvCashPay = (TextView) view.findViewById(R.id.tvCashPay);
        tvOnLinePay = (TextView) view.findViewById(R.id.tvOnLinePay);
        tvNavigation = (TextView) view.findViewById(R.id.tvNavigation);
    }

    private void iniListener() {
        tvNavigation.setOnClickListener(this);
        tvCall.setOnClickListener(this);
        tvRightBottom.setOnClickListener(this);
        layoutBack.setOnClickListener(this);
        tvCashPay.setOnClickListener(this);
        tvOnLinePay.setOnClickListener(this);
        tvCash.setOnClickListener(this);
    }

    /**
     * Redraws the whole screen from model and can be called again, as the take-order reply does.
     * It first puts the views in the accepted-order layout: amount entry hidden, default button
     * text with the grey tick, pay options shown. Then it overrides by status: "0" hides the pay
     * options and shows the take-order text and icon, and "2" to "6" hide the pay options but keep
     * the default text. Because of this reset, a redraw after a status change does not keep the
     * pay options or button look of the old status.
     */
    private void iniData() {
        Context context = LpAppliction.getInstance().getApplicationContext();
        // Nothing is drawn at all when the application context is null.
        if (context != null) {
            Glide.with(getContext()).load(model.getPic())
                    .placeholder(R.drawable.ic_item_downloading)
                    .into(ivPic);
            tvName.setText(model.getUserName());
            String displayDistance = StringFormatUtils.formatScale2(model.getDistance());
            // A distance that formats to "0.00" is hidden with INVISIBLE, which keeps its space in
            // the layout. Any other value is shown, so a formatted "3.50" reads 距3.50公里.
            if ("0.00".equals(displayDistance)) {
                tvDistance.setVisibility(View.INVISIBLE);
            } else {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText("距" + displayDistance + "公里");
            }
            //状态：0,待接单  1,已接单  2,取消
            //3，线下完成
            //4，平台完成
            //5，待支付
            //6，待评价
            String statusValue = model.getStatus();
            tvStatus.setText(getStatus(statusValue));
            //非待接单状态
            layouteMoney.setVisibility(View.GONE);
            tvRightBottom.setText(context.getString(R.string.quick_repair_botton_ok));
            line1.setVisibility(View.VISIBLE);
            layoutPayType.setVisibility(View.VISIBLE);
            Define.setCompoundDrawables(context, tvRightBottom, R.drawable.kuaixiu_graydagou, Define.CompoundDrawablesDirection.Left);
            if ("0".equals(statusValue)) {
                //待接单
                line1.setVisibility(View.GONE);
                layoutPayType.setVisibility(View.GONE);
                tvRightBottom.setText(context.getString(R.string.quick_repair_botton_orders));
                Define.setCompoundDrawables(context, tvRightBottom, R.drawable.kuaixiu_jiedan, Define.CompoundDrawablesDirection.Left);
            } else if ("2".equals(statusValue)
                    || "3".equals(statusValue)
                    || "4".equals(statusValue)
                    || "5".equals(statusValue)
                    || "6".equals(statusValue)) {
                line1.setVisibility(View.GONE);
                layoutPayType.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps a status code to its display label. Codes outside "0" to "6" give an empty string, and
     * a null code throws NullPointerException.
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
        }
        return statusDisplay;
    }

    /**
     * Records an offline payment for the order. On success a finish dialog is shown instead of
     * going straight back to the list.
     */
    private void payOffLineToNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", model.getId());
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "",
                "httpif/objQuickService/payOffline", map, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showOrderFinishDialog();
                    }
                });
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. Both buttons return to the
     * list, and "去查看" also opens the repair-record page in RecordsActivity.
     */
    private void showOrderFinishDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage("订单已完成，请到快修记录中查看");
        alertDialogBuilder.setPositiveButton("去查看",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        backToList();
                        RecordsActivity.actionStart(getContext(), "www/repairRecord_x.html", "快修记录");
                    }
                });
        alertDialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                backToList();
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Validates the typed amount before sending. Empty text after trimming gives one toast, and
     * text that does not parse to a positive number gives another. For "12.5" the check passes,
     * and the trimmed text itself, not the parsed double, is what gets sent.
     */
    private void payOnLine() {
        String cost = etMoney.getText().toString().trim();
        if (TextUtils.isEmpty(cost)) {
            ToastUtils.toast(getContext(), "请先输入金额");
            return;
        }
        // NaN is the fallback, so a failed parse leaves a value that the positive check below
        // rejects.
        double costValue = Double.NaN;
        try {
            costValue = Double.parseDouble(cost);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The test is written as a negation so that zero, negative amounts, "NaN" and text that
        // is not a number (such as a lone ".") are all rejected.
        if (!(costValue > 0)) {
            ToastUtils.toast(getContext(), "输入的金额必须大于0");
            return;
        }
        payOnLineToNet(cost);
    }

    /**
     * Sends the order id and the amount as text. On success it returns to the list.
     */
    private void payOnLineToNet(String cost) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("id", model.getId());
        map.put("cost", cost);
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "",
                "httpif/objQuickService/payOnline", map, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {
            }

            @Override
            public void onResponse(String data) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        backToList();
                    }
                });
            }
        });
    }
}
