/*
 * Wraps a caller's IDispatcherCallback so that login results for function codes 257 and 258 are
 * post-processed before delivery. onFinished first reports a switch-account event when the host
 * command asks for it. It then checks three things: the request intent asks for an activation
 * code, the user is not yet activated, and the login JSON has errno 0. When all hold, it runs
 * function 270 and delivers a result only when that call answers. Otherwise it rewrites the result
 * with SocialResultBuilder. Other function codes, or a target that is not a Context, pass the
 * result through unchanged.
 */
package com.qihoo.gamecenter.sdk.social.dispatch;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.ActivationCodeChecker;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.social.dispatch.module.SocialResultBuilder;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.social.dispatch.util.SocialLog;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginDispatcherCallback implements IDispatcherCallback{

    private Object target = null;
    private Intent intent = null;
    private int functionCode = -1;
    private IDispatcherCallback callback = null;
    
    public LoginDispatcherCallback(Object target, Intent intent, int functionCode, IDispatcherCallback callback){
        this.target = target;
        this.intent = intent;
        this.functionCode = functionCode;
        this.callback = callback;
    }
    
    /**
     * Returns true only when the text parses as JSON with errno 0. A missing errno defaults to -1,
     * and any parse error gives false.
     */
    private boolean isLoginResultOk(String result){
        boolean isOk = false;
        try{
            JSONObject json = new JSONObject(result);
            int errno = json.optInt("errno", -1);
            if(errno == 0){
                isOk = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            SocialLog.log("DispatcherCallback4LoginModule", "isLoginResultOK error: ", e);
        }
        return isOk;
    }

    @Override
    public void onFinished(final String result) {
        String finalResult = result;
        
        ApkPluggingManager.HostSdkDoCommand dCommand = ApkPluggingManager.getInstance().getDCommand();
        CommonLog.debug("lofwGo", "hostCommd===:"+dCommand.paramObj);        
        // A parameter that is not a String counts as empty, so only the exact string
        // plugin_switchaccount triggers the event.
        String paramObj =  dCommand.paramObj instanceof String ? ((String)dCommand.paramObj):"";
        if (dCommand != null) {
            if ("plugin_switchaccount".equals(paramObj)) {
                try {
                    ActionReporter.onEvent((Context)target, "person_switch_account_success", new HashMap<String, String>());
                } catch (Exception e) {
                    CommonLog.debug("DispatcherCallback4LoginModule", ""+e.toString());
                }
            }
        }
        
        if ((257 == functionCode
                || 258 == functionCode)
                && (target instanceof Context)) {
            // All three conditions must hold. isLoginResultOk comes last, so the JSON is parsed
            // only when activation actually matters.
            boolean needActivationCode = intent.getBooleanExtra("need_activation_code", false);
            if (needActivationCode
                    && !ActivationCodeChecker.isActivated((Context)target, LoginInfo.getUserId())
                    && isLoginResultOk(result)) {
                SocialLog.log("DispatcherCallback4LoginModule", new Object[]{"invoke activation code logic!"});
                // Builds a fresh intent for function 270, marked as an in-SDK call. This local
                // name shadows the field, so the original request's orientation is read through
                // this.intent.
                Intent intent = new Intent();
                intent.putExtra("function_code",
                        270);
                intent.putExtra("is_in_sdk_call", true);
                intent.putExtra("screen_orientation",
                        this.intent.getBooleanExtra("screen_orientation", true));
                NetworkUtil.invoke((Context)target, intent, new IDispatcherCallback(){

                    @Override
                    public void onFinished(String activationResult) {
                        // A missing key or unparsable text leaves the user counted as not
                        // activated.
                        boolean isActivated = false;
                        try {
                            JSONObject json = new JSONObject(activationResult);
                            isActivated = json.optBoolean("activated", false);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        
                        String newResult;
                        // An activated user gets the normal result, built from the original login
                        // text. Otherwise the login is reported as failed and the stored login
                        // info is cleared.
                        if (isActivated) {
                            newResult = SocialResultBuilder.build((Context)target, result,
                                    LoginDispatcherCallback.this.intent);
                        } else {
                            newResult = LoginResultCodes.CallbackResult.LOGIN_FAILED;
                            LoginInfo.clear();
                        }
                        if (callback != null) {
                            callback.onFinished(newResult);
                        }
                    }
                });
                // The callback is not called here. It is called only from the activation answer
                // above.
                return;
            }
            // When no activation is needed, the result is rebuilt synchronously and delivered
            // below.
            finalResult = SocialResultBuilder.build((Context)target, finalResult, intent);
            
        }

        if (callback != null) {
            callback.onFinished(finalResult);
        }
    }

}
