/*
 * A FrameLayout hosting the account settings screen: a vertical layout with a PayHeaderView above
 * a content area, with a PopupMenuView and a ProgressView stacked on top of it. Menu clicks go to
 * showContent, which creates one view per section id on first use, keeps it in a field for reuse,
 * sets the header title and swaps it into contentLayout. Child views report back through onAction,
 * which opens the bank card detail or the password limit screen. The showingBindCard flag lets
 * handleBack and the header back button return from the card detail to the bank list. The public
 * constructor must call initLayout before anything that touches headerView or contentLayout.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.component.PopupMenuView;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.AppInstallChecker;
import com.qihoo.gamecenter.sdk.pay.view.BindALiPayContentView;
import com.qihoo.gamecenter.sdk.pay.view.PayHeaderView;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordView;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;

/**
 * The Class AccountSettingMainContentView.
 */
public class AccountSettingMainContentView extends FrameLayout implements
		ActionCallback {
	private Activity activity;
	private Handler handler = new Handler();
	private ProgressView progressView;
	private PayHeaderView headerView;
	private Intent intent;

	private PopupMenuView popupMenu;
	/**
	 * Read from the "screen_orientation" extra, defaulting to true. It is passed to the popup menu
	 * and decides which state value the card detail view receives.
	 */
	private boolean screenOrientation;

	private LinearLayout contentLayout;

	private RechargeContentView rechargeView;
	private BindPhoneContentView phoneView;
	private BindCardDetailView bindCardDetailView;
	private BindBankContentView bankView;
	private PayPwdLimitSetView payPwdLimitView;
	private PayPwdManageView payPwdManageView;
	private PayRecordView recordView;
	private BindALiPayContentView aliPayView;

	private LayoutAnimationController layoutAnimation;

	/**
	 * Set by showBindCardDetail and cleared by showContent. handleBack reads it to go from the
	 * card detail back to the bank list instead of leaving.
	 */
	private boolean showingBindCard = false;
	private boolean showingPwdLimit = false;

	/**
	 * Instantiates a new account setting main content view.
	 * 
	 * @param activity
	 *            the activity
	 */
	public AccountSettingMainContentView(Activity activity, Intent intent) {
		// Chaining to the private constructor builds layoutAnimation before any content is shown.
		this(activity);
		this.activity = activity;
		this.intent = intent;

		screenOrientation = intent.getBooleanExtra("screen_orientation", true);

		initLayout();
		// Runs after initLayout, so the popup and the progress view are added to this FrameLayout
		// later and draw above the layout. If the following showContent gets a null or unknown
		// "checked_menu" value, no branch matches and contentLayout stays empty, though the back
		// button is still set.
		initMenuAndProgress();

		// 如果有参数设置默认显示哪个界面，就从参数里面取出来
		showContent(intent.getStringExtra("checked_menu"), 0);
	}

	/**
	 * Instantiates a new account setting main content view.
	 * 
	 * @param context
	 *            the context
	 */
	private AccountSettingMainContentView(Context context) {
		super(context);

		// A 250 ms fade from alpha 0 to 1. The single controller is reused: every content swap
		// sets it again before addView, so each new child fades in.
		AnimationSet set = new AnimationSet(true);
		set.setDuration(250L);
		AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
		set.addAnimation(animation);
		layoutAnimation = new LayoutAnimationController(set);
	}

	private void showBindCardDetail(final BoundBankCard bankCard) {
		showingBindCard = true;
		// A reused detail view is first detached from its old parent, because ViewGroup.addView
		// throws IllegalStateException for a child that already has a parent.
		if (bindCardDetailView == null) {
			bindCardDetailView = new BindCardDetailView(activity);
			bindCardDetailView
					.onStateChanged(screenOrientation ? 65282 : 65281);
		} else {
			ViewParent parent = bindCardDetailView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(bindCardDetailView);
			}
		}
		// Read from the launching intent on each call. The menu listener captures them so that the
		// unbind request uses the same user id and token.
		final String qihoo_user_id = intent.getStringExtra("qihoo_user_id");
		final String access_token = intent.getStringExtra("access_token");
		bindCardDetailView.setBindCard(bankCard, qihoo_user_id, access_token);

		headerView.hideBadge();
		headerView.setTitleTxt("银行卡信息");
		// The header menu button opens the unbind confirmation for this particular card. The bank
		// list branch of showContent hides the button again.
		headerView.setMenuBtn(new PayHeaderView.ClickListener() {
			@Override
			public void onClick(View view) {
				showUnbindDialog(qihoo_user_id, access_token, bankCard.getBindId(),
						bankCard.getCardNo());
			}
		}, 1073741867,
				1073741868,
				1073741867);
		// Going back from the detail view applies the intent to it and then reshows the bank list,
		// which reloads the cards.
		headerView.setBackBtn(new PayHeaderView.ClickListener() {
			@Override
			public void onClick(View view) {
				bindCardDetailView.applyIntent(intent);
				showContent("bank", 0);
			}
		});
		contentLayout.removeAllViews();
		contentLayout.setLayoutAnimation(layoutAnimation);
		contentLayout.addView(bindCardDetailView);
	}

	/**
	 * The id is matched case-insensitively, so "BANK" selects the bank branch. Each call resets
	 * both sub-screen flags, hides the keyboard and sets the back button to finish the activity,
	 * before any branch runs. Section views are created once and reused, so their state survives
	 * switching between sections.
	 */
	private void showContent(String id, int messageCount) {
		showingBindCard = false;
		showingPwdLimit = false;
		View view = null;
		DisplayUtils.hideSoftInput(activity);
		headerView.setBackBtn(new PayHeaderView.ClickListener() {
			@Override
			public void onClick(View view) {
				// If the phone binding view is showing when the user leaves, user info is
				// refreshed through SdkConfig before the activity finishes.
				if (contentLayout.indexOfChild(phoneView) != -1) {
					SdkConfig.refreshUserInfo();
				}
				activity.finish();
			}
		});

		if ("recharge".equalsIgnoreCase(id)) {
			if (rechargeView == null) {
				rechargeView = new RechargeContentView(activity, intent);
			}
			view = rechargeView;
			headerView.setTitleTxt(StringResources
					.getString(StringKey.account_recharge));
		} else if ("bank".equalsIgnoreCase(id)) {
			if (bankView == null) {
				bankView = new BindBankContentView(activity, intent);
				bankView.setOnBtnClickListener(AccountSettingMainContentView.this);
			}
			// Reloaded on every visit, so the list reflects OrderService's current cards,
			// including after an unbind.
			bankView.refreshCards();
			headerView.hideMenuButton();
			view = bankView;
			headerView.setTitleTxt(StringResources
					.getString(StringKey.manage_bind_bank_card));
		} else if ("phone".equalsIgnoreCase(id)) {
			if (phoneView == null) {
				phoneView = new BindPhoneContentView(activity, intent);
			}
			view = phoneView;
			headerView.setTitleTxt(StringResources
                    .getString(StringKey.manage_bind_phone_num));
		} else if ("paypwd".equalsIgnoreCase(id)) {
			if (payPwdManageView == null) {
				payPwdManageView = new PayPwdManageView(activity, intent);
				payPwdManageView.setOnBtnClickListener(this);
			} else {
				// This call is made only when the view already exists; it refreshes the view with
				// BiPayHelper's current limit switch and limit.
				payPwdManageView.showPwdManage(BiPayHelper.isLimitSwitchOn(), BiPayHelper.getPayLimit());
			}
			// Because view stays null, contentLayout is left unchanged by this branch.
			view = null;
		} else if ("record".equalsIgnoreCase(id)) {
			if (recordView == null) {
				recordView = new PayRecordView(activity, intent, handler);
			}
			view = recordView;
			headerView.setTitleTxt(StringResources
					.getString(StringKey.account_recharge_record));
			recordView.refresh();
		} else if ("service".equalsIgnoreCase(id)) {
			// This local Intent shadows the field, which is why the field is reached as
			// this.intent below. The broadcast carries this package name. The launch gets "2" when
			// messageCount is above zero and "0" otherwise.
			Intent intent = new Intent("action_no_new_service_message");
            intent.putExtra("packagename", activity.getPackageName());
            activity.sendBroadcast(intent);
            SystemMessageManager.getInstance(activity).setCustomerServiceNew(false);
			AppInstallChecker.checkAndLaunch(activity, this.intent,
					messageCount > 0 ? "2" : "0");
			view = null;
		} else if ("zfbdk".equalsIgnoreCase(id)) {
			if (aliPayView == null) {
				aliPayView = new BindALiPayContentView(activity, intent);
			}
			view = aliPayView;
			headerView.setTitleTxt(StringResources.getString(StringKey.manage_zfb_dk));
		}
		
		// For the service and paypwd branches and for unknown ids, the current content stays in
		// place, although the back button was already replaced above.
		if (view != null) {
			contentLayout.removeAllViews();
			contentLayout.setLayoutAnimation(layoutAnimation);
			contentLayout.addView(view, new LinearLayout.LayoutParams(-1, -1));
		}
	}

	/**
	 * Shows a confirmation dialog. Confirming asks bindCardDetailView to unbind the card, and its
	 * completion Runnable returns to a freshly loaded bank list.
	 */
	private void showUnbindDialog(final String user_id, final String access_token,
			final String bank_id, final String bankcard_no) {
		PayDialog dialog = new PayDialog(activity);

		dialog.setShowTitle(true);
		dialog.setMessage("将解除银行卡与360帐号的绑定关系，是否继续?",
				Gravity.CENTER,
				new FrameLayout.LayoutParams(DisplayUtils.dipToPx(activity,
						310.0F), -2));

		dialog.setDialogBackground(-1073741706);
		dialog.setCloseVisible(false);

		dialog.setNegativeButton("取消", null);
		dialog.setNegativeButton("取消", new OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		dialog.setPositiveButton("确定解绑", new OnClickListener() {
			@Override
			public void onClick(View view) {
				// bindCardDetailView is non-null here, because this dialog is only opened from the
				// card detail header that showBindCardDetail sets up.
				bindCardDetailView.unbindCard(user_id, access_token, bank_id,
						bankcard_no, new Runnable() {
							@Override
							public void run() {
								bindCardDetailView.applyIntent(intent);
								showContent("bank", 0);
							}
						});
			}
		});

		dialog.show();
	}

	/**
	 * dataList is passed on unchanged to setParams. Unlike the card detail screen, the back button
	 * here hands the intent to payPwdLimitView instead of switching sections, and the header title
	 * is left as it was.
	 */
	private void showPwdLimitSet(Object... dataList) {
		showingPwdLimit = true;
		if (payPwdLimitView == null) {
			payPwdLimitView = new PayPwdLimitSetView(activity);
			payPwdLimitView
					.setOnBtnClickListener(AccountSettingMainContentView.this);
		} else {
			ViewParent parent = payPwdLimitView.getParent();
			if (parent instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) parent;
				viewGroup.removeView(payPwdLimitView);
			}
		}
		payPwdLimitView.setParams(dataList);
		headerView.setBackBtn(new PayHeaderView.ClickListener() {
			@Override
			public void onClick(View view) {
				payPwdLimitView.handleIntent(intent);
			}
		});
		contentLayout.removeAllViews();
		contentLayout.setLayoutAnimation(layoutAnimation);
		contentLayout.addView(payPwdLimitView);
	}

	/**
	 * Inits the layout.
	 */
	private void initLayout() {
		// -1 is MATCH_PARENT in both directions.
		LinearLayout layout = new LinearLayout(activity);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xffffffff);
		addView(layout);

		headerView = new PayHeaderView(activity, intent);
		headerView.hideMenuButton();
		layout.addView(headerView);

		contentLayout = new LinearLayout(activity);
		contentLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		layout.addView(contentLayout);
	}

	/**
	 * Inits the menu and progress.
	 */
	private void initMenuAndProgress() {
		// Item clicks go straight to showContent along with their message count. Closing the menu
		// refreshes the header badge.
		popupMenu = new PopupMenuView(activity, intent, screenOrientation);
		popupMenu.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		popupMenu.setOnItemClickListener(new PopupMenuView.OnItemClickListener() {
			@Override
			public void onItemClick(String id, int messageCount) {
				showContent(id, messageCount);
			}
		});
		popupMenu.setOnCloseListener(new PopupMenuView.OnCloseListener() {
			@Override
			public void onClose() {
				headerView.updateBadge();
			}
		});
		addView(popupMenu);

		progressView = new ProgressView(activity);
		// A translucent gray overlay with alpha 0x50 out of 255, laid over the whole screen.
		progressView.setBackgroundColor(Color.argb(0x50, 0x28, 0x28, 0x28));
		progressView.setViewTips(StringResources
				.getString(StringKey.waiting_for_recharge));
		addView(progressView);
	}

	@Override
	public void onAction(int callbackId, View view, Object... objects) {
		// 65302 is the id a BindBankContentView row sends along with its card. If no card can be
		// taken from the first argument, the tap does nothing.
		switch (callbackId) {
		case 65302: {
			BoundBankCard bankCard = (BoundBankCard) DisplayUtils.getArg(0, objects,
					BoundBankCard.class);
			if (bankCard != null) {
				showBindCardDetail(bankCard);
			}
		}
			break;
		case 65304: {
			showPwdLimitSet(objects);
		}
			break;
		case 65305:
			showContent("paypwd", 0);
			break;
		default:
			break;
		}
	}

	/**
	 * Handle back.
	 * 
	 * @return true, if successful
	 */
	public boolean handleBack() {
		// Back is handled in this order: a visible menu is dismissed first, then the card detail
		// returns to the bank list. Otherwise the method returns false so the caller handles back,
		// after refreshing user info if the phone view is showing.
		if (popupMenu != null && popupMenu.getParent() != null
				&& popupMenu.getVisibility() == View.VISIBLE) {
			popupMenu.dismissMenu();
			return true;
		}

		if (showingBindCard) {
			bindCardDetailView.applyIntent(intent);
			showContent("bank", 0);
			return true;
		}

		if (contentLayout.indexOfChild(phoneView) != -1) {
			SdkConfig.refreshUserInfo();
		}

		return false;
	}

	/**
	 * Only refreshes the header badge, for example after returning to this screen.
	 */
	public void resetHeader() {
		headerView.updateBadge();
	}
}
