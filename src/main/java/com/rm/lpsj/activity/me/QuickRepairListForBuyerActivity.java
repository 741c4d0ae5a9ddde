/*
 * Shows the buyer's quick repair records as a paged list with pull-to-refresh and endless
 * scrolling. refresh and onLoadMore both call getDataFromNet, which posts an offset and a page
 * size for the current user and parses the reply into models; makeUpItems wraps each model in a
 * row item, and addToListView either replaces the list or appends a page. curPage is the only
 * paging state shared between these methods, and it is rolled back when a load fails. Tapping a
 * row's evaluate button validates the star count, asks for confirmation, sends the rating and then
 * reloads from the first page.
 */
package com.rm.lpsj.activity.me;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.rm.lpsj.Item.QuickRepairListItemForBuyer;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.model.RecordInfoListForBuyerMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.StatusBarUtil;
import com.dradabex.baselibrary.control.ToastUtils;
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
 * 买家快修记录
 *
 **/
public class QuickRepairListForBuyerActivity extends BaseLpActivity implements FlexibleAdapter.OnUpdateListener,
        FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemSubClickListener {
    /**
     * Index of the row whose button was last tapped, set in onItemSubClick.
     */
    private int currentPosition;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Footer row the adapter shows while the next page is loading; addToListView attaches it again
     * after each refresh.
     */
    private ProgressItem progressItem = new ProgressItem();
    private RecyclerView mRecyclerView;
    private EmptyView emptyView;
    /**
     * Zero-based page index; refresh resets it to 0 and every successful load-more leaves it one
     * higher.
     */
    private int curPage = 0;
    /**
     * Rows per request, also passed to the adapter as its endless page size so both agree on what
     * a full page is.
     */
    private int perPage = 20;

    @Override
    public void iniIntent(Intent intent) {
    }

    public static void actionStart(Context context) {
        Intent starter = new Intent(context, QuickRepairListForBuyerActivity.class);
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
        // Returning true makes change animations reuse the same ViewHolder instead of cross-fading
        // between two copies of a row.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // Starts empty; rows only arrive through addToListView, and this activity receives the
        // adapter's update callbacks.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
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
        // Delays the first load by Define.RUSH_DELAY_TIME and posts it on the refresh layout, so
        // it runs after the views built in iniView are in place.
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

    //在列表点击就执行这个方法
    @Override
    public boolean onItemSubClick(int position, View view) {
        // Only row items react; the progress footer or an empty position falls through and does
        // nothing.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item != null && item instanceof QuickRepairListItemForBuyer) {
            currentPosition = position;
            QuickRepairListItemForBuyer quickRepairListItemForBuyer = (QuickRepairListItemForBuyer) item;
            RecordInfoListForBuyerMode model = quickRepairListItemForBuyer.getMode();
            // The evaluate button does not post straight away: save checks the rating and then
            // asks for confirmation.
            if (view.getId() == R.id.tvEvaluateConfirm) {
                save(model);
            }
            if (view.getId() == R.id.tvQuickRepair) {
                // Opens MainActivity with fromType set to 1 so that screen can start a new quick
                // repair request.
                Intent starter = new Intent(this, MainActivity.class);
                starter.putExtra("fromType", 1);
                startActivity(starter);


            }


        }

        // Always reports the click as not consumed.
        return false;
    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // If the list has not reached one full page, the server has no further rows, so loading
        // ends without a request; for example, 12 rows with perPage 20 stop here.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            // Advances the page before the request; the error paths in getDataFromNet undo this so
            // a retry asks for the same page.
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
        // Offset is the page index times the page size: curPage 2 with perPage 20 asks for rows
        // starting at 40.
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("userId", UserUtils.getUser(this).getUserId());
        post(false, true, "", "httpif/objQuickService/getRecordInfoListForBuyer", map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {
                // On failure only the loading indicator for the current mode is stopped, and the
                // rows already shown stay.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                            swipeRefreshLayout.setRefreshing(false);
                        } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                            adapter.onLoadMoreComplete(null);
                            // Undoes the increment from onLoadMore so the failed page is fetched
                            // again on the next scroll.
                            curPage--;
                        }
                    }
                });
            }

            @Override
            public void onResponse(String data) {
                List<RecordInfoListForBuyerMode> values = null;
                try {
                    // A reply that is not a JSON array of records leaves values null and is
                    // handled exactly like a network error below.
                    values = JSON.parseArray(data, RecordInfoListForBuyerMode.class);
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
                    // Rows are built in the callback and only the list update is posted through
                    // handler.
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

    /**
     * Wraps each record in its own row item in server order; an empty reply gives an empty list,
     * which clears the list on refresh.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<RecordInfoListForBuyerMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (RecordInfoListForBuyerMode data : datas) {
            QuickRepairListItemForBuyer quickRepairListItem = new QuickRepairListItemForBuyer(data);
            items.add(quickRepairListItem);
        }
        return items;
    }

    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (null == items) {
        } else {
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                // Refresh replaces every row, then attaches the progress footer again so endless
                // loading resumes even if an earlier page had ended it.
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);
                // The spinner is stopped after the same delay used for the first load, not at
                // once.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                // Appends the page after a delay and removes the progress footer.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }

        }
    }

    @Override
    public void initSatusBar() {
        StatusBarUtil.setStatusBarColor(this, R.color.white);
    }

    private void save(RecordInfoListForBuyerMode model) {

        // A rating of zero stars is refused with a toast, so nothing is sent and no dialog
        // appears.
        if (model.getStars() == 0) {
            ToastUtils.toast(this, "请至少选择一颗星");
            return;
        }
        showConfirmDialog(model);

    }


    private void showConfirmDialog(final RecordInfoListForBuyerMode model) {

        final AlertDialog.Builder alertDialogBuilder = new
                AlertDialog.Builder(this);
        alertDialogBuilder.setMessage("确认评价，确认？");
        alertDialogBuilder.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        evaluateOrderToNet(model);

                    }
                });

        alertDialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // The dialog can only be closed with one of its two buttons, not with back or a tap
        // outside it.
        alertDialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    private void evaluateOrderToNet(RecordInfoListForBuyerMode model) {
        Map<String, String> map = new HashMap<>();
        map.put("id", model.getId());
        float stars = model.getStars();
        // The float rating is truncated to a whole number before sending: 3.5 stars is sent as
        // "3".
        map.put("stars", String.valueOf((int) stars));
        post(true, true, "", "httpif/objQuickService/evaluateQuickService", map, new OkHttpCallBack<String>(this) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                // After a successful rating the whole list reloads from page 0 so the updated
                // record shows its new state.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        refresh();
                    }
                });


            }
        });

    }

}
