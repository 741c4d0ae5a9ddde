/*
 * Receives callbacks from the GeTui push SDK and turns them into EventBus events on the default
 * bus. The client id is stored on LpAppliction and then announced. Each pass-through message is
 * decoded from UTF-8 JSON and dispatched by its type field. The remaining callbacks do nothing.
 */
package com.rm.lpsj.Service;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.rm.lpsj.LpAppliction;
import com.rm.lpsj.event.ForceExistEvent;
import com.rm.lpsj.event.RushClientId;
import com.rm.lpsj.event.RushMainActivityRedPoint;
import com.rm.lpsj.event.RushQuickBuyer;
import com.rm.lpsj.event.RushQuickSeller;

import org.greenrobot.eventbus.EventBus;

import java.nio.charset.Charset;

/**
 * 接收个推的 clientId 和透传消息.
 * 透传消息是 JSON: {"type":"forceExit"|"quickBuyer"|"quickSeller"|"message","title":"…","content":"…"}
 */
public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        // The id is stored before the event is posted, so a subscriber reacting to RushClientId
        // can already read it through LpAppliction.getClientId().
        LpAppliction.setClientId(clientid);
        EventBus.getDefault().post(new RushClientId(clientid));
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();
        if (payload == null) {
            return;
        }
        JSONObject data;
        try {
            // The bytes are decoded as UTF-8 explicitly, not with the platform default. A
            // malformed payload is logged and dropped.
            data = JSON.parseObject(new String(payload, Charset.forName("UTF-8")));
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A null result from parseObject is treated like a parse failure and ignored.
        if (data == null) {
            return;
        }
        // A missing type reads as null. A missing or unknown type matches no branch, so the
        // message is ignored. title and content are read only for forceExit.
        String type = data.getString("type");
        if ("forceExit".equals(type)) {
            // 强制下线
            EventBus.getDefault().post(new ForceExistEvent(data.getString("title"), data.getString("content")));
        } else if ("quickBuyer".equals(type)) {
            // Both quick-order types also post RushMainActivityRedPoint, while a plain "message"
            // posts only that event.
            EventBus.getDefault().post(new RushQuickBuyer());
            EventBus.getDefault().post(new RushMainActivityRedPoint());
        } else if ("quickSeller".equals(type)) {
            EventBus.getDefault().post(new RushQuickSeller());
            EventBus.getDefault().post(new RushMainActivityRedPoint());
        } else if ("message".equals(type)) {
            EventBus.getDefault().post(new RushMainActivityRedPoint());
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
    }
}
