/*
 * Shows the user's shopping cart: it loads the cart goods from the server, shows each as a
 * ShoppingCartItem, keeps a running total of the selected goods, and lets the user select goods
 * and check out. Tapping the header's right button toggles edit mode. While editing,
 * pull-to-refresh and checkout are blocked. Leaving edit mode that way sends every remaining
 * item's id and count to the server. The fields moneyTotal, allSelected, isEdit, cartGoods and
 * orderModel are shared by the click handlers and the network callbacks, and each change is
 * followed by rushTotalMoney to redraw the footer. iniListener uses views that iniView looks up,
 * and the EventBus registration it makes is undone in onDestroy.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.ShoppingCartItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.product.PlaceOrderActivity;
import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.event.CommitOrderEvent;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.model.ProductMode;
import com.rm.lpsj.model.ShoppingCartGoodsMode;
import com.rm.lpsj.model.ShoppingCartModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState.UpdateState;
import com.dradabex.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 类的介绍：我的购物车
 */
public class ShoppingCartActivity extends BaseLpActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
        FlexibleAdapter.OnUpdateListener, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener {

    public static final String HEAD_TITLE = "HEAD_TITLE";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;// 数据展示载体
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private TextView tvCommit;
    private CheckBox cbSelectAll;
    private EmptyView emptyView;
    private TextView tvTotalMoney;

    private ProgressItem progressItem = new ProgressItem();// 底部加载更多的item
    // 分页
    private int curPage = 0;
    /**
     * The requested offset is curPage * perPage, so page 0 asks for rows starting at 0 and page 1
     * for rows starting at 200, each with at most 200 rows.
     */
    private int perPage = 200;
    /**
     * Copied onto every goods model when items are built and when the select-all box changes;
     * refresh always resets it to false.
     */
    private boolean allSelected = false; // 控制Item 是否被全选或者被选中
    /**
     * Sum of getMoney() over the selected goods, computed with ArithmeticUtils and rounding
     * argument 2. A value of exactly 0 makes rushTotalMoney clear the total text and uncheck the
     * select-all box.
     */
    private double moneyTotal = 0; // 判断是否全选或者全部没选的时候使用
    /**
     * Built by makeChangeCartsParms as the item ids joined with ";", in list order, so each entry
     * lines up with the same position in goodsCounts.
     */
    private String goodsIds = ""; // 保存变化都数据并提交服务端
    private String goodsCounts = "";// 保存变化都数据并提交服务端
    /**
     * While true, pull-to-refresh is disabled, the commit button only shows a toast, and each item
     * is drawn in its edit state.
     */
    private boolean isEdit = false;// 是否在编辑状态

    /**
     * Replaced by the parsed server model on every successful load; makeCartOrder then swaps its
     * goods list for only the selected goods before it is sent to PlaceOrderActivity.
     */
    private ShoppingCartModel orderModel = new ShoppingCartModel(); // 作为一个地方获取这个购物车的订单信息
    /**
     * Full goods list from the last load, or null after an empty or failed refresh; rushTotalMoney
     * uses it to show or hide the edit button and to enable the commit button.
     */
    private List<ShoppingCartGoodsMode> cartGoods; // 购物车里的全部宝贝, 决定编辑和结算按钮

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, ShoppingCartActivity.class);
        context.startActivity(starter);
    }

    @Override
    public void iniIntent(Intent intent) {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_shopping_cart;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("我的购物车");
        // In edit mode, back leaves edit mode and reloads from the server instead of calling
        // updateCartToNet, so local count changes and deletions are not sent; the rebuilt items
        // pick up isEdit == false in makeUpItems.
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isEdit) {
                    finish();
                } else {
                    isEdit = false;
                    generalHead.setRight1Text("编辑");
                    swipeRefreshLayout.setEnabled(true);
                    refresh();
                }
            }
        });

        generalHead.setRight1("编辑", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing an edit sends the current items to the server before pull-to-refresh
                // is re-enabled; entering edit mode only flips the flag and disables refresh.
                if (isEdit) {
                    isEdit = false;
                    generalHead.setRight1Text("编辑");
                    updateCartToNet();
                    swipeRefreshLayout.setEnabled(true);
                } else {
                    isEdit = true;
                    generalHead.setRight1Text("完成");
                    swipeRefreshLayout.setEnabled(false);
                }
                // Runs in both branches so the items already shown switch between edit and normal
                // layouts at once, without waiting for a reload.
                rushEditStatus();
            }
        });
        tvCommit = (TextView) findViewById(R.id.tvCommit);
        cbSelectAll = (CheckBox) findViewById(R.id.cbSelectAll);
        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        emptyView = (EmptyView) findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true); // Size of RV will not change
        // Returning true makes change animations reuse the existing ViewHolder, so
        // notifyItemChanged after a count or check tap rebinds the row in place.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        // Starts empty; passing this registers the activity as the adapter's listener for the
        // listener interfaces it implements, which routes row and sub-view clicks to onItemClick
        // and onItemSubClick.
        adapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(), this);
        adapter.setAnimationOnScrolling(true).setAnimationOnReverseScrolling(true);
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Stops at the first null or non-ShoppingCartItem entry, and in that case returns before
     * notifyDataSetChanged is called.
     */
    private void rushEditStatus() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            if (item == null) {
                return;
            }
            if (!(item instanceof ShoppingCartItem)) {
                return;
            }
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
            shoppingCartItem.setIsEdit(isEdit);
        }
        adapter.notifyDataSetChanged();
    }
    @Override
    public void iniListener() {
        // 事件通知
        EventBus.getDefault().register(this);
        // A pull reloads from offset 0 and drops any selection, because refresh resets curPage and
        // allSelected.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        findViewById(R.id.tvCommit).setOnClickListener(this);
        // rushTotalMoney calls setChecked(false) when the total reaches 0, and that fires this
        // listener if the box was checked, which then deselects every item.
        cbSelectAll.setOnCheckedChangeListener(this);
    }

    @Override
    public void iniData() {
        // The first load is delayed by Define.RUSH_DELAY_TIME and posted through the refresh
        // layout.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, Define.RUSH_DELAY_TIME);
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCommit: // 提交
                // Checkout is refused while editing, because local edits have not been sent to the
                // server yet.
                if (isEdit) {
                   ToastUtils.toast(this,"请先点击完成");
                } else {
                    // 创建订单
                    makeCartOrder();
                    // 判断是否有选中的购物车金额数据
                    if (orderModel.getOrderGoodsList().size() == 0) {
                        ToastUtils.toast(this,"请选择您要购买的宝贝");
                    } else {
                        startPlaceOrderActivity(); // 跳转至订单确认界面并完成支付下单步骤
                    }
                }
                break;
        }
    }

    /**
     * 创建购物车订单
     */
    private void makeCartOrder() {
        // Collects, in list order, the models whose selected flag is set, and stores them as
        // orderModel's goods list for the order screen.
        List<ShoppingCartGoodsMode> listGoods = new ArrayList<>();
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            // A null or foreign entry ends the scan early, so orderModel keeps whatever goods list
            // it held before.
            if (item == null) {
                return;
            }
            if (!(item instanceof ShoppingCartItem)) {
                return;
            }
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
            ShoppingCartGoodsMode model = shoppingCartItem.getMode();
            if (model.isSelected()) {
                listGoods.add(model);
            }
        }
        orderModel.setOrderGoodsList(listGoods);
    }

    /**
     * 跳转到订单确认界面并完成支付
     */
    private void startPlaceOrderActivity() {
        Intent starter = new Intent(this, PlaceOrderActivity.class);
        // orderModel goes into the Intent as an extra, so ShoppingCartModel must be a type
        // putExtra accepts, such as Serializable or Parcelable.
        starter.putExtra("ShoppingCartModel", orderModel);
        starter.putExtra("isFromShoppingCart", true);
        startActivity(starter);
    }

    /**
     * 刷新
     */
    private void refresh() {
        // A refresh always reloads from the first page.
        curPage = 0;
        UpdateState updateState = UpdateState.Refresh;
        allSelected = false; // 刷新的时候不管什么状态都不进行全选
        getDataFromNet(updateState);
    }

    /**
     * 从服务加载数据
     *
     * @param rushState 刷新的状态
     */
    private void getDataFromNet(final UpdateState rushState) {
        String url = "httpif/orders/getOrderList";
        Map<String, String> map = new HashMap<>();
        // For example, curPage 0 and perPage 200 send startPosition "0" and maxNumber "200".
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("userId", mUser.getUserId());
        map.put("orderStatus", "0");

        post(false, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // Views are touched only inside runOnUiThread. A refresh stops the spinner, and a
                // load-more tells the adapter it finished with nothing added.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (rushState == UpdateState.Refresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (rushState == UpdateState.LoadMore) {
                            adapter.onLoadMoreComplete(null);
                            // Undoes the page step of a load-more, so the next attempt asks for
                            // the same offset again.
                            curPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                // A JSONException leaves values null, which the check below treats the same as an
                // empty reply.
                List<ShoppingCartModel> values = null;
                try {
                    values = JSON.parseArray(data, ShoppingCartModel.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only the first ShoppingCartModel in the response is used. A null, empty or
                // unparsable reply sets the total to 0 and returns; a refresh also empties the list.
                if (values == null || values.size() == 0 || values.get(0).getOrderGoodsList() == null) { // 接口传过来都值可能是null
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (rushState == UpdateState.Refresh) {
                                swipeRefreshLayout.setRefreshing(false);
                                adapter.updateDataSet(new ArrayList<AbstractFlexibleItem>());
                                // Clearing cartGoods makes rushTotalMoney hide the edit button and
                                // disable checkout.
                                cartGoods = null;
                            } else if (rushState == UpdateState.LoadMore) {
                                adapter.onLoadMoreComplete(null);
                                curPage--;
                            }
                            // 把总金额置为0
                            moneyTotal = 0;
                            rushTotalMoney();
                        }
                    });
                    return;
                }
                final ShoppingCartModel shoppingCartModel = values.get(0);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // orderModel holds the server's full goods list until makeCartOrder
                        // replaces that list with the selected goods only. The edit and commit
                        // button checks in rushTotalMoney read cartGoods, which keeps the full
                        // list. They are set on the UI thread, where taps change them too.
                        orderModel = shoppingCartModel;
                        List<ShoppingCartGoodsMode> goods = shoppingCartModel.getOrderGoodsList();
                        cartGoods = goods;
                        // makeUpItems recomputes moneyTotal, and it must run before
                        // rushTotalMoney, which reads that total.
                        final List<AbstractFlexibleItem> items = makeUpItems(goods);
                        addToListView(rushState, items);
                        rushTotalMoney();
                    }
                });
            }

        });
    }

    /**
     * 更新底部的金额以及编辑按钮的状态
     */
    private void rushTotalMoney() {
        // The text is cleared first, so a total of 0 shows as blank rather than "0.00".
        tvTotalMoney.setText("");
        if (moneyTotal == 0) {
            // Unchecking the box here runs onCheckedChanged if the box was checked.
            cbSelectAll.setChecked(false);
        }
        if (moneyTotal != 0) {
            // The pattern prints at least one integer digit and exactly two decimals: 12.5 becomes
            // "12.50" and 0.5 becomes "0.50".
            DecimalFormat df = new DecimalFormat("######0.00");
            try {
                tvTotalMoney.setText(df.format(moneyTotal));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 判断是否需要编辑按钮: 购物车里面没有数据的时候隐藏编辑按钮
        if (cartGoods != null && cartGoods.size() > 0) {
            generalHead.setRight1Visibility(View.VISIBLE);
        } else {
            generalHead.setRight1Visibility(View.GONE);
        }

        // 判断是否可以点击提交订单
        if (cartGoods != null && cartGoods.size() > 0) {
            tvCommit.setEnabled(true);
            tvCommit.setClickable(true);
        } else {
            tvCommit.setEnabled(false);
            tvCommit.setClickable(false);
        }
    }

    /**
     * 把items中的数据转换为Item 实体
     *
     * @param datas 数据源
     * @return 需要展示的items对象
     */
    private List<AbstractFlexibleItem> makeUpItems(List<ShoppingCartGoodsMode> datas) {
        // Every model's selected flag is overwritten with allSelected. After a refresh that is
        // false, so nothing is selected and the total stays 0.
        if (datas.size() <= 0) {
            moneyTotal = 0;
        }
        moneyTotal = 0;
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ShoppingCartGoodsMode model : datas) {
            model.setSelected(allSelected);
            if (allSelected) {
                moneyTotal = ArithmeticUtils.add(moneyTotal, model.getMoney(), 2);
            }
            ShoppingCartItem item = new ShoppingCartItem(model);
            // New items take the current edit flag, so a reload during edit mode still shows the
            // edit layout.
            item.setIsEdit(isEdit);
            items.add(item);
        }
        return items;
    }

    /**
     * 添加数据到RecyclerView展示到界面
     *
     * @param rushState 刷新的状态 刷新还是加载更多
     * @param items     需要展示到item的数据
     */
    private void addToListView(final UpdateState rushState, final List<AbstractFlexibleItem> items) {
        // A null list is ignored. A refresh replaces the whole data set and stops the spinner
        // after the delay. A load-more appends the items through the adapter's load-more
        // completion.
        if (items != null) {
            if (rushState == UpdateState.Refresh) {
                adapter.updateDataSet(items);
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == UpdateState.LoadMore) { // 加载更多
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
        }
    }

    /**
     * 更新展示空数据到View
     *
     * @param size 每一次的数据大小
     */
    @Override
    public void onUpdateEmptyView(int size) {

    }

    /**
     * Opens the product detail screen with a ProductMode carrying only the product id taken from
     * the cart goods.
     */
    @Override
    public boolean onItemClick(int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        if (!(item instanceof ShoppingCartItem)) {
            return false;
        }
        ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
        // 启动详情页面
        ShoppingCartGoodsMode shoppingCartGoodsMode = shoppingCartItem.getMode();
        ProductMode productMode = new ProductMode();
        productMode.setId(shoppingCartGoodsMode.getProductId());
        ProductDetailActivity.actionStart(this, productMode);
        return false;
    }

    /**
     * Handles taps on the row's add, reduce, check and delete views. All four cases change the
     * goods model in place and end with rushTotalMoney.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item == null) {
            return false;
        }
        if (!(item instanceof ShoppingCartItem)) {
            return false;
        }
        ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
        ShoppingCartGoodsMode model = shoppingCartItem.getMode();
        // The amount is stored as text, so it must hold a decimal integer or Integer.valueOf
        // throws NumberFormatException.
        int amount = Integer.valueOf(model.getAmount());
        switch (view.getId()) {
            case R.id.ivAdd:
                model.setAmount(String.valueOf(amount + 1));
                adapter.notifyItemChanged(position);
                // 选中的宝贝金额累加
                moneyTotal = ArithmeticUtils.add(moneyTotal, model.getMoney(), 2);
                // Rebuilds moneyTotal from 0 over all selected items, so the total follows
                // whatever getMoney returns after the amount change.
                selectItemFromCountChanged();
                rushTotalMoney();   // 更新底部的商品总价
                break;
            case R.id.ivReduce:
                // The count never drops below 1; a tap at 1 does nothing and leaves the total
                // unchanged.
                if (1 < amount) {
                    model.setAmount(String.valueOf(amount - 1));
                    adapter.notifyItemChanged(position);
                    selectItemFromCountChanged();
                    rushTotalMoney();   // 更新底部的商品总价
                }
                break;
            // Adjusts the total by this item alone. For example, with a total of 30.00, unchecking
            // an item whose money is 10.00 leaves 20.00.
            case R.id.ivCheck: {
                boolean oldStatus = model.isSelected();
                double curentMoney = model.getMoney();
                if (oldStatus) {
                    model.setSelected(false);
                    moneyTotal = ArithmeticUtils.sub(moneyTotal, curentMoney, 2);
                } else {
                    model.setSelected(true);
                    moneyTotal = ArithmeticUtils.add(moneyTotal, curentMoney, 2);
                }
                adapter.notifyItemChanged(position);
                rushTotalMoney();   // 更新底部的商品总价
                break;
            }
            case R.id.ivDelete:
                // Only a selected item's money was part of the total, so only then is it
                // subtracted.
                if (model.isSelected()) {
                    moneyTotal = ArithmeticUtils.sub(moneyTotal, model.getMoney(), 2);
                }
                // The item is removed only from the adapter. The server learns of it when edit
                // mode ends, because makeChangeCartsParms then lists only the remaining items.
                adapter.removeItem(position);
                rushTotalMoney();
                break;
        }

        return false;
    }

    /**
     * Any change of the select-all box, whether from the user or from rushTotalMoney, resets the
     * total and rebuilds it from scratch.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        moneyTotal = 0;
        if (isChecked) {
            allSelected = true;
        } else {
            allSelected = false;
        }
        selectItemFromCheckChanged();
        // A full rebind is needed because every row's check state may have changed.
        adapter.notifyDataSetChanged();
        rushTotalMoney();
    }


    /**
     * 数量变化的时候重新计算选中宝贝的总金额
     */
    private void selectItemFromCountChanged() {
        moneyTotal = 0;
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            if (item == null) {
                return;
            }
            if (!(item instanceof ShoppingCartItem)) {
                return;
            }
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
            ShoppingCartGoodsMode model = shoppingCartItem.getMode();
            if (model.isSelected()) {
                moneyTotal = ArithmeticUtils.add(moneyTotal, model.getMoney(), 2);
            }
        }
    }

    /**
     * 选中状态变化的时候设置itemList 的状态
     */
    private void selectItemFromCheckChanged() {
        // Forces each item's selected flag to allSelected, and adds its money when the flag is
        // true. With allSelected false, the total stays at the 0 set by the caller.
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            if (item == null) {
                return;
            }
            if (!(item instanceof ShoppingCartItem)) {
                return;
            }
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
            ShoppingCartGoodsMode model = shoppingCartItem.getMode();
            if (allSelected) {
                model.setSelected(true);
            } else {
                model.setSelected(false);
            }
            if (model.isSelected()) {
                moneyTotal = ArithmeticUtils.add(moneyTotal, model.getMoney(), 2);
            }
        }
    }

    /**
     * 编辑完成后向服务器请求来改变购物车内容
     */
    private void updateCartToNet() {
        // For example, items with ids 5 and 9 and counts 1 and 3 produce goodsIds "5;9" and
        // goodsCounts "1;3".
        makeChangeCartsParms();

        List idList = Arrays.asList(goodsIds.split(";"));
        List counList = Arrays.asList(goodsCounts.split(";"));
        if (idList != null && counList != null) {
            // The request is skipped if the two lists differ in length. An empty cart gives "" for
            // both strings, each splits into one entry, and the request is still sent.
            if (idList.size() != counList.size()) {
                return;
            }
        }
        String url = "httpif/orders/changeCart";
        Map<String, String> map = new HashMap<>();
        map.put("userId", mUser.getUserId());
        map.put("goodsIds", goodsIds);
        map.put("goodsCounts", goodsCounts);

        post(true, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refresh(); // a failed save shows the saved cart again
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                // On success the progress dialog is closed and RushCartNumberEvent is posted, so
                // subscribers can update the cart count they show.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShoppingCartActivity.this.closeProgressDialog();
                        EventBus.getDefault().post(new RushCartNumberEvent());// 通知修改购物车数量
                    }
                });
            }

        });
    }

    /**
     * 向网络提交的参数
     */
    private void makeChangeCartsParms() {
        // Each id and count gets a leading ";", so "5" then "9" builds ";5;9", and the first
        // character is dropped below.
        goodsIds = "";
        goodsCounts = "";
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            AbstractFlexibleItem item = adapter.getItem(i);
            if (item == null) {
                return;
            }
            if (!(item instanceof ShoppingCartItem)) {
                return;
            }
            ShoppingCartItem shoppingCartItem = (ShoppingCartItem) item;
            ShoppingCartGoodsMode model = shoppingCartItem.getMode();

            goodsIds = goodsIds + ";" + model.getId();
            goodsCounts = goodsCounts + ";" + model.getAmount();

        }
        // The strip is guarded because substring(1) on an empty string, when there are no items,
        // would throw StringIndexOutOfBoundsException.
        if (!TextUtils.isEmpty(goodsIds)) {
            goodsIds = goodsIds.substring(1);
            goodsCounts = goodsCounts.substring(1);
        }
    }

    /**
     * 接到通知就刷新列表
     *
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventCommitOrder(CommitOrderEvent event) {
        // Runs on the main thread and reloads the cart from the server whenever a CommitOrderEvent
        // is posted.
        refresh();
    }

    @Override
    protected void onDestroy() {
        // Pairs the register call in iniListener; without it EventBus would keep a reference to
        // the destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this); // 取消订阅
        super.onDestroy();
    }

}
