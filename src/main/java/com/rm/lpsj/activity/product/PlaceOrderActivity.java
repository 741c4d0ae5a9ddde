/*
 * Lets the user confirm and pay for the goods in a cart model passed by intent, sending the order
 * through either the cart endpoint or the single-order endpoint. On start it loads the default
 * address, computes totals from the goods list and fetches the user's points balance. Committing
 * checks the address and the points input, posts the order and stores the returned order number.
 * The order is then either closed as points-only (code "3") or paid through the pay dialog, whose
 * result arrives as a PayEvent or through onResume after a WeChat hand-off. Totals shared across
 * methods live in productMoneyAndExpressCost and in view tags.
 */
package com.rm.lpsj.activity.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTServiceManager;
import com.rm.lpsj.Item.PlaceOrderItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.me.AddressManagerActivity;
import com.rm.lpsj.activity.me.MyOrdersActivity;
import com.rm.lpsj.dialog.PayMoneyDialog;
import com.rm.lpsj.event.CommitOrderEvent;
import com.rm.lpsj.event.ProductDeletedEvent;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.event.RushOrderAddressManagerList;
import com.rm.lpsj.model.AddressMode;
import com.rm.lpsj.model.OrderDetailMode;
import com.rm.lpsj.model.ShoppingCartGoodsMode;
import com.rm.lpsj.model.ShoppingCartModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.event.PayEvent;
import com.dradabex.baselibrary.listener.IkeyBoardCallback;
import com.dradabex.baselibrary.listener.KeyBoardEventBus;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.FlexibleItemDecoration;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as its own click, pay-dialog, switch and keyboard listener, so every callback below reads
 * and writes the same view and order fields.
 */
public class PlaceOrderActivity extends BaseLpActivity implements View.OnClickListener, PayMoneyDialog.OnPayClickListener,
        CompoundButton.OnCheckedChangeListener,IkeyBoardCallback {
    /**
     * Read from the "SELECT_KEY_ID" extra and sent as keyId only in the single-order request, and
     * only when non-empty.
     */
    public String select_key_id;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private RecyclerView mRecyclerView;
    private TextView tvCommit;
    private TextView tvTotalCount;
    private TextView tvUserName;
    private TextView tvUserPhone;
    private TextView tvAddress;
    private TextView tvTotalPoints;
    private TextView tvTotalMoney;
    private TextView tvTotalMoney1;
    private TextView tvExpressCost;
    private EditText etRemark;
    private TextView tvPointTip;
    private EditText etUseMoney;
    private ImageView ivGo;
    private SwitchCompat scUsePoint;
    private ShoppingCartModel shoppingCartModel;
    private int curPage = 0;
    /**
     * Used only as the adapter's endless page size; all goods are added in one Refresh.
     */
    private int perPage = 20;
    /**
     * Chooses commitCartOrderToNet over commitSingleOrderToNet; they differ in endpoint, parameter
     * names and error handling.
     */
    private boolean isFromShoppingCart = false;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivGo:
                intentToAddressManager();
                break;
            case R.id.tvCommit:
                // The order request reads consignee name, phone and address from the text views,
                // so all three must be filled before anything is sent.
                boolean hadAddress = hasAddress();
                if (!hadAddress) {
                    showNoAddressDialog();
                    return;
                }
                // On failure inputPointsIsOk has already shown its own dialog, so nothing more is
                // done here.
                boolean canCommit = inputPointsIsOk();
                if (!canCommit) {
                    return;
                }
                if (isFromShoppingCart) {
                    commitCartOrderToNet();
                } else {
                    commitSingleOrderToNet();
                }
                break;
        }
    }

    /**
     * Runs only after the server has returned an order number, and decides whether any cash is
     * still owed.
     */
    private void functionAfterCommitOrder() {
        boolean isNeedPay = true;
        String input = etUseMoney.getText().toString().trim();
        // Converts the order total to points by dividing by the per-point value, e.g. total 43.50
        // at 0.05 gives 870.00; entering exactly 870 means no cash payment.
        if (scUsePoint.isChecked() && !TextUtils.isEmpty(input)) {
            double value = Double.valueOf(input);
            double productMoneyAndExpressCostPoints = ArithmeticUtils.div(productMoneyAndExpressCost, Double.valueOf(mUser.getPointsGW()), 2);
            if (value == productMoneyAndExpressCostPoints){
                isNeedPay = false;
            }
        }
        if (!isNeedPay) {// 全部是雷币支付的
            // "3" marks a points-only order; payOkToNet is also called with "1" after a successful
            // cash payment.
            payOkToNet("3");
            return;
        }
        showPayMoneyDialog();
    }

    private void showPayMoneyDialog() {
        // tvTotalMoney holds the amount left after the points deduction, as written by
        // rushTotalMoney.
        String money = tvTotalMoney.getText().toString().trim();
        PayMoneyDialog payMoneyDialog = PayMoneyDialog.newInstance(money, this);
        payMoneyDialog.show(getSupportFragmentManager(), payMoneyDialog.getClass().getSimpleName());
    }

    @Override
    public void onPay(int payType) {
        // Stored so startPayMoney and the WeChat-install check use the type picked in the dialog.
        this.payType = payType;
        startPayMoney();
    }

    @Override
    public void onPayCancel() {
        // The order already exists on the server, so cancelling opens the orders list with state
        // -3 rather than staying here.
        MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,-3);
        finish();
    }

    @Override
    public void onPayMoneyDialogBlack() {
        MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,-3);
        finish();
    }

    private void commitSingleOrderToNet() {
        // Rebuilds goodsIds and goodsCounts from the current goods list so the request matches
        // what is displayed.
        makeChangeCartsParms();
        List goodsList = Arrays.asList(goodsIds.split(";"));
        List countList = Arrays.asList(goodsCounts.split(";"));
        // String.split never yields null, so in practice the request is sent only when ids and
        // counts have the same number of entries.
        if (goodsList == null || countList == null || goodsList.size() == countList.size()) {
            String url = "httpif/orders/singleOrder";
            Map<String, String> map = new HashMap<>();
            map.put("userId", mUser.getUserId());
            map.put("goodsId", goodsIds);
            map.put("goodsCount", goodsCounts);
            map.put("consignee", tvUserName.getText().toString().trim());
            map.put("consigneeAddress", tvAddress.getText().toString().trim());
            map.put("consigneePhone", tvUserPhone.getText().toString().trim());
            if (!TextUtils.isEmpty(select_key_id)) {
                map.put("keyId", select_key_id);
            }
            // The tag is the String form of the highest single express cost, set by rushTotalMoney
            // in iniData, e.g. "8.0".
            map.put("expressCost", (String) tvExpressCost.getTag());
            // The points field carries the raw input only when the switch is on; an empty input is
            // sent as "0".
            if (!scUsePoint.isChecked()) {
                map.put("points", "0");
            } else {
                String useMoney = etUseMoney.getText().toString().trim();
                if (TextUtils.isEmpty(useMoney)) {
                    useMoney = "0";
                }
                map.put("points", useMoney);
            }
            map.put("remarks", etRemark.getText().toString().trim());
            post(true, false, "", url, map, new OkHttpCallBack<String>(PlaceOrderActivity.this) {
                @Override
                public void onError(final String code, String msg, Throwable e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Codes "2" and "3" lead to the delisted dialog, which here gets the
                            // whole id list and the default goods name.
                            if (!"0".equals(code)){
                                if ("2".equals(code) || "3".equals(code)) {
                                    showOrderAgainDialog(goodsIds,"");
                                }
                            }
                        }
                    });

                }

                @Override
                public void onResponse(final String data) {
                    // Without an order number there is nothing to pay, so only the progress dialog
                    // is closed.
                    if (data == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // orderNumber must be set before functionAfterCommitOrder, because
                            // payment, changeOrder and the orders screen all use it.
                            orderNumber = data;
                            functionAfterCommitOrder();
                        }
                    });
                }
            });
        }
    }

    /**
     * True only when address, phone and name are all non-empty after trimming; they are filled by
     * getDefaultAddressFromNet or onActivityResult.
     */
    private boolean hasAddress() {
        boolean hasAddress = false;
        if (!TextUtils.isEmpty(tvAddress.getText().toString().trim()) && !TextUtils.isEmpty(tvUserPhone.getText().toString().trim())
                && !TextUtils.isEmpty(tvUserName.getText().toString().trim())) {
            hasAddress = true;
        }
        return hasAddress;
    }

    @Override
    public void iniIntent(Intent intent) {
        // iniData and makeChangeCartsParms read this model's goods list directly, so the extra is
        // expected to be set.
        shoppingCartModel = (ShoppingCartModel) intent.getSerializableExtra("ShoppingCartModel");
        isFromShoppingCart = intent.getBooleanExtra("isFromShoppingCart", false);
        select_key_id = intent.getStringExtra("SELECT_KEY_ID");
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_placeorder_new;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("确认下单");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        etRemark = (EditText) findViewById(R.id.etRemark);
        ivGo = (ImageView) findViewById(R.id.ivGo);
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        tvTotalCount = (TextView) findViewById(R.id.tvTotalCount);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvUserPhone = (TextView) findViewById(R.id.tvUserPhone);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvTotalPoints = (TextView) findViewById(R.id.tvTotalPoints);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        tvTotalMoney1 = (TextView) findViewById(R.id.tvTotalMoney1);
        tvPointTip = (TextView) findViewById(R.id.tvPointTip);
        scUsePoint = (SwitchCompat) findViewById(R.id.scUsePoint);
        etUseMoney = (EditText) findViewById(R.id.tvUseMoney);
        rushetUseMoneyStatus();
        tvExpressCost = (TextView) findViewById(R.id.tvExpressCost);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // Vertical scrolling is disabled on this list's own layout manager.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(GTServiceManager.context) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true); //Size of RV will not change
        // Returning true lets change animations rebind the same holder instead of creating a
        // second one to cross-fade.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // 添加分隔线
        mRecyclerView.addItemDecoration(new FlexibleItemDecoration(this)
                .withDivider(R.drawable.divider)
                .withDrawOver(true));
        // Starts empty; iniData fills it with a Refresh.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        adapter.setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void iniListener() {
        // Needed for the PayEvent and address-list events and for keyboard callbacks; both buses
        // are unregistered in onDestroy.
        EventBus.getDefault().register(this);
        KeyBoardEventBus.getDefault().register(this);

        ivGo.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        scUsePoint.setOnCheckedChangeListener(this);
    }

    /**
     * rushTotalMoney runs before the points balance arrives; the input is still empty then, so the
     * deduction is zero.
     */
    @Override
    public void iniData() {
        // 地址
        getDefaultAddressFromNet();
        List<ShoppingCartGoodsMode> goods = shoppingCartModel.getOrderGoodsList();
        List<AbstractFlexibleItem> items = makeUpItems(goods);

        rushTotalMoney();

        // 雷币总数
        getPointsFromNet();

        addToListView(SwipeRefreshLayoutUpdateState.UpdateState.Refresh, items);
    }

    /**
     * Wraps each goods entry in one PlaceOrderItem, keeping list order.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<ShoppingCartGoodsMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ShoppingCartGoodsMode model : datas) {
            PlaceOrderItem item = new PlaceOrderItem(model);
            items.add(item);
        }
        return items;
    }

    /**
     * Refresh replaces the whole data set, LoadMore appends after the shared delay, and a null
     * list changes nothing.
     */
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (items != null) {
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                adapter.updateDataSet(items);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
        }
    }

    /**
     * Fills the consignee views from the default address; the request is sent again whenever the
     * address list changes.
     */
    private void getDefaultAddressFromNet() {
        String url = "httpif/shippingAddress/getDefaultAddress";
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());

        post(true, false, "", url, map, new OkHttpCallBack<AddressMode>(PlaceOrderActivity.this) {

            @Override
            public void onError(final String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Code "2" clears all three views, so hasAddress turns false and
                        // committing shows the no-address dialog.
                        if ("2".equals(code)) {
                            tvAddress.setText("");
                            tvUserPhone.setText("");
                            tvUserName.setText("");
                        }
                    }
                });

            }

            @Override
            public void onResponse(final AddressMode data) {
                if (data != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvAddress.setText(data.getConsigneeAddress());
                            tvUserPhone.setText(data.getConsigneePhone());
                            tvUserName.setText(data.getConsignee());
                        }
                    });
                }
            }
        });
    }

    /**
     * Cannot be dismissed; its only button opens the address manager.
     */
    private void showNoAddressDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提醒");
        alertDialogBuilder.setMessage("未设置地址");
        alertDialogBuilder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                intentToAddressManager();
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The chosen address comes back through onActivityResult under REQUEST_ADDRESS_PHONE_NAME.
     */
    private void intentToAddressManager() {
        Intent starter = new Intent(PlaceOrderActivity.this, AddressManagerActivity.class);
        starter.putExtra("IS_SHOW_EDIT", false);
        startActivityForResult(starter, AddressManagerActivity.REQUEST_ADDRESS_PHONE_NAME);
    }

    /**
     * Sum of item money plus the highest express cost, rounded to 2 places; written by
     * rushTotalMoney and read by inputPointsIsOk and functionAfterCommitOrder.
     */
    private double productMoneyAndExpressCost = 0;

    /**
     * Express cost is the maximum over items, not their sum: items of 20.00 and 15.50 with express
     * 5 and 8 give 35.50 + 8 = 43.50.
     */
    private void rushTotalMoney() {
        // Reset first; the later writes skip a zero result, so a zero total stays "0.00".
        tvTotalMoney.setText("0.00");
        if (shoppingCartModel == null) {
            return;
        }
        List<ShoppingCartGoodsMode> listGoods = shoppingCartModel.getOrderGoodsList();
        double totalMoney = 0;
        double totalExpressCost = 0;
        // Cleared each call so repeated recalculations don't accumulate.
        totalCount = 0;// 清零
        for (ShoppingCartGoodsMode model : listGoods) {
            // 快递
            double singleExpressCost = Double.valueOf(model.getExpressCost());
            if (totalExpressCost < singleExpressCost) {
                totalExpressCost = singleExpressCost;
            }
            double singleMoney = model.getMoney();
            totalMoney = ArithmeticUtils.add(totalMoney, singleMoney, 2);

            String amount = model.getAmount();// 商品数量
            String price = model.getPrice();// 商品单价
            // Only items with both amount and price count, and the amount is truncated to int,
            // e.g. "2" adds 2.
            if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(price)) {
                double amountD = Double.valueOf(amount);
                totalCount += (int) amountD;
            }

        }
        tvTotalCount.setText("共" + totalCount + "件商品");

        // At zero cost the label keeps its layout text, while the tag below is still set, e.g.
        // "0.0".
        if (totalExpressCost != 0) {
            try {
                DecimalFormat df = new DecimalFormat("######0.00");
                tvExpressCost.setText("快递 \u00a5" + df.format(totalExpressCost));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        tvExpressCost.setTag(String.valueOf(totalExpressCost));

        // 雷币
        String inputUsePoints = etUseMoney.getText().toString().trim();
        if (TextUtils.isEmpty(inputUsePoints)) {
            inputUsePoints = "0";
        }
        String pointGw = mUser.getPointsGW();
        // Deduction is input times per-point value, e.g. 400 points at 0.05 gives 20.00; the tip
        // shows it even with the switch off.
        double usePointMoney = ArithmeticUtils.mul(Double.valueOf(inputUsePoints), Double.valueOf(pointGw), 2);
        if (usePointMoney != 0) {
            try {
                DecimalFormat df = new DecimalFormat("######0.00");
                tvPointTip.setText("雷币，抵用了" + df.format(usePointMoney) + "元");
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            tvPointTip.setText("雷币，抵用0元");
        }

        productMoneyAndExpressCost = ArithmeticUtils.add(totalMoney, totalExpressCost, 2);
        double realrealMoney = productMoneyAndExpressCost;
        // tvTotalMoney1 shows the total before any points deduction.
        if (realrealMoney != 0) {
            try {
                DecimalFormat df = new DecimalFormat("######0.00");
                tvTotalMoney1.setText(df.format(realrealMoney));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Points are subtracted only while the switch is on: 43.50 - 20.00 leaves 23.50 to pay.
        if (scUsePoint.isChecked()) {
            realrealMoney = ArithmeticUtils.sub(productMoneyAndExpressCost, usePointMoney, 2);
        }

        // If the points cover everything the result is 0 and the "0.00" written at the start
        // stays.
        if (realrealMoney != 0) {
            try {
                DecimalFormat df = new DecimalFormat("######0.00");
                tvTotalMoney.setText(df.format(realrealMoney));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Semicolon-joined ids and amounts in list order, rebuilt by makeChangeCartsParms before each
     * commit.
     */
    private String goodsIds = "";
    private String goodsCounts = "";
    private int totalCount;

    /**
     * Fetches the user's points balance; the response text is the balance itself.
     */
    private void getPointsFromNet() {
        String url = "httpif/points/getTotalPoints";
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());

        post(true, true, "", url, map, new OkHttpCallBack<String>(PlaceOrderActivity.this) {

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
            public void onResponse(final String data) {
                if (data == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                        }
                    });
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        if (!TextUtils.isEmpty(data)) {
                            double value = Double.valueOf(data);
                            ArithmeticUtils.mul(value, Double.valueOf(mUser.getPointsGW()),2);
                            String display = "共" + data + "雷币";
                            tvTotalPoints.setText(display);
                            // The tag is the balance inputPointsIsOk checks the input against;
                            // until it is set, that check treats the balance as 0.
                            tvTotalPoints.setTag(data);
                            tvPointTip.setText("雷币，抵用0元");
                        }
                    }
                });
            }
        });

    }

    /**
     * payType comes from the pay dialog; orderNumber is the commit response and names the order in
     * every later call.
     */
    private int payType = 0;
    private String orderNumber = "";

    /**
     * Ids 12 and 15 with amounts 1 and 3 build ";12;15" and ";1;3", then the leading ";" is cut to
     * give "12;15" and "1;3"; an empty list leaves both "".
     */
    private void makeChangeCartsParms() {
        goodsIds = "";
        goodsCounts = "";
        for (ShoppingCartGoodsMode model : shoppingCartModel.getOrderGoodsList()) {
            goodsIds += ";" + model.getId();
            goodsCounts += ";" + model.getAmount();
        }
        if (!TextUtils.isEmpty(goodsIds)) {
            goodsIds = goodsIds.substring(1);
            goodsCounts = goodsCounts.substring(1);
        }
    }

    /**
     * Same flow as the single order but with plural keys, no keyId, and error details parsed from
     * the message.
     */
    private void commitCartOrderToNet() {
        makeChangeCartsParms();
        List goodsList = Arrays.asList(goodsIds.split(";"));
        List countList = Arrays.asList(goodsCounts.split(";"));
        if (goodsList == null || countList == null || goodsList.size() == countList.size()) {
            String url = "httpif/orders/cartOrder";
            Map<String, String> map = new HashMap<>();
            map.put("userId", mUser.getUserId());
            map.put("goodsIds", goodsIds);
            map.put("goodsCounts", goodsCounts);
            map.put("consignee", tvUserName.getText().toString().trim());
            map.put("consigneeAddress", tvAddress.getText().toString().trim());
            map.put("consigneePhone", tvUserPhone.getText().toString().trim());
            map.put("expressCost", (String) tvExpressCost.getTag());
            if (!scUsePoint.isChecked()) {
                map.put("points", "0");
            } else {
                String useMoney = etUseMoney.getText().toString().trim();
                if (TextUtils.isEmpty(useMoney)) {
                    useMoney = "0";
                }
                map.put("points", useMoney);
            }

            map.put("remarks", etRemark.getText().toString().trim());
            post(true, false, "", url, map, new OkHttpCallBack<String>(PlaceOrderActivity.this) {
                @Override
                public void onError(final String code, final String msg, Throwable e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The error message is parsed as JSON; the dialog appears only when it
                            // has a goodsName key and a non-empty goodsId.
                            if (!"0".equals(code)) {
                                if ("2".equals(code) || "3".equals(code)) {
                                    if (!TextUtils.isEmpty(msg)) {
                                        JSONObject jsObject = null;
                                        try {
                                            jsObject = JSON.parseObject(msg);
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        if (jsObject != null && jsObject.containsKey("goodsName")) {
                                            String id = jsObject.getString("goodsId");
                                            String goodsName = jsObject.getString("goodsName");
                                            if (!TextUtils.isEmpty(id)) {
                                                showOrderAgainDialog(id, goodsName);
                                            }
                                        }

                                    }

                                }
                            }
                        }
                    });

                }

                @Override
                public void onResponse(final String data) {
                    if (data == null) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialog();
                            }
                        });
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();

                            // Other screens are told the cart and orders changed before payment
                            // starts, since the order now exists regardless of payment.
                            EventBus.getDefault().post(new RushCartNumberEvent());
                            EventBus.getDefault().post(new CommitOrderEvent());
                            orderNumber = data;
                            functionAfterCommitOrder();
                        }
                    });
                }
            });
        }

    }

    /**
     * Non-cancelable; its button posts ProductDeletedEvent with the given id, then closes this
     * screen through thisFinish.
     */
    private void showOrderAgainDialog(final String goodsId, String goodsName) {
        String name = "该商品";
        if (!TextUtils.isEmpty(goodsName)) {
            name = goodsName;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage(name + "已下架，请选择其它商品");
        alertDialogBuilder.setPositiveButton("再逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new ProductDeletedEvent(goodsId));
                thisFinish();
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    /**
     * The retry button clears the input and recomputes, so the tip and amount due return to
     * no-deduction values.
     */
    private void showPointMoneyErrorDialog(String text) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle("提醒");
        alertDialogBuilder.setMessage(text);
        alertDialogBuilder.setPositiveButton("重新输入", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                etUseMoney.setText("");
                rushTotalMoney();
            }
        });
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Starts at -3 and is replaced by each PayEvent; onResume passes it to the orders screen.
     */
    private int payState = -3;
    /**
     * Set when a WeChat payment starts and cleared by a WeChat success event, so onResume can tell
     * a return without a success event.
     */
    private boolean hadPayWx = false;

    private void startPayMoney() {
        String money = tvTotalMoney.getText().toString().trim();
        // Stops with a toast when PayManager reports isWxAppInstalled false for the chosen type.
        if (!PayManager.Instance(this).isWxAppInstalled(payType)) {
            ToastUtils.toast(PlaceOrderActivity.this, "您还没有安装微信");
            return;
        }
        if (PayManager.PAY_TYPE_WX == payType) {
            hadPayWx = true;
        }
        getPayDataFromNet("2", orderNumber, money, payType);
    }

    private boolean onlyPointsPay = false;// 只使用雷币支付

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenPay(PayEvent event) {
        // State 0 marks the order paid with code "1"; any other state opens the orders list with
        // -3.
        payState = event.getState();
        if (payState == 0) {// 支付成功
            if (event.getPayType() == PayManager.PAY_TYPE_WX) {
                // Clearing the flag keeps onResume from opening the orders screen a second time.
                hadPayWx = false;
            }
            payOkToNet("1");
        } else {
            MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,-3);
            finish();
        }
    }

    /**
     * Success and error end alike: the orders list opens with state -3 and this screen closes.
     */
    private void payOkToNet(String code) {
        String url = "httpif/orders/changeOrder";
        Map<String, String> map = new HashMap<>();
        map.put("id", orderNumber);
        map.put("code", code);
        post(true, true, "", url, map, new OkHttpCallBack<OrderDetailMode>(PlaceOrderActivity.this) {

            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,-3);
                        finish();
                    }
                });

            }

            @Override
            public void onResponse(final OrderDetailMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        closeProgressDialog();
                        MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,-3);
                        finish();
                    }
                });
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the WeChat app without a success event opens the orders list with the
        // last payState and closes this screen.
        if (hadPayWx) {
            hadPayWx = false;
            MyOrdersActivity.actionStart(PlaceOrderActivity.this, orderNumber,payState);
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenOrderRushAddressManagerList(RushOrderAddressManagerList event) {
        getDefaultAddressFromNet();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignored unless the result is OK, the request code matches and data is non-null.
        if (resultCode == RESULT_OK) {
            if (requestCode == AddressManagerActivity.REQUEST_ADDRESS_PHONE_NAME && data != null) {
                tvAddress.setText(data.getStringExtra("ConsigneeAddress"));
                tvUserPhone.setText(data.getStringExtra("ConsigneePhone"));
                tvUserName.setText(data.getStringExtra("Consignee"));
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // Totals are recomputed only when there is input, since an empty input means no deduction
        // either way.
        rushetUseMoneyStatus();
        String input = etUseMoney.getText().toString().trim();
        if (!TextUtils.isEmpty(input)) {
            rushTotalMoney();
        }
    }

    /**
     * The points input is editable only while the switch is on, and takes focus when it turns on.
     */
    private void rushetUseMoneyStatus() {
        if (scUsePoint.isChecked()) {
            etUseMoney.setFocusableInTouchMode(true);
            etUseMoney.setFocusable(true);
            etUseMoney.requestFocus();
        } else {
            etUseMoney.setFocusable(false);
            etUseMoney.setFocusableInTouchMode(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Both buses are unregistered before super so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        KeyBoardEventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onKeyBoardShow() {

    }

    @Override
    public void onKeyBoardHidden() {
        // Validates once the keyboard closes over the points input; the result is ignored, but
        // dialogs and total updates still happen.
        if (etUseMoney.hasFocus()) {
            inputPointsIsOk();
        }
    }

    /**
     * Switch off or empty input pass. Non-digits fail. So does input over the balance or over the
     * order total in points, each with a dialog. Balance 500 and total 870 points: 600 is
     * rejected, 400 refreshes totals and passes.
     */
    private boolean inputPointsIsOk() {
        boolean isOk = false;
        if (scUsePoint.isChecked()) {
            String input = etUseMoney.getText().toString().trim();
            if (TextUtils.isEmpty(input)) {
                return true;
            } else {
                boolean isnumber = isNumeric(input);
                if (!isnumber) {
                    showPointMoneyErrorDialog("只能输入数字");
                    return isOk;
                }
                try {
                    double value = Double.valueOf(input);
                    String myPoints = (String) tvTotalPoints.getTag();
                    // Order total in points, e.g. 43.50 / 0.05 = 870.00.
                    double productMoneyAndExpressCostPoints = ArithmeticUtils.div(productMoneyAndExpressCost, Double.valueOf(mUser.getPointsGW()), 2);
                    if (TextUtils.isEmpty(myPoints)) {
                        myPoints = "0";
                    }
                    if (Double.valueOf(myPoints) < value || productMoneyAndExpressCostPoints < value) {
                        showPointMoneyErrorDialog("大于雷币总额或者超过了商品应付金额");
                        return isOk;
                    } else {
                        rushTotalMoney();
                        return true;
                    }

                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        } else {
            return true;
        }

        return isOk;
    }

    /**
     * Matches digits only, so "12.5" and "-3" fail while "" matches; empty input is handled by
     * callers first.
     */
    public boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (!isNum.matches()) {
            return false;
        }
        return true;
    }
}
