package com.rm.lpsj.Service;

import com.igexin.sdk.PushService;

/**
 * 个推的推送服务, 交给 PushManager.initialize
 */
public class GeTuiPushService extends PushService {
}
