package com.dradabex.baselibrary.event;

/**
 * 支付结果
 */
public class PayEvent {
    /**
     * 0 成功, -2 取消, 其他 失败 (WeChat's BaseResp error codes follow the same values).
     */
    public int state;
    /**
     * PayManager.PAY_TYPE_ALI (1) or PayManager.PAY_TYPE_WX (2).
     */
    private int payType;

    public PayEvent(int state, int payType) {
        this.state = state;
        this.payType = payType;
    }

    public int getState() {
        return state;
    }

    public int getPayType() {
        return payType;
    }
}
