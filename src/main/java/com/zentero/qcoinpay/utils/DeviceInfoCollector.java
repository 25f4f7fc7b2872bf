package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.zentero.framework.LogUtil;
import com.zentero.framework.storage.PrefUtils;

import java.util.HashMap;

/**
 * The device's details sent (encrypted) with each pay request, and its last known place.
 */
public class DeviceInfoCollector {

    private final Context context;

    public DeviceInfoCollector(Context context) {
        this.context = context;
    }

    public void putDeviceInfo(HashMap params) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogUtil.error("DeviceInfoCollector", "Exception", e);
        }
        params.put("version", version == null ? "" : version);
        params.put("isapk", "Y");
        params.put("os_version", Build.VERSION.RELEASE);
        params.put("phone_type", Build.MODEL);
        String location = PrefUtils.getString(context, "pre_location");
        if (location != null) {
            params.put("location", location);
        }
    }

    /** Keeps the last known place of the network or GPS provider, where the app may read it. */
    public void startLocation() {
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location l = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (l == null) {
                l = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (l != null) {
                PrefUtils.putString(context, "pre_location", l.getLatitude() + "," + l.getLongitude());
            }
        } catch (Exception e) {
            LogUtil.debug("DeviceInfoCollector", "no location: " + e);
        }
    }
}
