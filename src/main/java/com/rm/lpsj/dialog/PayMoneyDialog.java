/*
 * Bottom payment sheet: shows an amount, lets the user mark WeChat or Alipay, and reports the
 * result to an OnPayClickListener. The amount travels in the arguments bundle and is read back in
 * iniBundle; the listener is set directly on the instance. Confirm passes the chosen type and
 * closes, cancel and the back key each call their own callback and close, and taps outside do
 * nothing. The payType field links the option taps to the confirm check.
 */
package com.rm.lpsj.dialog;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpDilaog;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.PayManager;
import com.dradabex.baselibrary.control.ToastUtils;

public class PayMoneyDialog extends BaseLpDilaog implements View.OnClickListener {

    /**
     * Bundle key written by newInstance and read by iniBundle.
     */
    private static final String TAG_TOTAL_MONEY = "MONEY";

    private TextView tvCancel, tvMoney;
    private TextView tvConfirm, tv_Wx, tv_Ali;

    private OnPayClickListener listener;

    private String totalmoney = "0";
    /**
     * 0 means nothing chosen; confirm is refused until a tap sets PAY_TYPE_WX or PAY_TYPE_ALI.
     */
    private int payType = 0;

    /**
     * @param money    支付金额
     * @param listener 支付回调
     * @return
     */
    public static PayMoneyDialog newInstance(String money, OnPayClickListener listener) {
        PayMoneyDialog fragment = new PayMoneyDialog();
        Bundle mBundle = new Bundle();
        mBundle.putString(TAG_TOTAL_MONEY, money);
        fragment.setArguments(mBundle);
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window mWindow = getDialog().getWindow();
        // requestFeature must run before the content view is set, which DialogFragment does in
        // super.onActivityCreated, so this order is required.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // Transparent window background and full width at the bottom let the layout's own
        // background show as a bottom sheet.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mLayoutParams);
        // Taps outside are ignored, so the dialog closes only through its buttons or the back key.
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Back gets its own callback, distinct from onPayCancel, before the dialog
                    // closes and the key is consumed.
                    if (listener != null) {// 取消
                        listener.onPayMoneyDialogBlack();
                    }
                    dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    // The menu key is consumed so it has no effect while the sheet is shown.
                    return true;
                }
                return false;
            }
        });

    }

    @Override
    public void iniBundle(Bundle bundle) {
        // A missing key gives null here, replacing the "0" default.
        totalmoney = bundle.getString(TAG_TOTAL_MONEY);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay_money;
    }

    @Override
    public void iniView(View view) {
        tvCancel = view.findViewById(R.id.tvCancel);
        tvMoney = view.findViewById(R.id.tvMoney);
        tvConfirm = view.findViewById(R.id.tvConfirm);
        tv_Wx = view.findViewById(R.id.tv_wx);
        tv_Ali = view.findViewById(R.id.tv_ali);
        tvMoney.setText(totalmoney);
    }

    @Override
    public void iniListener() {
        tvConfirm.setOnClickListener(this);
        tv_Wx.setOnClickListener(this);
        tv_Ali.setOnClickListener(this);
        tvCancel.setOnClickListener(this);
    }

    @Override
    public void iniData() {}

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_wx://微信支付
                // Each option tap sets the check mark on itself and the ring on the other, so only
                // one option looks chosen.
                Define.setCompoundDrawables(getContext(), tv_Ali, R.drawable.yaoshiguanli_yuanquan, Define.CompoundDrawablesDirection.Right);
                Define.setCompoundDrawables(getContext(), tv_Wx, R.drawable.yaoshiguanli_dagou, Define.CompoundDrawablesDirection.Right);
                payType = PayManager.PAY_TYPE_WX;
                break;
            case R.id.tv_ali://支付宝支付
                Define.setCompoundDrawables(getContext(), tv_Ali, R.drawable.yaoshiguanli_dagou, Define.CompoundDrawablesDirection.Right);
                Define.setCompoundDrawables(getContext(), tv_Wx, R.drawable.yaoshiguanli_yuanquan, Define.CompoundDrawablesDirection.Right);
                payType = PayManager.PAY_TYPE_ALI;
                break;
            case R.id.tvConfirm://确认支付
                if (payType == 0) {
                    ToastUtils.toast(getContext(), "请选选择支付类型");
                    return;
                }
                if (listener != null) {// 确认支付
                    // The dialog closes after reporting, whether or not a listener is set.
                    listener.onPay(payType);
                }
                dismiss();
                break;
            case R.id.tvCancel://取消支付
                if (listener != null) {// 取消
                    // Cancel and back use separate callbacks so callers can tell them apart.
                    listener.onPayCancel();
                }
                dismiss();
                break;
        }
    }

    public void setListener(OnPayClickListener listener) {
        this.listener = listener;
    }

    /***
     * 1 支付宝支付
     *  2 微信支付
     */
    public interface OnPayClickListener {
        /**
         * 支付回调
         *
         *
         * @param payType 1 代表支付宝 2 代表微信
         */
        void onPay(int payType);

        /**
         * 点击取消
         */
        void onPayCancel();

        /**
         * 按返回键关闭
         */
        void onPayMoneyDialogBlack();

    }
}
