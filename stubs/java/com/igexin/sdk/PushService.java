// Stand-in for Getui's PushService (com.igexin.sdk), a plain stand-in: the app's push service
// extends it, and nothing binds to it here.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
