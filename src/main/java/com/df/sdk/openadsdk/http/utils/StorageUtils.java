package com.df.sdk.openadsdk.http.utils;

import android.content.Context;

import com.df.sdk.openadsdk.core.GlobalContext;

import java.io.File;

/**
 * Where the library keeps files: folders under the application's cache folder.
 */
public class StorageUtils {
    public static Context getContext() {
        return GlobalContext.getContext();
    }

    /** False until the game has given the library its context. */
    public static boolean isStorageAvailable() {
        return getContext() != null && getContext().getCacheDir() != null;
    }

    public static File getDirectory(Context context, String name) {
        return new File(context.getCacheDir(), name);
    }
}
