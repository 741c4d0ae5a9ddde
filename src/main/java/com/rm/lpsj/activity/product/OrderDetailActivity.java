/*
 * Shows one order and lets the user act on it. iniData either first reports a finished payment
 * (payState 0) through payOkToNet, or loads the order directly. Each successful load runs rushUI,
 * which fills the text fields, sets the status label and buttons in rushStatus, and rebuilds the
 * goods list. Buttons send changeOrder requests, open a logistics page or show PayMoneyDialog, and
 * goods rows request refunds. The loaded order is kept in mode for the click and pay handlers, and
 * payment results arrive as PayEvent on the EventBus from iniListener until onDestroy.
 */
package com.rm.lpsj.activity.product;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.igexin.sdk.GTServiceManager;
import com.rm.lpsj.Item.OrderDetailItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.WebViewActivity;
import com.rm.lpsj.dialog.PayMoneyDialog;
import com.rm.lpsj.model.OrderDetailMode;
import com.rm.lpsj.model.OrderGoodsMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.event.PayEvent;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 订单详情
 */
public class OrderDetailActivity extends BaseLpActivity implements View.OnClickListener, FlexibleAdapter.OnItemSubClickListener, PayMoneyDialog.OnPayClickListener {
    private TextView tvUserName;
    private TextView tvUserPhone;
    private TextView tvAddress;
    private TextView tvOrderCode;
    private TextView tvCreateTime;
    private TextView tvPayTime;
    private TextView tvSendTime;
    private TextView tvStatus;
    private TextView tvRealCost;
    private TextView tvPoints;
    private TextView tvExpressCost;
    private TextView tvConfirm;
    private TextView tvLogistics;
    private TextView tvPay;
    private TextView tvCancel;
    private String orderId;
    private RelativeLayout rlphone;
    private TextView tvExpressCompany;
    private TextView tvExpressNumber;
    private LinearLayout layoutTop4;
    private LinearLayout layoutTop3;
    private FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    private RelativeLayout layoutBottom;
    private RecyclerView mRecyclerView;

    /**
     * Last order passed to rushUI; null until the first detail load succeeds, which is why the pay
     * button checks it before opening the dialog.
     */
    private OrderDetailMode mode;//全局传值
    /**
     * Adapter position of the goods row whose refund request is in flight; written in
     * onItemSubClick and read back when the refund reply arrives.
     */
    private int currentPostion = 0;//当前操作的商品位置
    /**
     * Set when a PAY_TYPE_WX payment starts so onResume reloads the order once on return; a
     * successful PayEvent of that type clears it, since confirmToNet then reloads by itself.
     */
    private boolean hadPayWx = false;//是否手机上微信支付
    /**
     * Read from the starting intent, -3 when the extra is absent; only 0 changes iniData, making
     * it report the payment before loading.
     */
    private int payState = -3;

    /**
     * Starts the screen for one order id; callers pass payState 0 to have the order marked paid on
     * the server before it is shown.
     */
    public static void actionStart(Context context, String orderId, int payState) {
        Intent starter = new Intent(context, OrderDetailActivity.class);
        starter.putExtra("orderId", orderId);
        starter.putExtra("payState", payState);

        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {
        orderId = intent.getStringExtra("orderId");
        payState = intent.getIntExtra("payState", -3);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("订单详情");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvOrderCode = (TextView) findViewById(R.id.tvOrderCode);
        tvCreateTime = (TextView) findViewById(R.id.tvCreateTime);
        tvPayTime = (TextView) findViewById(R.id.tvPayTime);
        tvSendTime = (TextView) findViewById(R.id.tvSendTime);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvRealCost = (TextView) findViewById(R.id.tvRealCost);
        tvPoints = (TextView) findViewById(R.id.tvPoints);
        tvExpressCost = (TextView) findViewById(R.id.tvExpressCost);
        tvConfirm = (TextView) findViewById(R.id.tvConfirm);
        tvLogistics = (TextView) findViewById(R.id.tvLogistics);
        tvPay = (TextView) findViewById(R.id.tvPay);
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        rlphone = (RelativeLayout) findViewById(R.id.rlphone);
        tvExpressCompany = (TextView) findViewById(R.id.tvExpressCompany);
        tvExpressNumber = (TextView) findViewById(R.id.tvExpressNumber);
        layoutTop4 = (LinearLayout) findViewById(R.id.layoutTop4);
        layoutTop3 = (LinearLayout) findViewById(R.id.layoutTop3);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        layoutBottom = (RelativeLayout) findViewById(R.id.layoutBottom);


        //List
      LinearLayoutManager linearLayoutManager= new LinearLayoutManager(GTServiceManager.context) {
            // Returning false stops the RecyclerView from scrolling vertically on its own.
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Tells RecyclerView that adapter changes never change its own size, so item updates can
        // skip a full relayout.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            // Reusing the same ViewHolder lets notifyItemChanged after a refund rebind the row in
            // place instead of animating a swapped holder.
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });


        //给itemview设置分割线
        mRecyclerView.addItemDecoration(new FlexibleItemDecoration(this)
                .withDivider(R.drawable.divider)
                .withDrawOver(true));

        //初始化adapp
        mAdapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(),this);
        /*
        (optional) 这两个方法启动默认动画
         */
        mAdapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void iniListener() {
        // Registration here pairs with the unregister in onDestroy; onEvenPay only receives
        // PayEvent between the two.
        EventBus.getDefault().register(this);
        tvConfirm.setOnClickListener(this);
        tvLogistics.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        rlphone.setOnClickListener(this);
    }

    @Override
    public void iniData() {
        //获取数据
        if (payState == 0) {
            // A just-finished payment is reported first; payOkToNet loads the details once the
            // server replies.
            payOkToNet();
        } else {
            getOrderDetailFromNet();
        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this,R.color.colorPrimaryDark);
    }

    //=========================================联网获取数据==============================================
    private void getOrderDetailFromNet() {
        String url = "httpif/orders/orderDetail";
        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        // Posts the order id. A non-null result is rendered with rushUI on the UI thread, and a
        // null result only closes the progress dialog.
        post(true, true, "", url, map, new OkHttpCallBack<OrderDetailMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(final OrderDetailMode data) {
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            rushUI(data);
                        }
                    });

                }
            }
        });
    }

    /**
     * Stores the order in mode and fills every field. Time fields are epoch-millisecond strings
     * converted by stampToDate, and a view keeps its old text when its field is empty.
     */
    private void rushUI(OrderDetailMode mode) {
        this.mode = mode;
        tvExpressCost.setText(mode.getExpressCost());
        tvUserName.setText(mode.getConsignee());
        tvUserPhone.setText(mode.getConsigneePhone());
        tvAddress.setText(mode.getConsigneeAddress());
        tvOrderCode.setText(mode.getOrderCode());
        if (!TextUtils.isEmpty(mode.getCreateTime())) {
            tvCreateTime.setText(stampToDate(Long.parseLong(mode.getCreateTime())));
        }
        if (!TextUtils.isEmpty(mode.getPayTime())) {
            tvPayTime.setText(stampToDate(Long.parseLong(mode.getPayTime())));
        }
        if (!TextUtils.isEmpty(mode.getSendTime())) {
            tvSendTime.setText(stampToDate(Long.parseLong(mode.getSendTime())));
        }

        // The points line is total minus actual payment, each 0 when empty; e.g. total "100.00"
        // and paid "85.5" gives ArithmeticUtils.sub(100.0, 85.5, 2), shown as "14.5".
        double d_totalprice = 0;
        double d_actualpayment = 0;
        if (!TextUtils.isEmpty(mode.getTotalPrice())) {
            d_totalprice = Double.valueOf(mode.getTotalPrice());
        }
        if (!TextUtils.isEmpty(mode.getActualPayment())) {
            d_actualpayment = Double.valueOf(mode.getActualPayment());
        }
        double money = ArithmeticUtils.sub(d_totalprice, d_actualpayment, 2);
        tvPoints.setText(String.valueOf(money));

        tvExpressCost.setText(mode.getExpressCost());
        tvRealCost.setText(mode.getActualPayment());
        // Status and list come last; addToListView ends by closing the progress dialog shown by
        // the request.
        rushStatus(mode);
        rushProductsListView(mode);

    }

    private void rushProductsListView(OrderDetailMode mode) {
        List<AbstractFlexibleItem> items = makeUpItems(mode.getPayStatus(),mode.getOrderStatus(),mode.getOrderGoodsList());
        addToListView(items);
    }

    /**
     * Wraps each goods entry in an OrderDetailItem carrying the order's pay and order status. It
     * returns null, not an empty list, when there are no goods.
     */
    private List<AbstractFlexibleItem> makeUpItems(String payStatus, String orderStatus, List<OrderGoodsMode> datas) {
        List<AbstractFlexibleItem> items = null;
        if (datas != null && datas.size() > 0) {
            items = new ArrayList<>();
            for (OrderGoodsMode mode:datas) {
                OrderDetailItem item = new OrderDetailItem(mode);
                item.setOrderStatus(orderStatus);
                item.setPayStatus(payStatus);
                items.add(item);
            }
        }
        return items;
    }

    private void addToListView(List<AbstractFlexibleItem> items) {
        // A null list leaves the adapter's current rows in place; on either path the progress
        // dialog is closed.
        if (items == null) {
            closeProgressDialog();
        } else {
            mAdapter.updateDataSet(items);
            closeProgressDialog();
        }
    }

    /**
     * 可以这样理解
     0购物车
     1待付款
     2-0待付款
     2-1支付成功 待发货
     2-其他 支付中
     3待收货
     4完成
     5退款
     * @param mode
     */
    private void rushStatus(OrderDetailMode mode) {
        // Every action button and both express rows are hidden and layoutBottom shown first, so
        // each case turns on only what it needs and a reload never keeps buttons from an earlier
        // status.
        String orderStatus = mode.getOrderStatus();
        tvConfirm.setVisibility(View.GONE);
        tvLogistics.setVisibility(View.GONE);
        tvCancel.setVisibility(View.GONE);
        tvPay.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.VISIBLE);
        layoutTop3.setVisibility(View.GONE);
        layoutTop4.setVisibility(View.GONE);
        switch (orderStatus) {
            case "0":
                tvStatus.setText("购物车");
                break;
            case "1":
                tvStatus.setText("待付款");
                tvCancel.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.VISIBLE);
                break;
            case "2":
                // Order status "2" is split by pay status: "0" is still unpaid with cancel and
                // pay, "1" is paid and awaiting shipment, and any other value shows as paying. The
                // last two hide the bottom bar.
                String payStatus = mode.getPayStatus();
                if ("0".equals(payStatus)) {
                    tvStatus.setText("待付款");
                    tvCancel.setVisibility(View.VISIBLE);
                    tvPay.setVisibility(View.VISIBLE);
                } else if ("1".equals(payStatus)){
                    tvStatus.setText("待发货");
                    layoutBottom.setVisibility(View.GONE);
                } else {
                    tvStatus.setText("支付中");
                    layoutBottom.setVisibility(View.GONE);
                }

                break;
            case "3":
                tvStatus.setText("待收货");
                tvConfirm.setVisibility(View.VISIBLE);
                tvLogistics.setVisibility(View.VISIBLE);
                // Only the awaiting-receipt status shows the express company and number rows, the
                // same values the logistics button puts into its tracking page.
                layoutTop3.setVisibility(View.VISIBLE);
                layoutTop4.setVisibility(View.VISIBLE);
                tvExpressCompany.setText(mode.getExpressConpany());
                tvExpressNumber.setText(mode.getExpressNumber());
                break;
            case "4":
                tvStatus.setText("完成");
                layoutBottom.setVisibility(View.GONE);
                break;
            case "5":
                tvStatus.setText("退款");
                layoutBottom.setVisibility(View.GONE);
                break;
            // An unknown status keeps the previous label and shows the bottom bar with all its
            // buttons hidden.
            default:
                break;
        }
    }

    /**
     * 退款
     */
    private void redfundToNet(String productId) {
        String url = "httpif/orders/refund";
        Map<String, String> map = new HashMap<>();
        map.put("id", productId);

        // Sends the goods row id. On a non-null reply the row at currentPostion has its mode's
        // status set to "0" and is rebound, without reloading the whole order.
        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AbstractFlexibleItem item = mAdapter.getItem(currentPostion);
                            if (item != null && item instanceof OrderDetailItem) {
                                OrderDetailItem orderDetailItem = (OrderDetailItem) item;
                                orderDetailItem.getMode().setStatus("0");
                                mAdapter.notifyItemChanged(currentPostion);
                                closeProgressDialog();
                            }
                        }
                    });

                }
            }
        });
    }


    /**
     * 修改订单状态，code 为 "0" 时取消订单并关闭页面，否则刷新数据
     */
    private void confirmToNet(final String code) {
        String url = "httpif/orders/changeOrder";
        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        map.put("code", code);
        // Errors and null replies only close the progress dialog; the code parameter is final
        // because the response runnable reads it.
        post(true, true, "", url, map, new OkHttpCallBack<OrderDetailMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final OrderDetailMode data) {
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });

                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // The returned order is posted on the EventBus before this screen
                            // closes or reloads, so subscribers see the change in both cases.
                            EventBus.getDefault().post(data);
                            if ("0".equals(code)) {
                                finish();
                            } else {
                                //刷新数据
                                getOrderDetailFromNet();
                            }


                        }
                    });

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlphone:
                //拨号
                AppUtil.tell(this, getResources().getString(R.string.phone_num_kefu));
                break;
            // Cancel and confirm receipt share confirmToNet and differ only in the code sent, "0"
            // or "2"; payment uses "1" from onEvenPay.
            case R.id.tvCancel:
                //订单取消
                confirmToNet("0");

                break;
            case R.id.tvConfirm:
                //确认收货
                confirmToNet("2");
                break;
            // The tracking page URL takes the express company and number from the loaded order.
            case R.id.tvLogistics:

                //物流信息
                WebViewActivity.actionStart(this, "https://m.kuaidi100.com/index_all.html?type=" + mode.getExpressConpany() + "&postid=" + mode.getExpressNumber(), "物流查询", "1");
                break;
            // Paying needs the loaded order for its id and amount, so the tap does nothing until a
            // load has finished.
            case R.id.tvPay:
                //立即付款
                if (mode != null) {
                    showPayMoneyDialog();
                }
                break;
        }
    }

    private void showPayMoneyDialog() {
        // The dialog shows the actual payment amount and reports the chosen method back through
        // onPay on this activity.
        PayMoneyDialog payMoneyDialog = PayMoneyDialog.newInstance(mode.getActualPayment(), this);
        payMoneyDialog.show(getSupportFragmentManager(), payMoneyDialog.getClass().getSimpleName());
    }

    /**
     * Any sub-click on a goods row requests a refund for that row's id, and its position is saved
     * so the reply updates the same row.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        //退款
        AbstractFlexibleItem item = mAdapter.getItem(position);
        if (item != null && item instanceof OrderDetailItem) {
            currentPostion = position;
            OrderDetailItem orderDetailItem = (OrderDetailItem) item;
            String id = orderDetailItem.getMode().getId();
            redfundToNet(id);
        }
        return false;
    }

    @Override
    public void onPay(int payType) {
        if (!PayManager.Instance(this).isWxAppInstalled(payType)) {
            ToastUtils.toast(this, "您还没有安装微信");
        } else {
            // Marking a PAY_TYPE_WX payment lets onResume reload the order when the user returns,
            // even if no PayEvent arrives.
            if (PayManager.PAY_TYPE_WX == payType) {
                //微信
                hadPayWx = true;
            }

            getPayDataFromNet(
                    "2",
                    mode.getId(),
                    mode.getActualPayment(),
                    payType);
        }
    }

    /**
     * Cancelling or closing the pay dialog leaves the order as loaded.
     */
    @Override
    public void onPayCancel() {

    }

    @Override
    public void onPayMoneyDialogBlack() {

    }

    /**
     * Delivered on the main thread, and only state 0 is acted on. The payment is then reported
     * with code "1", so confirmToNet posts the new order and reloads it. Clearing hadPayWx first
     * keeps onResume from loading a second time.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenPay(PayEvent event) {
        if (event.state == 0) {
            if (event.getPayType() == PayManager.PAY_TYPE_WX) {
                //微信
                hadPayWx = false;
            }

            confirmToNet("1");
        }
    }

    //==============================时间戳转换为时间格式===========================================
    public static String stampToDate(Long  lt) {
        // Formats epoch milliseconds in the device's default time zone; e.g. 0 gives "1970-01-01
        // 08:00:00" on a UTC+8 device. Returns an empty string if formatting throws.
        String res = "";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(lt);
        try {
            res = simpleDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Sends the same changeOrder request as a code "1" confirmToNet call but posts nothing on the
     * EventBus. Any reply, null included, closes the dialog and loads the order, while an error
     * only closes the dialog.
     */
    private void payOkToNet() {
        String url = "httpif/orders/changeOrder";
        Map<String, String> map = new HashMap<>();
        map.put("id", orderId);
        map.put("code", "1");
        post(true, true, "", url, map, new OkHttpCallBack<OrderDetailMode>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                    }
                });
            }

            @Override
            public void onResponse(final OrderDetailMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        //刷新数据
                        getOrderDetailFromNet();
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is consumed once, so later resumes do not reload again.
        if (hadPayWx) {
            hadPayWx = false;
            //刷新数据
            getOrderDetailFromNet();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops PayEvent delivery to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
