/*
 * Callback pair for reacting when the soft keyboard is shown or hidden.
 */
package com.dradabex.baselibrary.listener;

/**
 * 键盘显示隐藏的回调
 */

public interface IkeyBoardCallback {
    void onKeyBoardShow();
    void onKeyBoardHidden();
}
