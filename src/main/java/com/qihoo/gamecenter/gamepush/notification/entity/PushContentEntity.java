package com.qihoo.gamecenter.gamepush.notification.entity;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * One push message as the push SDK hands it on: a JSON text with the notification's look (style 1
 * an icon and text, style 2 a big picture), its sound, and what a tap does (action 1 starts a
 * game, action 2 opens a page). The picture's local path carries the failure text when it could
 * not be had.
 */
public class PushContentEntity {

    private String pushId;
    private String sdkPushId;
    private int pushType;
    private int style;
    private String title;
    private String content;
    private String iconUrl;
    private String bigImageUrl;
    private String soundUrl;
    private boolean headsUp;
    private boolean alwaysShow;
    private int pushIdAction;
    private String packageName;
    private String activity;
    private String webviewUrl;
    private String downloadUrl;
    private String messageContent;
    private boolean fromHost;
    private String imagePath;
    private String soundPath;
    private boolean iconDownloaded;
    private boolean soundDownloaded;

    /** Null when the text is no JSON object. */
    public static PushContentEntity parse(String id, String data) {
        try {
            JSONObject json = new JSONObject(data);
            PushContentEntity entity = new PushContentEntity();
            entity.pushId = id;
            entity.messageContent = data;
            entity.sdkPushId = json.optString("push_sdk_id", "0");
            entity.pushType = json.optInt("push_type");
            entity.style = json.optInt("style", 1);
            entity.title = json.optString("title");
            entity.content = json.optString("content");
            entity.iconUrl = json.optString("icon_url");
            entity.bigImageUrl = json.optString("pure_image");
            entity.soundUrl = json.optString("sound_url");
            entity.headsUp = json.optBoolean("heads_up");
            entity.alwaysShow = json.optBoolean("always_show");
            entity.pushIdAction = json.optInt("action");
            entity.packageName = json.optString("package_name");
            entity.activity = json.optString("activity");
            entity.webviewUrl = json.optString("webview_url");
            entity.downloadUrl = json.optString("download_url");
            return entity;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A message can be shown with an id, a title and a text, and a tap that leads somewhere: a
     * game's package for action 1, a page for action 2.
     */
    public boolean isComplete(Context context) {
        if (TextUtils.isEmpty(pushId) || TextUtils.isEmpty(title) || TextUtils.isEmpty(content)) {
            return false;
        }
        if (pushIdAction == 1) {
            return !TextUtils.isEmpty(packageName);
        }
        return pushIdAction == 2 && !TextUtils.isEmpty(webviewUrl);
    }

    public boolean hasSound() {
        return !TextUtils.isEmpty(soundUrl);
    }

    /** The failure text the picture's path carries, or "" when the picture is there. */
    public String getErrorMessage() {
        if (imagePath == null || new File(imagePath).exists()) {
            return "";
        }
        return imagePath;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public String getSdkPushId() {
        return sdkPushId;
    }

    public int getPushType() {
        return pushType;
    }

    public int getStyle() {
        return style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getSoundUrl() {
        return soundUrl;
    }

    public boolean isHeadsUp() {
        return headsUp;
    }

    public boolean isAlwaysShow() {
        return alwaysShow;
    }

    public int getPushIdAction() {
        return pushIdAction;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getActivity() {
        return activity;
    }

    public String getWebviewUrl() {
        return webviewUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public boolean isFromHost() {
        return fromHost;
    }

    public void setFromHost(boolean fromHost) {
        this.fromHost = fromHost;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getSoundPath() {
        return soundPath;
    }

    public void setSoundPath(String soundPath) {
        this.soundPath = soundPath;
    }

    public boolean isIconDownloaded() {
        return iconDownloaded;
    }

    public void setIconDownloaded(boolean iconDownloaded) {
        this.iconDownloaded = iconDownloaded;
    }

    public boolean isSoundDownloaded() {
        return soundDownloaded;
    }

    public void setSoundDownloaded(boolean soundDownloaded) {
        this.soundDownloaded = soundDownloaded;
    }

    @Override
    public String toString() {
        return "PushContentEntity{pushId=" + pushId + ", sdkPushId=" + sdkPushId + ", pushType=" + pushType
                + ", style=" + style + ", action=" + pushIdAction + ", title=" + title + "}";
    }
}
