/*
 * Builds a vertical wallet panel in code: a password-security banner that may be hidden, a voucher
 * row, a coin-balance row with a spinner and refresh button, and a charge section with a promotion
 * tip and an ad image. The constructor parses the order's server time first, because the promotion
 * and ad checks compare against it. It then builds the rows and the charge section in that order.
 * queryBalance drives the balance row: it resets state, shows the spinner and runs a background
 * query, and its callback stores the result, updates the text and notifies an OnQueryListener. The
 * ad image is read from a cache file named by the MD5 of its URL, and is downloaded first when
 * that file is missing.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.pay.PayViewId;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.task.BalanceQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask.AdInfo;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask.ChargeInfo;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.DateUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

/**
 * 360-wallet Content.
 */
public class QihooWalletContent extends LinearLayout implements View.OnClickListener {

	private Activity activity;

	private PayResources resources;
	
	private TextView qibLabel;

	/**
	 * Balance in hundredths of a coin, or -999999999 as the marker for unknown or failed;
	 * hasBalance compares against this marker, so every write must use the same value.
	 */
	private long balance = -999999999;
	private boolean balanceLoaded = false;

	/**
	 * Reference time, parsed from the order's server time.
	 */
	private long serverTime = 0;

	TextView tipText;
	private ChargeInfo chargeInfo;
	private TextView balanceText;
	private ImageView adImage;
	private LinearLayout balanceLayout;
	private FrameLayout loadingFrame;
	private ImageButton refreshButton;
	private String adPath = null;
	private ImageView loadingIcon;
	private ImageView balanceImage;
	private CustButton chargeButton;
	private TextView chargeTip;
	LinearLayout tipLayout;

	/**
	 * Most recent balance query; queryBalance cancels it before starting another one.
	 */
	private AsyncTask queryTask;
	private OnQueryListener queryListener;
	/**
	 * Compared case-insensitively in the query callback; the balance text is updated only when it
	 * matches the key that the callback reports to the listener.
	 */
	private String payType;

	/**
	 * Private base constructor reached only through this(...) in the public constructor, which
	 * sets activity, resources and chargeInfo before any view is built.
	 */
	private QihooWalletContent(Context context) {
		super(context);
	}

	/**
	 * Creates the wallet view for the given order.
	 */
	public QihooWalletContent(Activity activity, ChargeInfo chargeInfo) {
		this(activity);
		this.activity = activity;
		this.resources = PayResources.getInstance(this.activity);
		this.chargeInfo = chargeInfo;
		// A missing order or missing server time leaves serverTime at 0. This must run before
		// initChargeSection, which checks the promotion and ad windows against serverTime.
		if (this.chargeInfo != null) {
			String serverTimeStamp = this.chargeInfo.getServerTime();
			if (null != serverTimeStamp) {
				this.serverTime = parseTimeMillis(this.chargeInfo.getServerTime());
			}
		}
		// initViews adds the banner, spacer, voucher row and balance row; initChargeSection then
		// appends the charge section below them, so swapping the two calls would reorder the
		// panel.
		this.initViews();
		this.initChargeSection();
	}

	/**
	 * One-pixel-high grey line with a 5dp left inset, placed under the voucher row.
	 */
	private View createDivider(Activity context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, DisplayUtils.dpToPx(context, 1));
		params.leftMargin = DisplayUtils.dpToPx(this.activity, 5);
		ImageView divider = new ImageView(this.activity);
		divider.setLayoutParams(params);
		divider.setBackgroundColor(0xFFDFDFDF);
		return divider;
	}

	private void openActivityUrl(String url) {
		Intent intent = new Intent();
		// Opens the ad's link URL through the forum launcher with a fixed tag; the intent passed
		// along is empty.
		BbsLauncher.launch(this.activity, intent, url, "huodong");
	}

	/**
	 * Downloads the ad image to savePath on a background thread, then calls showAd on the UI
	 * thread. An empty URL skips the task entirely.
	 */
	private void downloadAd(final String adUrl, final String savePath) {
		if (!TextUtils.isEmpty(adUrl)) {
			PayLog.log("QihooWalletContent", "ad picture Path: ", savePath);
			final DownloadManager downloader = DownloadManager.getInstance(activity);
			AsyncTask<String, Void, String> task = new AsyncTask<String, Void, String>() {
				@Override
				protected String doInBackground(String... args) {
					// url and savePath are read back from the execute arguments; if either is
					// empty, no download is attempted and an error message is returned instead.
					String url = DisplayUtils.getArg(0, args);
					String savePath = DisplayUtils.getArg(1, args);
					String errMsg = "";
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
						String res = downloader.download(url, savePath);
						errMsg = res;
					} else {
						errMsg = "Url or savePath is null";
					}
					return errMsg;
				}

				// showAd runs whatever message is returned; its own checks of the ad window and of
				// the file's existence decide whether the image appears.
				protected void onDownloadDone(String errMsg) {
					PayLog.log("QihooWalletContent", "");
					showAd();
				}

				@Override
				protected void onPostExecute(String result) {
					onDownloadDone(result);
				}
			};
			task.execute(new String[] { adUrl, savePath });
		}
	}

	/**
	 * Returns epoch milliseconds, or 0 for a null or unparseable string. Callers treat 0 as no
	 * time, which is why both window checks reject a zero start or end.
	 */
	private long parseTimeMillis(String timeString) {
		long parsedTime = 0;
		if (null != timeString) {
			try {
				Date wrappedTime = DateUtils.parse(timeString);
				parsedTime = wrappedTime.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return parsedTime;
	}

	private void initViews() {
		this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		this.setOrientation(LinearLayout.VERTICAL);
		this.addView(createTipView());
		// 12dp blank spacer between the banner and the voucher row.
		LinearLayout divider = new LinearLayout(activity);
		divider.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 12)));
		this.addView(divider);
		// Coupon entry row
		LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 46));
		// This 46dp container holds the 45dp clickable row plus the 1dp divider beneath it.
		LinearLayout balances = new LinearLayout(activity);
		balances.setLayoutParams(balanceParams);
		balances.setOrientation(LinearLayout.VERTICAL);
		balances.setBackgroundColor(0xFFFFFFFF);
		this.addView(balances);
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 45));
		layout.setLayoutParams(layoutParams);
		layout.setPadding(DisplayUtils.dpToPx(activity, 10), 0,
				DisplayUtils.dpToPx(activity, 10), 0);
		balances.addView(layout);
		balances.addView(createDivider(activity));

		// Tapping anywhere on the voucher row records the click and opens the voucher screen,
		// passing whether the activity is currently in landscape.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				QHStatDo.event("360sdk_wallet_coupon_click", null);
				ActionReporter.report(activity, "360sdk_wallet_coupon_click");
				openCouponActivity(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
			}
		});

		RelativeLayout.LayoutParams couponParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		couponParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		couponParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		LinearLayout labelLayout = new LinearLayout(activity);
		labelLayout.setLayoutParams(couponParams);
		labelLayout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(labelLayout);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				DisplayUtils.dpToPx(activity, 30),
				DisplayUtils.dpToPx(activity, 30));
		ImageView icon = new ImageView(activity);
		icon.setLayoutParams(iconParams);
		this.resources.applySkin(icon, 1073741999);
		labelLayout.addView(icon);

		TextView label = new TextView(activity);
		label.setTextColor(0xFF333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 14));
		label.setPadding(DisplayUtils.dpToPx(activity, 5), 0, 0, 0);
		label.setText("游戏代金券");
		labelLayout.addView(label);

		LinearLayout balanceLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams balanceLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		balanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		balanceLayout.setLayoutParams(balanceLayoutParams);
		balanceLayout.setGravity(Gravity.CENTER);

		layout.addView(balanceLayout);

		LinearLayout.LayoutParams balanceTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Right-aligned label in the voucher row, given a view id from PayViewId; its text is not
		// set here.
		this.qibLabel = new TextView(activity);
		this.qibLabel.setLayoutParams(balanceTextParams);
		this.qibLabel.setId(PayViewId.QIB_LABEL_ID.ordinal());
		this.qibLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 12));
		this.qibLabel.setTextColor(0xFF999999);
		balanceLayout.addView(this.qibLabel);

		LinearLayout loadingLayout = new LinearLayout(activity);
		loadingLayout.setPadding(DisplayUtils.dpToPx(activity, 5), 0, 0, 0);
		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingLayout.setLayoutParams(loadingLayoutParams);
		LinearLayout.LayoutParams loadingParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The loadingIcon field is reassigned in createBalanceView, so showLoading and
		// resetBalanceView act on that later icon. This one stays in the voucher row with its skin
		// but is never animated.
		loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(loadingParams);
		this.resources.applySkin(loadingIcon, 1073742009);
		loadingLayout.setVisibility(View.VISIBLE);
		loadingLayout.setGravity(Gravity.CENTER);
		loadingLayout.addView(loadingIcon);
		balanceLayout.addView(loadingLayout);

		View balanceView = createBalanceView();
		this.addView(balanceView);
	}

	/**
	 * Builds the banner prompting the user to set a phone payment password. It is created hidden
	 * and made visible unless the stored pay_pwd_switch preference equals 1.
	 */
	private View createTipView() {
		// Tips 是否设置手机支付密码
		tipLayout = new LinearLayout(activity);
		LinearLayout.LayoutParams tipLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 50));
		tipLayout.setBackgroundColor(0xFFFFF7F0);
		tipLayout.setLayoutParams(tipLayoutParams);
		tipLayout.setVisibility(View.GONE);
		tipLayout.setOrientation(LinearLayout.VERTICAL);

		View topDivider = new View(activity);
		LinearLayout.LayoutParams topLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, 1);
		topLineParams.gravity = Gravity.TOP;
		topDivider.setLayoutParams(topLineParams);
		// Transparent 1px top line; only the bottom divider is visible.
		topDivider.setBackgroundColor(0x00FFFFFF);
		tipLayout.addView(topDivider);

		tipText = new TextView(activity);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 48));
		textParams.setMargins(DisplayUtils.dpToPx(activity, 10), 0,
				DisplayUtils.dpToPx(activity, 10), 0);
		tipText.setLayoutParams(textParams);
		tipText.setPadding(0, DisplayUtils.dpToPx(activity, 6), 0, 0);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 12));
		tipText.setTextColor(0xFF666666);
		tipText.setGravity(Gravity.CENTER_VERTICAL);
		tipText.setText(Html
				.fromHtml("<p>您的账户存在风险，为了提升安全性请<font color='#3a6ed9'>设置手机支付密码&gt;</font></p>"));
		tipLayout.addView(tipText);

		View bottomDivider = new View(activity);
		LinearLayout.LayoutParams bottomLineParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 1));
		bottomLineParams.gravity = Gravity.BOTTOM;
		bottomDivider.setLayoutParams(bottomLineParams);
		bottomDivider.setBackgroundColor(0xFFDDDDDD);
		tipLayout.addView(bottomDivider);

		this.tipText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the password page. When the page reports an action, the banner hides only
				// if the helper now reports the switch as 1; an action while the switch is not 1
				// leaves the banner visible.
				ForgetPwdPage page = new ForgetPwdPage(activity);
				page.setActionCallback(new ActionCallback() {

					@Override
					public void onAction(int actionId, View view,
							Object... extra) {
						if (BiPayHelper.getPwdSwitch() == 1) {
							tipLayout.setVisibility(View.GONE);
						}
					}

				});
				page.show(false);
			}
		});
		if (1 != PrefsUtils.getInt(activity, "pay_pwd_switch")) {
			tipLayout.setVisibility(View.VISIBLE);
		}

		return this.tipLayout;
	}

	/**
	 * Builds the coin-balance row with the icon and label on the left. On the right it holds the
	 * balance text, a frame with the background image and spinner, and the refresh button.
	 */
	private View createBalanceView() {
		LinearLayout balances = new LinearLayout(activity);
		LinearLayout.LayoutParams balanceParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 45));
		balances.setBackgroundColor(0xFFFFFFFF);
		balances.setPadding(DisplayUtils.dpToPx(activity, 10), 0,
				DisplayUtils.dpToPx(activity, 10), 0);
		balances.setLayoutParams(balanceParams);
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 45));
		layout.setLayoutParams(layoutParams);
		balances.addView(layout);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		labelParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);

		LinearLayout labelLayout = new LinearLayout(activity);
		labelLayout.setLayoutParams(labelParams);
		labelLayout.setGravity(Gravity.CENTER_VERTICAL);
		layout.addView(labelLayout);

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
				DisplayUtils.dpToPx(activity, 30),
				DisplayUtils.dpToPx(activity, 30));
		ImageView icon = new ImageView(activity);
		icon.setLayoutParams(iconParams);
		this.resources.applySkin(icon, 1073742035);
		labelLayout.addView(icon);

		TextView label = new TextView(activity);
		label.setLayoutParams(labelParams);
		label.setTextColor(0xFF333333);
		label.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 14));
		label.setGravity(Gravity.CENTER);
		label.setPadding(DisplayUtils.dpToPx(activity, 5), 0, 0, 0);
		label.setText("360币余额");
		labelLayout.addView(label);

		// This local container shadows the balanceLayout field. The field is the inner wrapper
		// created below around loadingFrame, which showLoading and resetBalanceView toggle.
		LinearLayout balanceLayout = new LinearLayout(activity);
		RelativeLayout.LayoutParams balanceLayoutParams = new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		balanceLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		balanceLayout.setLayoutParams(balanceLayoutParams);
		balanceLayout.setGravity(Gravity.CENTER);
		layout.addView(balanceLayout);

		LinearLayout.LayoutParams balanceTextParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.balanceText = new TextView(activity);
		this.balanceText.setLayoutParams(balanceTextParams);
		// Hidden until resetBalanceView shows it; "none" is the initial text before any query
		// result arrives.
		this.balanceText.setVisibility(View.GONE);
		this.balanceText.setId(PayViewId.QIB_BALANCE_ID.ordinal());
		this.balanceText.setText("无");
		this.balanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 12));
		this.balanceText.setTextColor(0xFF999999);
		balanceLayout.addView(this.balanceText);

		this.loadingFrame = new FrameLayout(activity);
		LinearLayout.LayoutParams loadingLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadingFrame.setLayoutParams(loadingLayoutParams);
		this.balanceLayout = new LinearLayout(activity);
		this.balanceLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		this.balanceLayout.addView(loadingFrame);
		ImageView img = new ImageView(activity);
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		img.setLayoutParams(imageParams);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		this.resources.applySkin(img, 1073742020);
		loadingFrame.addView(img);
		img.setVisibility(View.GONE);
		this.balanceImage = img;
		FrameLayout.LayoutParams loadingParams = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		this.loadingIcon = new ImageView(activity);
		loadingIcon.setLayoutParams(loadingParams);
		this.balanceLayout.setVisibility(View.GONE);
		this.balanceLayout.setGravity(Gravity.CENTER);
		loadingFrame.addView(loadingIcon);
		balanceLayout.addView(this.balanceLayout);

		LinearLayout.LayoutParams refreshParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		refreshParams.leftMargin = DisplayUtils.dpToPx(activity, 3);
		this.refreshButton = new ImageButton(activity);
		this.refreshButton.setLayoutParams(refreshParams);
		// Hidden until showLoading first runs. After that it stays visible, because neither
		// resetBalanceView nor the query callback hides it.
		this.refreshButton.setVisibility(View.GONE);

		this.resources.applyDrawable(refreshButton, 1073741884, 1073741885, 1073741884);

		this.refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passing false makes a successful query also show the success toast.
				QihooWalletContent.this.refreshBalance(false);
			}
		});
		balanceLayout.addView(this.refreshButton);
		return balances;
	}

	/**
	 * Switches the balance row to its loading state: the wrapper and background image appear and
	 * the text hides. The spinner rotates about its centre once per second, repeating until
	 * resetBalanceView clears the animation.
	 */
	private void showLoading() {
		this.resources.applySkin(this.loadingIcon, 1073742019);
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1000);
		rotate.setInterpolator(new LinearInterpolator());
		this.refreshButton.setVisibility(View.VISIBLE);
		this.loadingIcon.setAnimation(rotate);
		this.balanceText.setVisibility(View.GONE);
		this.balanceLayout.setVisibility(View.VISIBLE);
		this.balanceImage.setVisibility(View.VISIBLE);
	}

	/**
	 * Builds the charge button and, beneath it, a bottom-aligned area holding the promotion tip
	 * and the ad image; it relies on serverTime having been parsed already.
	 */
	private void initChargeSection() {
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout chargeLayout = new LinearLayout(activity);
		chargeLayout.setPadding(DisplayUtils.dpToPx(activity, 10), 0,
				DisplayUtils.dpToPx(activity, 10), 0);
		chargeLayout.setLayoutParams(mainParams);
		chargeLayout.setOrientation(LinearLayout.VERTICAL);
		this.addView(chargeLayout);
		LinearLayout.LayoutParams chargeBtnParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 45));
		chargeBtnParams.topMargin = DisplayUtils.dpToPx(activity, 25);
		chargeButton = new CustButton(activity);
		chargeButton.setLayoutParams(chargeBtnParams);
		chargeButton.setTextColor(0xFFFFFFFF);
		chargeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 14));
		int normalId = -1073741717;
		int pressedId = -1073741716;
		int disabledId = -1073741717;
		this.resources.applyDrawable(chargeButton, normalId, pressedId, disabledId);
		chargeButton.setText("充值360币");
		chargeButton.applyStyle();
		chargeButton.applyTextStyle();
		chargeButton.setOnClickListener(this);
		chargeLayout.addView(chargeButton);
		LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		// Weight 1 lets the description area take the leftover height, and bottom gravity pins the
		// tip and ad to the bottom edge.
		descParams.weight = 1;
		descParams.bottomMargin = DisplayUtils.dpToPx(activity, 10);

		LinearLayout descLayout = new LinearLayout(activity);
		descLayout.setOrientation(LinearLayout.VERTICAL);
		descLayout.setLayoutParams(descParams);
		descLayout.setGravity(Gravity.BOTTOM);

		chargeTip = new TextView(activity);
		chargeTip.setTextColor(0xFFFF6C00);
		LinearLayout.LayoutParams chargeTipParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				DisplayUtils.dpToPx(activity, 16));
		chargeTip.setLayoutParams(chargeTipParams);

		// The tip text is set only when the promotion window is open and the activity type is "1".
		// Outside the window the tip is INVISIBLE, so it still keeps its 16dp of space. An open
		// window with another type leaves the view at its default visibility with no text.
		if (this.isPromotionActive()) {
			if(chargeInfo.getActivityType() != null && chargeInfo.getActivityType().equals("1")){
				chargeTip.setVisibility(View.VISIBLE);
				chargeTip.setText(this.chargeInfo.getActivityTip()); 
			}
		} else {
			chargeTip.setVisibility(View.INVISIBLE);
		}

		chargeTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				DisplayUtils.spToPx(activity, 13.3f));
		descLayout.addView(chargeTip);

		// Its height follows its width by a fixed ratio; see QihooBiChargeTipImageView.
		adImage = new QihooBiChargeTipImageView(activity);
		adImage.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		adImage.setVisibility(View.GONE);
		
		// Only the first ad is used. The cache file is named by the MD5 of the image URL, so the
		// same URL reuses an earlier download instead of fetching it again.
		if(chargeInfo != null){			
			AdInfo[] ads = chargeInfo.getAds();
			if(ads != null && ads.length > 0){
				String url = ads[0].getImageUrl();
				if(url != null){
					String md5 = Md5Util.md5(url);
					this.adPath = activity.getCacheDir() + "/" + md5;
					File file = new File(this.adPath);
					if (file.exists()) {
						showAd();
					} else {
						downloadAd(ads[0].getImageUrl(), adPath);
					}
				}
			}
		}
		
		adImage.setOnClickListener(this);
		descLayout.addView(adImage);
		
		chargeLayout.addView(descLayout);
	}

	/**
	 * Shows the cached ad only while the ad window is open and the file exists; outside the window
	 * the image is hidden. It is called both directly and after a download finishes.
	 */
	private void showAd() {
		if (this.isAdActive()) {
			if (this.adPath == null || !new File(adPath).exists()) {
				return;
			}
			QHStatDo.event("360sdk_wallet_show_ad", null);
			ActionReporter.report(activity, "360sdk_wallet_show_ad");

			// createFromPath is a static Drawable method, so this BitmapDrawable instance only
			// serves to reach it.
			BitmapDrawable draw = new BitmapDrawable();
			Drawable bg = draw.createFromPath(this.adPath);
			adImage.setImageDrawable(bg);
			adImage.setVisibility(View.VISIBLE);
		} else {
			adImage.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares serverTime with the order's start and end times; the start is inclusive, the end
	 * exclusive, and both must be non-zero. Example: with start 1000 and end 2000, serverTime 1000
	 * through 1999 is active and 2000 is not.
	 */
	private boolean isPromotionActive() {
		if (null == this.chargeInfo) {
			return false;
		}
		long currentTime = this.serverTime;
		long startTime = parseTimeMillis(this.chargeInfo.getStartTime());
		long endTime = parseTimeMillis(this.chargeInfo.getEndTime());
		boolean promotionActive = false;
		if (startTime != 0 && endTime != 0) {
			promotionActive = startTime <= currentTime
					&& currentTime < endTime;
		}
		return promotionActive;
	}

	/**
	 * Works like isPromotionActive but for the first ad, and with an exclusive start. With start
	 * 1000 and end 2000, serverTime 1000 is inactive and 1500 is active. With no ads both bounds
	 * stay 0, so 0 < t < 0 is false.
	 */
	private boolean isAdActive() {
		if (null == this.chargeInfo) {
			return false;
		}
		AdInfo[] ads = this.chargeInfo.getAds();
		long currentTime = this.serverTime;
		long startTime = 0;
		long endTime = 0;
		if (ads != null && ads.length > 0) {
			startTime = parseTimeMillis(ads[0].getStartTime());
			endTime = parseTimeMillis(ads[0].getEndTime());
			if (startTime == 0 || endTime == 0) {
				return false;
			}
		}
		boolean promotionActive = startTime < currentTime
				&& currentTime < endTime;

		return promotionActive;
	}

	/**
	 * Moves the balance row from its loading state to its result state. It hides the spinner
	 * wrapper and background image, shows the text, stops the rotation and re-enables the refresh
	 * button.
	 */
	public void resetBalanceView() {
		balanceLayout.setVisibility(View.GONE);
		balanceText.setVisibility(View.VISIBLE);

		refreshButton.setEnabled(true);
		loadingIcon.clearAnimation();
		balanceImage.setVisibility(View.GONE);

	}

	/**
	 * Cancels any earlier query, resets balance to the unknown marker, shows the spinner and calls
	 * onReset. It then starts a new BalanceQueryTask with the current qid and access token. With
	 * showResult false, a successful result also shows a success toast; the flag is passed through
	 * to the listener either way.
	 */
	public void queryBalance(final boolean showResult) {
		if(this.queryTask != null){
			this.queryTask.cancel(true);
		}
		
		PayLog.log("QihooWalletContent", "qid = " + SdkConfig.getQid());
		this.balance = -999999999;
		showLoading();
		if (this.queryListener != null) {
			this.queryListener.onReset();
		}

		CallbackRegistry.HttpCallback<BalanceQueryTask.BalanceResult> callback = new CallbackRegistry.HttpCallback<BalanceQueryTask.BalanceResult>() {
			@Override
			public void onResult(int code, String msg, BalanceQueryTask.BalanceResult result) {
				// Starting from the unknown marker means every failure path (non-zero code, null
				// result, unsuccessful result) ends with hasBalance false.
				QihooWalletContent.this.balance = -999999999;
				if (code != 0) {
					ToastUtils.show(activity, StringResources.get(StringResources.StringKey.network_not_connected), Toast.LENGTH_SHORT, Gravity.BOTTOM);
				} else {
					if (null == result) {
						PayLog.log("QihooWalletContent", "360币余额查询失败, HttpResp is null");
						ToastUtils.show(activity, StringResources.get(StringResources.StringKey.qib_query_fail));
					} else {
						if (result.isSuccess()) {
							QihooWalletContent.this.balance = result.getBalance();
							// The balance is stored in hundredths: a reported balance of 5 becomes
							// 500 and is later shown as 500 / 100 = 5. Scaling is skipped only
							// when the server value itself equals the marker.
							if (hasBalance()) {
								QihooWalletContent.this.balance = QihooWalletContent.this.balance * 100;
							}
							if (!showResult) {
								ToastUtils.show(activity, StringResources.get(StringResources.StringKey.qib_query_success));
							}
						} else {
							PayLog.log("QihooWalletContent", "360币余额查询失败, ErrCode: ", result.getErrorCode());
							ToastUtils.show(activity, StringResources.get(StringResources.StringKey.qib_query_fail));
						}
					}
				}

				// The text shown comes from the second setText: "query failed" for the marker,
				// "none" for 0, otherwise the whole-coin count by integer division, so 250 shows
				// 2.
				if ("360bi".equalsIgnoreCase(QihooWalletContent.this.payType)) {
					QihooWalletContent.this.balanceText.setText(
							QihooWalletContent.this.balance == -999999999 ? "查询失败" : ((QihooWalletContent.this.balance / 100) + "个"));
					QihooWalletContent.this.balanceText.setText(
							QihooWalletContent.this.balance == -999999999 ? "查询失败" : (QihooWalletContent.this.balance == 0 ? "无" : ((QihooWalletContent.this.balance / 100) + "个")));
					resetBalanceView();
					QihooWalletContent.this.refreshButton.setVisibility(View.VISIBLE);
				}

				// Report query result.
				if (QihooWalletContent.this.queryListener != null) {
					// The listener receives the hundredths value or the marker whether or not the
					// text was updated above.
					QihooWalletContent.this.queryListener.onResult("360bi",
							QihooWalletContent.this.balance, showResult);
				}
			}
		};

		// The task is kept in a field so that a later call can cancel it.
		queryTask = new BalanceQueryTask(activity, callback);
		queryTask.execute(new String[]{SdkConfig.getQid(), SdkConfig.getAccessToken()});
	}

	@Deprecated
	public void refreshBalance(boolean showResult) {
		queryBalance(showResult);
	}

	/**
	 * True only once a query has stored a real value; it is also false while a query is running,
	 * since queryBalance resets the marker first.
	 */
	public boolean hasBalance() {
		return this.balance != -999999999;
	}

	/**
	 * ImageView whose height is set from its width at a 78:481 ratio, so the ad keeps its aspect
	 * at any width.
	 */
	public class QihooBiChargeTipImageView extends ImageView {
		public QihooBiChargeTipImageView(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int width = MeasureSpec.getSize(widthMeasureSpec);
			// Integer arithmetic gives the height: a 962px width yields 962 * 78 / 481 = 156px,
			// which is then forced with EXACTLY.
			int height = width * 78 / 481;
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * Without a network connection this only shows a toast. Otherwise it starts the container
	 * activity with the charge function code and the screen orientation flag.
	 */
	protected void openChargeActivity(boolean isScreenLandscape) {
		if(!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtils.show(activity, StringResources.get(StringResources.StringKey.network_not_connected) 
					+ "," + StringResources.get(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}

		Intent in = new Intent();
		in.putExtra("screen_orientation", isScreenLandscape);
		in.putExtra("is_in_sdk_call", true);
		in.putExtra("function_code", 1029);
		in.putExtra("insdk_version", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		in.setClassName(activity,"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.activity.startActivity(in);
	}

	/**
	 * Uses the same launch path as openChargeActivity but with a different function code, and also
	 * passes the current qid and access token.
	 */
	protected void openCouponActivity(boolean isScreenLandscape) {
		if(!NetworkUtils.isNetworkAvailable(activity)) {
			ToastUtils.show(activity, StringResources.get(StringResources.StringKey.network_not_connected) 
					+ "," + StringResources.get(StringResources.StringKey.pls_check_net_then_retry));
			return;
		}

		Intent in = new Intent();
		in.putExtra("screen_orientation", isScreenLandscape);
		in.putExtra("is_in_sdk_call", true);
		in.putExtra("function_code", 1031);
		in.putExtra("insdk_version",String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
		in.putExtra("qihoo_user_id", SdkConfig.getQid());
		in.putExtra("access_token", SdkConfig.getAccessToken());
		in.setClassName(activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		this.activity.startActivity(in);
	}

	@Override
	public void onClick(View v) {
		PayLog.log("QihooWalletContent", "click = ", v);
		// Handles the charge button and the ad image; the voucher row has its own listener.
		if (v == chargeButton) {
			QHStatDo.event("360sdk_wallet_qihoobi_click", null);
			ActionReporter.report(activity, "360sdk_wallet_qihoobi_click");
			openChargeActivity(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		} else if (v == adImage && this.isAdActive()) {
			QHStatDo.event("360sdk_wallet_qihoobi_click", null);
			ActionReporter.report(activity, "360sdk_wallet_qihoobi_click");
			String action = this.chargeInfo.getAds()[0].getLinkUrl().trim();
			if (action != null && !action.equals("")) {
				openActivityUrl(action);
			}
		}
	}

	public void setOnQueryListener(OnQueryListener queryListener) {
		this.queryListener = queryListener;
	}

	/**
	 * onReset fires at the start of every queryBalance; onResult fires from its callback with the
	 * balance in hundredths or the marker.
	 */
	public interface OnQueryListener {
		public void onReset();

		public void onResult(String payType, long balance,
				boolean isRoundButtonClick, String... views);
	}

	/**
	 * Must be set to the matching key before a query result arrives, or the balance text is not
	 * updated.
	 */
	public void setPayType(String payType) {
		this.payType = payType;
	}

}
