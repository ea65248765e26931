/*
 * Gson fills each field from the JSON key of the same name; all fields are strings, timeStamp
 * included.
 */
package com.bridevo.mocar.data;

import java.io.Serializable;

/**
 * A WeChat pay request signed by the server (Gson), with the fields of the SDK's PayReq.
 */
public class WXPrepayInfo implements Serializable {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
