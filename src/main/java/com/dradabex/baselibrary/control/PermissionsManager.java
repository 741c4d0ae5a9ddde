/*
 * Checks runtime permissions through a process-wide singleton that holds one context, and shows a
 * dialog that sends the user to the app's system settings page. Named permission groups pair a
 * String array with a request code; the codes run from 2001 to 2009 and each is different.
 * lacksPermissions checks a group against mContext. showMissingPermissionDialog runs apart from
 * that check and uses the context passed to it, which must be able to host an AppCompat dialog.
 */
package com.dradabex.baselibrary.control;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

public class PermissionsManager {
    /**
     * Created on the first Instance call and kept for the life of the process; later calls return
     * it unchanged.
     */
    private static PermissionsManager instance;
    /**
     * Set from the first Instance call only; contexts passed in later calls are ignored. If an
     * Activity is passed first, the singleton keeps it referenced.
     */
    private Context mContext;

    private PermissionsManager(Context context) {
        this.mContext = context;
    }

    /**
     * Creates the singleton lazily; synchronized so two threads calling at once cannot build two
     * instances.
     */
    public static synchronized PermissionsManager Instance(final Context context) {
        if (instance == null) {
            instance = new PermissionsManager(context);
        }
        return instance;
    }

    /**
     * Returns true as soon as one permission is denied, and false only when every one is granted.
     * With no arguments the loop never runs and the result is false. Example: the location group
     * with coarse granted and fine denied gives true.
     */
    public boolean lacksPermissions(String... permissions) {
        for (String permission : permissions) {
            if (lacksPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少权限
    private boolean lacksPermission(String permission) {
        try {
            // A RuntimeException from the check is reported as not lacking, so the caller treats
            // that permission as granted and does not crash.
            return ContextCompat.checkSelfPermission(mContext, permission) == PackageManager.PERMISSION_DENIED;
        } catch (RuntimeException runtimeException) {
            return false;
        }
    }

    // 电话的权限
    public static final int PERMISSION_REQUEST_CALL_PHONE = 2008;
    /**
     * Each array belongs to the request code declared just above it. The codes are all different,
     * so a result callback can tell the groups apart.
     */
    public static final String[] PERMISSION_CALL_PHONE = {
            Manifest.permission.CALL_PHONE};
    // 定位的权限
    public static final int PERMISSION_REQUEST_LOCATION = 2001;
    public static final String[] PERMISSION_LOCATION = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    // 跳转到外部存储器的请求码
    public static final int PERMISSION_REQUEST_EXTERNAL_STORAGE = 2002;
    public static final String[] PERMISSION_EXTERNAL_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 电话的权限
    public static final int PERMISSION_REQUEST_PHONE = 2003;
    public static final String[] PERMISSION_PHONE = {
            Manifest.permission.READ_PHONE_STATE};
    // 拍照的权限
    public static final int PERMISSION_REQUEST_CAMERA = 2004;
    /**
     * The camera group also includes both storage permissions, so lacksPermissions on it is true
     * even when only storage is denied.
     */
    public static final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    // 录音的权限
    public static final int PERMISSION_REQUEST_MICROPHONE = 2005;
    public static final String[] PERMISSION_MICROPHONE = {
            Manifest.permission.RECORD_AUDIO};
    // 传感器
    public static final int PERMISSION_REQUEST_SENSORS = 2006;
    public static final String[] PERMISSION_SENSORS = {
            Manifest.permission.BODY_SENSORS};
    // 视频
    public static final int PERMISSION_REQUEST_VIDEO = 2007;
    public static final String[] PERMISSION_VIDEO = {
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO};
    // 个推
    public static final int PERMISSION_REQUEST_GE_TUI = 2009;
    /**
     * This group overlaps the phone and storage groups; granting it also covers everything in
     * PERMISSION_PHONE.
     */
    public static final String[] PERMISSION_GE_TUI = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public void showMissingPermissionDialog(final Context context, int requestcode) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("帮助");
        builder.setMessage("需要权限");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
        builder.setNegativeButton("取消", null);
        // The listener captures the dialog's context, so the settings screen is started from that
        // context and not from mContext.
        builder.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startAppSettings(context);
            }
        });
        // Not cancelable: back presses and outside taps do not close it, so one of the two buttons
        // must be pressed.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 启动应用的设置
     */
    private void startAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: scheme followed by the context's package name points the settings screen at
        // this app's own details page.
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
    }
}
