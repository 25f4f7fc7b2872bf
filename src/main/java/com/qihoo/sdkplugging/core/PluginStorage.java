package com.qihoo.sdkplugging.core;

import android.content.Context;

import java.io.File;

/**
 * Where the plug-in files are kept: the app's "plugins" folder.
 */
public class PluginStorage {

    /** Plug-ins may be used: the app's private storage holds them. */
    public static boolean isEnabled() {
        return true;
    }

    /** The folder, ending with a separator; null when it cannot be made. */
    public static String getSavePath(Context context) {
        if (context == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "plugins");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
