package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

/**
 * The customer-service screens' addresses and what they keep: values under int keys (the last
 * description, the contact, the FAQ answer) and a draft per feedback thread.
 */
public class FeedbackPrefs {

    private static final String HOST = "https://api.example/feedback/";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("cservice_prefs", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, int key) {
        return prefs(context).getString("k" + key, null);
    }

    public static void putString(Context context, int key, String value) {
        prefs(context).edit().putString("k" + key, value).apply();
    }

    public static String getDraft(Context context, int threadId) {
        return prefs(context).getString("draft_" + threadId, "");
    }

    public static void saveDraft(Context context, int threadId, String text) {
        prefs(context).edit().putString("draft_" + threadId, text).apply();
    }

    /** A reply of the thread was sent: its draft is done with. */
    public static void markSent(Context context, int threadId) {
        prefs(context).edit().remove("draft_" + threadId).apply();
    }

    private static String query(Context context) {
        return "app_key=" + DisplayUtils.getAppKey(context) + "&user_id=" + SdkConfig.getUserId()
                + "&t=" + System.currentTimeMillis();
    }

    /** The user's threads from offset, newer ones (direction 0) or older (1). */
    public static String buildUrl(Context context, int offset, int direction) {
        return SdkConfig.resolveUrl(HOST + "threads.json?" + query(context) + "&offset=" + offset
                + "&direction=" + direction);
    }

    /** A thread's posts from a post id, newer ones (direction 1) or older (0). */
    public static String buildRepliesUrl(Context context, int threadId, int fromId, int direction) {
        return SdkConfig.resolveUrl(HOST + "posts.json?" + query(context) + "&tid=" + threadId
                + "&from=" + fromId + "&direction=" + direction);
    }

    public static String buildFaqUrl(Context context) {
        return SdkConfig.resolveUrl(HOST + "faqs.json?" + query(context));
    }
}
