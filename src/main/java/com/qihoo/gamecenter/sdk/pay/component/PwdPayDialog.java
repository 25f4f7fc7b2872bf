/*
 * Shows a payment-password dialog whose input comes from a PPKeyboard rather than a text field.
 * Tapping the MobileKeyBoardEditView clears any earlier entry and opens the keyboard. The keyboard
 * callbacks mirror the entered length in the edit view and keep the password only when it has six
 * digits. Mode 0 shows a verify-identity title with cancel and confirm buttons. Mode 1, entered by
 * passing 1 or by calling setAmount, shows the amount in yuan and a forgot-password link instead
 * of the buttons, and confirms from the keyboard itself. refreshLayout rebuilds the whole view
 * tree on each mode change, and every outcome goes to the PwdPayCallback.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import cn.pp.custom.PwdKeyboardException;
import cn.pp.pwdkeyboard.IPwdKeyboard;
import cn.pp.pwdkeyboard.PPKeyboard;

import java.math.BigDecimal;

public class PwdPayDialog extends PayDialog {
	private PwdPayCallback callback;
	/**
	 * Holds the six-digit entry, or an empty string when fewer digits were entered. It is set to
	 * null after a confirm-button press hands it to the callback.
	 */
	private String password;

	/**
	 * 1 selects the amount-and-link layout, confirmed from the keyboard; 0 selects the button bar.
	 * Any other value is stored as 0.
	 */
	private int mode;

	private LinearLayout contentLayout;
	private MobileKeyBoardEditView keyboardEdit;
	private FrameLayout rootFrame;
	private TextView forgetPwdView;
	private TextView amountView;
	/**
	 * Amount in fen, shown as yuan by toYuan.
	 */
	private int amount;
	private Context context;

	public PwdPayDialog(Context context, int mode) {
		super(context);
		this.context = context;

		// The Qcoin resource path, which includes the SDK version code, is set before the
		// MobileKeyBoardEditView is constructed.
		QcoinUtil
				.setResFullPath("360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE
						+ "_7.dat");
		this.rootFrame = new FrameLayout(context);
		this.contentLayout = new LinearLayout(context);
		this.forgetPwdView = new TextView(this.dialogContext);
		this.amountView = new TextView(this.dialogContext);
		this.keyboardEdit = new MobileKeyBoardEditView(context);
		initialize(0);

		this.forgetPwdView.setText("忘记密码");

		this.contentLayout.setOrientation(1);
		this.contentLayout.setGravity(1);

		this.keyboardEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Each tap starts a fresh entry: the old password is dropped and confirm stays
				// disabled until the keyboard reports six digits.
				PwdPayDialog.this.clearPassword();
				PwdPayDialog.this.setConfirmEnabled(false);
				PwdPayDialog.this.contentLayout.getHeight();
				PwdPayDialog.this.keyboardEdit.getBottom();
				PwdPayDialog.this.showPayKeyboard();
			}
		});
		this.forgetPwdView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PwdPayDialog.this.callback != null) {
					PwdPayDialog.this.callback.onForgetPassword();
				}
			}
		});
		// Any mode other than 1 falls back to 0.
		if (mode == 1) {
			this.mode = 1;
			setTitle("请输入360手机支付密码", true);
		} else {
			this.mode = 0;
			setTitle("请输入360手机支付密码以验证身份", false);
		}

		setCancelable(false);
		// super is called directly because this class overrides setNegativeButton and
		// setPositiveButton to do nothing, so later calls through this class cannot replace these
		// buttons.
		super.setNegativeButton("取消", new View.OnClickListener() {
			public void onClick(View v) {
				if (PwdPayDialog.this.callback != null)
					PwdPayDialog.this.callback.onCancel();
			}
		}, new int[0]);
		super.setPositiveButton("确定", new View.OnClickListener() {
			public void onClick(View v) {
				if (PwdPayDialog.this.callback != null) {
					PwdPayDialog.this.callback
							.onConfirm(PwdPayDialog.this.password);
					// The password is dropped once it has been handed to the callback; a new
					// keyboard entry sets it again.
					PwdPayDialog.this.password = null;
				}
			}
		}, new int[0]);
		setConfirmEnabled(false);
		setDialogBackground(-1073741653);

		refreshLayout();
	}

	private void refreshLayout() {
		// Everything is detached and re-added so this method can run again after setMode without
		// leaving duplicate children.
		this.rootLayout.removeAllViews();
		this.rootFrame.removeAllViews();
		this.contentLayout.removeAllViews();
		boolean b = this.titleView != null;
		if (b) {
			this.contentLayout.addView(this.titleView, -1, -2);
		}
		// With a title, top and bottom padding are half the padding value; with only buttons they
		// are 0. For example, padding 20 with a title gives 20 left and right and 10 top and
		// bottom.
		if ((b) || (this.buttonBar.hasButtons())) {
			int paddingBottom = b ? this.padding / 2 : 0;
			int paddingTop = b ? this.padding / 2 : 0;
			this.contentLayout.setPadding(this.padding, paddingTop, this.padding,
					paddingBottom);
		}
		// The constructor calls initialize(0) before reaching this point; a null divider stops the
		// layout with IllegalArgumentException.
		if (this.divider == null) {
			throw new IllegalArgumentException(
					"@PayDialog: 在设置内容之前，必须先调用 initialize(int) 方法!");
		}
		if ((b) && (this.showDivider)) {
			LinearLayout.LayoutParams p = createLayoutParams(-1, 1);
			p.topMargin = (this.padding / 2);
			p.leftMargin = (p.rightMargin = this.padding);
			this.divider.setVisibility(0);
			this.contentLayout.addView(this.divider, p);
		}

		LinearLayout.LayoutParams params;
		// Mode 1 puts the amount above the input box and the forgot-password link below it, in
		// place of the button bar that mode 0 adds.
		if (this.mode == 1) {
			this.amountView.setText(toYuan(this.amount));

			LinearLayout.LayoutParams amountParams = new LinearLayout.LayoutParams(
					-2, -2);
			amountParams.gravity = 1;
			amountParams.topMargin = this.padding;
			this.contentLayout.addView(this.amountView, amountParams);
		}

		// The input box is fixed at 260 by 46 dp, converted to pixels for the display density.
		LinearLayout.LayoutParams keyboardParams = new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(this.dialogContext, 260.0F),
				DisplayUtils.dipToPx(this.dialogContext, 46.0F));
		keyboardParams.topMargin = this.padding;
		this.contentLayout.addView(this.keyboardEdit, keyboardParams);

		if (this.mode == 1) {
			params = new LinearLayout.LayoutParams(-2, -2);
			params.gravity = 5;
			params.topMargin = (this.padding / 2);
			this.contentLayout.addView(this.forgetPwdView, params);
		} else {
			params = new LinearLayout.LayoutParams(-1, -2);
			params.topMargin = this.padding;
			this.buttonBar.prepareLayout();
			this.contentLayout.addView(this.buttonBar, params);
		}
		FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(-2,
				-2);
		rootParams.gravity = 1;

		this.rootFrame.addView(this.contentLayout, rootParams);

		params = new LinearLayout.LayoutParams(-2, -2);
		params.gravity = 17;

		this.rootLayout.addView(this.rootFrame, params);

		// The root layout is sized to the full screen in pixels and centers the frame, so the
		// content sits in the middle of the display.
		DisplayMetrics metric = new DisplayMetrics();
		((WindowManager) this.dialogContext.getSystemService("window"))
				.getDefaultDisplay().getMetrics(metric);
		params = new LinearLayout.LayoutParams(metric.widthPixels,
				metric.heightPixels);
		this.rootLayout.setGravity(17);
		setDialogContent(this.rootLayout, params);
	}

	private void setMode(int mode) {
		// Does nothing when the mode is unchanged, so repeated setAmount calls do not rebuild the
		// layout.
		if (this.mode != mode) {
			if (mode == 1)
				this.mode = 1;
			else
				this.mode = 0;
			refreshLayout();
		}
	}

	private void clearPassword() {
		if (this.keyboardEdit != null) {
			this.keyboardEdit.clear();
		}

		this.password = "";
	}

	@Override
	public void setDialogBackground(Drawable d) {
		// The background goes on contentLayout, so only the centered content is painted, not the
		// full-screen root. The null check covers a call made before contentLayout is assigned.
		if (this.contentLayout != null)
			this.contentLayout.setBackgroundDrawable(d);
	}

	public void setCallback(PwdPayCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setNegativeButton(CharSequence text, View.OnClickListener listener,
			int... paddings) {
	}

	@Override
	public void setPositiveButton(CharSequence text, View.OnClickListener listener,
			int... paddings) {
	}

	public void refreshKeyboard() {
		if (this.keyboardEdit != null)
			this.keyboardEdit.refreshView();
	}

	/**
	 * The click on the edit view is delayed 200 ms and opens the pay keyboard through the same
	 * path as a user tap.
	 */
	public void showKeyboard() {
		if (this.keyboardEdit != null)
			new Handler().postDelayed(new Runnable() {
				public void run() {
					PwdPayDialog.this.keyboardEdit.performClick();
				}
			}, 200L);
	}

	/**
	 * The pay keyboard takes the password: its length shows in the boxes, six digits enable
	 * confirm, and in mode 1 (no button bar) confirming them on the keyboard confirms the dialog.
	 */
	private void showPayKeyboard() {
		PPKeyboard keyboard = new PPKeyboard((Activity) this.context);
		keyboard.setOnPwdKeyboardListener(new IPwdKeyboard() {
			// For example, dismissing with 4 digits stores an empty password and disables confirm.
			// Six digits with ok 1 in mode 1 calls onConfirm at once, while in mode 0 the user
			// still presses the confirm button.
			public void onDismiss(String value, int len, int ok) {
				PwdPayDialog.this.password = len == 6 ? value : "";
				PwdPayDialog.this.keyboardEdit.setLength(len);
				PwdPayDialog.this.setConfirmEnabled(len == 6);
				if (len == 6 && ok == 1 && PwdPayDialog.this.mode == 1 && PwdPayDialog.this.callback != null)
					PwdPayDialog.this.callback.onConfirm(PwdPayDialog.this.password);
			}

			public void onPwdChange(int len, int reason) {
				PwdPayDialog.this.keyboardEdit.setLength(len);
			}

			public void onShow() {
			}
		});
		try {
			keyboard.pwdKeyboardShow();
		} catch (PwdKeyboardException e) {
			// If the keyboard cannot be shown, the payment is treated as cancelled.
			if (PwdPayDialog.this.callback != null)
				PwdPayDialog.this.callback.onCancel();
		}
	}

	public void setAmount(int amount) {
		this.amount = amount;

		// setMode(1) rebuilds the layout so the amount and the forgot-password link appear; for
		// example, setAmount(1999) shows 19.99元.
		this.amountView.setText(toYuan(amount));
		this.amountView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 14.0F));
		this.amountView.setTextColor(-16777216);
		setMode(1);
	}

	/** The amount in fen as yuan, keeping the fraction: 1999 shows as 19.99元, 2000 as 20元. */
	private static String toYuan(int amount) {
		return (amount % 100 == 0 ? String.valueOf(amount / 100)
				: BigDecimal.valueOf(amount, 2).toPlainString()) + "元";
	}

	@Override
	public void show() {
		super.show();
	}

	/**
	 * onConfirm receives the six-digit password, either from the confirm button or, in mode 1,
	 * from the keyboard. onCancel covers both the cancel button and a keyboard that failed to
	 * show.
	 */
	public static abstract interface PwdPayCallback {
		public abstract void onConfirm(String password);

		public abstract void onForgetPassword();

		public abstract void onCancel();
	}
}
