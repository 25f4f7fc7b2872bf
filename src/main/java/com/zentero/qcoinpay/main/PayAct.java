/*
 * Runs a payment screen inside a QcoinActivity. onCreate reads a token and secret key from the
 * launching intent, builds the main page and posts an order-info request. The signed response is
 * checked against that key before the order is shown. User actions arrive through the
 * PayViewCallback methods: pay, set password, reset password and request an SMS code. Each sends a
 * request with the same token and key, and its callback turns a numeric status and a JSON
 * result_code into a toast, an error dialog or a finished activity result. Separately, it reads
 * one cell signal sample, stores it in preferences and starts location collection.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.zentero.framework.LogUtil;
import com.zentero.framework.MD5;
import com.zentero.framework.net.http.HttpRequester;
import com.zentero.framework.net.http.HttpRequester.Callback;
import com.zentero.framework.net.http.HttpRequester.RequestAction;
import com.zentero.framework.storage.PrefUtils;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.RequestConfig;
import com.zentero.qcoinpay.callback.PayViewCallback;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.ErrorMessages.ErrorCode;
import com.zentero.qcoinpay.common.UrlConfig;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.OrderModel;
import com.zentero.qcoinpay.json.models.PayCredentials;
import com.zentero.qcoinpay.payview.customview.ConfirmDialog;
import com.zentero.qcoinpay.payview.page.PasswordPage;
import com.zentero.qcoinpay.payview.page.PayMainPage;
import com.zentero.qcoinpay.payview.page.ResetPwdPage;
import com.zentero.qcoinpay.request.PayRequest;
import com.zentero.qcoinpay.request.ResetPwdRequest;
import com.zentero.qcoinpay.request.SetPwdRequest;
import com.zentero.qcoinpay.request.SmsRequest;
import com.zentero.qcoinpay.utils.DeviceInfoCollector;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ResPaths;
import com.zentero.qcoinpay.utils.ToastUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatch act logic.
 */
public class PayAct implements ActView, PayViewCallback {

    private final static String TAG = PayAct.class.getSimpleName();

    /**
     * Created in onCreate; most callbacks and click handlers dereference it without a null check,
     * so they assume onCreate has already run.
     */
    private PayMainPage mPayMainPage;
    /**
     * Replaced by a fresh PasswordPage on every MOBILE_QCOIN showNewWindow call. The reset page
     * below is instead created once and then reused.
     */
    private PasswordPage passWordPage;
    private ResetPwdPage mPassWordResetPayPage;
    /**
     * Host activity. All dialogs, toasts, receiver registrations, results and the content view go
     * through it.
     */
    private QcoinActivity mContainer;

    /**
     * Set only by getOrderCallback after a "0000" result. The set-password and set-mobile-password
     * flows later mutate it and push it back into the inner panel.
     */
    private OrderModel mOrderModel;
    private Intent mIntent;

    /**
     * Token and secret key taken from the intent in onCreate and passed to every request. The key
     * is also the trailing salt in vertifyGetOrderSign.
     */
    private PayCredentials createOrderInfo;
    private ConfirmDialog exitDialog;
    private ConfirmDialog errorDialog;

    /**
     * Merchant trade code from the last successful payment, handed to showResultPage.
     */
    private String mOderNum;

    /**
     * Created lazily by myRegitsterBroadcast and set back to null after a successful unregister,
     * so each registration uses a new receiver instance.
     */
    private MessageReceivedManager mMessageReceivedManager;
    
    /**
     * Platform broadcast action for incoming SMS; used as the only action in the receiver's
     * IntentFilter.
     */
    public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";

    /**
     * Created on the first requestLocation call and reused by later ones.
     */
    private DeviceInfoCollector mLocationHelper;

    /**
     * Only stores the host; the pages, credentials and listeners are all built later in onCreate.
     */
    public PayAct(QcoinActivity activity) {
        mContainer = activity;
    }

    /**
     * Only logs when the object is collected; receivers and listeners are released in onDestroy,
     * not here.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        LogUtil.debug(TAG, "finalize");
    }

    /**
     * Handles the order-info response. Statuses 2, 3, 5 and 4 each show a fixed network message in
     * an exit dialog. Status -1 shows nothing. Status 1 parses the JSON, checks the sign and pay
     * type, then fills the main page.
     */
    private Callback getOrderCallback = new Callback() {

        @Override
        public void onResult(int stateCode, JSONObject json) {
            if (null != json)
                LogUtil.debug(TAG, "============================================= callback = "
                        + json.toString());
            // Runs before the status switch, so every branch, including the silent -1 one, leaves
            // the page interactive.
            mPayMainPage.hideLoading();
            if (stateCode == 2) {
                showErrorDialog(ErrorMessages.get(ErrorCode.net_io));
            } else if (stateCode == 3) {
                showErrorDialog(ErrorMessages.get(ErrorCode.net_timeout));
            } else if (stateCode == 5) {
                showErrorDialog(ErrorMessages.get(ErrorCode.net_ex));
            } else if (stateCode == 4) {
                showErrorDialog(ErrorMessages.get(ErrorCode.net_nullpointer));
            } else if (stateCode == -1) {

            } else if (stateCode == 1) {
                // order stays null unless the whole record parses. signParams receives the same
                // key/value pairs as the model, including the server's "sign" entry, for
                // verification.
                OrderModel order = null;
                String errorMsgFromServer = null;
                HashMap<String, String> signParams = new HashMap<String, String>();
                if (null != json) {
                    LogUtil.debug(TAG, "getOrderCallback " + json.toString());
                    String result_code = null;
                    String result_msg = null;
                    // The fields are read in order. If result_code parses but result_msg is
                    // missing, result_code keeps its value, so a "0000" response without a message
                    // still goes on to read the record.
                    try {
                        result_code = json.getString("result_code");
                        result_msg = json.getString("result_msg");
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "JSONException", e);
                    }
                    errorMsgFromServer = result_msg;

                    // Only "0000" counts as success; any other code, or none at all, leaves order
                    // null.
                    if (null != result_code && "0000".equals(result_code)) {
                        try {
                            OrderModel model = new OrderModel();
                            JSONObject record = json.getJSONObject("record");
                            LogUtil.debug("OrderModel", record.toString());
                            // Every record value is read as a string and copied into both maps.
                            // For example, a record with three keys adds three entries to
                            // signParams and three to the model.
                            Iterator<?> keys = record.keys();
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                String value = record.getString(key);
                                signParams.put(key, value);
                                model.put(key, value);
                            }
                            // Assigned before the sign is verified, so mOrderModel is already set
                            // even when the later check fails and the exit dialog is shown.
                            mOrderModel = model;
                            order = model;
                        } catch (JSONException e) {
                            LogUtil.error(TAG, "JSONException", e);
                        }
                    }
                }

                // A non-empty server result_msg replaces the built-in pay_fail text. Either way,
                // showErrorDialog with one argument exits when confirmed.
                if (null == order) {
                    String errorMsg = ErrorMessages.get(ErrorCode.pay_fail);
                    if (null != errorMsgFromServer && !"".equals(errorMsgFromServer))
                        errorMsg = errorMsgFromServer;
                    showErrorDialog(errorMsg);
                } else {
                    // verify the order sign
                    if (!vertifyGetOrderSign(signParams)) {
                        // A sign mismatch ends the flow with an exit dialog; the order is never
                        // shown.
                        showErrorDialog(ErrorMessages.get(ErrorCode.dialog_vertify_failed));
                    } else {
                        // check that the order supports qcoin
                        if (!ifSupportQcoin(order.payTypes))
                            showErrorDialog(ErrorMessages.get(ErrorCode.error_nosupport));
                        else {
                            // The order is shown, and then the MOBILE_QCOIN payment type is
                            // selected.
                            mPayMainPage.setOrder(order);
                            mPayMainPage.payTypeView.showType("MOBILE_QCOIN");
                        }
                    }
                }
            }

        }

    };

    /**
     * Builds a LinkedHashMap so parameters keep insertion order: token, ts, secure_url_paras, then
     * sign. The sign is computed from the map as it stands just before it is added. Loading is
     * shown here and hidden by the callback. If getSecureString throws, that entry is skipped and
     * the sign covers only token and ts.
     */
    public void requestOrderInfo(Activity context, PayCredentials qcoinSDKRawData,
            Callback callback) {
        HttpRequester req = new HttpRequester();
        LinkedHashMap<String, String> requestParams = new LinkedHashMap<String, String>();
        // Current time in milliseconds as a decimal string.
        String ts = String.valueOf(System.currentTimeMillis());
        requestParams.put("token", qcoinSDKRawData.token);
        requestParams.put("ts", ts);
        try {
            requestParams.put("secure_url_paras",
                    PPUtils.getSecureString(context, requestParams, qcoinSDKRawData.secKey));
        } catch (Exception e) {
            LogUtil.error(TAG, "Exception", e);
        }
        // Added after the other entries, so the sign value is not in the map it is computed from.
        requestParams.put("sign", PPUtils.signParams(requestParams, qcoinSDKRawData.secKey));
        mPayMainPage.showLoading();
        RequestAction action = req.createAction(context, HttpRequester.RequestMethod.POST,
                UrlConfig.resolve(UrlConfig.orderInfoUrl), requestParams, null, callback,
                true, RequestConfig.connectTimeout, RequestConfig.readTimeout);
        action.execute();
    }

    /**
     * Substring test on the raw pay-type string. "CARD,MOBILE_QCOIN" gives true, and so does any
     * longer name that contains the text. A null or empty string gives false.
     */
    private boolean ifSupportQcoin(String payTypes) {
        if (!TextUtils.isEmpty(payTypes) && payTypes.contains("MOBILE_QCOIN"))
            return true;
        else
            return false;
    }

    /**
     * Sorts the record entries by key with String.compareTo, which puts uppercase before
     * lowercase. It joins every entry except "sign" as key=value pairs separated by "&" and
     * appends the secret key with no separator. It then hashes the string with MD5 and compares
     * the result to the received sign. For example, {b=2, a=1, sign=x} hashes "a=1&b=2" followed
     * by the key.
     */
    private boolean vertifyGetOrderSign(HashMap<String, String> signParams) {
        List<Map.Entry<String, String>> list = new ArrayList<Map.Entry<String, String>>(
                signParams.entrySet());
        Collections.sort(list, new Comparator() {
            public int compare(Object o1, Object o2) {
                Map.Entry obj1 = (Map.Entry) o1;
                Map.Entry obj2 = (Map.Entry) o2;
                return ((String) obj1.getKey()).toString()
                        .compareTo((String) obj2.getKey());
            }
        });
        StringBuilder response = new StringBuilder();
        String receivedSign = "";
        for (Map.Entry<String, String> entry : list) {
            // The sign itself is left out of the signed text and kept for comparison. If the
            // record has no "sign" key, it stays "" and is compared as such.
            if ("sign".equals(entry.getKey())) {
                receivedSign = entry.getValue();
                continue;
            }
            response.append(entry.getKey()).append("=")
                    .append(entry.getValue()).append("&");
        }
        // The trim only happens when at least one pair was appended. A record holding only "sign"
        // hashes just the secret key.
        if (response.toString().endsWith("&")) {
            response.deleteCharAt(response.length() - 1);
        }
        // createOrderInfo is set in onCreate, so this must not run before onCreate.
        response.append(createOrderInfo.secKey);
        String md5Sign = MD5.getMD5(response.toString());
        LogUtil.debug(TAG,
                "sign=" + md5Sign + "order.sign=" + receivedSign);
        // String.equals is case-sensitive, so the server's sign must use the same letter case as
        // MD5.getMD5 output.
        if (md5Sign.equals(receivedSign)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Ordering matters here. The window feature is requested before setContentView, as Android
     * requires. The main page exists before requestOrderInfo calls showLoading on it. The signal
     * listener is registered after the first location request.
     */
    @Override
    public void onCreate(Bundle bundle) {
        mIntent = mContainer.getIntent();
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A non-empty resource folder is normalised to end with a separator, so "/data/res"
        // becomes "/data/res/". An empty or missing value leaves ResPaths.baseDir unchanged.
        String resDir = mIntent.getExtras().getString("basefolder_load");
        if (!TextUtils.isEmpty(resDir)) {
            if (!resDir.endsWith(File.separator))
                resDir += File.separator;
            ResPaths.baseDir = resDir;
        }
        LogUtil.debug(TAG, "onCreate() --> res dir = " + ResPaths.baseDir);
        String token = mIntent.getStringExtra("token");
        String aesKey = mIntent.getStringExtra("seckey");
        // These two extras become the credentials used for the order request and every later pay,
        // password and SMS request.
        createOrderInfo = new PayCredentials(token, aesKey);
        mPayMainPage = new PayMainPage(mContainer, createOrderInfo, this);
        mContainer.setContentView(mPayMainPage.getRootView());
        // First location attempt. PhoneSignalListener calls requestLocation again after its first
        // reading, reusing the same helper.
        requestLocation();//start try requesting location
        phoneStateListener = new PhoneSignalListener();
        telephonyManager = (TelephonyManager) mContainer
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Registers for signal-strength updates. The listener unregisters itself on its first
        // callback, so one sample is recorded.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        requestOrderInfo(mContainer, createOrderInfo, getOrderCallback);//start order info request
        
        // Starts unregistered; only myRegitsterBroadcast sets this to true.
        isSMSReceiverReg = false;
    }

    @Override
    public void onPause() {
    }

    /**
     * Restores the inner panel with restoreView(200), but only when the page, type view and inner
     * panel all exist and neither the loading indicator nor the loading page is showing.
     */
    @Override
    public void onResume() {
        if (null == mPayMainPage || null == mPayMainPage.payTypeView
                || null == mPayMainPage.payTypeView.innerPanel) {
            LogUtil.debug(TAG, "onResume res not ready.");
        } else {
            if (mPayMainPage.isLoading()) {
                // do nothing
            } else if (mPayMainPage.isLoadingPageShown()) {
                // do nothing
            } else {
                // must recover view
                mPayMainPage.payTypeView.innerPanel.restoreView(200);
            }
        }
    }

    /**
     * Releases dialogs, the SMS receiver, the set-password result receiver and the telephony
     * listener. Each helper first checks its own field or flag, so a second call does nothing.
     */
    @Override
    public void onDestroy() {
        dismissDialog();
        myUnRegisterBroadcast();
        unregistSetMobilePwdResultReceiver();
        stopListenTelSignal();
    }

    /**
     * Dismisses dialogs and hides a visible loading indicator. Unlike onDestroy, it leaves the
     * receivers and the signal listener registered.
     */
    @Override
    public void onFinish() {
        dismissDialog();
        if (mPayMainPage != null && mPayMainPage.isLoading()) {
            mPayMainPage.hideLoading();
        }
    }

    /**
     * Nulls both references after dismissing, so onKeyDown's errorDialog check no longer sees a
     * dialog.
     */
    private void dismissDialog() {
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The inner panel and any reset page are refreshed only while MOBILE_QCOIN is the active
        // type; the main page is notified in every case. payTypeView must already exist.
        if ("MOBILE_QCOIN".equals(mPayMainPage.payTypeView.type)) {
            mPayMainPage.payTypeView.innerPanel.refreshLayout();
            if (mPassWordResetPayPage != null)
                mPassWordResetPayPage.onConfigurationChanged(newConfig);
        }
        mPayMainPage.onConfigurationChanged(newConfig);
    }

    /**
     * Pays only for payType MOBILE_QCOIN; any other type returns without a request. additionSign
     * chooses payWithSign over pay. Both send the password with the stored token and key.
     */
    @Override
    public void clickBuy(View v, String payType, String accountId, String password, String cvv2,
            boolean additionSign) {
        if ("MOBILE_QCOIN".equals(payType)) {
            PPUtils.hideSoftInput(mContainer);
            Callback jsonHttpResponseHandler = new Callback() {
                @Override
                public void onResult(int statusCode, JSONObject response) {
                    // Hidden first, so every status leaves the loading indicator off.
                    mPayMainPage.hideLoading();// request complete, loading false here.
                    if (statusCode == 2) {
                        showErrorDialog(ErrorMessages.get(ErrorCode.net_io));
                    } else if (statusCode == 3) {
                        showErrorDialog(ErrorMessages.get(ErrorCode.net_timeout));
                    } else if (statusCode == 5) {
                        showErrorDialog(ErrorMessages.get(ErrorCode.net_ex));
                    } else if (statusCode == 4) {
                        showErrorDialog(ErrorMessages.get(ErrorCode.net_nullpointer));
                    } else if (statusCode == -1) {
                    } else if (statusCode == 1) {
                        // errorMsg starts as the built-in pay_fail text and is replaced below by a
                        // non-empty server result_msg.
                        String result_code = null;
                        String result_msg = null;
                        String errorMsg = ErrorMessages.get(ErrorCode.pay_fail);
                        String orderId = null;
                        if (null != response) {
                            LogUtil.debug(TAG, "clickBuy json is : " + response.toString());
                            // Fields are read in order, and values parsed before a failure are
                            // kept. For example, result_code "0000" with no record leaves orderId
                            // null but still reaches the success branch.
                            try {
                                result_code = response.getString("result_code");
                                result_msg = response.getString("result_msg");
                                JSONObject record = response.getJSONObject("record");
                                orderId = record.getString("mer_trade_code");
                            } catch (Exception e) {
                                LogUtil.error(TAG, "Exception", e);
                            }
                        }
                        if (null != result_msg && !result_msg.equals(""))
                            errorMsg = result_msg;
                        if (null != result_code) {
                            // Success stores the trade code and finishes the activity with result
                            // 100 through showResultPage.
                            if (result_code.equals("0000")) {// pay result succeed
                                mOderNum = orderId;
                                showResultPage(mOderNum);
                                return;
                            } else if (result_code.equals("8805")) {
                                // For "8805", setBalanceEnough(false) is called on the inner
                                // panel; any failure there is only printed. The dialog that
                                // follows does not exit, so the user stays on the page.
                                try {
                                    mPayMainPage.payTypeView.innerPanel.setBalanceEnough(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                showErrorDialog(errorMsg, false);
                                return;
                            }
                        }
                        // Any other result_code, or a missing one, shows an exit dialog with the
                        // server message or pay_fail.
                        showErrorDialog(errorMsg);
                    }
                }
            };
            PayRequest req = new PayRequest(mContainer, jsonHttpResponseHandler);
            mPayMainPage.showLoading();// show loading
            RequestAction action;
            if (additionSign)
                action = req.payWithSign(password, createOrderInfo.token, createOrderInfo.secKey);
            else
                action = req.pay(password, createOrderInfo.token, createOrderInfo.secKey);
            action.execute();
        }

    }

    /**
     * Sets pay_state to 700 when PayConfig.payState equals "Y" and to 800 otherwise. It adds the
     * order id, sets result code 100 and finishes. The exit paths in the dialogs use result code
     * 200 instead.
     */
    private void showResultPage(String orderNum) {
        Intent intent = new Intent();
        intent.putExtra("pay_state",
                "Y".equals(PayConfig.payState) ? 700 : 800);
        intent.putExtra("pay_order_id", orderNum);
        mContainer.setResult(100, intent);
        mContainer.finish();
    }

    /**
     * Receives SMS broadcasts while registered. For each PDU it builds an SmsMessage and asks
     * PPUtils.SmsFilter for a code of length mMessageLength, which is -1 until an SMS request
     * succeeds. Each match is forwarded to handleSMSCodeAutoInput. All Exceptions and
     * OutOfMemoryError are caught and logged.
     */
    public class MessageReceivedManager extends BroadcastReceiver {

        private String logTag = "MyReceivedManagerPWP";

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                LogUtil.debug("TAG", "MessageReceivedManager onReceive");
                // The literal equals RECEIVE_MESSAGE, the only action in the registered filter.
                if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle bundle = intent.getExtras();
                    SmsMessage[] msg = null;
                    // "pdus" holds the raw PDU byte arrays. A null or empty array skips all
                    // parsing.
                    Object[] smsObj = (Object[]) bundle.get("pdus");
                    if (null != smsObj && smsObj.length > 0) {
                        LogUtil.debug(logTag, "pdus.length is : " + smsObj.length);
                        msg = new SmsMessage[smsObj.length];
                        for (int i = 0; i < smsObj.length; i++) {
                            msg[i] = SmsMessage.createFromPdu((byte[]) smsObj[i]);
                        }
                        // Every message in the broadcast is checked, so a broadcast carrying
                        // several matching messages calls auto-input several times.
                        for (SmsMessage sms : msg) {
                            String content = sms.getMessageBody();
                            LogUtil.debug(logTag, "get message content, length is "
                                    + (content == null ? 0 : content.length()));
                            String matchCode = PPUtils.SmsFilter.getSmsVerifyCode(context,
                                    content, mMessageLength);
                            if (null != matchCode) {
                                handleSMSCodeAutoInput(matchCode);
                            }
                        }
                    }
                } else {
                    LogUtil.debug(logTag, "not our message.");
                }

            } catch (Exception e) {
                LogUtil.error(logTag, "Exception", e);
            } catch (OutOfMemoryError e) {
                LogUtil.debug(logTag, "catch OutOfMemoryError");
            }
        }
    }

    /**
     * The toast always appears. The code is only filled in when the reset page exists and is
     * currently shown.
     */
    private void handleSMSCodeAutoInput(String matchCode) {
        ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.sms_auto_input));
        if (null != mPassWordResetPayPage && mPassWordResetPayPage.getRootView().isShown()) {
            mPassWordResetPayPage.setSmsCode(matchCode);
        }
    }

    /**
     * isSMSReceiverReg stops double registration. If registerReceiver throws, the flag stays false
     * and the instance is kept for a later attempt.
     */
    public void myRegitsterBroadcast() {
        LogUtil.debug(TAG, "enter myRegitsterBroadcast()");
        if (null == mMessageReceivedManager) {
            try {
                mMessageReceivedManager = new MessageReceivedManager();
            } catch (Exception e) {
                LogUtil.debug(TAG, "new MessageReceivedManager failed.");
            }
        }
        if (null != mMessageReceivedManager && !isSMSReceiverReg) {
            try {
                mContainer.registerReceiver(mMessageReceivedManager, new IntentFilter(
                        RECEIVE_MESSAGE));
                isSMSReceiverReg = true;
                LogUtil.debug(TAG, "register MessageReceivedManager success.");
            } catch (Exception e) {
                LogUtil.debug(TAG, "register MessageReceivedManager failed.");
            }
        }
    }

    /**
     * Acts only when registered. On success the instance and flag are both cleared; if
     * unregisterReceiver throws, both keep their values.
     */
    public void myUnRegisterBroadcast() {
        LogUtil.debug(TAG, "enter myUnRegisterBroadcast()");
        if (null != mMessageReceivedManager && isSMSReceiverReg) {
            try {
                mContainer.unregisterReceiver(mMessageReceivedManager);
                mMessageReceivedManager = null;
                isSMSReceiverReg = false;
                LogUtil.debug(TAG, "unregister MessageReceivedManager success.");
            } catch (Exception e) {
                LogUtil.debug(TAG, "unregister MessageReceivedManager failed.");
            }
        }
    }

    /**
     * Code length from the last SMS-code response that included smscodelen. It stays -1 until then
     * and is passed to the SMS filter and the reset page.
     */
    private int mMessageLength = -1;
    /**
     * Question id from the most recent clickSetPwd call, read by setPwdCallback on success.
     */
    private String curQuestion = null;

    /**
     * Handles the set-password response. Unlike the order and pay callbacks, network failures are
     * shown as toasts, so the page stays open. Status -1 shows nothing.
     */
    private Callback setPwdCallback = new Callback() {
        @Override
        public void onResult(int statusCode, JSONObject response) {
            mPayMainPage.hideLoading();// request complete, loading false here.
            if (statusCode == 2) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_io));
            } else if (statusCode == 3) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_timeout));
            } else if (statusCode == 5) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_ex));
            } else if (statusCode == 4) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_nullpointer));
            } else if (statusCode == -1) {

            } else if (statusCode == 1) {
                if (null == response) {
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.msg_setpwd_failed));
                    return;
                }
                try {
                    String result_code = response.getString("result_code");
                    String result_msg = null;
                    String errShowType = null;
                    // On "0000" the password page is hidden, the order records the chosen
                    // question, and the inner panel is refreshed. The detail state is set to 0
                    // when a pay password exists and to View.INVISIBLE (4) otherwise.
                    if ("0000".equals(result_code)) {
                        ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.msg_setpwd_success));

                        passWordPage.hide();

                        final String qustionId = curQuestion;
                        // The question id is a 1-based decimal string: "2" selects
                        // SetPwdRequest.QUESTIONS[1].
                        mOrderModel.setQuestion(qustionId,
                                SetPwdRequest.QUESTIONS[Integer.valueOf(qustionId) - 1]);
                        mPayMainPage.payTypeView.innerPanel.updateOrder(mOrderModel);
                        if (mPayMainPage.payTypeView.hasPayPwd()) {
                            LogUtil.debug("---", "normal");
                            mPayMainPage.payTypeView.innerPanel.setDetailState(0);
                        } else {
                            LogUtil.debug("---", "nomore");
                            mPayMainPage.payTypeView.innerPanel.setDetailState(View.INVISIBLE);
                        }
                    } else {
                        // optString returns "" when err_show_type is missing, so
                        // showErrorMsgByServer falls back to a toast.
                        errShowType = response.optString("err_show_type");
                        result_msg = response.getString("result_msg");
                        String errorMsg = ErrorMessages.get(ErrorCode.msg_setpwd_failed);
                        if (!TextUtils.isEmpty(result_msg))
                            errorMsg = result_msg;
                        showErrorMsgByServer(errShowType, ShowTypes.TYPE_TOAST, errorMsg);
                    }

                    // Both branches return here. A JSONException from either one is caught below
                    // and shows the generic set-password failure toast.
                    return;
                } catch (JSONException e) {
                    ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.msg_setpwd_failed));
                    LogUtil.error(TAG, "JSONException", e);
                }
            }
        }
    };

    /**
     * Display modes the server can request in err_show_type, interpreted by showErrorMsgByServer.
     */
    public class ShowTypes {
        public static final String TYPE_TOAST = "1";// Toast
        public static final String TYPE_DIALOG = "2";// PopDialog
        public static final String TYPE_DIALOG_EXIT = "3";// PopDialog, exit on confirm

    }

    /**
     * An empty errShowType falls back to defaultType. ("", TYPE_TOAST, m) shows a toast, ("2",
     * ...) a dialog that stays, and ("3", ...) a dialog that exits on confirm. Any other value
     * shows nothing.
     */
    public void showErrorMsgByServer(String errShowType, String defaultType, String errMsg) {
        String showType = TextUtils.isEmpty(errShowType) ? defaultType : errShowType;
        if (showType.equals(ShowTypes.TYPE_DIALOG))
            showErrorDialog(errMsg, false);
        else if (showType.equals(ShowTypes.TYPE_DIALOG_EXIT))
            showErrorDialog(errMsg, true);
        else if (showType.equals(ShowTypes.TYPE_TOAST))
            ToastUtils.show(mContainer, errMsg);

    }

    /**
     * curQuestion is stored before execute, so setPwdCallback can read the chosen question id when
     * the response arrives.
     */
    @Override
    public void clickSetPwd(String mobile, String smsCode, String qustionId, String answer) {
        PPUtils.hideSoftInput(mContainer);
        SetPwdRequest req = new SetPwdRequest(mContainer, setPwdCallback);
        mPayMainPage.showLoading();// show loading
        RequestAction action = req.setPwd(mobile, smsCode, qustionId, answer,
                createOrderInfo.token, createOrderInfo.secKey);
        curQuestion = qustionId;
        action.execute();
    }

    /**
     * Handles the reset-password response. The network-error branches hide loading themselves.
     * Success leaves loading visible, because PayAfterResetPwd continues with a pay request whose
     * callback hides it.
     */
    private Callback resetPwdCallback = new Callback() {
        @Override
        public void onResult(int statusCode, JSONObject response) {
            if (statusCode == 2) {
                mPayMainPage.hideLoading();// request complete
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_io));
            } else if (statusCode == 3) {
                mPayMainPage.hideLoading();// request complete
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_timeout));
            } else if (statusCode == 5) {
                mPayMainPage.hideLoading();// request complete
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_ex));
            } else if (statusCode == 4) {
                mPayMainPage.hideLoading();// request complete
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.net_nullpointer));
            } else if (statusCode == -1) {

            } else if (statusCode == 1) {
                // errorMsg starts as the set-password failure text and becomes the server message
                // when it is non-empty. Only the final else branch uses it.
                String result_code = null;
                String result_msg = null;
                String errorMsg = ErrorMessages.get(ErrorCode.msg_setpwd_failed);
                String errShowType = null;
                if (null != response) {
                    LogUtil.debug(TAG, "setPwdCallback, json is :"
                            + response.toString());
                    try {
                        result_code = response.getString("result_code");
                        errShowType = response.optString("err_show_type");
                        result_msg = response.getString("result_msg");
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "JSONException", e);
                    }

                    if (!TextUtils.isEmpty(result_msg))
                        errorMsg = result_msg;
                    // On "0000" the new password from the reset page is used at once to pay the
                    // order.
                    if (null != result_code && "0000".equals(result_code)) {
                        LogUtil.debug(TAG, "setPwdCallback, start pay.");
                        String pwd = mPassWordResetPayPage.getPassword();
                        PayAfterResetPwd(pwd);// reset success.
                        

                    } else if (null != result_code && "600116".equals(result_code)) {
                        // Code "600116" ends the reset and passes the raw result_msg, defaulting
                        // to a toast.
                        mPayMainPage.hideLoading();
                        mPassWordResetPayPage.finishReset();
                        showErrorMsgByServer(errShowType, ShowTypes.TYPE_TOAST, result_msg);
                    } else if (null != result_code && "600124".equals(result_code)) {
                        // Code "600124" also ends the reset but defaults to an exit dialog when
                        // the server sends no err_show_type.
                        mPayMainPage.hideLoading();
                        mPassWordResetPayPage.finishReset();
                        showErrorMsgByServer(errShowType, ShowTypes.TYPE_DIALOG_EXIT, result_msg);
                    } else {
                        mPayMainPage.hideLoading();
                        mPassWordResetPayPage.finishReset();
                        showErrorMsgByServer(errShowType, ShowTypes.TYPE_TOAST, errorMsg);
                    }
                } else {
                    // A null response ends the reset with the default failure toast.
                    mPayMainPage.hideLoading();
                    mPassWordResetPayPage.finishReset();
                    showErrorMsgByServer(null, ShowTypes.TYPE_TOAST, errorMsg);
                }
            }
        }
    };

    /**
     * Handles the SMS-code response. Failures re-enable the SMS button through
     * handleRequestSMSCodeError. Success starts the countdown. No loading indicator is involved.
     */
    private Callback requestSMSCode = new Callback() {
        @Override
        public void onResult(int stateCode, JSONObject json) {
            if (stateCode == 2) {
                handleRequestSMSCodeError();
            } else if (stateCode == 3) {
                handleRequestSMSCodeError();
            } else if (stateCode == 5) {
                handleRequestSMSCodeError();
            } else if (stateCode == 4) {
                handleRequestSMSCodeError();
            } else if (stateCode == -1) {

            } else if (stateCode == 1) {
                String result_code = null;
                String result_msg = null;
                String errorMsg = ErrorMessages.get(ErrorCode.request_sms_failed);
                String errShowType = null;
                // smscodelen is read last. If it is missing, the JSONException skips the
                // assignment and mMessageLength keeps its previous value.
                int smscodelen = -1;
                if (null != json) {
                    try {
                        result_code = json.getString("result_code");
                        errShowType = json.optString("err_show_type");
                        result_msg = json.getString("result_msg");
                        smscodelen = json.getInt("smscodelen");
                        mMessageLength = smscodelen;
                        LogUtil.debug(TAG,
                                "requestSMSCode, smscodelen is : " + smscodelen);
                    } catch (JSONException e) {
                        LogUtil.error(TAG, "JSONException", e);
                    }
                    LogUtil.debug(TAG,
                            "requestSMSCode json is : " + json.toString());

                    if (null != result_msg && !result_msg.equals("")) {
                        errorMsg = result_msg;
                    }
                    // Only "0000" starts the countdown and applies the code length.
                    if (null != result_code && "0000".equals(result_code)) {
                        LogUtil.debug(TAG, "短信申请成功");
                        handleRequestSMSCodeSuccess();
                    } else {
                        // On a server error the user sees two messages: the generic request
                        // failure toast, then the server-chosen one.
                        handleRequestSMSCodeError();
                        showErrorMsgByServer(errShowType, ShowTypes.TYPE_TOAST, errorMsg);
                    }

                } else {
                    handleRequestSMSCodeError();
                }

            }
        }
    };

    /**
     * The toast always appears. The SMS button is re-enabled only when the reset page is visible.
     */
    private void handleRequestSMSCodeError() {
        ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.request_sms_failed));
        if (null != mPassWordResetPayPage && mPassWordResetPayPage.getRootView().isShown()) {
            mPassWordResetPayPage.enableSmsButton();
        }
    }

    /**
     * The countdown starts and the expected code length is set only when the reset page is
     * visible. The length comes from the value just stored by requestSMSCode.
     */
    private void handleRequestSMSCodeSuccess() {
        ToastUtils.show(mContainer, ErrorMessages.get(ErrorCode.request_sms_success));
        if (null != mPassWordResetPayPage && mPassWordResetPayPage.getRootView().isShown()) {
            mPassWordResetPayPage.startSmsCountdown();
            mPassWordResetPayPage.setSmsCodeLength(mMessageLength);
        }
    }

    /**
     * Pays with the password just set on the reset page. It does not call showLoading, because the
     * reset request's loading is still on screen. Every path ends with finishReset except "8805",
     * which returns first after hiding the reset page.
     */
    private void PayAfterResetPwd(String pwd) {
        Callback jsonHttpResponseHandler = new Callback() {

            @Override
            public void onResult(int statusCode, JSONObject response) {
                // Hidden first, which also ends the loading started by clickResetPwd.
                mPayMainPage.hideLoading();// request complete
                if (statusCode == 2) {
                    showErrorDialog(ErrorMessages.get(ErrorCode.net_io));
                } else if (statusCode == 3) {
                    showErrorDialog(ErrorMessages.get(ErrorCode.net_timeout));
                } else if (statusCode == 5) {
                    showErrorDialog(ErrorMessages.get(ErrorCode.net_ex));
                } else if (statusCode == 4) {
                    showErrorDialog(ErrorMessages.get(ErrorCode.net_nullpointer));
                } else if (statusCode == -1) {

                } else if (statusCode == 1) {
                    String result_code = null;
                    String result_msg = null;
                    String errorMsg = ErrorMessages.get(ErrorCode.pay_fail);
                    String orderId = null;
                    if (null != response) {
                        LogUtil.debug(TAG, "PayAfterResetPwd json is : "
                                + response.toString());
                        try {
                            result_code = response.getString("result_code");
                            result_msg = response.getString("result_msg");
                            JSONObject record = response.getJSONObject("record");
                            orderId = record.getString("mer_trade_code");
                        } catch (Exception e) {
                            LogUtil.error(TAG, "Exception", e);
                        }
                        if (null != result_msg && !result_msg.equals(""))
                            errorMsg = result_msg;
                        if (null != result_code) {
                            // Success finishes the activity through showResultPage; finishReset
                            // below still runs afterwards.
                            if (result_code.equals("0000")) {
                                mOderNum = orderId;
                                showResultPage(mOderNum);
                            } else if (result_code.equals("8805")) {
                                // For "8805" a dialog that stays is shown, the reset page is
                                // hidden, and the detail state is set as in setPwdCallback.
                                showErrorDialog(errorMsg, false);
                                mPassWordResetPayPage.hide();
                                if (mPayMainPage.payTypeView.hasPayPwd()) {
                                    LogUtil.debug("---", "haspaypwd");
                                    mPayMainPage.payTypeView.innerPanel.setDetailState(0);
                                } else {
                                    LogUtil.debug("---", "nomore");
                                    mPayMainPage.payTypeView.innerPanel.setDetailState(View.INVISIBLE);
                                }
                                return;
                            }else{
                                // Any other code, a missing code or a null response shows an exit
                                // dialog.
                                showErrorDialog(errorMsg);
                            }
                        }else{
                            showErrorDialog(errorMsg);
                        }
                    } else {
                        showErrorDialog(errorMsg);
                    }
                }
                // Runs for network errors, status -1 and every non-"8805" result.
                mPassWordResetPayPage.finishReset();// resetPwd end
            }
        };
        // Always uses pay without the additional sign, unlike clickBuy.
        PayRequest req = new PayRequest(mContainer, jsonHttpResponseHandler);
        RequestAction action = req.pay(pwd,
                createOrderInfo.token, createOrderInfo.secKey);
        action.execute();
    }

    /**
     * Reset without a mobile number. It shares resetPwdCallback with the three-argument overload,
     * so the response handling is the same.
     */
    @Override
    public void clickResetPwd(String smsCode, String accountId) {
        PPUtils.hideSoftInput(mContainer);
        ResetPwdRequest req = new ResetPwdRequest(mContainer, resetPwdCallback);
        mPayMainPage.showLoading();// show loading
        RequestAction action = req.resetPwd(accountId, smsCode,
                createOrderInfo.token, createOrderInfo.secKey);
        action.execute();
    }

    /**
     * Reset that also sends the mobile number; loading is shown until the callback or the
     * following pay request hides it.
     */
    @Override
    public void clickResetPwd(String mobile, String smsCode, String accountId) {
        PPUtils.hideSoftInput(mContainer);
        ResetPwdRequest req = new ResetPwdRequest(mContainer, resetPwdCallback);
        mPayMainPage.showLoading();
        RequestAction action = req.resetPwdWithMobile(mobile, smsCode, accountId,
                createOrderInfo.token, createOrderInfo.secKey);
        action.execute();
    }

    /**
     * Acts only for MOBILE_QCOIN_RESET. The button stays disabled until the callback either
     * re-enables it or starts the countdown.
     */
    @Override
    public void clickRequestSMSCode(String payType, String accountId) {
        if ("MOBILE_QCOIN_RESET".equals(payType)) {
            if (null != mPassWordResetPayPage)
                mPassWordResetPayPage.disableSmsButton();
            SmsRequest req = new SmsRequest(mContainer, requestSMSCode);
            RequestAction action = req.requestCode(accountId,
                    SmsRequest.SmsType.reset_qcoin_paypwd, createOrderInfo.token, createOrderInfo.secKey);
            action.execute();
        }
    }

    /**
     * True only between a successful registerReceiver and a successful unregisterReceiver of
     * mMessageReceivedManager.
     */
    private boolean isSMSReceiverReg = false;

    /**
     * Builds a new full-size PasswordPage on each call, adds it to the main page and re-enables
     * the card background view.
     */
    @Override
    public void showNewWindow(String payType, String accountId, View cardViewBg) {
        if ("MOBILE_QCOIN".equals(payType)) {
            passWordPage = new PasswordPage(mContainer, accountId, this);
            passWordPage.getRootView().setLayoutParams(
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                            ViewGroup.LayoutParams.FILL_PARENT));
            mPayMainPage.addPage(passWordPage.getRootView());
            cardViewBg.setEnabled(true);
        }
    }

    /**
     * The reset page is built only on the first call; arguments on later calls are ignored and the
     * same page is re-added. The SMS receiver is registered only when a bound phone is given.
     */
    @Override
    public void showNewWindow(String payType, String user_bindphone, String accountId,
            String changedQustion, String phoneNum, View cardViewBg) {
        if ("MOBILE_QCOIN_RESET".equals(payType)) {
            if (null == mPassWordResetPayPage) {
                mPassWordResetPayPage = new ResetPwdPage(mContainer, user_bindphone, accountId,
                        changedQustion, phoneNum, this);
                mPassWordResetPayPage.getRootView().setLayoutParams(
                        new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                                ViewGroup.LayoutParams.FILL_PARENT));
            }
            mPayMainPage.addPage(mPassWordResetPayPage.getRootView());
            if (!TextUtils.isEmpty(user_bindphone)) {
                LogUtil.debug(TAG, "showNewWindow user_bindphone is not empty.");
                myRegitsterBroadcast();
            }
            cardViewBg.setEnabled(true);
        }
    }

    /**
     * Only result 200 returns to the main page. Leaving the reset page also unregisters the SMS
     * receiver when the order's userBindPhone is non-empty.
     */
    @Override
    public void goBack(String showPage, int result) {
        PPUtils.hideSoftInput(mContainer);
        if (showPage.equals(PasswordPage.class.getName())) {
            if (result == 200) {
                mPayMainPage.showMainPage();
            }
        } else if (showPage.equals(ResetPwdPage.class.getName())) {
            if (result == 200) {
                mPayMainPage.showMainPage();
                if (!TextUtils.isEmpty(mOrderModel.userBindPhone)) {
                    myUnRegisterBroadcast();
                }
            }
        }
    }

    /**
     * other.
     */
    @Override
    public ViewGroup getRootViewGroup() {
        // mPayMainPage must exist, so this is only valid after onCreate.
        return mPayMainPage.getRootView();
    }

    /**
     * The result receiver is registered before QcoinUtil.setMobilePwd starts, so its result
     * broadcast can be caught. Its action is the package name followed by "pay_is_caller", the
     * same content_key passed here.
     */
    @Override
    public void clickSetMobilePwd(String totalAmount, String mobile, String phoneCardId,
            boolean isSetPwd) {
        registSetMobilePwdResultReceiver();
        String content_key = "pay_is_caller";
        String invoker = "";
        QcoinUtil.setMobilePwd(mContainer, totalAmount, mobile, phoneCardId, isSetPwd, content_key,
                invoker);
    }

    /**
     * Non-null only while registered; registSetMobilePwdResultReceiver checks it to avoid
     * registering twice.
     */
    private SetPwdResultReceiver mReceiver;

    private class SetPwdResultReceiver extends BroadcastReceiver {

        /**
         * set_state 0 returns early and leaves the receiver registered. pc_error_code "1008" shows
         * an exit dialog whose confirm button unregisters the receiver. Any other state shows a
         * toast and unregisters at the end.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            int setState = bundle.getInt("set_state");
            String pcErrorCode = bundle.getString("pc_error_code");
            String ucErrorCode = bundle.getString("uc_error_code");
            String errorMsg = bundle.getString("error_msg");
            LogUtil.debug(TAG, "SetResultReceiver setState "
                    + setState);
            LogUtil.debug(TAG,
                    "SetResultReceiver pcErrorCode " + pcErrorCode);
            LogUtil.debug(TAG,
                    "SetResultReceiver ucErrorCode " + ucErrorCode);
            LogUtil.debug(TAG, "SetResultReceiver errorMsg " + errorMsg);
            if (setState == 0)
                return;
            if ("1008".equals(pcErrorCode)) {
                showErrorDialog(ErrorMessages.get(ErrorCode.invalid_user), true);
                return;
            }
            switch (setState) {
                case 0:
                    break;
                // State 300 marks the order as having a mobile password, refreshes the panel, and
                // sets the detail state to 1 when a pay password exists or View.INVISIBLE
                // otherwise.
                case 300:
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.set_mobile_pwd_succ_toast));
                    mOrderModel.setHasMobilePwd("Y");
                    mPayMainPage.payTypeView.innerPanel.updateOrder(mOrderModel);
                    if (mPayMainPage.payTypeView.hasPayPwd()) {
                        LogUtil.debug("---", "normal");
                        mPayMainPage.payTypeView.innerPanel.setDetailState(1);
                    } else {
                        LogUtil.debug("---", "nomore");
                        mPayMainPage.payTypeView.innerPanel.setDetailState(View.INVISIBLE);
                    }
                    break;
                case 400:
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.reset_mobile_pwd_succ_toast));
                    break;
                case 500:
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.set_mobile_pwd_fail_toast));
                    break;
                case 600:
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.reset_mobile_pwd_fail_toast));
                    break;
                // Any state other than 300, 400, 500 and 600 gets the unknown-result toast.
                default:
                    ToastUtils.show(mContainer,
                            ErrorMessages.get(ErrorCode.set_mobile_pwd_unknown_toast));
                    break;
            }
            unregistSetMobilePwdResultReceiver();
        }

    }

    /**
     * Registers only when no receiver exists. The action has no separator, so package
     * "com.example.app" listens for "com.example.apppay_is_caller". On failure the reference is
     * reset so a later call can try again.
     */
    private void registSetMobilePwdResultReceiver() {
        if (null == mReceiver) {
            try {
                IntentFilter filter = new IntentFilter(mContainer.getPackageName()
                        + "pay_is_caller");
                mReceiver = new SetPwdResultReceiver();
                mContainer.registerReceiver(mReceiver, filter);
            } catch (Exception e) {
                e.printStackTrace();
                mReceiver = null;
            }
        }
    }

    /**
     * On failure the reference is kept, so the next call tries to unregister again.
     */
    private void unregistSetMobilePwdResultReceiver() {
        if (null != mReceiver) {
            try {
                mContainer.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Defaults to a dialog that exits the payment flow when confirmed.
     */
    public void showErrorDialog(String message) {
        showErrorDialog(message, true);
    }

    /**
     * The dialog cannot be cancelled, so only its confirm button closes it. With exit true it
     * unregisters both receivers, sets result 200 with pay_state and calls
     * QcoinActivity.exitAll(). With false it only hides the loading page. Each call replaces
     * errorDialog without dismissing the earlier one.
     */
    public void showErrorDialog(String message, boolean exit) {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContainer);
        builder.setMessage(message);
        builder.setPositiveButton(ErrorMessages.get(ErrorCode.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (exit) {
                            myUnRegisterBroadcast();
                            unregistSetMobilePwdResultReceiver();
                            Intent intent = new Intent();
                            intent.putExtra("pay_state",
                                    "Y".equals(PayConfig.payState) ? 700 : 800);
                            mContainer.setResult(200, intent);
                            QcoinActivity.exitAll();
                        } else {
                            if (null != mPayMainPage) {
                                mPayMainPage.hideLoadingPage();
                            }
                        }
                    }
                });

        errorDialog = builder.create();
        errorDialog.setCancelable(false);
        errorDialog.show();
    }

    /**
     * Exit confirmation with the same exit path as an error dialog created with exit true. Cancel
     * only dismisses it. The dialog is kept in exitDialog so dismissDialog can close it.
     */
    @Override
    public void showExitPop() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(mContainer);
        builder.setMessage(ErrorMessages.get(ErrorCode.dialog_exit));
        builder.setPositiveButton(ErrorMessages.get(ErrorCode.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        myUnRegisterBroadcast();
                        unregistSetMobilePwdResultReceiver();
                        Intent intent = new Intent();
                        intent.putExtra("pay_state",
                                "Y".equals(PayConfig.payState) ? 700 : 800);
                        mContainer.setResult(200, intent);
                        QcoinActivity.exitAll();
                    }
                });
        builder.setNegativeButton(ErrorMessages.get(ErrorCode.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        exitDialog = builder.create();
        exitDialog.setCancelable(false);
        exitDialog.show();
    }

    /**
     * Back presses are always consumed and handled in priority order. An active load swallows the
     * press. Otherwise it closes the inner popup, then the password page, then the reset page. An
     * open error dialog swallows it. Next it hides the loading page, then exits with result 100 if
     * payment finished. Otherwise it asks to exit. Other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.debug(TAG, "Key Down!, keyCode = " + keyCode);
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Swallowed so a request in flight cannot be abandoned by pressing back.
            if (null != mPayMainPage && mPayMainPage.isLoading()) {
                // nothing to do if mPayMainPage is loading.
                return true;
            } else if (null != mPayMainPage && null != mPayMainPage.payTypeView
                    && null != mPayMainPage.payTypeView.innerPanel
                    && mPayMainPage.payTypeView.innerPanel.isPopupShown()) {
                mPayMainPage.payTypeView.innerPanel.hidePopup();
                return true;
            } else if (null != passWordPage && null != passWordPage.getRootView()
                    && passWordPage.getRootView().isShown()) {
                passWordPage.hide();// not set paypwd.
                return true;
            } else if (null != mPassWordResetPayPage && null != mPassWordResetPayPage.getRootView()
                    && mPassWordResetPayPage.getRootView().isShown()) {
                mPassWordResetPayPage.hide();// not reset pay pwd.
                return true;
            } else if (null != errorDialog && errorDialog.isShowing()) {
                // nothing to do while the error dialog is showing.
            }else if (null != mPayMainPage && mPayMainPage.isLoadingPageShown()) {
                mPayMainPage.hideLoadingPage();//hide loadingPage immediately!!
                return true;
            } else if (null != mPayMainPage && mPayMainPage.isPayFinished()) {
                // A finished payment exits with result 100, the same result code as
                // showResultPage.
                Intent intent = new Intent();
                intent.putExtra("pay_state",
                        "Y".equals(PayConfig.payState) ? 700 : 800);
                mContainer.setResult(100, intent);
                QcoinActivity.exitAll();
                return true;
            } else {
                // This falls through to return true, so the exit dialog decides whether the
                // activity closes.
                showExitPop();
            }
            return true;
        }
        return false;
    }

    /**
     * Set in onCreate and nulled by stopListenTelSignal, so a null value also means no longer
     * listening.
     */
    TelephonyManager telephonyManager;
    PhoneSignalListener phoneStateListener;

    /**
     * On the first signal update it converts the strength to dBm. Integer.MAX_VALUE becomes -1 and
     * a null strength gives 0. The absolute value is stored as "pre_cell_rssi", so -85 dBm is
     * stored as 85. It then stops listening and requests location again.
     */
    private class PhoneSignalListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int rssi = 0;
            if (null != signalStrength) {
                rssi = signalStrength2Dbm(signalStrength);
                if (rssi == Integer.MAX_VALUE)
                    rssi = -1;
            }
            rssi = Math.abs(rssi);
            if (null != mContainer) {
                stopListenTelSignal();
                PrefUtils.putInt(mContainer,
                        "pre_cell_rssi",
                        rssi);
                requestLocation();
            }
        }
    }

    /**
     * Clears the listener subscription and the manager reference, so repeat calls do nothing.
     */
    private void stopListenTelSignal() {
        if (null != telephonyManager) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            telephonyManager = null;
        }
    }

    /**
     * Get more accurately signal strength
     */
    private int signalStrength2Dbm(SignalStrength signalStrength) {
        // First tries the runtime class's own getDbm via reflection. getDeclaredMethod ignores
        // inherited methods, so a missing method throws and is only printed. A result of -1 falls
        // through to the per-network values. On GSM it also tries TD-SCDMA and LTE getters,
        // converting getLteSignalStrength when getLteDbm is absent.
        boolean bGsmType = signalStrength.isGsm();
        try {
            Method getDbmMethod = signalStrength.getClass().getDeclaredMethod("getDbm");
            if (null != getDbmMethod) {
                int dbm = (Integer) getDbmMethod.invoke(signalStrength);
                if (dbm != -1)
                    return dbm;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        int latDbmValue = -1;
        int lteDbmValue = -1;
        if (bGsmType) {
            try {
                Method getTdScdmaDbmMethod = signalStrength.getClass().getDeclaredMethod(
                        "getTdScdmaDbm");
                if (null != getTdScdmaDbmMethod) {
                    latDbmValue = (Integer) getTdScdmaDbmMethod
                            .invoke(signalStrength);
                }

            } catch (Exception e1) {
                e1.getStackTrace();
            }
            Method getLteDbmMethod = null;
            try {
                getLteDbmMethod = signalStrength.getClass().getDeclaredMethod("getLteDbm");
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (null != getLteDbmMethod) {
                try {
                    lteDbmValue = (Integer) getLteDbmMethod.invoke(signalStrength);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    Method getLteSignalStrengthMethod = signalStrength.getClass()
                            .getDeclaredMethod("getLteSignalStrength");
                    if (null != getLteSignalStrengthMethod) {
                        int lteSlSignalStrength = (Integer) getLteSignalStrengthMethod
                                .invoke(signalStrength);
                        lteDbmValue = GsmSignalStrengthToDbm(lteSlSignalStrength);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        // Read on every path. The CDMA and EVDO values decide the result for non-GSM, while the
        // converted GSM value is the last GSM fallback.
        int cdmaDbmValue = signalStrength.getCdmaDbm();
        int gsmDbmValue = GsmSignalStrengthToDbm(signalStrength.getGsmSignalStrength());
        int evdoDbmValue = signalStrength.getEvdoDbm();
        // Any LTE value of -1 or higher counts as unknown. TD-SCDMA is then used when below -1,
        // otherwise GSM. For example, LTE -1, TD-SCDMA -1 and GSM level 20 give 20*2-113 = -73.
        if (bGsmType) {
            // fall back to TD-SCDMA, then GSM, when no valid LTE value is known
            if (lteDbmValue >= (-1)) {
                if (latDbmValue < (-1))
                    return latDbmValue;
                return gsmDbmValue;
            }
            return lteDbmValue;
        }
        // && binds before ||. CDMA wins when EVDO is -120, or when CDMA is not -120 and is lower
        // than EVDO. For example, CDMA -110 and EVDO -100 give -110, while CDMA -90 and EVDO -100
        // give -100.
        if (evdoDbmValue == -120 || cdmaDbmValue != -120 && cdmaDbmValue < evdoDbmValue)
            return cdmaDbmValue;
        return evdoDbmValue;
    }

    /**
     * Maps a GSM level to dBm as level*2-113, so 0 gives -113 and 31 gives -51. 99 and -1 both
     * return -1.
     */
    private int GsmSignalStrengthToDbm(int gsmSignalStrength) {
        // 99 means error; -1 marks an invalid value.
        if (gsmSignalStrength == 99)
            gsmSignalStrength = -1;
        if (gsmSignalStrength != -1)
            gsmSignalStrength = gsmSignalStrength * 2 - 113;
        return gsmSignalStrength;
    }

    /**
     * Called from onCreate and again after the first signal reading. Exceptions from creating or
     * starting the helper are only printed.
     */
    private void requestLocation() {
        try {
            if (null == mLocationHelper)
                mLocationHelper = new DeviceInfoCollector(mContainer);
            mLocationHelper.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
