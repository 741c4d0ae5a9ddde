package com.dradabex.baselibrary.control;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

/**
 * Shared constants and small view helpers.
 */
public class Define {
    /**
     * 刷新、加载更多结束前的延时（毫秒）
     */
    public static final int RUSH_DELAY_TIME = 500;
    /**
     * 软键盘延时弹出的时间（毫秒）
     */
    public static final int DELAY_SHOW_INPUT = 300;

    /**
     * Which side of a TextView a compound drawable goes on. None removes them all.
     */
    public enum CompoundDrawablesDirection {
        Left, Top, Right, None
    }

    /**
     * Puts the drawable on the given side of the TextView at its own size, and removes the
     * drawables of the other sides. A resId of 0 or direction None removes every drawable.
     */
    public static void setCompoundDrawables(Context context, TextView textView, @DrawableRes int resId,
                                            CompoundDrawablesDirection direction) {
        Drawable drawable = null;
        if (resId != 0 && direction != CompoundDrawablesDirection.None) {
            drawable = ContextCompat.getDrawable(context, resId);
        }
        if (drawable == null) {
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            return;
        }
        switch (direction) {
            case Left:
                textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                break;
            case Top:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                break;
            case Right:
                textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                break;
            default:
                break;
        }
    }
}
