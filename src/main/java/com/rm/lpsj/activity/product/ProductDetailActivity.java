/*
 * Shows one product's detail and lets the user buy it or add it to the cart. The launching Intent
 * supplies the product id and a purchase mode. The id is posted to the goods-detail endpoint, and
 * the response becomes one scrollable header item plus one list item per brief picture. The
 * header's quantity buttons edit the goods count on the ProductDetailMode held by headItem, and
 * that count drives the bottom total, the buy path and the add-to-cart request. Buying either
 * opens PlaceOrderActivity directly or, in key mode, first waits for SelectKeyDialog to report a
 * key through onChoose. headItem stays null until the first detail arrives and is replaced on each
 * later response.
 */
package com.rm.lpsj.activity.product;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rm.lpsj.Item.ProductDetailHeadItem;
import com.rm.lpsj.Item.ProductDetailItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.me.ShoppingCartActivity;
import com.rm.lpsj.dialog.SelectKeyDialog;
import com.rm.lpsj.event.ProductDeletedEvent;
import com.rm.lpsj.event.RushCartNumberEvent;
import com.rm.lpsj.model.BannerModel;
import com.rm.lpsj.model.ProductDetailMode;
import com.rm.lpsj.model.ProductMode;
import com.rm.lpsj.model.ShoppingCartGoodsMode;
import com.rm.lpsj.model.ShoppingCartModel;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.behavior.AnimatorUtil;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.ArithmeticUtils;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.OnVerticalScrollListener;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*********************************************************************************************
 *
 * 类描述：商品详情
 *
 *******************************************************************************************/
public class ProductDetailActivity extends BaseLpActivity
        implements View.OnClickListener, FlexibleAdapter.OnItemSubClickListener
        , SelectKeyDialog.OnChooseKeyClickListener{

    /**
     * Writes the extras that iniIntent reads back under the same keys; in direct-purchase mode
     * iniIntent ignores the key id passed here.
     */
    public static void actionStart(Context context, String select_key_id
            , ProductMode mode, boolean isBuyProductNotKey) {
        Intent starter = new Intent(context, ProductDetailActivity.class);
        starter.putExtra("ProductMode", mode);
        starter.putExtra("isBuyProductNotKey", isBuyProductNotKey);
        starter.putExtra("SELECT_KEY_ID", select_key_id);
        context.startActivity(starter);
    }

    /**
     * 新购买 直接购买，非兑换码
     * @param context
     * @param mode
     */
    public static void actionStart(Context context, ProductMode mode) {
        // Equivalent to the four-argument overload with an empty key id and direct purchase
        // switched on.
        Intent starter = new Intent(context, ProductDetailActivity.class);
        starter.putExtra("ProductMode", mode);
        starter.putExtra("isBuyProductNotKey", true);
        starter.putExtra("SELECT_KEY_ID", "");
        context.startActivity(starter);
    }

    /**
     * Filled from the Intent only in key mode and handed to SelectKeyDialog as its starting key;
     * otherwise it stays null.
     */
    public String select_key_id;//第一次进入时，默认为空

    private EmptyView emptyView;
    /**
     * Chooses how addToListView applies new items; refresh() resets it to Refresh before each
     * detail request.
     */
    private SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;

    private RecyclerView mRecyclerView;
    private FlexibleAdapter<AbstractFlexibleItem> mAdapter;
    private ProgressItem progressItem = new ProgressItem();

    /**
     * Stays empty if the Intent carried no ProductMode, and the detail and add-to-cart requests
     * then send that empty id.
     */
    private String productId = "";

    private boolean isBuyProductNotKey;//true 直接购买，非兑换码
    //商品详情头
    private ProductDetailHeadItem headItem;

    //右下角总价控件
    private TextView tvTotalMoney;
    //右下角购买控件
    private TextView tvBuy;
    private TextView tvAdd;
    private ImageView fab;

    @Override
    public void iniIntent(Intent intent) {
        ProductMode productMode = (ProductMode) intent.getSerializableExtra("ProductMode");
        // Defaults to true, so a launch without this extra behaves as a direct purchase.
        isBuyProductNotKey = intent.getBooleanExtra("isBuyProductNotKey", true);

        if (productMode != null) {
            productId = productMode.getId();
        }

        // The key id matters only when buying with a key, so it is read only in that mode.
        if (!isBuyProductNotKey) {
            select_key_id = intent.getStringExtra("SELECT_KEY_ID");
        }
    }

    @Override
    public void initSatusBar() {
        //设置状态栏颜色
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimaryDark);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_product_detail;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("商品详情");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        generalHead.setRight1(R.drawable.baopin_huigouwu, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShoppingCartActivity.actionStart(ProductDetailActivity.this);
            }
        });

        tvTotalMoney = (TextView) findViewById(R.id.tvTotalMoney);
        tvBuy = (TextView) findViewById(R.id.tvBuy);
        tvAdd = (TextView) findViewById(R.id.tvAddTo);
        fab = (ImageView) findViewById(R.id.fab);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // Add-to-cart is offered only for direct purchases; in key mode the button is gone and
        // only the buy path remains.
        if (isBuyProductNotKey) {//true 直接购买，非兑换码
            tvAdd.setVisibility(View.VISIBLE);
        } else {
            tvAdd.setVisibility(View.GONE);
        }

        SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(this);
        linearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Returning true lets RecyclerView rebind the same holder when notifyItemChanged(0)
        // refreshes the header, rather than swapping in a new holder for the change animation.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                //Reuse the viewHolder when the item is CHANGING
                return true;
            }
        });

        // Passing this activity as the listener is how header sub-view clicks (quantity and call
        // buttons) reach onItemSubClick.
        mAdapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(), this);

        //Show or Hide items from bottom when by scrolling up or down.
        mAdapter.setAnimationOnScrolling(true).setAnimationOnReverseScrolling(true);

        mRecyclerView.setAdapter(mAdapter);

        // The list starts scrolled to the top, where the back-to-top button has no use.
        hideFAB();
    }

    @Override
    public void iniListener() {
        // Needed for onEvenProductDeletedEvent to receive events; it is paired with the unregister
        // in onDestroy.
        EventBus.getDefault().register(this);

        tvBuy.setOnClickListener(this);
        tvAdd.setOnClickListener(this);

        // Any scroll away from the top shows the button and reaching the top hides it; both
        // changes take effect only after the 500 ms delay in showFAB and hideFAB.
        mRecyclerView.addOnScrollListener(new OnVerticalScrollListener() {
            @Override
            public void onScrolledUp() {
                showFAB();
            }

            @Override
            public void onScrolledDown() {
                showFAB();
            }

            @Override
            public void onScrolledToTop() {
                hideFAB();
            }

            @Override
            public void onScrolledToBottom() {
                showFAB();
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps without animation to position 0, the header, then hides the button.
                mRecyclerView.getLayoutManager().scrollToPosition(0);
                hideFAB();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Until a detail has loaded there is no product to buy or add.
        if (headItem == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvAddTo:
                addCart();
                break;
            case R.id.tvBuy:
                // A direct purchase goes straight to the order page with no key. Key mode opens a
                // dialog that cannot be dismissed by cancelling, and the order page is then opened
                // from onChoose with the chosen key.
                if (isBuyProductNotKey) {//true 直接购买，非兑换码
                    startPlaceOrderActivity(headItem.getMode(), "");
                } else {
                    SelectKeyDialog selectKeyDialog = SelectKeyDialog.newInstance(ProductDetailActivity.this, select_key_id);
                    selectKeyDialog.show(getSupportFragmentManager(), "");
                    selectKeyDialog.setCancelable(false);
                }
                break;
        }
    }

    /**
     * 跳转到下单页面
     * @param mode
     * @param key_id
     */
    private void startPlaceOrderActivity(ProductDetailMode mode, String key_id) {

        // Guards against an empty or zero count, the values a quantity decrease can leave when no
        // price is present.
        String goodsCount = mode.getGoodsCount();

        if (TextUtils.isEmpty(goodsCount) || "0".equals(goodsCount)) {
            ToastUtils.toast(ProductDetailActivity.this, "请先" + "选择商品数量。");
            return;
        }

        Intent starter = new Intent(this, PlaceOrderActivity.class);

        // Wraps the single product as a one-entry ShoppingCartModel, which PlaceOrderActivity
        // receives under the "ShoppingCartModel" extra with isFromShoppingCart set to false.
        ShoppingCartModel shoppingCartModel = new ShoppingCartModel();
        List<ShoppingCartGoodsMode> orderGoodsList = new ArrayList<>();
        ShoppingCartGoodsMode goodsMode = new ShoppingCartGoodsMode();

        // Both callers pass headItem.getMode(), so this is the same object as the mode parameter
        // checked above.
        ProductDetailMode detailMode = headItem.getMode();
        goodsMode.setPrice(detailMode.getPrice());
        goodsMode.setAmount(detailMode.getGoodsCount());
        goodsMode.setExpressCost(detailMode.getExpressCost());
        goodsMode.setProductName(detailMode.getProductName());
        goodsMode.setId(detailMode.getId());
        goodsMode.setImage(detailMode.getImage());

        orderGoodsList.add(goodsMode);
        shoppingCartModel.setOrderGoodsList(orderGoodsList);

        // The key id is attached only in key mode; a direct purchase sends just the flag.
        if (!isBuyProductNotKey) {
            starter.putExtra("SELECT_KEY_ID", key_id);
        }

        starter.putExtra("isBuyProductNotKey", isBuyProductNotKey);
        starter.putExtra("ShoppingCartModel", shoppingCartModel);
        starter.putExtra("isFromShoppingCart", false);
        startActivity(starter);
    }

    @Override
    public void iniData() {
        refresh();
    }

    private void refresh() {
        rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getDatFromNet();
    }

    private void getDatFromNet() {
        //获取商品详情
        String url = "httpif/goods/goodsDetail";
        Map<String, String> map = new HashMap<>();
        map.put("id", productId);//商品Id

        // The callbacks hop to the UI thread before touching views. On error or a null body only
        // the progress dialog is closed, so any detail already on screen stays unchanged.
        post(true, true, "", url, map, new OkHttpCallBack<ProductDetailMode>(this) {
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
            public void onResponse(final ProductDetailMode data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (data == null) {
                            closeProgressDialog();
                        } else {
                            refreshToUI(data);
                        }
                    }
                });
            }
        });
    }

    /**
     * Removes the old header before adding the new one, so repeated responses do not stack several
     * headers. headItem then points at the header now shown, which onClick, addCart and onChoose
     * read.
     */
    private void refreshToUI(ProductDetailMode data) {
        if (headItem != null) {
            mAdapter.removeAllScrollableHeaders();
            headItem = null;
        }
        headItem = new ProductDetailHeadItem(data);
        mAdapter.addScrollableHeader(headItem);

        // getTotalMoney may set the count to "1" on the same ProductDetailMode object that the new
        // header wraps.
        tvTotalMoney.setText(getTotalMoney(data));

        List<BannerModel> picList = data.getBriefPicList();
        List<AbstractFlexibleItem> items = makeUpItems(picList);

        addToListView(items);
    }

    private void rushTotalMoney(ProductDetailMode data) {
        tvTotalMoney.setText(getTotalMoney(data));
    }

    /**
     * Total is price times count, formatted to two decimals. Example: price "12.5" and count "3"
     * give the ArithmeticUtils.mul result 37.5, shown as "37.50". An empty or zero count is first
     * written back as "1". An empty price, or one that fails to parse, yields "". A zero product
     * leaves the raw price string, so price "0" returns "0".
     */
    private String getTotalMoney(ProductDetailMode data) {
        String money = data.getPrice();
        String pirce = data.getPrice();
        if (TextUtils.isEmpty(pirce)) {
            money = "";
        } else {

            String count = "";
            if (TextUtils.isEmpty(data.getGoodsCount())
                    || TextUtils.equals(data.getGoodsCount(), "0")) {
                count = "1";
                data.setGoodsCount("1");
            } else {
                count = data.getGoodsCount();
            }
            try {
                double moneyDouble = ArithmeticUtils.mul(Double.valueOf(pirce).doubleValue()
                        , Double.valueOf(count).doubleValue(), 2);
                if (moneyDouble != 0) {
                    DecimalFormat df = new DecimalFormat("######0.00");
                    money = df.format(moneyDouble);
                }
            } catch (Exception e) {
                e.printStackTrace();
                money = "";
            }
        }

        return money;
    }

    /**
     * Returns null rather than an empty list when there are no pictures, and addToListView then
     * only closes the dialog, leaving earlier list items in place.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<BannerModel> datas) {
        List<AbstractFlexibleItem> items = null;

        if (datas != null && datas.size() > 0) {
            items = new ArrayList<>();
            for (BannerModel product: datas) {
                ProductDetailItem item = new ProductDetailItem(product);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Refresh replaces the list items and closes the progress dialog. LoadMore hands the items to
     * the adapter's load-more completion after Define.RUSH_DELAY_TIME and does not close the
     * dialog here.
     */
    private void addToListView(final List<AbstractFlexibleItem> items) {
        if (items == null) {//为null，关闭菊花
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });
        } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh){//刷新
            mAdapter.updateDataSet(items);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                }
            });
        } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore){//加载更多
            mAdapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
        }
    }

    /**
     * Waits 500 ms, then scales the button out and sets GONE only when the animation ends, so a
     * cancelled animation leaves the visibility as it was. Each call queues its own delayed
     * runnable.
     */
    private void hideFAB() {
        fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorUtil.scaleHide(fab, new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        fab.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                });
            }
        }, 500L);
    }

    /**
     * Mirror of hideFAB: after 500 ms it scales the button in and sets VISIBLE when the animation
     * ends.
     */
    private void showFAB() {
        fab.postDelayed(new Runnable() {
            @Override
            public void run() {
                AnimatorUtil.scaleShow(fab, new ViewPropertyAnimatorListener() {
                    @Override
                    public void onAnimationStart(View view) {
                    }

                    @Override
                    public void onAnimationEnd(View view) {
                        fab.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(View view) {
                    }
                });
            }
        }, 500L);
    }

    /**
     * Only clicks inside the header item are handled, and false is returned in every case.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem item = mAdapter.getItem(position);
        if (item != null) {
            if (item instanceof ProductDetailHeadItem) {
                ProductDetailHeadItem headItem = (ProductDetailHeadItem)item;
                ProductDetailMode mode = headItem.getMode();

                // An empty or "0" count is treated as 1 before changing it, so the first increase
                // from an unset count gives 2.
                String countS;
                if (TextUtils.equals(mode.getGoodsCount(), "0") || TextUtils.isEmpty(mode.getGoodsCount())) {
                    countS = "1";
                } else {
                    countS = mode.getGoodsCount();
                }

                Integer oldNumber = null;
                if (!TextUtils.isEmpty(countS)) {
                    oldNumber = Integer.valueOf(countS);
                }
                if (oldNumber == null) {
                    oldNumber = 1;
                }

                // Decreasing from 3 gives "2". Decreasing from 1 sets "", and rushTotalMoney then
                // writes "1" back whenever a price is present, so the count only stays empty when
                // the price is empty.
                if (view.getId() == R.id.ivReduceNum) {//减少
                    String newStringValue = "";
                    if ( 2 <= oldNumber) {//数量必须大于1
                        newStringValue = String.valueOf(oldNumber - 1);
                    }

                    mode.setGoodsCount(newStringValue);
                    // Position 0 holds the header, since it is added as the only scrollable
                    // header.
                    mAdapter.notifyItemChanged(0);
                    rushTotalMoney(mode);
                } else if (view.getId() == R.id.ivAddNum) {//增加
                    mode.setGoodsCount(String.valueOf(oldNumber + 1));
                    mAdapter.notifyItemChanged(0);
                    rushTotalMoney(mode);
                } else if (view.getId() == R.id.ivCall) {
                    // Dials the customer-service number held in string resources.
                    AppUtil.tell(this, getResources().getString(R.string.phone_num_kefu));
                }
            }
        }

        return false;
    }

    private void addCart() {
        // headItem is non-null here because onClick returns early until a detail has loaded.
        String goodsCount = headItem.getMode().getGoodsCount();

        if (TextUtils.isEmpty(goodsCount) || "0".equals(goodsCount)) {
            ToastUtils.toast(ProductDetailActivity.this, "请先" + "选择商品数量。");
            return;
        }

        addCartToNet(goodsCount);
    }

    private void addCartToNet(String goodsCount) {
        //加入购物车
        String url = "httpif/orders/addCart";
        Map<String, String> map = new HashMap<>();
        // The user id comes from mUser, supplied by the base activity.
        map.put("userId", mUser.getUserId());//用户id
        map.put("goodsId", productId);//商品id
        map.put("goodsCount", goodsCount);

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
            public void onResponse(final String data) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null body only closes the dialog. Otherwise RushCartNumberEvent is
                        // posted so subscribers can update cart counts, and a success toast is
                        // shown. The inner runOnUiThread is already on the UI thread, so it runs
                        // its body at once.
                        if (data == null) {
                            closeProgressDialog();
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new RushCartNumberEvent());
                                    ToastUtils.toast(ProductDetailActivity.this, "添加购物车成功，在" + "购物车等您！");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Called by SelectKeyDialog with the chosen key id, which then passes the same count check as
     * a direct purchase.
     */
    @Override
    public void onChoose(String id) {
        startPlaceOrderActivity(headItem.getMode(), id);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Closes this screen when another part of the app reports that this same product was deleted;
     * empty ids and other products' ids are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenProductDeletedEvent(ProductDeletedEvent event) {
        if (!TextUtils.isEmpty(event.getGoodsId())) {
            if (event.getGoodsId().equals(productId)) {
                thisFinish();
            }
        }
    }
}
