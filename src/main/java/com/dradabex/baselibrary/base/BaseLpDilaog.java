/*
 * Base class for the app's dialog fragments. onCreate passes non-null arguments to iniBundle.
 * onCreateView removes the title bar, inflates getLayoutId and runs iniView, iniListener and
 * iniData in that order. A layout id of 0 falls back to the default view and skips those three
 * hooks. The post helpers send requests through NetManager with the fragment's context and share a
 * lazily created progressDialog with the callback.
 */
package com.dradabex.baselibrary.base;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dradabex.baselibrary.control.NetManager;
import com.dradabex.baselibrary.control.OkHttpCallBack;

import java.util.Map;

public abstract class BaseLpDilaog extends DialogFragment {
    protected Handler handler = new Handler();
    protected KProgressHUD progressDialog;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // iniBundle runs before any view exists, so it can only store values for the later hooks.
        Bundle bundle = getArguments();
        if (bundle != null) {
            iniBundle(bundle);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Removes the window title before the content is inflated.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view;
        // Example: returning 0 gives the DialogFragment default view, and iniView, iniListener and
        // iniData are never called.
        if (getLayoutId() == 0) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        } else {
            view = inflater.inflate(getLayoutId(), container, false);
            iniView(view);
            iniListener();
            iniData();
        }
        return view;
    }

    public abstract int getLayoutId();

    public abstract void iniView(View view);

    public abstract void iniListener();

    public abstract void iniData();

    public abstract void iniBundle(Bundle bundle);

    /**
     * Builds the spinner once from getContext() and shows it; exceptions are swallowed.
     */
    protected void showProgressDialog() {
        try {
            if (progressDialog == null)
                progressDialog = KProgressHUD.create(getContext())
                        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true);
            progressDialog.show();
        } catch (Exception e) {
        }
    }

    protected void closeProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Short form: no spinner, and errors go to the callback instead of being toasted.
     */
    protected <T> void post(String className, String actionName, Map<String, String> dataParms, OkHttpCallBack<T> callback) {
        post(false, false, className, actionName, dataParms, callback);
    }

    /**
     * The callback gets progressDialog as it stands, which is null if no spinner has been shown
     * yet.
     */
    protected <T> void post(boolean showDialog, boolean showErrorToast, String className, String actionName, Map<String, String> dataParms, OkHttpCallBack<T> callback) {
        if (showDialog) {
            showProgressDialog();
        }
        if (callback != null) {
            callback.setDialog(progressDialog);
            callback.setClassName(className);
            callback.setShowErrorToast(showErrorToast);
        }
        NetManager.postData(getContext(), actionName, null, dataParms, callback);
    }

}
