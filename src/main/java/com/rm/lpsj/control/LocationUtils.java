/*
 * Keeps one app-wide AMap location client and turns its updates into a single event per start.
 * Instance builds the object on first call with the application context and sets up the client;
 * startLocation either asks for the location permission or starts the client; onLocationChanged
 * keeps the first fix with error code 0, stops the client and posts that fix on the default
 * EventBus. The last good fix is also held for getLocation.
 */
package com.rm.lpsj.control;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dradabex.baselibrary.control.PermissionsManager;
import com.zhy.m.permission.MPermissions;

import org.greenrobot.eventbus.EventBus;

public class LocationUtils implements AMapLocationListener {

    /**
     * Built on the first Instance call; later calls ignore their context and return this object.
     */
    private static LocationUtils instance = null;
    private AMapLocationClient locationClient = null;
    private AMapLocation location = null;

    private Context context;

    private LocationUtils(Context context) {
        // Application context, so the long-lived singleton holds no activity.
        this.context = context.getApplicationContext();
        initLocation();
    }

    public AMapLocation getLocation() {
        return location;
    }

    public void setLocation(AMapLocation location) {
        this.location = location;
    }

    /**
     * 获取实例
     *
     * @param context
     * @return
     */
    public static synchronized LocationUtils Instance(Context context) {
        // Synchronized, so two threads cannot both build a client.
        if (instance == null) {
            instance = new LocationUtils(context);
        }
        return instance;
    }

    /**
     * 初始化
     */
    private void initLocation() {
        locationClient = new AMapLocationClient(context);
        AMapLocationClientOption locationOption = getDefaultOption();
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
    }

    /**
     * 默认的定位参数
     *
     * @return
     */
    private AMapLocationClientOption getDefaultOption() {
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        // Continuous mode, yet onLocationChanged stops the client after the first good fix, so
        // each start gives at most one posted fix.
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);//可选，设置是否等待wifi刷新，默认为false.如果设置为true,会自动变为单次定位，持续定位时不要使用
        // Static call: the protocol is set for all AMap clients, not just this option.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }


    /**
     * 启动定位
     * 带权限弹出
     */
    public void startLocation(Activity activity) {
        // When the permission is missing only the request is sent; nothing here starts the client
        // once it is granted, so startLocation must be called again.
        if (PermissionsManager.Instance(activity.getBaseContext()).lacksPermissions(PermissionsManager.PERMISSION_LOCATION)) {
            MPermissions.requestPermissions(activity, PermissionsManager.PERMISSION_REQUEST_LOCATION, PermissionsManager.PERMISSION_LOCATION);
        } else {
            locationClient.startLocation();
        }
    }

    /**
     * 启动定位
     * 带权限弹出
     */
    public void startLocation(Fragment fragment) {
        if (PermissionsManager.Instance(fragment.getContext()).lacksPermissions(PermissionsManager.PERMISSION_LOCATION)) {
            MPermissions.requestPermissions(fragment, PermissionsManager.PERMISSION_REQUEST_LOCATION, PermissionsManager.PERMISSION_LOCATION);
        } else {
            locationClient.startLocation();
        }
    }


    /**
     * 关闭定位
     */
    public void stopLocation() {
        locationClient.stopLocation();
    }


    /**
     * 定位回调
     *
     * @param location
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        // Null results and nonzero error codes are dropped, and the client keeps running until a
        // good fix arrives.
        if (location != null) {
            // errCode等于0代表定位成功，其他的为定位失败，具体的可以参照官网定位错误码说明
            if (location.getErrorCode() == 0) {
                this.location = location;
                locationClient.stopLocation();
                EventBus.getDefault().post(location);
            }
        }
    }
}
