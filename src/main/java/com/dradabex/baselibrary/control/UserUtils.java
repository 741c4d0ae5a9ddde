/*
 * Keeps the logged-in user in a static field and falls back to stored preferences for the user id
 * and for checking whether a login exists. When getUser finds no context or no stored id, it
 * closes every activity through ActivityManager and posts an Unlogin event on EventBus.
 * loginSuccess and setUser fill the cached user; loginOut clears it together with the stored
 * credential keys. The avatar and location helpers return early when the screen is finishing or no
 * user is cached.
 */
package com.dradabex.baselibrary.control;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.content.SharedPreferencesCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.dradabex.baselibrary.R;
import com.dradabex.baselibrary.event.EvenLoginStateChanged;
import com.dradabex.baselibrary.model.UserModel;

import org.greenrobot.eventbus.EventBus;

public class UserUtils {
    private Context context;
    /**
     * Static and shared by every caller. It is never loaded from preferences here; only
     * loginSuccess or setUser set it, and loginOut clears it.
     */
    public static UserModel user = null;
    private static UserUtils instance;

    public UserUtils(Context context) {
        this.context = context;
    }

    public static synchronized UserUtils Instance(final Context context) {
        if (instance == null) {
            // Stores the application context rather than the caller's Activity, so the singleton
            // does not keep a screen alive.
            instance = new UserUtils(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * 登录成功进行存储
     */
    public static void loginSuccess(Context context, UserModel user, int Result) {
        UserUtils.user = user;
    }

    /**
     * Returns the cached user when there is one. Otherwise it reads the "id" key from the "Leipai"
     * preferences only to decide whether to signal logout, and returns null either way, because a
     * stored id does not rebuild the user.
     */
    public static UserModel getUser(Context context) {
        SharedPreferences sp = null;
        if (context == null) {
            ActivityManager.Instance(context).closeAll();
            EventBus.getDefault().post(new EvenLoginStateChanged(EvenLoginStateChanged.LoginState.Unlogin));
            return null;
        } else if (user == null) {
            sp = context.getSharedPreferences("Leipai", Context.MODE_PRIVATE);
            if (sp == null) {
                ActivityManager.Instance(context).closeAll();
                EventBus.getDefault().post(new EvenLoginStateChanged(EvenLoginStateChanged.LoginState.Unlogin));
            } else {
                String id = sp.getString("id", null);
                if (TextUtils.isEmpty(id)) {
                    ActivityManager.Instance(context).closeAll();
                    EventBus.getDefault().post(new EvenLoginStateChanged(EvenLoginStateChanged.LoginState.Unlogin));
                }
            }
        }
        return user;
    }

    /**
     * @param context 上下文
     * @return 用户id
     */
    public static String getUserId(Context context) {
        // Prefers the cached user's id. With no cached user it reads "id" from the "Leipai"
        // preferences, and returns null when that key is absent.
        SharedPreferences sp = null;
        String id = null;
        if (user == null) {
            sp = context.getSharedPreferences("Leipai", Context.MODE_PRIVATE);
            if (sp != null) {
                id = sp.getString("id", null);
            }
        } else {
            id = user.getUserId();
        }
        return id;
    }

    public static UserModel getUser(Context context, String userId) {
        // The returned model is the one built here. The call below does not receive it, so callers
        // get an empty UserModel.
        UserModel model = new UserModel();
        getUserByIdFromNet(context, userId);
        return model;
    }

    public static void loginOut(Context context) {
        // Without a user in memory (after a restart) the stored login is still cleared.
        if (user == null && TextUtils.isEmpty(SharePreferenceUtils.getValue(context, "id", ""))) {
            return;
        }
        // Once the cache is cleared, getUserId and getUser fall back to the stored values.
        user = null;
        SharedPreferences.Editor editor = SharePreferenceUtils.getEditor(context);
        editor.remove("lastLoginPass");
        editor.remove("id");
        editor.remove("token");
        // apply changes the in-memory preferences at once and writes to disk later,
        // asynchronously.
        SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
    }

    public static void updateUser(Context context) {
        if (null != user) {
        }
    }

    public static UserModel updateUser(Context context, UserModel user) {
        return user;
    }

    public static void createOrUpdateUser(Context context, UserModel user) {
    }

    public static void setUserHead(Activity activity, String url, ImageView view) {
        // Overloads that take no drawable id use R.drawable.ic_default_head.
        setUserHead(activity, url, view, R.drawable.ic_default_head);
    }

    public static void setUserHead(Activity activity, String url, ImageView view, int defRId) {
        // Returns early when the Activity is finishing, so nothing further runs for a closing
        // screen.
        if (activity.isFinishing()) {
            return;
        }
    }

    public static void setUserHead(Fragment fragment, String url, ImageView view) {
        setUserHead(fragment, url, view, R.drawable.ic_default_head);
    }

    public static void setUserHead(Fragment fragment, String url, ImageView view, int defRId) {
        if (fragment.getActivity().isFinishing()) {
            return;
        }
    }

    public static void setUserHead(Context context, String url, ImageView view) {
        setUserHead(context, url, view, R.drawable.ic_default_head);
    }

    public static void setUserHead(Context context, String url, ImageView view, int defRId) {
    }

    public static void updateUserLocation(Context context, double latitude, double longtitude, String province) {
        // Skips the update when no user is cached, or when latitude and longitude are both exactly
        // 0.
        if (null == user || (latitude == 0 && longtitude == 0)) {
            return;
        }
    }

    public static void getUserByIdFromNet(Context context, String userID) {
    }

    public static String getShowName(UserModel user) {
        // Returns an empty string for any user, including null.
        String showName = "";
        return showName;
    }

    public static void setUser(UserModel user) {
        UserUtils.user = user;
    }
}
