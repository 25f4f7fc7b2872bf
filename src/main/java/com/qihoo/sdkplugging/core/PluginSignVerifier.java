package com.qihoo.sdkplugging.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

/**
 * Checks a plug-in file's signature against the game's: 1 the same, 2 different, 3 the system
 * cannot read the file's signature.
 */
public class PluginSignVerifier {

    public static int verify(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo plugin = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (plugin == null || plugin.signatures == null || plugin.signatures.length == 0) {
                return 3;
            }
            Signature[] host = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            return Arrays.equals(host, plugin.signatures) ? 1 : 2;
        } catch (Exception e) {
            return 3;
        }
    }
}
