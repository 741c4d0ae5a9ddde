package com.rm.lpsj.model;

import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * Login result: the user id and the session token that later requests send back.
 */
public class LoginMode extends BaseLibraryModel {
    private String id;
    private String token;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
