package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Text sizes of the login screens, in dp.
 */
public class TextSizes {

    public static final float TITLE = 18.0f;
    public static final float titleText = 18.0f;
    public static final float titleSize = 18.0f;
    public static final float dialogTitleText = 18.0f;
    public static final float LARGE = 18.0f;
    public static final float largeText = 18.0f;
    public static final float largeTextSize = 18.0f;

    public static final float BUTTON = 16.0f;
    public static final float SIZE_BUTTON = 16.0f;
    public static final float buttonSize = 16.0f;
    public static final float primary = 16.0f;
    public static final float INPUT = 16.0f;
    public static final float inputSize = 16.0f;
    public static final float ACCOUNT = 16.0f;

    public static final float MEDIUM = 14.7f;
    public static final float mediumText = 14.7f;
    public static final float mediumTextSize = 14.7f;
    public static final float NORMAL = 14.7f;
    public static final float SIZE_NORMAL = 14.7f;
    public static final float normalSize = 14.7f;
    public static final float contentSize = 14.7f;
    public static final float ITEM_LABEL = 14.7f;
    public static final float compact = 14.7f;
    public static final float HINT = 14.7f;

    public static final float SMALL = 13.3f;
    public static final float smallText = 13.3f;
    public static final float smallTextSize = 13.3f;
    public static final float small = 13.3f;
    public static final float secondarySize = 13.3f;
    public static final float LINK = 13.3f;
    public static final float linkText = 13.3f;
    public static final float TIP = 13.3f;
    public static final float SIZE_TIP = 13.3f;
    public static final float TIP_SIZE = 13.3f;
    public static final float tipSize = 13.3f;

    public static final float TINY = 12.0f;
    public static final float errorText = 12.0f;
    public static final float errorSize = 12.0f;
}
