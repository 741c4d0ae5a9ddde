// Stand-in for the WeChat opensdk's WXMediaMessage (com.tencent.mm.opensdk), a plain stand-in:
// WeChat is not installed here.
package com.tencent.mm.opensdk.modelmsg;

public class WXMediaMessage {

    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
