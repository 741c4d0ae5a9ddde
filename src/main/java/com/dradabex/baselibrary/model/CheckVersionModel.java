package com.dradabex.baselibrary.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * A released version: its versionCode (compared with the installed one) and the apk url.
 */
public class CheckVersionModel extends BaseLibraryModel {
    private int versionCode;
    private String url;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
