/*
 * Builds a full-screen translucent password panel: a centred card with a title, a close button and
 * a password display, with a token keyboard below it. Keyboard progress updates the display and
 * format errors show toasts. Finishing input requests a token from the keyboard view using the
 * stored user tokens. Every result of that request goes to the ActionCallback from setPayAction
 * with action code 65315. The constructor only sets up the root, so initView must run before the
 * panel is shown, and setPayAction before input completes.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.pay.component.LoadingDialog;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.res.PayResHelper;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.common.LoadLib;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PayCoinPwdView extends LinearLayout {

	private LinearLayout contentLayout;
	private LinearLayout outerLayout;
	private RelativeLayout titleLayout;
	private TextView titleText;//标题文字

	private MobileKeyBoardEditView pwdEditView;
	private TokenKeyboardView keyboardView;
	private Context context;
	private ActionCallback payAction;
	/**
	 * Public so the owner can handle closing; the close button forwards its clicks here when this
	 * is set.
	 */
	public OnClickListener clickListener;
	private View divider;
	private PayResources resManager;
	/**
	 * The constructor reduces this to 1 or 2, and initView passes it to
	 * KeyboardInfo.newStandardInstance.
	 */
	private int pwdType;

	private LayoutParams createLinearParams(int width, int height) {
		return new LayoutParams(width, height);
	}

	private RelativeLayout.LayoutParams createRelativeParams(int width,
			int height) {
		return new RelativeLayout.LayoutParams(width, height);
	}

	// 验证支付信任码
	private void verifyPassword() {
		// Entries 0 and 1 are read. Each non-empty entry loses its first two characters, so
		// "xxABC" becomes "ABC", and an empty entry is sent as an empty string.
		String strArr[] = SdkConfig.getTokens();
		String trustToken = "";
		if (!TextUtils.isEmpty(strArr[0])) {
			trustToken = strArr[0].substring(2);
		}
		String tokenId = "";
		if (!TextUtils.isEmpty(strArr[1])) {
			tokenId = strArr[1].substring(2);
		}
		// Every branch of responseHandler dismisses this dialog.
		LoadingDialog.INSTANCE.show(context, "正在验证支付密码...");
		keyboardView.getToken(context, responseHandler, "mixpay",
				SdkConfig.getUserId(), trustToken, tokenId);
	}

	/**
	 * Receives the token request result. Each branch passes code 65315, the keyboard view, a
	 * status and a payload to payAction.
	 */
	private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {
		@Override
		public void onNetWorkError(int statusCode, String responseString) {
			LoadingDialog.INSTANCE.dismiss();
			payAction.onAction(
					65315,
							keyboardView,
							statusCode, responseString);
		}

		@Override
		public void onSuccess(Header[] headers, Object response) {
			// Casts the response to JSONObject before handing it to the base class.
			super.onSuccess(headers, (JSONObject) response);
		}

		@Override
		public void onSuccessed(JSONObject response) {
			LoadingDialog.INSTANCE.dismiss();
			// The token field holds a nested JSON string, and its balancePay value is forwarded
			// with status 0. On a JSON error the last value read is still forwarded: null if token
			// was missing, or the raw token string if the inner parse failed.
			String mixToken = null;
			try {
				mixToken = response.getString("token");
				JSONObject obj = new JSONObject(mixToken);
				mixToken = obj.getString("balancePay");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			payAction.onAction(
					65315,
							keyboardView,
							0, mixToken);
		}

		@Override
		public void onFailed(String responseCode, String errorMessage,
				String responseString) {
			LoadingDialog.INSTANCE.dismiss();
			// A missing response code maps to 9999. A non-numeric code makes parseInt throw
			// NumberFormatException.
			int code = 9999;
			if (TextUtils.isEmpty(responseCode)) {
				code = 9999;
			} else {
				code = Integer.parseInt(responseCode);
			}
			payAction.onAction(
					65315,
							keyboardView, code, responseString);
		}

	};

	private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onChanged(int percent) {
			// The keyboard's progress value is passed straight to the display as its length.
			pwdEditView.setLength(percent);
		}

		@Override
		public void onError(int errorCode) {
			String msg = "输入的密码格式错误";
			// Error codes 300 and 400 share one message and 200 has another. Any other code gets
			// the generic format message.
			switch (errorCode) {
			case 300:
			case 400:
				msg = "密码不能为连续数字";
				break;
			case 200:
				msg = "密码不能为重复数字";
				break;
			default:
				msg = "输入的密码格式错误";
			}
			ToastUtils.show(context, msg);
		}

		@Override
		public void onCompleted() {
			// A complete password starts verification at once, with no confirm step.
			verifyPassword();
		}
	};

	public PayCoinPwdView(Context context, int pwdType) {
		super(context);
		this.context = context;
		this.pwdType = pwdType;
		resManager = PayResources.getInstance(context);
		setOrientation(LinearLayout.VERTICAL);
		LayoutParams params = createLinearParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		// 0x40000000 is black with alpha 0x40 of 0xFF, about 25% opacity.
		setBackgroundColor(0x40000000);
		// Replaces the raw argument: 65281 becomes 1, and any other value becomes 2.
		this.pwdType = pwdType == 65281 ? 1 : 2;
	}

	public void initView() {
		// The library load and resource path are set before any keyboard widget is created in this
		// method.
		LoadLib.loadlib(context);
		QcoinUtil.setResFullPath("360sdk_res/res_"
				+ SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat");
		LayoutParams params = createLinearParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// 外层Layout
		outerLayout = new LinearLayout(context);
		// Weight 1 lets the outer layout fill the height left above the keyboard, which is added
		// last with wrap_content.
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 1);

		outerLayout.setLayoutParams(params);
		outerLayout.setGravity(Gravity.CENTER);

		// 子Layout
		contentLayout = new LinearLayout(context);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		// The card is a fixed 320 dp wide and centred in the outer layout.
		params = new LayoutParams(DisplayUtils.dip2px(context, 320),
				LayoutParams.WRAP_CONTENT);
		contentLayout.setLayoutParams(params);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setBackgroundDrawable(resManager
				.getDrawable(0xC0000020));

		// title layout
		RelativeLayout.LayoutParams r = null;
		titleLayout = new RelativeLayout(context);
		int pad = DisplayUtils.dip2px(context, 16);
		titleLayout.setPadding(pad, pad, pad, pad);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		titleLayout.setLayoutParams(params);
		r = createRelativeParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		r.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		titleText = PayResHelper.createTextView(context, r);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				DisplayUtils.scaleTextSize(getContext(), 18));
		titleText.setText("请输入手机支付密码");

		// 取消按钮
		ImageView closeButton = new ImageView(context);
		int width = DisplayUtils.dip2px(context, 14);
		r = new RelativeLayout.LayoutParams(width, DisplayUtils.dip2px(
				context, 14));
		r.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.setLayoutParams(r);
		resManager.setStateBackground(closeButton,
				0x40000023, 0x40000024,
				0x40000023);
		closeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		});
		titleLayout.addView(titleText);
		titleLayout.addView(closeButton);

		// 分割线
		divider = new View(context);
		divider.setBackgroundColor(0xFFDDDDDD);
		params = new LayoutParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(context, 1));
		divider.setLayoutParams(params);

		// 密码输入框
		params = createLinearParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(getContext(), 40));
		params.leftMargin = DisplayUtils.dip2px(getContext(), 26);
		params.rightMargin = DisplayUtils.dip2px(getContext(), 26);
		params.topMargin = DisplayUtils.dip2px(getContext(), 40);
		params.bottomMargin = DisplayUtils.dip2px(getContext(), 40);

		pwdEditView = new MobileKeyBoardEditView(getContext());
		pwdEditView.setLayoutParams(params);
		pwdEditView.setVisibility(View.VISIBLE);
		pwdEditView.refreshView();

		params = createLinearParams(LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(getContext(), 40));
		params.bottomMargin = DisplayUtils.dip2px(getContext(), 12);
		params.leftMargin = DisplayUtils.dip2px(getContext(), 10);
		params.rightMargin = DisplayUtils.dip2px(getContext(), 10);

		contentLayout.addView(titleLayout);
		// This addView call gives the divider new params, 1 px high, in place of the 1 dp params
		// set on it above.
		contentLayout.addView(divider, LayoutParams.MATCH_PARENT, 1);
		contentLayout.addView(pwdEditView);

		// keyboard
		KeyboardInfo keyboardInfo = KeyboardInfo
				.newStandardInstance(context, pwdType);

		Keyboard keyboard = new Keyboard(context, keyboardInfo);
		keyboardView = new TokenKeyboardView(context);

		params = createLinearParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		keyboardView.setLayoutParams(params);
		keyboardView.setPadding(0, 1, 0, 0);
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setVisibility(View.VISIBLE);
		keyboardView.setOnKeyboardLegalActionListener(keyboardListener);

		// The ScrollView lets the card scroll when the space above the keyboard is too short.
		ScrollView scroller = new ScrollView(context);
		scroller.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		scroller.addView(contentLayout);
		outerLayout.addView(scroller);

		addView(outerLayout);
		addView(keyboardView);
	}

	/**
	 * Sets both the root and card backgrounds, replacing the card's drawable. contentLayout exists
	 * only after initView.
	 */
	public void setBackGroundColor(int backGroundColor) {
		this.setBackgroundColor(backGroundColor);
		this.contentLayout.setBackgroundColor(backGroundColor);
	}

	public void setPayAction(ActionCallback action) {
		this.payAction = action;

	}

	/**
	 * The null checks allow calls before initView; GONE lets the hidden views give up their space.
	 */
	public void setPwdEnable(boolean enable) {
		if (keyboardView != null) {
			keyboardView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
		if (pwdEditView != null) {
			pwdEditView.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The divider toggles with the title, and the titleLayout check also covers it, since initView
	 * creates both.
	 */
	public void setTitleEnable(boolean enable) {
		if (titleLayout != null) {
			titleLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
			divider.setVisibility(enable ? View.VISIBLE : View.GONE);
		}
	}
}
