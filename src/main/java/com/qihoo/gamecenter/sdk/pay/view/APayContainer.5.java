package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayConstants;
import com.qihoo.gamecenter.sdk.pay.bipay.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.card.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.listener.PayCallback;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.task.SignQueryTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class APayContainer extends LinearLayout implements
		View.OnClickListener, PayCallback {
	protected Activity activity;
	protected PayChannel payChannel;
	private boolean pendingFlag;
	private double amount;
	protected String couponId;
	protected String couponAmount2;
	private String couponAmount;
	protected String payMessage;
	protected Intent payIntent;
	protected HashMap extraMap;
	protected int payType;
	protected ViewPagerTabView tabView;
	protected View contentView;
	private LinearLayout contentLayout;
	protected int lastKeyboardHeight;
	private int functionCode;
	private BoundBankCard orderInfo;
	protected String logTag = "APayContainer";
	private ActionCallback inputCallback;
	protected PayResources resources;
	protected boolean busy = false;

	public static String couponHas = "coupon_has";
	public static String couponHasSelect = "coupon_has_select";
	public static String couponNo = "coupon_no";
	public static String couponTipA;
	public static String couponTipB;
	private TextView amountText = null;
	private LinearLayout bottomLayout = null;
	protected CustButton payButton;
	private Handler handler;

	protected boolean amountEditable = true;

	private LinearLayout signLayout;
	private LinearLayout bankInfoLayout;
	private LinearLayout cardContainer;
	private TipView tipHolder;
	private ArrayList boundCards;
	private boolean aliSigned;
	private String aliSignNo;
	private int coverType;

	/**
	 * The channel event and bank code are only set for 1036 (WeChat) and 1035 (Alipay), but the
	 * pay amount is saved for every code.
	 */
	private final void recordPayChannel(int funcCode) {
		if (funcCode == 1036) {
			final HashMap _map = ActionReporter.createParams(new String[] {
					"payType" }, new String[] {
					"weiXinPay" });
			ActionReporter.onEvent(activity, "360sdk_pay_single_channel_weixin", _map);
			this.payIntent.putExtra("pay_amount", String.valueOf(this.getPayAmount2()));
			this.payIntent.putExtra("bank_code", "MOBILE_WEIXIN");
		}
		if (funcCode == 1035) {
			final HashMap _map = ActionReporter.createParams(new String[] {
					"payType" }, new String[] {
					"AliPay" });
			ActionReporter.onEvent(activity,
					"360sdk_pay_single_channel_zhifubao", _map);
			this.payIntent.putExtra("pay_amount", String.valueOf(this.getPayAmount2()));
			this.payIntent.putExtra("bank_code", "MOBILE_ZFB");
		}
		LoginPrefs.savePayAmount(this.activity.getApplicationContext(),
				Long.valueOf(this.getPayAmount2()));
	}

	private void openDetailPage(String url) {
		// The caller's orientation is passed through to the detail page, and defaults to true when
		// the extra is absent.
		boolean bol = this.activity.getIntent().getBooleanExtra(
				"screen_orientation", true);

		Intent intent = new Intent();
		intent.putExtra("screen_orientation", bol);
		intent.putExtra("function_code", 263);
		intent
				.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "\u8be6\u60c5\u4ecb\u7ecd");
		intent.putExtra(
				"WEBVIEW_LAYER_EXTRA_URL",
				url);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(this.activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.activity.startActivity(intent);
	}

	/**
	 * The children are added in this order: pay view, check row with the submit button, content
	 * area, and tip row last.
	 */
	private View buildView(int bankLineColor) {
		this.cardContainer = new LinearLayout(this.activity);
		this.cardContainer.setOrientation(LinearLayout.VERTICAL);
		this.cardContainer.setPadding(DisplayUtils.dip2px(getContext(), 25.0F),
				DisplayUtils.dip2px(getContext(), 15.0F),
				DisplayUtils.dip2px(getContext(), 25.0F),
				DisplayUtils.dip2px(getContext(), 15.0F));

		View payView = createPayView(bankLineColor);
		this.cardContainer.addView(payView);
		this.signLayout = createCheckRow(this.cardContainer, bankLineColor,
				false);
		addSubmitButton(this.signLayout);
		// set content of page
		this.contentLayout = new LinearLayout(this.activity);
		this.contentLayout.setOrientation(LinearLayout.VERTICAL);
		this.contentLayout.setLayoutParams(createLayoutParams(new int[] {
				-1 }));
		this.cardContainer.addView(this.contentLayout);

		// 提示
		this.bankInfoLayout = createTipRow(this.cardContainer, bankLineColor);
		return cardContainer;
	}

	protected abstract View createPayView(int bankLineColor);

	/**
	 * -1 is MATCH_PARENT and -2 is WRAP_CONTENT. One size sets the width with a wrapped height;
	 * null or no sizes wrap both; extra sizes past two are ignored.
	 */
	protected final LinearLayout.LayoutParams createLayoutParams(
			int... sizes) {
		if ((sizes != null) && (sizes.length > 0)) {
			if (sizes.length == 1)
				return new LinearLayout.LayoutParams(sizes[0], -2);
			return new LinearLayout.LayoutParams(sizes[0],
					sizes[1]);
		}
		return new LinearLayout.LayoutParams(-2, -2);
	}

	/**
	 * This assumes extraMap maps the key to an Integer tab index, and that the tab content is a
	 * LinearLayout whose first child is a ScrollView holding a FrameLayout. Any other layout makes
	 * the casts fail.
	 */
	private FrameLayout getPageRoot(String key) {
		LinearLayout tabContent = (LinearLayout) this.tabView.getTab((Integer) this.extraMap.get(key)).content;
		ScrollView scrollView = (ScrollView) tabContent.getChildAt(0);
		return (FrameLayout) scrollView.getChildAt(0);
	}

	private LinearLayout getPageContent(String key) {
		return (LinearLayout) getPageRoot(key).getChildAt(0);
	}

	public boolean getPendingFlag() {
		return this.pendingFlag;
	}

	/**
	 * For payType 65282 the pay button is hidden while the keyboard is up; otherwise the content
	 * view is hidden. onKeyboardHide undoes the same choice.
	 */
	void onKeyboardShow() {
		PayLog.log("KeyBoardState", "onKeyBoardStateShow\n");
		View target = this.payType == 65282 ? this.payButton
				: this.contentView;
		if (target != null)
			target.setVisibility(View.GONE);
	}

	void onKeyboardHide() {
		PayLog.log("KeyBoardState", "onKeyBoardStateHide\n");
		View target = this.payType == 65282 ? this.payButton
				: this.contentView;
		if (target != null)
			target.setVisibility(View.VISIBLE);
	}

	/**
	 * With no pay button, confirming counts as enabled.
	 */
	boolean isConfirmEnabled() {
		if (this.payButton != null)
			return this.payButton.isEnabled();
		return true;
	}

	public void queryWxWapPay() {
		DebugLog.log("jw", "query wx wap");
		// couponTipA is polled once and then cleared, so a second call polls with null.
		pollPayResult(couponTipA);
		couponTipA = null;
	}

	/**
	 * The sign query runs only for a "zfb" channel after a sign attempt (aliSigned). Any other
	 * state returns without showing the loading dialog.
	 */
	public void querySignStatus() {

		if (this.payChannel == null) {
			return;
		}
		if (!"zfb".equalsIgnoreCase(this.payChannel.getChannelType())) {
			return;
		}
		if (!aliSigned) {
			return;
		}
		LoadingDialog.INSTANCE.show(this.activity, "正在查询签约状态...");
		new SignQueryTask(this.activity,
				new CallbackRegistry.HttpCallback<SignQueryTask.SignQueryResult>() {
					@Override
					public void onResult(int code,
							String message,
							SignQueryTask.SignQueryResult result) {
						LoadingDialog.INSTANCE.dismiss();
						// The pay button is re-enabled on every reply, including a null result.
						APayContainer.this.payButton.setEnabled(true);
						if (result == null) {
							return;
						}
						// With status 0, only two shapes are handled: a fail message with no sign
						// result, or a sign result with no fail message. If both fields are set or
						// both are empty, nothing further happens.
						if (result.getStatus() == 0) {
							if (!TextUtils.isEmpty(result
									.getFailMessage())
									&& TextUtils
											.isEmpty(result
													.getSignResult())) {
								APayContainer.this.couponAmount = result
										.getFailMessage();
								APayContainer.this.handlePayResponse(
										PayConstants.PayStatus.FAILURE,
										APayContainer.this.aliSignNo, "");

								ActionReporter
										.onEvent(APayContainer.this.activity,
												"360sdk_pay_alipay_daikou_unsign_failed",
												ActionReporter
														.createParam("PayFailedReason",
																"签约失败"));
								return;
							}
							if (TextUtils
									.isEmpty(result
											.getFailMessage())
									&& !TextUtils
											.isEmpty(result
													.getSignResult())) {
								// Both flags are keyed by the qihoo_user_id extra, so sign state
								// is kept per user.
								PrefsUtils
										.putBoolean(APayContainer.this.activity,
												"IsSignAliPayDaiKou"
														+ APayContainer.this.payIntent
																.getStringExtra("qihoo_user_id"),
												true);
								PrefsUtils.putBoolean(APayContainer.this.activity,
										"UnBindAliPayDaiKouStatusFor"
												+ APayContainer.this.payIntent
														.getStringExtra("qihoo_user_id"),
										false);

								APayContainer.this
										.addSubmitButton(APayContainer.this.signLayout);
								APayContainer.this
										.pollPayResult(APayContainer.this.aliSignNo);
								ActionReporter
										.onEvent(APayContainer.this.activity,
												"360sdk_pay_alipay_daikou_sign_first_success");
								return;
							}
						} else {
							// A non-zero status is reported as a network error, but the order is
							// still polled with aliSignNo.
							ActionReporter
									.onEvent(APayContainer.this.activity,
											"360sdk_pay_alipay_daikou_unsign_failed",
											ActionReporter.createParam(
													"PayFailedReason",
													"签约查询网络异常"));
							APayContainer.this
									.pollPayResult(APayContainer.this.aliSignNo);
						}
					}
				}).execute(new String[] { SdkConfig.getQueryParam() });
	}

	/**
	 * The amount comes from the qihoo_amount string extra, parsed by DisplayUtils.parseLong.
	 */
	public long getOrderAmount() {
		return DisplayUtils.parseLong(this.payIntent.getStringExtra("qihoo_amount"));
	}

	@Override
	public void onPayAmountChanged(double payAmount) {
		if (!payChannel.getChannelType().equalsIgnoreCase("zfb"))
			return;
		this.amount = payAmount;
		PayLog.log(this.logTag, "->currentPayAmountChanged:payAmount="
				+ payAmount);
		initAliPayDaiKou();
		refreshAliPayStatus(this.payChannel);
	}

	/**
	 * A resultCode of 4128 is treated as a WeChat result before the requestCode is looked at. Only
	 * respCode "1" counts as success and "0" as still in progress; any other or empty code is a
	 * failure.
	 */
	public void onPayResult(int requestCode, int resultCode, Intent data) {
		// result delivered by the WeChat pay page
		if (resultCode == 4128) {
			String respCode = data.getExtras().getString("respCode");
			String respMsg = data.getExtras().getString("respMessage");

			PayConstants.PayStatus payStatus;
			String respMessage;
			if (!TextUtils.isEmpty(respCode)) {
				if ("1".equals(respCode)) {
					payStatus = PayConstants.PayStatus.SUCCESS;
					respMessage = "";
					QHStatDo.event("360sdk_weixin_success", LoginPrefs.getSuccessParams(this.activity));
					ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_success");
				} else if ("0".equals(respCode)) {
					payStatus = PayConstants.PayStatus.ONGOING;
					respMessage = "支付进行中";
				} else {
					payStatus = PayConstants.PayStatus.FAILURE;
					respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
							: StringResources.getString(StringResources.StringKey.retry_for_recharge);
					QHStatDo.event("360sdk_weixin_fail", LoginPrefs.getFailParams(TextUtils.isEmpty(respMsg) ? respMessage : respMsg));
					ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_fail", ActionReporter.createFailParam(TextUtils.isEmpty(respMsg) ? respMessage : respMsg));
				}
			} else {
				payStatus = PayConstants.PayStatus.FAILURE;
				respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
						: StringResources.getString(StringResources.StringKey.retry_for_recharge);
				QHStatDo.event("360sdk_weixin_fail", LoginPrefs.getFailParams(respMessage));
				ActionReporter.onEvent(this.activity, "360sdk_pay_wxpay_fail", ActionReporter.createFailParam(respMessage));
			}
			LoadingDialog.INSTANCE.dismiss();
			// couponTipB is handed over once and then cleared, so a repeated delivery of this
			// result does not reuse the same value.
			handlePayResponse(payStatus, couponTipB, respMessage);
			couponTipB = null;
			return;
		}
		PayConstants.PayStatus payStatus;
		String respMessage;
		// Request 2 is the 360bi result, 108 a coupon choice and 1048577 a plain success/fail
		// result; every other request code is ignored.
		if (requestCode != 2) {
			if (requestCode == 108) {
				if (data != null) {
					setCouponInfo(data.getStringExtra("coupon_id"),
							data.getStringExtra("coupon_amount"),
							data.getStringExtra("coupon_limit"));
					// A coupon choice only triggers a refresh (message 0) for function codes 1036
					// and 1035 when a handler exists. In every case this branch returns without
					// reporting a pay result.
					if (this.handler != null
							&& ((this.functionCode == 1036)
									|| (this.functionCode == 1035))) {
						this.payIntent.putExtra("coupon_id", this.couponId);
						this.payIntent.putExtra("coupon_amount",
								this.couponAmount2);
						Message message = Message.obtain();
						message.what = 0;
						if (this.handler != null)
							this.handler.sendMessage(message);
						return;
					}
				}
				return;
			}
			if (requestCode != 1048577) {
				return;
			}
			if (resultCode == 1) {
				payStatus = PayConstants.PayStatus.SUCCESS;
				respMessage = "";
			} else {
				payStatus = PayConstants.PayStatus.FAILURE;
				respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
						: StringResources.getString(StringResources.StringKey.retry_for_recharge);
			}
		} else {
			if (data != null) {
				// A pay_state of 700 sets the password state to 1 and 800 sets it to 0. Any other
				// value, or missing data, leaves it unchanged.
				int payState = data.getIntExtra("pay_state", 0);
				PayLog.log(this.logTag, "360bi success pwd_code:" + payState);
				if (payState == 700) {
					BiPayHelper.setPwdState(1);
				} else if (payState == 800) {
					BiPayHelper.setPwdState(0);
				}
			}
			String eventId;
			Map params;
			if (resultCode == 100) {
				payStatus = PayConstants.PayStatus.SUCCESS;
				respMessage = "";
				eventId = "360sdk_360bi_pay_success";
				params = LoginPrefs.getSuccessParams(this.activity);
			} else {
				payStatus = PayConstants.PayStatus.FAILURE;
				respMessage = isNeedInit() ? StringResources.getString(StringResources.StringKey.retry_for_recharge_order)
						: StringResources.getString(StringResources.StringKey.retry_for_recharge);
				eventId = "360sdk_360bi_pay_fail";
				params = LoginPrefs.getFailParams(respMessage);
			}
			QHStatDo.event(eventId, params);
		}
		LoadingDialog.INSTANCE.dismiss();
		handlePayResponse(payStatus, "", respMessage);
	}

	/**
	 * Code 0 stores the message and retries with "do_pay_order". Codes 2545, 2544 and 1004 are
	 * password errors, and the rest just toast the message.
	 */
	public void handlePayError(final int code, String message) {
		if (code == 0) {
			this.payMessage = message;
			pay(new String[] { "do_pay_order" });
			return;
		} else if (code == 1008) {
			this.coverType = 4009911;
			showPayFailDialog((CharSequence) message, (OrderResponse.Callback) null);
			return;
		} else if (code == 2545) {
			// 65317 is sent before the dialog, and 65316 only runs from the dialog callback.
			this.inputCallback.onAction(65317, null, null,
					"");
			showPwdErrorDialog(message, new Runnable() {
				@Override
				public void run() {
					APayContainer.this.inputCallback.onAction(
							65316, null, null, "");
				}
			}, false);
		} else {
			// 2544 passes no callback to the dialog and logs a locked-password failure.
			if (code == 2544) {
				this.inputCallback.onAction(65317, null, null,
						"");
				showPwdErrorDialog(message, null, true);
				QHStatDo.event("360sdk_pwd_lock_pay_fail",
						LoginPrefs.getFailParams("手机支付密码被锁定"));
				return;
			} else if (code == 1004) {
				ToastUtils.show(this.activity, "密码不能为重复数字或者连续数字");
				this.inputCallback.onAction(65316, null,
						new Object[] { null, "" });
				return;
			} else {
				ToastUtils.show(this.activity, message);
				this.inputCallback.onAction(65316, null,
						new Object[] { null, "" });
			}
		}
	}

	/**
	 * With a null view, this container's window token is used to close the keyboard.
	 */
	protected final void hideKeyboard(View view) {
		((InputMethodManager) this.activity
				.getSystemService("input_method")).hideSoftInputFromWindow(
				view == null ? getWindowToken() : view
						.getWindowToken(), 0);
	}

	/**
	 * The row is built only on the first call. Later calls just move it to the end of the
	 * container, so they must pass the same container it was added to, or addView fails because
	 * the row still has a parent.
	 */
	protected void addPriceRow(ViewGroup container,
			LinearLayout.LayoutParams layoutParams, final PayChannel channel) {
		if (this.bottomLayout == null) {
			this.bottomLayout = new LinearLayout(this.activity);
			this.bottomLayout.setLayoutParams(layoutParams);
			// The grey background shows through the 1px padding as a border: top, left and right
			// for payType 65282, and a bottom line otherwise.
			this.bottomLayout.setBackgroundColor(-3355444);
			this.bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
			if (this.payType == 65282) {
				this.bottomLayout.setPadding(1, 1, 1, 0);
			} else {
				this.bottomLayout.setPadding(0, 0, 0, 1);
			}

			LinearLayout row = new LinearLayout(this.activity);
			row
					.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
			row.setOrientation(LinearLayout.HORIZONTAL);
			this.resources.setBackgroundSelector(row, -1, -3355444, -3355444);
			// 16 is Gravity.CENTER_VERTICAL.
			row.setGravity(16);
			this.bottomLayout.addView(row);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					APayContainer.this.showCardValueDialog(channel);
				}
			});

			LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
					-2, -2);
			if (this.payType == 65282) {
				labelParams.leftMargin = DisplayUtils.dip2px(this.activity,
						15.0F);
			}
			labelParams.rightMargin = DisplayUtils.dip2px(
					this.activity, 18.0F);
			TextView label = new TextView(this.activity);
			label.setTextColor(-16777216);
			label.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtils.scaleTextSize(this.activity, 16.0F));
			label.setText("面值");
			label.setLayoutParams(labelParams);
			row.addView(label);

			LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
					-2, -2);
			amountParams.weight = 1.0F;
			TextView amountText = new TextView(this.activity);
			amountText.setTextColor(-10066330);
			amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
					DisplayUtils.scaleTextSize(this.activity, 16.0F));
			// The face value is divided by 100 before it is shown with the 元 suffix.
			amountText.setText(channel.getFaceValue() / 100 + "元");
			amountText.setLayoutParams(amountParams);
			this.amountText = amountText;
			row.addView(amountText);

			ImageView arrowImageView = new ImageView(this.activity);
			LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(
					DisplayUtils.dip2px(this.activity, 9.0F),
					DisplayUtils.dip2px(this.activity, 15.0F));
			arrowParams.leftMargin = DisplayUtils.dip2px(this.activity, 15.0F);
			arrowParams.rightMargin = DisplayUtils.dip2px(this.activity, 15.0F);
			arrowImageView.setLayoutParams(arrowParams);
			arrowImageView.setScaleType(ImageView.ScaleType.FIT_XY);

			this.resources.setImageSelector(arrowImageView, 1073742045,
					1073742046,
					1073742046);
			row.addView(arrowImageView);
		} else {
			container.removeView(this.bottomLayout);
		}
		container.addView(this.bottomLayout);
	}

	private class TipView {
		private FrameLayout container;
		private TextView label;

		private TipView(Context context) {
			this.container = new FrameLayout(context);
			this.label = new TextView(context);
			this.label.setTextColor(-1);
			this.label.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
			this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(
					context, 15.0F));
			this.label.setGravity(16);
			APayContainer.this.resources.setBackground(this.label,
					-1073741775);
			this.container.addView(this.label,
					new FrameLayout.LayoutParams(-2, -2));
		}

		/**
		 * Padding is reset so a later showTip starts from zero padding.
		 */
		private void detach() {
			this.container.setPadding(0, 0, 0, 0);
			ViewParent parent = this.container.getParent();
			if ((parent instanceof ViewGroup))
				((ViewGroup) parent).removeView(this.container);
		}

		/**
		 * The tip is removed from any earlier parent first, so one TipView can move between groups
		 * without an "already has a parent" error.
		 */
		private void showTip(String text, ViewGroup group) {
			this.label.setText(text);
			ViewParent parent = this.container.getParent();
			if ((parent instanceof ViewGroup))
				((ViewGroup) parent).removeView(this.container);
			group.addView(this.container);
		}
	}

	public static abstract interface ListCallback {
		public abstract void onResult(List list);
	}

}
