package com.pririza.setting;

import android.content.pm.PackageManager;

import com.pririza.util.AppContext;

public class InstallSettings {
    private static final InstallSettings INSTANCE = new InstallSettings();

    public static InstallSettings getInstance() {
        return INSTANCE;
    }

    /**
     * Whether this app may install packages itself, without the system installer asking the user.
     */
    public boolean isSilentInstall() {
        return AppContext.get().checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                == PackageManager.PERMISSION_GRANTED;
    }
}
