package com.tencent.b;

/**
 * Stand-in for the QQ open SDK's error (not served by any registry).
 */
public class d {
    public int errorCode;
    public String errorMessage;

    public d(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
