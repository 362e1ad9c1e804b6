/*
 * A read-only holder of the fields for a payment request: app id, partner id, prepay id, package
 * value, nonce, timestamp and sign. No setter exists, so values come in only through
 * reflection-based population. Every getter returns null until then, and the timestamp stays text.
 */
package com.garrovia.love.model;

public class TenPayEntity extends BaseData {
    private String appId;
    private String partnerid;
    private String prepayid;
    // "package" is a Java keyword, so the key is packageValue.
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public String getAppId() {
        return appId;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getSign() {
        return sign;
    }
}
