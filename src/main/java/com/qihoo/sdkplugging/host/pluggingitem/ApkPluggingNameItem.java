package com.qihoo.sdkplugging.host.pluggingitem;

/**
 * A plug-in file as its name gives it (prefix_ID_VERSION.zip) and what the manager learnt of it:
 * mErrPluginStatus 0 untried, 1 failed to load, 2 loaded, 3 closed; signCheck 0 none, 1 before
 * loading, 2 after; signResult 0 unchecked, 1 good, 3 not checkable on the system.
 */
public class ApkPluggingNameItem {

    public int mPluginId = 0;
    public int mPluginVersion = 0;
    public String mApkPath = null;
    public ApkPluggingItem mPluginItem = null;
    public int mErrPluginStatus = 0;
    public boolean configInNet = false;
    public int signCheck = 0;
    public int signResult = 0;
    public boolean isPreLoad = false;
}
