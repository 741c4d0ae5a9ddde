package com.rm.lpsj;

import com.dradabex.baselibrary.base.BaseLibraryApplication;

/**
 * The app's Application: gives static access to itself and keeps the push client id.
 */
public class LpAppliction extends BaseLibraryApplication {
    private static LpAppliction instance;
    /**
     * 个推的 clientId, "" 为没有
     */
    private static String clientId = "";

    public static LpAppliction getInstance() {
        return instance;
    }

    public static String getClientId() {
        return clientId;
    }

    public static void setClientId(String clientId) {
        LpAppliction.clientId = clientId;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
