package com.qihoo.gamecenter.sdk.common.stat;

/**
 * Ids of the stat events the SDK sends.
 */
public class EventKeys {

    public static final String CLOUD_GAME_OPEN = "360sdk_cloud_game_open";
    public static final String CONF_FAILED = "360sdk_conf_failed";
    public static final String CONF_LOADED = "360sdk_conf_loaded";
    public static final String FLOAT_ICON_CLICK = "360sdk_float_icon_click";
    public static final String FLOAT_ICON_SHOW_EVENT = "360sdk_float_icon_show_event";
    public static final String HAIMAYUN_ENV = "360sdk_haimayun_env";
    public static final String LOGIN_LAYER_RUN = "360sdk_login_layer_run";
    public static final String LOGIN_LAYER_RUN_INSTALL = "360sdk_login_layer_run_install";
    public static final String LOGIN_LAYER_RUN_LAUNCH = "360sdk_login_layer_run_launch";
    public static final String LOGIN_WITH_PLUGIN = "360sdk_login_with_plugin";
    public static final String MAIN_PLUGIN_CLOSED = "360sdk_main_plugin_closed";
    public static final String PAY_START = "360sdk_pay_start";
    public static final String PAY_START_ENTRY_FLAG = "360sdk_pay_start_entry_flag";
    public static final String PAY_START_STATUS_FLAG = "360sdk_pay_start_status_flag";
    public static final String PAY_WITH_PLUGIN = "360sdk_pay_with_plugin";
    public static final String PLAY_TIME_EVENT = "360sdk_play_time_event";
    public static final String PLUGIN_INIT_FAIL = "360sdk_plugin_init_fail";
    public static final String PLUGIN_NOT_FOUND = "360sdk_plugin_not_found";
    public static final String PLUGIN_NOT_LOADED = "360sdk_plugin_not_loaded";
    public static final String PLUGIN_WORK = "360sdk_plugin_work";
    public static final String SDK_VERSION_PREFIX = "360sdk_sdk_version_";
    public static final String SET_ACTIVITY = "360sdk_set_activity";
}
