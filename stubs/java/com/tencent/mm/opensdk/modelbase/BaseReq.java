// Stand-in for the WeChat opensdk's BaseReq (com.tencent.mm.opensdk), a plain stand-in: WeChat
// is not installed here.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
