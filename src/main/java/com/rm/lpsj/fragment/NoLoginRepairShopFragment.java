/*
 * Shows nearby repair stations both as map markers and as a list that keeps loading as it scrolls,
 * for a user who is not logged in. The fragment first needs a location, either cached or received
 * later through onEventBusLocation. After that, refresh or onLoadMore sends a paged request with
 * the position, type and repair type. The parsed stations become list items and snippet-tagged
 * markers, both added on the main thread. The snippet holds each station's list position, which
 * lets list clicks find their marker and marker clicks find their row. The tGo button draws a ride
 * route, and the call and navigation buttons open login.
 */
package com.rm.lpsj.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.rm.lpsj.Item.MapRepairShopItem;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.R;
import com.rm.lpsj.activity.login.LoginActivity;
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.model.ServiceStationModel;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.item.FooterItem;
import com.dradabex.baselibrary.item.ProgressItem;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.view.EmptyView;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.zhy.m.permission.MPermissions;
import com.zhy.m.permission.PermissionDenied;
import com.zhy.m.permission.PermissionGrant;

import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager;
import eu.davidea.flexibleadapter.helpers.ActionModeHelper;
import eu.davidea.flexibleadapter.items.AbstractFlexibleItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dradabex.amaplibrary.overlay.RideRouteOverlay;

/**
 * 未登录时的维修店地图与列表
 */
public class NoLoginRepairShopFragment extends BaseLpFragment implements FlexibleAdapter.EndlessScrollListener,
        FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener, View.OnClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMyLocationChangeListener
        , AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {
    /**
     * Argument keys: newInstance writes them and iniBundle reads them back under the same names.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "fragmentType";
    public static final String TAG = "RepairShopFragment";

    private String mParam1;
    private String mParam2;
    /**
     * Sent as the request's type. Value 1 shows the electric/motorcycle switch and sends
     * repairType; value 2 sends an empty repairType.
     */
    private int fragmentType = 1;
    /**
     * Sent only when fragmentType is 1. It also picks the marker icon, which is the motorcycle pin
     * for 1 and the electric pin for any other value.
     */
    private int repairType = 2;//1摩托车类型 2电动车类型


    /**
     * 地图
     */
    private TextureMapView mMapView = null;
    /**
     * The adapter appends this row at the end of the list while a load-more request is pending.
     */
    private ProgressItem progressItem = new ProgressItem();

    /**
     * 下拉刷新&加载更多
     */
    private int curPage = 0;
    /**
     * Used as the request size, the adapter's endless page size and the footer threshold. The
     * request start is curPage * perPage, so curPage 2 starts at 40.
     */
    private int perPage = 20;//每页多少条数据
    /**
     * Last known position. Requests and route searches stop with a toast while it is null. It is
     * set from the location cache, from onEventBusLocation and from onMyLocationChange.
     */
    private AMapLocation myLoction = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;
    /**
     * Selection helper in single mode, so at most one station row is highlighted at a time.
     */
    private ActionModeHelper mActionModeHelper;
    private AMap aMap;


    private EmptyView emptyView;
    private RelativeLayout layoutFunction;
    private TextView tvElectricCar;
    private TextView tvMotorcycle;
    /**
     * 所有marker的经纬度等信息
     */
    private ArrayList<MarkerOptions> optionsOfAllMarkers = null;
    /**
     * 脚标
     */
    private FooterItem footerItem = new FooterItem();
    /**
     * Ride route results from this search come back to onRideRouteSearched.
     */
    private RouteSearch mRouteSearch;
    /**
     * One style object is shared. Data loads and route drawing switch its type from 0 to 2, and a
     * delayed task sets it back to 0.
     */
    private MyLocationStyle myLocationStyle;


    /**
     * Creates the fragment with arguments that iniBundle reads back; type becomes fragmentType.
     */
    public static NoLoginRepairShopFragment newInstance(String param1, String param2, int type) {
        NoLoginRepairShopFragment fragment = new NoLoginRepairShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, type);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A missing type defaults to 1, and type 1 forces repairType 2, so the switch starts on
     * electric. iniView reads fragmentType, so it must be set before the view is created.
     */
    @Override
    public void iniBundle(Bundle bundle) {
        mParam1 = bundle.getString(ARG_PARAM1);
        mParam2 = bundle.getString(ARG_PARAM2);
        fragmentType = bundle.getInt(ARG_PARAM3, 1);
        if (fragmentType == 1) {
            repairType = 2;
        }
    }

    /**
     * Builds only the list, buttons and listeners here. The map and myLocationStyle are created
     * later in onActivityCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Log.i("Leipai", "RepairShopFragment----onCreateView");
        View view = inflater.inflate(R.layout.fragment_repair_shop, container, false);
        iniView(view);
        iniListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //获取地图控件引用
        mMapView = (TextureMapView) getView().findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mMapView.onCreate(savedInstanceState);
        // initMap must run before any load, because markers and route searches use aMap and
        // mRouteSearch.
        initMap();
        AMapLocation aMapLocation = LocationUtils.Instance(getContext()).getLocation();
        // With no cached fix, the fragment starts locating, and loading begins only once
        // onEventBusLocation receives a location.
        if (null == aMapLocation) {
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
            LocationUtils.Instance(getContext()).startLocation(this);
        } else {
            myLoction = aMapLocation;
            if (null != aMap) {
                iniData();
            }
        }

    }

    /**
     * Registers this fragment as the map's location, marker-click and info-window handler and as
     * the route-search listener. Every later step uses aMap and mRouteSearch.
     */
    private void initMap() {
        aMap = mMapView.getMap();
        aMap.setOnMyLocationChangeListener(this);
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setZoomControlsEnabled(true);
        mUiSettings.setZoomPosition(1);
        mUiSettings.setMyLocationButtonEnabled(true);
        aMap.setMyLocationEnabled(true);
        myLocationStyle = new MyLocationStyle();
        // The style type starts at 0; addMarkersToMap and onRideRouteSearched switch it to 2 and
        // restore 0 after a delay.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));
        aMap.setOnMarkerClickListener(this);
        aMap.setInfoWindowAdapter(this);
        mRouteSearch = new RouteSearch(getContext());
        mRouteSearch.setRouteSearchListener(this);
    }

    private void iniView(View view) {
        layoutFunction = (RelativeLayout) view.findViewById(R.id.layoutFunction);
        tvElectricCar = (TextView) view.findViewById(R.id.tvElectricCar);
        tvMotorcycle = (TextView) view.findViewById(R.id.tvMotorcycle);


        // Only type 1 shows the electric/motorcycle switch, matching the repairType sent only for
        // that type.
        if (fragmentType == 1) {
            layoutFunction.setVisibility(View.VISIBLE);
            changeRepairTypebuttonBg();
        } else {
            layoutFunction.setVisibility(View.GONE);
        }

        emptyView = (EmptyView) view.findViewById(R.id.list_empty_view);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setEnabled(true);
        mRecyclerView.setLayoutManager(new SmoothScrollLinearLayoutManager(getContext()));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                // This will create more exciting animations
                return true;
            }
        });
        // The adapter starts empty. The second argument registers this fragment for the item click
        // and sub-click callbacks.
        adapter = new FlexibleAdapter<>(new ArrayList<AbstractFlexibleItem>(), this);
        // When scrolling reaches the end, the adapter shows progressItem and calls onLoadMore.
        adapter.setEndlessScrollListener(this, progressItem)
                .setAnimationOnScrolling(true)
                .setAnimationOnReverseScrolling(true);
        adapter.setEndlessPageSize(perPage);
        adapter.setMode(FlexibleAdapter.MODE_SINGLE);
        // addToListView, toggleSelection and iniData all select rows through this helper.
        mActionModeHelper = new ActionModeHelper(adapter, 0);
        mActionModeHelper.withDefaultMode(FlexibleAdapter.MODE_SINGLE);


        mRecyclerView.setAdapter(adapter);
    }

    /**
     * 更换按钮或其他的背景
     */
    private void changeRepairTypebuttonBg() {
        if (repairType == 1) {
            tvElectricCar.setBackgroundColor(getResources().getColor(R.color.white));
            tvMotorcycle.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            Define.setCompoundDrawables(getContext(), tvElectricCar, R.drawable.xiulidian_diandongche,
                    Define.CompoundDrawablesDirection.Top);
            Define.setCompoundDrawables(getContext(), tvMotorcycle, R.drawable.xiulidian_motuoche_dianji,
                    Define.CompoundDrawablesDirection.Top);

        } else {
            tvElectricCar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            tvMotorcycle.setBackgroundColor(getResources().getColor(R.color.white));
            Define.setCompoundDrawables(getContext(), tvElectricCar, R.drawable.xiulidian_diandongche_dianji,
                    Define.CompoundDrawablesDirection.Top);
            Define.setCompoundDrawables(getContext(), tvMotorcycle, R.drawable.xiulidian_motuoche,
                    Define.CompoundDrawablesDirection.Top);
        }
    }

    private void iniListener() {
        // The guard avoids registering twice if the view is created again; onDestroyView
        // unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //初始化下拉刷新
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh switches the location style from 0 to 2 before reloading page
                // 0, as a data load does.
                int myLoctionType = myLocationStyle.getMyLocationType();
                if (myLoctionType == 0) {
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
                }
                refresh();
            }
        });
        tvElectricCar.setOnClickListener(this);
        tvMotorcycle.setOnClickListener(this);
    }

    /**
     * Delayed so the spinner and first load start after layout. It reloads page 0 and selects row
     * 0.
     */
    private void iniData() {
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
                mActionModeHelper.toggleSelection(0);
            }
        }, Define.RUSH_DELAY_TIME);
    }

    /**
     * 下拉刷新
     */
    private void refresh() {
        // Resets paging so the request starts at position 0 and the result replaces the list and
        // markers.
        curPage = 0;
        SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getDataFromNet(rushState);
    }

    /*
  * 获取维修站列表
  * */
    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {
        // Without a location nothing is sent, so a pending load-more is not completed here.
        if (null == myLoction) {
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("startPosition", String.valueOf(curPage * perPage));
        map.put("maxNumber", String.valueOf(perPage));
        map.put("type", String.valueOf(fragmentType));
        // repairType is sent only for types 1 and 2, and type 2 sends it empty.
        if (fragmentType == 1) {
            map.put("repairType", String.valueOf(repairType));
        } else if (fragmentType == 2) {
            map.put("repairType", "");
        }
        map.put("longitude", String.valueOf(myLoction.getLongitude()));
        map.put("latitude", String.valueOf(myLoction.getLatitude()));
        post(LpAppliction.getInstance().getApplicationContext(), false, true, "",
                "httpif/serviceStation/findServiceStationListNotLogin", map, new OkHttpCallBack<String>(getContext()) {
                    @Override
                    public void onError(String code, String msg, Throwable e) {
                        // On failure, a refresh just stops its spinner. A load-more closes the
                        // progress row and moves curPage back, so the next scroll asks for the
                        // same page again.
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
                    public void onResponse(String result) {
                        List<ServiceStationModel> dataList = null;
                        try {
                            // A parse failure leaves dataList null, and that case is handled like
                            // a network error.
                            dataList = JSON.parseArray(result, ServiceStationModel.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (null == dataList) {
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

                            return;
                        }
                        // The items are built before posting, so the list and the markers receive
                        // the same item objects.
                        final List<AbstractFlexibleItem> items = makeUpItems(dataList);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On load-more, marker positions come from curPage * perPage:
                                // the adapter's count would also hold the progress row.
                                addMarkersToMap(rushState, items);
                                addToListView(rushState, items);
                            }
                        });
                    }
                });
    }

    /**
     * 数据转换成item数据
     *
     * @param datas
     * @return
     */
    private List<AbstractFlexibleItem> makeUpItems(List<ServiceStationModel> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        for (ServiceStationModel station : datas) {
            MapRepairShopItem item = new MapRepairShopItem(station);
            items.add(item);
        }
        return items;
    }

    /**
     * A refresh replaces the data, re-attaches the progress row, selects the first row and stops
     * the spinner after a delay. A load-more appends through onLoadMoreComplete. Null items change
     * nothing.
     */
    private void addToListView(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (null != items) {
            // Old footers are removed before the data changes so the end footer never stays in the
            // middle of the list.
            adapter.removeAllScrollableFooters();
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                adapter.updateDataSet(items);
                // updateDataSet replaces the rows, so the endless progress row is set again for
                // the next page.
                adapter.setEndlessProgressItem(progressItem);
                if (items.size() > 0) {
                    mActionModeHelper.onClick(0);
                }
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);

            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
            // The footer is decided from this batch's size, not the total row count.
            onUpdateEmptyView(items.size());

        }
    }

    /**
     * Draws one marker per station that has both coordinates. Its snippet is the station's list
     * position and its title is the station name. A refresh replaces all markers, and a load-more
     * adds to them.
     */
    private void addMarkersToMap(SwipeRefreshLayoutUpdateState.UpdateState rushState, List<AbstractFlexibleItem> items) {
        if (null != items) {
            int myLoctionType = myLocationStyle.getMyLocationType();
            if (myLoctionType == 0) {
                aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
            }
            if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                // Clearing also removes any ride route drawn earlier, not only station markers.
                aMap.clear();
            }
            ArrayList<MarkerOptions> options = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                AbstractFlexibleItem item = items.get(i);
                if (null != item && item instanceof MapRepairShopItem) {
                    MapRepairShopItem mapRepairShopItem = (MapRepairShopItem) item;
                    ServiceStationModel mode = mapRepairShopItem.getModel();
                    String latitude = mode.getLatitude();
                    String longitude = mode.getLongitude();
                    // Stations missing a coordinate get no marker, but i still counts them, so
                    // later snippets still match list rows.
                    if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                        int bitmapID = R.drawable.xiulidian_dingwei_diandongche;
                        if (repairType == 1) {
                            bitmapID = R.drawable.xiulidian_dingwei_motuoche;
                        }
                        // A non-numeric coordinate string makes parseDouble throw
                        // NumberFormatException.
                        MarkerOptions marker = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).icon(BitmapDescriptorFactory.fromResource
                                (bitmapID));
                        int markerPos;
                        // On a refresh the batch index is already the list position, for example
                        // the third station gets snippet "2".
                        if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                            markerPos = i;
                        } else {
                            // The load-more position is offset by the rows of the earlier pages.
                            // On the second page (curPage 1), the fourth new station (i = 3) gets
                            // snippet "23".
                            markerPos = curPage * perPage + i;
                        }
                        marker.snippet(String.valueOf(markerPos)).title(mode.getName());
                        options.add(marker);
                    }
                }
            }
            aMap.addMarkers(options, true);
            // optionsOfAllMarkers stays in step with the station markers on the map, so a
            // load-more needs an earlier successful refresh to have created it. onItemClick and
            // onRideRouteSearched redraw from it.
            if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                optionsOfAllMarkers = options;
            } else {
                optionsOfAllMarkers.addAll(options);
            }
            Handler handler = new Handler();
            // After 4 seconds the location style is set back to type 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));
                }
            }, 4000);

        }
    }


    /**
     * 方法必须重写
     */
    @Override
    public void onResume() {
        mMapView.onResume();
        super.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onDestroyView() {
        // Unregisters from EventBus when the view is destroyed, matching the registration in
        // iniListener.
        mMapView.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }


    /**
     * The clicked station is left out of the loop and added last, so it gets the info window. This
     * also removes any drawn ride route. Stations without coordinates have no marker, so the
     * station's marker is the one whose snippet holds the list position.
     */
    @Override
    public boolean onItemClick(final int position) {
        // The loop keeps the last matching marker. When no marker matches, the map is left
        // unchanged and only the row selection changes.
        int index = -1;
        // optionsOfAllMarkers is set only after the first successful load.
        for (int i = 0; i < optionsOfAllMarkers.size(); i++) {
            if (String.valueOf(position).equals(optionsOfAllMarkers.get(i).getSnippet())) {
                index = i;
            }
        }
        if (index >= 0) {
            aMap.clear();
            for (int i = 0; i < optionsOfAllMarkers.size(); i++) {
                if (i != index) {
                    aMap.addMarker(optionsOfAllMarkers.get(i));
                }
            }
            MarkerOptions markerOptions = optionsOfAllMarkers.get(index);

            LatLng latLon = markerOptions.getPosition();
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLon));
            Marker marker = aMap.addMarker(markerOptions);
            showWindowInfo(marker);
        }
        // Selection is toggled whether or not a marker was found.
        return toggleSelection(position);
    }

    /**
     * tGo plans a ride route to the station's coordinates. Call and navigation send the user to
     * quick login instead. Returns false in every case.
     */
    @Override
    public boolean onItemSubClick(int position, View view) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (null != item && item instanceof MapRepairShopItem) {
            MapRepairShopItem mapRepairShopItem = (MapRepairShopItem) item;
            ServiceStationModel model = mapRepairShopItem.getModel();
            String lat = model.getLatitude();
            String lon = model.getLongitude();
            switch (view.getId()) {
                case R.id.tGo:
                    searchRouteResult(lat, lon);
                    break;
                case R.id.tvCall:
                case R.id.tvNavigation:
                    LoginActivity.actionStartForQuickLogin(getContext());
                    break;
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public void noMoreLoad(int newItemsSize) {

    }

    /**
     * A lastPosition below perPage means the first page was not full, so there is nothing more to
     * load. For example, 12 rows is less than 20, and the load completes with null. Otherwise the
     * next page is fetched.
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
     * Runs on the main thread. Every location received triggers a full reload from page 0 once the
     * map exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLocation(AMapLocation aMapLocation) {
        myLoction = aMapLocation;
        if (null != aMap) {
            iniData();
        }

    }

    /**
     * Both type buttons set repairType, update the buttons and reload from page 0. Any other id
     * still reloads with the type unchanged.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvElectricCar:
                repairType = 2;
                break;
            case R.id.tvMotorcycle:
                repairType = 1;
                break;

            default:
                break;
        }
        changeRepairTypebuttonBg();
        refresh();
    }

    /**
     * 高德app查询路线
     *
     * @param lat
     * @param lon
     * @param name
     */
    private void toAmapApp2(String lat, String lon, String name) {
        String packageAmap = "com.autonavi.minimap";
        boolean appInstalled = AppUtil.isAppInstalled(getContext(), packageAmap);
        if (!appInstalled) {
            ToastUtils.toast(getContext(), "您未安装高德地图，暂时无法启用该功能");
        } else {
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lon)) {
                if (null != myLoction) {
                    String markerName = name;
                    if (TextUtils.isEmpty(markerName)) {
                        markerName = "";
                    }
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                            Uri.parse("amapuri://route/plan/?sid=&did=BGVIS2&dlat=" + lat + "&dlon=" + lon + "&dname=" + markerName + "&dev=0&t=3"));
                    intent.setPackage(packageAmap);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(String lat, String lon) {
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon)) {
            ToastUtils.toast(getContext(), "终点位置不明确");
            return;
        }
        if (null == myLoction) {
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
            return;
        }
        LatLonPoint mStartPoint = new LatLonPoint(myLoction.getLatitude(), myLoction.getLongitude());
        LatLonPoint mEndPoint = new LatLonPoint(Double.valueOf(lat), Double.valueOf(lon));
        if (mEndPoint == null) {
            ToastUtils.toast(getContext(), "终点未设置");
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        //参数表示路径规划的起点和终点
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);
        mRouteSearch.calculateRideRouteAsyn(query);//开始搜索路径规划方案
    }

    /**
     * The permission proxy calls this when the location permission is granted, and it starts
     * locating with this fragment as listener.
     */
    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        LocationUtils.Instance(LpAppliction.getInstance().getApplicationContext()).startLocation(this);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(LpAppliction.getInstance().getApplicationContext(), R.string.permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // MPermissions sends the result through the permission proxy to the annotated grant or
        // denial method.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Only ride queries are sent, so the bus, drive and walk callbacks have nothing to do.
     */
    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onMyLocationChange(Location location) {
        // Keeps myLoction in step with the map's own fix, so later requests and routes start from
        // the newest position. The map may report a plain Location, so its values are copied.
        myLoction = new AMapLocation(location.getProvider());
        myLoction.set(location);
    }

    /**
     * 骑行路径规划结果回调
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        switch (errorCode) {
            case 1000: {
                if (result != null && result.getPaths() != null) {
                    if (result.getPaths().size() > 0) {
                        // Clearing removes any older route first, and the station markers are then
                        // added back from optionsOfAllMarkers.
                        aMap.clear();
                        aMap.addMarkers(optionsOfAllMarkers, true);
                        aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
                        final RidePath ridePath = result.getPaths().get(0);
                        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                                getContext(), aMap, ridePath,
                                result.getStartPos(),
                                result.getTargetPos());
                        // The new overlay is removed and then added, so nothing is drawn twice
                        // before zoomToSpan fits the camera to the route.
                        rideRouteOverlay.removeFromMap();
                        rideRouteOverlay.addToMap();
                        rideRouteOverlay.zoomToSpan();//显示 地图上，
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));
                            }
                        }, 3000);
                    } else if (result != null && result.getPaths() == null) {
                        ToastUtils.toast(getContext(), "对不起，没有搜索到相关数据！");
                    }

                } else {
                    ToastUtils.toast(getContext(), "对不起，没有搜索到相关数据！");
                }
            }
            break;
            default:
                ToastUtils.toast(getContext(), "搜索出错了：：" + errorCode);
                break;
        }

    }


    /**
     * The snippet holds the list position written in addMarkersToMap; route markers have no such
     * snippet and only show their window. The scroll is posted so it runs after the current
     * layout pass. Returning false keeps the map's default marker-click handling.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        if (null != aMap) {
            showWindowInfo(marker);
        }
        String position = marker.getSnippet();
        if (TextUtils.isEmpty(position) || !TextUtils.isDigitsOnly(position)) {
            return false;
        }
        final int curPosition = Integer.valueOf(position);
        // The position is checked against the adapter count, which can include progress or footer
        // rows. toggleSelection then ignores any row that is not a station.
        if (curPosition >= 0 && adapter.getItemCount() > curPosition) {
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(curPosition);
                    toggleSelection(curPosition);
                }
            });

        }
        return false;
    }

    /**
     * 选中某一条记录
     *
     * @param position
     * @return
     */
    private boolean toggleSelection(int position) {
        AbstractFlexibleItem item = adapter.getItem(position);
        if (null != item && item instanceof MapRepairShopItem) {
            return mActionModeHelper.onClick(position);
        }
        return false;
    }


    /**
     * 显示信息
     *
     * @param screenMarker
     */
    public void showWindowInfo(Marker screenMarker) {
        // A null marker is only logged.
        if (screenMarker != null) {
            screenMarker.setInfoWindowEnable(true);
            // 显示信息
            screenMarker.showInfoWindow();
        } else {
            Log.e("amap", "screenMarker is null");
        }
    }

    /**
     * Every marker gets the same custom window, filled by render. Because a full window is
     * returned here, getInfoContents returns null.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View view = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }

    /**
     * 自定义infowindow窗口
     */
    public void render(Marker marker, View view) {
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setText(titleText);

        } else {
            titleUi.setText("当前位置");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            // 颜色值0为全透明，snippet中的位置序号不显示
            snippetText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }


    /**
     * 每增加一次加载更多时，更新一次脚标；
     *
     * @param size 数据源的大小
     */
    public void onUpdateEmptyView(int size) {
        if (size < perPage || size == 0) {
            if (adapter != null) {
                adapter.addScrollableFooter(footerItem);
            }
        } else {
            adapter.removeAllScrollableFooters();
        }
    }


}
