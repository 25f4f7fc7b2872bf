/*
 * Builds a dimmed overlay window that asks the user to set a payment password, then fills it with
 * data fetched from the server. show() first runs buildLayout(), which sizes a centred frame and a
 * close button from this view's current width and height, and then loadData(), which fetches pay
 * info in the background. When the result reaches a live activity, bindPayInfo() may show a tip
 * line and, if the first ad is inside its date window, shows that ad's image from the cache
 * directory, downloading it first when needed. Taps open the password page, open the ad link, or
 * finish the activity.
 */
package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.task.ChargeInfoTask;
import com.qihoo.gamecenter.sdk.pay.task.PayInfoTask;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.DateUtils;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.stat.QHStatDo;

import java.io.File;
import java.text.ParseException;
import java.util.Date;

public class QihooSetPayPwdWindow extends FrameLayout {
	private Activity activity;
	private Intent intent;
	/**
	 * Reference dimensions for the frame: portrait height is width*990/640, landscape height is
	 * width*640/990, and a clamped landscape frame gets width = height*990/520.
	 */
	private static int designWidth = 640;
	private static int designHeight = 990;
	private static int designHeightLandscape = 520;
	/**
	 * Frame size in pixels, written by createContentView and read later by createCloseButton to
	 * place the button on the frame's corner, so the content view must be built first.
	 */
	int frameWidth;
	int frameHeight;
	LinearLayout loadingView;
	/**
	 * Result of the last pay-info request, null until the callback runs; isAdAvailable and the ad
	 * click handler read it.
	 */
	PayInfoTask.PayInfo payInfo;
	private TextView tipText;
	private AdImageView adView;
	/**
	 * Cache file path of the ad image, set in bindPayInfo as the cache directory plus the MD5 of
	 * the image URL.
	 */
	private String adPath;

	public QihooSetPayPwdWindow(Activity activity, Intent intent) {
		super(activity);
		this.activity = activity;
		this.intent = intent;
	}

	/**
	 * Returns epoch milliseconds, or 0 for null, empty or unparsable input; callers treat 0 as "no
	 * date".
	 */
	private long parseTimeMillis(String date) {
		if (!TextUtils.isEmpty(date)) {
			try {
				Date parseDate = DateUtils.parse(date);
				return parseDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * True only when both bounds parse and the server-supplied current time falls in the half-open
	 * range [start, end); the device clock is not consulted. Example: start 1000, end 2000 gives
	 * true at 1000 and false at 2000.
	 */
	private boolean isInValidPeriod(PayInfoTask.PayInfo payInfo) {
		if (payInfo == null) {
			return false;
		}
		long now = parseTimeMillis(payInfo.getCurrentTime());
		long validStart = parseTimeMillis(payInfo.getStartTime());
		long validEnd = parseTimeMillis(payInfo.getEndTime());
		if (validStart == 0 || validEnd == 0) {
			return false;
		}

		if (validStart <= now && now < validEnd) {
			return true;
		}
		return false;
	}

	/**
	 * Same half-open date test as isInValidPeriod, applied only to the first ad entry; a missing
	 * or empty ad array yields false, and later entries are ignored.
	 */
	private boolean isAdAvailable() {
		if (payInfo == null) {
			return false;
		}
		long now = parseTimeMillis(payInfo.getCurrentTime());
		ChargeInfoTask.AdInfo[] adInfo = payInfo.getAdInfos();
		long validStart = 0;
		long validEnd = 0;
		if (adInfo != null && adInfo.length > 0) {
			validStart = parseTimeMillis(adInfo[0].getStartTime());
			validEnd = parseTimeMillis(adInfo[0].getEndTime());
		}
		if (validStart == 0 || validEnd == 0) {
			return false;
		}
		return validStart <= now && now < validEnd;
	}

	/**
	 * Shared by the title-bar back arrow and the floating close button, so both simply finish the
	 * hosting activity.
	 */
	OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SuspendLogger.log("QihooSetPayPwdWindow", "closeBtn is clicked.Viewid:" + v.getId());
			activity.finish();
		}
	};

	View.OnClickListener buttonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 4097: set pay password button, 4098: ad banner
			if (v.getId() == 4097) {
				// The page's callback ignores its action code: any action calls
				// BiPayHelper.clear() and finishes the activity, so leaving the password page also
				// closes this window.
				ForgetPwdPage resetPayPwdPage = new ForgetPwdPage(activity);
				resetPayPwdPage.setActionCallback(new ActionCallback() {

					@Override
					public void onAction(int arg0, View arg1, Object... arg2) {
						BiPayHelper.clear();
						activity.finish();
					}
				});
				resetPayPwdPage.show(false);
			} else if (v.getId() == 4098) {
				// The date window is checked again at tap time, so an ad that expired while on
				// screen neither opens its link nor records a click.
				if (isAdAvailable()) {
					// 设置密码界面中广告点击数据发送(360sdk_wallet_ad_click)
					QHStatDo.event("360sdk_wallet_ad_click", null);
					ActionReporter.report(activity, "360sdk_wallet_ad_click");
					String url = payInfo.getAdInfos()[0].getLinkUrl().trim();
					if (url != null && !url.equals("")) {
						BbsLauncher.launch(activity, new Intent(), url, "huodong");
					}
				}
			}
		}
	};

	/**
	 * Makes a 41dp square whose centre sits on the frame's top edge and which overhangs the
	 * frame's right edge by a quarter of its size. Negative margins are clamped to 0 to keep it on
	 * screen. Example at 3x density on 1080x1920: size 123, frame 1020x1577, topMargin
	 * (1920-1577)/2 - 61 = 110, rightMargin (1080-1020)/2 - 30 = 0.
	 */
	private View createCloseButton(Activity activity) {
		ImageView closeBtn = new ImageView(activity);
		int dimension = DisplayUtils.dip2px(activity, 41F);
		int width = this.getWidth();
		int height = this.getHeight();
		PayLog.debug("QihooSetPayPwdWindow", " width = ", width, " height = ", height);
		int topMargin = (height - frameHeight) / 2 - dimension / 2;
		if (topMargin < 0) {
			topMargin = 0;
		}
		int marginRight = (width - frameWidth) / 2 - dimension / 4;
		if (marginRight < 0) {
			marginRight = 0;
		}
		LayoutParams layoutParams = new LayoutParams(dimension, dimension);
		layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
		layoutParams.topMargin = topMargin;
		layoutParams.rightMargin = marginRight;
		closeBtn.setLayoutParams(layoutParams);
		PayResources.getInstance(activity).setStateBackground(closeBtn, 1073741899, 1073741900, 1073741900);
		closeBtn.setOnClickListener(closeClickListener);
		return closeBtn;
	}

	/**
	 * Fits the frame to the screen width minus 10dp on each side at the design aspect ratio, and
	 * shrinks it when it is taller than the screen minus 40dp. Portrait at 3x on 1080x1920: width
	 * 1020, height 1020*990/640 = 1577, which is under the 1800 cap. Landscape on 1920x1080: width
	 * 1860, height 1860*640/990 = 1202, capped to 960, and width becomes 960*990/520 = 1827.
	 */
	private View createContentView(Activity activity) {
		int width = this.getWidth();
		int height = this.getHeight();
		PayLog.debug("QihooSetPayPwdWindow", "width = ", width, " height = ", height);
		int margin = DisplayUtils.dip2px(activity, 10F);

		if (height > width) {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * designHeight / designWidth;
			int maxH = height - DisplayUtils.dip2px(activity, 40F);
			if (frameHeight > maxH) {
				PayLog.debug("QihooSetPayPwdWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (((float) frameHeight) * ((float) designWidth / (float) designHeight));
			}
		} else {
			frameWidth = width - margin - margin;
			frameHeight = frameWidth * designWidth / designHeight;
			int maxH = height - DisplayUtils.dip2px(activity, 40F);
			if (frameHeight > maxH) {
				PayLog.debug("QihooSetPayPwdWindow", "mFrameHeight > maxH");
				frameHeight = maxH;
				frameWidth = (int) (((float) frameHeight) * ((float) designHeight / (float) designHeightLandscape));
			}
		}

		LinearLayout container = new LinearLayout(activity);
		LayoutParams layoutParams = new LayoutParams(frameWidth, frameHeight);
		// The frame is centred vertically by hand here, because its gravity only centres it
		// horizontally.
		layoutParams.topMargin = (height - frameHeight) / 2;
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(layoutParams);

		// createMainLayout is what creates tipText and adView, which bindPayInfo and showAd use
		// later; the loading row sits between the title bar and that layout.
		container.addView(createTitleBar(activity));
		container.addView(createLoadingView(activity));
		container.addView(createMainLayout(activity));
		PayResources.getInstance(activity).setBackground(container, -1073741622);
		// In landscape the frame is wrapped in a ScrollView so its fixed-height children stay
		// reachable on a short screen; buildLayout wraps the outer container again under the same
		// condition.
		if (height < width) {
			ScrollView scrollView = new ScrollView(activity);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollView.addView(container);
			return scrollView;
		} else {
			return container;
		}
	}

	private View createMainLayout(Activity activity) {
		LinearLayout mainLayout = new LinearLayout(activity);
		mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.addView(createTipView(activity));
		mainLayout.addView(createSetPasswordButton(activity));
		mainLayout.addView(createAdContainer(activity));
		return mainLayout;
	}

	/**
	 * Takes the leftover height through weight 1 and pins its children to the bottom; the ad image
	 * starts GONE and only showAd reveals it.
	 */
	private View createAdContainer(Activity activity) {
		LinearLayout adContainer = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.weight = 1;
		layoutParams.bottomMargin = DisplayUtils.dip2px(activity, 10F);
		adContainer.setOrientation(LinearLayout.VERTICAL);
		adContainer.setLayoutParams(layoutParams);
		adContainer.setGravity(Gravity.BOTTOM);

		tipText = new TextView(activity);
		tipText.setTextColor(0xFFFF6C00);
		tipText.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 16F)));
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13.3f));
		adContainer.addView(tipText); 
		adView = new AdImageView(activity);
		adView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		adView.setId(4098);
		adView.setVisibility(GONE);
		adView.setOnClickListener(buttonClickListener);
		adContainer.addView(adView);

		return adContainer;

	}

	/**
	 * Builds a 35dp "loading" row that stays hidden until loadPayInfo calls showLoading.
	 */
	private View createLoadingView(Activity context) {
		loadingView = new LinearLayout(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		loadingView.setLayoutParams(layoutParams);
		LinearLayout.LayoutParams textViewparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 35F));
		textViewparams.gravity = Gravity.CENTER;
		TextView loadingText = new TextView(context);
		loadingText.setLayoutParams(textViewparams);
		loadingText.setGravity(Gravity.CENTER);
		loadingText.setText(StringResources.getString(StringResources.StringKey.loading_tip));
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14f));
		loadingText.setTextColor(0xFF4B4B47);

		loadingView.addView(loadingText);
		loadingView.setVisibility(View.GONE);
		return loadingView;
	}

	/**
	 * These toggle the row made by createLoadingView, so they must not run before buildLayout.
	 */
	private void showLoading() {
		loadingView.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingView.setVisibility(View.GONE);
	}

	/**
	 * 45dp title bar whose back arrow uses closeClickListener, so it closes the whole window
	 * rather than stepping back.
	 */
	private View createTitleBar(Activity activity) {
		LinearLayout titleBar = new LinearLayout(activity);
		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 45F)));
		PayResources.getInstance(activity).setBackground(titleBar, -1073741591);

		ImageView backBtn = new ImageView(activity);
		LinearLayout.LayoutParams backParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(activity, 12F), DisplayUtils.dip2px(activity, 20F));
		backParams.leftMargin = DisplayUtils.dip2px(activity, 15F);
		backParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		backBtn.setLayoutParams(backParams);
		backBtn.setScaleType(ImageView.ScaleType.FIT_XY);
		backBtn.setOnClickListener(closeClickListener);
		PayResources.getInstance(activity).setStateBackground(backBtn, 1073741918, 1073741919, 1073741919);
		titleBar.addView(backBtn);

		TextView title = new TextView(activity);
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		titleParams.rightMargin = DisplayUtils.dip2px(activity, 35F);
		titleParams.gravity = Gravity.CENTER;
		title.setLayoutParams(titleParams);
		title.setGravity(Gravity.CENTER);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16F));
		title.setTextColor(0xFF333333);
		title.setText("360\u5e01\u5145\u503c");
		titleBar.addView(title);

		return titleBar;
	}

	/**
	 * Fixed 165dp white panel holding a 90dp image and a hint; its local tipText hides the field
	 * of the same name, which createAdContainer sets instead.
	 */
	private View createTipView(Activity activity) {
		LinearLayout tipLinear = new LinearLayout(activity);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 165F));
		tipParams.topMargin = DisplayUtils.dip2px(activity, 10F);
		tipLinear.setLayoutParams(tipParams);
		tipLinear.setOrientation(LinearLayout.VERTICAL);
		tipLinear.setBackgroundColor(android.graphics.Color.WHITE);

		ImageView phoneImage = new ImageView(activity);
		LinearLayout.LayoutParams phoneParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(activity, 90F), DisplayUtils.dip2px(activity, 90F));
		phoneParams.topMargin = DisplayUtils.dip2px(activity, 15F);
		phoneParams.bottomMargin = DisplayUtils.dip2px(activity, 14F);
		phoneParams.gravity = Gravity.CENTER_HORIZONTAL;
		phoneImage.setLayoutParams(phoneParams);
		phoneImage.setScaleType(ImageView.ScaleType.FIT_XY);
		PayResources.getInstance(activity).setBackground(phoneImage, 1073741957);
		tipLinear.addView(phoneImage);

		TextView tipText = new TextView(activity);
		LinearLayout.LayoutParams tipTextParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		tipTextParams.leftMargin = DisplayUtils.dip2px(activity, 10F);
		tipTextParams.rightMargin = DisplayUtils.dip2px(activity, 10F);
		tipText.setLayoutParams(tipTextParams);
		tipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 13F));
		tipText.setTextColor(0xFF666666);
		tipText.setText("\u8bf7\u5ba2\u5b98\u5148\u8bbe\u7f6e\u4e00\u4e2a\u624b\u673a\u652f\u4ed8\u5bc6\u7801\u5427\uff0c\u6bcf\u6b21\u6d88\u8017360\u5e01\u65f6\u5c06\u9a8c\u8bc1\u8be5\u5bc6\u7801\uff0c\u82b1\u94b1\u66f4\u653e\u5fc3");
		tipLinear.addView(tipText);
		return tipLinear;

	}

	/**
	 * Takes id 4097, which buttonClickListener checks to tell this button apart from the ad image
	 * that shares the listener.
	 */
	private View createSetPasswordButton(Activity activity) {
		Button setPayPasswordButton = new Button(activity);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this.activity, 45F));
		buttonParams.setMargins(DisplayUtils.dip2px(this.activity, 10F), DisplayUtils.dip2px(this.activity, 25F), DisplayUtils.dip2px(this.activity, 10F), 0);
		setPayPasswordButton.setLayoutParams(buttonParams);
		PayResources.getInstance(activity).setStateBackground(setPayPasswordButton, -1073741717, -1073741716, -1073741717);
		setPayPasswordButton.setOnClickListener(buttonClickListener);
		setPayPasswordButton.setTextColor(0xFFFFFFFF);
		setPayPasswordButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(this.activity, 14F));
		setPayPasswordButton.setText("\u8bbe\u7f6e\u624b\u673a\u652f\u4ed8\u5bc6\u7801");
		setPayPasswordButton.setId(4097);
		return setPayPasswordButton;
	}

	/**
	 * Shows the loading row, then starts the request. Error codes are only logged, so a null
	 * result still reaches bindPayInfo, which then hides the tip and skips the ad. If the activity
	 * is gone or finishing, the callback returns before touching any view.
	 */
	private void loadPayInfo(Activity activity) {
		showLoading();
		PayInfoTask payInfoTask = new PayInfoTask(activity, new CallbackRegistry.HttpCallback<PayInfoTask.PayInfo>() {
			@Override
			public void onResult(int localErrCode, String localErrMsg, PayInfoTask.PayInfo payInfo) {
				PayLog.debug("QihooSetPayPwdWindow", "localErrCode = ", localErrCode, " localErrMsg = ", localErrMsg);
				Activity container = QihooSetPayPwdWindow.this.activity;
				if (container == null || container.isFinishing()) {
					PayLog.debug("QihooSetPayPwdWindow", Boolean.valueOf(container == null || container.isFinishing()), "mContainer == null   or  has finished." );
					return;
				}
				hideLoading();
				QihooSetPayPwdWindow.this.payInfo = payInfo;
				bindPayInfo(payInfo);
			}
		});

		// Passed to execute in this order: app key, channel, then a fixed channel-state string.
		String appKey = SdkConfig.getAppKey();
		String channel = SdkConfig.getChannel();
		String payChannelState = "2";
		payInfoTask.execute(appKey, channel, payChannelState);
	}

	/**
	 * The tip is shown only inside the pay-info date window and only when tipFlag equals "1".
	 * Outside the window it becomes INVISIBLE, so its 16dp height stays reserved. Inside the
	 * window with any other flag, its visibility and text are left unchanged.
	 */
	public void bindPayInfo(PayInfoTask.PayInfo payInfo) {
		boolean inValidPeriod = isInValidPeriod(payInfo);
		if (inValidPeriod) {
			if (payInfo.getTipFlag() != null && payInfo.getTipFlag().equals("1")) {
				tipText.setVisibility(View.VISIBLE);
				tipText.setText(payInfo.getTipText());
			}
		} else {
			tipText.setVisibility(View.INVISIBLE);
		}
		if (payInfo != null) {
			ChargeInfoTask.AdInfo[] adInfo = payInfo.getAdInfos();
			if (adInfo != null && adInfo.length > 0) {

				String fileName = adInfo[0].getImageUrl();
				if (fileName != null) {
					// Naming the file by the MD5 of the image URL lets a later opening with the
					// same URL reuse it and skip the download.
					adPath = activity.getCacheDir() + "/" + Md5Util.md5(fileName);
					if (new File(adPath).exists()) {
						// showAd checks the ad's own date window, which differs from the pay-info
						// window tested above.
						showAd();
					} else {
						downloadAd(adInfo[0].getImageUrl(), adPath, payInfo);
					}
				}

			}
		}
	}

	/**
	 * Shows the cached image only while the first ad is in date and the file exists, sending one
	 * show event each time. An out-of-date ad hides the view; a missing path or file leaves it as
	 * it was.
	 */
	private void showAd() {
		if (isAdAvailable()) {
			if (adPath != null) {
				File file = new File(adPath);
				if (file.exists()) {
					/** 设置密码界面中广告展示次数展示(360sdk_wallet_show_ad)*/
					QHStatDo.event("360sdk_wallet_show_ad", null);
					ActionReporter.report(activity, "360sdk_wallet_show_ad");
					Drawable drawable = new BitmapDrawable();
					drawable = BitmapDrawable.createFromPath(adPath);
					adView.setImageDrawable(drawable);
					adView.setVisibility(VISIBLE);
				}
			}
		} else {
			adView.setVisibility(GONE);
		}
	}

	/**
	 * Downloads off the UI thread and calls back to showAd on it; the returned string is only
	 * logged, so success is judged by whether the file exists afterwards.
	 */
	private void downloadAd(String url, String savePath, final PayInfoTask.PayInfo payInfo) {
		if (!TextUtils.isEmpty(url)) {
			PayLog.debug("QihooSetPayPwdWindow", "ad picture Path: ", savePath);
			final DownloadManager downloader = DownloadManager.getInstance(activity);

			new AsyncTask<String, Integer, String>() {
				@Override
				protected String doInBackground(String... params) {
					String url = DisplayUtils.getArrayItem(0, params);
					String savePath = DisplayUtils.getArrayItem(1, params);
					if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(savePath)) {
						return downloader.download(url, savePath);
					}
					return "Url or savePath is null";
				}

				@Override
				protected void onPostExecute(String result) {
					onDownloadResult(result);
				}

				protected void onDownloadResult(String result) {

					PayLog.debug("QihooSetPayPwdWindow", "result:" + result);
					// The activity may have closed during the download, so views are touched only
					// while it is still running.
					if (activity == null || activity.isFinishing()) {
						return;
					}
					showAd();

				}

			}.execute(new String[] { url, savePath });
		}

	}

	/**
	 * Layout must come first, because the loadData callback writes into tipText and adView, which
	 * exist only after buildLayout.
	 */
	public void show() {
		buildLayout();
		loadData();
	}

	/**
	 * Reads getWidth and getHeight, which are 0 until this view has been laid out, so it expects
	 * the view to already have a size. The content view is added before the close button because
	 * the button's margins use the frame size computed there.
	 */
	public void buildLayout() {
		// Semi-transparent black, alpha 0x40, behind the frame.
		this.setBackgroundColor(0x40000000);

		FrameLayout container = new FrameLayout(activity);
		container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		container.addView(createContentView(activity));

		container.addView(createCloseButton(activity));

		if (getWidth() > getHeight()) {
			ScrollView scrollView = new ScrollView(activity);
			scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			scrollView.addView(container);
			addView(scrollView);
		} else {
			addView(container);
		}
	}

	/**
	 * Each call starts a new request and rebinds the views with its result.
	 */
	public void loadData() {
		loadPayInfo(activity);
	}
}
