/*
 * Gives the app's fragments a shared base. In onCreate it hands any arguments to the subclass's
 * iniBundle, and onAttach keeps the host as a BaseLpActivity in mActivity. The get and post
 * wrappers can show one lazily built KProgressHUD, then pass that dialog, the error-toast flag and
 * the class name into the OkHttpCallBack before calling NetManager. Every request reuses the same
 * progressDialog field, so showProgressDialog and closeProgressDialog act on whatever dialog the
 * first shown request created. There are also helpers for SwipeRefreshLayout colours,
 * shared-element activity launches and showing the soft keyboard after a delay on the fragment's
 * Handler.
 */
package com.dradabex.baselibrary.base;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.dradabex.baselibrary.control.AppUtil;
import com.dradabex.baselibrary.control.Define;
import com.dradabex.baselibrary.control.NetManager;
import com.dradabex.baselibrary.control.OkHttpCallBack;
import com.dradabex.baselibrary.listener.SwipeRefreshLayoutUpdateState;
import com.dradabex.baselibrary.model.UserModel;

import java.util.Map;

/**
 * Because the class is abstract, it leaves iniBundle, and any methods that
 * SwipeRefreshLayoutUpdateState declares, to subclasses.
 */
public abstract class BaseLpFragment extends Fragment implements SwipeRefreshLayoutUpdateState {
    //======================一般变量========================
    protected BaseLpActivity mActivity;
    /**
     * Built on the first showProgressDialog call and kept for the fragment's life. If no dialog
     * was ever shown it stays null, and callbacks then receive null.
     */
    protected KProgressHUD progressDialog;
    protected UserModel mUser = new UserModel();
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * delayShowInputSoft's runnable runs on that thread.
     */
    protected Handler handler = new Handler();

    //====================生命周期方法======================
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so values read here are ready when views are built. A
        // fragment created without setArguments never reaches iniBundle.
        Bundle bundle = getArguments();
        if (bundle != null) {
            iniBundle(bundle);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host activity is not a BaseLpActivity, so this
        // fragment can only be attached to such activities.
        mActivity = (BaseLpActivity) context;
    }

    //====================自定义方法==========================
    protected void showProgressDialog(){
        // Any exception is swallowed, for example when there is no context, so a failed show
        // leaves the screen unchanged. setCancellable(true) lets the user dismiss the spinner with
        // back.
        try {
            if(progressDialog==null){
                progressDialog = KProgressHUD.create(getContext()).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                        .setCancellable(true);
            }
            progressDialog.show();
        }catch (Exception e){}

    }

    protected void closeProgressDialog(){
        try {
            // Skips dismiss when the dialog was never created or is already hidden, so repeated
            // calls do nothing extra.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }catch (Exception e){}

    }



    /**
     * Called only from onCreate, and only when getArguments() is non-null.
     */
    public abstract void iniBundle(Bundle bundle);

    //====================网络请求方法======================
    //get
    public <T> void get(boolean showDialog, boolean showErrorToast, String className, String actionName, Map<String, String> urlParms,
                        OkHttpCallBack<T> callback) {
        // When showDialog is false, the callback still receives the current progressDialog field,
        // which is either null or a dialog left from an earlier request.
        if (showDialog) {
            showProgressDialog();
        }
        if (callback != null) {
            callback.setDialog(progressDialog);
            callback.setShowErrorToast(showErrorToast);
            callback.setClassName(className);
        }
        NetManager.getData(getContext(), actionName, urlParms, callback);
    }

    /**
     * Same flow as the previous get, except timeOut is forwarded to NetManager.getData, which
     * decides its unit.
     */
    public <T> void get(boolean showDialog, boolean showErrorToast, long timeOut, String className, String actionName, Map<String, String> urlParms,
                        OkHttpCallBack<T> callback) {
        if (showDialog) {
            showProgressDialog();
        }
        if (callback != null) {
            callback.setDialog(progressDialog);
            callback.setShowErrorToast(showErrorToast);
            callback.setClassName(className);
        }
        NetManager.getData(getContext(), timeOut, actionName, urlParms, callback);
    }

    //url post
    protected <T> void post(Context context,String className, String actionName, Map<String, String> dataParms, OkHttpCallBack<T> callback) {
        // Shorthand that shows no dialog and no error toast.
        post(context,false,false,className,actionName,dataParms,callback);
    }

    /**
     * Unlike get, takes its context from the caller. It passes null as the third postData argument
     * and dataParms as the fourth.
     */
    protected <T> void post(Context context,boolean showDialog, boolean showErrorToast,String className, String actionName, Map<String, String> dataParms, OkHttpCallBack<T> callback) {
        if(showDialog)showProgressDialog();
        if(callback!=null){
            callback.setDialog(progressDialog);
            callback.setClassName(className);
            callback.setShowErrorToast(showErrorToast);
        }
        NetManager.postData(context, actionName, null, dataParms, callback);
    }

    //settings SwipeRefreshLayout show
    public void setColorSchemeResources(SwipeRefreshLayout swipeRefreshLayout) {
        // Four system holo colours that the refresh spinner cycles through in this order.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_orange_light);
    }

    // make a 5.0 animation intent
    public void makeSceneTransitionAnimation(Intent intent, View view) {
        // Shared-element transitions need API 21. Below that, the intent starts without options.
        // The view's transitionName has to match one in the target layout for the element to
        // animate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(),
                    view, view.getTransitionName());
            ActivityCompat.startActivity(getContext(), intent, options.toBundle());
        } else {
            startActivity(intent);
        }
    }

    //DELAY_SHOW_INPUT 延时显示软键盘
    public void delayShowInputSoft(final EditText view) {
        // handler is set at construction. If a subclass nulls it, the keyboard is never shown.
        if(handler!=null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs Define.DELAY_SHOW_INPUT milliseconds later. It focuses the field and
                    // moves the cursor to the end, so existing text "abc" puts it at index 3.
                    // getContext() may be null by then if the fragment was detached.
                    view.findFocus();
                    view.requestFocus();
                    view.setFocusableInTouchMode(true);
                    view.setSelection(view.getText().length());
                    AppUtil.showInputMethod(getContext(), view);
                }
            }, Define.DELAY_SHOW_INPUT);
        }
    }

}
