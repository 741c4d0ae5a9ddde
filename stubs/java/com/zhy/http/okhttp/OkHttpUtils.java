// Stand-in for okhttputils (com.zhy.http.okhttp.OkHttpUtils), which is not served. It sends the
// requests for real through okhttp3 and has only the members this app calls.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.OtherRequestBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

/**
 * Holds one lazily made OkHttpClient singleton and returns a fresh builder per GET, form POST,
 * PATCH or DELETE request.
 */
public class OkHttpUtils {
    private static volatile OkHttpUtils instance;
    private final OkHttpClient okHttpClient;

    private OkHttpUtils() {
        okHttpClient = new OkHttpClient();
    }

    public static OkHttpUtils getInstance() {
        if (instance == null) {
            synchronized (OkHttpUtils.class) {
                if (instance == null) {
                    instance = new OkHttpUtils();
                }
            }
        }
        return instance;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static OtherRequestBuilder patch() {
        return new OtherRequestBuilder("PATCH");
    }

    public static OtherRequestBuilder delete() {
        return new OtherRequestBuilder("DELETE");
    }
}
