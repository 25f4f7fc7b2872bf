/*
 * Hosts a web page in the pay container activity and turns leaving that page into a result for the
 * caller. getIntent packs the title, URL and JavaScript-object class name into the launching
 * intent, and onCreate reads them back with two flags and a SetMPProcessModel, builds a WapPage
 * and loads the URL. Back presses first hide the loading indicator, then try page history, and
 * only when the page cannot go back is a user exit reported. handleSetSucc shows a toast and
 * schedules mRunnable, which reports success and finishes the process; onPause cancels that
 * pending runnable and onResume posts it again, while onDestroy cancels it.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Window;

import com.zentero.framework.LogUtil;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.callback.BackNavigable;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.zentero.qcoinpay.common.ErrorMessages;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.payview.page.WapPage;
import com.zentero.qcoinpay.payview.customview.ToastDialog;
import com.zentero.qcoinpay.utils.BroadcastUtil;

/**
 * Act that shows a WAP page inside the pay container.
 */
public class WapAct implements ActView, BackNavigable {
	// tag
	private static final String TAG = "WapPayPage";
	private static final String KEY_TITLE = "title";
	private static final String KEY_URL = "url";
	/**
	 * Holds the class name of the JS object, not the class itself, since the intent carries it as
	 * a string.
	 */
	private static final String KEY_JS_OBJ = "jsobj";// js
	private static final String KEY_JS_OBJ_NAME = "jsobj_name";
	/**
	 * Read from the "wap_pass_param" extra; when true the page is loaded through loadUrlWithParam,
	 * which also receives mModel and this act.
	 */
	private boolean mPassParam = false;
	private WapPage wapPage;

	// QcoinActivity
	private QcoinActivity mContainer;

	// ErrorModel
	private ErrorModel mErrorModel;

	/**
	 * Read from the "if_set_password" extra; makes handleExit send a set-password result instead
	 * of an error result.
	 */
	private boolean mIfSetPassword = false;
	/**
	 * Parcelable from the launching intent; supplies the callback, result code and process range
	 * used on every exit path, so it is read only after onCreate has run.
	 */
	private SetMPProcessModel mModel;

	/**
	 * Created in the instance initializer, so it posts to the looper of the thread that constructs
	 * the act.
	 */
	private Handler mHandler;

	private Runnable mRunnable;

	private boolean mSuccPending = false;

	private ToastDialog toastDialog;

	{
		mHandler = new Handler();
		// reports success and closes the process once the toast has been shown
		mRunnable = new Runnable() {
			@Override
			public void run() {
				mSuccPending = false;
				BroadcastUtil.sendSuccessBroadcast(mContainer, mModel.getCaller());
				QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
				mHandler.removeCallbacks(mRunnable);
			}
		};
	}

	/**
	 * Constructor for WapAct
	 * 
	 * @param activity
	 */
	public WapAct(QcoinActivity activity) {
		this.mContainer = activity;
		this.mErrorModel = new ErrorModel();
	}

	/**
	 * Packs title, url and the js object into the intent.
	 * 
	 * @param intent
	 * @param title
	 * @param url
	 * @param jsobj
	 * @param jsObjName
	 * @return Intent
	 */
	public static Intent getIntent(Intent intent, String title, String url,
			Class jsobj, String jsObjName) {
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_URL, url);
		// A null class is stored as a null extra, which then reaches the page load as a null JS
		// object name.
		intent.putExtra(KEY_JS_OBJ, jsobj == null ? null : jsobj.getName());
		intent.putExtra(KEY_JS_OBJ_NAME, jsObjName);
		return intent;
	}

	/**
	 * exit
	 */
	private void handleExit() {
		// mErrorModel is filled by goBack before this runs; either branch is followed by closing
		// the process range from mModel.
		if (mIfSetPassword) {
			BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, mModel.isReset(), mModel.getCaller());
		} else {
			BroadcastUtil.sendErrorBroadcast(mContainer, mErrorModel, 1600,
					mModel.getCaller());
		}
		QcoinActivity.finishFlow(mModel.getStartTag(), mModel.getKeepStart());
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView below.
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = mContainer.getIntent().getExtras();
		String title = bundle.getString(KEY_TITLE);
		String url = bundle.getString(KEY_URL);
		LogUtil.debug(TAG, "The URL is " + url);
		mPassParam = bundle.getBoolean("wap_pass_param", false);
		mIfSetPassword = bundle.getBoolean("if_set_password", false);
		mModel = bundle.getParcelable("set_mp_process_model");
		wapPage = new WapPage(mContainer, this);
		wapPage.setTitle(title);
		// The page is attached as content first, then initialised, then loaded.
		mContainer.setContentView(wapPage.getRootView());
		wapPage.initPage();
		// load the page, passing the process model along when requested
		if (mPassParam) {
			wapPage.loadUrlWithParam(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME), mModel, this);
		} else {
			wapPage.loadUrl(url, bundle.getString(KEY_JS_OBJ),
					bundle.getString(KEY_JS_OBJ_NAME));
		}
	}

	@Override
	public void onDestroy() {
		mHandler.removeCallbacks(mRunnable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		if (mSuccPending) {
			mHandler.post(mRunnable);
		}
	}

	@Override
	public void onFinish() {
		if (wapPage != null && wapPage.isLoading()) {
			wapPage.hideLoading();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// A back press while loading only hides the indicator; the next press navigates.
			if (wapPage.isLoading()) {
				wapPage.hideLoading();
			} else {
				goBack();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onPause() {
		// Cancelling here means leaving within the three-second window defers the success report
		// until onResume posts the runnable again.
		mHandler.removeCallbacks(mRunnable);
		if (toastDialog != null) {
			toastDialog.dismiss();
		}
	}

	/**
	 * The toast is built with a 10000 duration, but the runnable fires after 3000 ms and reports
	 * success; onPause and onDestroy dismiss the toast.
	 */
	public void handleSetSucc() {
		Drawable icon = ThemeManager.getInstance(mContainer).getDrawable(
				1073741836);
		toastDialog = new ToastDialog.Builder(mContainer)
				.setMessage(ErrorMessages.get(ErrorMessages.ErrorCode.bind_mobile_success)).setIcon(icon)
				.setDuration(10000).create();
		toastDialog.show();
		mSuccPending = true;
		mHandler.postDelayed(mRunnable, 3000);
	}

	/**
	 * Base class for objects exposed to the page's JavaScript.
	 */
	public static abstract class JavaScriptCallback implements NoProGuard {

		private Activity mActivity;
		/**
		 * Set only by the two-argument constructor and stays null otherwise.
		 */
		protected Object mParam;
		/**
		 * Each callback owns a Handler bound to the constructing thread, reachable by subclasses
		 * through getHandler.
		 */
		private Handler mHandler;

		public JavaScriptCallback(Activity activity) {
			mActivity = activity;
			mHandler = new Handler();
		}

		public JavaScriptCallback(Activity activity, Object param) {
			mActivity = activity;
			mHandler = new Handler();
			this.mParam = param;
		}

		protected Activity getActivity() {
			return mActivity;
		}

		protected Handler getHandler() {
			return mHandler;
		}

	}

	@Override
	public void goBack() {
		// tryGoBack reports whether the page had history; only when it had none is the act exited,
		// with code 1400 in the error model while handleExit passes 1600 to sendErrorResult.
		if (wapPage.tryGoBack()) {
			LogUtil.debug(TAG, "goBack succ");
		} else {
			LogUtil.debug(TAG, "can't goBack");
			mErrorModel.channel = BlankAct.ErrorChannel.PC;
			mErrorModel.pcErrorCode = Integer.toString(1400);
			mErrorModel.errorMsg = ErrorMessages.get(ErrorMessages.ErrorCode.user_exit);
			handleExit();
		}
	}

}
