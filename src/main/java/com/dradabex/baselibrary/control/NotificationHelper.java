/*
 * Builds and posts notifications with a fixed small icon. On Android 8.0 and later it uses a
 * channel-based Notification.Builder, and on older versions the support-library NotificationCompat
 * builder. sendNotification is the usual entry point: on newer systems it creates the channel
 * first, then builds and posts the notification. The NotificationManager is fetched lazily and
 * cached for later calls.
 */
package com.dradabex.baselibrary.control;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dradabex.baselibrary.R;

public class NotificationHelper extends ContextWrapper {
    /**
     * Channel id shared by createNotificationChannel and getNotification26, so the channel must be
     * created before posting on Android 8.0 and later.
     */
    public static final String PRIMARY_CHANNEL = "default";
    private NotificationManager manager;

    public NotificationHelper(Context ctx) {
        super(ctx);
    }

    /**
     * 创建通知
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getNotification26(String title, String body) {
        // The builder is tied to PRIMARY_CHANNEL, so createNotificationChannel has to run before
        // the result is posted.
        return new Notification.Builder(getApplicationContext(), PRIMARY_CHANNEL)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(getSmallIcon())
                .setAutoCancel(true);
    }

    /**
     * 发送通知
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void notify(int id, Notification.Builder notification) {
        getManager().notify(id, notification.build());
    }

    private int getSmallIcon() {
        return R.drawable.ic_leipai_logo;
    }

    private NotificationManager getManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }

    /**
     * 创建通知渠道
     *
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createNotificationChannel() {
        //渠道ID，自定义的渠道名称，渠道的重要性，这里设置紧急
        NotificationChannel chan1 = new NotificationChannel(PRIMARY_CHANNEL, "channel_name_1", NotificationManager.IMPORTANCE_HIGH);
        // Creating a channel with an id that already exists does not add a second channel, so the
        // repeated call from each sendNotification adds none.
        getManager().createNotificationChannel(chan1);
    }

    /**
     * 创建并发送通知
     * 这样就规避了低版本和高版本兼容性问题
     */
    public void sendNotification(String title, String body){
        Notification notification;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            //创建通知渠道
            createNotificationChannel();
            //创建通知
            notification = getNotification26(title,body).build();
        }else{
            //创建通知
            notification = getNotification_25(title,body).build();
        }
        long currentTime = System.currentTimeMillis();
        // The id is the millisecond clock truncated to int, so a later send normally gets a new id
        // and does not replace an earlier notification. Two sends in the same millisecond share an
        // id.
        getManager().notify((int) currentTime, notification);
    }

    private android.support.v4.app.NotificationCompat.Builder getNotification_25(String title, String content){
        // On this pre-8.0 path the sound is set explicitly to the user's default notification
        // ringtone, because there is no channel to supply it.
        return new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                .setContentTitle(title)
                .setContentText(content)
                .setSmallIcon(getSmallIcon())
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(getBaseContext(), RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(true);

    }
}
