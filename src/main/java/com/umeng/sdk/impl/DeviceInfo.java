package com.umeng.sdk.impl;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.util.UUID;

public class DeviceInfo {

    public static String  getDeviceFingerprint() {
        StringBuilder deviceInfoBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceInfoBuilder.append(Build.getSerial());
            } catch (Throwable throwable) {
                deviceInfoBuilder.append(Build.SERIAL);
            }
        } else {
            deviceInfoBuilder.append(Build.SERIAL);
        }
        deviceInfoBuilder.append("|" + Build.MODEL);
        deviceInfoBuilder.append("|").append(Build.MANUFACTURER);
        deviceInfoBuilder.append("|").append(Build.BOARD);
        deviceInfoBuilder.append("|").append(Build.BRAND);
        deviceInfoBuilder.append("|").append(Build.DEVICE);
        deviceInfoBuilder.append("|").append(Build.HARDWARE);
        deviceInfoBuilder.append("|").append(Build.ID);
        deviceInfoBuilder.append("|").append(Build.PRODUCT);
        return deviceInfoBuilder.toString();
    }

    public static String getAndroidId(Context context) {
        Field field;
        try {
            field = Settings.Secure.class.getDeclaredField("ANDROID_ID");
        } catch (NoSuchFieldException ignored) {
            return "";
        }
        if (field == null) return "";

        return queryAndroidId(context);
    }

    private static String emptyIfNull(String s) {
        return TextUtils.isEmpty(s) ? "" : s;
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getAppSignatureSha1() {
        try {
            PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                    .getPackageInfo(AppContext.getContext().getPackageName(), PackageManager.GET_SIGNATURES);
            byte[] signatures = packageInfo.signatures[0].toByteArray();
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            if (messageDigest != null) {
                byte[] digests = messageDigest.digest(signatures);
                StringBuilder digestSb = new StringBuilder();
                for (byte d : digests) {
                    digestSb.append(Integer.toHexString((d & 0xff) | 0x100).substring(1, 3));
                }
                return digestSb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "error";
    }

    public static String getImei(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        String devId = getTelephonyManager(context).getDeviceId();
        return devId == null ? "" : devId;
    }

    public static String getDeviceUuid() {
        if (SpStore.contains("sp_device_uuid")) {
            return (String)SpStore.get("sp_device_uuid", "null_uuid");
        }

        String uuid;
        StringBuilder deviceInfoBuilder = new StringBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                deviceInfoBuilder.append(Build.getSerial());
            }catch (Throwable throwable){
                deviceInfoBuilder.append(Build.SERIAL);
            }

        } else {
            deviceInfoBuilder.append(Build.SERIAL);
        }
        deviceInfoBuilder.append("|" + Build.MODEL);
        deviceInfoBuilder.append("|").append(Build.MANUFACTURER);
        deviceInfoBuilder.append("|").append(Build.BOARD);
        deviceInfoBuilder.append("|").append(Build.BRAND);
        deviceInfoBuilder.append("|").append(Build.DEVICE);
        deviceInfoBuilder.append("|").append(Build.HARDWARE);
        deviceInfoBuilder.append("|").append(Build.ID);
        deviceInfoBuilder.append("|").append(Build.PRODUCT);
        deviceInfoBuilder.append(System.currentTimeMillis());

        UUID deviceUuid = UUID.nameUUIDFromBytes(deviceInfoBuilder.toString().getBytes());
        uuid = deviceUuid.toString();

        // 将uuid保存到配置文件
        SpStore.put("sp_device_uuid", uuid);

        return uuid;
    }

    private static String queryAndroidId(Context context) {
        try {
            return emptyIfNull(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Throwable ignore) {
            return "";
        }
    }
}
