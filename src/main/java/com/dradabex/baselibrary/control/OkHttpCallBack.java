/*
 * Callback for OkHttpUtils that unwraps the server's JSON envelope (responseCode, datas, result)
 * into the caller's type T. Failures are reported through onError(statusCode, msg, throwable) with
 * a localized message. The library calls parseNetworkResponse, which runs formatValue, and then
 * calls either onResponse or onError(Call, ...). The target type comes from the subclass's generic
 * argument or from a TypeReference. Optional toasts are posted through a main-looper handler. An
 * attached progress dialog is dismissed when a result or a transport error arrives, and work is
 * skipped once the owning Activity is finishing.
 */
package com.dradabex.baselibrary.control;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.dradabex.baselibrary.R;
import com.dradabex.baselibrary.base.BaseNetModel;
import com.zhy.http.okhttp.callback.Callback;

import java.io.FileNotFoundException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Call;
import okhttp3.Response;

public abstract class OkHttpCallBack<T> extends Callback<T>{
	/**
	 * Target class for parsing. BaseNetModel.class selects the TypeReference path, and the field
	 * stays null when the subclass does not declare a type argument.
	 */
	private Class<T> clazz;
	private TypeReference<T> type;
    public static final String ERROR_ACCOUNT_DISABLED = "601";
    public static final String ERROR_TOKEN_OVERDATA = "701";

	/**
	 * When true, each error message is also shown as a toast.
	 */
	private Boolean showErrorToast=false;
	private Context mContext;
    private Handler handler;
    private KProgressHUD progressDialog;
    /**
     * Top-level response key whose value is parsed into clazz. When set, it replaces the
     * datas/result lookup.
     */
    private String className;

    //datas, responseMsg, responseCode
    private static final String KEY_STATUS_CODE = "responseCode";
    private static final String KEY_MSG = "responseMsg";
    private static final String KEY_DATA = "datas";
    private static final String KEY_RESULT = "result";

    /**
     * Receives every failure. statusCode is the server's responseCode for business errors and null
     * otherwise, and msg and throwable are all null for a cancelled call.
     */
    public abstract void onError(String statusCode, String msg, Throwable throwable);

    public abstract void onResponse(T response);

	public OkHttpCallBack(Context context) {
		mContext=context;
        handler = new Handler(Looper.getMainLooper());
		// Reads T from the subclass's generic superclass, so new OkHttpCallBack<User>(ctx){} gives
		// clazz User.class. T must be a plain class here because params[0] is cast to Class; for
		// types such as List<User> use the TypeReference constructor.
		Type genType = getClass().getGenericSuperclass();
		if (genType instanceof ParameterizedType) {
			Type[] params = ((ParameterizedType) genType).getActualTypeArguments();
			clazz = (Class) params[0];
        }
    }

    public OkHttpCallBack(Context context, TypeReference<T> type) {
        mContext = context;
        handler = new Handler(Looper.getMainLooper());
        // Selects the direct-parse branch in formatValue, which parses the whole body with type
        // instead of clazz.
        this.clazz = (Class<T>) BaseNetModel.class;
        this.type = type;
    }

	public void setShowErrorToast(Boolean showErrorToast) {
		this.showErrorToast = showErrorToast;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setDialog(KProgressHUD progressDialog) {
        this.progressDialog = progressDialog;
    }

    private void dismiss() {
        try {
            // Exceptions from dismissing are printed and swallowed, so error and result delivery
            // still go on.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
		}
	}
	  
	@Override
    public void onError(Call call, final Exception e, int id) {
		// When the context is a finishing Activity, nothing is done: no dismiss, no toast, no
		// callback.
		if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
			dismiss();
			// A cancelled call reports onError with all three arguments null.
			if (call.isCanceled()) {
				onError(null, null, null);
			} else {
				String msgAll="";
				if (e instanceof UnknownHostException) {
					// An unknown host with a live network is reported as a connection failure, and
					// without a network as having no network.
					if (NetManager.isNetWorkConnected(mContext)) {
						msgAll=mContext.getString(R.string.net_connect_fail);
					}else {
						msgAll=mContext.getString(R.string.net_no_net);
					}
				}else if (e instanceof ConnectException){
					// ConnectException is a subclass of SocketException, so it must be tested
					// before the SocketException branch to get its own message.
					msgAll=mContext.getString(R.string.net_connect_fail);
				}else if (e instanceof SocketException){
					msgAll=mContext.getString(R.string.net_socket_fail);
				}else if (e instanceof SocketTimeoutException){
					msgAll=mContext.getString(R.string.net_socket_time_out);
				}else if (e instanceof FileNotFoundException){
					msgAll=mContext.getString(R.string.net_not_found_fail);
				}else {
					msgAll=mContext.getString(R.string.net_server_fail);
				}
				if (showErrorToast) {
                    final String finalMsgAll = msgAll;
                    // Posted to the main looper so the toast is shown on the UI thread, whichever
                    // thread reports the error.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(mContext, finalMsgAll);
                        }
                    });
                }
                onError(null, msgAll, e);
            }
        }
	}

    @Override
    public T parseNetworkResponse(Response response, int id) throws Exception {
        return formatValue(response);
    }
  
    /**
     * Returns the parsed T or null. Whenever it returns null it has already called onError, except
     * when the Activity is finishing, where nothing is reported. A null result then makes
     * onResponse skip the subclass.
     */
    public T formatValue(Response response) throws Exception {
        T baseNetModel = null;
        if (!(mContext instanceof Activity) || !((Activity) mContext).isFinishing()) {
            // string() consumes the body, so it is read once here and reused by every branch.
            String responseStr = response.body().string();
            if (response.code() != 200) {
                final String msg = mContext.getString(R.string.net_server_fail);
                if (showErrorToast) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(mContext, msg);
                        }
                    });
                }
                onError(null, msg, null);
            } else if (!TextUtils.isEmpty(responseStr)) {

                JSONObject jsObject = null;
                try {
                    jsObject = JSON.parseObject(responseStr);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // A reply that is not JSON or has no responseCode key falls through to the
                // server-failure report below.
                if (jsObject != null && jsObject.containsKey(KEY_STATUS_CODE)) {
                    String statusCode = jsObject.getString(KEY_STATUS_CODE);
                    String dataString = jsObject.getString(KEY_DATA);
                    String resultString = jsObject.getString(KEY_RESULT);
                    // Any responseCode other than "1" is a business error whose message comes from
                    // datas. For example, {"responseCode":"701","datas":"..."} calls
                    // onError("701", that text, null) and returns null.
                    if (!TextUtils.equals("1",statusCode)) {
                        //获取错误描述
                        String msg = "" ;
                        if(jsObject.containsKey(KEY_DATA)){
                            msg = jsObject.getString(KEY_DATA);
                        }
                        if (showErrorToast) {
                            final String msgFinal = msg;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.toast(mContext, msgFinal);
                                }
                            });
                        }
                        onError(statusCode, msg, null);
                        return null;
                    } else if (clazz == BaseNetModel.class) {
                        //直接解析
                        try {
                            baseNetModel = JSON.parseObject(responseStr, type);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (TextUtils.isEmpty(className) && clazz == String.class) {
                        //直接取值, 非Json格式
                        if (!TextUtils.isEmpty(dataString)) {
                            baseNetModel = (T) dataString;
                        } else if (!TextUtils.isEmpty(resultString)) {
                            baseNetModel = (T) resultString;
                        } else {
                            baseNetModel = (T) responseStr;
                        }
                    } else if (TextUtils.isEmpty(className)) {
                        //从datas或result直接取内容解析
                        try {
                            // Example: {"responseCode":"1","datas":{"id":5}} with clazz User
                            // parses the datas object into a User. The whole body is parsed only
                            // when datas and result are both empty.
                            if (!TextUtils.isEmpty(dataString)) {
                                baseNetModel = JSON.parseObject(dataString, clazz);
                            } else if (!TextUtils.isEmpty(resultString)) {
                                baseNetModel = JSON.parseObject(resultString, clazz);
                            } else {
                                baseNetModel = JSON.parseObject(responseStr, clazz);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //需要对datas或result标签再加一层解析
                        try {
                            // className names a top-level key of the response, and its value is
                            // parsed into clazz.
                            String modelString = jsObject.getString(className);
                            baseNetModel = JSON.parseObject(modelString, clazz);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // A parse that threw JSONException or produced null falls through to the
                    // server-failure report below.
                    if (baseNetModel != null) {
                        return baseNetModel;
                    }
                }
                if (showErrorToast) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(mContext, R.string.net_server_fail);
                        }
                    });
                }
                onError(null, mContext.getString(R.string.net_server_fail), null);
            } else {
                if (showErrorToast) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.toast(mContext, R.string.net_server_fail);
                        }
                    });
                }
                onError(null, mContext.getString(R.string.net_server_fail), null);

            }
        }
        return baseNetModel;
    }
  
	@Override
    public void onResponse(final T response, int id) {
		// The dialog is dismissed before the null check, so it also closes after formatValue has
		// returned null.
		dismiss();
		if (response!=null) {
			// The subclass's onResponse(T) is handed to ThreadManager's short pool instead of
			// being called directly, so it cannot assume it runs on the UI thread.
			ThreadManager.Instance().getShortPool().execute(new Runnable() {
				@Override
				public void run() {
					onResponse(response);	
				}
			});
		}	
	}


}
