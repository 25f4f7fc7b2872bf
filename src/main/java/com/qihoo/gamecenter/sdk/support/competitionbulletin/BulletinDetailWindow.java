/*
 * Shows a bulletin web page inside a centered, fixed-ratio frame over a dimmed background, with a
 * title bar and close button. The constructor pulls a title out of the URL and appends orientation
 * and app-key query parameters. show() then builds the views, and initWebView starts loading only
 * after the login state has been synced into the WebView. A WebView client and chrome client drive
 * a progress overlay and swap in an error layer when loading fails, while a script bridge lets the
 * page finish the activity, go back or open another SDK page. Show, reload and close are each
 * reported through ActionReporter with the shared reportParams map.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.view.ProgressView;
import com.qihoo.gamecenter.sdk.common.web.WebCacheUtils;
import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginStateSync;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.SDKJsHandler;
import com.qihoo.gamecenter.sdk.support.utils.SDKUserCenterJsHandler;

import java.net.URLDecoder;
import java.util.HashMap;

@SuppressLint("NewApi")
public class BulletinDetailWindow extends RelativeLayout {
	
	/**
	 * True only while the latest touch event on the WebView was ACTION_MOVE, so the scroll
	 * listener ignores scroll changes that happen after the finger lifts, such as flings or
	 * scrolling by script.
	 */
	private boolean touching = false;
	
	/**
	 * Starts as the caller's URL, then appendParams adds the islandscape and appkey parameters.
	 * This full form is the one loaded, reloaded, reported and compared by host in
	 * shouldOverrideUrlLoading.
	 */
	private String url = null;
	
	private BulletinWebView webView;
	private boolean sdkCall = false;
	private boolean landscape = false;
	private LinearLayout errorLayout;
	private TextView reloadText;

	/**
	 * Holds the text after title= in the URL-decoded address, up to the next '&'. It stays null
	 * when there is no title parameter, which leaves the title bar text empty.
	 */
	String title = null;
	
	/**
	 * Reacts only to user drags. maxy is the largest scroll offset: content height times zoom,
	 * minus the view height. For example, content 2000 at scale 1.5 in an 1800-high view gives
	 * 1200. Moving down by more than one pixel, or reaching the end, calls showBottomBar. Moving
	 * up by more than one pixel, or reaching the top, calls hideBottomBar. The one-pixel dead band
	 * keeps small jitters from flipping the bar.
	 */
	private BulletinWebView.ScrollListener scrollListener = new BulletinWebView.ScrollListener() {
		@Override
		public void onScrolled(int l, int t, int oldl, int oldt) {
			if (!touching) {
				return;
			}
			
			float maxy = (webView.getContentHeight() * webView.getScale() - webView.getHeight());
			if ((t > oldt + 1 && t > 0) || t >= maxy) {
				showBottomBar();
			} else if (t < oldt - 1 || t <= 0) {
				hideBottomBar();
			}
		}
	};
	private ImageView closeButton;
	
	/**
	 * Reports a close from the X button with code 0, then finishes the hosting activity. context
	 * must be an Activity, or the cast throws ClassCastException.
	 */
	private OnClickListener closeClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == closeButton) {
				reportClose(0);
				((Activity)context).finish();
			}
		}
	};
	private BulletinDetailBottomBar bottomBar;
	
	/**
	 * Shared by every ActionReporter call in this class. It holds from and url from the
	 * constructor, plus closeFrom once reportClose has run.
	 */
	HashMap reportParams = new HashMap();
	private String gameId;
	private String channel;
	private ProgressView progressView;

	private String token;
	
	public BulletinDetailWindow(Context context, String gameId, String channel, String access_token, 
			String url, boolean isSdkCall, boolean landscape, String from) {
		super(context);
		
		this.context = context;
		this.gameId = gameId;
		this.channel = channel;
		this.token = access_token;
		
		this.url = url;
		this.sdkCall = isSdkCall;
		this.landscape = landscape;
		
		// Worked case: a decoded URL ending '?id=7&title=News&x=1' matches '&title=', and endIdx
		// lands on the '&' before x, so title becomes 'News'. The '?title=' form is tried only
		// when '&title=' is absent. Both tokens have the same length, so the same offset works for
		// either.
		String str = URLDecoder.decode(this.url);
		int beginIdx = str.indexOf("&title=");
		if (beginIdx != -1 || (beginIdx = str.indexOf("?title=")) != -1) {
			int endIdx = str.indexOf("&", beginIdx + "&title=".length());
			if (endIdx > beginIdx) {
				title = str.substring(beginIdx + "&title=".length(), endIdx);
			} else {
				title = str.substring(beginIdx + "&title=".length());
			}
		}
		
		// Must run after url is assigned, because it edits that field in place.
		appendParams(context);
		
		reportParams.put("from", from);
		reportParams.put("url", this.url);
	}
	
	/**
	 * Example: 'p?id=7' becomes 'p?id=7&islandscape=true&appkey=' followed by the app key, while
	 * 'p' becomes 'p?islandscape=true&appkey=' followed by the key. A null or empty URL is left
	 * unchanged.
	 */
	private void appendParams(Context context) {
		if (TextUtils.isEmpty(url)) {
			return;
		}
		if (url.indexOf("?") != -1) {
			url += "&islandscape=" + landscape;
		} else {
			url += "?islandscape=" + landscape;
		}
		url += ("&appkey=" + DisplayUtils.getAppKey(context));
	}

	private Context context;
	private int frameWidth;
	private int frameHeight;
	
	/**
	 * Reads this view's laid-out size, so it only gives a usable frame after a layout pass; before
	 * that, getWidth and getHeight return 0. The frame keeps a 1000:610 ratio in landscape and
	 * 640:990 in portrait. It first fits the width minus two 10dp margins, then shrinks to the
	 * height minus 40dp if that is too tall. Example at a density where 10dp is 30px: landscape
	 * 1920x1080 gives 1860 wide and 1134 high. Since 1134 exceeds 960, height becomes 960 and
	 * width 1573.
	 */
	private void buildLayout(Context context) {
		int w = getWidth();
		int h = getHeight();
		Logger.debug("BulletinDetailWindow", "new w = ", w, " h = ", h);
		
		// 0x40000000 is black at alpha 0x40, which dims whatever lies behind the frame.
		setBackgroundDrawable(new ColorDrawable(0x40000000));
		
		RelativeLayout container = new RelativeLayout(context);
		int margin = DisplayUtils.dipToPx(context, 10.0f);
		frameWidth = w - margin-margin;
		if (landscape) {
			frameHeight = 610 * frameWidth / 1000;
		} else {
			frameHeight = 990 * frameWidth / 640;
		}
		
		int a = h - DisplayUtils.dipToPx(context, 40.0f);
		boolean hScale = (frameHeight > a);
		if (hScale) {
			frameHeight = a;
			
			if (landscape) {
				frameWidth = (int) (frameHeight * (1000.0f / 610));
			} else {
				frameWidth = (int) (frameHeight * (640.0f / 990));
			}
		}
		Logger.debug("BulletinDetailWindow", "frame width = ", frameWidth, " frame height = ", frameHeight);
		
		RelativeLayout.LayoutParams params = 
				new RelativeLayout.LayoutParams(frameWidth, frameHeight);
		
		// Leaves equal space above and below to center the frame vertically; the CENTER_HORIZONTAL
		// rule handles the other axis.
		params.topMargin = (h - frameHeight) / 2;
		params.addRule(CENTER_HORIZONTAL, RelativeLayout.TRUE);
		container.setLayoutParams(params);
		
		View contentView = buildContentView(context);
		container.addView(contentView);
		
		addView(container);
	}
	
	/**
	 * Uses frameWidth and frameHeight from buildLayout to size the body, so buildLayout must run
	 * first. In landscape the title bar is a 41dp strip on the left of a horizontal layout. In
	 * portrait it is a 41dp band on top. The body takes the rest of the frame in the other
	 * direction.
	 */
	private View buildContentView(Context context) {
		LinearLayout content = new LinearLayout(context);
		if (landscape) {
			content.setOrientation(LinearLayout.HORIZONTAL);
		} else {
			content.setOrientation(LinearLayout.VERTICAL);
		}
		content.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		content.setBackgroundColor(Color.TRANSPARENT);
		
		// Must be set before buildErrorView runs, because that method uses themeManager for the
		// error icon.
		themeManager = ThemeManager.getInstance(getContext());
		
		int titleBarWidth = DisplayUtils.dipToPx(context, 41.0f);
		RelativeLayout titleBar = new RelativeLayout(context);
		if (landscape) {
			titleBar.setLayoutParams(new LinearLayout.LayoutParams(titleBarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			themeManager.applyDrawable(titleBar, 
					12583069);
		} else {
			titleBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleBarWidth));
			themeManager.applyDrawable(titleBar, 
					12583070);
		}
		
		TextView titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setPadding(DisplayUtils.dipToPx(context, 10.0f), 0, DisplayUtils.dipToPx(context, 10.0f), 0);
		titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		RelativeLayout.LayoutParams paramsTitle = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsTitle.addRule(CENTER_IN_PARENT);
		titleText.setLayoutParams(paramsTitle);
		titleText.setGravity(Gravity.CENTER);
		if(!TextUtils.isEmpty(title)){
			titleText.setText(title);
		}
		
		closeButton = new ImageView(context);
		
		RelativeLayout.LayoutParams paramsClose = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 40.0f), 
				DisplayUtils.dipToPx(context, 40.0f));
		paramsClose.addRule(ALIGN_PARENT_RIGHT);
		
		themeManager.applySelector(closeButton, 
				4194459, 
				4194460, 
				4194459);
		
		closeButton.setLayoutParams(paramsClose);
		closeButton.setOnClickListener(closeClickListener);
		
		LinearLayout splitLine = new LinearLayout(context);
		RelativeLayout.LayoutParams params;
		if (landscape) {
			params = new RelativeLayout.LayoutParams(2, ViewGroup.LayoutParams.MATCH_PARENT);
		} else {
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2);
		}
		params.addRule(ALIGN_PARENT_BOTTOM);
		
		splitLine.setLayoutParams(params);
		// Color.WHITE is 0xFFFFFFFF, so the int sum wraps to 0x10FFFFFF: white at alpha 0x10,
		// giving a faint 2px line.
		splitLine.setBackgroundColor(0x11000000 + Color.WHITE);
		
		titleBar.addView(titleText);
		titleBar.addView(closeButton);
		titleBar.addView(splitLine);
		
		RelativeLayout body = new RelativeLayout(context);
		if (landscape) {
			body.setLayoutParams(new FrameLayout.LayoutParams(frameWidth - titleBarWidth, ViewGroup.LayoutParams.MATCH_PARENT));
		} else {
			body.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, frameHeight - titleBarWidth));
		}
		body.setBackgroundColor(0xff2d2d39);
		
		// Later children draw on top: webView first, then the error layer, then the progress
		// overlay, so the overlay covers both.
		FrameLayout container = new FrameLayout(context);
		container.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		initWebView(context);
		container.addView(webView);
		
		View errorView = buildErrorView(context);
		container.addView(errorView);
		
		initProgress(context);
		container.addView(progressView);
		
		body.addView(container);
		
		content.addView(titleBar);
		content.addView(body);
		
		return content;
	}
	
	private ThemeManager themeManager;

	/**
	 * Shown at once, so the overlay covers the page until a client callback hides it.
	 */
	private void initProgress(Context context) {
		progressView = new ProgressView(context);
		progressView.setBackgroundColor(Color.argb(80, 40, 40, 40));
		progressView.setViewTips(LoginStrings.getString(LoginStrings.StringKey.loading_tip));
		progressView.showProgress();
	}
	
	/**
	 * Hidden until showError. The reload link starts a new load and switches back to the WebView
	 * straight away, before the result is known; a new failure brings the error layer back through
	 * onReceivedError.
	 */
	private View buildErrorView(Context context) {
		errorLayout = new LinearLayout(context);
		errorLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		errorLayout.setOrientation(LinearLayout.VERTICAL);
		errorLayout.setGravity(Gravity.CENTER);
		errorLayout.setBackgroundColor(Color.parseColor("#e0e0e0"));
		
		ImageView iconView = new ImageView(context);
		iconView.setLayoutParams(new LinearLayout.LayoutParams(
				DisplayUtils.dipToPx(context, 50),
				DisplayUtils.dipToPx(context, 50)));
		iconView.setScaleType(ScaleType.FIT_XY);
		themeManager.applyDrawable(iconView, 67109017);
		
		TextView text = new TextView(context);
		text.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		text.setTextColor(Color.BLACK);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP);
		text.setText("网络异常，等会儿再试吧");
		
		errorLayout.addView(iconView);
		errorLayout.addView(text);
		
		reloadText = new TextView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params.topMargin = NetworkUtil.dipToPx(context, 10.0f);
		reloadText.setLayoutParams(params);
		reloadText.setTextColor(Color.BLACK);
		reloadText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LINK);
		reloadText.setText(Html.fromHtml("<u>点击此处刷新</u>"));
		reloadText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				reload();
				showWeb();
			}
		});
		
		errorLayout.addView(reloadText);
		
		errorLayout.setVisibility(View.GONE);
		return errorLayout;
	}
	
	/**
	 * animating blocks a new slide while one is running. bottomBarHidden records the bar's state,
	 * so repeated scroll events in the same direction start no further animations.
	 */
	private boolean animating = false;
	private boolean bottomBarHidden = false;
	
	/**
	 * Slides the bar down by its own height over 200ms, sets it GONE and marks it hidden. Returns
	 * without doing anything while bottomBar is null, while another slide is running, or when the
	 * bar is already hidden.
	 */
	private void showBottomBar() {
		if (this.bottomBar == null) {
			return;
		}
		
		if (animating) {
			return;
		}
		
		if (this.bottomBarHidden) {
			return;
		}
		
		this.animating = true;
		Animation animation = createHideAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				BulletinDetailWindow.this.animating = false;
			}
		});
		this.bottomBar.startAnimation(animation);
		this.bottomBar.setVisibility(View.GONE);
		
		this.bottomBarHidden = true;
	}
	
	/**
	 * Slides the bar up from one bar-height below into place, makes it VISIBLE and clears
	 * bottomBarHidden. Returns without doing anything while bottomBar is null, during a slide, or
	 * when the bar is not hidden.
	 */
	private void hideBottomBar() {
		if (this.bottomBar == null) {
			return;
		}
		
		if (animating) {
			return;
		}
		
		if (!this.bottomBarHidden) {
			return;
		}
		
		this.animating = true;
		Animation animation = createShowAnimation();
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				BulletinDetailWindow.this.animating = false;
			}
		});
		this.bottomBar.startAnimation(animation);
		this.bottomBar.setVisibility(View.VISIBLE);
		
		this.bottomBarHidden = false;
	}

	/**
	 * Y moves from 0 to 1.0 of the view's own height, pushing the view out below its place; X
	 * stays fixed.
	 */
	private Animation createHideAnimation() {
		TranslateAnimation a = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
			a.setDuration(200);
			a.setInterpolator(new DecelerateInterpolator());
		return a;
	}
	
	/**
	 * Reverse movement: starts one own-height below and ends in place.
	 */
	private Animation createShowAnimation() {
		TranslateAnimation a = new TranslateAnimation(
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
						TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
			a.setDuration(200);
			a.setInterpolator(new DecelerateInterpolator());
		return a;
	}
	
	/**
	 * Receives calls from page script through the SDKJsHandler registered as QhSDKWebView. The
	 * methods with empty bodies ignore those requests.
	 */
	protected SDKJsHandler.JsEventListener jsEventListener = new SDKJsHandler.JsEventListener() {

		@Override
		public void openCardsPackage() {
		}

		@Override
		public void finishActivity() {
			Logger.debug("BulletinDetailWindow", "at BulletinDetailWindow mJSProxy finishAct().");
			if (context != null) {
				((Activity)context).finish();
			}
		}

		@Override
		public void openSettings() {
		}

		// Steps back in WebView history rather than closing the window.
		@Override
		public void closePage() {
			webView.goBack();
		}
		
		@Override
		public void prepareDownload(String url) {
		}

		// Opens the URL in a new SDK activity with the same orientation, flagged as an SDK call.
		// Does nothing when context is null or the URL is empty.
		@Override
		public void openNewWebview(final String url) {
			Logger.debug("BulletinDetailWindow", "openUrlInNewWebview url:" + url);
					
			if (context != null && !TextUtils.isEmpty(url)) {
				Intent intent = new Intent();
				intent.putExtra("function_code", 2049);
				intent.putExtra("screen_orientation", landscape);
				intent.putExtra("page_url", url);
				intent.putExtra("page_from", "activity");
				intent.putExtra("is_in_sdk_call", true);
				NetworkUtil.startSdkActivity(context, intent, null);
			}
		};
		
		@Override
		public void refreshPage() {
		}

		// JavaScript interface calls arrive on a background thread, and WebView methods must run
		// on the view's thread, hence the post. status and id are each wrapped in single quotes
		// and passed as string arguments to the page's downloadStatus function.
		@Override
		public void onDownloadCallback(final int status, final String id) {
			if (webView != null) {
				webView.post(new Runnable() {
					@Override
					public void run() {
						webView.loadUrl("javascript:downloadStatus('"+status+"','"+id+"');");
					}
				});
			}
		}
		
	};
	/**
	 * Skips a null or empty URL. Otherwise it loads the full url field again and reports a reload
	 * event.
	 */
	private void reload() {
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
			ActionReporter.report(context, 
					"360sdk_activity_report_activity_reload", reportParams);
		}
	}

	/**
	 * Swaps the page and error layers by visibility only; the progress overlay is left unchanged.
	 */
	private void showError() {
		webView.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
	}
	
	private void showWeb() {
		errorLayout.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	/**
	 * Drives the progress overlay, the error layer and the bottom bar from page-load events.
	 */
	private class BulletinWebClient extends WebViewEx.WebClientBase {
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Every page start brings the overlay back and calls hideBottomBar, which makes the
			// bar visible again if it was hidden.
			BulletinDetailWindow.this.progressView.showProgress();
			hideBottomBar();
			
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.debug("BulletinDetailWindow", "onPageFinished.");
			BulletinDetailWindow.this.progressView.hideProgress();
			super.onPageFinished(view, url);
		}

		/**
		 * When neither URL has a host, both hosts are null; TextUtils.equals treats two nulls as
		 * equal, so such links load in place.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only the bulletin's own site loads here, where the SDK's script bridges are; a link
			// to another site opens in the browser.
			if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(BulletinDetailWindow.this.url).getHost())) {
				view.loadUrl(url);
			} else {
				try {
					NetworkUtil.openUrl((Activity) context, url);
				} catch (Exception e) {
					Logger.error("BulletinDetailWindow", "open url error", e.getLocalizedMessage());
				}
			}
			// Always returns true, so the WebView never loads a link on its own: the link has
			// already been loaded above or handed to NetworkUtil.openUrl.
			return true;
		}
		
		@Override
		public void onReceivedError(WebView webView, int errorCode,
				String description, String failingUrl) {
			// Stops the failed load, hides the overlay and swaps in the error layer, whose reload
			// link is the way back.
			webView.stopLoading();
			BulletinDetailWindow.this.progressView.hideProgress();
			showError();
		}
	}
	
	private class BulletinChromeClient extends WebViewEx.ChromeClientBase {
		
		/**
		 * Hides the overlay once loading reaches 30 percent, earlier than onPageFinished, and
		 * gives the WebView focus so the page can take input. Later progress calls skip this step
		 * because the overlay is no longer shown.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if (BulletinDetailWindow.this.progressView.isShown()) {
				if (newProgress >= 30) {
					BulletinDetailWindow.this.progressView.hideProgress();
					webView.requestFocus();
				}
			}
			
			super.onProgressChanged(view, newProgress);
		}
		
	}
	
	/**
	 * Configures storage and caching, registers the two script bridges plus the scroll and touch
	 * hooks, and attaches both clients, all before the first load starts.
	 */
	private void initWebView(Context context) {
		webView = new BulletinWebView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		webView.setLayoutParams(params);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);  
        webSettings.setDomStorageEnabled(true);  
        webSettings.setDatabaseEnabled(true); 
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccess(false);
        // 8 MiB: 1024*1024*8 = 8388608 bytes.
        webSettings.setAppCacheMaxSize(1024*1024*8);  
		// The app cache and web databases go in private app directories, which getDir creates if
		// they are absent.
		String appCacheDir = context.getDir("sdkWebCaches",  
				Context.MODE_PRIVATE).getPath(); 
        webSettings.setAppCachePath(appCacheDir);
        
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);  
        
    	webSettings.setDomStorageEnabled(true);
  
    	webSettings.setDatabaseEnabled(true);   
    	String dbPath = context.getDir("sdkWebDatabases",  
    			Context.MODE_PRIVATE).getPath();  
    	webSettings.setDatabasePath(dbPath); 
    	
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        webView.addJavascriptInterface(new SDKJsHandler(webView, jsEventListener), "QhSDKWebView");
        webView.addJavascriptInterface(new SDKUserCenterJsHandler(webView), "ucenterWebview");
        webView.setScrollBarStyle(ScrollView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollListener(this.scrollListener);
        webView.setHorizontalScrollBarEnabled(false);; //是否显示滚动条
        webView.setHorizontalFadingEdgeEnabled(false); //是否使用渐亮的边框滚动条 
        // Returns false so the WebView still handles every touch itself. The listener only records
        // whether a drag is in progress, for the scroll listener to read.
        webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (MotionEvent.ACTION_MOVE == event.getAction()) {
					touching = true;
				} else {
					touching = false;
				}
				
				return false;
			}
		});
        
        webView.setWebViewClient(new BulletinWebClient());
        webView.setWebChromeClient(new BulletinChromeClient());
		// The first load waits for the login-state sync and runs whether or not the sync
		// succeeded. This ensures a successful sync is in place before the page is requested.
		LoginStateSync.syncLoginState(webView, url, new LoginStateSync.LoginStateListener() {
			@Override
			public void onSynced(boolean succeed) {
				Logger.debug("BulletinDetailWindow", "login state synced: ", succeed);
				WebCacheUtils.loadUrl(webView, url);
			}
		});
	}

	/**
	 * Releases the bottom bar, then destroys the WebView and clears the web caches. The window
	 * cannot be used after this call.
	 */
	public void destroy() {
		if (bottomBar != null) {
			bottomBar.release();
			bottomBar = null;
		}
		
		WebCacheUtils.destroyWebView(webView);
		WebCacheUtils.cleanUp(getContext());
	}

	/**
	 * @param closeFrom 0:x 关闭   1:返回关闭
	 */
	public void reportClose(int closeFrom) {
		// Any value other than 0 is recorded with the back-key label.
		reportParams.put("closeFrom", closeFrom == 0 ? "X按钮关闭" : "返回键");
		ActionReporter.report(context, 
				"360sdk_activity_report_activity_close", reportParams);
	}

	/**
	 * Handles a back press by stepping back in page history. Returning false means there is no
	 * history, so the caller must handle the back press itself.
	 */
	public boolean goBackIfPossible() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}


	/**
	 * Builds the layout from the current size, which needs a prior layout pass, then reports the
	 * show event.
	 */
	public void show() {
		buildLayout(getContext());
		ActionReporter.report(context, 
				"360sdk_activity_report_activity_show", reportParams);
	}
}
