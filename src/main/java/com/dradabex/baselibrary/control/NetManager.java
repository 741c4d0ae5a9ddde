/*
 * Builds request URLs from a fixed host, an action path and ordered path values, then sends
 * requests through OkHttpUtils with a shared timeout: GET, form POST, JSON PATCH and JSON DELETE,
 * plus file upload and plain download. It also offers connectivity checks. Every request method
 * except download first calls formatUrl. The form POST path also decides from the action name
 * whether the logged-in user's token must be added to the form fields. Results and failures go to
 * the supplied callback, usually an OkHttpCallBack, which parses the reply.
 */
package com.dradabex.baselibrary.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class NetManager {

	/**
	 * Applied as read, write and connect timeout, in milliseconds, to every request here except
	 * download, which keeps the library defaults.
	 */
	private static final long TIMEOUT=20000L;

	/**
	 * Each value of urlParams becomes one more path segment after HOST and actionName, in
	 * iteration order, and keys are ignored. Only a LinkedHashMap is read, so a plain HashMap adds
	 * nothing. Example: action "httpif/goods/list" with a LinkedHashMap {id=5, page=2} gives
	 * HOST/httpif/goods/list/5/2. Values go in through appendEncodedPath, so they are not escaped
	 * and a value containing '/' yields several segments.
	 */
	public static String formatUrl(Context context, String actionName,Map<String, String> urlParams){
		Uri.Builder builder= Uri.parse(Constants.HOST).buildUpon();
		builder.appendEncodedPath(actionName);
		if (urlParams!=null&&urlParams instanceof LinkedHashMap) {
			for (Map.Entry<String, String> entry : urlParams.entrySet())
			{
				String pValue = entry.getValue();
				builder.appendEncodedPath(pValue);
			}
		}
		String urlString = builder.build().toString();
		return urlString;
	}

	private static String formatData(Map<String, Object> dataParams){
		String content = JSON.toJSONString(dataParams, SerializerFeature.BrowserCompatible);
		return content;
	}

	/**
	 * Shortcut that uses TIMEOUT and passes the OkHttpCallBack on as the library's Callback.
	 */
	public static void getData(final Context context, final String actionName,Map<String, String> urlParms,final OkHttpCallBack callBack){
			getData(context, TIMEOUT, actionName, urlParms, callBack);
	}

	public static void getData(final Context context, long timeOut, final String actionName,Map<String, String> urlParms,final Callback callBack){
		// A null map becomes empty, so the URL is HOST plus actionName only.
		if (urlParms==null) {
			urlParms=new HashMap<String, String>();
		}
		// The JSON Content-Type header is sent even though this GET carries no body.
		OkHttpUtils.get().url(formatUrl(context, actionName, urlParms)).addHeader("Content-Type", "application/json;charset=UTF-8").build().readTimeOut(timeOut).writeTimeOut(timeOut).connTimeOut(timeOut).execute(callBack);
	}

	
	/**
	 * Sends dataParms as form fields. A non-null caller map is modified in place, because token
	 * and dataProvider entries are put into it.
	 */
	public static void postData(final Context context, String actionName,Map<String, String> urlParms,Map<String, String> dataParms,final OkHttpCallBack callBack){
		if (dataParms==null) {
			dataParms=new HashMap<>();
		}
		boolean isUnUseToken=false;
		// Action names in this list are posted without a token, and any other action needs a
		// stored user.
		if ("httpif/appUser/userLoad".equals(actionName)
				||"httpif/serviceStation/findServiceStationListNotLogin".equals(actionName)
				||"httpif/objQuickService/getServiceInfoListForNotLogin".equals(actionName)
				||"httpif/appUser/sendCode".equals(actionName)
				||"httpif/appUser/quickLoad".equals(actionName)
				||"httpif/appUser/addUser".equals(actionName)
				||"httpif/appUser/checkCode".equals(actionName)
				||"httpif/appUser/resetPassword".equals(actionName)
				||"httpif/aliPay/aliPayRequest".equals(actionName)
				||"httpif/wxPay/wxPayRequest".equals(actionName)
				||"httpif/product/getBaoPinIndexPictureNotLogin".equals(actionName)
				||"httpif/goods/goodsListNotLogin".equals(actionName)
				||"httpif/appUser/getInfo".equals(actionName)
				||"httpif/goodsCategory/getHotCategory".equals(actionName)
				||"httpif/comm/appVersion/checkUpdate".equals(actionName)
				) {
			isUnUseToken=true;
		}
		 
		if (!isUnUseToken) {
			// With no stored user the method returns without sending anything, and the callback is
			// never called.
			if (UserUtils.getUser(context)==null) {
				return;
			}
			dataParms.put("token", UserUtils.getUser(context).getToken());
		}
		// dataProvider is sent as an empty field on every POST made through this method.
		dataParms.put("dataProvider", "");
		String urlString = formatUrl(context, actionName, urlParms);
		postData(urlString, dataParms, callBack);
	}

	/**
	 * Each map entry becomes one form field, and a null map posts no fields.
	 */
	private static void postData(String url,Map<String, String> dataParms,final OkHttpCallBack callBack){
		PostFormBuilder builder = OkHttpUtils.post();
		builder.url(url);
		if (dataParms!=null) {
			for (Map.Entry<String, String> entry : dataParms.entrySet()) {
				String pKey = entry.getKey();
				String pValue = entry.getValue();
				builder.addParams(pKey, pValue);
			}
		}
		builder.build().readTimeOut(TIMEOUT).writeTimeOut(TIMEOUT).connTimeOut(TIMEOUT).execute(callBack);
	}

	public static void patchData(final Context context, String actionName,Map<String, String> urlParms,Map<String, Object> dataParms,final OkHttpCallBack callBack){
		if (dataParms==null) {
			dataParms=new HashMap<String, Object>();
		}
		String url = formatUrl(context, actionName, urlParms);
		String content = formatData(dataParms);
		// PATCH and DELETE send dataParms serialized by formatData as a JSON body, not as form
		// fields.
		OkHttpUtils.patch().url(url).requestBody(content).addHeader("Content-Type", "application/json;charset=UTF-8").build().readTimeOut(TIMEOUT).writeTimeOut(TIMEOUT).connTimeOut(TIMEOUT).execute(callBack);
	}

	public static void deleteData(final Context context, String actionName,Map<String, String> urlParms,Map<String, Object> dataParms,final OkHttpCallBack callBack){
		if (dataParms==null) {
			dataParms=new HashMap<String, Object>();
		}
		String url = formatUrl(context, actionName, urlParms);
		String content = formatData(dataParms);
		OkHttpUtils.delete().url(url).requestBody(content).addHeader("Content-Type", "application/json;charset=UTF-8").build().readTimeOut(TIMEOUT).writeTimeOut(TIMEOUT).connTimeOut(TIMEOUT).execute(callBack);
	}

	public static void download(String url,FileCallBack fileCallBack){
		// No timeouts are set here, so the OkHttpUtils defaults apply, and the FileCallBack
		// receives the body.
		OkHttpUtils.get().url(url).build().execute(fileCallBack);
	}

	/**
	 * 上传文件
	 * @param context
	 * @param actionName
	 * @param file
	 * @param params
	 * @param callback
	 */
	public static void postFile(Context context, String actionName, File file, Map<String, String> params,OkHttpCallBack callback){
		// No path values are appended. The file is sent as one multipart part whose field name is
		// its absolute path and whose filename is file.getName(), with params added as form
		// fields.
		String url = formatUrl(context, actionName, null);
		OkHttpUtils.post().addFile(file.getAbsolutePath(), file.getName(), file).url(url).params(params).build().readTimeOut(TIMEOUT).writeTimeOut(TIMEOUT).connTimeOut(TIMEOUT).execute(callback);
	}

	/**
	 * 判断网络是否已连接
	 * @param context
	 * @return
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// A network that is still connecting also counts as connected.
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * 判断当前网络是否为WIFI
	 * @param context
	 * @return
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		// Checks only that the active network is Wi-Fi, not whether it has finished connecting.
		if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 判断WIFI是否已连接或正在连接
	 * @param context
	 * @return
	 */
	public static boolean isWifiEnabled(Context context) {
		ConnectivityManager mgrConn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Reads the Wi-Fi network itself rather than the active one, so this can be true while
		// another network is active.
		NetworkInfo.State wifi = mgrConn.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
		return wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING;
	}

}
