// Stand-in for the WeChat opensdk's ConstantsAPI (com.tencent.mm.opensdk), a plain stand-in:
// WeChat is not installed here.
package com.tencent.mm.opensdk.constants;

public interface ConstantsAPI {
    int COMMAND_PAY_BY_WX = 5;
}
