/*
 * Validates a phone number and tells the user by toast what is wrong.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;
import android.text.TextUtils;

import com.dradabex.baselibrary.R;

import java.util.regex.Pattern;

public class StringFormatCheckUtils {
    /**
     * 大陆手机号：1 开头的 11 位数字
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1\\d{10}$");

    /**
     * 检查手机号，空或格式不对时弹出提示并返回 false
     */
    public static boolean checkPhoneNumber(Context context, String phone) {
        if (TextUtils.isEmpty(phone)) {
            ToastUtils.toast(context, "请输入手机号");
            return false;
        }
        // The pattern allows digits only, so spaces, dashes or a "+86" prefix fail; "13800138000"
        // passes and "23800138000" fails.
        if (!PHONE_PATTERN.matcher(phone).matches()) {
            ToastUtils.toast(context, R.string.login_phone_tip);
            return false;
        }
        return true;
    }
}
