// Stand-in for MPermissions (com.zhy:mpermission-api), which is not served. No annotation
// processor: the proxy of a source object is the class named
// source.getClass().getName() + "$$PermissionProxy", loaded by reflection.
package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public final class MPermissions {
    private static final String SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> denied = findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            findProxy(activity).grant(activity, requestCode);
        } else {
            ActivityCompat.requestPermissions(activity, denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, int requestCode, String... permissions) {
        List<String> denied = findDeniedPermissions(fragment.getActivity(), permissions);
        if (denied.isEmpty()) {
            findProxy(fragment).grant(fragment, requestCode);
        } else {
            fragment.requestPermissions(denied.toArray(new String[denied.size()]), requestCode);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(activity, requestCode, grantResults);
    }

    public static void onRequestPermissionsResult(Fragment fragment, int requestCode, String[] permissions, int[] grantResults) {
        dispatchResult(fragment, requestCode, grantResults);
    }

    /**
     * In MPermissions an empty grantResults array leads to grant, since only results that are not
     * granted are counted as denied; this stub calls denied instead.
     */
    private static void dispatchResult(Object source, int requestCode, int[] grantResults) {
        // An empty result means the request was interrupted, which counts as denied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (granted) {
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        if (granted) {
            findProxy(source).grant(source, requestCode);
        } else {
            findProxy(source).denied(source, requestCode);
        }
    }

    private static List<String> findDeniedPermissions(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    private static PermissionProxy findProxy(Object source) {
        Class<?> sourceClass = source.getClass();
        try {
            Class<?> proxyClass = Class.forName(sourceClass.getName() + SUFFIX, true, sourceClass.getClassLoader());
            return (PermissionProxy) proxyClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can not find " + sourceClass.getSimpleName() + SUFFIX, e);
        }
    }
}
