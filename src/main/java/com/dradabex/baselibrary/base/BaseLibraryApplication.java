/*
 * Application subclass that adds nothing beyond the platform's default startup.
 */
package com.dradabex.baselibrary.base;

import android.app.Application;

public class BaseLibraryApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }


}
