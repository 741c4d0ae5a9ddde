/*
 * Shows service stations near the user in two linked views: a paged list and AMap markers. A
 * location fix comes from LocationUtils when the activity is created, from an EventBus
 * AMapLocation event, or from the map's own location changes; data is loaded once a fix exists.
 * getDataFromNet posts a paged request, turns the parsed stations into MapRepairShopItem rows,
 * then hands the same items to addMarkersToMap and addToListView through handler. Each marker's
 * snippet holds its row position, so a list click focuses its marker and a marker click scrolls to
 * and selects its row. Row sub-buttons draw a ride route, place a call or open the AMap app; the
 * map view's lifecycle is driven by the fragment's lifecycle methods.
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
import com.rm.lpsj.control.LocationUtils;
import com.rm.lpsj.model.ServiceStationModel;
import com.dradabex.baselibrary.base.BaseLpFragment;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.control.ToastUtils;
import com.dradabex.baselibrary.control.UserUtils;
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
 * Use the {@link RepairShopFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class RepairShopFragment extends BaseLpFragment implements FlexibleAdapter.EndlessScrollListener, FlexibleAdapter.OnItemClickListener, FlexibleAdapter.OnItemSubClickListener, View.OnClickListener, RouteSearch.OnRouteSearchListener, AMap.OnMyLocationChangeListener, AMap.OnMarkerClickListener, AMap.InfoWindowAdapter {

    /**
     * Argument keys written by newInstance and read back in iniBundle; the third key carries the
     * fragment type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "fragmentType";
    public static final String TAG = "RepairShopFragment";


    private String mParam1;
    private String mParam2;
    /**
     * Type 1 shows the repair-type switch and sends repairType with each request; type 2 sends an
     * empty repairType.
     */
    private int fragmentType = 1;
    /**
     * Set to 2 by the electric-car button and to 1 by the motorcycle button; it selects the button
     * styling, the request filter and the marker icon.
     */
    private int repairType = 2;
    private TextureMapView mMapView = null;
    private AMap aMap;
    private FlexibleAdapter<AbstractFlexibleItem> adapter;   //维修点Item适配器
    private ActionModeHelper mActionModeHelper;

    private RecyclerView mRecyclerView;       //列表View
    private SwipeRefreshLayout swipeRefreshLayout;
    private RouteSearch mRouteSearch;// 路径规划相关


    private ProgressItem progressItem = new ProgressItem();   //最底部的加载条
    /**
     * Zero-based page index. The request offset is curPage * perPage, so page 2 with 20 per page
     * starts at row 40. A failed load-more decrements it back.
     */
    private int curPage = 0;// 当前页
    private int perPage = 20;// 当前每页个数
    /**
     * Null until the first fix; while it is null, no station request, route search or navigation
     * hand-off is made.
     */
    private AMapLocation myLoction = null; // 当前位置
    /**
     * Its location type rests at 0, is switched to 2 while markers or a route are added, and is
     * set back to 0 after a delay.
     */
    private MyLocationStyle myLocationStyle; // 定位，和标记
    /**
     * Options of every station marker added so far, in list order across pages. Each snippet holds
     * the row position. A refresh replaces the list and a load-more appends to it.
     */
    private ArrayList<MarkerOptions> optionsOfAllMarkers = null; //所有的标记点
    private EmptyView emptyView;
    private RelativeLayout layoutFunction;
    private TextView tvElectricCar;
    private TextView tvMotorcycle;
    /**
     * Added as a scrollable footer by onUpdateEmptyView whenever a page comes back with fewer than
     * perPage rows.
     */
    private FooterItem footerItem = new FooterItem();

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @param type   Fragment type.
     * @return A new instance of fragment RepairShopFragment.
     */
    public static RepairShopFragment newInstance(String param1, String param2, int type) {
        RepairShopFragment fragment = new RepairShopFragment();
        // iniBundle reads these three keys back when the fragment is set up.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putInt(ARG_PARAM3, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void iniBundle(Bundle bundle) {
        mParam1 = bundle.getString(ARG_PARAM1);
        mParam2 = bundle.getString(ARG_PARAM2);
        // A missing key falls back to type 1. Type 1 resets repairType to 2, so the electric-car
        // button starts highlighted.
        fragmentType = bundle.getInt(ARG_PARAM3, 1);
        if (fragmentType == 1) {
            repairType = 2;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.i("Leipai", "RepairShopFragment----onCreateView");
        View view = inflater.inflate(R.layout.fragment_repair_shop, container, false);
        // Only list views and listeners are set up here; the map view is looked up later, in
        // onActivityCreated.
        iniView(view);
        iniListener();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The map view must receive onCreate with the saved state before initMap calls getMap on
        // it.
        mMapView = (TextureMapView) getView().findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);// 此方法必须调用
        initMap();

        //获取当前位置
        AMapLocation location = LocationUtils.Instance(getContext()).getLocation();
        // With no cached fix, location is started with this fragment and the list stays empty;
        // onEventBusLocation loads data when a location event arrives.
        if (location == null) {
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
            LocationUtils.Instance(getContext()).startLocation(RepairShopFragment.this);
        } else {
            myLoction = location;
            // iniData ends up drawing markers on aMap, so it runs only once the map exists.
            if (aMap != null) {
                iniData();// 获取数据
            }
        }
    }



    /**
     * Registers this fragment for location changes, marker clicks and info-window views, and
     * creates the route searcher that reports to onRideRouteSearched.
     */
    private void initMap() {
        aMap = mMapView.getMap();
        aMap.setOnMyLocationChangeListener(this);
        UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类对象
        mUiSettings.setZoomControlsEnabled(true);//是否显示缩放按钮。true为显示，false为隐藏。
        mUiSettings.setZoomPosition(1);//设置缩放按钮的位置
        mUiSettings.setMyLocationButtonEnabled(true);//设置定位按钮是否显示，true为显示、false为不显示。
        aMap.setMyLocationEnabled(true);//是否可触发定位并显示定位层
        //设置定位蓝点的定位模式
        myLocationStyle = new MyLocationStyle();
        // Type 0 is the resting style. addMarkersToMap and onRideRouteSearched switch to type 2
        // for a few seconds and then restore 0.
        aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));

        //设置可以点击标记点
        aMap.setOnMarkerClickListener(this);
        //设置泡泡
        aMap.setInfoWindowAdapter(this);

        mRouteSearch = new RouteSearch(getContext());
        // Ride-route results come back asynchronously to onRideRouteSearched.
        mRouteSearch.setRouteSearchListener(this);
    }

    private void iniView(View view) {
        layoutFunction = (RelativeLayout) view.findViewById(R.id.layoutFunction);
        tvElectricCar = (TextView) view.findViewById(R.id.tvElectricCar);
        tvMotorcycle = (TextView) view.findViewById(R.id.tvMotorcycle);
        // Only type 1 offers the electric-car/motorcycle switch; other types hide it.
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
        mRecyclerView.setHasFixedSize(true);//使RecyclerView保持固定的大小,这样会提高RecyclerView的性能
        mRecyclerView.setItemAnimator(new DefaultItemAnimator() {//设置item的动画
            //是否复用VH （默认为false）
            @Override
            public boolean canReuseUpdatedViewHolder(RecyclerView.ViewHolder viewHolder) {
                return true;
            }
        });
        // The adapter starts empty, and this fragment receives its row clicks and sub-view clicks.
        adapter = new FlexibleAdapter<AbstractFlexibleItem>(new ArrayList<AbstractFlexibleItem>(), this);
        // progressItem is the bottom loader; when the list reaches it, the adapter calls
        // onLoadMore.
        adapter.setEndlessScrollListener(this, progressItem).setAnimationOnScrolling(true).setAnimationOnReverseScrolling(true);
        // Page size matches the maxNumber sent with each request, so a full page is 20 rows.
        adapter.setEndlessPageSize(perPage);
        adapter.setMode(FlexibleAdapter.MODE_SINGLE);
        // Row selection goes through this helper in single mode, so selecting one row clears the
        // previous selection.
        mActionModeHelper = new ActionModeHelper(adapter, 0);  //修改这一句设置触发选择事件。
        mActionModeHelper.withDefaultMode(FlexibleAdapter.MODE_SINGLE);
        mRecyclerView.setAdapter(adapter);


    }



    /**
     * The selected button gets the accent colour and the alternate top icon; the other button gets
     * white and the plain icon.
     */
    private void changeRepairTypebuttonBg() {
        if (repairType == 1) {
            tvElectricCar.setBackgroundColor(getResources().getColor(R.color.white));
            tvMotorcycle.setBackgroundColor(getResources().getColor(R.color.colorAccent));

            Define.setCompoundDrawables(getContext(), tvElectricCar, R.drawable.xiulidian_diandongche, Define.CompoundDrawablesDirection.Top);
            Define.setCompoundDrawables(getContext(), tvMotorcycle, R.drawable.xiulidian_motuoche_dianji, Define.CompoundDrawablesDirection.Top);
        } else {
            tvElectricCar.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            tvMotorcycle.setBackgroundColor(getResources().getColor(R.color.white));
            Define.setCompoundDrawables(getContext(), tvElectricCar, R.drawable.xiulidian_diandongche_dianji, Define.CompoundDrawablesDirection.Top);
            Define.setCompoundDrawables(getContext(), tvMotorcycle, R.drawable.xiulidian_motuoche, Define.CompoundDrawablesDirection.Top);
        }
    }



    private void iniListener() {
        // The check prevents a second registration, which EventBus rejects, if this runs again for
        // a recreated view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //地图中心移动到当前位置
                int currentLocationType = myLocationStyle.getMyLocationType();
                if (currentLocationType == 0) {
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
                }
                refresh();
            }
        });

        tvElectricCar.setOnClickListener(this);
        tvMotorcycle.setOnClickListener(this);

    }



    private void iniData() {
        //列表初次加载数据
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                refresh();
                //设置选中第一个行
                mActionModeHelper.toggleSelection(0);
            }
        }, Define.RUSH_DELAY_TIME);
    }

    private void refresh() {
        // A refresh always restarts at offset 0.
        curPage = 0;
        SwipeRefreshLayoutUpdateState.UpdateState rushState = SwipeRefreshLayoutUpdateState.UpdateState.Refresh;
        getDataFromNet(rushState);
    }

    private void getDataFromNet(final SwipeRefreshLayoutUpdateState.UpdateState rushState) {
        // No request is sent without a logged-in user, and without a fix only a toast is shown.
        if (UserUtils.getUser(LpAppliction.getInstance().getApplicationContext()) != null) {
            if (myLoction == null) {
                ToastUtils.toast(getContext(), "定位中，稍后再试...");
            } else {
                Map<String, String> map = new HashMap<String, String>();
                // The offset is the page times the page size: page 1 with 20 per page asks for
                // rows 20 to 39.
                map.put("startPosition", String.valueOf(curPage * perPage));
                map.put("maxNumber", String.valueOf(perPage));
                map.put("type", String.valueOf(fragmentType));
                // Type 1 filters by repairType and type 2 sends an empty repairType; any other
                // type sends no repairType key.
                if (fragmentType == 1) {
                    map.put("repairType", String.valueOf(repairType));
                } else if (fragmentType == 2) {
                    map.put("repairType", "");
                }
                map.put("longitude", String.valueOf(myLoction.getLongitude()));
                map.put("latitude", String.valueOf(myLoction.getLatitude()));
                // The callbacks post to handler before touching any views, so every list and map
                // update runs from that handler.
                post(LpAppliction.getInstance().getApplicationContext(), false, true, "", "httpif/serviceStation/findServiceStationList", map, new OkHttpCallBack<String>(getContext()) {
                    @Override
                    public void onError(String code, String msg, Throwable e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On failure, a refresh only stops the spinner. A load-more ends
                                // the loader and undoes the curPage increment from onLoadMore, so
                                // the next attempt asks for the same page.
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
                        List<ServiceStationModel> values = null;
                        try {
                            // A parse error leaves values null, and the null case below treats it
                            // like a failed request.
                            values = JSON.parseArray(data, ServiceStationModel.class);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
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
                            return;
                        }
                        //将获取的数据转换为列表Item视图
                        final List<AbstractFlexibleItem> items = makeUpItems(values);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //添加到地图
                                addMarkersToMap(rushState, items);
                                //添加到列表
                                addToListView(rushState, items);
                            }
                        });

                    }
                });
            }
        }
    }



    /**
     * 将维修点列表转换为AbstractFlexibleItem列表
     */
    private List<AbstractFlexibleItem> makeUpItems(List<ServiceStationModel> datas) {
        List<AbstractFlexibleItem> items = new ArrayList<>();
        // Makes one item per station in response order, so on a refresh the row position of
        // station i is i.
        for (ServiceStationModel station : datas) {
            MapRepairShopItem item = new MapRepairShopItem(station);
            items.add(item);
        }
        return items;
    }

    /**
     * 将结果添加到ListView里面
     */
    private void addToListView(final SwipeRefreshLayoutUpdateState.UpdateState rushState, final List<AbstractFlexibleItem> items) {
        if (items != null) {
            // Old footers are removed before the new page is shown; onUpdateEmptyView then decides
            // from this page's size whether a footer returns.
            adapter.removeAllScrollableFooters();  //将底部列表的所有移除
            if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.Refresh) {
                // A refresh replaces every row and re-attaches the bottom loader, so endless
                // scrolling starts again.
                adapter.updateDataSet(items); //更新数据
                adapter.setEndlessProgressItem(progressItem);  //将底部进度条添加进去
                if (items.size() > 0) {
                    // Row 0 is selected only when the page has rows.
                    mActionModeHelper.onClick(0);   //选中第一条
                }
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, Define.RUSH_DELAY_TIME);
            } else if (rushState == SwipeRefreshLayoutUpdateState.UpdateState.LoadMore) {
                // A load-more appends the page after the delay and ends the loading indicator.
                adapter.onLoadMoreComplete(items, Define.RUSH_DELAY_TIME);
            }
            // Only the size of this page, not the total, decides the footer.
            onUpdateEmptyView(items.size());

        }
    }



    /**
     * 在地图上添加标记点
     *
     * @param rushState 刷新或加载更多
     * @param items     列表Item
     */
    private void addMarkersToMap(SwipeRefreshLayoutUpdateState.UpdateState rushState, final List<AbstractFlexibleItem> items) {
        int index = 0;
        if (items != null) {
            // Type 2 while markers are added; a delayed task below restores type 0 after four
            // seconds.
            int currentLocationType = myLocationStyle.getMyLocationType();
            if (currentLocationType == 0) {
                aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
            }
            //刷新时清除所有标记
            if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                // A refresh removes every overlay, including any drawn route. A load-more keeps
                // the existing markers.
                aMap.clear();
            }
            MarkerOptions option = null;
            ArrayList<MarkerOptions> options = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                AbstractFlexibleItem item = items.get(i);
                if (item == null || !(item instanceof MapRepairShopItem)) {
                    continue;
                }
                ServiceStationModel mode = ((MapRepairShopItem) item).getModel();
                String latitude = mode.getLatitude();
                String longitude = mode.getLongitude();
                // Stations with empty coordinates get no marker, so markers can be fewer than
                // rows. For that reason optionsOfAllMarkers is matched by snippet, not by index.
                // Non-numeric coordinates make parseDouble throw.
                if (!TextUtils.isEmpty(latitude) && !TextUtils.isEmpty(longitude)) {
                    int resId = 0;
                    // The icon resource follows repairType.
                    if (repairType == 1) {
                        resId = R.drawable.xiulidian_dingwei_motuoche;
                    } else {
                        resId = R.drawable.xiulidian_dingwei_diandongche;
                    }

                    option = new MarkerOptions().position(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude))).icon(BitmapDescriptorFactory.fromResource(resId));
                    // The snippet is the row position. On a load-more, curPage has already been
                    // incremented, so item 3 of page 1 with 20 per page gets 1*20+3 = 23.
                    if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                        index = i;
                    } else {
                        //不从0开始，所以加上前几页的条数
                        index = curPage * perPage + i;
                    }
                    option.snippet(String.valueOf(index)).title(mode.getName());
                    options.add(option);
                }
            }
            //添加到标记
            aMap.addMarkers(options, true);
            //记录所有的标记点
            if (SwipeRefreshLayoutUpdateState.UpdateState.Refresh == rushState) {
                // A refresh replaces the record and a load-more appends to it, so the order
                // follows the snippets.
                optionsOfAllMarkers = options;
            } else {
                optionsOfAllMarkers.addAll(options);
            }
            Handler handler = new Handler();
            // Restores the resting style 4 seconds after the markers are drawn.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));
                }
            }, 4 * 1000);
        }
    }


    @Override
    public void onResume() {
        // The AMap map view needs the fragment's resume, pause, destroy and save-state calls
        // forwarded to it.
        mMapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mMapView.onDestroy();
        // Pairs with the registration in iniListener, which runs again for each new view.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }



    //列表点击事件
    @Override
    public boolean onItemClick(int position) {
        //地图中心移动到相应位置
        // Stations without coordinates have no marker, so the station's marker is the one whose
        // snippet holds the list position.
        int index = -1;
        // The last matching option wins. An index of -1 means the row has no marker, and the map
        // is left untouched.
        for (int i = 0; i < optionsOfAllMarkers.size(); i++) {
            if (String.valueOf(position).equals(optionsOfAllMarkers.get(i).getSnippet())) {
                index = i;
            }
        }
        if (index >= 0) {
            // Clearing the map and re-adding every other marker, with the chosen one last, returns
            // a Marker whose window can be opened. This also removes any drawn route.
            aMap.clear();
            for (int i = 0; i < optionsOfAllMarkers.size(); i++) {
                if (i != index) {
                    aMap.addMarker(optionsOfAllMarkers.get(i));
                }
            }
            final MarkerOptions option = optionsOfAllMarkers.get(index);
            LatLng latLon = option.getPosition();
            aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLon));
            Marker marker = aMap.addMarker(option);
            showWindowInfo(marker);
        }
        // The row is selected whether or not it has a marker.
        return toggleSelection(position);
    }


    @Override
    public boolean onItemSubClick(int position, View view) {
        // Sub-views of a row: tGo draws a ride route on this map, tvCall dials the station, and
        // tvNavigation hands off to the AMap app.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item != null && item instanceof MapRepairShopItem) {
            final MapRepairShopItem mapRepairShopItem = (MapRepairShopItem) item;
            final ServiceStationModel model = mapRepairShopItem.getModel();
            String lat = model.getLatitude();
            String lon = model.getLongitude();
            switch (view.getId()) {
                case R.id.tGo:   //去这儿
                    searchRouteResult(lat, lon);
                    break;
                case R.id.tvCall:   //拨打电话
                    AppUtil.tell(getContext(), model.getContactPhone());
                    break;
                case R.id.tvNavigation:   //导航
                    toAmapApp2(lat, lon, model.getName());
                    break;
            }
        }
        return false;
    }


    @Override
    public void noMoreLoad(int newItemsSize) {
    }

    @Override
    public void onLoadMore(int lastPosition, int currentPage) {
        // lastPosition below one page means the first page was already short, so nothing more is
        // requested. For example, 12 rows stops here. Otherwise curPage advances before the
        // request.
        if (lastPosition < perPage) {// 开始就不足条目
            adapter.onLoadMoreComplete(null);
        } else {
            curPage++;
            getDataFromNet(SwipeRefreshLayoutUpdateState.UpdateState.LoadMore);
        }
    }

    //定位回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBusLocation(AMapLocation location) {
        // Every event replaces the location and reloads page 0 through iniData.
        myLoction = location;
        if (aMap != null) {
            iniData();//第一次定位之后才加载数据
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvElectricCar:
                repairType = 2;
                break;
            case R.id.tvMotorcycle:
                repairType = 1;
                break;
        }
        // refresh reloads page 0 with the new repairType; addMarkersToMap clears the old markers.
        changeRepairTypebuttonBg();
        //地图什么的直接交给refresh
        refresh();

    }

    //打开高德地图进行路线规划
    private void toAmapApp2(String lat, String lon, String name) {
        String packageAmap = "com.autonavi.minimap";
        boolean isInstalled = AppUtil.isAppInstalled(getContext(), packageAmap);
        // The hand-off requires the app to be installed, both coordinates and a current fix; a
        // toast is shown only when the app is missing.
        if (!isInstalled) {
            ToastUtils.toast(getContext(), "您未安装高德地图，暂时无法启用该功能");
            return;
        }
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lon) || myLoction == null) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = "";
        }
        // The destination coordinates and name are placed into the route-plan URI as given.
        // setPackage limits the intent to the checked app.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("amapuri://route/plan/?sid=&did=BGVIS2&dlat=" + lat + "&dlon=" + lon + "&dname="+ name +"&dev=0&t=3"));
        intent.setPackage(packageAmap);
        startActivity(intent);
    }

    /**
     * 开始进行路径规划搜索
     */
    public void searchRouteResult(String endLat, String endLon) {
        // Both coordinates must be present, and a current fix is needed as the start point.
        // Non-numeric coordinates make Double.valueOf throw.
        if (TextUtils.isEmpty(endLat) || TextUtils.isEmpty(endLon)) {
            ToastUtils.toast(getContext(), "终点位置不明确");
            return;
        }
        if (myLoction == null) {
            ToastUtils.toast(getContext(), "定位中，稍后再试...");
            return;
        }
        LatLonPoint mStartPoint = new LatLonPoint(myLoction.getLatitude(), myLoction.getLongitude());
        LatLonPoint mEndPoint = new LatLonPoint(Double.valueOf(endLat), Double.valueOf(endLon));
        if (mEndPoint == null) {
            ToastUtils.toast(getContext(), "终点未设置");
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        // Asks for a ride route; the result arrives in onRideRouteSearched.
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo);// 参数表示路径规划的起点和终点
        mRouteSearch.calculateRideRouteAsyn(query);// 异步路径规划骑行模式查询
    }


    /**
     * 定位权限----------------start
     **/
    @PermissionGrant(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationSuccess() {
        // On grant, location is started with this fragment, as in onActivityCreated when no fix is
        // cached.
        LocationUtils.Instance(getContext()).startLocation(RepairShopFragment.this);
    }

    @PermissionDenied(PermissionsManager.PERMISSION_REQUEST_LOCATION)
    public void requestLocationFailed() {
        ToastUtils.toast(getContext(), R.string.permission_location);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // MPermissions passes the result to the methods annotated with PermissionGrant and
        // PermissionDenied above.
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }



    /**
     * 路径搜索回调----------------start
     **/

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
        // The map may deliver a plain Location, so its values are copied into an AMapLocation.
        // This keeps myLoction current between EventBus updates.
        myLoction = new AMapLocation(location.getProvider());
        myLoction.set(location);
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
        // 1000 is the only code handled as success; any other code is shown in a toast.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    // The map is cleared and every station marker is re-added before the route is
                    // drawn, so the previously opened info window disappears.
                    aMap.clear();// 清理地图上的所有覆盖物
                    aMap.addMarkers(optionsOfAllMarkers, true); //加载所有的点
                    aMap.setMyLocationStyle(myLocationStyle.myLocationType(2));
                    // 取第一条路径规划线路
                    RidePath ridePath = result.getPaths()
                            .get(0);

                    // The overlay is built from the first path and the start and target points
                    // carried by the result.
                    RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(
                            getContext(), aMap, ridePath,
                            result.getStartPos(),
                            result.getTargetPos());

                    //清除线路图层
                    rideRouteOverlay.removeFromMap();
                    //添加线路图层
                    rideRouteOverlay.addToMap();
                    //缩放地图以显示整条线路
                    rideRouteOverlay.zoomToSpan();

                    // Keeps type 2 for three seconds after the route is drawn, then restores type
                    // 0.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            aMap.setMyLocationStyle(myLocationStyle.myLocationType(0));
                        }
                    }, 3 * 1000);

                } else if (result != null && result.getPaths() == null) {
                    ToastUtils.toast(getContext(), "对不起，没有搜索到相关数据！");

                }
            } else {
                ToastUtils.toast(getContext(), "对不起，没有搜索到相关数据！");

            }
        } else {
            ToastUtils.toast(getContext(), "搜索出错了：：" + errorCode);
        }
    }


    /**
     * 标记回调----------------start
     **/
    @Override
    //点击标记点
    public boolean onMarkerClick(Marker marker) {
        // The info window opens for every clicked marker, including markers without a snippet.
        if (aMap != null) {
            showWindowInfo(marker);
        }
        String snippet = marker.getSnippet();
        // Station markers carry their list position as snippet. Route markers carry none and
        // only show their window.
        if (TextUtils.isEmpty(snippet) || !TextUtils.isDigitsOnly(snippet)) {
            return false;
        }
        // Only digit strings reach this line; the range check below keeps the position inside the
        // adapter.
        final int position = Integer.valueOf(snippet);
        if (position >= 0 && adapter.getItemCount() > position) {
            // Posted so the scroll and selection run after the marker-click handling returns.
            mRecyclerView.post(new Runnable() {
                @Override
                public void run() {
                    mRecyclerView.smoothScrollToPosition(position);
                    toggleSelection(position);
                }
            });
        }
        return false;
    }

    //选中列表中对应的维修点
    private boolean toggleSelection(int position) {
        // Rows that are not stations, such as the progress item or footers, are never selected.
        AbstractFlexibleItem item = adapter.getItem(position);
        if (item != null && item instanceof MapRepairShopItem) {
            return mActionModeHelper.onClick(position);
        }
        return false;
    }


    public void showWindowInfo(Marker screenMarker) {
        if (screenMarker != null) {
            // The window content comes from getInfoWindow, through the adapter registered in
            // initMap.
            screenMarker.setInfoWindowEnable(true);
            screenMarker.showInfoWindow();
        } else {
            Log.e("amap", "screenMarker is null");
        }
    }


    @Override
    public View getInfoWindow(Marker marker) {
        // A new view is inflated for each marker and filled by render.
        View view = mActivity.getLayoutInflater().inflate(R.layout.custom_info_window, null);
        render(marker, view);
        return view;
    }

    @Override
    public View getInfoContents(Marker marker) {
        //信息窗口完全由getInfoWindow自定义，这里返回null即可
        return null;
    }


    public void render(Marker marker, View view) {
        // 根据获取的信息来渲染view
        String title = marker.getTitle();
        TextView titleUi = ((TextView) view.findViewById(R.id.title));
        // A marker without a title shows the fixed current-position label.
        if (title != null) {
            SpannableString titleText = new SpannableString(title);
            titleUi.setText(titleText);
        } else {
            titleUi.setText("当前位置");
        }
        String snippet = marker.getSnippet();
        TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));
        // The snippet is the row position. It is drawn in a transparent colour at size 20, so it
        // takes up space without being visible.
        if (snippet != null) {
            SpannableString snippetText = new SpannableString(snippet);
            snippetText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 0, snippetText.length(), 0);
            snippetUi.setTextSize(20);
            snippetUi.setText(snippetText);
        } else {
            snippetUi.setText("");
        }
    }

    public void onUpdateEmptyView(int size) {
        // A full page removes the footers, and a short page adds footerItem, including an empty
        // page. For example, 20 rows gives no footer and 7 rows gives one.
        if (size >= perPage && size != 0) {
            adapter.removeAllScrollableFooters();
        } else {
            if (adapter != null) {
                adapter.addScrollableFooter(footerItem);
            }
        }
    }

}
