package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The plug-in configuration the server gives (PluginNetLoader), as JSON:
 * {"login_with_plugin":0|1, "pay_with_plugin":0|1, "realname_with_plugin":0|1,
 * "pay_smz_code":n, "auth_switch":n, "force_login":bool, "login_timeout":ms, "pay_timeout":ms,
 * "haimayun_file":path, "hook_white_list":[..], "plugins":[{"id","version","upgrade","closed",
 * "sign_check","preload","run_mode","url","md5"}]}. The last one received is kept for a start
 * without network.
 */
public class PluginConfig {

    private static final String PREFS = "plugin_config";

    /** One plug-in the server knows. */
    public static class ConfigItem {
        public int pluginId;
        public int pluginVersion;
        public boolean upgrade;
        public boolean closed;
        public int signCheck;
        public boolean preLoad;
        public int runMode;
        public String url;
        public String md5;
    }

    public String confJson;
    /** 1 from the server now, 2 from the last answer kept. */
    public int confSource;
    public int loginWithPlugin;
    public int payWithPlugin;
    public int realNameWithPlugin;
    public int paySmzCode;
    public int authSwitch;
    public boolean forceLogin;
    public int loginTimeout;
    public int payTimeout;
    public String haiMaYunFileName;
    public ArrayList pluginItems = new ArrayList();
    private final ArrayList whiteList = new ArrayList();

    public ArrayList getWhiteList() {
        return whiteList;
    }

    /** The configuration in json, or null when it is not such JSON. */
    public static PluginConfig parse(String json, int source) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jo = new JSONObject(json);
            PluginConfig conf = new PluginConfig();
            conf.confJson = json;
            conf.confSource = source;
            conf.loginWithPlugin = jo.optInt("login_with_plugin");
            conf.payWithPlugin = jo.optInt("pay_with_plugin");
            conf.realNameWithPlugin = jo.optInt("realname_with_plugin");
            conf.paySmzCode = jo.optInt("pay_smz_code");
            conf.authSwitch = jo.optInt("auth_switch");
            conf.forceLogin = jo.optBoolean("force_login");
            conf.loginTimeout = jo.optInt("login_timeout", 5000);
            conf.payTimeout = jo.optInt("pay_timeout", 5000);
            conf.haiMaYunFileName = jo.optString("haimayun_file", null);
            JSONArray hooks = jo.optJSONArray("hook_white_list");
            for (int i = 0; hooks != null && i < hooks.length(); i++) {
                conf.whiteList.add(hooks.optString(i));
            }
            JSONArray plugins = jo.optJSONArray("plugins");
            for (int i = 0; plugins != null && i < plugins.length(); i++) {
                JSONObject p = plugins.getJSONObject(i);
                ConfigItem item = new ConfigItem();
                item.pluginId = p.optInt("id");
                item.pluginVersion = p.optInt("version");
                item.upgrade = p.optBoolean("upgrade");
                item.closed = p.optBoolean("closed");
                item.signCheck = p.optInt("sign_check");
                item.preLoad = p.optBoolean("preload");
                item.runMode = p.optInt("run_mode");
                item.url = p.optString("url", null);
                item.md5 = p.optString("md5", null);
                conf.pluginItems.add(item);
            }
            return conf;
        } catch (Exception e) {
            return null;
        }
    }

    /** Keeps the server's answer for loadLocal. */
    public static void save(Context context, String json) {
        PrefsUtils.putString(context, "conf", json, PREFS);
    }

    /** The last answer kept, or null. */
    public static PluginConfig loadLocal(Context context) {
        return parse(PrefsUtils.getString(context, "conf", "", PREFS), 2);
    }
}
