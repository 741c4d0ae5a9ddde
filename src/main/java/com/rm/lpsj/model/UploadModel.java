package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * Upload result: the absolute URL of the stored file.
 */
public class UploadModel extends BaseLibraryModel {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
