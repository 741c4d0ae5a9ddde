// Stand-in for Getui's GTServiceManager (com.igexin.sdk), a plain stand-in for the push service.
// context is the application context, set by PushManager.initialize.
package com.igexin.sdk;

import android.content.Context;

public class GTServiceManager {
    public static Context context;

    private GTServiceManager() {
    }
}
