/*
 * Hosts the real-name registration form inside an activity and drives its submission. The form's
 * operation listener shows a modal progress view and posts the entered name and ID to a remote
 * endpoint. The JSON reply then decides whether the form is shown, stays open with a message, or
 * the activity finishes with result code 103. The submit mode (first-time register check or saving
 * real-name data) and the server's switch flag are kept in fields, read later by the response
 * handler and by back-press handling. Interrupting, closing and a failed status query also end the
 * activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.realname;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import com.qihoo.net.DataReporter;
import com.qihoo.net.http.callback.HttpResult;
import com.qihoo.net.http.callback.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.RealNameUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.login.plugin.util.FcmQueryHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名注册
 */
public class RealNameRegisterMainLayout extends FrameLayout {

    /**
     * Read by hideProgress when called from back press; every shown call to showProgress sets it
     * false, and the upload callback resets it to true.
     */
    private boolean progressCancelable = true;               // 加载进度可用取消
    /**
     * Set from the server's "switch" value on each reply. While true, a failed save keeps the form
     * open and back press without a progress view is not consumed.
     */
    private boolean realNameSwitchOn = false;                // 是否有实名开关 true=打开
    /**
     * Set by each submit before the upload starts, so the upload and the reply handler both see
     * the mode of the current request.
     */
    private boolean isCheckingRegister = false;              // true=第一次注册检测 false=实名信息保存
    /**
     * Cleared only when the launching intent carries smrzCode_ equal to 3. When false, back press
     * is swallowed outright.
     */
    private AtomicBoolean realNameRequired = new AtomicBoolean(true);
    private Activity activity;
    private Intent intent;

    private RealNameRegisterView realNameView;
    private ProgressView progressView; // 模态进度条

    /**
     * The context must be an Activity, because the cast here and every later finish or setResult
     * go through it.
     */
    public RealNameRegisterMainLayout(Context context, Intent intent) {
        super(context);
        this.activity = (Activity) context;
        this.intent = intent;
        initView();
    }

    // 实名提交
    private void uploadRealNameInfo(final String name, final String id) {

        StringBuilder param = new StringBuilder();
        String qid = "";
        // When saving, the user id comes from the intent. During the register check a fixed qid of
        // "1000" is sent instead.
        if (!isCheckingRegister) {
            qid = intent.getStringExtra("qihoo_user_id");
        } else {
            qid = "1000";
        }
        String idCardCheckType = RealNameUtils.getIdCardCheckType(intent);
        // Only the name is URL-encoded; the other values are appended as they are.
        param.append("qid=" + qid).append("&idcard_check_type=" + idCardCheckType).append("&name=" + URLEncoder.encode(name)).append("&id=" + id);
        DataReporter.request("https://api.example/internal/authentication_v2.json?", null, param, new ResponseCallback() {
            @Override
            public void onResponse(HttpResult response) {
                String responseStr = null;
                // Passing false bypasses the cancelable check, so the progress view is always
                // removed once a reply, or a null one, arrives.
                hideProgress(false);
                progressCancelable = true;
                if (response != null) {
                    responseStr = response.body;
                    CommonLog.debug("659okhttp", "OKhttp 实名制数据上报 SUCCESS（母体）【" + response.body + "】");
                }
                // A null response leaves responseStr null, which handleResponse treats like an
                // empty body and finishes the activity.
                handleResponse(responseStr);
            }
        });
    }

    private void handleRealNameResult(JSONObject response) {
        if (null != response) {
            try {
                JSONObject retJson = response.optJSONObject("ret");
                boolean isBindPhone = true;
                boolean isShowIdcard = true;
                // Both flags default to true when the reply omits them. A missing "ret" object
                // throws here and is caught at the end, doing nothing.
                if (retJson.has("bind_phone")) {
                    isBindPhone = retJson.getBoolean("bind_phone");
                }
                if (retJson.has("show_idcard")) {
                    isShowIdcard = retJson.getBoolean("show_idcard");
                }
                // The labeled block lets a failed save with the switch on break out before
                // setResultAndFinish, leaving the form open behind the toast.
                these:
                {
                    realNameSwitchOn = retJson.getString("switch").equals("1");
                    TraceLogger.debug("RealNameRegisterMainLayout", "ret data = " + retJson);
                    String msg = retJson.getString("msg");
                    TraceLogger.debug("RealNameRegisterMainLayout", "real name register switcher = " + realNameSwitchOn + ",isCheckRegisternSwitcher = " + this.isCheckingRegister);

                    if (this.isCheckingRegister) {

                        // An external caller always sees the form. An internal invoke shows it
                        // only when "prompt" is "1", otherwise it returns at once with the result.
                        boolean isInternalInvoke = intent.getBooleanExtra("is_internal_invoke", false);
                        TraceLogger.debug("RealNameRegisterMainLayout", "setResult, isInternalInvoke = " + isInternalInvoke);
                        if (!isInternalInvoke) {
                            realNameView.setFormState(isBindPhone, isShowIdcard);
                        } else {
                            String prompt = retJson.getString("prompt");
                            if (prompt != null && prompt.equals("1")) {
                                realNameView.setFormState(isBindPhone, isShowIdcard);
                            } else {
                                setResultAndFinish();
                            }
                        }
                    } else {
                        int code = -1;
                        // An empty "code" leaves -1, so only a literal 999 counts as success; a
                        // non-numeric value throws and is caught below without finishing.
                        if (!TextUtils.isEmpty(retJson.getString("code"))) {
                            code = Integer.parseInt(retJson.getString("code"));
                        }
                        //获取实名认证结果码，用来判断发送log
                        int smzCodeStyle = -1;
                        int smzCode = -1;
                        try {
                            Bundle codeBundle_ = intent.getExtras();
                            // Bundle.getInt returns 0 for a missing key, so absent extras fall
                            // into the style-0 report. A null bundle throws, leaving both at -1
                            // and no report sent.
                            smzCodeStyle = codeBundle_.getInt("smrzCode_style");
                            smzCode = codeBundle_.getInt("smrzCode_");
                        } catch (Exception e) {
                            CommonLog.debug("RealNameRegisterMainLayout", "实名认证codestyle获取失败");
                        }
                        if (code == 999) {
                            if (smzCodeStyle == 0) {
                                LoginReporter.report(activity, 21, "" + smzCode);
                            } else if (smzCodeStyle == 1) {
                                LoginReporter.report(activity, 31, "" + smzCode);
                            } else if (smzCodeStyle == 2) {
                                Map<String, String> params2 = new HashMap<>();
                                params2.put("smzcode", "" + smzCode);
                                params2.put("code_explain", "0不认证，1首次登录认证，2每次登录认证，3不可跳过登录认证");
                                ActionReporter.report(activity, "360sdk_smzpayplugin_commit_sucess", params2);
                            }
                            // On success the auth state is stored for the current login qid before
                            // the toast, and the activity finishes below whatever the switch says.
                            RealNameUtils.saveAuthState(activity, 2, LoginInfo.getQid());
                            ToastUtils.show(activity, "实名认证成功");

                        } else {
                            // With the switch off, a failed save still finishes with the result,
                            // so the user is not kept on the form.
                            if (realNameSwitchOn) {
                                ToastUtils.showAtGravity(activity, msg, 0, 0x50);
                                break these;
                            }
                        }
                        setResultAndFinish();
                    }

                }
            } catch (Exception e) {
                TraceLogger.error("RealNameRegisterMainLayout", e.getMessage(), e);
            }
        }
    }

    //callback call back to host
    private void finishWithCallback(String data) {
        // The activity must implement ActivityControlHost; the callback string is delivered before
        // the activity is finished.
        if (activity == null) {
            return;
        }
        ((ActivityControlHost) activity).execCallback(data);
        activity.finish();
    }

    private void initView() {
        // A null extras bundle throws inside the try, leaving realNameRequired true. A bundle
        // without smrzCode_ yields 0, which also keeps it true.
        Bundle codeBundle = intent.getExtras();
        try {
            int smzCode = codeBundle.getInt("smrzCode_");
            if (smzCode == 3) {
                this.realNameRequired.set(false);   //不需要进行实名认证
            }
        } catch (Exception e) {
            CommonLog.debug("RealNameRegisterMainLayout", "实名认证code获取失败");
        }
        String idCardCheckType = RealNameUtils.getIdCardCheckType(intent);

        // The form starts hidden; it is only made visible through later calls on realNameView such
        // as setFormState.
        realNameView = new RealNameRegisterView(activity, realNameRequired.get(), idCardCheckType);
        realNameView.setOperationListener(operationListener);
        realNameView.setCloseListener(closeListener);
        realNameView.setVisibility(View.GONE);
        addView(realNameView);
    }

    private void handleResponse(String response) {
        // A reply that is not valid JSON is only logged, and the activity stays open with the
        // progress view already removed.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObj = new JSONObject(response);
                handleRealNameResult(jsonObj);
            } catch (JSONException e) {
                Logger2.error("RealNameRegisterMainLayout", "post real name reg error!", e);
            }
        } else {
            activity.finish();
        }
    }


    private void setResultAndFinish() {
        Intent intent = this.intent;
        // Returns the launching intent unchanged as the result data, with result code 103.
        activity.setResult(103, intent);
        activity.finish();
    }

    private CloseListener closeListener = new CloseListener() {

        @Override
        public void onClose() {
            if (activity != null) {
                activity.finish();
            }
        }
    };

    private OperationListener operationListener = new OperationListener() {

        @Override
        public void onRealNameSubmit(String name, String id, boolean isCheckRegister) {
            // This must be stored before uploadRealNameInfo runs, since both the qid choice and
            // the reply branch depend on it.
            isCheckingRegister = isCheckRegister;

            try {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // Any failure, such as no focused view, is ignored so the submit still proceeds.
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            } catch (Exception e) {
            }

            boolean isWifi = NetworkUtil.isWifi(activity);
            TraceLogger.debug("RealNameRegisterMainLayout", "real name register is wifi? " + isWifi);
            // The network type only changes the wording in check mode. Save mode always gets the
            // translucent background, while check mode keeps the view's own background.
            if (!isWifi) {
                if (isCheckRegister) {
                    showProgress("    正在请求实名认证...    ", false, false);
                } else {
                    showProgress("    正在实名认证...    ", false, true);
                }
            } else {
                if (isCheckRegister) {
                    showProgress("    启动实名认证中，请稍等...    ", false, false);
                } else {
                    showProgress("    正在实名认证...    ", false, true);
                }
            }
            uploadRealNameInfo(name, id);
        }

        @Override
        public void onInterrupt() {
            // The host gets "realname_interrupt" and the activity finishes before the account
            // switch command is sent.
            finishWithCallback("realname_interrupt");
            switchAccount();
        }

        @Override
        public void onQueryFcm(String from) {
            queryFcmStatus(from);
        }
    };

    /**
     * 切换帐号
     */
    public void switchAccount() {
        // Sends a command to the host handler rather than switching here; the numeric arguments
        // are passed through as given.
        ApkPluggingManager.getInstance().sendCommandToHostHandler(
                31, 31, 20020, "plugin_switchaccount");
    }

    public void queryFcmStatus(String from) {
        CommonLog.debug("main_query_antandition", "母包实名制内的 queryFcmTask start: from" + from);
        FcmQueryHelper.queryFcm(activity, from, SdkConfig.getLoginToken(), SdkConfig.getLoginQid(), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                CommonLog.debug("main_query_antandition", "母包实名制内的 queryFcmTask end: data" + data);
                boolean isSuccess;

                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "error_code" reads as 0 and goes on to parse the content. Missing
                    // "content" or "ret" throws from the getters and lands in the catch as
                    // failure.
                    if (jsonObject.optInt("error_code") != 0) {
                        isSuccess = false;
                    } else {

                        JSONObject value_contentObj = jsonObject.getJSONObject("content");
                        if (value_contentObj == null) {
                            isSuccess = false;
                        } else {
                            JSONArray ret = value_contentObj.getJSONArray("ret");
                            if (ret == null || ret.length() <= 0) {
                                isSuccess = false;
                            } else {
                                JSONObject temp = ret.getJSONObject(0);
                                final int result = temp.optInt("status");
                                // Only status 0 of the first ret entry counts as success. Success
                                // leaves the screen as it is; every other outcome finishes with
                                // result code 103.
                                isSuccess = result == 0;
                                try {
                                    CommonLog.debug("main_query_antandition", "母包实名制内的 resetFcmTask end 本地存储更新" + result);
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    isSuccess = false;
                }
                if (!isSuccess) {
                    setResultAndFinish();
                }
            }
        });
    }

    public void showProgress(String message, boolean cancelable, boolean isTransparent) {
        progressCancelable = cancelable;
        // A new view is created and added on top for every call, so each call stacks another
        // full-size overlay over the form.
        progressView = new ProgressView(activity);

        if (isTransparent) {
            // Alpha 80 of 255 gives a partly transparent dark backdrop through which the form
            // stays visible.
            progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
        }
        progressView.setViewTips(message);
        progressView.startLoading();
        addView(progressView);
    }

    public boolean hideProgress(boolean state) {
        // True state means the call comes from back press. A non-cancelable progress then consumes
        // the back press without being hidden.
        if (state && !progressCancelable) {
            return true;
        }

        if (progressView != null) {
            progressView.stopLoading();
            removeView(progressView);
            progressView = null;
            // True tells the caller a progress view was dismissed; false means none was showing.
            return true;
        }

        return false;
    }

    public boolean handleBackPress() {
        // When real-name is not required, back press is consumed and nothing else happens.
        if (!this.realNameRequired.get()) {//不需要进行实名认证的处理
            return true;
        }

        // Example: no progress view and the switch off leads to finishing with result 103. With
        // the switch on it returns false, leaving back handling to the caller.
        if (!hideProgress(true)) {
            if (!realNameSwitchOn) {
                setResultAndFinish();
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    public interface OperationListener {
        public void onRealNameSubmit(String name, String id, boolean isCheckRegister);

        public void onInterrupt();

        public void onQueryFcm(String from);
    }

    public interface CloseListener {
        public void onClose();
    }
}
