package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayConstants.PayStatus;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.data.OrderResponse;
import com.qihoo.gamecenter.sdk.pay.data.PayParams;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.sdkplugging.event.PluginEvents;
import com.qihoo.stat.QHStatDo;
import java.util.HashMap;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements View.OnClickListener,
        PayCallback {

	public static String couponHas = "coupon_has";
	public static String couponHasSelect = "coupon_has_select";
	public static String couponNo = "coupon_no";

	/**
	 * 支付结果码
	 */
	private int coverType;

	private PayImgTextView payImgTextView;
	private TextView infoTextView;

	protected int payType;

	/**
	 * 阿里支付特殊处理 --开关
	 */
	private boolean alipayTipsEnabled;
	private ImageCheckBox alipayCheckBox;
	private boolean alipayCheckResult;
	private TextView alipayTipText;
	private boolean aliPaySigned;
	private LinearLayout alipayContainer;
	private ImageView alipayArrow;
	private int functionCode;
	private double amount;

	/**
	 * 用户选择的卡信息输入框组
	 */
	private PayCardDetailInputor cardDetailInputor;
	private ActionCallback inputCallback;
	private String adUrl;
	private OrderResponse.OrderResult orderCallback;
	private String fallbackOrderId;
	private int daikouPercent;
	private PwdPayDialog pwdPayDialog;

	/**
	 * 临时任务
	 */
	private Runnable pendingTask;

	protected CustButton payButton;
	protected Intent payIntent;
	protected Activity activity;
	protected PayChannel payChannel;
	protected String payTypeName;
	protected String couponAmount2;
	protected ViewPagerTabView tabView;

	protected String logTag = "APayContainer";

	private LinearLayout tipLayout = null;

	private boolean bindedCardFlag = false;

	/**
	 * 标识阿里支付确认状态
	 */
	private boolean alipayConfirmed;
	private boolean payInProgress;

	private class TipView {
		private FrameLayout container;
		private TextView label;

		private TipView(Context context) {
			this.container = new FrameLayout(context);
			this.label = new TextView(context);
			this.label.setTextColor(0xFFFFFFFF);
			this.label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			this.label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.dip2px(context, 15.0F));
			this.label.setGravity(Gravity.CENTER_VERTICAL);
			APayContainer.this.resources.applyTextStyle(label, -1073741775);
			this.container.addView(this.label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}

		private void detach() {
			this.container.setPadding(0, 0, 0, 0);
			ViewParent parent = this.container.getParent();
			if (parent instanceof ViewGroup) {
				((ViewGroup) parent).removeView(this.container);
			}
		}

		private void showTip(String tip, ViewGroup parent) {
			this.label.setText(tip);
			ViewParent parent_ = this.container.getParent();
			if (parent_ instanceof ViewGroup) {
				((ViewGroup) parent_).removeView(this.container);
			}
			parent.addView(this.container);
		}
	}

	public interface ListCallback {
		void onResult(List list);
	}

	protected final void updateAlipayTips(LinearLayout alipayLayout) {
		if (alipayLayout == null) {
			return;
		}

		if (alipayContainer == null) {
			alipayContainer = (LinearLayout) alipayLayout.getChildAt(0);
		}
		if (alipayCheckBox == null) {
			alipayCheckBox = (ImageCheckBox) alipayContainer.getChildAt(0);
		}
		if (alipayTipText == null) {
			alipayTipText = (TextView) alipayContainer.getChildAt(1);
		}
		if (alipayArrow == null) {
			alipayArrow = (ImageView) alipayContainer.getChildAt(2);
		}

		alipayLayout.setVisibility(View.VISIBLE);
		alipayArrow.setVisibility(View.GONE);

		double amountInt = amount;
		PayLog.log(logTag, "->setPayTypeTipsForAlipay:amount=" + amountInt);
		if (amountInt == 0 || amountInt < 0) {
			return;
		}
		// 是否是充值中心
		boolean isRecharge = payIntent.getBooleanExtra("isRecharge", false);
		if (payIntent.getStringExtra("order_source") != null && !TextUtils.isEmpty(payIntent.getStringExtra("order_source"))) {
			if (payIntent.getStringExtra("order_source").equals("1")) {

			}
		}

		if (isRecharge) {
			alipayCheckBox.setVisibility(View.GONE);
			alipayTipText.setText("确认无误后去支付宝付款");
		} else if (amountInt <= daikouPercent && amountInt > 0) {
			if (alipayTipsEnabled) {
				alipayCheckResult = PrefsUtils.getBoolean(activity, "" + payIntent.getStringExtra(""), false);
				aliPaySigned = PrefsUtils.getBoolean(activity, "" + payIntent.getStringExtra(""), false);
				alipayCheckBox.setVisibility(View.VISIBLE);
				if (aliPaySigned) {
					alipayTipText.setText("");
				} else if (!alipayConfirmed) {
					alipayTipText.setText("确认无误后去支付宝付款");
					alipayCheckBox.setVisibility(View.GONE);
				} else {
					alipayTipText.setText("");
				}
			} else {
				alipayCheckBox.setVisibility(View.GONE);
				alipayTipText.setText("确认无误后去支付宝付款");
			}
		} else {
			alipayCheckBox.setVisibility(View.GONE);
			alipayTipText.setText("确认无误后去支付宝付款");
		}
	}

	protected final void setTipText(LinearLayout layout, String... tips) {
		if (layout == null) {
			return;
		}
		LinearLayout container = (LinearLayout) layout.getChildAt(0);
		ImageCheckBox checkBox = (ImageCheckBox) container.getChildAt(0);
		checkBox.setVisibility(View.GONE);
		TextView textView = (TextView) container.getChildAt(1);
		ImageView arrow = (ImageView) container.getChildAt(2);
		if (tips != null && tips.length > 0) {
			layout.setVisibility(View.VISIBLE);
			textView.setSingleLine();
			textView.setText(tips[0]);
			arrow.setVisibility(View.GONE);
			if (tips.length > 1) {
				arrow.setVisibility(View.VISIBLE);
			}
		} else {
			layout.setVisibility(View.GONE);
			textView.setText("");
		}
	}

	/**
	 * 统一处理支付返回的结果
	 */
	public final void handlePayResponse(final PayStatus status, final String orderId, final String payMessage) {
		PayLog.log(logTag, "handlePayResponse --> Result=> ", status, " | ", orderId, " | ", payMessage);

		payButton.setEnabled(true);
		LoadingDialog.INSTANCE.hide();
		if (PayStatus.ONGOING == status) {
			coverType = -2;
		} else if (PayStatus.FAILURE == status) {
			coverType = 1;
		} else if (PayStatus.SUCCESS == status) {
			coverType = 0;
		} else if (PayStatus.TOKEN_INVALID == status) {
			coverType = 4010201;
		} else if (PayStatus.QT_INVALID == status) {
			coverType = 4009911;
		}

		if (PayStatus.LOCERROR == status) {
			payInProgress = false;
			dismissSmsVerify();
			if (pendingTask != null) {
				post(pendingTask);
			}
		}

		if (PayStatus.ONGOING == status && TextUtils.isEmpty(orderId)) {
			payInProgress = false;
			pendingTask = null;
			adUrl = "";
			showPayFailDialog(payMessage, null);
			//记录支付网银 ，快捷等失败的日志
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				if (bindedCardFlag) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.buildFailParams(payMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(payMessage));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.buildFailParams(payMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(payMessage));
				}
			}
			return;
		}
		if (PayStatus.PWD_AND_SMS_NEEDED == status) {
			adUrl = orderId;
			final boolean hasSendSms = Boolean.valueOf((String) status.extras.get("has_send_sms"));
			final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen"));
			final int interval = Integer.valueOf((String) status.extras.get("interval"));
			cardDetailInputor.bindOrder(new ActionCallback() {
				@Override
				public void onAction(int action, View source, Object... args) {
					Boolean sucBindOrder = (Boolean) DisplayUtils.getArgument(0, args, Boolean.class);
					if (sucBindOrder != null && sucBindOrder) {
						showExitDialog(new Runnable() {
							@Override
							public void run() {
								handlePayResponse(status, orderId, payMessage);
							}
						});
					} else {
						PayParams.Sms.saveSmsInfo(orderId, interval, payMessage);

						pendingTask = new Runnable() {
							@Override
							public void run() {
								showSmsVerify(payMessage, !hasSendSms, smsCodeLen);
							}
						};
						post(pendingTask);
					}
				}
			});
		} else if (PayStatus.PAY_PWD_NEEDED == status) {
			adUrl = orderId;
			pendingTask = new Runnable() {
				@Override
				public void run() {
					cardDetailInputor.bindOrder(new ActionCallback() {
						@Override
						public void onAction(int action, View source, Object... args) {
							Boolean sucBindOrder = (Boolean) DisplayUtils.getArgument(0, args, Boolean.class);
							if (sucBindOrder != null && sucBindOrder) {
								showExitDialog(new Runnable() {
									@Override
									public void run() {
										handlePayResponse(status, orderId, payMessage);
									}
								});
							} else {
								String[] doPayConfirm = new String[]{"do_pay_confirm"};
								pay(doPayConfirm);
							}
						}
					});
				}
			};
			post(pendingTask);
		} else if (PayStatus.CONFIRM_NEEDED == status) {
			adUrl = orderId;
			String[] doPayConfirm = new String[]{"do_pay_confirm"};
			pay(doPayConfirm);
		} else if (PayStatus.VERIFY_NEEDED == status) {
			adUrl = orderId;
			Runnable onceMore;
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				final int smsCodeLen = Integer.valueOf((String) status.extras.get("smscodelen"));
				final boolean hasSendSms = Boolean.valueOf((String) status.extras.get("has_send_sms"));
				PayParams.Sms.saveSmsInfo(orderId, Integer.valueOf((String) status.extras.get("interval")), payMessage);
				onceMore = new Runnable() {
					@Override
					public void run() {
						showSmsVerify(payMessage, !hasSendSms, smsCodeLen);
					}
				};
			} else {
				onceMore = new Runnable() {
					@Override
					public void run() {
						showSmsVerify(payMessage, true, 0);
					}
				};
			}
			pendingTask = onceMore;
			post(pendingTask);
		} else if (PayStatus.VERIFY_DEATH == status || PayStatus.VERIFY_INCORRECT == status) {
			pendingTask = new Runnable() {
				@Override
				public void run() {
					if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
						showSmsVerify(payMessage, false, -1);
					} else {
						showSmsVerify(payMessage, false, 0);
					}
				}
			};
			if (PayStatus.VERIFY_DEATH == status) {
				resetSmsVerify();
				dismissSmsVerify();
			}
			post(pendingTask);
		} else if (PayStatus.VERIFY_NO_RETRY == status) {
			payInProgress = false;
			ToastUtils.showWithGravity(activity, payMessage, Gravity.BOTTOM);
			pendingTask = null;
			adUrl = "";
			resetSmsVerify();
		} else if (PayStatus.SUCCESS == status || PayStatus.ONGOING == status) {
			payInProgress = false;
			pendingTask = null;
			adUrl = "";
			resetSmsVerify();
			if (!"".equalsIgnoreCase(getBankCode())) {
				refreshQuickPayState();
			}
			if ("".equalsIgnoreCase(getBankCode()) && orderCallback == null) {
				pollPayResult(orderId);
				return;

			} else if (PayStatus.ONGOING == status && orderCallback == null && !TextUtils.isEmpty(orderId) && functionCode == 1025) {
				setPayorderId(orderId);
				return;
			}


			else if (("MOBILE_WEIXIN".equalsIgnoreCase(getBankCode()) || "".equalsIgnoreCase(getBankCode())) && orderCallback == null) {//使用微信支付
				if (!TextUtils.isEmpty(payMessage) && payMessage.endsWith("HEEPAY_WEIXIN")) {
					setPayorderId(orderId);
				} else if (!TextUtils.isEmpty(orderId)) {
					pollPayResult(orderId);
				} else if (!TextUtils.isEmpty(fallbackOrderId)) {
					pollPayResult(fallbackOrderId);
				} else {
					ToastUtils.show(activity, "无有效订单号");
				}
				return;
			}
			else if ("".equalsIgnoreCase(getBankCode()) && orderCallback == null) {
				pollPayResult(orderId);
				return;
			}
			if (PayStatus.ONGOING == status || "MOBILE_CARD".equalsIgnoreCase(getBankCode()) || "JCARD".equalsIgnoreCase(getBankCode())) {
				if (orderCallback != null) {
					showPayFailDialog("订单正在处理中...", null);
				} else {
					pollPayResult(orderId);
				}
			} else if (orderCallback != null) {
				inputCallback.onAction(65293, null, orderCallback, orderId);
				if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
					if (bindedCardFlag) {
						QHStatDo.event("360sdk_bank_card_binded_card_pay_success", LoginPrefs.buildParams(activity));
						ActionReporter.reportSuccess(activity, "");
					} else {
						QHStatDo.event("360sdk_bank_card_new_card_pay_success", LoginPrefs.buildParams(activity));
						ActionReporter.reportSuccess(activity, "");
					}
				}
			} else {
				pollPayResult(orderId);
			}
			PayLog.log(logTag, "mPayCardDetailEditor = " + cardDetailInputor);
			if (cardDetailInputor != null)
				cardDetailInputor.clearAll();
			payChannel.recordPayAmount(getPayAmount2());
			CommonLog.debug("UsePluginWebSocket","母体支付成功：amount:"+getPayAmount2());
			HashMap<String, String> var = new HashMap<String, String>();
			var.put("order_id", orderId);
			var.put("cp_order_id", payIntent.getStringExtra("app_order_id"));
			var.put("amount", payIntent.getStringExtra("amount"));
			var.put("product_id", payIntent.getStringExtra("product_id"));
			var.put("product_name", payIntent.getStringExtra("product_name"));
			var.put("pay_time", "" + System.currentTimeMillis());
			var.put("pay_type", "" + payIntent.getIntExtra("function_code", -1));
			var.put("coupon_amount", this.couponAmount2);
			PluginEvents.send("pay_success", var);
		} else if (PayStatus.ORDER_FAILURE == status) {
			payInProgress = false;
			String failMessage = payMessage;
			if (TextUtils.isEmpty(failMessage)) {
				failMessage = StringResources.get(StringResources.StringKey.order_num_achieve_fail);
			}

			ToastUtils.showWithGravity(activity, failMessage, Gravity.BOTTOM);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				if (bindedCardFlag) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.buildFailParams(failMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(failMessage));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.buildFailParams(failMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(failMessage));
				}
			}
			if (functionCode == 1036 || functionCode == 1035) {
				this.activity.finish();
			}
		} else if (PayStatus.TOKEN_INVALID == status || PayStatus.QT_INVALID == status) {
			payInProgress = false;
			if (pwdPayDialog != null) {
				pwdPayDialog.dismiss();
				pwdPayDialog = null;
			}
			showPayFailDialog(payMessage, null);
		} else if (PayStatus.VERIFY_MOBILE_PAY_PWD_SUCCESS == status) {
			payIntent.putExtra("pwd_token", payMessage);
			String[] doPayOrder = new String[]{"do_pay_order"};
			pay(doPayOrder);
		} else if (PayStatus.NO_MOBILE_PAY_PWD == status) {
			ToastUtils.show(activity, payMessage);
			if (pwdPayDialog != null) {
				pwdPayDialog.dismiss();
				pwdPayDialog = null;
			}
			if (functionCode == 1036) {
				this.activity.finish();
			}
		} else if (PayStatus.MOBILE_PAY_PWD_ERROR == status) {
			showPwdErrorDialog(payMessage, new Runnable() {
				@Override
				public void run() {
					showPwdDialog();
				}
			}, false);
		} else if (PayStatus.MOBILE_PAY_PWD_ERROR_LOCK == status) {
			showPwdErrorDialog(payMessage, null, true);
		} else {
			String msg = "";
			if (!NetworkUtils.isNetworkAvailable(activity)) {
				msg = "";
			}
			payInProgress = false;
			pendingTask = null;
			adUrl = "";
			if (TextUtils.isEmpty(msg)) {
				msg = (!TextUtils.isEmpty(payMessage) && !payMessage.equals("null")) ? payMessage : "";
			}
			showPayFailDialog(msg, orderCallback);
			if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
				if (bindedCardFlag) {
					QHStatDo.event("360sdk_bank_card_binded_card_pay_fail", LoginPrefs.buildFailParams(payMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(payMessage));
				} else {
					QHStatDo.event("360sdk_bank_card_new_card_pay_fail", LoginPrefs.buildFailParams(payMessage));
					ActionReporter.reportFailure(activity, "", ActionReporter.toReason(payMessage));
				}
			}
		}
	}

}
