/*
 * Lists the logged-in seller's quick-repair service orders near the device and lets the seller act
 * on each one. Data loading needs a location fix first: without one, the fragment starts locating
 * and waits, and an AMapLocation event on EventBus later calls iniData to load. Pages are fetched
 * with curPage and perPage. Pull-to-refresh resets to page 0 and replaces the list, while endless
 * scrolling raises curPage and appends. Network callbacks hand their UI work to handler. Button
 * taps on a row either call the server (take order, cancel order, each followed by a refresh) or
 * go through MainActivity's QuickRepairShopOwnerFragment (navigation, detail).
 */
package com.rm.lpsj.fragment;

import android.content.DialogInterface;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.rm.lpsj.Item.RepairShopOwnerItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.MainActivity;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.event.RushQuickSeller;
import com.rm.lpsj.model.QuickRepairShopOwnerMode;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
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

public class QuickRepairShopOwnerListFragment extends BaseLpFragment implements

        FlexibleAdapter.OnUpdateListener,
        FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener,
        FlexibleAdapter.OnItemSubClickListener
        {

    /**
     * Bundle keys that newInstance uses to store its two arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyView emptyView;
    private RecyclerView mRecyclerView;
    /**
     * Holds RepairShopOwnerItem rows plus progressItem as a loading footer. It is created in
     * iniView, which must run before any load.
     */
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * The one footer instance is shared with the adapter and attached again after every refresh in
     * addToListView.
     */
    private ProgressItem progressItem = new ProgressItem();
    /**
     * Zero-based page index. The request offset is curPage * perPage, so page 2 with perPage 20
     * asks for rows starting at 40.
     */
    private int curPage = 0;
    /**
     * Page size for the request's maxNumber and for the adapter's endless page size. onLoadMore
     * also uses it to decide whether more pages exist.
     */
    private int perPage = 20;
    private OnFragmentInteractionListener mListener;

    public QuickRepairShopOwnerListFragment() {
        // Required empty public constructor
    }

    /**
     * Puts both parameters into the fragment's arguments Bundle, so they stay with the fragment if
     * the system creates it again.
     */
    public static QuickRepairShopOwnerListFragment newInstance(String param1, String param2) {
        QuickRepairShopOwnerListFragment fragment = new QuickRepairShopOwnerListFragment();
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
        View view = inflater.inflate(R.layout.fragment_quick_repair_shop_owner_list, container, false);
        // iniView must come first, because iniListener and the loading path use the
        // swipeRefreshLayout and adapter it creates.
        iniView(view);
        iniListener();
        // With no cached location, only locating is started here. The first load then comes from
        // onEventBusLocation, or from a manual pull-to-refresh.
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
        emptyView = (EmptyView) view.findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setEnabled(true);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);

        //Set Item animator
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });

        //Setup Adapter with listeners
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        // When the user scrolls to the end, the adapter shows progressItem and calls onLoadMore on
        // this fragment.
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
        // A pull-to-refresh always reloads from page 0 and replaces the current rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    private void iniData() {
        // Posting on the layout runs the refresh on the UI thread after Define.RUSH_DELAY_TIME,
        // rather than during view creation.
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

    /**
     * The cast requires the host activity to be MainActivity. If that activity has no
     * QuickRepairShopOwnerFragment, the tap does nothing.
     */
    private void toDetail(QuickRepairShopOwnerMode mode) {
        MainActivity mainActivity = (MainActivity) mActivity;
        QuickRepairShopOwnerFragment shopOwnerFragment = (QuickRepairShopOwnerFragment) mainActivity.getQuickRepairShopOwnerFragment();
        if (shopOwnerFragment != null) {
            shopOwnerFragment.showDetailFragment(mode);
        }
    }

    /**
     * Handles taps on the buttons inside a row. Only RepairShopOwnerItem rows react, and the
     * return value is always false.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem flexibleItem = adapter.getItem(position);
        if (flexibleItem != null && flexibleItem instanceof RepairShopOwnerItem) {
            RepairShopOwnerItem item = (RepairShopOwnerItem) flexibleItem;
            QuickRepairShopOwnerMode mode = item.getMode();

            // Asks the seller to confirm first; cancelOrderToNet runs only after the seller
            // confirms.
            if (view.getId() == R.id.ivCancel) {//甩单
                showConfirmCancelOrderDialog(mode.getId());
            } else if (view.getId() == R.id.tvNavigation) {//导航信息
                MainActivity mainActivity = (MainActivity) mActivity;
                QuickRepairShopOwnerFragment shopOwnerFragment =
                        (QuickRepairShopOwnerFragment) mainActivity.getQuickRepairShopOwnerFragment();
                if (shopOwnerFragment != null) {
                    // Hands the customer's latitude and longitude to the parent fragment, which
                    // opens navigation.
                    shopOwnerFragment.toAmapApp(mode.getUserLatitude(), mode.getUserLongitude());
                }
            } else if (view.getId() == R.id.tvCall) {//联系顾客
                MainActivity mainActivity = (MainActivity) mActivity;
                QuickRepairShopOwnerFragment shopOwnerFragment =
                        (QuickRepairShopOwnerFragment) mainActivity.getQuickRepairShopOwnerFragment();
                // The phone call is placed only when the parent fragment exists, although the call
                // itself does not use it.
                if (shopOwnerFragment != null) {
                    AppUtil.tell(getContext(), mode.getUserPhone());
                }
            } else if (view.getId() == R.id.tvRightBottom) {

                String status = mode.getStatus();

                // A switch on a String throws NullPointerException when the status is null, so the
                // model must always carry a status. Only "0" (take the order) and "1" (open
                // details) do anything; "2" to "6" and unknown values are ignored.
                switch (status) {
                    case "0"://接单
                        takeOrderToNet(mode);
                        break;
                    case "1"://查看详情
                        toDetail(mode);
                        break;
                    case "2":
                    case "3":
                    case "4":
                    case "5":
                    case "6":
                        break;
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
        // If the list holds fewer rows than one page, no later page can exist. Completing with
        // null ends endless loading. For example, 12 rows with perPage 20 stops here.
        if (lastPosition < perPage) {
            adapter.onLoadMoreComplete(null);
        } else {
            // The page is raised before the request. The error and parse-failure paths lower it
            // again, so the next scroll retries the same page.
            curPage++;

            getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.LoadMore);
        }
    }


    private void refresh() {
        // Resetting to 0 makes the request start at offset 0, and the Refresh state makes
        // addToListView replace the rows instead of appending.
        curPage = 0;
        SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getDataFromNet(rushState);
    }


    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {

        {
            // With no logged-in user, nothing is requested and the refresh spinner is not stopped
            // here.
            if (UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()) != null) {
                {
                    Location location = LocationUtils.Instance(getContext()).getLocation();
                    // The same check runs on every load, because a fix can still be missing when
                    // refresh or load-more fires. This branch only starts locating; the load is
                    // retried after the next location event.
                    if (location == null) {
                        LocationUtils.Instance(getContext()).startLocation(this);
                        ToastUtils.toast(getContext(), "定位中，稍后再试...");
                    } else {
                        Map<String, String> map = new HashMap<>();
                        // Offset and count for server-side paging. For example, curPage 1 and
                        // perPage 20 send startPosition 20 and maxNumber 20.
                        map.put("startPosition", String.valueOf(curPage * perPage));
                        map.put("maxNumber", String.valueOf(perPage));
                        map.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());

                        post(LpAppliction.getInstance().getApplicationContext(), false, true, "",
                                "httpif/objQuickService/getServiceInfoListForSeller", map, new OkHttpCallBack<String>(getContext()) {
                                    @Override
                                    public void onError(final String errorCode, final String msg, Throwable e) {
                                        // The callback may run off the main thread, so the spinner
                                        // and adapter are touched only inside the handler post.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                                                    swipeRefreshLayout.setRefreshing(false);
                                                } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                                                    adapter.onLoadMoreComplete(null);
                                                    // Undoes the increment from onLoadMore, so a failed
                                                    // page is asked for again rather than skipped.
                                                    curPage--;
                                                }
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(String data) {
                                        List<QuickRepairShopOwnerMode> list = null;
                                        try {
                                            // A malformed response leaves list null, and it is
                                            // handled exactly like a network error below.
                                            list = JSON.parseArray(data, QuickRepairShopOwnerMode.class);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (list == null) {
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
                                            // The items are built in the callback, and only the
                                            // adapter update is posted to the UI thread.
                                            final List<AbstractFlexibleItem> items = makeUpItems(list);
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
            }
        }

    }


    private List<AbstractFlexibleItem> makeUpItems(List<QuickRepairShopOwnerMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (QuickRepairShopOwnerMode d :
                datas) {
            RepairShopOwnerItem ownerItem = new RepairShopOwnerItem(d);
            items.add(ownerItem);
        }
        return items;
    }

    /**
     * Applies a fetched page according to how it was requested. A null list is ignored, and an
     * empty list on Refresh clears the rows.
     */
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {

        if (items != null) {
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                // Replaces every row. The footer is then attached again so endless scrolling works
                // on the new list.
                adapter.updateDataSet(items);
                adapter.setEndlessProgressItem(progressItem);

                // The spinner is hidden after the same delay used for load-more, so it does not
                // vanish before the new rows are shown.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                // Appends the page and ends the loading footer. The adapter uses perPage to judge
                // whether this was the last page.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
        }
    }

    /**
     * Called on the main thread whenever an AMapLocation is posted. Each one starts a delayed full
     * refresh, so repeated fixes reload the list repeatedly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLocation(AMapLocation location) {
        iniData();
    }

    /************************* 申请定位 ********************************/
    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        LocationUtils.Instance(getContext()).startLocation(this);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(getContext(), R.string.permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions routes the result to the methods marked with @PermissionGrant or
        // @PermissionDenied before the base class handles it.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Claims the order for this seller. On success the whole list reloads from page 0, so the row
     * shows its new status.
     */
    private void takeOrderToNet(QuickRepairShopOwnerMode mode) {
        Map<String, String> map = new HashMap<>();
        map.put("id", mode.getId());  //必传，工单ID

        post(LpAppliction.getInstance().getApplicationContext(), true, false, "",
                "httpif/objQuickService/takeQuickService", map, new OkHttpCallBack<String>(getContext()) {
                    @Override
                    public void onError(final String errorCode, final String msg, Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Error codes "2" and "3" show a blocking dialog; any other error
                                // shows the server's message as a toast.
                                if ("2".equals(errorCode) || "3".equals(errorCode)) {
                                    showOrderAgainDialog();
                                } else {
                                    ToastUtils.toast(QuickRepairShopOwnerListFragment.this.getContext(), msg);
                                }

                            }
                        });

                    }

                    @Override
                    public void onResponse(String data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                refresh();
                            }
                        });


                    }


                });
    }

    /**
     * Not cancelable, so the seller must press the button, which only closes the dialog.
     */
    private void showOrderAgainDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage("您的修理店已禁用或已删除");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Asks the server to cancel the order as the seller. On success the list reloads from page 0.
     */
    private void cancelOrderToNet(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("id", id);  //必传，工单ID
        map.put("type", "2");  //必传，商家传2

        post(LpAppliction.getInstance().getApplicationContext(), true, false, "",
                "httpif/objQuickService/cancelQuickService", map, new OkHttpCallBack<String>(getContext()) {
                    @Override
                    public void onError(final String errorCode, final String msg, Throwable e) {

                        // Only error code "2" gets a response here, a dialog telling the seller to
                        // call. Other errors give no feedback from this callback.
                        if ("2".equals(errorCode)) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    showTellShopOwnerDialog();
                                }
                            });

                        }
                    }

                    @Override
                    public void onResponse(String data) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                refresh();
                            }
                        });


                    }


                });
    }


    /**
     * Message-only dialog with no buttons. It is cancelable, so back or an outside tap closes it.
     */
    private void showTellShopOwnerDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage("请拨打电话联系修理店取消");
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Any RushQuickSeller event reloads the list from the first page on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushQuickSeller(RushQuickSeller rushQuickSeller) {
        refresh();
    }


    @Override
    public void onDestroy() {
        // Pairs with the registration in iniListener. It is done here rather than when the view is
        // destroyed, which is why that registration is guarded.
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }


    /**
     * The id is captured for the "是" button. Because the dialog cannot be dismissed by back or an
     * outside tap, the seller must choose yes or no.
     */
    private void showConfirmCancelOrderDialog(final String id) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("确认取消，确认？");
        alertDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelOrderToNet(id);
            }
        });
        alertDialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
