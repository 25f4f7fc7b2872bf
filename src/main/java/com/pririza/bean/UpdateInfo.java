/*
 * Extends the versioned app info with update text, an update type and an optional diff patch, and
 * turns itself into a DownloadTask. parseJson keeps the diff fields only for a ".patch" or
 * ".patch2" URL whose size is below the full apk size. buildDownloadTask then targets either that
 * patch, keeping the full apk URL, md5 and size as the task's original values, or the full apk
 * alone. The object also travels through a Parcel whose field order must match
 * UpdateInfoCreator.readFromParcel.
 */
package com.pririza.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pririza.download.task.DownloadTask;
import com.pririza.util.KeyUtil;

import org.json.JSONObject;

public class UpdateInfo extends VersionUpdateInfo implements Parcelable {

    /**
     * Update type from server.
     */
    public int updateType;

    public String updateText;
    public boolean isNewVersion;

    public String diffCdnUrl;
    public String diffMd5;
    public long saveSize;

    public DownloadTask buildDownloadTask() {
        DownloadTask task = new DownloadTask();
        task.apkId = apkId;
        task.mimeType = "application/vnd.android.package-archive";
        task.status = -2;
        task.totalSize = size;
        task.downloadedSize = 0;
        task.mimeType = "application/vnd.android.package-archive";
        task.extra = "";

        task.apkMd5 = apkMd5;
        task.signatureMd5 = signatureMd5;
        
        task.type = 1;
        
        long totalSize;
        
        // Example: a 20 MB apk with a 3 MB patch gives url = diffCdnUrl and totalSize = 3 MB,
        // while originalUrl, expectedMd5 and fileSize keep the full apk's URL, md5 and 20 MB.
        if (hasDiffUrl()) {
            task.diffUrl = diffCdnUrl;
            task.diffMd5 = diffMd5;
            task.diffSize = saveSize;
            
            task.originalUrl = downUrl;
            task.expectedMd5 = apkMd5;
            task.fileSize = size;
            
            task.url = diffCdnUrl;
            
            totalSize = saveSize;
        } else {
            // Without a patch every diff and original field is emptied, and the task downloads the
            // full apk at its full size.
            task.url = downUrl;
            
            task.diffUrl = null;
            task.diffMd5 = null;
            task.diffSize = 0;
            
            task.originalUrl = null;
            task.expectedMd5 = null;
            task.fileSize = 0;
            
            totalSize = size;
        }
        // This replaces the size assigned when the task was created, so the patch size wins when a
        // patch is used.
        task.totalSize = totalSize;
        // The key comes from apkId plus versionCode, the same key that UpdateChecker and
        // SilentUpdateListener pass to DownloadManager.getTask, so later lookups find this task.
        task.key = KeyUtil.toKey(getUniqueKey());

        return task;
    }

    @Override
    public boolean parseJson(JSONObject json) {
        // The base fields go first, because the patch check below compares against size.
        super.parseJson(json);
        
        isNewVersion = json.optBoolean("new_version");
        updateText = json.optString("update_txt");
        
        diffCdnUrl = json.optString("diff_cdn_url");
        diffMd5 = json.optString("diff_md5");
        saveSize = json.optLong("save_size");
        
        updateType = json.optInt("updateType");
        
        // Example: with size 10000000, a save_size of 12000000 drops the patch, and so does any
        // URL without a patch suffix. After this, hasDiffUrl is true only for a usable patch.
        if (!hasPatch() || saveSize >= size) { // no diff patch
            diffCdnUrl = null; // reset
            diffMd5 = null;
            saveSize = 0;
        }
        
        return true;
    }

    public boolean hasDiffUrl() {
        return !TextUtils.isEmpty(diffCdnUrl);
    }

    public boolean hasPatch() {
        return !TextUtils.isEmpty(diffCdnUrl) && (diffCdnUrl.endsWith(".patch") || diffCdnUrl.endsWith(".patch2"));
    }

    /**
     * Parcelable
     */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order and types must match readFromParcel one for one. updateText and isNewVersion are
        // not written, so they read back as defaults.
        dest.writeString(apkId);
        dest.writeString(appName);
        dest.writeLong(size);
        dest.writeString(apkMd5);
        dest.writeString(signatureMd5);
        dest.writeString(downUrl);
        dest.writeString(logoUrl);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeLong(id);

        dest.writeString(diffCdnUrl);
        dest.writeString(diffMd5);
        dest.writeLong(saveSize);
        dest.writeInt(updateType);
    }

    /**
     * Android finds this creator by the field name CREATOR when it rebuilds the object from a
     * Parcel.
     */
    public static final Parcelable.Creator CREATOR = new UpdateInfoCreator();
}
