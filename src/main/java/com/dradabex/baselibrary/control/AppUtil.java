/*
 * Static helpers around intents and system services: dialing, package lookups, apk install and the
 * soft keyboard, with no shared state between calls. tell adds FLAG_ACTIVITY_NEW_TASK only for
 * non-activity contexts, while installApk always adds it.
 */
package com.dradabex.baselibrary.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

public class AppUtil {
    /**
     * Authority of MyFileProvider in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.zz.fileprovider";

    /**
     * 打开拨号界面，号码已填好，由用户拨出
     */
    public static void tell(Context context, String phone) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
        // Starting an activity from an application or service context without a new-task flag
        // throws, so the flag is added only when there is no activity task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 判断应用是否安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 asks for no extra package data; only whether the lookup throws decides the
            // answer.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 当前应用的版本名，取不到时为 ""
     */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 调用系统安装程序安装apk
     */
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri apkUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority must match the provider declared in the manifest, or getUriForFile
            // throws IllegalArgumentException.
            apkUri = FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            apkUri = Uri.fromFile(file);
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 弹出软键盘
     */
    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then the keyboard is not shown.
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
