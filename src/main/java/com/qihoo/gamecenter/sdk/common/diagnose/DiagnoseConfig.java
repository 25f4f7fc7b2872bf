package com.qihoo.gamecenter.sdk.common.diagnose;

/**
 * Which screen asked for a network diagnosis; its report names it.
 */
public class DiagnoseConfig {

    public static final DiagnoseConfig DEFAULT = new DiagnoseConfig("default");
    public static final DiagnoseConfig LOGIN = new DiagnoseConfig("login");
    public static final DiagnoseConfig PAY = new DiagnoseConfig("pay");

    public final String scene;

    private DiagnoseConfig(String scene) {
        this.scene = scene;
    }
}
