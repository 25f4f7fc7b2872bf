package com.qihoo.gamecenter.sdk.common;

/**
 * Results the SDK answers with before any screen runs.
 */
public class SdkStrings {

    /** A failure with its reason: String.format(ERROR_FORMAT, reason). */
    public static final String ERROR_FORMAT = "{\"error_code\":1,\"error_msg\":\"%s\"}";

    /** The SDK was used before Matrix2.setActivity. */
    public static final String NOT_INIT_RESULT = "{\"error_code\":1,\"error_msg\":\"SDK未初始化\"}";
}
