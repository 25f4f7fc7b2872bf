/*
 * Handles the two login outcomes from LoginLayer; both end by broadcasting "action_login_finish"
 * with the package name. A result is parsed into an {error_code, data} JSON string, handed to the
 * hosting activity through ActivityControlHost.execCallback, and the activity is finished. A
 * cancel also tells the bulletin initializers when the plugin isn't working or its main version is
 * below 900.
 */
package com.qihoo.gamecenter.sdk.pay.login;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.pay.modules.ModuleLauncher;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinInitializer2;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.LampHorseInitializer;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import org.json.JSONObject;

public class LoginBridge extends LoginLayer {


    @Override
    public void onLoginCancel(Activity activity) {  //取消登录时执行的操作
        // The initializers are told only when no plugin of version 900 or newer is active.
        if (!ApkPluggingManager.apkPluginIsWork() ||
                ApkPluggingManager.getInstance().getMainPluginV() < 900) {
            CompetitionBulletinInitializer.getInstance().initAfterLogin(false, "登陆取消");
            CompetitionBulletinInitializer2.getInstance().afterLogin(false);
            LampHorseInitializer.getInstance().onLoginResult(false);
        }

        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        CommonLog.debug("logout_from_apk", "LoginBridge:isSucc2:" + false);
        intent.putExtra("login_success", false);
        activity.sendBroadcast(intent);
        PayLog.debug("LoginBridge", "login finish broad cast sended! " + false);

    }

    @Override
    public void onLoginResult(Activity activity, String token_data) {   //登录返回结果的处理

        // Stays {} when token_data is empty, and is still sent to the host in the finally block.
        JSONObject loginRet = new JSONObject();
        try {
            if (!TextUtils.isEmpty(token_data)) {
                JSONObject json = new JSONObject(token_data);
                // optInt gives 0 when "errno" is missing, which is taken as success.
                int error_code = Integer.valueOf(json.optInt("errno"));
                loginRet.put("error_code", error_code);
                // getJSONObject throws when "data" is missing or not an object; the catch then
                // leaves loginRet holding only error_code.
                Object rs = json.getJSONObject("data");
                if (error_code == 0 && rs != null) {
                    // optString gives "" for missing keys; e.g.
                    // {"errno":0,"data":{"access_token":"t","expires_in":"3600"}} becomes
                    // {"error_code":0,"data":{"access_token":"t","expires_in":"3600"}}.
                    String access_token = ((JSONObject) rs).optString("access_token");
                    String expires_in = ((JSONObject) rs).optString("expires_in");
                    JSONObject j = new JSONObject();
                    j.put("access_token", access_token);
                    j.put("expires_in", expires_in);
                    loginRet.put("data", j);
                    ModuleLauncher launcher = new ModuleLauncher();
                    // The module is launched only on success, and before the host callback and
                    // finish.
                    launcher.launch(activity, loginIntent, null);
                } else {
                    loginRet.put("data", rs == null ? "" : rs);
                }
            }
        } catch (Exception e) {
            PayLog.error("LoginBridge", e.toString());
        } finally {
            // The finally block makes the callback and finish run after parse errors too; an
            // activity that isn't an ActivityControlHost throws here and skips the broadcast.
            ActivityControlHost control = (ActivityControlHost) activity;
            control.execCallback(loginRet.toString());
            activity.finish();
        }

        // Still uses the activity after finish() to read its package name and send the broadcast.
        Intent intent = new Intent("action_login_finish");
        intent.putExtra("packagename", activity.getPackageName());
        CommonLog.debug("logout_from_apk", "LoginBridge:isSucc1:" + true);
        intent.putExtra("login_success", true);
        activity.sendBroadcast(intent);
        PayLog.debug("LoginBridge", "login finish broad cast sended! " + true);

    }
}
