package com.qihoo.sdkplugging.host;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.util.ArrayList;

/**
 * The plug-in manager's lists: the plug-ins shipped in the assets, all plug-in files on the
 * device, and the ones chosen to work; and the error of the start (-1 not decided yet, 0 the
 * main plug-in works, 1 closed by the server, 3 no main plug-in).
 */
public class PluggingInfo {

    public ArrayList<ApkPluggingNameItem> mAssetPluginList = new ArrayList<ApkPluggingNameItem>();
    public ArrayList<ApkPluggingNameItem> mAllLocalPluginList = new ArrayList<ApkPluggingNameItem>();
    public ArrayList<ApkPluggingNameItem> mWorkPluginList = new ArrayList<ApkPluggingNameItem>();
    public int mPluginInitErrCode = -1;

    public void clearPluginList() {
        mAssetPluginList.clear();
        mAllLocalPluginList.clear();
        mWorkPluginList.clear();
        mPluginInitErrCode = -1;
    }
}
