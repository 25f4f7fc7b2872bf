package com.veltefen.messagesdk;

public final class Constants {
    /** The auth address; FileAccess.getOtherInfo sets it from the AuthInfo file. */
    public static String SAASAUTH_URL;
}
