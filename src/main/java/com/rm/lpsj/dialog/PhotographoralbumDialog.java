/*
 * Bottom sheet with a title, two choice rows and a cancel row, whose four texts come in through
 * the arguments bundle. iniBundle reads the texts, iniView finds the views and fills them through
 * setText, and a tap on a choice row reports 0 or 1 to the listener before closing. Cancel closes
 * without any callback.
 */
package com.rm.lpsj.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.rm.lpsj.R;
import com.dradabex.baselibrary.base.BaseLpDilaog;

/**
 * 拍照或者相册选择
 */

public class PhotographoralbumDialog extends BaseLpDilaog implements View.OnClickListener {

    private OnChooseClickListener listener;
    /**
     * Texts read from the arguments by iniBundle and shown by iniView.
     */
    private String top, item1, item2, cancel;

    private TextView tv_top, tv_item1, tv_item2, tv_cancel;

    public static PhotographoralbumDialog newInstance(OnChooseClickListener listener, String top, String item1, String item2, String cancel) {
        PhotographoralbumDialog fragment = new PhotographoralbumDialog();
        // The listener is held on the instance; only the texts go in the bundle.
        fragment.setListener(listener);
        Bundle mBundle = new Bundle();
        mBundle.putString("top", top);
        mBundle.putString("item1", item1);
        mBundle.putString("item2", item2);
        mBundle.putString("cancel", cancel);
        fragment.setArguments(mBundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window mWindow = getDialog().getWindow();
        // requestFeature must come before super.onActivityCreated, where DialogFragment sets the
        // content view.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        super.onActivityCreated(savedInstanceState);
        // Transparent, full-width and bottom-aligned, so the layout shows as a bottom sheet.
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams mLayoutParams = mWindow.getAttributes();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mLayoutParams.gravity = Gravity.BOTTOM;
        mWindow.setAttributes(mLayoutParams);
    }

    @Override
    public void iniBundle(Bundle bundle) {
        // Bundle.getString returns null for a missing key, and TextView shows null as empty text.
        top = bundle.getString("top");
        item1 = bundle.getString("item1");
        item2 = bundle.getString("item2");
        cancel = bundle.getString("cancel");
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_photograph_or_album;
    }

    @Override
    public void iniView(View view) {
        tv_top = view.findViewById(R.id.tv_top);
        tv_item1 = view.findViewById(R.id.tv_item1);
        tv_item2 = view.findViewById(R.id.tv_item2);
        tv_cancel = view.findViewById(R.id.tv_cancel);

        setText(top, item1, item2, cancel);
    }

    @Override
    public void iniListener() {
        tv_item1.setOnClickListener(this);
        tv_item2.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
    }

    @Override
    public void iniData() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_item1:
                if (listener != null) {
                    // The first row reports 0, the second reports 1.
                    listener.onChoose(0);
                }
                dismiss();
                break;
            case R.id.tv_item2:
                if (listener != null) {
                    listener.onChoose(1);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                // Cancel only closes; the listener is not told.
                dismiss();
                break;
        }
    }


    public void setListener(OnChooseClickListener listener) {
        this.listener = listener;
    }

    /**
     * Writes straight to the views, so it only works after iniView has found them.
     */
    public void setText(String top, String item1, String item2, String cancel) {
        tv_top.setText(top);
        tv_item1.setText(item1);
        tv_item2.setText(item2);
        tv_cancel.setText(cancel);
    }


    public interface OnChooseClickListener {

        /**
         * Receives 0 or 1 only; cancel is not reported through this.
         */
        void onChoose(int choice);
    }

}
