package com.qihoo.gamecenter.sdk.pay.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;

import org.json.JSONObject;

/**
 * What the pay screens hand on: the result to the game, the screens they open (customer
 * service, coupon choice), installed payment apps and the QR order address.
 */
public class AppInstallChecker {

    /** Request code of the coupon choice started for a result. */
    public static final int REQUEST_SELECT_COUPON = 108;

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The pay result for the game: {"error_code":code,"error_msg":..}; 0 paid, 1 failed, -1
     * cancelled, -2 still going.
     */
    public static String buildResult(int code) {
        String message;
        switch (code) {
            case 0:
                message = "支付成功";
                break;
            case -1:
                message = "支付取消";
                break;
            case -2:
                message = "支付进行中";
                break;
            default:
                message = "支付失败";
        }
        return JsonUtils.buildResultString(code, message, null);
    }

    /** Opens customer service (2057); flag tells whether it has new messages ("2") or not. */
    public static void checkAndLaunch(Activity activity, Intent intent, String flag) {
        Intent service = new Intent();
        service.putExtra("function_code", 2057);
        service.putExtra("is_in_sdk_call", true);
        service.putExtra("page_from", flag);
        service.putExtra("screen_orientation", intent.getBooleanExtra("screen_orientation", true));
        NetworkUtil.invoke(activity, service, null);
    }

    /** Tells the game that the account was bound (type is what was bound, e.g. "phone"). */
    public static void notifyBindResult(Activity activity, Intent intent, String type) {
        JSONObject content = new JSONObject();
        try {
            content.put("bind_type", type);
        } catch (Exception e) {
            return;
        }
        ((ActivityControlHost) activity).execCallback(JsonUtils.buildResultString(0, "", content));
    }

    /** Counts a click on a pay menu entry. */
    public static void reportClick(Activity activity, Intent intent, String name) {
        ActionReporter.report(activity, "360sdk_pay_menu_click_" + name);
    }

    /** Opens the coupon choice (1032) for the order in intent; its answer comes to onActivityResult. */
    public static void startCouponActivity(Activity activity, Intent intent) {
        Intent select = new Intent(intent);
        select.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        select.putExtra("function_code", 1032);
        select.putExtra("is_in_sdk_call", true);
        activity.startActivityForResult(select, REQUEST_SELECT_COUPON);
    }

    /** The pay server's address for a QR order of the intent's amount (a 360-coin recharge or a pay). */
    public static String buildOrderUrl(Context context, Intent intent, boolean recharge) {
        return Uri.parse(SdkConfig.getServerUrl() + "/pay/qrorder").buildUpon()
                .appendQueryParameter("app_key", SdkConfig.getAppKey())
                .appendQueryParameter("qid", SdkConfig.getQid())
                .appendQueryParameter("access_token", SdkConfig.getAccessToken())
                .appendQueryParameter("amount", intent.getStringExtra("amount"))
                .appendQueryParameter("app_order_id", intent.getStringExtra("app_order_id"))
                .appendQueryParameter("bank_code", intent.getStringExtra("bank_code"))
                .appendQueryParameter("recharge", recharge ? "1" : "0")
                .build().toString();
    }
}
