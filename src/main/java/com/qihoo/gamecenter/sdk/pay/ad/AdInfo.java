/*
 * Holds one pay-success ad parsed from JSON and acts on a click on it. picType selects the action:
 * "1" opens the webview URL through BbsLauncher, while "2" and "3" open the QQ link when the QQ
 * app is installed and otherwise fall back to the same URL. Any other value does nothing.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;

import org.json.JSONObject;

public class AdInfo {
    public String id;
    public String picUrl;
    public String picType;
    public String qq;
    public String webview;

    /**
     * optString returns "" for missing keys, so the fields are never null. The method returns null
     * only when an exception is caught, for example when jsonObject is null.
     */
    public static AdInfo parse(JSONObject jsonObject) {
        AdInfo adInfo = new AdInfo();
        try {
            adInfo.id = jsonObject.optString("id");
            adInfo.picUrl = jsonObject.optString("pic_url");
            adInfo.picType = jsonObject.optString("pic_type");
            adInfo.qq = jsonObject.optString("qq");
            adInfo.webview = jsonObject.optString("webview");
            return adInfo;
        } catch (Exception e) {
            DebugLog.log("devlog", "json err:" + Log.getStackTraceString(e));
        }
        return null;
    }

    /**
     * 判断app是否安装
     */
    private boolean isAppInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, 0);
            installed = true;
        } catch (Exception e) {
            installed = false;
        }
        return installed;
    }

    public void handleClick(final Context context) {
        DebugLog.log("devlog", "pic_type:" + picType + ",web:" + webview + ",qq:" + qq);
        if (!"0".equals(picType)) {
            Intent intent;
            if ("1".equals(picType)) {
                // Without a URL the click has no effect.
                if (TextUtils.isEmpty(webview))
                    return;
                BbsLauncher.openUrl(context,
                        intent = new Intent(), webview, "payAd");
            } else if ("2".equals(picType)) {
                // Types "2" and "3" follow identical paths.
                if (isAppInstalled(context, "com.tencent.mobileqq")) { // 使用qq交流
                    openQq(context, qq);
                } else {
                    if (TextUtils.isEmpty(webview))
                        return;
                    BbsLauncher.openUrl(context,
                            intent = new Intent(), webview, "payAd"); // 使用webview交流
                }
            } else if ("3".equals(picType)) {
                if (isAppInstalled(context, "com.tencent.mobileqq")) { // 使用qq交流
                    openQq(context, qq);
                } else {
                    if (TextUtils.isEmpty(webview))
                        return;
                    BbsLauncher.openUrl(context,
                            intent = new Intent(), webview, "payAd"); // 使用webview交流
                }
            }
        }
    }

    public void openQq(Context context, String qq) {
        Intent intent = new Intent();
        // The qq value is appended unencoded as the last query parameter of the encoded QQ URL.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + qq));
        context.startActivity(intent);
    }
}
