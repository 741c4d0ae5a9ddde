package com.dradabex.baselibrary.control;

import android.app.Activity;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the opened activities so that all of them can be closed at once (logout, lost login).
 */
public class ActivityManager {
    private static ActivityManager instance;
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityManager() {
    }

    /**
     * The context is not used; it may be null.
     */
    public static synchronized ActivityManager Instance(Context context) {
        if (instance == null) {
            instance = new ActivityManager();
        }
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }

    /**
     * 关闭所有已加入的activity
     */
    public synchronized void closeAll() {
        for (WeakReference<Activity> reference : activities) {
            Activity activity = reference.get();
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
