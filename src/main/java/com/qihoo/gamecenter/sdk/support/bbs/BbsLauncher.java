package com.qihoo.gamecenter.sdk.support.bbs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.config.FeatureChecker;

/**
 * Opens a web page or the forum in the SDK's web page screen (function code 2049), which reads
 * the page's address from "page_url" and where it was opened from from "page_from".
 */
public class BbsLauncher {

    public static void openUrl(Context context, Intent intent, String url, String from) {
        intent.putExtra("function_code", 2049);
        intent.putExtra("page_url", url);
        intent.putExtra("page_from", from);
        intent.putExtra("is_in_sdk_call", true);
        NetworkUtil.invoke(context, intent, null);
    }

    public static void open(Context context, Intent intent, String url, String from) {
        openUrl(context, intent, url, from);
    }

    public static void launch(Context context, Intent intent, String url, String from) {
        openUrl(context, intent, url, from);
    }

    /**
     * Opens the forum, then runs the given step.
     */
    public static void launch(Activity activity, Runnable then) {
        openUrl(activity, new Intent(), FeatureChecker.getBbsUrl(activity), "bbs");
        if (then != null) {
            then.run();
        }
    }

    /** The forum address that opens the post type's page. */
    public static String buildForumUrl(Context context, String forumUrl, String postType) {
        if (TextUtils.isEmpty(forumUrl) || TextUtils.isEmpty(postType)) {
            return forumUrl;
        }
        return forumUrl + (forumUrl.contains("?") ? "&" : "?") + "sndposttype=" + postType;
    }

    /** The page's back button: the same as the back key. */
    public static void handleButtonClick(String url, Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }
}
