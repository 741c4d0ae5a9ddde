// Stand-in for okhttputils' OtherRequestBuilder (com.zhy.http.okhttp.builder), which is not
// served: PATCH or DELETE with a text body.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OtherRequestBuilder extends OkHttpRequestBuilder<OtherRequestBuilder> {
    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");
    private final String method;
    private String content;

    public OtherRequestBuilder(String method) {
        this.method = method;
    }

    public OtherRequestBuilder requestBody(String content) {
        this.content = content;
        return this;
    }

    @Override
    public RequestCall build() {
        // Null content gives an empty body here; okhttputils throws for PATCH and sends DELETE
        // with no body.
        RequestBody body = RequestBody.create(MEDIA_TYPE_PLAIN, content == null ? "" : content);
        return new RequestCall(newRequestBuilder().method(method, body).build());
    }
}
