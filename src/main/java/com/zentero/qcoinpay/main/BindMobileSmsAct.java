/*
 * Runs the SMS-code step of binding a mobile number. onCreate reads the intent extras and the
 * SetMPProcessModel, registers an SMS receiver and builds BindMobileSmsPage, which calls back
 * clickRequestSMSCode and clickVerifySMSCode. Each click goes either through UserConnection or
 * through QcoinHttpClient, chosen by whether the "if_uc_code" extra is "Y". Incoming SMS bodies
 * are parsed with the code length the server reported, and the result is typed into the page. A
 * verified code either opens MimaSetAct or shows a success toast and ends the flow; failures and
 * back presses fill mErrorModel, which handleExit may broadcast.
 */
package com.zentero.qcoinpay.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.net.HttpManager;
import com.zentero.framework.net.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinHttpClient;
import com.zentero.qcoinpay.QcoinSession;
import com.zentero.qcoinpay.callback.BindMobileSmsCallback;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.common.UrlConfig;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.payview.page.BindMobileSmsPage;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.zentero.qcoinpay.utils.BroadcastUtil;
import com.zentero.qcoinpay.utils.PPUtils;
import com.zentero.qcoinpay.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMobileSmsAct implements ActView, BindMobileSmsCallback {
	private static final String TAG = "BindMobileSmsAct";
	private LoginInfo mInfo;
	/**
	 * Copied from the process model in onCreate.
	 */
	public boolean isReset = false;
	private QcoinActivity mContainer;
	/**
	 * ifCanBack "Y" makes handleExit only finish the container. mIfUCCode "Y" selects the
	 * UserConnection path. mMobile starts from the "phone_num" extra and is overwritten by the
	 * number a code is requested for; both verify paths send mMobile.
	 */
	private String ifCanBack, mMobile, mIfUCCode;
	public String bindSmsLabel;
	/**
	 * Defaults to true when the extra is absent. It decides whether success opens the password
	 * page or ends the flow, and whether exit sends an error or an exit broadcast.
	 */
	private boolean ifSetPassword;
	private SetMPProcessModel mModel;
	private MessageReceivedManager mMessageReceivedManager;
	public static final String RECEIVE_MESSAGE = "android.provider.Telephony.SMS_RECEIVED";
	/**
	 * Keeps registration and unregistration paired, so the receiver is never registered twice or
	 * unregistered while not registered.
	 */
	private boolean isSMSReceiverReg;
	private ToastDialog toastDialog;
	/**
	 * Bound to the thread that constructs this object; dismissRunable is posted here.
	 */
	private Handler handler = new Handler();
	/**
	 * Runs after the delay set in handleSetSucc: it sends the success broadcast to the caller,
	 * then ends the flow.
	 */
	private Runnable dismissRunable = new Runnable() {
		@Override
		public void run()
		{
			BroadcastUtil.sendSuccessBroadcast(mContainer, mModel.getCaller());
			QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
			handler.removeCallbacks(this);
		}
	};
	// 短信验证码的长度
	private int mMessageLength = -1;
	/**
	 * One instance is reused. Each failure overwrites source, code and message, so handleExit
	 * sends whatever was recorded last.
	 */
	private ErrorModel mErrorModel;
	private BindMobileSmsPage mMainPage;

	public BindMobileSmsAct(QcoinActivity container) {
		mContainer = container;
		mErrorModel = new ErrorModel();
		this.isSMSReceiverReg = false;
	}

	/**
	 * Shared by both request paths. The UC path sets mMessageLength to 6 first; the HTTP path
	 * sets the page's captcha length again afterwards.
	 */
	private void handleRequestSMSCodeSuccess() {
		ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.request_sms_success));
		mMainPage.onRequestSmsCodeSuccess();
		mMainPage.setCaptchaLength(mMessageLength);
	}

	private void handleRequestSMSCodeError() {
		mMainPage.onRequestSmsCodeError();
	}

	private void handleStartRequestSMSCode() {
		mMainPage.onStartRequestSmsCode();
	}

	private void handleSMSCodeAutoInput(String code) {
		ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.sms_auto_input));
		mMainPage.setSmsCode(code);
	}

	/**
	 * Opens a new QcoinActivity hosting MimaSetAct, handing over the verify token and the same
	 * process model so the next page continues this flow.
	 */
	private void gotoSetMobilePwd(String token) {
		Intent i = new Intent(mContainer, QcoinActivity.class);
		i.putExtra("verify_code_token", token);
		i.putExtra("pagetype", MimaSetAct.class.getName());
		i.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(i);
	}

	/**
	 * Same as gotoSetMobilePwd, but without a token, because the UC verify callback yields none.
	 */
	private void gotoSetMobilePwdUC() {
		Intent i = new Intent(mContainer, QcoinActivity.class);
		i.putExtra("pagetype", MimaSetAct.class.getName());
		i.putExtra("set_mp_process_model", mModel);
		mContainer.startActivity(i);
	}

	/**
	 * The dialog is built with a 10000 ms duration, but dismissRunable ends the flow after 3000
	 * ms. onFinish and onDestroy remove the callback and dismiss the dialog if the screen goes
	 * away first.
	 */
	private void handleSetSucc() {
		Drawable drawable =
				ThemeManager.getInstance(mContainer).getDrawable(1073741836);
		ToastDialog.Builder mFloatBuilder = new ToastDialog.Builder(mContainer);
		toastDialog =
				mFloatBuilder.setMessage(ErrorMessages.get(ErrorMessages.ErrorCode.bind_mobile_success)).setIcon(drawable)
						.setDuration(10000L).create();
		toastDialog.show();
		handler.postDelayed(dismissRunable, 3000);
	}

	@Override
	public void clickRequestSMSCode(String mobile) {
		// Only an exact "Y" selects UC; null or any other value goes to the HTTP path.
		if ("Y".equals(mIfUCCode)) {
			requestSMSCodeFromUC(mobile);
		}
		else {
			requestSMSCodeFromQCoin(mobile);
		}
	}

	private void requestSMSCodeFromUC(String mobile) {
		handleStartRequestSMSCode();
		mMobile = mobile;
		final UserConnection user = new UserConnection(mContainer);

		user.sendSmsCode(mobile, new UserConnection.ResultCallBack() {
			@Override
			public void onSucess() {
				// The UC path fixes the captcha length at 6 instead of taking it from a response.
				mMainPage.setCaptchaLength(6);
				mMessageLength = 6;
				handleRequestSMSCodeSuccess();
			}

			@Override
			public void onError(int errorCode, String errorMsg) {
				handleRequestSMSCodeError();
				ToastUtils.show(mContainer, errorMsg);
			}
		});
	}

	private void requestSMSCodeFromQCoin(String mobile) {
		LogUtil.debug(TAG, "enter requestSMSCodeFromQCoin");
		handleStartRequestSMSCode();
		// Stored so the later verify request sends the same number that received the code.
		mMobile = mobile;
		final RequestParams params = new RequestParams();
		params.put("mobile", mobile);
		// The verify request sends the same "type" value, which pairs the two requests.
		params.put("type", "setyaphonepwd");
		final QcoinBaseResponseHandler requestSMSCodeHandler =
				new QcoinBaseResponseHandler() {
					@Override
					public void onSuccessed(JSONObject json) {
						// If "captcha_len" is missing or not an int, 0 is passed to the page and
						// mMessageLength keeps its previous value.
						int captcha_len = 0;
						try {
							captcha_len = json.getInt("captcha_len");
							mMessageLength = captcha_len;
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						LogUtil.debug(TAG, "短信申请成功");
						handleRequestSMSCodeSuccess();
						mMainPage.setCaptchaLength(captcha_len);

					}

					@Override
					public void onFailed(String code, String retype,
							String errmsg) {

						String tempMsg =
								ErrorMessages.get(ErrorMessages.ErrorCode.request_sms_failed);
						// An empty server message is replaced by the generic request-failed text
						// before it is stored and shown.
						if (TextUtils.isEmpty(errmsg)) {
							errmsg = tempMsg;
						}
						handleRequestSMSCodeError();
						mErrorModel.channel = BlankAct.ErrorChannel.PC;
						mErrorModel.errorMsg = errmsg;
						mErrorModel.pcErrorCode = code;
						// Code "1008" is shown with mode "3" and every other code with mode "2";
						// the verify failure uses the same split.
						if ("1008".equals(code)) {
							mMainPage.showError(retype, "3", errmsg);
						}
						else {
							mMainPage.showError(retype, "2", errmsg);
						}
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						handleRequestSMSCodeError();
						ToastUtils.show(mContainer, errorMsg);
					}
				};

		new QcoinHttpClient(mContainer).sendRequest(UrlConfig.REQUEST_SMS_CODE, params, requestSMSCodeHandler);
	}

	@Override
	public void clickVerifySMSCode(String code) {
		// An empty code is rejected locally with a toast, and no request is sent.
		if (TextUtils.isEmpty(code)) {
			ToastUtils.show(mContainer, ErrorMessages.get(ErrorMessages.ErrorCode.empty_set_identify));
			return;
		}
		if ("Y".equals(mIfUCCode)) {
			verifySMSCodeFromUC(code);
		}
		else {
			verifySMSCodeFromQCoin(code);
		}
	}

	private void verifySMSCodeFromUC(String code) {
		LogUtil.debug(TAG, "enter verifySMSCodeFromUC");
		mMainPage.showLoading();
		PPUtils.hideSoftInput(mContainer);
		UserConnection user = new UserConnection(mContainer);
		// Loads the session credentials into mInfo before the call. On success, mInfo's values are
		// written back to QcoinSession.Account.
		mInfo.qid = QcoinSession.Account.qid;
		mInfo.tCookie = QcoinSession.Account.tCookie;
		mInfo.qCookie = QcoinSession.Account.qCookie;
		user.bindPhone(mMobile, mInfo, code,
				new UserConnection.ResultCallBack() {
					@Override
					public void onSucess() {
						QcoinSession.Account.qid = mInfo.qid;
						QcoinSession.Account.qCookie = mInfo.qCookie;
						QcoinSession.Account.tCookie = mInfo.tCookie;
						mMainPage.hideLoading();
						// When a password still has to be set, go to MimaSetAct; otherwise show
						// the success toast and end the flow.
						if (ifSetPassword) {
							gotoSetMobilePwdUC();
						}
						else {
							handleSetSucc();
						}
					}

					@Override
					public void onError(int errorCode, String errorMsg) {
						String temp = errorMsg;
						// Falls back to the generic wrong-code text when UserConnection gives no
						// message.
						if (TextUtils.isEmpty(errorMsg)) {
							temp =
									ErrorMessages.get(ErrorMessages.ErrorCode.error_set_identify);
						}
						else {
							temp = errorMsg;
						}
						ToastUtils.show(mContainer, temp);
						mMainPage.hideLoading();
					}
				});
	}

	private void verifySMSCodeFromQCoin(String code) {
		LogUtil.debug(TAG, "enter verifySMSCodeFromQCoin");
		mMainPage.showLoading();
		PPUtils.hideSoftInput(mContainer);
		RequestParams params = new RequestParams();
		params.put("mobile", mMobile);
		params.put("type", "setyaphonepwd");
		params.put("captcha_code", code);
		new QcoinHttpClient(mContainer).sendRequest(UrlConfig.VERIFY_SMS_CODE, params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onSuccessed(JSONObject json) {
						// If "token" is missing, the token stays null and gotoSetMobilePwd still
						// runs with a null extra.
						String token = null;
						mMainPage.hideLoading();
						try {
							token = json.getString("token");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						gotoSetMobilePwd(token);
					}

					@Override
					public void onFailed(String code, String retype,
							String errmsg) {
						LogUtil.debug(TAG, "enter onFailed");
						mMainPage.hideLoading();
						String tempMsg =
								ErrorMessages.get(ErrorMessages.ErrorCode.error_set_identify);
						if (TextUtils.isEmpty(errmsg)) {
							errmsg = tempMsg;
						}
						mErrorModel.channel = BlankAct.ErrorChannel.PC;
						mErrorModel.errorMsg = errmsg;
						mErrorModel.pcErrorCode = code;
						if ("1008".equals(code)) {
							mMainPage.showError(retype, "3", errmsg);
						}
						else {
							mMainPage.showError(retype, "2", errmsg);
						}
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						LogUtil.debug(TAG, "enter onNetWorkError");
						mMainPage.hideLoading();
						ToastUtils.show(mContainer, errorMsg);
					}
				});
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		mMainPage.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView below, because window features are requested before
		// content is set.
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = mContainer.getIntent();
		Bundle bundle = i.getExtras();
		mMobile = bundle.getString("phone_num");
		ifCanBack = bundle.getString("backto_bindmb");
		mIfUCCode = bundle.getString("if_uc_code");
		ifSetPassword = bundle.getBoolean("if_set_password", true);

		bindSmsLabel = bundle.getString("bind_mobile_sms_label");
		mModel =
				(SetMPProcessModel) bundle
						.getParcelable("set_mp_process_model");
		isReset = mModel.isReset();
		// Registered once per screen and unregistered only in onDestroy, so codes can still arrive
		// while a later page is on top.
		myRegitsterBroadcast();

		// 对手机号加以掩码
		String newMobile = null;
		// Example: "12345678901" becomes "123****8901" (first three characters, four stars, then
		// everything from index 7). Numbers shorter than 11 characters leave newMobile null.
		if (mMobile != null && mMobile.length() >= 11) {
			newMobile =
					new StringBuilder(String.valueOf(mMobile.substring(0, 3)))
							.append("****").append(mMobile.substring(7))
							.toString();
		}

		mMainPage =
				new BindMobileSmsPage(mContainer, this,
						mMobile, newMobile);
		mContainer.setContentView(mMainPage.getRootView());
		mMainPage.onShow();
		// Created only here; verifySMSCodeFromUC fills and reads it.
		mInfo = new LoginInfo();
	}

	/**
	 * Safe to call repeatedly: the receiver is created once and registered only while the flag is
	 * false. A failure is logged and leaves the flag false, so a later call tries again.
	 */
	public void myRegitsterBroadcast() {
		LogUtil.debug(TAG, "enter myRegitsterBroadcast()");
		if (mMessageReceivedManager == null) {
			try {
				mMessageReceivedManager = new MessageReceivedManager();
			} catch (Exception e) {
				LogUtil.debug(TAG, "new MessageReceivedManager failed.");
			}
		}
		if (mMessageReceivedManager != null && !isSMSReceiverReg) {
			try {
				IntentFilter filter = new IntentFilter(RECEIVE_MESSAGE);
				mContainer.registerReceiver(mMessageReceivedManager, filter);
				isSMSReceiverReg = true;
				LogUtil.debug(TAG, "register MessageReceivedManager success.");
			} catch (Exception e) {
				LogUtil.debug(TAG, "register MessageReceivedManager failed.");
			}
		}
	}

	/**
	 * Does not unregister the SMS receiver; only onDestroy does that.
	 */
	@Override
	public void onFinish() {
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		if (mMainPage != null) {
			mMainPage.release();
		}
		if (mMainPage != null && mMainPage.isLoading()) {
			mMainPage.hideLoading();
		}
	}

	@Override
	public void onDestroy() {
		// Stops a pending flow-ending success callback from firing after the screen is destroyed.
		handler.removeCallbacks(dismissRunable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
		myUnRegisterBroadcast();
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	/**
	 * Clearing the reference lets myRegitsterBroadcast create a new receiver later. If
	 * unregisterReceiver throws, the reference and the flag both stay set.
	 */
	public void myUnRegisterBroadcast() {
		LogUtil.debug(TAG, "enter myUnRegisterBroadcast()");
		if (mMessageReceivedManager != null && isSMSReceiverReg) {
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

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first key event of a press, ignoring auto-repeats, and always
		// consumes Back.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			// While a request is loading, Back cancels it and records code 1300 but stays on the
			// page; a further press goes on to the popup or exit branches.
			if (mMainPage != null && mMainPage.isLoading()) {
				mMainPage.hideLoading();
				HttpManager.cancelRequests(mContainer);
				mErrorModel.channel = BlankAct.ErrorChannel.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_cancel_loading);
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

	/**
	 * Records code 1400 with the user-exit text before handleExit, so any error broadcast carries
	 * it.
	 */
	@Override
	public void goBack() {
		mErrorModel.channel = BlankAct.ErrorChannel.PC;
		mErrorModel.pcErrorCode = Integer.toString(1400);
		mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_exit);
		handleExit();
	}

	@Override
	public void handleExit() {
		// "Y" closes only this container with no broadcast; any other value broadcasts and ends
		// the whole flow by start tag.
		if ("Y".equals(ifCanBack)) {
			mContainer.finish();
		}
		else {
			// With ifSetPassword, the error broadcast carries mErrorModel and the reset flag;
			// otherwise a plain exit broadcast is sent.
			if (ifSetPassword) {
				BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, mModel.isReset(),
						mModel.getCaller());
			}
			else {
				BroadcastUtil.sendExitBroadcast(mContainer, mModel.getCaller());
			}
			QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
		}
	}

	/**
	 * An inner class, not static, so it can read mMessageLength and call handleSMSCodeAutoInput on
	 * this instance.
	 */
	public class MessageReceivedManager extends BroadcastReceiver {
		private String logTag = "MyReceivedManagerPWP";

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every Exception and OutOfMemoryError is caught and logged, so a malformed broadcast
			// never escapes onReceive.
			try {
				LogUtil.debug("TAG", "MessageReceivedManager onReceive");
				if (intent.getAction().equals(RECEIVE_MESSAGE)) {
					// 处理短信
					Bundle bundle = intent.getExtras();
					// "pdus" holds one byte[] per PDU; a null or empty array is skipped.
					Object messages[] = (Object[]) bundle.get("pdus");
					if (messages != null && messages.length > 0) {
						LogUtil.debug(logTag, "pdus.length is : " + messages.length);
						SmsMessage smsMessage[] =
								new SmsMessage[messages.length];
						// Each PDU becomes its own SmsMessage, so a multipart SMS is parsed one
						// part at a time.
						for (int n = 0; n < messages.length; n++) {
							smsMessage[n] =
									SmsMessage.createFromPdu((byte[]) messages[n]);
						}

						// 获取短信内容
						for (SmsMessage msg : smsMessage) {
							String message = msg.getMessageBody();
							LogUtil.debug(logTag, "get message content");
							// 对内容进行处理
							String smsCode = PPUtils.SmsFilter.getSmsVerifyCode(context,
									message, mMessageLength);
							// Every part whose body yields a code fills the field, so a later
							// match replaces an earlier one.
							if (smsCode != null) {
								handleSMSCodeAutoInput(smsCode);
							}
						}
					}
				}
				else {
					LogUtil.debug(logTag, "not our message.");
				}

			} catch (Exception e) {
				LogUtil.error(logTag, "Exception", e);
			} catch (OutOfMemoryError e) {
				LogUtil.debug(logTag, "catch OutOfMemoryError");
			}
		}
	}

}
