/*
 * Final result page of the set flow: leaving it by back or by exit sends a success broadcast to
 * the caller and finishes the flow, using the SetMPProcessModel read from the intent. Nothing here
 * reports an error.
 */
package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.listener.MimaSetResultListener;
import com.zentero.qcoinpay.payview.page.MimaSetResultPage;
import com.zentero.qcoinpay.utils.BroadcastUtil;

public class MimaSetResultAct implements ActView, MimaSetResultListener {
    private MimaSetResultPage mMainPage;
    private SetMPProcessModel mModel;
    private QcoinActivity mContainer;

    public MimaSetResultAct(QcoinActivity container) {
        mContainer = container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mMainPage = new MimaSetResultPage(mContainer, this);
        mContainer.setContentView(mMainPage.getRootView());
        Bundle bundle = mContainer.getIntent().getExtras();
        // The model is the only value read from the intent; handleExit uses its reset flag,
        // caller, start tag and keep-start value.
        mModel = (SetMPProcessModel) bundle.getParcelable("set_mp_process_model");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves at once, with no popup or keyboard handling as the earlier steps have.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Scrolls to the top 200 ms after resume; a configuration change does the same.
        autoScrollToTop(200);
    }

    @Override
    public void goBack() {
        handleExit();
    }

    @Override
    public void onFinish() {
        if ((mMainPage != null) && (mMainPage.isLoading() == true)) {
            mMainPage.hideLoading();
        }
    }

    @Override
    public void handleExit() {
        // Success is broadcast on every exit from this page, since reaching it means the password
        // was set.
        BroadcastUtil.sendSuccess(mContainer, mModel.isReset(), mModel.getCaller());
        QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        mMainPage.onConfigurationChanged(newConfig);
        autoScrollToTop(200);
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

}
