/*
 * Carries the values of a WeChat payment request, filled by fastjson from the server's answer.
 * Every value, timestamp included, stays a String exactly as received.
 */
package com.dradabex.baselibrary.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.dradabex.baselibrary.base.BaseLibraryModel;

/**
 * WeChat pay parameters returned by wxPay/wxPayRequest. The JSON key "package" is held in
 * packageS, since package is a Java keyword.
 */
public class WeiXinPayModel extends BaseLibraryModel {
    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    /**
     * fastjson would otherwise match this field to a key named "packageS" taken from its getter.
     * The annotation binds it to "package" for both parsing and serializing.
     */
    @JSONField(name = "package")
    private String packageS;
    private String sign;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public void setPartnerid(String partnerid) {
        this.partnerid = partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public void setPrepayid(String prepayid) {
        this.prepayid = prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public void setNoncestr(String noncestr) {
        this.noncestr = noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getPackageS() {
        return packageS;
    }

    public void setPackageS(String packageS) {
        this.packageS = packageS;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
