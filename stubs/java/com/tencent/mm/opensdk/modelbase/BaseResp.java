// Stand-in for the WeChat opensdk's BaseResp (com.tencent.mm.opensdk), a plain stand-in: WeChat
// is not installed here, so no response is ever made by this stand-in.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    public abstract int getType();
}
