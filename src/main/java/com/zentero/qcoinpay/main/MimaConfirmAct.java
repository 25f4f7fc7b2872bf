/*
 * Obtains a token for the "modifyyaphonepwd" action through a TokenKeyboardView, then opens
 * MimaSetAct with that token. onCreate reads qid and cookies from the intent and builds a
 * SetMPProcessModel with fixed values and the container's start tag. getToken shows loading, and
 * mVerifyMobilePwdHandler hides it on every outcome. Code "1008" shows an error and ends the flow;
 * other server errors stay on the page. Network errors broadcast the error and end the flow.
 * onResume unlocks input and raises the keyboard after a short delay.
 */
package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.callback.MimaConfirmCallback;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.page.MimaConfirmPage;
import com.zentero.qcoinpay.utils.BroadcastUtil;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MimaConfirmAct implements ActView, MimaConfirmCallback {
	private QcoinActivity mContainer;
	/**
	 * Read from the intent in onCreate and passed to the keyboard's getToken call.
	 */
	private String qid, qcookie, tcookie;
	/**
	 * Set to fixed values in onCreate; mIfReset "Y" becomes the boolean reset flag in the error
	 * broadcast.
	 */
	private String mIfReset, keepstart, caller;
	private SetMPProcessModel model;
	private int mStartTag;
	private ErrorModel mErrorModel;
	private MimaConfirmPage mMainPage;
	private static final String TAG = "MimaConfirmAct";

	public MimaConfirmAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	/**
	 * Must be called after onCreate, since it uses mMainPage; the response arrives in
	 * mVerifyMobilePwdHandler.
	 */
	public void getToken(TokenKeyboardView vKeyboard) {
		mMainPage.showLoading();
		vKeyboard.getToken(mContainer, mVerifyMobilePwdHandler, "modifyyaphonepwd", qid,
				qcookie, tcookie);
	}

	/**
	 * Built when the object is constructed, but its callbacks touch mMainPage only when a response
	 * arrives, after onCreate has created the page.
	 */
	private QcoinBaseResponseHandler mVerifyMobilePwdHandler =
			new QcoinBaseResponseHandler() {
				@Override
				public void onSuccessed(JSONObject json) {
					String token = null;
					mMainPage.hideLoading();
					try {
						// If "token" is missing, the token stays null and navigation still happens
						// with a null extra.
						token = json.getString("token");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					gotoSetMobilePwd(token);
				}

				@Override
				public void onFailed(String code, String retype, String errmsg) {
					mMainPage.hideLoading();
					String tempMsg =
							ErrorMessages.get(ErrorMessages.ErrorCode.input_legal_pwd);
					if (TextUtils.isEmpty(errmsg)) {
						errmsg = tempMsg;
					}
					mErrorModel.channel = BlankAct.ErrorChannel.PC;
					mErrorModel.errorMsg = errmsg;
					mErrorModel.pcErrorCode = code;
					// Code "1008" shows mode "3" and then ends the flow through handleExit. All
					// other codes fall through to mode "2" and stay on the page for another try.
					if ("1008".equals(code)) {
						mMainPage.showError(retype, "3", errmsg);
						handleExit();
						return;
					}
					if (!"2545".equals(code)) {
						if ("2544".equals(code)) {

						}
					}
					mMainPage.showError(retype, "2", errmsg);
				}

				@Override
				public void onNetWorkError(int errorCode, String errorMsg) {
					mMainPage.hideLoading();
					LogUtil.debug(TAG, "onNetWorkError errorCode " + errorCode
							+ " errorMsg " + errorMsg);
					// Falls back to the set-password-failed text when no message is given. The int
					// code is stored as a string, and handleError(false) broadcasts the error and
					// ends the flow without a toast.
					String tempMsg =
							ErrorMessages.get(ErrorMessages.ErrorCode.request_setpwd_fail);
					if (TextUtils.isEmpty(errorMsg)) {
						errorMsg = tempMsg;
					}
					mErrorModel.channel = BlankAct.ErrorChannel.PC;
					mErrorModel.pcErrorCode = (new StringBuilder(String.valueOf(errorCode)))
							.toString();
					mErrorModel.errorMsg = errorMsg;
					handleError(false);
				}
			};

	private void gotoSetMobilePwd(String token) {
		Intent i = new Intent(mContainer, QcoinActivity.class);
		i.putExtra("verify_code_token", token);
		i.putExtra("pagetype", MimaSetAct.class.getName());
		i.putExtra("set_mp_process_model", model);
		mContainer.startActivity(i);
	}

	@Override
	public void gotoConfirmMobilePwd(String token) {
		Intent i = new Intent(mContainer, QcoinActivity.class);
		mContainer.startActivity(i);
	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {
		// Input is unlocked at once; the keyboard is shown 200 ms later through a Handler made on
		// the calling thread.
		mMainPage.setInputLocked(false);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				mMainPage.showKeyboard();
			}

		}, 200);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return mMainPage.getRootView();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		qid = mContainer.getIntent().getStringExtra("qid");
		qcookie = mContainer.getIntent().getStringExtra("qcookie");
		tcookie = mContainer.getIntent().getStringExtra("tcookie");
		// Carried in the model so later pages end the same flow this one belongs to.
		mStartTag = mContainer.getStartTag();
		mIfReset = "Y";
		caller = "man_is_caller";
		keepstart = "N";
		model = new SetMPProcessModel(mIfReset, caller, mStartTag, keepstart);
		mMainPage = new MimaConfirmPage(mContainer,
				this, this);
		mContainer.setContentView(mMainPage.getRootView());
	}

	@Override
	public void onFinish() {
		if (mMainPage != null) {
			mMainPage.release();
		}
		if (mMainPage != null && mMainPage.isLoading()) {
			mMainPage.hideLoading();
		}
	}

	@Override
	public void onDestroy() {
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// Back first hides the keyboard, then the popup, and only then exits; the event is
			// always consumed.
			if (mMainPage != null && mMainPage.isKeyboardShowing()) {
				mMainPage.hideKeyboard();
			}
			else if (mMainPage != null && mMainPage.isPopupShowing()) {
				mMainPage.dismissPopup();
			}
			else {
				goBack();
			}
			return true;
		}
		return false;
	}

	@Override
	public void goBack() {
		mErrorModel.channel = BlankAct.ErrorChannel.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_exit);
		handleError(false);
	}

	@Override
	public void handleExit() {
		// Ends the flow from the container's start tag without sending any broadcast.
		QcoinActivity.finishFlow(mContainer.getStartTag(), "N");
	}

	/**
	 * A toast appears only when asked for and the message is non-empty; the error broadcast and
	 * the flow teardown always follow.
	 */
	private void handleError(boolean showToast) {
		if (showToast) {
			if (!TextUtils.isEmpty(mErrorModel.errorMsg)) {
				ToastUtils.show(mContainer, mErrorModel.errorMsg);
			}
		}
		handleErrorBroadcast();
		QcoinActivity.finishFlow(mContainer.getStartTag(), "N");
	}

	private void handleErrorBroadcast() {
		BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, "Y".equals(mIfReset),
				caller);
	}
}
