/*
 * Wraps one client id string, set only by the constructor and read through getClientId.
 */
package com.rm.lpsj.event;

/**
 * 收到个推的 clientId 之后发送的事件
 */

public class RushClientId {
    private String clientId;

    public RushClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getClientId() {
        return clientId;
    }
}
