// Stand-in for Getui's PushManager (com.igexin.sdk), a plain stand-in for the push service.
// Each install gets one random client id (kept in the SharedPreferences file "getui_stub").
// Once initialize has been called and an intent service is registered (in either order), the
// intent service gets onReceiveClientId on the main thread; initialize hands it over again each
// time it is called. deliver(clientId, payload) takes the place of the push server: when
// clientId is this install's id, the registered intent service gets onReceiveMessageData on the
// main thread, with the UTF-8 bytes of payload.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.nio.charset.Charset;
import java.util.UUID;

public class PushManager {
    private static final String PREFS_NAME = "getui_stub";
    private static final String KEY_CLIENT_ID = "clientId";
    private static PushManager instance;

    private Context appContext;
    private String clientId;
    private GTIntentService intentService;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
        appContext = context.getApplicationContext();
        GTServiceManager.context = appContext;
        clientId = loadClientId(appContext);
        if (intentService != null) {
            sendClientId();
        }
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
        if (intentService != null && intentService.getClass() == userIntentServiceClass) {
            return;
        }
        try {
            intentService = userIntentServiceClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("can not create " + userIntentServiceClass.getName(), e);
        }
        if (appContext != null) {
            sendClientId();
        }
    }

    /**
     * Called by the backend replacement from its own thread in place of the push server.
     */
    public synchronized void deliver(String clientId, String payload) {
        if (this.clientId == null || !this.clientId.equals(clientId) || intentService == null) {
            return;
        }
        final GTIntentService service = intentService;
        final Context context = appContext;
        final GTTransmitMessage message = new GTTransmitMessage(UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), payload.getBytes(Charset.forName("UTF-8")));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveMessageData(context, message);
            }
        });
    }

    private void sendClientId() {
        final GTIntentService service = intentService;
        final Context context = appContext;
        final String cid = clientId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                service.onReceiveClientId(context, cid);
            }
        });
    }

    private static String loadClientId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cid = prefs.getString(KEY_CLIENT_ID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        return cid;
    }
}
