package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.ViewPagerTabView;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.PayConstants;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.bank.BankIconHelper;
import com.qihoo.gamecenter.sdk.pay.callback.PayCallback;
import com.qihoo.gamecenter.sdk.pay.component.ChangePayTypeView;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.component.PayCardDetailInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayHeaderBalanceView;
import com.qihoo.gamecenter.sdk.pay.component.PayImgTextView;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.helper.OrderService;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.pwd.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.pwd.PayPwdSetRequest;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.PayUtils;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AmountUtils;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.util.PayChannelLoader;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.util.RechargeInfoBuilder;
import com.qihoo.stat.QHStatDo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public abstract class APayContainer extends LinearLayout implements
		View.OnClickListener, PayCallback {
	private class TipView {
		private FrameLayout container;
		private TextView label;

		private TipView(final Context context) {
			container = new FrameLayout(context);
			label = new TextView(context);
			label.setTextColor(-1);
			label.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
			label.setTextSize(1, DisplayUtils.scaleTextSize(context, 15F));
			label.setGravity(16);
			resources.setBackground(label, -1073741775);
			container.addView(label, new FrameLayout.LayoutParams(-2, -2));
		}

		/**
		 * Padding is reset so the next host starts from zero insets.
		 */
		private void detach() {
			container.setPadding(0, 0, 0, 0);
			ViewParent viewparent;
			if ((viewparent = container.getParent()) instanceof ViewGroup) {
				((ViewGroup) viewparent).removeView(container);
			}
		}

		/**
		 * A View can have only one parent, and addView throws if the label's container is still
		 * attached elsewhere. So it is detached first.
		 */
		private void showTip(final String s, final ViewGroup viewgroup) {
			label.setText(s);
			ViewParent viewparent;
			if ((viewparent = container.getParent()) instanceof ViewGroup) {
				((ViewGroup) viewparent).removeView(container);
			}
			viewgroup.addView(container);
		}
	}

	public static interface ListCallback {
		public abstract void onResult(List list);
	}

	private PayCardInfoInputor jcardInputor;
	private PayHeaderBalanceView balanceView;

	private PayDialog payDialog;

	private PayUtils payChannelInfo;
	private PwdPayDialog pwdPayDialog;
	private BoundBankCard orderInfo;
	private ArrayList boundCards;
	protected PayTypeView payTypeView;
	private ChangePayTypeView changePayTypeView;
	private LinearLayout signLayout;
	private PaySMSVerifyBox smsVerifyBox;
	private LinearLayout bankCardLayout;
	private PayImgTextView bankCardItemView;
	private TextView bankCardTailText;
	private ActionCallback inputCallback;
	protected int payType;
	protected long payAmount;
	protected CustButton payButton;
	protected Intent payIntent;
	protected Activity activity;
	protected PayChannel payChannel;
	protected String selectedType;
	protected String couponAmount2;
	protected ViewPagerTabView tabView;
	protected String logTag = "APayContainer";
	protected boolean inited = false;
	private PayAmountSelectorGrid amountSelector = null;
	private PayDialog tipDialog = null;
	private TextView tipText = null;
	private LinearLayout tipLayout = null;
	protected boolean firstLoad = true;
	protected HashMap extraMap;
	protected View contentView;
	boolean stateFlag;
	protected PayResources resources;

	private void setupPayTypeView() {
		if (changePayTypeView == null) {
			changePayTypeView = new ChangePayTypeView(activity, payIntent,
					ChangePayTypeView.NEW_CARD_TAG);
			changePayTypeView.buildLayout(1);
		}
		changePayTypeView.setBoundCardList(boundCards,
				ChangePayTypeView.NEW_CARD_TAG);
		changePayTypeView.buildCardLabel(new ActionCallback() {

			@Override
			public void onAction(int i, View view, Object... aobj) {
				// For this pay type the sign area is the first child of the BANK_QUICKPAY page. It
				// is looked up again on every selection.
				if (payType == 65281) {
					signLayout = getPageContent("BANK_QUICKPAY");
					signLayout = (LinearLayout) signLayout.getChildAt(0);
				}
				// 65295 means a card was picked, with its index in aobj[0]. Any other action code
				// is treated as a request to add a new card.
				if (i == 65295) {
					int j = 0x7fffffff;
					if (aobj != null && aobj.length > 0
							&& (aobj[0] instanceof Integer)) {
						j = ((Integer) aobj[0]).intValue();
					}
					// -1 means no card index was chosen, so the bank card views keep their
					// previous content.
					if (j != -1) {
						orderInfo = (BoundBankCard) boundCards.get(j);
						BoundBankCard bankcard = (BoundBankCard) boundCards
								.get(j);
						CustButton custbutton;
						String s;
						// A card without a bind token still needs its details entered, so the
						// detail inputor is shown. In that case the button gets a fixed label
						// instead of the channel's pay text.
						if (TextUtils.isEmpty(bankcard.getBindToken())) {
							cardDetailInputor.setVisibility(View.VISIBLE);
							setTipText(signLayout, new String[] { "\u586B\u5199\u94F6\u884C\u5361\u8BE6\u7EC6\u4FE1\u606F" });
							cardDetailInputor.bindOrder(bankcard);
							custbutton = payButton;
							s = "\u4E0B\u4E00\u6B65";
						} else {
							cardDetailInputor.setVisibility(8);
							setTipText(signLayout, new String[] { "\u4F7F\u7528\u5DF2\u5173\u8054\u7684\u94F6\u884C\u5361\u8FDB\u884C\u652F\u4ED8" });
							custbutton = payButton;
							s = payChannel.getPayButtonText();
						}
						custbutton.setText(s);
						orderInfo = bankcard;
						bankCardItemView.setImageDrawable(resources
								.getDrawable(BankIconHelper.getBankIconId(orderInfo.getBankCode())),
								DisplayUtils.dp2px(getContext(), 16.0F),
								DisplayUtils.dp2px(getContext(), 16.0F));
						bankCardItemView.setText((new StringBuilder())
								.append("\u4F7F\u7528")
								.append(orderInfo.getBankName())
								.append(orderInfo.getCardType())
								.toString());
						bankCardTailText
								.setText((new StringBuilder())
										.append(Html
												.fromHtml((new StringBuilder())
														.append("(\u5C3E\u53F7&nbsp;")
														.append(orderInfo.getCardTail())
														.toString()))
										.append(")\u652F\u4ED8")
										.toString());
					}
					// The chooser dialog is dismissed after both branches, but only if it exists.
					if (payDialog == null) {
						return;
					}
				} else {
					orderInfo = null;
					QHStatDo.event("360sdk_paycenter_selector_add_newcard_click", null);
					refreshBankCards(ChangePayTypeView.NEW_CARD_TAG);
					if (payDialog == null) {
						return;
					}
				}
				payDialog.dismiss();
			}
		});
	}

	public static String couponHasSelect = "coupon_has_select";
	public static String couponNo = "coupon_no";
	private int coverType;
	private LinearLayout contentLayout, cardContainer, bankInfoLayout;
	private PayCardInfoInputor cardInfoInputor;
	private PayCardDetailInputor cardDetailInputor;



	/**
	 * The CVV2 field is cleared so a security code typed for one card is never kept for the next.
	 * payButton must already exist, so this runs only after buildLayout().
	 */
	private final void resetBankCardViews() {
		if (cardContainer != null) {
			cardContainer.removeView(balanceView);
		}
		if (contentLayout != null) {
			contentLayout.removeAllViews();
		}

		payButton.setEnabled(true);
		if (cardDetailInputor != null) {
			cardDetailInputor.setValue(PayCardDetailInputor.CVV2_ID, "");
		}
	}


	/**
	 * The same list object is refilled rather than replaced. Only cards passing isValid() are
	 * kept. The first one becomes the default selection, and orderInfo stays null when none are
	 * valid.
	 */
	private final void loadBoundCards() {
		ArrayList arraylist = OrderService.getBankCards();
		if (boundCards == null) {
			boundCards = new ArrayList();
		} else {
			boundCards.clear();
		}
		orderInfo = null;
		for (Iterator iterator = arraylist.iterator(); iterator.hasNext();) {
			BoundBankCard bankcard = (BoundBankCard) iterator.next();
			if (bankcard.isValid()) {
				boundCards.add(bankcard);
			}
		}

		if (!boundCards.isEmpty()) {
			orderInfo = (BoundBankCard) boundCards.get(0);
		}
	}




	/**
	 * A card counts as bound only when it carries a non-empty bind token.
	 */
	private boolean isCardBound() {
		return orderInfo != null && !TextUtils.isEmpty(orderInfo.getBindToken());
	}


	private final void showRechargeInfo() {
		PayDialog paydialog;
		int i;
		int height;
		paydialog = new PayDialog(activity);
		paydialog.setPayType(payType);
		paydialog.setStyle(-1073741706);
		paydialog.setTitle((new StringBuilder()).append(payChannel.getName())
				.append("\u5145\u503C\u8BF4\u660E").toString());

		// The dialog width is the shorter screen side. For pay type 65281 it becomes a square 60dp
		// smaller. For example, a 1080x1920 screen at density 3 gives 1080 - 180 = 900, so the
		// dialog is 900x900. Other types use wrap-content height (-2).
		i = Math.min(activity.getWindowManager().getDefaultDisplay().getWidth(), activity.getWindowManager().getDefaultDisplay().getHeight());
		
		if (payType == 65281) {
			i -= DisplayUtils.dp2px(activity, 60F);
			height = i;
		} else {
			height = -2;
		}
		paydialog.setContent(
				RechargeInfoBuilder.build(activity, payIntent,
						payChannel),
				new android.widget.LinearLayout.LayoutParams(i, height));
		paydialog.show();
	}

	// Decides whether the order can be paid directly or needs the pay password first.
	private void verifyPayment() {
		final int isSetPwd= PrefsUtils.getInt(activity, "pay_pwd_switch");
		final int isSetQCoinPwd= PrefsUtils.getInt(activity, "qcoin_pwd_switch");
		final boolean isSetLimit= PrefsUtils.getBoolean(activity, "pay_pwd_limit_switch");
		long limit = PrefsUtils.getLong(activity, "pay_pwd_limit");
		PayLog.log("PayFloatContent",
				"isSetPwd:" + isSetPwd + ";isSetLimit" + isSetLimit
				 + ";isSetQCoinPwd" + isSetQCoinPwd
				+ ";limit:" + (limit == 0L ? BiPayHelper.getDefaultLimit() : limit) + ";getAmount:"
						+ getPayAmount2());

		// Each early return below skips the password step and pays at once. Here neither a bound
		// card nor the 360bi balance is involved.
		if (!(isCardBound() || isUseQcoin())) { // if card not bound and qcoin  not used.
			pay(new String[] { "do_pay_order" });
			return;
		}
		
		if (!BiPayHelper.isPwdEnabled()) {
			pay(new String[] { "do_pay_order" });
			return;
		}
		
		if (!(isSetPwd != 0 || isUseQcoin())) {  
			pay(new String[] { "do_pay_order" });
			return;
		}
		
		// A coupon counts only if it is set, the amount reaches getCouponLimit() and this is not a
		// recharge. For example, with amount 100, limit 50 and coupon "100", couponLimit is 100.
		// Then 100 > 100 is false, so unless isPwdRequired(100) holds, the order pays without a
		// password.
		long couponLimit = !TextUtils.isEmpty(couponAmount2)	&& getPayAmount2() >= getCouponLimit() && !isRecharge() ? Long.valueOf(couponAmount2).longValue()	: 0L;
		if (!(getPayAmount2() > couponLimit || AmountUtils
				.isPwdRequired(getPayAmount2()))) {
			pay(new String[] { "do_pay_order" }); // password verifying not required in this case. 
			return;
		}
		// This reads the preferences again rather than using isSetPwd. The branch runs only when
		// the password feature is on, pay_pwd_switch is 0 and qcoin_pwd_switch is 1. If the
		// balance alone covers the amount, a fresh 360bi channel replaces the selected one.
		if (!(!BiPayHelper.isPwdEnabled()
				|| PrefsUtils.getInt(activity, "pay_pwd_switch") != 0 || PrefsUtils
					.getInt(activity, "qcoin_pwd_switch") != 1)) {
			if (isUseQcoin() && getQcoinAmount() > 0L
					&& getPayAmount2() <= getQcoinAmount()) {
				payChannel = new PayChannel();
				payChannel.setCode("360bi");
				pay(new String[] { "do_pay_order" });
				return;
			}
		}
		
		// No pay password is set, yet a positive 360bi balance is being used. The forget-password
		// page lets the user set one first.
		if (!(isSetPwd != 0 || !isUseQcoin() || getQcoinAmount() <= 0L)) {
			final ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
			forgetPwdPage
					.setCallback(new ActionCallback() {

						@Override
						public void onAction(int i, View view,
								Object... aobj) {
							// Status 1 means a password now exists, so go on to password entry.
							// Any other status closes the flow with coverType -1.
							if (BiPayHelper.getPwdStatus() == 1) {
								inputCallback
										.onAction(65316, null, "");
							} else {
								coverType = -1;
								finishWithResult();
								activity.finish();
							}
						}

					});

			forgetPwdPage.show(false);
			return;
		}
		
		// This pays directly only off the BANK_QUICKPAY channel, with isSetPwd == 1 and no 360bi
		// balance in use.
		if (!("BANK_QUICKPAY".equalsIgnoreCase(payChannel
				.getCode())
				|| isSetPwd != 1 || isUseQcoin())) {
			pay(new String[] { "do_pay_order" });
			return;
		}
		
		if (isSetPwd == 1) {
			inputCallback.onAction(65316, null, "");
			return;
		}
		// Status 2 is resolved by a server query, which calls verifyPayment() again on success.
		// Values other than 1 and 2 end here with no action.
		if (isSetPwd == 2) {
			queryPayInfo();
		}

	}
	
	private void queryPayInfo() {
		PrefsUtils.getBoolean(activity, "pay_pwd_limit_switch");
		long limit = PrefsUtils.getLong(activity, "pay_pwd_limit");
		if (limit == 0L) {
			BiPayHelper.getDefaultLimit();
		}
		String userId = payIntent.getStringExtra("qihoo_user_id");
		LoadingDialog.INSTANCE.show(activity, "\u6B63\u5728\u67E5\u8BE2\u652F\u4ED8\u4FE1\u606F...");
		payChannelInfo = new PayUtils(activity,
				new CallbackRegistry.HttpCallback() {

					public void onResult(int i, String s,
							PayUtils.QueryResult queryresult) {
						// The loading dialog closes and the task reference clears whether or not
						// the query succeeded. A failed query therefore leaves the user without a
						// payment.
						LoadingDialog.INSTANCE.dismiss();
						if (queryresult != null && queryresult.isSuccess())
							verifyPayment();
						payChannelInfo = null;
					}

					// The generic callback forwards to the typed overload. It relies on the task
					// always delivering a PayUtils.QueryResult.
					@Override
					public void onResult(int i, String s, Object obj) {
						onResult(i, s, (PayUtils.QueryResult) obj);
					}

				});
		payChannelInfo.execute(new String[] { userId });
	}

	/**
	 * Cancelling this dialog opens the exit dialog, whose runnable builds a new password dialog.
	 * So the user either exits or is asked again.
	 */
	private void showPwdDialog() {
		pwdPayDialog = new PwdPayDialog(activity, 1);
		pwdPayDialog.setAmount((int) getPayAmount2());
		pwdPayDialog.setCallback(new com.qihoo.gamecenter.sdk.pay.component.PwdPayDialog.PwdPayCallback() {

			@Override
			public void onCancel() {

			}

			@Override
			public void onConfirm(String s) {
				
				// The dialog stays open while offline, so the entered password is not lost.
				if (!NetworkUtils.isConnected(activity)) {
					ToastUtils.show(activity, "\u7F51\u7EDC\u73AF\u5883\u4E0D\u901A");
					return;
				}
				pwdPayDialog.dismiss();
				// The password travels to the request as an intent extra.
				payIntent.putExtra("pay_pwd", s);
				(new PayPwdSetRequest(activity)).request(payIntent,
						new PayConstants.PayListener() {

							@Override
							public void onStart() {
								LoadingDialog.INSTANCE.show(activity, "\u6B63\u5728\u9A8C\u8BC1...");
							}

							@Override
							public void onResult(
									PayConstants.PayStatus paystatus,
									String s1, String s2) {
								LoadingDialog.INSTANCE.dismiss();
								handlePayResponse(paystatus, s1, s2);
							}

							@Override
							public void onStatus(boolean flag, String s1) {
								if (flag)
									LoadingDialog.INSTANCE.dismiss();
								else
									LoadingDialog.INSTANCE
											.show(activity, s1);
							}

						});
			}

			@Override
			public void onForgetPassword() {
				
				if (DisplayUtils.isStatEnabled(activity))
					QHStatDo.event("360sdk_pay_process_show_mobile_password_forget_click",
							null);
				final ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
				forgetPwdPage
						.setCallback(new ActionCallback() {

							@Override
							public void onAction(
									int i,
									View view,
									Object... aobj) {
								// The keyboard is refreshed after returning from the
								// forget-password page, so it is usable again.
								pwdPayDialog.refreshKeyboard();
							}

						});

				forgetPwdPage.show(true);
			}

		});
		pwdPayDialog
				.setOnCancelListener(new android.content.DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialoginterface) {
						showExitDialog(new Runnable() {

							@Override
							public void run() {
								showPwdDialog();
							}

						});
					}

				});

		pwdPayDialog.showKeyboard();
		pwdPayDialog.show();
	}

	// Switches to the 360bi channel when coupon and 360bi balance cover the amount.
	private void selectBiPayChannel() {
		if (isQcoinEnabled()) {
			long amount2 = getPayAmount2();
			long cpnAmount = (!TextUtils.isEmpty(couponAmount2) && amount2
					- getCouponLimit() >= 0L) ? DisplayUtils
					.parseLong(couponAmount2) : 0L;
			long qcoinAmount = getQcoinAmount();

			if (cpnAmount < amount2 && isUseQcoin()
					&& qcoinAmount + cpnAmount >= amount2) {
				Iterator pcIter = PayChannelLoader.loadChannels(activity, payIntent)
						.iterator();
				while (pcIter.hasNext()) {
					PayChannel pc = (PayChannel) pcIter.next();
					if ("360bi".equalsIgnoreCase(pc.getCode())) {
						payChannel = pc;
					}
				}
			}
		}
	}

	private void resetSmsVerify() {
		if (smsVerifyBox != null) {
			smsVerifyBox.resetCountdown();
		}
	}

	private final void refreshQuickPayState() {
		if ("BANK_QUICKPAY"
				.equalsIgnoreCase(getBankCode())) {
			reloadBoundCards();
		} else {
			if (balanceView != null
					&& "360bi".equalsIgnoreCase(getBankCode())) {
				balanceView.showBalance(true);
				return;
			}
		}
	}

	/**
	 * Cards are reloaded only when the list is missing, empty or marked dirty. The dirty flag is
	 * cleared before loading.
	 */
	private final void reloadBoundCards() {

		if (boundCards == null || boundCards.isEmpty()
				|| OrderService.isCardListDirty()) {
			OrderService.setCardListDirty(false);
			loadBoundCards();
		}
		if ("BANK_QUICKPAY".equalsIgnoreCase(getBankCode())) {
			if (payType == 65281) {
				signLayout = getPageContent("BANK_QUICKPAY");
				signLayout = (LinearLayout) signLayout.getChildAt(0);
			}
			refreshBankCards("");
			if (changePayTypeView != null) {
				changePayTypeView.setBoundCardList(boundCards, "");
			}
		}
	}

	private boolean resultSent;
	private boolean fixedFlag;


	/**
	 * The result callback runs at most once per container, however many paths finish. The hosting
	 * activity must implement ActivityControlHost.
	 */
	private final void finishWithResult() {
		if (resultSent) {
			return;
		}

		resultSent = true;
		fixedFlag = false;
		((ActivityControlHost) activity)
				.execCallback(AppInstallChecker.buildResult(coverType));
	}

	/**
	 * The current orientation flag is passed on, defaulting to true, so the agreement page opens
	 * in the same orientation.
	 */
	private void openAgreement() {
		boolean flag = activity.getIntent().getBooleanExtra(
				"screen_orientation", true);
		Intent intent = new Intent();
		intent.putExtra("screen_orientation", flag);
		intent.putExtra("function_code", 0x107);
		intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE",
				"\u300A\u670D\u52A1\u534F\u8BAE\u300B");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_URL",
				"https://mgame.example/htmlpage/quick_pay_agreement.html");
		intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
		intent.putExtra("is_in_sdk_call", true);
		intent.setClassName(activity,
				"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		activity.startActivity(intent);
	}

	private final void showBindCardTip() {
		PayDialog paydialog = new PayDialog(getContext());
		paydialog.setPayType(payType);
		paydialog.setStyle(-1073741706);
		paydialog.setTitle("\u6E29\u99A8\u63D0\u793A");
		paydialog.setButton("\u77E5\u9053\u4E86", -300544);
		paydialog
				.setMessage("\u8BE5\u94F6\u884C\u5361\u5C06\u4E0E\u60A8\u7684\u5E10\u53F7\u548C\u5F53\u524D\u8BBE\u5907\u7ED1\u5B9A\uFF0C\u5982\u9700\u89E3\u7ED1\uFF0C\u8BF7\u5230\u94F6\u884C\u5361\u7BA1\u7406\u754C\u9762\u64CD\u4F5C\u3002",
						new android.widget.LinearLayout.LayoutParams(-2, -2));
		paydialog.show();
	}

	private final void showBankReserveTip() {
		PayDialog paydialog = new PayDialog(getContext());
		paydialog.setPayType(payType);
		paydialog.setStyle(-1073741706);
		paydialog.setTitle("\u94F6\u884C\u9884\u7559\u624B\u673A\u53F7");
		paydialog.setButton("\u77E5\u9053\u4E86", -300544);
		paydialog
				.setMessage("\u94F6\u884C\u9884\u7559\u624B\u673A\u53F7\u662F\u60A8\u5728\u529E\u7406\u8BE5\u94F6\u884C\u5361\u65F6\u6240\u586B\u5199\u7684\u624B\u673A\u53F7\u3002\n\u6CA1\u6709\u9884\u7559\u624B\u673A\u53F7\uFF0C\u6216\u624B\u673A\u6362\u53F7\u3001\u505C\u7528\u7B49\u60C5\u51B5\uFF0C\u8BF7\u8054\u7CFB\u8BE5\u94F6\u884C\u7684\u5BA2\u670D\u3002",
						new android.widget.LinearLayout.LayoutParams(-2, -2));
		paydialog.show();
	}

	/**
	 * Each payTypeView item tag must be a PayChannel, and extraMap must already exist. It maps
	 * each channel code to its tab index.
	 */
	private void buildLayout() {
		
		setBackgroundColor(-723724);
		createLayoutParams(new int[] { -1, -2 });
		int margin = DisplayUtils.dp2px(activity, 10F);
		contentView = createPayView(margin);
		addView(contentView);

		View tmp = PayResHelper.createDivider(activity, 1);
		addView(tmp);


		tabView = new ViewPagerTabView(activity, 0,
				new ViewPagerTabView.TabListener() {

					@Override
					public void onTabSelected(int arg1, ViewPagerTabView.TabItem item) {
						if (item != null && item.view != null) {
							payTypeView.selectItem(item.view);
						}
					}

					@Override
					public void onTabUnselected(int i, ViewPagerTabView.TabItem item) {

					}
		});
		LinearLayout.LayoutParams tabLp = createLayoutParams(new int[] { -1, -1 });
		// A weight of 1 makes the tab area fill the height left between the header and the pay
		// button.
		tabLp.weight = 1f;
		tabView.setLayoutParams(tabLp);
		tabView.setTabHeight(DisplayUtils.dp2px(activity, 50f));
		tabView.setSeperatorHeight(DisplayUtils.dp2px(activity, 17f));
		PayLog.log(logTag, "count：", Integer.valueOf(payTypeView.getItemCount()));
		for (int i = 0; i < payTypeView.getItemCount(); i++) {
			View view = payTypeView.getItemView(i);
			Object object = view.getTag();
			PayChannel payChannel = (PayChannel) object;
			ViewPagerTabView.TabItem item = new ViewPagerTabView.TabItem(view, createChannelView(payChannel));
			tabView.addTab(item);
			extraMap.put(payChannel.getCode(), i);
		}
		tabView.refresh();
		addView(tabView);
		
		

		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(
				-1, DisplayUtils.dp2px(activity, 45f));
		pbParams.topMargin = margin;
		pbParams.leftMargin = DisplayUtils.dp2px(activity, 15f);
		pbParams.rightMargin = DisplayUtils.dp2px(activity, 15f);
		pbParams.bottomMargin = margin / 2;
		payButton = new CustButton(activity);
		payButton.setLayoutParams(pbParams);
		// The id comes from the enum ordinal, so onClick can tell the pay button apart.
		payButton.setId(PayViewId.GO_PAY_ID.ordinal());
		payButton.setTextColor(-1);
		payButton.setTextSize(1, DisplayUtils.scaleTextSize(activity, 13.3F));
		resources.setBackground(payButton, -1073741670, -1073741668, -1073741669);
		payButton.applyStyle();
		payButton.applyPressEffect();
		payButton.setOnClickListener(this);
		addView(payButton);

		// Version
		LinearLayout.LayoutParams tvParams  = createLayoutParams(new int[] { -1, -2 });
		// Top and bottom margins share the same value, 1/8 of the 10dp margin.
		tvParams.bottomMargin = tvParams.topMargin = margin / 8;
		tvParams.rightMargin = DisplayUtils.dp2px(activity, 15f);
		tvParams.leftMargin = margin;
		TextView tmpTv = new TextView(activity);
		tmpTv.setText("1002.1.8");
		tmpTv.setLayoutParams(tvParams);
		tmpTv.setGravity(85);
		tmpTv.setTextColor(-5657684);
		tmpTv.setTextSize(1, DisplayUtils.scaleTextSize(activity, 10F));
		addView(tmpTv);
	} // end buildLayout
}
