package com.qihoo.sdkplugging.host.pluggingitem;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.sdkplugging.host.PluggingCommandCallback;
import com.qihoo.sdkplugging.host.activity.ApkPluggingActivityProxy;
import com.qihoo.sdkplugging.host.service.ApkPluggingServiceProxy;

import java.io.File;
import java.util.Iterator;
import java.util.ServiceLoader;

import dalvik.system.DexClassLoader;

/**
 * One loaded plug-in: its code is loaded from its file with a DexClassLoader, and its entry is
 * the PluggingCommandCallback the file declares as a Java service
 * (META-INF/services/com.qihoo.sdkplugging.host.PluggingCommandCallback). Commands to the
 * plug-in go to that entry; command 0, at its start on the main thread, hands it the host's side
 * of the channel.
 */
public class ApkPluggingItem extends ApkPluggingBaseItem {

    private static final String TAG = "ApkPluggingItem";

    private int pluginId;
    private int pluginVersion;
    private String apkPath;
    private PluggingCommandCallback host;
    private PluggingCommandCallback entry;

    public void setPluggingBaseInfo(int pluginId, int pluginVersion, String apkPath) {
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;
        this.apkPath = apkPath;
    }

    public int getPluggingId() {
        return pluginId;
    }

    public int getPluggingVersion() {
        return pluginVersion;
    }

    /**
     * Loads the plug-in's code; parent is the class loader its classes fall back to (null: the
     * SDK's). 0 when its entry was found, 1 when the file is missing, 2 when it has no entry.
     */
    public Integer initApkPluggingItem(Context context, ClassLoader parent, Handler hostHandler,
            PluggingCommandCallback host) {
        this.host = host;
        if (apkPath == null || !new File(apkPath).isFile()) {
            return 1;
        }
        try {
            ClassLoader loader = getDexLoader(pluginId);
            if (loader == null) {
                File dexDir = context.getDir("plugin_dex", Context.MODE_PRIVATE);
                loader = new DexClassLoader(apkPath, dexDir.getAbsolutePath(), null,
                        parent != null ? parent : getClass().getClassLoader());
                putDexLoader(pluginId, loader);
            }
            Iterator<PluggingCommandCallback> entries = ServiceLoader
                    .load(PluggingCommandCallback.class, loader).iterator();
            entry = entries.hasNext() ? entries.next() : null;
        } catch (Throwable e) {
            CommonLog.e(TAG, "load plugin " + pluginId + " failed: " + e);
            entry = null;
        }
        return entry != null ? 0 : 2;
    }

    public boolean isLoadOk() {
        return entry != null;
    }

    /** Starts the plug-in: it gets the host's side of the channel (command 0). */
    public boolean doInitApkPluggingInApk() {
        if (entry == null) {
            return false;
        }
        try {
            entry.doPluggingCommand(pluginId, 31, 0, host);
            return true;
        } catch (Throwable e) {
            CommonLog.e(TAG, "start plugin " + pluginId + " failed: " + e);
            return false;
        }
    }

    public Object doPluggingCommandInItem(Integer dstPluginId, Integer srcPluginId, Integer command,
            Object paramObj) {
        if (entry == null) {
            return null;
        }
        try {
            return entry.doPluggingCommand(dstPluginId, srcPluginId, command, paramObj);
        } catch (Throwable e) {
            CommonLog.e(TAG, "command " + command + " to plugin " + pluginId + " failed: " + e);
            return null;
        }
    }

    public void clearObj() {
        entry = null;
    }

    public void uninit() {
        clearObj();
        clearDexLoader(pluginId);
    }

    public ApkPluggingActivityProxy createActivityProxy() {
        return new ApkPluggingActivityProxy(this);
    }

    public ApkPluggingServiceProxy createServiceProxy() {
        return new ApkPluggingServiceProxy(this);
    }
}
