package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Whether the user agreement box of the register screen starts ticked: the game's manifest
 * meta-data "SDK_CONTRACT_CHECKED" ("true"); unticked when absent.
 */
public class ContractConfig {

    public static boolean isContractChecked(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null && "true".equals(String.valueOf(metaData.get("SDK_CONTRACT_CHECKED")));
        } catch (Exception e) {
            return false;
        }
    }
}
