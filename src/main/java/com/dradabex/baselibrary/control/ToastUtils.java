package com.dradabex.baselibrary.control;

import android.content.Context;
import android.support.annotation.StringRes;
import android.widget.Toast;

/**
 * Short toasts. Call on a thread with a Looper (normally the main thread).
 */
public class ToastUtils {

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, @StringRes int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
