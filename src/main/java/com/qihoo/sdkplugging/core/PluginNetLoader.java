package com.qihoo.sdkplugging.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.HttpTransport;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConfig;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The plug-in server: the configuration for this game and its plug-in files. Blocking.
 */
public class PluginNetLoader {

    /** Plug-in configuration: GET with the app key, channel, SDK version and local plug-ins. */
    public static final String CONF_URL = "https://plugin.gamesdk.example/plugin/conf";

    /** The server's configuration (kept for later starts), or null when it does not answer. */
    public static PluginConfig requestConfig(Context context, ArrayList<ApkPluggingNameItem> local) {
        StringBuilder plugins = new StringBuilder();
        for (int i = 0; local != null && i < local.size(); i++) {
            ApkPluggingNameItem item = local.get(i);
            plugins.append(i == 0 ? "" : ",").append(item.mPluginId).append('_').append(item.mPluginVersion);
        }
        String url = CONF_URL + "?appkey=" + encode(DisplayUtils.getAppKey(context))
                + "&channel=" + encode(DisplayUtils.getChannel(context))
                + "&sdkver=" + SDKVersion.SDK_NEW_VERSION_CODE + "&plugins=" + encode(plugins.toString());
        String json = new HttpTransport().get(url);
        PluginConfig conf = PluginConfig.parse(json, 1);
        if (conf != null) {
            PluginConfig.save(context, json);
        }
        return conf;
    }

    /**
     * Fetches a plug-in the server offers as an upgrade into the plug-in folder, unless it is
     * there; a file whose md5 is not the server's is dropped.
     */
    public static void downloadPlugin(Context context, PluginConfig.ConfigItem item) {
        if (item == null || !item.upgrade || item.closed || TextUtils.isEmpty(item.url)) {
            return;
        }
        String dir = PluginStorage.getSavePath(context);
        if (dir == null) {
            return;
        }
        File file = new File(dir + item.url.substring(item.url.lastIndexOf('/') + 1));
        if (file.exists()) {
            return;
        }
        String error = DownloadManager.getInstance(context).download(item.url, file.getPath());
        if (!TextUtils.isEmpty(error) || (!TextUtils.isEmpty(item.md5)
                && !item.md5.equalsIgnoreCase(Md5Util.getFileMd5(file)))) {
            file.delete();
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
