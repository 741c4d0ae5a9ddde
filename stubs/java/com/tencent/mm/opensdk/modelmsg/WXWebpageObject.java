// Stand-in for the WeChat opensdk's WXWebpageObject (com.tencent.mm.opensdk), a plain stand-in:
// WeChat is not installed here.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
