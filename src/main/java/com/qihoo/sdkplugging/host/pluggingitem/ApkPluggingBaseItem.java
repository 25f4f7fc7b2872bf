package com.qihoo.sdkplugging.host.pluggingitem;

import android.util.SparseArray;

/**
 * The class loaders of the plug-ins' code, one per plug-in id, shared by the items of a plug-in.
 */
public class ApkPluggingBaseItem {

    private static final SparseArray<ClassLoader> DEX_LOADERS = new SparseArray<ClassLoader>();

    protected static synchronized ClassLoader getDexLoader(int pluginId) {
        return DEX_LOADERS.get(pluginId);
    }

    protected static synchronized void putDexLoader(int pluginId, ClassLoader loader) {
        DEX_LOADERS.put(pluginId, loader);
    }

    public static synchronized void clearDexLoader(int pluginId) {
        DEX_LOADERS.remove(pluginId);
    }

    public static synchronized void clearAllDexLoader() {
        DEX_LOADERS.clear();
    }
}
