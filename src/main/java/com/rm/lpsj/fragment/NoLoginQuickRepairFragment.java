/*
 * Shows a paged list of quick-repair service entries to a user who is not logged in, fetched by
 * posting the device's longitude and latitude to the server. A load needs a location: when none is
 * cached, the fragment starts locating and waits for an AMapLocation event on EventBus, which
 * calls iniData and so refresh. refresh and onLoadMore both go through getDataFromNet, which turns
 * the JSON reply into RepairCarOwnerItem rows and hands them to addToListView. Pull-to-refresh,
 * endless scrolling and the error paths share curPage and perPage to work out the server offset.
 * Tapping any of three buttons on a row opens quick login.
 */
package com.rm.lpsj.fragment;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.rm.lpsj.Item.RepairCarOwnerItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.model.QuickRepairCarOwnerMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.view.EmptyView;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 免登录紧急救援
 */
public class NoLoginQuickRepairFragment extends BaseLpFragment implements View.OnClickListener,
        FlexibleAdapter.OnUpdateListener,
        FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemSubClickListener {
    // TODO: Rename parameter arguments, choose names that match
    // the fragment initialization parameters, e.g. ARG_ITEM_NUMBER
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // TODO: Rename and change types of parameters
    private String mParam1;
    private String mParam2;

    private EmptyView emptyView;
    private ImageView ivBanner;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * A single footer shown by the adapter while a further page loads; it is attached again after
     * every refresh.
     */
    private ProgressItem progressItem = new ProgressItem();
    /**
     * Zero-based page index; the request offset is curPage * perPage, and a failed load-more steps
     * it back.
     */
    private int curPage = 0;
    /**
     * Page size, sent as maxNumber and also given to the adapter as its endless page size.
     */
    private int perPage = 20;

    public NoLoginQuickRepairFragment() {
        // Required empty public constructor
    }

    /**
     * 使用提供的参数新建一个对象
     *
     * @param param1
     * @param param2
     * @return A new instance of fragment NoLoginQuickRepairFragment.
     */
    // TODO: Rename and change types and number of parameters
    public static NoLoginQuickRepairFragment newInstance(String param1, String param2) {
        NoLoginQuickRepairFragment fragment = new NoLoginQuickRepairFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_quick_repair_car_owner_list, container, false);
        iniView(view);
        iniListener();

        // With no cached location, only locating starts here; the list fills later, when the
        // location event calls iniData.
        Location location = LocationUtils.Instance(getContext()).getLocation();
        if (location == null) {
            LocationUtils.Instance(getContext()).startLocation(this);
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
        } else {
            iniData();
        }
        return view;
    }

    private void iniView(View view) {
        ivBanner = (ImageView) view.findViewById(R.id.ivBanner);

        emptyView = (EmptyView) view.findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setEnabled(true);

        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        // Returning true lets change animations reuse the same ViewHolder instead of cross-fading
        // between two holders.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        // The fragment itself receives onLoadMore calls, and progressItem is the footer shown
        // while they run.
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);
    }

    private void iniListener() {
        // Guarded because the view can be made again before onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A pull gesture always reloads from the first page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
        }
    }

    /**
     * 定位完成后加载数据
     */
    private void iniData() {
        // Waits Define.RUSH_DELAY_TIME before refreshing; it runs both at view creation and on
        // each location event.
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
    public boolean onItemClick(int position) {
        return false;
    }

    @Override
    public boolean onItemSubClick(int position, View view) {
        // Because no one is logged in, the evaluate, call and bottom-right buttons of a
        // RepairCarOwnerItem all lead to quick login; other views and item types do nothing, and
        // false is returned in every case.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item != null) {
            if (item instanceof RepairCarOwnerItem) {
                if (view.getId() == R.id.tvEvaluateConfirm) {

                    LoginActivity.actionStartForQuickLogin(getContext());
                } else if (view.getId() == R.id.tvCall) {

                    LoginActivity.actionStartForQuickLogin(getContext());
                } else if (view.getId() == R.id.tvRightBottom) {
                    LoginActivity.actionStartForQuickLogin(getContext());
                }
            }

        }
        return false;
    }

    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {

        // If the list holds less than one full page, for example 12 rows against 20, there is
        // nothing more to fetch, so the footer is closed with no items. Otherwise curPage goes up,
        // for example from 1 to 2, and the request asks for offset 40.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            curPage++;
            getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.LoadMore);
        }
    }


    /**
     * 刷新
     */
    private void refresh() {
        // Resetting to page zero makes the request offset 0, so the new result replaces the list.
        curPage = 0;

        getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.Refresh);
    }


    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {

        // The location is read again on every request; without one, no request is sent and
        // locating is started instead.
        Location location = LocationUtils.Instance(LpAppliction.getInstance().getApplicationContext()).getLocation();
        if (location == null) {
            LocationUtils.Instance(LpAppliction.getInstance().getApplicationContext()).startLocation(this);
            ToastUtils.toast(LpAppliction.getInstance().getApplicationContext(), "定位中，稍后再试...");
        } else {
            //请求参数
            Map<String, String> map = new HashMap<>();
            // Offset and count are sent as strings; on page 2 with 20 per page they are "40" and
            // "20".
            map.put("startPosition", "" + curPage * perPage);
            map.put("maxNumber", "" + perPage);
            map.put("userLongitude", String.valueOf(location.getLongitude()));
            map.put("userLatitude", String.valueOf(location.getLatitude()));

            post(LpAppliction.getInstance().getApplicationContext(), false, true, "", "httpif/objQuickService/getServiceInfoListForNotLogin", map, new OkHttpCallBack<String>(getContext()) {

                @Override
                public void onError(String code, String msg, Throwable e) {
                    // A refresh just stops the spinner, while a load-more closes the footer with
                    // no items and steps curPage back so the next scroll asks for the same offset
                    // again.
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
                    // A reply that fails to parse leaves dataList null, and that is handled the
                    // same way as a network error.
                    List<QuickRepairCarOwnerMode> dataList = null;
                    try {
                        dataList = JSON.parseArray(data, QuickRepairCarOwnerMode.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (dataList == null) {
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

                        // Items are built before posting, so the posted runnable only has to
                        // update the adapter.
                        final List<AbstractFlexibleItem> items = makeUpItems(dataList);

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

    }

    private List<AbstractFlexibleItem> makeUpItems(List<QuickRepairCarOwnerMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        // One RepairCarOwnerItem per record, in the server's order; an empty reply gives an empty
        // list, so a refresh then clears the rows.
        for (QuickRepairCarOwnerMode mode : datas) {
            RepairCarOwnerItem item = new RepairCarOwnerItem(mode);
            items.add(item);
        }
        return items;
    }

    /**
     * 刷新立即执行，加载更多需要延时执行
     *
     * @param rushState 刷新的状态
     * @param items     刷新附加到列表的数据
     */
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        // A refresh replaces the whole data set and attaches progressItem again, so endless
        // loading can run after an earlier onLoadMoreComplete(null) stopped it; the spinner is
        // hidden after Define.RUSH_DELAY_TIME. A load-more appends the items after the same delay.
        if (items != null) {
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);

            }
        }
    }

    /**
     * 定位完成后加载数据
     *
     * @param location
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLocation(AMapLocation location) {
        // Runs on the main thread for each posted AMapLocation, including ones that arrive after
        // the list has loaded, and reloads from page zero each time.
        iniData();
    }

    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        // Once the location permission is granted, locating starts again, and its event then loads
        // the list.
        LocationUtils.Instance(getContext()).startLocation(this);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(getContext(), R.string.permission_location);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions passes the result to the grant or denied method through the permission
        // proxy before the superclass handles it.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDestroy() {
        // Balances the registration made in iniListener; the guard there means the fragment is
        // registered at most once.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
