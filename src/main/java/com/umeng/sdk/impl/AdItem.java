package com.umeng.sdk.impl;

import org.json.JSONObject;

/** One ad as the ad server answers it: its image and the package that a tap downloads. */
public class AdItem {
    private final AdSlot slot;
    private final long id;
    private final String imageUrl;
    private final String downloadUrl;
    private final String packageName;
    private final boolean fullScreen;

    public AdItem(AdSlot slot, JSONObject json) {
        this.slot = slot;
        id = json.optLong("ad_id");
        imageUrl = json.optString("image_url");
        downloadUrl = json.optString("download_url");
        packageName = json.optString("package_name");
        fullScreen = json.optBoolean("full_screen");
    }

    public AdSlot getSlot() {
        return slot;
    }

    public long getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public String getFileName() {
        return Md5Utils.md5Short(downloadUrl) + ".apk";
    }

    public String getKey() {
        return packageName;
    }
}
