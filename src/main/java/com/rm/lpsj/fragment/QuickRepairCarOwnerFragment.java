/*
 * Lists the car owner's quick-repair orders in a paged, pull-to-refresh RecyclerView, sending the
 * current location with each request, and runs each order's actions. Loading needs a known
 * location: getDataFromNet posts a page request, makeUpItems wraps the parsed modes into
 * RepairCarOwnerItem rows, and addToListView replaces the list on refresh or appends on load-more.
 * Button taps on a row store currentPosition and, by the order's status, confirm, cancel, pay or
 * rate it on the server, mostly followed by a reload. Payment finishes through onPay, then
 * payOrderToNet after a PayEvent or a status query in onResume, all acting on the row at
 * currentPosition.
 */
package com.rm.lpsj.fragment;

import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.rm.lpsj.Item.RepairCarOwnerItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.control.PayUtils;
import com.rm.lpsj.dialog.PayMoneyDialog;
import com.rm.lpsj.event.RushQuickBuyer;
import com.rm.lpsj.model.QuickRepairCarOwnerMode;
import com.dradabex.baselibrary.base.BaseLpActivity;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
import com.dradabex.baselibrary.event.PayEvent;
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
 * （车主端）快修
 */
public class QuickRepairCarOwnerFragment extends BaseLpFragment implements View.OnClickListener, FlexibleAdapter.OnUpdateListener
        , FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener,FlexibleAdapter.OnItemSubClickListener
        ,PayMoneyDialog.OnPayClickListener{
    /**
     * Bundle keys under which newInstance stores its two string arguments.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private EmptyView emptyView;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView ivBanner;
    /**
     * Footer row shown while a next page loads; it is given to the adapter for endless scrolling
     * and set again after every refresh.
     */
    private ProgressItem progressItem = new ProgressItem();
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Zero-based page index; the request offset is curPage * perPage, so page 2 with 20 per page
     * starts at 40. It is raised before a load-more request and lowered again if that request
     * fails or returns no list, so it matches the last page actually loaded.
     */
    private int curPage = 0;
    private int perPage = 20;
    /**
     * Set when a WeChat payment starts; cleared by a PayEvent with state 0 or by the next
     * onResume, which, if it is still set, queries the status of the order at currentPosition.
     */
    private boolean hadPayWx = false;

    /**
     * This is a list position, not an order id, so the payment and status callbacks act on
     * whichever order occupies that position when they run.
     */
    private int currentPosition; //用户当前点击的位置


    public QuickRepairCarOwnerFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment QuickRepairCarOwnerFragment.
     */
    public static QuickRepairCarOwnerFragment newInstance(String param1, String param2) {
        QuickRepairCarOwnerFragment fragment = new QuickRepairCarOwnerFragment();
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
        View view = inflater.inflate(R.layout.fragment_quick_repair_car_owner_list, container, false);
        iniView(view);
        iniListener();
        // Orders are only loaded once a location is known: without one, locating is started and a
        // toast asks to try later, and onEventBusLocation loads the list when an AMapLocation
        // event is posted; with one, iniData schedules the first refresh.
        Location location =  LocationUtils.Instance(getContext()).getLocation();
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
        mRecyclerView.setHasFixedSize(true); //Size of RV will not change
        // Returning true lets notifyItemChanged, used after payment and status updates, animate
        // the change on the same ViewHolder instead of a second copy.
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // The adapter starts empty with this fragment as listener; rows arrive only through
        // updateDataSet on refresh and onLoadMoreComplete on load-more.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        adapter
                .setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        // Kept equal to perPage, the maxNumber sent with every page request.
        adapter.setEndlessPageSize(perPage);
        mRecyclerView.setAdapter(adapter);
    }

    private void iniListener() {
        // Registered on the first view creation (a view made again before onDestroy does not
        // register twice) and unregistered in onDestroy. The subscribers onEventBusLocation,
        // onEvenRushQuickBuyer and onEvenPay all run on the main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // A pull always reloads from page 0, dropping any pages loaded by scrolling.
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

        }
    }

    /**
     * The refresh is posted on the refresh layout after Define.RUSH_DELAY_TIME; since each
     * location event calls this again, every new location schedules another full reload.
     */
    private void iniData() {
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
     * Handles taps on the buttons inside a row; rows that are not RepairCarOwnerItem, or a
     * position with no item, are ignored.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(position);
        if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {
            // Stored before any action so that onPay, payOrderToNet and onResume later find the
            // order being paid.
            currentPosition = position;
            RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;
            QuickRepairCarOwnerMode repairCarOwnerMode = repairCarOwnerItem.getMode();

            if (view.getId() == R.id.tvEvaluateConfirm) { //评价
                evaluateOrderToNet(repairCarOwnerMode);
            } else if (view.getId() == R.id.tvCall) { //打电话给商家

                AppUtil.tell(getContext(), repairCarOwnerMode.getContactPhone());

            } else if (view.getId() == R.id.tvRightBottom) {

                // The status picks the button's action: empty string confirms a new order, "0" or
                // "1" cancels, "5" opens payment, "6" and anything else do nothing. The status
                // must not be null here, since switching on a null String throws
                // NullPointerException.
                String status = repairCarOwnerMode.getServicestatus();
                switch (status) {
                    case "":
                        //确认订单
                        showConfirmAddOrderDialog(repairCarOwnerMode);
                        break;
                    case "0":
                    case "1":
                        //取消订单
                        cancelOrderToNet(repairCarOwnerMode.getServiceId());
                        break;
                    case "5":
                        // 支付
                        showPayMoneyDialog(repairCarOwnerMode);
                        break;
                    case "6":
                    default:
                        break;
                }

            }

        }
        return false;
    }

    /**
     * 确认下单
     */
    private void showConfirmAddOrderDialog(final QuickRepairCarOwnerMode repairCarOwnerMode) {
        // Only the positive button sends the order; "否" just closes it, and since the dialog is
        // not cancelable it cannot be closed by the back key.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setMessage("确认快修，确认？");
        alertDialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                addOrderToNet(repairCarOwnerMode);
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

    /**
     * Only the cost is taken from this mode; the payment type chosen in the dialog comes back
     * through onPay, which reads the order from currentPosition.
     */
    private void showPayMoneyDialog(final QuickRepairCarOwnerMode repairCarOwnerMode) {
        PayUtils payUtils = new PayUtils();
        payUtils.showPayMoneyDialog(getChildFragmentManager(), repairCarOwnerMode.getCost(), this);

    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    /**
     * When lastPosition is below perPage (say 13 with perPage 20) loading ends with no new items;
     * otherwise curPage advances and the next page is fetched in LoadMore mode.
     */
    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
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
        // Resetting to page 0 makes the request start at offset 0 and the result replace the whole
        // list.
        curPage = 0;
        getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.Refresh);
    }

    /**
     * Does nothing when no user is stored; without a location it starts locating and sends no
     * request. The rushState passed in decides how the result is applied and how a failure is
     * undone.
     */
    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {

        if (UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()) != null) {
            Location location = LocationUtils.Instance(getContext()).getLocation();
            if (location == null) {
                LocationUtils.Instance(getContext()).startLocation(this);
                ToastUtils.toast(getContext(), "定位中，稍后再试...");
            } else {
                Map<String, String> params = new HashMap<>();
                // Offset paging: curPage 3 with perPage 20 sends startPosition "60" and maxNumber
                // "20".
                params.put("startPosition", String.valueOf(curPage * perPage));
                params.put("maxNumber", String.valueOf(perPage));
                params.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
                params.put("userLongitude", String.valueOf(location.getLongitude()));
                params.put("userLatitude", String.valueOf(location.getLatitude()));
                // Both callbacks do their UI work by posting to handler rather than touching views
                // directly.
                post(LpAppliction.getInstance().getApplicationContext(), false, true, "", "httpif/objQuickService/getServiceInfoListForBuyer", params, new OkHttpCallBack<String>(getContext()) {
                    @Override
                    public void onError(String code, String msg, Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A failed refresh only stops the spinner and keeps the current
                                // rows; a failed load-more closes the footer and steps curPage
                                // back, so the same page is asked for next time.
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

                        // A body that fastjson cannot parse as an array of QuickRepairCarOwnerMode
                        // leaves datas null.
                        List<QuickRepairCarOwnerMode> datas = null;
                        try {
                            datas = JSON.parseArray(data, QuickRepairCarOwnerMode.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A null list is undone exactly like onError, by the same rushState.
                        if (datas == null) {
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

                            // Rows are built in the callback; only adding them to the adapter is
                            // posted through handler.
                            final List<AbstractFlexibleItem> items = makeUpItems(datas);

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

    /**
     * One RepairCarOwnerItem per mode, in the order received; an empty list gives an empty result.
     */
    private List<AbstractFlexibleItem> makeUpItems(List<QuickRepairCarOwnerMode> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (QuickRepairCarOwnerMode mode : datas) {
            RepairCarOwnerItem repairCarOwnerItem = new RepairCarOwnerItem(mode);
            items.add(repairCarOwnerItem);
        }
        return items;
    }

    /**
     * Null items change nothing. Refresh swaps in the whole data set, sets the progress item again
     * and stops the spinner after Define.RUSH_DELAY_TIME; load-more appends the rows through
     * onLoadMoreComplete with the same delay.
     */
    private void addToListView(final SwipeRefreshLayoutUpdateState.UpdateState rushState, final List<AbstractFlexibleItem> items) {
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
     * Any posted AMapLocation triggers a reload from page 0, whatever the list is showing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLocation(AMapLocation event) {
        iniData();
    }

    /**
     * Reached through the permission proxy when the location request is granted; it starts
     * locating again.
     */
    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        LocationUtils.Instance(getContext()).startLocation(this);
    }

    /**
     * Reached through the permission proxy when the location request is denied; only a toast is
     * shown.
     */
    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(getContext(), R.string.permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions passes the result to the method annotated for this request code before the
        // default handling runs.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 添加快修订单
     *
     * @param mode
     */
    private void addOrderToNet(final QuickRepairCarOwnerMode mode) {

        // Needs a location and a stored user; without a location it starts locating and sends
        // nothing. The shop is identified by the mode's id, not its serviceId.
        Location location = LocationUtils.Instance(getContext()).getLocation();
        if (location == null) {
            LocationUtils.Instance(getContext()).startLocation(this);
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
        } else {
            Map<String, String> params = new HashMap<>();
            params.put("shopId", mode.getId());
            params.put("userId", UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()).getUserId());
            params.put("userLongitude", String.valueOf(location.getLongitude()));
            params.put("userLatitude", String.valueOf(location.getLatitude()));
            post(LpAppliction.getInstance().getApplicationContext(), true, false, "", "httpif/objQuickService/add", params, new OkHttpCallBack<String>(getContext()) {
                @Override
                public void onError(final String code, String msg, Throwable e) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Error codes "2" and "3" show the dialog asking to pick another shop;
                            // any other code gives a retry toast.
                            if ("2".equals(code) || "3".equals(code)) {
                                showOrderAgainDialog();
                            } else {
                                ToastUtils.toast(QuickRepairCarOwnerFragment.this.getContext(), "报修出错，请重试！ ");
                            }
                        }
                    });

                }

                @Override
                public void onResponse(String data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A created order is picked up by reloading the whole list.
                            refresh();
                        }
                    });
                }
            });
        }
    }

    /**
     * 取消订单
     *
     * @param repairId
     */
    private void cancelOrderToNet(final String repairId) {
        // Sends the order's serviceId as id; success reloads the list.
        Map<String, String> params = new HashMap<>();
        params.put("id", repairId);
        params.put("type", "1"); //客户端传 1
        post(LpAppliction.getInstance().getApplicationContext(), true, false, "", "httpif/objQuickService/cancelQuickService", params, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {

                // Only code "2" gets a reaction, a dialog asking the owner to phone the shop;
                // other errors show nothing here.
                if ("2".equals(code)) {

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
     * Information only: it has no buttons and is cancelable, so the back key closes it.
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
     * Not cancelable, so the owner must press 确定, which reloads the list so another shop can be
     * chosen.
     */
    private void showOrderAgainDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle("系统提示");
        alertDialogBuilder.setMessage("该修理店暂停接单，请重新选择一家修理店");
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                refresh();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Pays for the order at currentPosition; rows that are not RepairCarOwnerItem are ignored.
     */
    @Override
    public void onPay(int payType) {

        AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(currentPosition);
        if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {

            // The result for this payType decides whether payment goes on; false stops here with
            // the WeChat toast.
            boolean isWxAppInstalledAndSupported = PayManager.Instance(getActivity()).isWxAppInstalled(payType);
            if (!isWxAppInstalledAndSupported) {
                ToastUtils.toast(getContext(), "您还没有安装微信");
                return;
            }

            // 2 为微信支付
            if (PayManager.PAY_TYPE_WX == payType) {
                // Set before the request so the next onResume queries the order status unless a
                // PayEvent with state 0 clears it first.
                hadPayWx = true;
            }
            if (getActivity() instanceof BaseLpActivity) {
                BaseLpActivity baseLpActivity = (BaseLpActivity) getActivity();

                RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;

                // The payment request goes through the host activity with type "1", the order's
                // serviceId and its cost; a host that is not a BaseLpActivity sends nothing.
                baseLpActivity.getPayDataFromNet("1", repairCarOwnerItem.getMode().getServiceId(), repairCarOwnerItem.getMode().getCost(), payType);
            }

        }
    }

    @Override
    public void onPayCancel() {

    }

    @Override
    public void onPayMoneyDialogBlack() {

    }

    /**
     * 抢单成功
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenRushQuickBuyer(RushQuickBuyer event) {
        // An order taken by a shop reloads the list from page 0.
        refresh();
    }

    /**
     * Reports a finished payment for the order at currentPosition using its serviceId and cost. On
     * success the row's status becomes "6", which has no action in onItemSubClick, and only that
     * row is redrawn without reloading; errors leave it unchanged.
     */
    private void payOrderToNet() {

        AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(currentPosition);
        if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {
            RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;
            final QuickRepairCarOwnerMode payQuickRepairMode = repairCarOwnerItem.getMode();

            Map<String, String> params = new HashMap<>();
            params.put("id", payQuickRepairMode.getServiceId());
            params.put("cost", payQuickRepairMode.getCost());
            post(LpAppliction.getInstance().getApplicationContext(), true, true, "", "httpif/objQuickService/payQuickService", params, new OkHttpCallBack<String>(getContext()) {
                @Override
                public void onError(String code, String msg, Throwable e) {

                }

                @Override
                public void onResponse(String data) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // The row is looked up again at currentPosition when the response
                            // arrives rather than reusing payQuickRepairMode.
                            AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(currentPosition);
                            if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {
                                RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;
                                repairCarOwnerItem.getMode().setServicestatus("6");
                                adapter.notifyItemChanged(currentPosition);
                            }

                        }
                    });
                }
            });
        }
    }

    /**
     * 评价完成
     *
     * @param mode
     */
    private void evaluateOrderToNet(final QuickRepairCarOwnerMode mode) {
        Map<String, String> params = new HashMap<>();
        params.put("id", mode.getServiceId());
        // The rating is cut toward zero before sending, so 3.5 stars become "3" and 0.9 becomes
        // "0".
        float star = mode.getMyStar();
        int starInt = (int) star;
        params.put("stars", String.valueOf(starInt));
        // Success reloads the list so the rated order shows its new state; errors are ignored.
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "", "httpif/objQuickService/evaluateQuickService", params, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {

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

    @Override
    public void onDestroy() {
        // Unregistering before super stops location, order-taken and payment events from reaching
        // the destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 支付结果通知
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvenPay(PayEvent event){
        // Only state 0 is acted on: for WeChat it clears hadPayWx so onResume does not also query
        // the status, then payOrderToNet reports the payment. Other states do nothing.
        if(event.state == 0){
            if (event.getPayType() == PayManager.PAY_TYPE_WX) {
                hadPayWx = false;
            }
            payOrderToNet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the query so each WeChat payment leads to at most one status
        // check here.
        if (hadPayWx == true) {
            hadPayWx = false;

            AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(currentPosition);
            if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {
                RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;

                final QuickRepairCarOwnerMode payQuickRepairMode = repairCarOwnerItem.getMode();

                getOrderStatusFromNet(payQuickRepairMode.getServiceId());
            }

        }
    }

    /**
     * Reads the "status" field of a JSON object response and writes it into the order at
     * currentPosition, redrawing only that row. An unparsable body or a missing field just closes
     * the progress dialog; errors do nothing.
     */
    private void getOrderStatusFromNet(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        post(LpAppliction.getInstance().getApplicationContext(), true, true, "", "httpif/objQuickService/getStatus", params, new OkHttpCallBack<String>(getContext()) {
            @Override
            public void onError(String code, String msg, Throwable e) {

            }

            @Override
            public void onResponse(String data) {
                JSONObject jsObject = null;
                try {
                    jsObject = JSON.parseObject(data);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // containsKey guards getString, so a response without "status" never overwrites
                // the row's status.
                if (jsObject != null && jsObject.containsKey("status")) {
                    final String servicestatus = jsObject.getString("status");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            AbstractFlexibleItem abstractFlexibleItem = adapter.getItem(currentPosition);
                            if (abstractFlexibleItem != null && abstractFlexibleItem instanceof RepairCarOwnerItem) {
                                RepairCarOwnerItem repairCarOwnerItem = (RepairCarOwnerItem) abstractFlexibleItem;
                                QuickRepairCarOwnerMode payQuickRepairMode = repairCarOwnerItem.getMode();
                                payQuickRepairMode.setServicestatus(servicestatus);//获取新状态
                                adapter.notifyItemChanged(currentPosition);

                            }

                        }
                    });
                } else {
                    closeProgressDialog();
                }
            }
        });
    }


}
