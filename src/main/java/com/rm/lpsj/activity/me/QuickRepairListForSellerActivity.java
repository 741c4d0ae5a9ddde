/*
 * Shows the seller's quick repair records as a paged list with pull-to-refresh and endless
 * scrolling, rows are read only. refresh resets curPage to 0 and onLoadMore advances it, then both
 * call getDataFromNet, which posts an offset and a page size for the current user. The reply is
 * parsed into models, makeUpItems wraps them as row items, and addToListView replaces the list on
 * refresh or appends on load-more. A failed request or an unparsable reply stops the loading
 * indicator and moves curPage back, so the next scroll retries the same page.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.QuickRepairListItemForSeller;
import com.rm.lpsj.R;
import com.rm.lpsj.model.RecordInfoListForSellerMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.view.EmptyView;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 卖家快修记录
 *
 **/
public class QuickRepairListForSellerActivity extends BaseLpActivity implements FlexibleAdapter.OnUpdateListener, FlexibleAdapter.EndlessScrollListener {
    private int currentPosition;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    private ProgressItem progressItem = new ProgressItem();
    private RecyclerView mRecyclerView;
    private EmptyView emptyView;
    /**
     * Zero-based page index; the request offset is curPage times perPage.
     */
    private int curPage = 0;
    /**
     * Page length, shared by the request's maxNumber and the adapter's endless page size.
     */
    private int perPage = 20;

    @Override
    public void iniIntent(Intent intent) {
    }

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, QuickRepairListForSellerActivity.class);
        context.startActivity(starter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.quick_repair_list;
    }

    @Override
    public void iniView() {
        generalHead.setTitle("快修记录");
        generalHead.setBackButton(R.drawable.denglu_fanhui, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(this));
        mRecyclerView.setHasFixedSize(true);
        // Lets change animations reuse a row's existing ViewHolder rather than animating between
        // two copies.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        // Scrolling near the end calls onLoadMore while progressItem is shown as the footer.
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);

    }

    @Override
    public void iniListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public void iniData() {
        // First load waits Define.RUSH_DELAY_TIME and runs on the refresh layout's queue after the
        // views exist.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                refresh();
            }
        }, Define.RUSH_DELAY_TIME);
    }

    @Override
    public void onUpdateEmptyView(int size) {

    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // Fewer rows than one page means the server has nothing more: with 7 rows and perPage 20
        // the adapter is told loading ended and no request is sent.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            // Incremented before the request; both failure branches decrement it again.
            curPage++;
            getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.LoadMore);
        }

    }

    private void refresh() {
        curPage = 0;
        getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.Refresh);

    }

    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {
        Map<String, String> map = new HashMap<>();
        // Page 1 with 20 rows per page asks for 20 rows starting at row 20.
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("userId", UserUtils.getUser(this).getUserId());
        post(false, true, "", "httpif/objQuickService/getRecordInfoListForSeller", map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // Only the indicator for the mode in progress is stopped; rows already listed are
                // kept.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                            adapter.onLoadMoreComplete(null);
                            curPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                List<RecordInfoListForSellerMode> values = null;
                try {
                    // A reply that is not a JSON array of seller records is logged and treated
                    // like a failed request.
                    values = JSON.parseArray(data, RecordInfoListForSellerMode.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (values == null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                                swipeRefreshLayout.setRefreshing(false);
                            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                                adapter.onLoadMoreComplete(null);
                                curPage--;
                            }
                        }
                    });
                } else {
                    final List<AbstractFlexibleItem> items = makeUpItems(values);
                    // Rows are built here and only the adapter update goes through handler.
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

    /**
     * One row item per record, kept in the order received; an empty reply yields no rows.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<RecordInfoListForSellerMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (RecordInfoListForSellerMode data : datas) {
            QuickRepairListItemForSeller quickRepairListItem = new QuickRepairListItemForSeller(data);
            items.add(quickRepairListItem);
        }
        return items;
    }

    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (null == items) {
        } else {
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                // Replaces all rows and reattaches the progress footer so endless loading works
                // again after a refresh.
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);
                // Hides the refresh spinner only after Define.RUSH_DELAY_TIME.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                // Appends the new page after the delay and ends the load-more state.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }

        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }


}
