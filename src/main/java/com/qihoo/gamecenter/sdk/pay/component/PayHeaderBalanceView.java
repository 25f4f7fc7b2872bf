/*
 * Builds a balance row with a checkable label, the fetched balance, a spinning loading indicator
 * and a refresh button. It fetches the balance through BalanceQueryTask, using the user id and
 * access token carried by the Intent. A query starts either from showPayType on first display or
 * from the refresh button, and both paths go through refreshBalance. refreshBalance cancels any
 * running task, shows the spinner for the "360bi" pay type and tells the BalanceQueryListener the
 * query began. When the query finishes, it updates the text, keeps the balance in cents and
 * reports the result back.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

public class PayHeaderBalanceView extends LinearLayout {

	/**
	 * Brackets each balance query: onQueryStart fires before the task runs, and onQueryResult
	 * fires after every outcome.
	 */
	public interface BalanceQueryListener{

		/**
		 * This view always passes "360bi" as payType and the last known balance as amount. It
		 * never passes asyncData.
		 */
		public void onQueryResult(String payType, long amount, boolean silent, String...asyncData);

		public void onQueryStart();

	}

	private Button refreshButton;
	private TextView balanceText;
	private Activity activity;
	private ImageView loadingIcon;
	private FrameLayout loadingContainer;
	private PayResources resources;
	private String payType;
	// -999999999 marks a balance that has not been queried yet
	private long balance = -999999999L;
	private PayHeaderCheckBox checkBox;
	/**
	 * Set on the first showPayType call whether or not a query ran, so only that first call can
	 * start the automatic query.
	 */
	private boolean queried = false;
	private Intent intent;
	/**
	 * Held so a new refresh can cancel the task still running.
	 */
	private AsyncTask queryTask;
	private BalanceQueryListener queryListener;
	private String input_phone_num;
	/**
	 * The label text is darker when enabled and lighter when disabled.
	 */
	private final ColorStateList labelColors = new ColorStateList(
			new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
			new int[]{0xFF333333, 0xFF666666}
			);

	/**
	 * Uses the same color in both states, so disabling the balance text leaves its look unchanged.
	 */
	private final ColorStateList balanceColors = new ColorStateList(
			new int[][]{{android.R.attr.state_enabled}, {-android.R.attr.state_enabled}},
			new int[]{0xFF666666, 0xFF666666}
			);

	/**
	 * Only reached through the public constructor, which then sets the activity and resources that
	 * buildLayout relies on.
	 */
	private PayHeaderBalanceView(Context context) {
		super(context);
	}

	public PayHeaderBalanceView(Activity activity, Intent intent,
			boolean disableNoBalanceState) {
		this(activity);
		this.intent = intent;
		this.activity = activity;
		resources = PayResources.getInstance(this.activity);
		buildLayout(disableNoBalanceState);
	}

	/**
	 * Swaps the balance text for an icon that spins once per second around its center, linearly
	 * and without end, until hideLoading clears the animation.
	 */
	private void showLoading(){
		resources.setViewBackground(loadingIcon, 1073742019);
		RotateAnimation anim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		anim.setRepeatCount(Animation.INFINITE);
		anim.setDuration(1000);
		anim.setInterpolator(new LinearInterpolator());
		loadingIcon.setAnimation(anim);
		// INVISIBLE rather than GONE keeps the balance text's space, so the refresh button placed
		// to its right stays put.
		balanceText.setVisibility(View.INVISIBLE);
		refreshButton.setVisibility(View.VISIBLE);
		// Disabled while loading, so a second tap cannot start another query.
		refreshButton.setEnabled(false);
		loadingContainer.setVisibility(View.VISIBLE);
	}

	private void buildLayout(boolean disableNoBalanceState) {
		RelativeLayout container = new RelativeLayout(activity);
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		this.addView(container);

		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		checkBox = new PayHeaderCheckBox(getContext());
		checkBox.setLayoutParams(labelParams);
		checkBox.setText("使用360币：");
		checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.adjustTextSize(activity, 16));
		checkBox.setTextColor(labelColors);
		// This id is what the spinner's and the balance text's RIGHT_OF rules point to.
		checkBox.setId(PayViewId.QIB_LABEL_ID.ordinal());
		container.addView(checkBox);

		FrameLayout loadingContainer = new FrameLayout(activity);
		RelativeLayout.LayoutParams loadingLayoutParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(activity, 25),
				DisplayUtils.dipToPx(activity, 25));
		loadingLayoutParams.rightMargin = DisplayUtils.dipToPx(activity, 8);
		// The spinner and the balance text are both placed right of the label, so the spinner
		// takes the balance's spot while it is shown.
		loadingLayoutParams.addRule(RelativeLayout.RIGHT_OF,
				PayViewId.QIB_LABEL_ID.ordinal());
		loadingLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		loadingContainer.setLayoutParams(loadingLayoutParams);
		loadingContainer.setVisibility(View.GONE);
		container.addView(loadingContainer);
		ImageView loadingBg = new ImageView(activity);
		// A background image and the rotating icon are stacked, both filling the 25dp square.
		loadingBg.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		loadingBg.setScaleType(ImageView.ScaleType.FIT_XY);
		resources.setImage(loadingBg, 1073742020);
		loadingContainer.addView(loadingBg);
		FrameLayout.LayoutParams loadingIconLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(loadingIconLayoutParam);
		loadingContainer.addView(loadingIcon);
		this.loadingContainer = loadingContainer;

		RelativeLayout.LayoutParams qibValueParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		qibValueParams.setMargins(0, 0, DisplayUtils.dipToPx(activity, 5), 0);
		qibValueParams.addRule(RelativeLayout.RIGHT_OF,
				PayViewId.QIB_LABEL_ID.ordinal());
		qibValueParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		balanceText = new TextView(activity);
		balanceText.setLayoutParams(qibValueParams);
		balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
		balanceText.setText("0元");
		balanceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.adjustTextSize(activity, 16));
		balanceText.setTextColor(balanceColors);
		container.addView(balanceText);

		RelativeLayout.LayoutParams refreshBtnParams = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(activity, 43),
				DisplayUtils.dipToPx(activity, 28));
		refreshBtnParams.addRule(RelativeLayout.RIGHT_OF,
				PayViewId.QIB_BALANCE_ID.ordinal());
		// The refresh button sits 10dp to the right of the balance text and is centered
		// vertically.
		refreshBtnParams.setMargins(DisplayUtils.dipToPx(activity, 10), 0, 0, 0);
		refreshBtnParams.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		refreshButton = new Button(activity);
		refreshButton.setLayoutParams(refreshBtnParams);
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				queryBalance(false);
			}
		});
		resources.setButtonBackground(refreshButton,
				1073741884,
				1073741885,
				1073741885);
		container.addView(refreshButton);

		// Adds a 1dp divider 10dp below the row unless the caller turned it off.
		if (!disableNoBalanceState) {
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					DisplayUtils.dipToPx(activity, 1));
			layoutParam.topMargin = DisplayUtils.dipToPx(activity, 10);
			View balance_line = new View(activity);
			balance_line.setLayoutParams(layoutParam);
			resources.setBackground(balance_line, 1073741996);
			addView(balance_line);
		}
	}

	public void hideLoading(){
		loadingContainer.setVisibility(View.GONE);
		balanceText.setVisibility(View.VISIBLE);
		refreshButton.setEnabled(true);
		loadingIcon.clearAnimation();
	}

	public void showPayType(String payType, boolean queryBalnace){
		setPayType(payType);
		setVisibility(View.VISIBLE);
		// Any pay type makes the row visible, but only "360bi" with queryBalnace true triggers a
		// silent query, and only on the first call.
		if (!queried && "360bi".equalsIgnoreCase(payType) && queryBalnace) {
			queryBalance(true);
		}
		queried = true;

	}

	public void setAllEnabled(boolean enabled) {
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
		if (refreshButton != null) {
			refreshButton.setEnabled(enabled);
		}
		if (balanceText != null) {
			balanceText.setEnabled(enabled);
		}
	}

	public long getBalance() {
		return balance;
	}

	public void setCheckBoxEnabled(boolean enabled){
		if (checkBox != null) {
			checkBox.setEnabled(enabled);
		}
	}

	public void setRefreshEnabled(boolean enabled){
		if (refreshButton != null) {
			refreshButton.setEnabled(enabled);
		}
	}

	/**
	 * True after a successful query, or after any setAmount call with a value other than the
	 * unqueried marker.
	 */
	public boolean hasBalance(){
		return balance != -999999999L;
	}

	public void setBalanceEnabled(boolean enabled){
		if (balanceText != null) {
			balanceText.setEnabled(enabled);
		}
	}

	public boolean isChecked() {
		return checkBox == null ? false : checkBox.isChecked();
	}

	public void refreshBalance(boolean silent) {
		if (queryTask != null) {
			// Cancels the earlier query before a new one starts.
			queryTask.cancel(true);
		}
		if (!TextUtils.isEmpty(payType)
				&& "360bi"
				.equalsIgnoreCase(payType)) {
			// The spinner appears only for "360bi"; other pay types run the query with no loading
			// feedback here.
			PayHeaderBalanceView.this.showLoading();
		}

		if (queryListener != null) {
			queryListener.onQueryStart();
		}

		queryTask = new BalanceQueryTask (activity,
				new CallbackRegistry.HttpCallback<BalanceQueryTask.BalanceResult>() {
					@Override
					public void onResult(int rspCode,
							String error,
							BalanceQueryTask.BalanceResult result) {

						boolean balanceOK = true;
						// A non-zero response code counts as a network failure, and its toast
						// appears at the bottom even for silent queries.
						if (rspCode != 0) {
							ToastUtils.showToastAt(activity,
									StringResources
											.getString(StringResources.StringKey.network_not_connected),
									Toast.LENGTH_SHORT, Gravity.BOTTOM);
							balanceOK = false;
						}else {
							if (result == null) {
								PayLog.log("RefreshBalance",
										"360币余额查询失败, HttpResp is null");
								ToastUtils.showToast(activity,
										StringResources
										.getString(StringResources.StringKey.qib_query_fail));
								balanceOK = false;
							}else {
								if (result.isSuccess()) {
									balance = result.getBalance();
									PayLog.log("RefreshBalance", "Amount:" + balance);
									long current = 0;
									// Skips both setBalance and the conversion when the result
									// equals the unqueried marker. For example, an amount of 12
									// shows "12" with the suffix and is stored as 1200.
									if (hasBalance()) {
										setBalance(balance + "");
										// the balance is kept in cents from here on
										current = balance * 100;
										balance = current;
									}
									// silent suppresses only this success toast; the failure
									// toasts always appear.
									if (!silent) {
										ToastUtils.showToast(activity,
												StringResources.getString(StringResources.StringKey.qib_query_success));
									}
								}else {
									PayLog.log(
											"RefreshBalance",
											"360币余额查询失败, ErrCode: "+ result.getErrorCode());
									ToastUtils.showToast(activity,
											StringResources.getString(StringResources.StringKey.qib_query_fail));
									balanceOK = false;
								}
							}
						}

						// Reads the current payType, which may have changed after the query began.
						if ("360bi"
								.equalsIgnoreCase(payType)) {
							if (!balanceOK) {
								// Only a failure overwrites the text here, because a success
								// already set it through setBalance.
								balanceText.setText("余额查询失败");
							}
							refreshButton.setVisibility(View.VISIBLE);

						}
						if (loadingContainer.getVisibility() == View.VISIBLE) {
							PayHeaderBalanceView.this.hideLoading();
						}

						if (queryListener != null) {
							// Sent on every outcome. After a failure, balance still holds its
							// earlier value, or the unqueried marker if no query has succeeded.
							queryListener.onQueryResult("360bi", balance, silent);
						}
					}
				});
		// The task receives the user id and access token extras, in that order.
		queryTask.execute(new String[]{intent.getStringExtra("qihoo_user_id"),
				intent.getStringExtra("access_token")});
	}

	@Deprecated
	public void queryBalance(boolean silent){
		refreshBalance(silent);
	}

	/**
	 * Stores the value as given, without the cents conversion refreshBalance applies, and does not
	 * touch the shown text.
	 */
	public void setAmount(long amount) {
		balance = amount;
	}

	/**
	 * Changes only the shown text; getBalance is unaffected.
	 */
	public void setBalance(String value) {
		balanceText.setText(value + "元");
	}

	public void setBalanceLable(CharSequence text) {

	}

	/**
	 * A null listener is ignored, so this method cannot clear a listener already set.
	 */
	public void setCheckclickListener(View.OnClickListener listener) {
		if(checkBox != null && listener != null){
			checkBox.setOnCheckListener(listener);
		}
	}

	public void setChecked(boolean checked) {
		if(checkBox != null){
			checkBox.setChecked(checked);
		}
	}

	public void setMo9InputPhoneNum(String phoneNum) {
		this.input_phone_num = phoneNum;
	}

	public void setOnQueryListener(BalanceQueryListener queryListener) {
		this.queryListener  = queryListener;
	}

	public void setPayType(String payType) {
		this.payType = payType;
	}

	public void setRefreshButtonEnabled(boolean enabled) {
		refreshButton.setEnabled(enabled);
	}

}
