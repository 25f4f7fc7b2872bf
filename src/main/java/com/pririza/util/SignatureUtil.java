package com.pririza.util;

import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.util.Arrays;

public class SignatureUtil {

    /**
     * Whether the package is installed and signed with the certificate given; with none given,
     * with this app's own certificate.
     */
    public static boolean checkSignature(String packageName, Signature expected) {
        try {
            PackageManager pm = AppContext.get().getPackageManager();
            Signature[] signatures = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            if (expected == null) {
                expected = pm.getPackageInfo(AppContext.get().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
            }
            return signatures != null && Arrays.asList(signatures).contains(expected);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
