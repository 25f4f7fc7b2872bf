package com.tencent.b;

/**
 * Stand-in for the QQ open SDK's error (the QQ SDK is not served by a registry).
 */
public class d {

    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public d(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
