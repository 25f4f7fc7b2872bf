/*
 * Builds and drives the content of a payment float panel, with an amount row, a coupon label and a
 * pay-type row showing either a bound bank card or the coin balance ("360bi"). createContentView
 * creates the views and must run before onInitialized, which reads them. onInitialized then works
 * out the coupon deduction and calls showPayTypeDialog, which sets needPassword and the button
 * text. The pay button goes through startPay, which, depending on coupon coverage, pay type and
 * password preferences, either fires payAction, opens a coin top-up activity or opens the password
 * setup page. Results come back through onPayResult, which shows dialogs or toasts, and
 * buildPayParams turns card, SMS, password and coupon state into request parameters. Dialogs that
 * end the flow call notifyResult with resultCode before finishing the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.pay.PayOrderBuilder;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatBase;
import com.qihoo.gamecenter.sdk.pay.component.PayFloatFixAmount;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import java.util.ArrayList;
import java.util.List;

/**
 * Float panel content that keeps pay type, coupon, bound card, SMS and password state in fields,
 * and passes user actions out through the inherited payAction callback.
 */
public class PayFloatContent extends PayFloatBase {
	private TextView couponLabel;
	private ChangePayTypeView changePayTypeView;
	private LinearLayout payTypeRow;
	private TextView balanceText;
	private PayImgTextView bankCardText;
	private TextView cardTailText;
	private PayFloatFixAmount fixAmountView;
	/**
	 * Compared case-insensitively with "BANK_QUICKPAY" and "360bi" throughout, but
	 * isPayTypeEnabled uses equals on it, so it must be non-null by the time that runs.
	 */
	private String payType;
	/**
	 * Coupon fields are kept as strings and parsed to longs on demand, and an empty string counts
	 * as 0. setCouponInfo writes all three together.
	 */
	private String couponLimit;
	private String couponId;
	private String couponAmount;
	/**
	 * Serves as the SMS box cache key and as the first value of the "do_pay_confirm" parameter
	 * array.
	 */
	private String verifyCode;
	/**
	 * Written when the password keyboard closes: it holds the typed value only if it is 6
	 * characters long, and "" otherwise.
	 */
	private String pwdInput;
	/**
	 * Bound card that supplies the bank name, tail, number and codes for the "BANK_QUICKPAY"
	 * display and its order parameters.
	 */
	private BoundBankCard payInfo;
	private PaySMSVerifyBox smsVerifyBox;
	private PPKeyboard pwdKeyboard;
	private LinearLayout topRow;
	/**
	 * Only the first element is read; createContentView copies its id, amount and limit into the
	 * coupon fields.
	 */
	private ArrayList couponList;
	/**
	 * Set by showPayTypeDialog and onInitialized, and applied to the password input by reloadView.
	 */
	private boolean needPassword;
	/**
	 * When set, the switch link is hidden, the quit dialog refuses other payment methods, and an
	 * uncovered coin payment goes to the top-up activity.
	 */
	private boolean onlyCoinPay;
	private ActionCallback pwdKeyboardCallback;
	/**
	 * Passed to notifyResult. It is set to -1 on user cancel paths and to 4009911 when the login
	 * has expired.
	 */
	private int resultCode;
	/**
	 * Attached to the "更换 >" text in createContentView, so whatever value it holds at that moment
	 * is the one the link uses.
	 */
	private View.OnClickListener changePayTypeListener;

	private ArrayList boundCardList;

	/**
	 * Passes nulls to the base constructor; activity and intent are read from the base class
	 * fields in every method here.
	 */
	protected PayFloatContent() {
		super(null, null);
	}

	/**
	 * The dialog can't be cancelled or closed from outside, so its single button is the only way
	 * out, and that button always reports resultCode to the host and finishes the activity.
	 */
	private void showPayFailDialog(CharSequence message) {
		PayDialog dialog = new PayDialog(this.activity);
		dialog.initialize(this.dialogType);
		dialog.setTitle("支付失败");
		dialog.setPositiveButton("确定", new View.OnClickListener() {
					public void onClick(View v) {
						PayFloatContent.this.notifyResult();
						PayFloatContent.this.activity.finish();
					}
				}, new int[] { -1073741670, -1073741668 });
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setDialogBackground(-1073741706);
		dialog.setContent(dialog.createMessageView(message, 17), DisplayUtils.dip2px(this.activity, 300.0F),
				-2);
		dialog.show();
	}

	/**
	 * sub is the coupon deduction already applied. The method shows either the card texts or the
	 * balance text, syncs the pay-type switcher, then decides needPassword and the button text.
	 */
	private void showPayTypeDialog(Long sub) {
		String tip = "";
		this.payTypeRow.setVisibility(View.VISIBLE);
		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			QHStatDo.event("360sdk_bindcard_pay_dialog_show", null);
			ActionReporter.report(this.activity, "360sdk_pay_float_bankcard_show");
			this.bankCardText.setVisibility(View.VISIBLE);
			this.cardTailText.setVisibility(View.VISIBLE);
			this.balanceText.setVisibility(View.GONE);
			this.bankCardText.setText("使用" + this.payInfo.getBankName()
					+ this.payInfo.getCardTypeName());
			this.cardTailText.setText(Html.fromHtml(new StringBuilder().append(
					"(尾号").append(this.payInfo.getCardTail()).toString())
					+ ")");
			this.balanceText.setVisibility(View.GONE);
			this.changePayTypeView.setQihooBiChecked(false);
			// The card path asks for a password only when password pay is supported and
			// "pay_pwd_switch" is 1. Otherwise the button reads "立即支付" and needPassword keeps its
			// earlier value, since this branch never sets it to false.
			if ((!(BiPayHelper.isPwdSupported())) || (PrefsUtils.getInt(this.activity, "pay_pwd_switch") != 1)) {
				tip = "立即支付";
			} else {
				this.needPassword = true;
			}
			setBtnTip(tip);
		} else if ("360bi".equalsIgnoreCase(this.payType)) {
			QHStatDo.event("360sdk_qihoo_bi_pay_dialog_show", null);
			ActionReporter.report(this.activity, "360sdk_pay_float_360bi_show");
			this.bankCardText.setVisibility(View.GONE);
			this.cardTailText.setVisibility(View.GONE);
			this.balanceText.setVisibility(View.VISIBLE);
			this.changePayTypeView.setQihooBiChecked(true);
			// Example: amount 1000, coupon 200 and balance 900 give 1100 >= 1000, so the coin
			// balance covers the order and the password checks decide the next step. With a
			// balance of 700 the total is 900 and the else branch runs instead.
			if (sub.longValue() + getQihooAmount() >= getAmount()) {
				if ((!(BiPayHelper.isPwdSupported()))
						|| (PrefsUtils.getInt(this.activity, "pay_pwd_switch") != 1)) {
					this.needPassword = false;
					if ((BiPayHelper.isPwdSupported())
							&& (PrefsUtils.getInt(this.activity, "pay_pwd_switch") == 0)) {
						PrefsUtils.getInt(this.activity, "qcoin_pwd_switch");
					}
					setBtnTip("下一步");
					QHStatDo.event("360sdk_360bi_pay_dialog_no_pwd_show", null);
				} else {
					this.needPassword = true;
					setBtnTip(tip);
				}
			} else {
				// When the balance is short, no password is needed. The button reads "去充值" when
				// only coins are allowed, because startPay then opens the top-up activity.
				if (this.onlyCoinPay) {
					tip = "去充值";
					this.needPassword = false;
				} else {
					tip = "立即支付";
					this.needPassword = false;
				}
				setBtnTip(tip);
			}
		}
	}

	/**
	 * onRetry is used only when isToPasswordPage is false. A null onRetry, or isToPasswordPage
	 * being true, makes the left button cancel the whole payment with resultCode -1.
	 */
	private void showPwdErrorDialog(String errorMsg, Runnable onRetry,
			boolean isToPasswordPage) {
		if (DisplayUtils.isMobileLogin(this.activity)) {
			QHStatDo.event(
					"360sdk_pay_process_show_mobile_password_input_error", null);
		}
		String text = isToPasswordPage ? "取消" : "重试";
		PayDialog ad = new PayDialog(this.activity);
		ad.initialize(this.dialogType);
		ad.setNegativeButton(text, new View.OnClickListener() {
					public void onClick(View v) {
						if ((isToPasswordPage) || (onRetry == null)) {
							PayFloatContent.this.resultCode = -1;
							PayFloatContent.this.notifyResult();
							PayFloatContent.this.activity.finish();
						} else {
							onRetry.run();
						}
					}
				}, new int[] { -1073741738, -1073741737 });
		ad.setPositiveButton(
				"忘记密码",
				new View.OnClickListener() {
					public void onClick(View v) {
						if (!NetworkUtils.isConnected(PayFloatContent.this.activity)) {
							ToastUtils.show(PayFloatContent.this.activity,
									"网络环境不通");
							// Keeps the dialog open while offline so the user can tap again once
							// connected.
							ad.setAutoDismiss(false);
						} else {
							if (DisplayUtils
									.isMobileLogin(PayFloatContent.this.activity)) {
								QHStatDo.event(
										"360sdk_pay_process_show_mobile_password_input_error_forget_click",
										null);
							}
							ForgetPwdPage page = new ForgetPwdPage(
									PayFloatContent.this.activity);
							page.setActionCallback(new ActionCallback() {
										@Override
										public void onAction(int action, View view,
												Object... params) {
											// The page is closed whatever action it reports, and
											// then the password input is shown again.
											PayFloatContent.this.setPwdVisible(true);
										}
									});
							page.show(true);
						}
					}
				}, new int[] { -1073741736, -1073741735 });
		ad.setContent(ad.createMessageView(errorMsg, 17),
				DisplayUtils.dip2px(this.activity, 300.0F), -2);
		ad.setDialogBackground(-1073741706);
		ad.setCloseVisible(false);
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		ad.show();
	}

	/**
	 * A single PaySMSVerifyBox is reused across calls. The first call creates it and installs its
	 * data getter, and later calls detach it from the previous dialog and clear its input.
	 */
	private void showSmsVerifyDialog(String tip, boolean needReSend,
			boolean enableCancel) {
		PayDialog ad = new PayDialog(this.activity);
		if (this.smsVerifyBox == null) {
			this.smsVerifyBox = new PaySMSVerifyBox(this.activity);
			this.smsVerifyBox.onStateChanged(65281);
			this.smsVerifyBox.setGravity(17);
			this.smsVerifyBox
					.setVerifyDataGetter(new PaySMSVerifyBox.VerifyDataGetter() {
						@Override
						public String getCacheKey() {
							return PayFloatContent.this.verifyCode;
						}

						@Override
						public String getKeyPartOne() {
							return null;
						}

						@Override
						public String getKeyPartTwo() {
							return (PayFloatContent.this.payInfo == null) ? null
									: PayFloatContent.this.payInfo.getCardNo();
						}

						@Override
						public String getRequestTag() {
							return String.valueOf(PayFloatContent.this
									.getAmount());
						}
					});
		} else {
			ViewParent parent = this.smsVerifyBox.getParent();
			// A view can have only one parent, so the box must be removed from the old dialog
			// before setContent adds it again, or addView would throw IllegalStateException.
			if ((parent instanceof ViewGroup)) {
				((ViewGroup) parent).removeView(this.smsVerifyBox);
			}
			this.smsVerifyBox.setVerify("");
		}
		this.smsVerifyBox.setPayType("BANK_QUICKPAY");
		this.smsVerifyBox.setParams(this.intent);
		this.smsVerifyBox.requestInputFocus();
		this.smsVerifyBox.setVerifyTips(tip);
		this.smsVerifyBox.setCallback(new ActionCallback() {
					@Override
					public void onAction(int action, View view, Object... params) {
						switch (action) {
						// Action 65287 enables confirm on the showing dialog once the code is
						// complete.
						case 65287:
							if (ad.isShowing()) {
								ad.setConfirmEnabled(PayFloatContent.this.smsVerifyBox.isInputComplete());
							}
							break;
						// The box itself reports confirmation: the dialog is closed and the
						// confirm action is forwarded with the box as the view.
						case 65291:
							ad.dismiss();
							if (PayFloatContent.this.payAction != null) {
								PayFloatContent.this.payAction.onAction(65291,
										PayFloatContent.this.smsVerifyBox,
										"do_pay_confirm", PayFloatContent.this.payType);
							}
							break;
						}
					}
				});
		// needReSend requests a new code right away; otherwise only the tips are refreshed for a
		// code that was already sent.
		if (needReSend)
			this.smsVerifyBox.onSendClick(this.activity);
		else {
			this.smsVerifyBox.refreshTips(false);
		}
		ad.initialize(this.dialogType);
		ad.setTitle("输入校验码", true);
		ad.setCancelable(false);
		ad.setCanceledOnTouchOutside(false);
		ad.setDialogBackground(this.resHelper.getDrawable(-1073741706));

		ad.setContent(this.smsVerifyBox, DisplayUtils.dip2px(this.activity, 290.0F), -2);
		ad.setPositiveButton("立即支付", new View.OnClickListener() {
					public void onClick(View v) {
						// Offline taps keep the dialog open. Online taps forward confirm with a
						// null view, unlike the box-driven path above.
						if (!NetworkUtils.isConnected(PayFloatContent.this.activity)) {
							ToastUtils.show(PayFloatContent.this.activity,
									"网络环境不通");
							ad.setAutoDismiss(false);
						} else if (PayFloatContent.this.payAction != null)
							PayFloatContent.this.payAction.onAction(65291, null,
									"do_pay_confirm", PayFloatContent.this.payType);
					}
				}, new int[] { -1073741670, -1073741668, -1073741669 });
		// Clearing on dismiss means a reopened dialog never shows a stale code.
		ad.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if (PayFloatContent.this.smsVerifyBox != null)
							PayFloatContent.this.smsVerifyBox.setVerify("");
					}
				});
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						// Back first asks whether to quit. Choosing to continue reopens this
						// dialog with needReSend false, so no second SMS is requested.
						PayFloatContent.this.showQuitDialog(true,
								new Runnable() {
									public void run() {
										PayFloatContent.this.showSmsVerifyDialog(
														tip, false, enableCancel);
									}
								});
					}
				});
		// Set after the box is attached, so a code already typed enables confirm at once.
		ad.setConfirmEnabled(this.smsVerifyBox.isInputComplete());
		ad.show();
	}

	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {
		return new LinearLayout.LayoutParams(width, height);
	}

	/**
	 * Coin balance, parsed from the "qihoo_amount" intent extra on each call. buildPayParams
	 * writes the parsed value back to the same extra.
	 */
	private long getQihooAmount() {
		return DisplayUtils.parseLong(this.intent.getStringExtra("qihoo_amount"));
	}

	@Override
	protected View.OnClickListener createPayBtnListener() {
		// Offline taps only show a toast; startPay runs only when a network connection is present.
		return new View.OnClickListener() {
					public void onClick(View v) {
						if (!NetworkUtils
								.isConnected(PayFloatContent.this.activity)) {
							ToastUtils.show(PayFloatContent.this.activity,
									"网络环境不通");
						} else
							PayFloatContent.this.startPay();
					}
				};
	}

	/**
	 * Routes the server result code: 0 places the order, 1008 ends with a login-expired failure
	 * dialog, 2545 offers a retry that shows the password again, 2544 offers only cancel or reset,
	 * 1004 and any other code show a toast and bring the password input back.
	 */
	public void onPayResult(int code, String msg) {
		if (code == 0) {
			this.payAction.onAction(65291, null, "do_pay_order", this.payType);
			QHStatDo.event("360sdk_pay_floater_go_pay_click", null);
		} else if (code == 1008) {
			this.resultCode = 4009911;
			showPayFailDialog("登录已失效，请重新登录");
		} else if (code == 2545) {
			setPwdVisible(false);
			showPwdErrorDialog(msg, new Runnable() {
						public void run() {
							PayFloatContent.this.setPwdVisible(true);
						}
					}, false);
		} else if (code == 2544) {
			setPwdVisible(false);
			showPwdErrorDialog(msg, null, true);
			QHStatDo.event("360sdk_pwd_lock_pay_fail",
					LoginPrefs.buildEventParam("手机支付密码被锁定"));
		} else {
			if (code == 1004) {
				ToastUtils.show(this.activity, "密码不能为重复数字或者连续数字");
			} else {
				ToastUtils.show(this.activity,
						TextUtils.isEmpty(msg) ? "未知错误" : msg);
			}
			setPwdVisible(true);
		}
	}
	public final void setCouponInfo(String couponId, String couponAmount,
			String couponLimit) {
		this.couponId = couponId;
		this.couponAmount = couponAmount;
		this.couponLimit = couponLimit;
	}

	/**
	 * Hides the password input before the dialog appears. The length is set afterwards, because
	 * showSmsVerifyDialog creates the box on its first call and it may not exist yet.
	 */
	public void showSmsCodeInput(String tip, boolean needReSend, int verifyLen) {
		PayLog.debug("@PayFloat", tip, " NeedRequest: ",
				Boolean.valueOf(needReSend), " | Length: ",
				Integer.valueOf(verifyLen));
		setPwdVisible(false);
		showSmsVerifyDialog(tip, needReSend, true);
		this.smsVerifyBox.setSMSVerifyLength(verifyLen);
	}

	/**
	 * With isShowOtherWayOfPay, the right button and back both run onBackCallback to resume.
	 * Without it, the right button moves to another pay method and back shows the password input
	 * again.
	 */
	public void showQuitDialog(boolean isShowOtherWayOfPay,
			Runnable onBackCallback) {
		// With no resume callback, the quit action 65285 fires at once, before the dialog is even
		// shown.
		if ((isShowOtherWayOfPay) && (onBackCallback == null)
				&& (this.payAction != null))
			this.payAction.onAction(65285, null);
		setPwdVisible(false);
		PayDialog dialog = new PayDialog(this.activity);
		dialog.initialize(this.dialogType);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCloseVisible(false);
		dialog.setDialogBackground(-1073741706);
		LinearLayout root = new LinearLayout(this.activity);
		root.setOrientation(1);
		root.setPadding(0, 2, 0, 0);
		int padding = DisplayUtils.dip2px(this.activity, 10.0F);
		// Horizontal padding is 1.5 times the vertical: for example, 10dp at 3x density gives
		// 30px, so the sides get 45px.
		int right = padding * 3 / 2;
		LinearLayout title = new LinearLayout(this.activity);
		title.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		title.setPadding(right, padding, right, padding);
		title.setBackgroundColor(-394759);

		ImageView logo = new ImageView(this.activity);
		logo.setImageDrawable(PayResources.getInstance(this.activity).getDrawable(
				1073741955));
		logo.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(
				this.activity, 119.0F), DisplayUtils.dip2px(this.activity, 20.0F)));

		title.addView(logo);

		View sep = new View(this.activity);
		sep.setBackgroundColor(-1447447);

        // Only the message view goes into root, so the dialog body holds just that line.
        root.addView(dialog.createMessageView("支付尚未完成，是否结束支付？",
                        17));

		dialog.setContent(root, DisplayUtils.dip2px(this.activity, 300.0F),
				-2);
		dialog.setNegativeButton("确认退出", new View.OnClickListener() {
					public void onClick(View v) {
						QHStatDo.event("360sdk_pay_floater_quit_dialog_quit_click",
								null);
						if (PayFloatContent.this.payAction != null)
							PayFloatContent.this.payAction.onAction(65285, null);
					}
				}, new int[] { -1073741738, -1073741737 });
		String btnText = isShowOtherWayOfPay ? "继续支付"
				: "其它支付方式";
		View.OnClickListener onPayClickListener = (isShowOtherWayOfPay) ? new View.OnClickListener() {
			public void onClick(View v) {
				if (onBackCallback != null)
					onBackCallback.run();
			}
		}
				: new View.OnClickListener() {
					public void onClick(View v) {
						// When only coins are allowed, choosing another method shows a toast and
						// returns to the password input instead of closing.
						if (PayFloatContent.this.onlyCoinPay) {
							ToastUtils.show(
									PayFloatContent.this.activity,
									"当前您只能使用360币支付");
							PayFloatContent.this.setPwdVisible(true);
						} else {
							QHStatDo
									.event(
											"360sdk_pay_floater_quit_dialog_otherpay_click",
											null);
							if (PayFloatContent.this.payAction != null)
								PayFloatContent.this.payAction
										.onAction(65286, null);
						}
					}
				};
		dialog.setPositiveButton(btnText, onPayClickListener, -1073741736, -1073741735);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						QHStatDo.event(
								"360sdk_pay_floater_quit_dialog_back_click", null);
						if (isShowOtherWayOfPay) {
							if (onBackCallback != null)
								onBackCallback.run();
						} else
							PayFloatContent.this.setPwdVisible(true);
					}
				});

		QHStatDo.event("360sdk_pay_floater_quit_dialog_show", null);
		dialog.show();
	}

	/**
	 * "BANK_QUICKPAY" returns a positional array. All other pay types return null and write their
	 * values into intent extras instead.
	 */
	protected final String[] buildPayParams(String payAction, String payToken) {
		PayLog.debug("@PayFloater", "getParams=>PayAction:", payAction);
		// the token itself is never written to the log
		PayLog.debug("@PayFloater", "getParams=>payToken:",
				TextUtils.isEmpty(payToken) ? "empty" : "***");
		String[] ret = null;
		// Long.parseLong throws NumberFormatException if couponLimit is neither empty nor a
		// number.
		Long limit = (TextUtils.isEmpty(this.couponLimit)) ? Long.valueOf(0L)
				: Long.valueOf(Long.parseLong(this.couponLimit));
		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			int pos = 0;
			// The confirm array holds the SMS cache key, the typed code and the password in slots
			// 0 to 2, with slot 3 left null.
			if ("do_pay_confirm".equalsIgnoreCase(payAction)) {
				ret = new String[4];
				ret[0] = this.verifyCode;
				if (this.smsVerifyBox != null)
					ret[1] = this.smsVerifyBox.getInputText();
				ret[2] = this.pwdInput;
			} else {
				// Slots are fixed by position and skipped slots stay null. Trace: 0 bind id, 1
				// card tail, 4 card number, 5 amount, 9 bank code, 10 card type, and with a coupon
				// 13 coupon id and 14 coupon amount.
				ret = new String[17];
				ret[(pos++)] = this.payInfo.getBindId();
				ret[(pos++)] = this.payInfo.getCardTail();
				pos++;
				pos++;
				ret[(pos++)] = this.payInfo.getCardNo();
				ret[(pos++)] = String.valueOf(getAmount());
				pos += 3;
				ret[(pos++)] = this.payInfo.getBankCode();
				ret[(pos++)] = this.payInfo.getCardType();
				// A coupon is sent only when the amount reaches its limit and the channel's coupon
				// switch is on. For example, amount 800 with limit 1000 sends no coupon.
				if ((getAmount() >= limit.longValue()) && (isPayTypeEnabled())) {
					pos += 2;
					ret[(pos++)] = this.couponId;
					ret[(pos++)] = this.couponAmount;
				}
			}
		} else {
			this.intent.putExtra("pay_amount", String.valueOf(getAmount()));
			this.intent.putExtra("pay_token", payToken);
			this.intent.putExtra("qihoo_amount",
					String.valueOf(getQihooAmount()));

			if ((getAmount() >= limit.longValue()) && (isPayTypeEnabled())) {
				this.intent.putExtra("coupon_id", this.couponId);
				this.intent.putExtra("coupon_amount", this.couponAmount);
			}
		}

		// The amount is saved for every pay type, including the bank confirm path.
		LoginPrefs.saveLastPayAmount(this.activity.getApplicationContext(),
				Long.valueOf(getAmount()));

		return ret;
	}

	/**
	 * Builds the amount row and the pay-type row. Visibility and texts that depend on coupons and
	 * balance are left to onInitialized and showPayTypeDialog.
	 */
	@Override
	protected View createContentView(int width) {
		LinearLayout content = new LinearLayout(this.activity);
		content.setOrientation(1);
		int margin = DisplayUtils.dip2px(this.activity, 12.0F);
		LinearLayout.LayoutParams lp = createLayoutParams(-1, -2);

		// Coupon info must be seeded before fixAmountView is built below, because that view reads
		// couponAmount and couponLimit.
		if ((this.couponList != null) && (this.couponList.size() > 0)) {
			setCouponInfo(((CouponItem) this.couponList.get(0)).getCouponId(),
					((CouponItem) this.couponList.get(0)).getCouponAmount(),
					((CouponItem) this.couponList.get(0)).getCouponLimit());
		}
		this.topRow = new LinearLayout(this.activity);
		this.topRow.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		this.topRow.setOrientation(0);
		this.topRow.setGravity(81);
		lp = createLayoutParams(-2, -2);
		this.fixAmountView = new PayFloatFixAmount(this.activity);
		this.fixAmountView.setLayoutParams(lp);
		this.fixAmountView.buildViews(width);
		this.fixAmountView.setCouponAmount(this.couponAmount, this.couponLimit);
		// The flag is true only for a normal order, not a recharge and not an order whose
		// order_source is "1". onInitialized uses the same test.
		this.fixAmountView.setAmount(
				getAmount(),
				!(this.intent.getBooleanExtra("isRecharge", false))
						&& (!("1".equals(this.intent
								.getStringExtra("order_source")))));
		this.fixAmountView.setListener(new ActionCallback() {
					@Override
					public void onAction(int action, View view, Object... msg) {
						if (PayFloatContent.this.payAction != null)
							PayFloatContent.this.payAction.onAction(action, view,
									msg);
					}
				});
		this.topRow.addView(this.fixAmountView);
		lp = createLayoutParams(-2, -2);
		lp.leftMargin = margin;
		this.couponLabel = new TextView(this.activity);
		this.couponLabel.setText("代金券抵2元 >>");
		this.couponLabel.setLayoutParams(lp);
		this.couponLabel.setPadding(0, 0, 0,
				DisplayUtils.dip2px(this.activity, 2.0F));
		this.couponLabel.setTextColor(-11842745);
		this.couponLabel.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.0F));

		ColorStateList csl = new ColorStateList(new int[][] {
				{ 16842919, 16842910 }, { -16842919, 16842910 },
				{ -16842910 } }, new int[] { -3385856, -39424, -39424 });

		// Stores the current coupon and amount in the shared intent, so the coupon activity starts
		// from the present selection.
		this.couponLabel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						QHStatDo.event("360sdk_change_coupon_click", null);
						PayFloatContent.this.intent.putExtra("coupon_id",
								PayFloatContent.this.couponId);
						PayFloatContent.this.intent.putExtra("coupon_amount",
								PayFloatContent.this.couponAmount);
						PayFloatContent.this.intent.putExtra("coupon_limit",
								PayFloatContent.this.couponLimit);
						PayLog.debug("PayFloatContent", "getAmount:"
								+ PayFloatContent.this.getAmount());
						PayFloatContent.this.intent.putExtra("pay_amount",
								String.valueOf(PayFloatContent.this
										.getAmount()));
						AppInstallChecker.startCouponActivity(
								PayFloatContent.this.activity,
								PayFloatContent.this.intent);
					}
				});
		// Starts hidden; onInitialized decides whether it shows and what it reads.
		this.couponLabel.setVisibility(View.GONE);
		this.topRow.addView(this.couponLabel);
		content.addView(this.topRow);

		lp = createLayoutParams(-1, -2);
		lp.topMargin = margin;
		this.payTypeRow = new LinearLayout(this.activity);
		this.payTypeRow.setLayoutParams(lp);
		this.payTypeRow.setOrientation(65282);
		this.payTypeRow.setGravity(17);

		LinearLayout.LayoutParams wrap = new LinearLayout.LayoutParams(-2, -2);
		this.bankCardText = new PayImgTextView(this.activity);
		this.bankCardText.setLayoutParams(wrap);
		this.bankCardText.buildLayout(width);
		this.bankCardText.setTextColor(-16777216);
		this.bankCardText.setTextSize(1,
				DisplayUtils.scaleTextSize(this.activity, 14.7F));
		this.bankCardText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		this.bankCardText.setSingleLine();

		wrap = new LinearLayout.LayoutParams(-2, -2);
		this.cardTailText = new TextView(this.activity);
		this.cardTailText.setLayoutParams(wrap);
		this.cardTailText.setSingleLine();
		this.cardTailText.setGravity(16);
		this.cardTailText.setTextColor(-10066330);
		this.cardTailText.setTextSize(1,
				DisplayUtils.scaleTextSize(this.activity, 14.7F));

		// The card texts are filled only when a card is bound. showPayTypeDialog fills them again
		// on the card path.
		if (this.payInfo != null) {
			this.bankCardText.setText("使用" + this.payInfo.getBankName()
					+ this.payInfo.getCardTypeName());
			this.cardTailText.setText(Html.fromHtml(new StringBuilder().append(
					"(尾号").append(this.payInfo.getCardTail()).toString())
					+ ")");
		}
		this.balanceText = new TextView(this.activity);
		this.balanceText.setLayoutParams(wrap);
		this.balanceText.setGravity(16);
		this.balanceText.setTextColor(-16777216);
		this.balanceText.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 16.0F));
		this.balanceText.setText("使用360币余额支付");

		wrap = new LinearLayout.LayoutParams(-2, -2);
		TextView switchTextView = new TextView(this.activity);
		switchTextView.setLayoutParams(wrap);
		switchTextView
				.setPadding(DisplayUtils.dip2px(this.activity, 8.0F), 0, 0, 0);
		switchTextView.setText("更换 >");
		switchTextView.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 14.7F));
		switchTextView.setTextColor(-12947751);
		switchTextView.setOnClickListener(changePayTypeListener);

		this.changePayTypeView = new ChangePayTypeView(this.activity,
				this.intent,ChangePayTypeView.OTHER_PAY_TAG);
		this.changePayTypeView.buildLayout(1);

		this.changePayTypeView.setBoundCardList(this.boundCardList, null);

		// Example: amount 1000 and coupon 200 give the switcher a payable amount of 800 to compare
		// with the balance. Long.parseLong throws on a non-numeric coupon amount.
		Long couponSub = (TextUtils.isEmpty(this.couponAmount)) ? Long
				.valueOf(0) : Long.valueOf(Long.parseLong(this.couponAmount));

		this.changePayTypeView.setQihooBalance(getQihooAmount(), getAmount()
				- couponSub.longValue());
		this.payTypeRow.addView(this.bankCardText);
		this.payTypeRow.addView(this.cardTailText);
		this.payTypeRow.addView(this.balanceText);
		this.payTypeRow.addView(switchTextView);
		// When only coins are allowed the switch link is removed, so the pay type can't be changed
		// from this row.
		if (this.onlyCoinPay)
			switchTextView.setVisibility(android.view.View.GONE);
		else
			switchTextView.setVisibility(android.view.View.VISIBLE);
		content.addView(this.payTypeRow);
		lp = createLayoutParams(-1, -2);

		TextView versionView = new TextView(this.activity);
		versionView.setText("版本：1002.1.8");
		versionView.setLayoutParams(lp);
		versionView.setGravity(85);
		versionView.setTextColor(-1446932);
		versionView.setTextSize(1, DisplayUtils.scaleTextSize(this.activity, 13.3F));
		return content;
	}

	/**
	 * Uses couponLabel, payTypeRow and changePayTypeView, so it needs createContentView to have
	 * run first. Recharges and orders whose order_source is "1" skip coupons entirely.
	 */
	@Override
	protected void onInitialized() {
		if ((!this.intent.getBooleanExtra("isRecharge", false))
				&& ((!("1".equals(this.intent.getStringExtra("order_source")))))) {
			long amount = getAmount();
			Long sub;
			// No coupon applies when the list is empty, the channel disables coupons, or
			// AmountUtils rejects the amount; the pay type is then shown with no deduction.
			if ((this.couponList == null) || (this.couponList.size() <= 0)
					|| (!(isPayTypeEnabled()))
					|| (AmountUtils.isCouponDisallowed(amount))) {
				this.couponLabel.setVisibility(View.GONE);
				showPayTypeDialog(Long.valueOf(0L));
				this.changePayTypeView.setQihooBalance(getQihooAmount(), amount);
			} else {
				sub = (TextUtils.isEmpty(this.couponAmount)) ? Long
						.valueOf(0) : DisplayUtils.parseLong(this.couponAmount);
				Long limit = (TextUtils.isEmpty(this.couponLimit)) ? Long
						.valueOf(0L) : DisplayUtils.parseLong(this.couponLimit);
				this.couponLabel.setVisibility(View.VISIBLE);
				// A zero coupon, or a limit above the amount, shows the generic "我的代金券" link and
				// deducts nothing. For example, limit 1000 against amount 800.
				if ((sub.longValue() == 0L) || (limit > amount)) {
					this.couponLabel.setText("我的代金券 >>");
					this.couponLabel.setVisibility(View.VISIBLE);
					showPayTypeDialog(Long.valueOf(0L));
					this.changePayTypeView.setQihooBalance(getQihooAmount(), amount);
				} else {
					this.couponLabel.setVisibility(View.VISIBLE);
					String strAmount;
					// A coupon of at least the amount covers the whole order: the label shows
					// amount/100 (500 shows 5), the pay-type row hides, and no password is asked.
					if (sub.longValue() >= getAmount()) {
						this.couponLabel.setText("代金券抵" + (getAmount() / 100L)
								+ "元 >>");
						strAmount = String.valueOf(this.getAmount() / 100L);
						this.couponLabel
								.setText(Html
										.fromHtml(String
												.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>",
														strAmount, "元 >>")));
						this.payTypeRow.setVisibility(View.GONE);
						this.needPassword = false;
						setBtnTip("立即支付");
					} else {
						// Partial cover: amount 1000 with coupon 200 shows "2" on the label, and
						// the switcher compares the balance against 800.
						showPayTypeDialog(sub);
						strAmount = String.valueOf(sub.longValue() / 100L);
						CharSequence text = Html
								.fromHtml(String
										.format("代金券抵<b><font color='#3a6ed9'>%1$s</font></b><font color='#666666'>%2$s</font>",
												strAmount, "元 >>"));
						this.couponLabel.setText(text);
						this.changePayTypeView.setQihooBalance(getQihooAmount(),
								amount - sub.longValue());
					}
				}
			}
		} else {
			// Clearing the coupon fields makes startPay and buildPayParams compute a zero
			// deduction for this order.
			setCouponInfo("", "", "");
			this.couponLabel.setVisibility(View.GONE);
			showPayTypeDialog(Long.valueOf(0L));
		}
	}
	/**
	 * The keyboard is created once and its listener reads pwdKeyboardCallback at dismiss time, so
	 * each call only has to swap the callback and reshow it.
	 */
	public void setVerifyCodeCallback(ActionCallback callback) {
		this.pwdKeyboardCallback = callback;
		if (this.pwdKeyboard == null) {
			this.pwdKeyboard = new PPKeyboard(this.activity);
			this.pwdKeyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
						public void onDismiss(String value, int len, int reason) {
							// Anything other than a full 6-character entry clears pwdInput, so a
							// later confirm never sends a partial password.
							if ((len == 6) && (!(TextUtils.isEmpty(value)))) {
								PayFloatContent.this.pwdInput = value;
							} else {
								PayFloatContent.this.pwdInput = "";
							}
							if (PayFloatContent.this.pwdKeyboardCallback != null) {
								// Reports action 65301 with a Boolean flag that is true whenever
								// reason is not 1.
								PayFloatContent.this.pwdKeyboardCallback.onAction(65301,
										null, new Object[] { Boolean.valueOf(reason != 1) });
							}
						}

						public void onPwdChange(int len, int reason) {
						}

						public void onShow() {
						}
					});
		} else {
			this.pwdKeyboard.pwdKeyboardDismiss();
		}
		try {
			this.pwdKeyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException localPwdKeyboardException) {
		}
	}

	public final void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}

	/**
	 * Loads the channel list on every call. The first channel with a matching pay type decides
	 * through its coupon switch, and no match returns false.
	 */
	protected final boolean isPayTypeEnabled() {
		for (PayChannel channel : (List<PayChannel>) PayChannelLoader.load(this.activity, this.intent)) {
			if (this.payType.equals(channel.getPayType())) {
				return (channel.getCouponSwitch() == 1);
			}
		}
		return false;
	}

	/**
	 * Parsed from the "amount" extra on every call, so values written to the intent, as in
	 * startBiPayActivity, change later results.
	 */
	protected long getAmount() {
		long amount = DisplayUtils.parseLong(this.intent.getStringExtra("amount"));
		Logger.debug("dev", "get amount:" + amount);
		return amount;
	}

	/**
	 * The coupon counts only when present, when the amount reaches its limit, and when the order
	 * is not a recharge. A covered order goes straight to "do_pay_order".
	 */
	public void startPay() {
		Long limit = TextUtils.isEmpty(this.couponLimit) ? Long.valueOf(0L)
				: DisplayUtils.parseLong(this.couponLimit);
		Long sub = ((TextUtils.isEmpty(this.couponAmount)) || (getAmount() < limit
				.longValue()) || (this.intent.getBooleanExtra("isRecharge",
						false))) ? Long.valueOf(0L) : Long.valueOf(this.couponAmount);
		if (sub.longValue() >= getAmount()) {
			this.payAction.onAction(65291, null, "do_pay_order", this.payType);
			return;
		}


		if ("BANK_QUICKPAY".equalsIgnoreCase(this.payType)) {
			if ((BiPayHelper.isPwdSupported())
					&& (PrefsUtils.getInt(this.activity, "pay_pwd_switch") != 0))
				return;
			else {
				this.payAction.onAction(65291, null, "do_pay_order", this.payType);
				return;
			}
		} else if ("360bi".equalsIgnoreCase(this.payType)) {
			// Example: amount 1000, no coupon and balance 600 with only coins allowed give 600 <
			// 1000, so the top-up activity opens.
			if ((this.onlyCoinPay)
					&& (sub.longValue() + getQihooAmount() < getAmount())) {
				startBiPayActivity();
				return;
			}
			if (sub.longValue() + getQihooAmount() >= getAmount()) {
				// Password pay is supported but turned off while the coin password switch is on,
				// so the order is placed without a password.
				if ((BiPayHelper.isPwdSupported())
						&& (PrefsUtils.getInt(this.activity, "pay_pwd_switch") == 0)
						&& (PrefsUtils.getInt(this.activity, "qcoin_pwd_switch") == 1)) {
					this.payAction.onAction(65291, null, "do_pay_order", this.payType);
					return;
				}
				// Password pay is supported but not yet on. The setup page opens, and its result
				// either enables the password input or cancels the payment with -1.
				if ((BiPayHelper.isPwdSupported())
						&& (PrefsUtils.getInt(this.activity, "pay_pwd_switch") == 0)) {
					ForgetPwdPage page = new ForgetPwdPage(this.activity);
					page.setActionCallback(new ActionCallback() {
								@Override
								public void onAction(int action, View view,
										Object... msg) {
									if (BiPayHelper.getPwdSwitch() == 1) {
										PayFloatContent.this.setPwdEnable(true);
										PayFloatContent.this.setPwdVisible(true);
									} else {
										PayFloatContent.this.resultCode = -1;
										PayFloatContent.this.notifyResult();
										PayFloatContent.this.activity.finish();
									}
								}
							});
					page.show(false);
				} else if ((!(BiPayHelper.isPwdSupported()))
						&& (PrefsUtils.getInt(this.activity, "qcoin_pwd_switch") == 0))
					ToastUtils.show(this.activity,
							"暂时不能用360币支付");
				else if ((!(BiPayHelper.isPwdSupported()))
						&& (PrefsUtils.getInt(this.activity, "qcoin_pwd_switch") == 1))
					this.payAction.onAction(65291, null, "do_pay_order", this.payType);
			} else {
				// A short balance with other methods allowed sends action 65286 to move on to
				// another method.
				this.payAction.onAction(65286, null, "do_pay_order", this.payType);
			}
		}
	}

	/**
	 * Writes the amount and coupon into the shared intent, commits the order builder, whose
	 * "app_order_id" result is logged, then relaunches the intent with function code 1029 and
	 * finishes this activity.
	 */
	public void startBiPayActivity() {
		PayLog.debug("PayFloatContent", "360bi支付金额:" + getAmount());
		this.intent.putExtra("amount", String.valueOf(getAmount()));
		this.intent.putExtra("coupon_id", this.couponId);
		this.intent.putExtra("coupon_amount", this.couponAmount);
		new PayOrderBuilder.OrderBuilder(this.intent).commit();
		PayLog.debug("PayFloatContent",
				"PayOrderTemporary.commit.apporder_id:"
						+ this.intent.getStringExtra("app_order_id"));
		this.intent.putExtra("is_in_sdk_call", true);
		this.intent.putExtra("function_code", 1029);
		this.activity.startActivity(this.intent);
		this.activity.finish();
	}

	/**
	 * Same confirm action as the SMS box callback, for callers that confirm from outside the
	 * dialog.
	 */
	public void confirmSmsVerify() {
		if (this.payAction != null)
			this.payAction.onAction(65291, this.smsVerifyBox,
					"do_pay_confirm", this.payType);
	}

	public void refreshFixAmount() {
		String sub = this.couponAmount;
		if (!TextUtils.isEmpty(this.couponAmount) && !TextUtils.isEmpty(this.couponLimit)
				&& getAmount() - Long.parseLong(this.couponLimit) > 0L) {
			sub = this.couponAmount;
		}

		// handleResult runs first, so the amount view is redrawn from the coupon fields and amount
		// as they stand after it.
		handleResult(this.activity, this.intent);
		this.fixAmountView.setCouponAmount(this.couponAmount, this.couponLimit);
		this.fixAmountView.setAmount(
				getAmount(),
				(!this.intent.getBooleanExtra("isRecharge", false))
						&& (!"1".equals(this.intent.getStringExtra("order_source"))));
	}

	public void reloadView() {
		onInitialized();
		// Runs after onInitialized, which sets needPassword for the current pay type and
		// coupon.
		setPwdEnable(this.needPassword);
	}

	public long getPayAmount() {
		return getAmount();
	}

	public void notifyResult() {
		((ActivityControlHost) this.activity).execCallback(AppInstallChecker.buildResult(this.resultCode));
	}
}
