/*
 * Hosts the mobile-password management page inside a QcoinActivity container and sends the page's
 * three actions (reset a forgotten password, set one for the first time, modify it) to flows
 * started through QcoinUtil. Before starting any of them it checks the network and registers a
 * receiver whose action is the package name plus "man_is_caller". That is the same caller string
 * handed to those flows, so their result broadcast comes back here. The receiver writes error
 * codes into the shared mErrorModel and updates PayConfig.hasMobilePwd. Every exit path then turns
 * that state into a "man_state" broadcast to mCaller and finishes the flow by mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.NetworkUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaManListener;
import com.zentero.qcoinpay.payview.page.MimaManPage;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

public class MimaManAct implements ActView, MimaManListener {
    private static final String TAG = "MimaAct";
    private MimaManPage mMainPage;
    private QcoinActivity mContainer;
    /**
     * Read from the "man_caller" extra and passed unchanged to PPUtils.sendActionBroadcast when
     * the page exits; it may be null if the extra is absent.
     */
    private String mCaller;
    /**
     * Non-null only between a registration and a successful unregister; registResultReceiver
     * reuses an existing instance instead of creating a new one.
     */
    private SetResultReceiver mSetReceiver;
    /**
     * Shared error state, written by back-key cancel handling, goBack and SetResultReceiver, and
     * read only when handleExit puts it into the exit broadcast.
     */
    private ErrorModel mErrorModel;

    // Tag of this page in the container, used to finish it on exit.
    private int mStartTag;

    public MimaManAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView on the next lines, or
        // Android throws.
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaManPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());
        mStartTag = mContainer.getStartTag();
        mCaller = mContainer.getIntent().getStringExtra("man_caller");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled; repeats from a held key fall through and return
        // false. The order is: cancel loading, then hide the keyboard, then leave the page.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // back
            if ((null != mMainPage)
                    && (mMainPage.isLoading() == true)) {
                // showing loading dialog
                mMainPage.hideLoading();
                // Cancelling pending requests records a user-cancel error with PC code 1300 but
                // keeps the page open instead of exiting.
                com.zentero.framework.net.HttpManager.cancelRequests(mContainer);
                mErrorModel.channel = BlankAct.ErrorChannel.PC;
                mErrorModel.pcErrorCode = Integer.toString(1300);
                mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_cancel_loading);
            } else if ((mMainPage != null) && (mMainPage.isKeyboardShowing() == true)) {
                mMainPage.hideKeyboard();
            } else {
                goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void forgetMobilePwd() {
        LogUtil.debug(TAG, "enter forgetMobilePwd");
        // With no network, nothing is registered and no flow starts; only a toast is shown.
        if (!NetworkUtil.isNetworkAvailable(mContainer)) {
            ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.error_net_work));
            return;
        }
        // The receiver is registered before the flow is launched, so a result broadcast cannot
        // arrive before anyone is listening.
        registResultReceiver();
        // true marks a reset of a forgotten password.
        setMobilePwd(true);
    }

    @Override
    public void gotoSetMobilePwd() {
        LogUtil.debug(TAG, "enter gotoSetMobilePwd");
        if (!NetworkUtil.isNetworkAvailable(mContainer)) {
            ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.error_net_work));
            return;
        }
        registResultReceiver();
        // false marks setting a password for the first time.
        setMobilePwd(false);
    }

    @Override
    public void modifyMobilePwd() {
        LogUtil.debug(TAG, "enter modifyMobilePwd");
        if (!NetworkUtil.isNetworkAvailable(mContainer)) {
            ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.error_net_work));
            return;
        }
        registResultReceiver();
        // Modification goes through a confirmation flow tagged with the same caller string, so its
        // result also reaches SetResultReceiver.
        QcoinUtil.gotoMobilePwdConfirm(mContainer,
                PayConfig.userId,
                PayConfig.accessToken,
                PayConfig.appKey,
                "man_is_caller");
    }

    /**
     * ifReset separates resetting (true) from first-time setting (false). The "man_is_caller"
     * string must match the receiver's action suffix, and the last argument is passed empty.
     */
    private void setMobilePwd(boolean ifReset) {
        QcoinUtil.setMobilePwd(mContainer,
                PayConfig.userId,
                PayConfig.accessToken,
                PayConfig.appKey,
                ifReset,
                "man_is_caller",
                "");
    }

    @Override
    public void onDestroy() {
        // Covers flows whose result never arrived; unregistResultReceiver does nothing when no
        // receiver is held.
        unregistResultReceiver();
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void goBack() {
        // A user exit always reports PC code 1400 with the user-exit message, replacing any
        // earlier error in mErrorModel.
        mErrorModel.channel = BlankAct.ErrorChannel.PC;
        mErrorModel.pcErrorCode = Integer.toString(1400);
        mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_exit);
        handleExit();
    }

    @Override
    public void onFinish() {
        if (mMainPage != null) {
            mMainPage.release();
        }
        if ((mMainPage != null) && (mMainPage.isLoading() == true)) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public void handleExit() {
        LogUtil.debug(TAG, "handleExitSDK hasMP : " + PayConfig.hasMobilePwd);
        Intent intent = new Intent();
        // Maps hasMobilePwd to a state code: "Y" gives 700, "N" gives 800, and anything else,
        // including null, gives 900.
        intent.putExtra("man_state",
                "Y".equals(PayConfig.hasMobilePwd) ?
                        700 : "N".equals(PayConfig.hasMobilePwd) ?
                        800 : 900);
        PPUtils.putErrorExtras(intent, mErrorModel);
        PPUtils.sendActionBroadcast(mContainer, intent, mCaller);
        // Finishes the flow from the tag captured in onCreate, passing "N" as the second argument
        // where the set flows pass mModel.getKeepStart().
        QcoinActivity.finishFlow(mStartTag, "N");
    }

    /**
     * 接收设置密码提交结果通知的广播。
     *
     */
    private class SetResultReceiver extends BroadcastReceiver {
        /**
         * Receives one set or reset result: it copies the error codes, picks the channel, then
         * either exits on PC code 1008 or toasts according to set_state.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extra = intent.getExtras();
            // getInt returns 0 when set_state is missing, which lands in the unknown-state branch
            // below.
            int setState = extra.getInt("set_state");

            // All three fields are overwritten, so a missing key becomes null and clears any
            // earlier value.
            mErrorModel.pcErrorCode = extra.getString("pc_error_code");
            mErrorModel.ucErrorCode = extra.getString("uc_error_code");
            mErrorModel.errorMsg = extra.getString("error_msg");
            LogUtil.debug(TAG, "SetResultReceiver setState " + setState);
            LogUtil.debug(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.pcErrorCode);
            LogUtil.debug(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.ucErrorCode);
            LogUtil.debug(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.errorMsg);
            // The PC code wins when both codes are present; if both are empty, the previous
            // channel is kept.
            if (!TextUtils.isEmpty(mErrorModel.pcErrorCode)) {
                mErrorModel.channel = BlankAct.ErrorChannel.PC;
            } else if (!TextUtils.isEmpty(mErrorModel.ucErrorCode)) {
                mErrorModel.channel = BlankAct.ErrorChannel.UC;
            }
            // PC code 1008 ends the whole flow at once, skipping the toast, the state update and
            // the unregister below; onDestroy unregisters later.
            if ("1008".equals(mErrorModel.pcErrorCode)) {
                handleExit();
                return;
            }
            // 300 and 400 mean set and reset success and flip hasMobilePwd to "Y", which
            // handleExit later reports as 700; only the set case also updates the page.
            if (setState == 300) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.set_mobile_pwd_succ_toast));
                LogUtil.debug(TAG, "SET_PWD_SUCCESS.");
                PayConfig.hasMobilePwd = "Y";
                mMainPage.setHasMobilePwd(true);
            } else if (setState == 400) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.reset_mobile_pwd_succ_toast));
                LogUtil.debug(TAG, "RESET_PWD_SUCCESS.");
                PayConfig.hasMobilePwd = "Y";
            } else if (setState == 500) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.set_mobile_pwd_fail_toast));
                LogUtil.debug(TAG, "SET_PWD_FAIL.");
            } else if (setState == 600) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.reset_mobile_pwd_fail_toast));
                LogUtil.debug(TAG, "RESET_PWD_FAIL.");
            } else if (setState == 1900) {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.error_net_work));
                LogUtil.debug(TAG, "ERROR_NET_WORK.");
            } else {
                ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.set_mobile_pwd_unknown_toast));
                LogUtil.debug(TAG, "未知情况.");
            }
            // Unregistering after one result means each launch handles exactly one result; the
            // next action registers again.
            unregistResultReceiver();
        }
    }

    private void registResultReceiver() {
        try {
            // The action is the package name with "man_is_caller" appended directly, with no
            // separator.
            IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "man_is_caller");
            if (mSetReceiver == null) {
                mSetReceiver = new SetResultReceiver();
            }
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps out broadcasts from other apps.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContainer.registerReceiver(mSetReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContainer.registerReceiver(mSetReceiver, filter);
            }
            LogUtil.debug(TAG, "registResultReceiver succ.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregistResultReceiver() {
        LogUtil.debug(TAG,"enter unregistResultReceiver");
        if (mSetReceiver != null) {
            try {
                mContainer.unregisterReceiver(mSetReceiver);
                // The reference is cleared only after a successful unregister, so a failed attempt
                // keeps it for the next call.
                mSetReceiver = null;
                LogUtil.debug(TAG,"unregistResultReceiver succ.");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

}
