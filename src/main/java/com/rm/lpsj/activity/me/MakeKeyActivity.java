/*
 * Shows a paged two-column grid of products and opens a product's detail screen when one is
 * tapped, passing along the key id this screen was started with. A refresh resets curPage to 0 and
 * replaces the whole list, and endless scrolling increments curPage and appends the next page.
 * Both paths go through getDataFromNet to getBaoPinFromNet, which posts the page request and hands
 * the parsed items back to the main thread through handler for addToListView. The shared curPage
 * counter is rolled back whenever a load-more fails, so the same page is asked for again. A
 * ProductDeletedEvent received through EventBus also triggers a full refresh.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.ProductItem;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.product.ProductDetailActivity;
import com.rm.lpsj.event.ProductDeletedEvent;
import com.rm.lpsj.model.ProductMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState.UpdateState;
import com.dradabex.baselibrary.view.DividerGridItemDecoration;
import com.dradabex.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollGridLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MakeKeyActivity extends BaseLpActivity
        implements FlexibleAdapter.OnUpdateListener, FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;

    /**
     * Holds ProductItem rows plus the endless-scroll progressItem; it is created in iniView, so
     * every later method assumes iniView has already run.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private ProgressItem progressItem = new ProgressItem();
    private EmptyView emptyView;
    private int currentPosition = 0;
    /**
     * Zero-based page index; the request offset is curPage * perPage.
     */
    private int curPage = 0;
    /**
     * Page size, used both for the request's maxNumber and as the adapter's endless page size, so
     * a full page and the load-more trigger stay in step.
     */
    private int perPage = 20;

    public static final String SELECT_KEY_ID = "SELECT_KEY_ID";

    /**
     * Id taken from the launching intent and passed unchanged to ProductDetailActivity on every
     * item tap.
     */
    public String select_key_id;

    public static void actionStart(Context context,
                                   boolean is_show_edit) {

    }

    @Override
    public void iniIntent(Intent intent) {
        select_key_id = intent.getStringExtra(SELECT_KEY_ID);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_make_key;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("配钥匙");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        emptyView = (EmptyView) findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);

        mRecyclerView.setLayoutManager(new SmoothScrollGridLayoutManager(this, 2));
        mRecyclerView.setHasFixedSize(true);
        // Returning true lets the animator rebind a changed row in its existing view holder
        // instead of swapping in a second holder.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this, 2, R.dimen.padding_h));

        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);

        // Registers this activity as the endless-scroll listener with progressItem as the row
        // shown at the bottom while onLoadMore fetches the next page.
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true).setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    public void iniListener() {
        EventBus.getDefault().register(this);

        // A pull-to-refresh gesture goes through the same reset-to-page-0 path as the initial
        // load.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh(false);
            }
        });
    }

    @Override
    public void iniData() {
        refresh(true);
    }

    /**
     * Always restarts from page 0 in Refresh mode, so the next response replaces the list rather
     * than appending to it.
     */
    private void refresh(boolean isInitData) {
        curPage = 0;
        UpdateState rushState = UpdateState.Refresh;
        getDataFromNet(rushState, true);
    }

    //拉去数据
    private void getDataFromNet(final UpdateState rushState, boolean isInitData) {
        // Every load, whether refresh or load-more, ends up in getBaoPinFromNet; rushState decides
        // how the result is applied.
        getBaoPinFromNet(rushState);
    }

    private void getBaoPinFromNet(final UpdateState rushState) {
        String url = "httpif/goods/goodsList";
        Map<String, String> map = new HashMap<>();
        // Offset from page index, e.g. curPage 2 with perPage 20 sends startPosition 40 and
        // maxNumber 20.
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("userId", UserUtils.getUser(this).getUserId());

        map.put("city", UserUtils.getUser(this).getCity());
        map.put("province", UserUtils.getUser(this).getProvince());
        map.put("type", "1");
        post(false, true, "", url, map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // Handler.post moves the UI update onto the main thread. A failed refresh only
                // stops the spinner. A failed load-more closes the progress row and undoes the
                // curPage++ from onLoadMore, so the next scroll retries the same page.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rushState == UpdateState.Refresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (rushState == UpdateState.LoadMore) {
                            adapter.onLoadMoreComplete(null);
                            curPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                // A parse failure leaves values null and falls into the same rollback path as a
                // network error.
                List<ProductMode> values = null;
                try {
                    values = JSON.parseArray(data, ProductMode.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }


                if (values == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rushState == UpdateState.Refresh) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else if (rushState == UpdateState.LoadMore) {
                                adapter.onLoadMoreComplete(null);
                                curPage--;
                            }
                        }
                    });

                } else {
                    // Rows are built before switching threads, and only the adapter update runs
                    // inside handler.post.
                    final List<AbstractFlexibleItem> items = makeUpItems(values);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            addToListView(rushState, items);
                        }
                    });
                }
            }
        });
    }

    private List<AbstractFlexibleItem> makeUpItems(List<ProductMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ProductMode product : datas) {
            ProductItem item = new ProductItem(product);
            // Product rows here are created with the cart flag turned off.
            item.setIs_Show_Shopping_Cart(false);
            items.add(item);
        }
        return items;
    }

    private void addToListView(UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (items != null) {
            if (rushState == UpdateState.Refresh) {
                // Refresh replaces the whole data set and then re-attaches progressItem so endless
                // loading is active again for the new list. The spinner is stopped only after
                // Define.RUSH_DELAY_TIME.
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == UpdateState.LoadMore) {
                // Load-more appends the page through the adapter with the same delay.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
        }
    }

    @Override
    public void onUpdateEmptyView(int size) {

    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // If the list holds fewer than a full page, for example 12 items when perPage is 20, the
        // server has no more data, so loading is closed at once. Otherwise the page index advances
        // before the request, and a failure later undoes it.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            curPage++;
            getDataFromNet(UpdateState.LoadMore, false);
        }
    }

    @Override
    public boolean onItemClick(int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item != null) {
            if (item instanceof ProductItem) {
                ProductItem productItem = (ProductItem) item;
                ProductDetailActivity.actionStart(this, select_key_id, productItem.getMode(), false);
            }
        }
        // Returning false leaves the adapter's selection state unchanged; the tap only opens the
        // detail screen.
        return false;
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in iniListener.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenProductDeletedEvent(ProductDeletedEvent event) {
        // Only a deletion that carries a non-empty goods id reloads the list from page 0.
        if (!TextUtils.isEmpty(event.getGoodsId())) {
            refresh(true);
        }
    }
}
