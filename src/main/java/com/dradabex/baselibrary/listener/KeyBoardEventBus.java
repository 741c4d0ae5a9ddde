package com.dradabex.baselibrary.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells registered activities when the soft keyboard shows and hides. It watches the layout of
 * the activity's content view: when the visible frame is clearly shorter than the root view, the
 * keyboard is taken to be showing.
 */
public class KeyBoardEventBus {
    private static KeyBoardEventBus defaultInstance;

    private final Map<Activity, ViewTreeObserver.OnGlobalLayoutListener> listeners = new HashMap<>();

    public static KeyBoardEventBus getDefault() {
        if (defaultInstance == null) {
            synchronized (KeyBoardEventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new KeyBoardEventBus();
                }
            }
        }
        return defaultInstance;
    }

    /**
     * Call after setContentView; pair with unregister in onDestroy.
     */
    public <T extends Activity & IkeyBoardCallback> void register(final T activity) {
        final View content = activity.findViewById(android.R.id.content);
        ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {
            private boolean showing = false;

            @Override
            public void onGlobalLayout() {
                Rect frame = new Rect();
                content.getWindowVisibleDisplayFrame(frame);
                int rootHeight = content.getRootView().getHeight();
                // More than a quarter of the window covered: the keyboard is up.
                boolean nowShowing = rootHeight - frame.height() > rootHeight / 4;
                if (nowShowing != showing) {
                    showing = nowShowing;
                    if (showing) {
                        activity.onKeyBoardShow();
                    } else {
                        activity.onKeyBoardHidden();
                    }
                }
            }
        };
        content.getViewTreeObserver().addOnGlobalLayoutListener(listener);
        listeners.put(activity, listener);
    }

    public void unregister(Activity activity) {
        ViewTreeObserver.OnGlobalLayoutListener listener = listeners.remove(activity);
        if (listener != null) {
            View content = activity.findViewById(android.R.id.content);
            content.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }
}
