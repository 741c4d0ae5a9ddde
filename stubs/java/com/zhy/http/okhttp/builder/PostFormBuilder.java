// Stand-in for okhttputils' PostFormBuilder (com.zhy.http.okhttp.builder), which is not served.
// Without files it sends a urlencoded UTF-8 form; with files, a multipart form.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params = new LinkedHashMap<>();
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addParams(String key, String val) {
        // After params(null) this throws NullPointerException; okhttputils creates a new map
        // first.
        params.put(key, val);
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    multipart.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            for (FileInput input : files) {
                String mime = URLConnection.getFileNameMap().getContentTypeFor(input.filename);
                if (mime == null) {
                    mime = "application/octet-stream";
                }
                multipart.addFormDataPart(input.name, input.filename, RequestBody.create(MediaType.parse(mime), input.file));
            }
            body = multipart.build();
        }
        // Upload progress is never reported here; okhttputils wraps the body so the callback's
        // inProgress follows the bytes sent.
        return new RequestCall(newRequestBuilder().post(body).build());
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
