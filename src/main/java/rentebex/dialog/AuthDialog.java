/*
 * Shows the real-name dialog and reports the result through an AuthListener. Config flags read
 * with SdkUtils.getConfig pick the title, text, buttons and body, so one class serves as an
 * agreement prompt, a third-party login prompt or an ID-and-name form. A flag counts as on only
 * when its value is "use"; a missing key falls back to "unuse". The agreement check box must be
 * ticked before either button acts. On the form path, input is checked locally, a waiting dialog
 * shows, and after a 2.5 second delay SdkUtils.requestData runs; on success the info is saved and
 * onVerified fires.
 */
package rentebex.dialog;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.ParseException;

import org.json.JSONException;
import org.json.JSONObject;

import rentebex.account.AuthManager;
import rentebex.baseframe.kengsdk.R;
import rentebex.listener.AuthListener;
import rentebex.listener.JsonCallback;
import rentebex.login.LoginManager;
import rentebex.utils.IdCardValidator;
import rentebex.utils.SdkLog;
import rentebex.utils.SdkUtils;

public class AuthDialog extends BaseAlertDialog {

	private AuthListener listener;

	public AuthDialog(AuthListener listener) {
		// Arguments are title, message, close text and cancel text. With KENGSDK_INIT_PAY_CORE and
		// USE_THIRD_PARTY_LOGIN both "use", the close button reads "进入游戏". With only third-party
		// login on, it reads "账号登录". With third-party login off, it reads "提交认证".
		// NOT_ALLOWED_GUEST set to "use" passes null, which hides the guest (cancel) button.
		super(SdkUtils.getConfig("KENGSDK_INIT_PAY_CORE", "unuse").equals("use") ? "协议确认" : "实名认证", SdkUtils.getConfig("KENGSDK_INIT_PAY_CORE",
				"unuse").equals("use") ? "尊贵的用户，为了保障您在使用星途游戏服务的权益，请确认星途的用户隐私以及用户服务协议。" : "为了加强未成年保护，落实国家新闻出版署《关于防止未成年人沉迷网络游戏的通知》，请完成实名认证。",
				SdkUtils.getConfig("USE_THIRD_PARTY_LOGIN", "unuse").equals("use") ? SdkUtils.getConfig("KENGSDK_INIT_PAY_CORE",
						"unuse").equals("use") ? "进入游戏" : "账号登录" : "提交认证", SdkUtils.getConfig("NOT_ALLOWED_GUEST", "unuse").equals("use") ? null : "游客体验",
						null);
		// setupContent has already run inside the super constructor before this assignment. This
		// works because the click handlers read the field only when clicked, not when they are
		// built.
		this.listener = listener;
	}

	/**
	 * Reads the check box at call time; both buttons call this before doing anything else.
	 */
	private Boolean isAgreementChecked() {
		return findCheckBox(R.id.cheakbox).isChecked();
	}

	@Override
	protected void setupContent() {
		// The ID and name fields come only from this inflated list. The close handler reads them
		// only when third-party login is off, which is the same case.
		if (!SdkUtils.getConfig("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
			LayoutInflater.from(SdkUtils.getContext()).inflate(R.layout.v2_inputlist, this.findViewGroup(R.id.box));

			findTextView(R.id.fcmtz1).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebDialog.showWeb("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
				}
			});
			findTextView(R.id.fcmtz2).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					WebDialog.showWeb("file:///android_asset/sxk_fcmtz.html", "防沉迷通知");
				}
			});

		} else {
			super.setupContent();// 设置文本提示部分
		}

		// The bottom area holds the agreement links and the check box; its container is made
		// visible explicitly right after.
		View bottom = LayoutInflater.from(SdkUtils.getContext()).inflate(R.layout.v2_authentication_bottom, findViewGroup(R.id.bottombox));

		findViewGroup(R.id.bottombox).setVisibility(View.VISIBLE);

		// In agreement-only mode the bottom label is hidden.
		if (SdkUtils.getConfig("KENGSDK_INIT_PAY_CORE", "unuse").equals("use"))
			findViewGroup(R.id.bottomlabel).setVisibility(View.GONE);

		TextView tv = (TextView) bottom.findViewById(R.id.userauthen1);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebDialog.showWeb("file:///android_asset/sxk_public.html", "【星途游戏】用户协议");
			}
		});

		tv = (TextView) bottom.findViewById(R.id.userauthen2);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebDialog.showWeb("file:///android_asset/sxk_private.html", "【星途游戏】隐私协议");
			}
		});

		// This replaces the dismiss-on-click handler that BaseAlertDialog set. If the box is
		// unticked, the dialog stays open and only a prompt appears.
		findButton(R.id.cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAgreementChecked()) {
					dismiss();
					if (listener != null)
						listener.onEnterGame();
				} else {
					BaseAlertDialog.createOkDialog("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
				}
			}
		});

		// Checks run in order: agreement, then agreement-only mode, then third-party login, then
		// ID validation. Because of this order, agreement-only mode never starts a login or reads
		// the fields.
		findButton(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!isAgreementChecked()) {
						BaseAlertDialog.createOkDialog("温馨提示", "请详细阅读并同意用户协议和隐私协议，才能开始游戏哟。");
						return;
					}
					if (SdkUtils.getConfig("KENGSDK_INIT_PAY_CORE", "unuse").equals("use")) {
						dismiss();
						if (listener != null)
							listener.onEnterGame();
						return;
					}

					if (SdkUtils.getConfig("USE_THIRD_PARTY_LOGIN", "unuse").equals("use")) {
						// The callback is kept in a shared static field. Each callback dismisses,
						// forwards to this dialog's listener, and then clears the field.
						AuthManager.thirdPartyLoginListener = new AuthListener() {
							@Override
							public void onEnterGame() {
								dismiss();
								if (listener != null)
									listener.onEnterGame();
								AuthManager.thirdPartyLoginListener = null;
							}

							@Override
							public void onVerified() {
								dismiss();
								if (listener != null)
									listener.onVerified();
								AuthManager.thirdPartyLoginListener = null;
							}
						};
						SdkLog.log("开始第三方账号登录");
						LoginManager.getInstance().startThirdPartyLogin();
						return;
					}
					// isValid may throw ParseException, which the outer catch shows as the same
					// wrong-input message.
					if (IdCardValidator.isValid(findEditText(R.id.authid_edit).getText().toString(), findEditText(R.id.authname_edit).getText()
							.toString())) {
						// Both text arguments are null here, so both buttons are hidden. Since
						// BaseDialog is not cancelable, only the callbacks below can close this
						// dialog.
						final BaseAlertDialog waitingDialog = BaseAlertDialog.createWithCancel("身份认证", "身份信息认证中，请稍等...", null);
						// The Handler is bound to the looper of the click thread. The request
						// starts 2500 ms after the click.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								SdkUtils.requestData(new JsonCallback() {
									@Override
									public void onError(String msg) {
										// On error only the waiting dialog closes; the form stays
										// open so the user can retry.
										waitingDialog.dismiss();
										createOkDialog("身份验证失败", "网络异常，请检查您的网络是否正常");
									}

									@Override
									public void onSuccess(JSONObject json) {
										try {
											waitingDialog.dismiss();
											// The fields are read again after dismiss; contentView
											// keeps the views, so their text is still there.
											dismiss();
											AuthManager.saveAuthInfo(findEditText(R.id.authid_edit).getText().toString(), findEditText(
													R.id.authname_edit).getText().toString(), json.getLong("data"));
											SdkUtils.showMessage("实名信息认证成功");
											if (listener != null) {
												listener.onVerified();
											}
										} catch (JSONException e) {
											e.printStackTrace();
											createOkDialog("身份验证失败", "网络异常，请检查您的网络是否正常");
										}
									}
								});
							}
						}, 2500);
					} else {
						BaseAlertDialog.createOkDialog("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
					}
				} catch (ParseException e) {
					e.printStackTrace();
					BaseAlertDialog.createOkDialog("身份验证失败", "身份证号码或者姓名信息有误，请重新输入");
				}
			}
		});
	}

	/**
	 * Lets callers preset the agreement box; call only after construction, once the bottom layout
	 * exists.
	 */
	public void setAgreementChecked(Boolean checked) {
		findCheckBox(R.id.cheakbox).setChecked(checked);
	}

}
