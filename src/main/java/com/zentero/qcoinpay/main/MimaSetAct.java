/*
 * First step of setting a mobile password: shows the entry page and, once the user enters a
 * password, opens the confirmation step. It reads the verify-code token and the SetMPProcessModel
 * from the launching intent and forwards both unchanged, together with the entered password, to a
 * new QcoinActivity hosting MimaSetConfirmAct. Leaving with back reports a user-exit error to the
 * model's caller through BroadcastUtil and finishes the flow from the model's start tag.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.listener.MimaSetListener;
import com.zentero.qcoinpay.payview.page.MimaSetPage;
import com.zentero.qcoinpay.utils.BroadcastUtil;

public class MimaSetAct implements ActView, MimaSetListener {
    private MimaSetPage mMainPage;
    private SetMPProcessModel mModel;
    private QcoinActivity mContainer;
    /**
     * May stay null; the confirm step adds the token to its request only when it is non-empty.
     */
    private String mVerifyCodeToken = null;
    private ErrorModel mErrorModel;

    public MimaSetAct(QcoinActivity container) {
        mContainer = container;
        mErrorModel = new ErrorModel();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());
        Bundle bundle = mContainer.getIntent().getExtras();
        mVerifyCodeToken = bundle.getString("verify_code_token");
        // The model carries the reset flag, caller, start tag and keep-start value that handleExit
        // reads.
        mModel = (SetMPProcessModel) bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first dismisses a popup, then hides the keyboard, and only then leaves the
        // flow.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ((mMainPage != null) && (mMainPage.isPopupShowing() == true)) {
                mMainPage.dismissPopup();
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
    public void gotoConfirmMobilePwd(String mobilePwd) {
        Intent it = new Intent(mContainer, QcoinActivity.class);
        it.putExtra("mobile_pwd", mobilePwd);
        it.putExtra("verify_code_token", mVerifyCodeToken);
        // Names MimaSetConfirmAct as the page type; that step's onCreate reads the same extra keys
        // set here.
        it.putExtra("pagetype", MimaSetConfirmAct.class.getName());
        it.putExtra("set_mp_process_model", mModel);
        mContainer.startActivity(it);
    }

    @Override
    public void onDestroy() {
        if (mMainPage != null) {
            mMainPage.release();
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
        // The page is refreshed with false, and the keyboard is shown 200 ms later rather than
        // right away.
        mMainPage.refresh(false);
        Handler han = new Handler();
        han.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMainPage.showKeyboard();
            }
        }, 200);
    }

    @Override
    public void goBack() {
        mErrorModel.channel = BlankAct.ErrorChannel.PC;
        // Back reports user exit as PC code 1400 before the flow is closed.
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
        BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
        // Start tag and keep-start come from the model, so the whole flow closes, not just this
        // step.
        QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
    }

    @Override
    public ViewGroup getRootViewGroup() {
        return mMainPage.getRootView();
    }

}
