/*
 * Second step of setting a mobile password: the user re-enters the password, and the entry is sent
 * to the set-password URL together with the first entry, the original password and an optional
 * verify-code token. On success a toast dialog appears, and 3 s later success is broadcast to the
 * caller and the whole flow finishes. A server failure is shown on the page and recorded in
 * mErrorModel; a network error is toasted. Back closes only this step, while handleExit reports
 * mErrorModel and closes the flow. Both teardown methods remove the shared dismissRunable so it
 * cannot fire after the page is gone.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpClient;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.UrlConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaSetConfirmListener;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.payview.page.MimaSetConfirmPage;
import com.zentero.qcoinpay.utils.BroadcastUtil;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONObject;

public class MimaSetConfirmAct implements ActView, MimaSetConfirmListener {
    private MimaSetConfirmPage mMainPage;
    private QcoinActivity mContainer;
    private String mMobilePwd;
    private String mVerifyCodeToken;
    private SetMPProcessModel mModel;
    private static final String TAG = "MimaSetConfirmAct";
    /**
     * A single handler, so the delayed dismissRunable can be removed again in onDestroy and
     * onFinish.
     */
    private Handler handler = new Handler();
    /**
     * Set only on success and dismissed on teardown.
     */
    private ToastDialog toastDialog;
    private ErrorModel mErrorModel;

    public MimaSetConfirmAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetConfirmPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());
        Bundle bundle = mContainer.getIntent().getExtras();
        mMobilePwd = bundle.getString("mobile_pwd");
        mVerifyCodeToken = bundle.getString("verify_code_token");
        mModel = (SetMPProcessModel) bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((mMainPage != null)
                    && (mMainPage.isLoading() == true)) {
                // showing loading dialog
                mMainPage.hideLoading();
                // Cancelling the request records PC code 1300 and the user-cancel message but
                // stays on this page.
                com.zentero.framework.net.HttpManager.cancelRequests(mContainer);
                mErrorModel.channel = BlankAct.ErrorChannel.PC;
                mErrorModel.pcErrorCode = Integer.toString(1300);
                mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_cancel_loading);
            } else if ((mMainPage != null) && (mMainPage.isPopupShowing() == true)) {
                // showing confirm dialog
                mMainPage.dismissPopup();
            } else if ((mMainPage != null) && (mMainPage.isKeyboardShowing() == true)) {
                // showing soft keyboard
                mMainPage.hideKeyboard();
            } else {
                // showing this page
                goBack();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        // Removing the pending callback stops the delayed success broadcast and finishFlow from
        // running after the page is destroyed.
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // Skips the automatic scroll and keyboard while a request is in progress or the keyboard
        // is already up.
        if (!mMainPage.isLoading() && (!mMainPage.isKeyboardShowing())) {
            autoScrollToTop(200);
            autoShowKeyBoard(200);
        }
    }

    @Override
    public void goBack() {
        // Closes only this activity, which returns to the entry step; nothing is broadcast.
        mContainer.finish();
    }

    @Override
    public void onFinish() {
        handler.removeCallbacks(dismissRunable);
        if (toastDialog != null) {
            toastDialog.dismiss();
        }
        if (mMainPage != null) {
            mMainPage.release();
        }
        if ((mMainPage != null) && (mMainPage.isLoading() == true)) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public void handleExit() {
        BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
        // Layout is rebuilt for the new configuration, then scrolled to the top after 200 ms.
        mMainPage.updateLayout(newConfig);
        autoScrollToTop(200);
    }

    @Override
    public void clickSetMobilePwd(String phonePwd, String phonePwdOrgi) {
        // Loading is shown before the request, so a back press during it cancels the request
        // through onKeyDown.
        mMainPage.showLoading();
        LogUtil.debug(TAG, "enter clickSetMobilePwd");
        LogUtil.debug(TAG, "ifReset : " + mModel.isReset());
        RequestParams params = new RequestParams();
        params.put("type", "setyaphonepwd");
        params.put("phonepwd_orgi", phonePwdOrgi);
        // phonepwd is the entry from the first step and re_phonepwd is the repeated entry from
        // this page.
        params.put("phonepwd", mMobilePwd);
        params.put("re_phonepwd", phonePwd);
        // The token is sent only when non-empty; otherwise the key is left out.
        if (!TextUtils.isEmpty(mVerifyCodeToken)) {
            params.put("token", mVerifyCodeToken);
        }
        // reset_flag is "Y" for a reset and "N" for a first-time set.
        params.put("reset_flag", mModel.isReset() ? "Y" : "N");

        QcoinHttpClient config = new QcoinHttpClient(mContainer);
        config.sendRequest(UrlConfig.SET_MOBILE_PWD_URL,
                params,
                new QcoinBaseResponseHandler() {

                    @Override
                    public void onSuccessed(JSONObject response) {
                        mMainPage.hideLoading();
                        LogUtil.debug(TAG, "clickSetMobilePwd record is : " + response.toString());
                        // The success path does not touch mErrorModel; handleSetSucc ends the flow
                        // later.
                        handleSetSucc();
                    }

                    @Override
                    public void onFailed(String resultCode, String results, String errorMsg) {
                        LogUtil.debug(TAG, "onFailed result_code : " + resultCode);
                        mMainPage.hideLoading();
                        String errorConfirm = ErrorMessages.get(ErrorMessages.ErrorCode.set_mobile_pwd_fail);
                        // Falls back to the generic set-failure message when the server sends
                        // none.
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = errorConfirm;
                        }
                        mErrorModel.channel = BlankAct.ErrorChannel.PC;
                        mErrorModel.errorMsg = errorMsg;
                        mErrorModel.pcErrorCode = resultCode;
                        // Result code 1008 uses display mode "3", and every other code uses "2";
                        // the page interprets both modes.
                        if ("1008".equals(resultCode)) {
                            mMainPage.showError(results, "3", errorMsg);
                        } else {
                            mMainPage.showError(results, "2", errorMsg);
                        }
                    }

                    @Override
                    public void onNetWorkError(int code, String errorMessage) {
                        mMainPage.hideLoading();
                        mErrorModel.channel = BlankAct.ErrorChannel.PC;
                        mErrorModel.errorMsg = errorMessage;
                        mErrorModel.pcErrorCode = Integer.toString(code);
                        // A network error is only toasted and recorded, and the page stays open
                        // for a retry.
                        ToastUtils.show(mContainer, errorMessage);
                    }
                });
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootView();
    }

    private void autoScrollToTop(int time) {
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainPage.scrollToTop();
            }
        }, time);
    }

    private void autoShowKeyBoard(int time) {
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainPage.showKeyboard();
            }
        }, time);
    }

    private void handleSetSucc() {
        // Icon drawable is loaded from the theme by numeric id.
        Drawable drawable = com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(mContainer).getDrawable(1073741836);
        toastDialog = new ToastDialog.Builder(mContainer)
                .setMessage(ErrorMessages.get(ErrorMessages.ErrorCode.set_mobile_pwd_succ_toast))
                .setIcon(drawable).setDuration(10000L).create();
        toastDialog.show();
        // Posted on the shared handler so teardown can cancel it.
        handler.postDelayed(dismissRunable, 3000);
    }

    private Runnable dismissRunable = new Runnable() {
        @Override
        public void run() {
            // Success is broadcast only here, after the delay, and then the whole flow finishes.
            BroadcastUtil.sendSuccess(mContainer, mModel.isReset(), mModel.getCaller());
            QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
            handler.removeCallbacks(this);
        }
    };

}
