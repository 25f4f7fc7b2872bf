/*
 * Bridges JavaScript in a WebView to native Android actions. The @JavascriptInterface methods are
 * called off the main thread, so they hand their work to the UI thread through mWebView.post or
 * the main-looper mHandler. The pay methods fill a Bundle and start ContainerActivity with a
 * registered callback id, and the result comes back to the page as a javascript:onPayFinished(...)
 * call. The download methods reuse a stored APK whose MD5 matches, or else start a DownloadManager
 * or DownloadCenter download, and report each stage to JsEventListener.onDownloadCallback through
 * messages posted to mHandler. The game-union methods pick an installed companion package by
 * version, launch one of its activities, and fall back to a browser URL.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.FileUtils;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.login.plugin.state.PluginStatus;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdkdownload.core.DownloadCenter;
import com.qihoo.gamecenter.sdkdownload.core.model.DownloadTask;
import com.qihoo.gamecenter.sdkdownload.utils.ApkInstaller;
import com.qihoo.gamecenter.sdkdownload.utils.ThreadUtil;
import com.qihoo.gamecenter.sdkdownload.utils.listener.DownloadListener2;
import com.qihoo.gamecenter.sdkdownload.utils.listener.DownloadResInfo;
import com.qihoo.gamecenter.sdkdownload.utils.notification.DownloadNotifyBar;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one WebView and one JsEventListener for its whole lifetime. Most methods read
 * mWebView.getContext(), so that context must stay usable for as long as the page can call in.
 */
public class SDKJsHandler {

	private static final String TAG = "SDKJsHandler";
	
	/**
	 * The CALLBACK_4_* codes travel as Message.what through mHandler, which forwards them with the
	 * message text to onDownloadCallback. The handler only forwards a message whose what is
	 * greater than zero, so each of these codes must stay positive.
	 */
	private static final int CALLBACK_4_DO_DOWNLOAD_START = 1793;
	
	private static final int CALLBACK_4_DO_DOWNLOAD_ING = 1794;
	
	private static final int CALLBACK_4_DO_DOWNLOAD_SUCC = 1795;
	
	private static final int CALLBACK_4_DO_DOWNLOAD_FAILED = 1796;
	
	private static final int CALLBACK_4_DO_MD5_MATCH = 1797;
	
	private static final int CALLBACK_4_DO_MD5_MATCH_SUCC = 1798;
	
	private static final int CALLBACK_4_DO_MD5_MATCH_FAILED = 1799;
	
	private static final int CALLBACK_4_DO_APP_INSTALL = 1800;
	
	private static final int CALLBACK_4_DO_APP_START = 1801;
	
	private static final int WEBVIEW_CALLBACK = 1792;
	
	/**
	 * These four version codes are read only by checkGetNormalGameUnionPackageName. Any version
	 * below the MAIN_MGQH value is rejected, and the other three are rejected only on an exact
	 * match. For example, 30600 and 40001 are rejected, while 40002 is accepted.
	 */
	private static final int MIN_GAME_UNION_VERSION_CODE_YOUYOU = 50001;
	
	private static final int MIN_GAME_UNION_VERSION_CODE_YOUYOU_ALONE = 40001;

	private static final int MIN_GAME_UNION_VERSION_CODE_QIGUO_ALONE = 40101;
	
	private static final int MIN_GAME_UNION_VERSION_CODE_MAIN_MGQH = 30601;
	
	/**
	 * These are intent extra keys read by the target activities that the callGameUnion* methods
	 * start. Renaming one here changes what the receiving app sees.
	 */
	private static final String INTENT_EXTRA_PARAM_OPENMAIN = "isopenmain";
	
	private static final String INTENT_EXTRA_PARAM_GAME_UNION_SID = "soft_id";
	
	private static final String INTENT_EXTRA_PARAM_GIFT_ID = "giftid";
	
	private static final String INTENT_EXTRA_PARAM_WEB_DOWNLOAD = "download_json";
	
	private static final String INTENT_EXTRA_PARAM_RUN_DOWN = "run_down";
	
	private static final String INTENT_EXTRA_PARAM_SIMPLE_WEB_URL = "open_url";
	
	private static final String INTENT_EXTRA_PARAM_SIMPLE_WEB_TITLE = "web_title";
	
	private static final String INTENT_EXTRA_PARAM_OPEN_MAIN = "open_main";

	/**
	 * Sent as the run_down extra by callGameUnionDownload.
	 */
	private static final int VALUE_PARAM_RUN_DOWN = 1;
	
	/**
	 * Added to the package name to build the action string of the intent in callGameUnionDLink.
	 */
	private static final String SDKJS2AppCentral_ACTION_DOWNLOAD_OPEN = ".download.open";

	/**
	 * Maps a package name to the DownloadTask that newDoDownload started for it. onStartDownload
	 * adds the entry, onFinishDownload removes it, and isDownloading reads it. All three access it
	 * under synchronized(downloadMap) because the listener callbacks can run on download threads.
	 */
	private HashMap downloadMap = new HashMap();
	
	/**
	 * Recorded at construction. The DownloadListener2 callbacks compare it with the current thread
	 * id, and they post notification-bar updates only when they are running off the main thread.
	 */
	private final long mMainThreadId = ThreadUtil.getMainThreadId();

	/**
	 * Implemented by the screen that hosts the WebView. Most calls from this class reach it on the
	 * UI thread through post or mHandler, but close() calls closePage on the caller's own thread.
	 */
	public interface JsEventListener{
		public void prepareDownload(String url);
		public void finishActivity();
		public void closePage();
		public void openNewWebview(String url);
		public void onDownloadCallback(int state,String msg);
		public void openCardsPackage();
		public void openSettings();
		public void refreshPage();
	}
	
	/**
	 * Bound to the main looper. super.dispatchMessage runs first, so Runnables posted with
	 * mHandler.post still execute. Those posted messages have what 0 and are not forwarded, while
	 * a sent message with a positive what goes on to doCallbackForDownload.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()){
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			if(msg !=null &&  msg.what>0){
				if(msg.obj!=null){
					// Each sender in this class puts a String into obj, so this cast holds for the
					// messages sent here.
					doCallbackForDownload(msg.what,(String)msg.obj);
				}else{
					doCallbackForDownload(msg.what,null);
				}
			}
		}
	};
	
	
	/**
	 * mWebView is the page that calls in; it supplies the Context used for toasts, stats,
	 * clipboard, activity launches and the post() queue.
	 */
	private WebView mWebView;
	private JsEventListener mJSProxy = null;
	/**
	 * otherPayService fills these three fields through parseOrderSourceFromJSON, and its posted
	 * Runnable reads them later. Two pay calls that overlap therefore share and overwrite the same
	 * values.
	 */
	private String orderName;
	private String orderSource;
	private String storeKey;

	  public SDKJsHandler(WebView wv, JsEventListener js)
	  {
		    this.mWebView = wv;
		    this.mJSProxy = js;
	  }
	  
	  /**
	   * Runs on the UI thread. It needs the WebView's context to be an Activity and the network to
	   * be available; without the network it shows a toast and stops. The phone-binding flow
	   * starts only when LoginInfo returns at least two token strings.
	   */
	  @JavascriptInterface
	  public void bindMobilePhone(){
		  if(mWebView==null) return;
		  mWebView.post(new Runnable() {
				public void run() {
					try {
						Context con = mWebView.getContext();
						if(con==null) return;
						if(! (con instanceof Activity)) return;
						final Activity activity = (Activity) con;
						if(!NetworkUtil.isNetworkAvailable(con)){
							ToastUtils.showToastAt(con, "网络环境不通，请检查后重试", 80);
							return;
						}
						
						String pkName = con.getPackageName();
						
						// The action is the host package name followed by mg_is_caller. The same
						// suffix is passed to QcoinUtil below, so the result broadcast is expected
						// under this action.
						IntentFilter intentFilter = new IntentFilter(pkName+"mg_is_caller");
						
						String[] qihooToken = LoginInfo.getQihooToken() ;
						
						String qCookie = null , tCookie=null;
						if( qihooToken!=null && qihooToken.length>=2){
							// The receiver is registered before the bind call so that the result
							// broadcast cannot arrive before anyone is listening.
							// bindPhoneBroadcastReceiver unregisters itself when it fires.
							con.registerReceiver(bindPhoneBroadcastReceiver, intentFilter);
							// Drops the first two characters of each token string. For example,
							// "xyabc" becomes "abc". A token that is empty or only two characters
							// long becomes null.
							qCookie = (!TextUtils.isEmpty(qihooToken[0]) && qihooToken[0].length()>2 )?qihooToken[0].substring(2):null ;
							tCookie = (!TextUtils.isEmpty(qihooToken[1]) && qihooToken[1].length()>2 )?qihooToken[1].substring(2):null ;
							QcoinUtil.bindPhoneNunmber(activity, LoginInfo.getUserId(), qCookie,  tCookie, "mg_is_caller" ,
									"绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
						}
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			});
	  }
	  
	  /**
	   * Handles the single result broadcast from the bind flow. Of the bind_state values, only
	   * 1700 leads to an action, which is refreshPage on the listener. The values 0, 1500 and 1600
	   * and any other value do nothing.
	   */
	  protected BroadcastReceiver bindPhoneBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, final Intent intent) {
				try {
					if(context!=null){
						// Unregisters first, so an exception while reading the extras still leaves
						// the receiver detached. The next bindMobilePhone call can then register
						// it again.
						context.unregisterReceiver(this);
					}
					Logger.debug(TAG, "receive broadcast from bind mobilephone");
					Bundle bd = intent.getExtras();
					String pc_error_code = bd.getString("pc_error_code");
					String uc_error_code = bd.getString("uc_error_code");
					String error_msg = bd.getString("error_msg");
					int bind_state = bd.getInt("bind_state");
					if(bind_state==0){
					}else if(bind_state ==1500){
					}else if(bind_state == 1600){
					}else if(bind_state == 1700){
						 if(mJSProxy!=null){
							  Logger.debug(TAG, "BIND_MOBILE_SUCCESS refresh");
							  mJSProxy.refreshPage();
						  }
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};

	  /**
	   * Posts to the WebView so that finishActivity runs on the UI thread.
	   */
	  public void finishAct()
	  {
	    Logger.debug(TAG, "finishAct url = " + this.mWebView.getUrl());
	    if (this.mWebView != null)
	      this.mWebView.post(new Runnable()
	      {
	        public void run()
	        {
	          SDKJsHandler.this.mJSProxy.finishActivity();
	        }
	      });
	  }
	  
	  public void close()
	  {
	    Logger.debug(TAG, "close url = " + this.mWebView.getUrl());
	    this.mJSProxy.closePage();
	  }

	  /**
	   * Strips one leading slash, joins the path to the relation host (its .test variant when
	   * TraceLogger.DEBUG is set), and adds source, appkey and access parameters. Because these
	   * start with '&', the path is expected to carry its own '?'. For example, "/a?b=1" becomes
	   * ".../a?b=1&source=ssdk&appkey=K&access=T". The logged URL leaves out the access token.
	   */
	  public void openPage(String path)
	  {
	    if (path != null) {
	      Logger.debug(TAG, " url = " + path);
	      if (path.startsWith("/"))
	        path = path.substring(1);
	      String baseUrl = "http://relation" + (TraceLogger.DEBUG ? ".test" : "") + ".apps.example/" + path + "&source=ssdk" + "&appkey=" + DisplayUtils.getAppKey(this.mWebView.getContext());
	      String url = baseUrl + "&access=" + SdkConfig.getAccessToken();
	      Logger.debug(TAG, "openPage url = " + baseUrl);
	      mWebView.loadUrl(url);
	    }
	  }
	  
	  /**
	   * Starts ContainerActivity with function_code 2069 and the share fields as extras. The
	   * share360Url argument goes under share_type. The WebView context is cast to Activity here.
	   * The registered callback posts to the main thread, shows the result, and hands it to the
	   * page's onPayFinished.
	   */
	  @JavascriptInterface
	  public void doShare(String shareTitle,String shareUrl,String shareDesc,String shareImgs,String shareLogo,String shareMethod,String share360Url){
		  final Activity context = (Activity) mWebView.getContext();
		    Intent localIntent = new Intent();
		    localIntent.putExtra("function_code", 2069);
		    localIntent.putExtra("screen_orientation", false);
		    localIntent.putExtra("share_type", share360Url);
		    localIntent.putExtra("share_method", shareMethod);
		    localIntent.putExtra("share_title", shareTitle);
		    localIntent.putExtra("share_desc", shareDesc);
		    localIntent.putExtra("share_icon", shareImgs);
		    localIntent.putExtra("share_url", shareUrl);
		    localIntent.putExtra("share_pic", shareLogo);
		    localIntent.putExtra("share_from", "1");
		    // CallbackIdStore.register returns the id that ContainerActivity uses to deliver its
		    // result back to this callback.
		    localIntent.putExtra("callback_id", CallbackIdStore.register(new IDispatcherCallback(){

				@Override
				public void onFinished(final String data) {
					mHandler.post(new Runnable(){
						@Override
						public void run() {
							ToastUtils.showToast(mWebView.getContext(), "分享结果：" + data);
							mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
						}
					});
				}
		    	
		    }));
		    localIntent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
		    context.startActivity(localIntent);
	  }
	  
	  /**
	   * Empty input is ignored. From Honeycomb on it uses android.content.ClipboardManager; before
	   * that it uses the legacy android.text one. Either way it confirms with a toast, and any
	   * failure is only logged.
	   */
	  @JavascriptInterface
	  @SuppressLint("NewApi")
	  public void copyTextToClipBoard(String input){
		  try {
			  if(mWebView==null) return;
			  if(TextUtils.isEmpty(input)) return;
			  Context con = mWebView.getContext();
			  if(con==null) return ;
			  if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				  android.content.ClipboardManager cm = (android.content.ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
				  cm.setText(input);
			  } else {
				  android.text.ClipboardManager cm = (android.text.ClipboardManager) con.getSystemService(Context.CLIPBOARD_SERVICE);
				  cm.setText(input);
			  }
			  ToastUtils.showToast(con, "已复制到剪切板");
		  } catch (Throwable e) {
			  Logger.error(TAG, "send to clipboard error!", e);
		  }
	  }

	  public void doActivityStat(){
	  }

	  /**
	   * Reports a stat event on the UI thread. An empty value sends a plain event. Otherwise value
	   * must be a JSON object, and each top-level key becomes a parameter read through optString.
	   * For example, {"a":1,"b":"x"} is sent as a=1 and b=x. If value is not valid JSON, no event
	   * is reported.
	   */
	  public void doStatForH5(final String key, final String value){
		  if(mWebView!=null && !TextUtils.isEmpty(key)){
			  mWebView.post(new Runnable(){
				  public void run(){
					  Logger.debug(TAG, "mJSProxy.doStatForH5---key:" + key + "---val---:" + value);
					  if(TextUtils.isEmpty(value)){
						  ActionReporter.reportEvent(mWebView.getContext(), key);
					  }else{
						  try {
							  JSONObject jo = new JSONObject(value);
							  JSONArray names = jo.names();
							  HashMap stat = new HashMap();
							  // names() is null for an empty object
							  if(names!=null){
								  for(int i=0;i<names.length();i++){
									  String name = (String) names.get(i);
									  stat.put(name, jo.optString(name));
								  }
							  }
							  ActionReporter.reportEventWithParams(mWebView.getContext(), key, stat);
						  } catch (JSONException e) {
							  e.printStackTrace();
						  }
					  }
				  }
			  });
			  return;
		  }
		  Logger.debug(TAG, " doStatForH5   mWebView is null ?" + (mWebView==null) + "   key=" + key);
	  }

	  /**
	   * Builds a deep-link URI ending in the given key. The link is opened only when the package
	   * checked below is installed; otherwise the user gets a toast asking them to install it. A
	   * stat carrying the key is reported before launch.
	   */
	  @JavascriptInterface
	  public void openQQGroup(final String key){
		  Logger.debug(TAG, "openQQGroup->key=" + key);
		  if(mWebView!=null && !TextUtils.isEmpty(key)){
			  mWebView.post(new Runnable(){
				  public void run(){
					  Intent intent = new Intent();
					  intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
					  Context con = mWebView.getContext();
					  if(con!=null){
						  if(DisplayUtils.isAppInstalled(con, "com.tencent.mobileqq")){
							  ActionReporter.reportEventWithParams(con, "360sdk_open_qq_group", ActionReporter.buildParams(new String[]{"qqNumberKey"}, new String[]{key}));
							  con.startActivity(intent);
						  }else{
							  ToastUtils.showToast(con, "亲，请先安装QQ，才可以自动加群哦~");
							  Logger.debug(TAG, "qq  uninstalled");
						  }
					  }
				  }
			  });
		  }
	  }
	  
	  /**
	   * Stores the order fields first, so that orderName can label the pay_open stat. The posted
	   * Runnable then pays with order source orderSource + "#" + storeKey. For example,
	   * order_source "3" and store_key "k1" give "3#k1". Orientation value 2 is
	   * Configuration.ORIENTATION_LANDSCAPE.
	   */
	  @JavascriptInterface
	  public void otherPayService(final String jsonData){
		  Logger.debug("payflow", "info :"+ jsonData);
		  parseOrderSourceFromJSON(jsonData);
		  Logger.debug("payflow", "ordersource:" + orderSource + ",ordername:" + orderName);
			
			ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_pay_open", ActionReporter.singleParam("PaySource", orderName));
			mWebView.post(new Runnable() {
				public void run() {
					QHStatDo.event("360sdk_wallet_coupon_market_pay_click",null);
					ActionReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
					otherDoSdkPay(mWebView.getContext().getResources().getConfiguration().orientation == 2,
						true, jsonData, orderName, orderSource+"#"+storeKey);
				}
			});
	  }
	  
	  /**
	   * optString turns a missing key into "". If the JSON does not parse, the exception is
	   * swallowed and the three fields keep their earlier values, which are null before the first
	   * successful call.
	   */
	  private void parseOrderSourceFromJSON(String json) {
			try {
				JSONObject jo = new JSONObject(json);
				orderSource = jo.optString("order_source");
				orderName = jo.optString("order_name");
				storeKey = jo.optString("store_key");
			} catch (Exception e) {
			}
		}
	  
	  /**
	   * Takes the same path as addCouponMallOrder, but with its own description and order source
	   * "2".
	   */
	  @JavascriptInterface
	  public void otherMarketOrder(final String jsonData){

	    Logger.debug(TAG, "otherMarketOrder>info=" + jsonData);

	    ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_pay_open", ActionReporter.singleParam("PaySource", "mozan商城"));
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        QHStatDo.event("360sdk_wallet_coupon_market_pay_click",null);
	        ActionReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
	        doSdkPay(mWebView.getContext().getResources().getConfiguration().orientation == 2,
	          true, jsonData, "魔赞商城", "2");
	      }
	    });
	  }
	  
	  /**
	   * Reports the pay_open stat, then pays on the UI thread with description "购买代金券" and order
	   * source "1".
	   */
	  @JavascriptInterface
	  public void addCouponMallOrder(final String jsonData){
	    ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_pay_open", ActionReporter.singleParam("PaySource", "代金券商城"));
	    Logger.debug(TAG, "addCouponMallOrder obj = " + jsonData);
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        QHStatDo.event("360sdk_wallet_coupon_market_pay_click", null);
	        ActionReporter.reportEvent(mWebView.getContext(), "360sdk_wallet_coupon_market_pay_click");
	        doSdkPay(mWebView.getContext().getResources().getConfiguration().orientation == 2,
	          true, jsonData, "购买代金券", "1");
	      }
	    });
	  }

	  /**
	   * Converts the decimal amount string to an integer count of hundredths with Math.round. For
	   * example, "12.34" becomes 1234 and "0.015" becomes 2. A missing or non-numeric amount makes
	   * Double.parseDouble throw, and nothing in this method catches it.
	   */
	  protected void doSdkPay(boolean isLandscape, boolean isSml, String jsonData, String description, String ordersource)
	  {
	    final Activity localActivity = (Activity)mWebView.getContext();
	    JSONObject localJSONObject = JsonUtils.parseJsonObject(jsonData);
	    String productName = localJSONObject.optString("name");
	    String callback = localJSONObject.optString("callback");
	    int i = (int) Math.round(Double.parseDouble(localJSONObject.optString("amount")) * 100.0D);
	    Logger.debug(TAG, "addCouponMallOrder amount = " + i);
	    String goodsId = localJSONObject.optString("goodsId");
	    String orderNo = localJSONObject.optString("orderNo");
	    String cashDesk = localJSONObject.optString("cash_desk");
	    // Without a network connection it shows a toast and returns, and the page receives no
	    // onPayFinished call.
	    if (!NetworkUtils.isNetworkConnected(localActivity))
	    {
	      ToastUtils.showToast(localActivity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
	      return;
	    }
	    Bundle localBundle = new Bundle();
	    ArrayList<String> ayList=new ArrayList<String>();
	    ayList.add("BANK_QUICKPAY");
	    ayList.add("zfb");
	    ayList.add("MOBILE_WEIXIN");
	    int payTypeSize=ayList.size();
	    // The list here always holds three entries, so pay_type_definition is always put.
	    if (payTypeSize > 0)
	      localBundle.putStringArray("pay_type_definition", (String[])ayList.toArray(new String[payTypeSize] ));
	    localBundle.putBoolean("screen_orientation", isLandscape);
	    localBundle.putString("ui_background_pictrue", "");
	    localBundle.putString("qihoo_user_id", SdkConfig.getQihooUserId());
	    localBundle.putString("access_token", SdkConfig.getAccessToken());
	    localBundle.putString("amount", String.valueOf(i));
	    localBundle.putString("rate", "1");
	    localBundle.putString("product_name", productName);
	    localBundle.putString("product_id", goodsId);
	    localBundle.putString("notify_uri", callback);
	    localBundle.putString("app_name", description);
	    localBundle.putString("app_user_name", SdkConfig.getUserName());
	    localBundle.putString("app_user_id", SdkConfig.getQihooUserId());
	    localBundle.putString("app_ext_2", "1");
	    localBundle.putString("app_order_id", orderNo);
	    // order_source is fixed to "1", and the caller's source goes into order_source_real, with
	    // null or empty sent as "".
	    localBundle.putString("order_source", "1");
	    localBundle.putString("order_source_real", TextUtils.isEmpty(ordersource)?"":ordersource);
	    localBundle.putBoolean("isRecharge", false);
	    Intent localIntent = new Intent();
	    localIntent.putExtras(localBundle);

	    localIntent.putExtra("is_in_sdk_call", true);
	    // Registers mPayCallback again on every call. The returned id travels in the intent so
	    // that the pay result finds its way back to the page.
	    localIntent.putExtra("callback_id", CallbackIdStore.register(mPayCallback));
	    // Chooses the function code from cash_desk. "zfb" gives 1035 and "weixin" gives 1036. Any
	    // other value, including a missing key (optString returns ""), gives 1025.
	    int functionId=1025;
	    if("zfb".equals(cashDesk)){
	    	functionId = 1035;
	    }else if("weixin".equals(cashDesk)){
	      functionId = 1036;
	    }
	    
	    localIntent.putExtra("function_code", functionId);
	    localIntent.putExtra("insdk_version",String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
	    localIntent.setClassName(localActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
	    localActivity.startActivity(localIntent);
	  }

	  /**
	   * Matches doSdkPay, with two extra guards. If the JSON does not parse or the user is not
	   * logged in, it reports an error_code 1 result through mPayCallback, so the page still gets
	   * onPayFinished.
	   */
	  protected void otherDoSdkPay(boolean isLandscape, boolean isSml, String jsonData, String description, String ordersource)
	  {
	    final Activity localActivity = (Activity)mWebView.getContext();
	    JSONObject localJSONObject = JsonUtils.parseJsonObject(jsonData);
	    if (localJSONObject == null) {
	      mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"参数异常\",\"content\":\"\"}");
	      return;
	    }
	    if (!SdkConfig.isLoggedIn()) {
	      mPayCallback.onFinished("{\"error_code\":1,\"error_msg\":\"登录异常\",\"content\":\"\"}");
	      return;
	    }
	    String productName = localJSONObject.optString("name");
	    String callback = localJSONObject.optString("callback");
	    int i = (int) Math.round(Double.parseDouble(localJSONObject.optString("amount")) * 100.0D);
	    Logger.debug(TAG, "addCouponMallOrder amount = " + i);
	    String goodsId = localJSONObject.optString("goodsId");
	    String orderNo = localJSONObject.optString("orderNo");
	    String cashDesk = localJSONObject.optString("cash_desk");
	    if (!NetworkUtils.isNetworkConnected(localActivity))
	    {
	      ToastUtils.showToast(localActivity, StringResources.getString(StringResources.StringKey.network_not_connected) + "," + StringResources.getString(StringResources.StringKey.pls_check_net_then_retry));
	      return;
	    }
	    Bundle localBundle = new Bundle();
	    ArrayList<String> ayList=new ArrayList<String>();
	    ayList.add("BANK_QUICKPAY");
	    ayList.add("zfb");
	    ayList.add("MOBILE_WEIXIN");
	    int payTypeSize=ayList.size();
	    if (payTypeSize > 0)
	      localBundle.putStringArray("pay_type_definition", (String[])ayList.toArray(new String[payTypeSize] ));
	    localBundle.putBoolean("screen_orientation", isLandscape);
	    localBundle.putString("ui_background_pictrue", "");
	    localBundle.putString("qihoo_user_id", SdkConfig.getQihooUserId());
	    localBundle.putString("access_token", SdkConfig.getAccessToken());
	    localBundle.putString("amount", String.valueOf(i));
	    localBundle.putString("rate", "1");
	    localBundle.putString("product_name", productName);
	    localBundle.putString("product_id", goodsId);
	    localBundle.putString("notify_uri", callback);
	    localBundle.putString("app_name", description);
	    localBundle.putString("app_user_name", SdkConfig.getUserName());
	    localBundle.putString("app_user_id", SdkConfig.getQihooUserId());
	    localBundle.putString("app_ext_2", "1");
	    localBundle.putString("app_order_id", orderNo);
	    localBundle.putString("order_source", "1");
	    localBundle.putString("order_source_real", TextUtils.isEmpty(ordersource)?"":ordersource);
	    localBundle.putBoolean("isRecharge", false);
	    Intent localIntent = new Intent();
	    localIntent.putExtras(localBundle);

	    localIntent.putExtra("is_in_sdk_call", true);
	    localIntent.putExtra("callback_id", CallbackIdStore.register(mPayCallback));
	    int functionId=1025;
	    if("zfb".equals(cashDesk)){
	    	functionId = 1035;
	    }else if("weixin".equals(cashDesk)){
	      functionId = 1036;
	    }
	    
	    localIntent.putExtra("function_code", functionId);
	    localIntent.putExtra("insdk_version",String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE));
	    localIntent.setClassName(localActivity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
	    localActivity.startActivity(localIntent);
	  }
	  
	  /**
	   * Shared by both pay paths and by its registrations in CallbackIdStore. onFinished may be
	   * called from any thread, so it posts to the main looper before touching the WebView.
	   * JSONObject.quote turns data into a valid JavaScript string literal. For example, {"a":1}
	   * becomes "{\"a\":1}".
	   */
	  protected IDispatcherCallback mPayCallback = new IDispatcherCallback(){

		@Override
		public void onFinished(final String data) {
			mHandler.post(new Runnable(){

				@Override
				public void run() {
					ToastUtils.showToast(mWebView.getContext(), "H5支付结果：" + data);
					mWebView.loadUrl("javascript:onPayFinished(" + JSONObject.quote(data) + ")");
				}
				
			});
		}
		  
	  };
	  
	  /**
	   * Forwards to the listener on the UI thread, and does nothing when no listener is set.
	   */
	  @JavascriptInterface
	  public void startCardsPackge(){
	    if(mWebView==null) return;
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        if (SDKJsHandler.this.mJSProxy != null)
	          SDKJsHandler.this.mJSProxy.openCardsPackage();
	      }
	    });
	  }

	  /**
	   * Like startCardsPackge, but forwards to openSettings.
	   */
	  @JavascriptInterface
	  public void startSetting(){
		if(mWebView==null) return;
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        if (SDKJsHandler.this.mJSProxy != null)
	          SDKJsHandler.this.mJSProxy.openSettings();
	      }
	    });
	  }

	  
	  /**
	   * Reports the download stat, then queues two Runnables on the WebView. Because they run in
	   * the order they were posted, prepareDownload reaches the listener before doDownloadApk
	   * starts. markid is used as the expected MD5, and the application context is passed so that
	   * the download work does not hold the Activity.
	   */
	  @JavascriptInterface
	  public void downloadApk(final String durl, final String markid){
		Logger.debug(TAG, "downloadApk: ", durl ,  ", ", markid);
		HashMap stat = new HashMap();
		stat.put("from", "android");
		stat.put("url", durl);
	    ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", stat);
	    if(mWebView!=null){
	    	mWebView.post(new Runnable(){
	    		public void run(){
	    			mJSProxy.prepareDownload(durl);
	    		}
	    	});
	    }
	    if(mWebView==null ) return;
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        SDKJsHandler.this.doDownloadApk(mWebView.getContext().getApplicationContext(), durl, markid);
	      }
	    });
	  }

	  /**
	   * If pkgname is non-empty and already installed, it launches that app and reports
	   * CALLBACK_4_DO_APP_START instead of downloading. Otherwise it follows the same path as
	   * downloadApk.
	   */
	  @JavascriptInterface
	  public void downloadApk2(final String durl, final String pkgname, final String markid){
		  Logger.debug(TAG, "downloadApk: ",durl, ", pkgname" , pkgname , ", md5" , markid);
		  HashMap stat = new HashMap();
		  stat.put("from", "android");
		  stat.put("url", durl);
		  ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", stat);
		  if(!TextUtils.isEmpty(pkgname) && DisplayUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)){
			   CommonLog.debug(TAG, "pkgname:" + pkgname + ",用户已安装。");
			   doAppStart(pkgname);
			   if(mHandler!=null){
				   Message msg = new Message();
					msg.what = CALLBACK_4_DO_APP_START;
					msg.obj = "已安装，直接打开。";
					mHandler.sendMessage(msg);
			   }
			   return;
		  }
		  if(mWebView!=null){
	    	mWebView.post(new Runnable(){
	    		public void run(){
	    			mJSProxy.prepareDownload(durl);
	    		}
	    	});
	    }
		if(mWebView==null ) return;
		mWebView.post(new Runnable(){
			public void run(){
			    SDKJsHandler.this.doDownloadApk(mWebView.getContext().getApplicationContext(), durl, markid);
			}
		});
	  }
	  
	  /**
	   * Uses the same installed-app shortcut as downloadApk2. Otherwise it goes through
	   * newDoDownload, which uses DownloadCenter and a notification bar titled with appName
	   * instead of DownloadManager.
	   */
	  @JavascriptInterface
	  public void newDownload(final String durl, final String pkgname, final String md5, final String appName){
		  Logger.debug(TAG, "newDownload: ", durl ,", pkgname:", pkgname, ", md5:", md5, ", apkname:",appName);
		  HashMap stat = new HashMap();
		  stat.put("from", "android");
		  stat.put("url", durl);
		  ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", stat);
		  if(!TextUtils.isEmpty(pkgname) && DisplayUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)){
			   CommonLog.debug(TAG, "pkgname:" + pkgname + ",用户已安装。");	   
			   doAppStart(pkgname);
			   if(mHandler!=null){
				   Message msg = new Message();
					msg.what = CALLBACK_4_DO_APP_START;
					msg.obj = "已安装，直接打开。";
					mHandler.sendMessage(msg);
			   }
			   return;
		  }
		  if(mWebView!=null){
	    	mWebView.post(new Runnable(){
	    		public void run(){
	    			mJSProxy.prepareDownload(durl);
	    		}
	    	});
	    }
		if(mWebView==null ) return;
		mWebView.post(new Runnable(){
			public void run(){
			    SDKJsHandler.this.newDoDownload(mWebView.getContext().getApplicationContext(), durl, md5, pkgname, appName);
			}
		});
	  }
	  

	  /**
	   * The url argument is a local file path. The result is true only when the file exists and
	   * DisplayUtils.checkFileMd5 accepts it. Empty arguments return false before any message is
	   * sent. On a mismatch the file is deleted, so the next attempt downloads again. Callers run
	   * this on worker threads, and the stage messages reach the main thread through mHandler.
	   */
	  @SuppressWarnings("resource")
	  private boolean checkApkDownloadFile(final Context context, final String url, String md5){
		  Logger.debug(TAG, "checkApkDownloadFile: ", url, ", md5:", md5);
		  if(TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) return false;
		  if(mHandler!=null ){
			  Message msg = new Message();
			  msg.what = CALLBACK_4_DO_MD5_MATCH;
			  msg.obj = "正在校验MD5";
			  mHandler.sendMessage(msg);
		  }
		  try {
			File uFile = new File(url);
			if(!uFile.exists()){
				CommonLog.debug(TAG, "file  is not exist.");
				return false;
			}
			// fileMd5 is used only for logging and for the failure stat; the match itself is
			// decided by checkFileMd5.
			String fileMd5 = Md5Util.getFileMd5(uFile);
			boolean md5Is = DisplayUtils.checkFileMd5(context, uFile.getAbsolutePath(), md5);
			Logger.debug(TAG, "md5: ", md5);
			CommonLog.debug(TAG, "isMd5Ok: ", Boolean.valueOf(md5Is));
			Logger.debug(TAG, "file md5: ", fileMd5);
			if(md5Is){
				if(mHandler!=null ){
					  Message msg = new Message();
					  msg.what = CALLBACK_4_DO_MD5_MATCH_SUCC;
					  msg.obj = "md5校验成功";
					  mHandler.sendMessage(msg);
				  }
				doStatForDownload("360sdk_webview_js_md5_match_succ", null);
				return true;
			}else{
				if(mHandler!=null ){
					  Message msg = new Message();
					  msg.what = CALLBACK_4_DO_MD5_MATCH_FAILED;
					  msg.obj = "md5校验失败";
					  mHandler.sendMessage(msg);
				 }
				HashMap stat = new HashMap();
				stat.put("errMsg", "md5:" + md5 + ",fileMd5:" + fileMd5);
				doStatForDownload("360sdk_webview_js_md5_match_failed", stat);
				uFile.delete();
			}
			return false;
		} catch (Throwable e) {
			Logger.error(TAG, "checkApkDownloadFile error: " ,e);
		}finally{
			IoUtils.closeQuietly((InputStream)null);
		}
		return false;
	}
	  
	  /**
	   * Opens the system package installer with ACTION_VIEW and the APK MIME type.
	   * FLAG_ACTIVITY_NEW_TASK is needed because callers pass an application context. Failures are
	   * logged and not rethrown.
	   */
	  @SuppressWarnings("unused")
	private void installApk(final Context context, final Uri uri){
		  HashMap stat = new HashMap();
		  stat.put("downloadpath", uri.toString());
		  ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webview_apk_install",stat);
		  try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(uri, "application/vnd.android.package-archive");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} catch (Exception e) {
			CommonLog.error(TAG, e);
		} catch (Throwable t){
			CommonLog.error(TAG, t);
		}
	}
	  
	  /**
	   * Works in three steps. First it queries DownloadManager for a pending, running or paused
	   * download with the same URI and, if there is one, reports "in progress" and stops. Next, on
	   * a worker thread, it installs an existing file whose MD5 matches. Finally, on the main
	   * thread, it enqueues a new request and waits for its completion broadcast.
	   */
	  @SuppressLint("NewApi")
	  private void doDownloadApk(final Context context, final String durl, final String md5){
		  Logger.debug(TAG, "doDownloadApk, url:" , durl ,  ", md5:" , md5);
		  try {
			  DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
			  Cursor cursor = null;
			  try {
	    		    DownloadManager.Query baseQuery = new DownloadManager.Query();
	    		    // DownloadManager status constants are bit flags, so OR-ing them matches any
	    		    // of the three states.
	    		    baseQuery.setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);
	    		    cursor = downloadManager.query(baseQuery);
	    		    while(cursor.moveToNext()) {
	    		       String uri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_URI));
	    		       Logger.debug(TAG, "query durl: ", uri);
	    		       // An exact string match: the same file requested through a different URL
	    		       // string is not detected as already downloading.
	    		       if(!TextUtils.isEmpty(uri) && uri.equals(durl)){
							if(mHandler!=null){
								Message msg = new Message();
								msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
								msg.obj = "下载中";
								mHandler.sendMessage(msg);
							}
							ToastUtils.showToast(context, "正在下载中...");
							return;
						}
	    		    }
		        } catch (Throwable t) {
		        	Logger.error(TAG, "query download tasks error: " , t);
		        } finally {
		        	if (cursor != null) {
		                try {
		                	cursor.close();
		                } catch (Throwable t) { }
		            }
		        }

			// The file name comes from the URL's MD5, so the same URL always maps to the same
			// file. That is what lets the existing-file check find an earlier download.
			final String downloadfile = getApkDownloadDir(context, durl);
			final Handler mainH = new Handler(Looper.getMainLooper());
			// The file is hashed on this thread so that reading it does not block the UI thread.
			new Thread(new Runnable(){

				@Override
				public void run() {
					boolean isInstall = false;
					try {
						if(checkApkDownloadFile(context, downloadfile, md5)){
							if(mHandler!=null){
								Message msg = new Message();
								msg.what = CALLBACK_4_DO_APP_INSTALL;
								msg.obj = "正在安装";
								mHandler.sendMessage(msg);
							 }
							installApk(context, Uri.fromFile(new File(downloadfile)));
							isInstall = true;
						}
					} catch (Throwable e) {
						Logger.error(TAG, "check apk download");
					}
					// Only a successful install stops here. A missing file, an MD5 mismatch or an
					// exception all go on to a fresh download.
					if(isInstall) return;
					mainH.post(new Runnable() {
			            public void run() {
			            	try {
			            		if(mHandler!=null){
									Message msg = new Message();
									msg.what = CALLBACK_4_DO_DOWNLOAD_START;
									msg.obj = "开始下载";
									mHandler.sendMessage(msg);
								}
								HashMap stat = new HashMap();
								stat.put("url", durl);
								doStatForDownload("360sdk_webview_js_download_start", stat);
								Uri uri = Uri.parse(durl);
								DownloadManager.Request request = new DownloadManager.Request(uri);
								request.setMimeType("application/vnd.android.package-archive");
								// The request is limited to Wi-Fi; on other networks
								// DownloadManager keeps it queued until Wi-Fi is available.
								request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
								request.allowScanningByMediaScanner();
								request.setVisibleInDownloadsUi(true);
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								request.setDestinationUri(Uri.fromFile(new File(downloadfile)));
								// The enqueue id is captured so the receiver below can pick out
								// its own completion among all download broadcasts.
								final long enqueue = downloadManager.enqueue(request);
								ToastUtils.showToast(context, "已开始下载...");
								IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
								BroadcastReceiver receiver = new BroadcastReceiver() {
									@Override
									public void onReceive(Context context, Intent intent) {
										try {
											final Context con = context;
											long receiveDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
											// ACTION_DOWNLOAD_COMPLETE fires for every download on
											// the device, so broadcasts for other ids are ignored.
											if(enqueue != receiveDownLoadId) return;
											Uri uriForDownloadedFile = downloadManager.getUriForDownloadedFile(enqueue);
											if(uriForDownloadedFile!=null){
												// The MD5 check reads the whole file, so it runs on
												// a new thread, and its result is posted back to the
												// main thread.
												new Thread(new Runnable(){
													public void run(){
														final boolean md5cr = checkApkDownloadFile(con, downloadfile, md5);
														mainH.post(new Runnable(){
															@Override
															public void run() {
																if(md5cr){
																	if(mHandler!=null){
																		Message msg = new Message();
																		msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
																		msg.obj = "下载成功";
																		mHandler.sendMessage(msg);
																	}
																	HashMap stat = new HashMap();
																	stat.put("url", durl);
																	doStatForDownload("360sdk_webview_js_download_success", stat);
																	Uri uri = Uri.fromFile(new File(downloadfile));
																	installApk(con, uri);
																}else{
																	if(mHandler!=null){
																		Message msg = new Message();
																		msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
																		msg.obj = "下载失败";
																		mHandler.sendMessage(msg);
																	}
																	ToastUtils.showToast(con, "安装包校验失败！");
																	FileUtils.deleteFile(uriForDownloadedFile.getPath());
																	// After a failed check, checkApkDownloadFile has
																	// already deleted downloadfile. This branch also
																	// deletes the path DownloadManager reports and
																	// removes the entry.
																	downloadManager.remove(enqueue);
																	HashMap stat = new HashMap();
																	stat.put("url", durl);
																	stat.put("errMsg", "MD5校验失败");
																	doStatForDownload("360sdk_webview_js_download_failed", stat);
																}
															}
														});
													}
												}).start();
												
											}
										} catch (Throwable t) {
											Logger.error(TAG, "downloadApk onReceive error: ", t);
										}finally{
											// Unregisters only when the broadcast is for this
											// download, so the receiver keeps listening until its
											// own completion arrives.
											if(enqueue == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) context.unregisterReceiver(this);
										}
									}
								};
								context.registerReceiver(receiver, intentFilter);
								
							} catch (Throwable t) {
								Logger.error(TAG, "download apk error: " , t);
							}
			            }
			        });
				}
			}).start();
		} catch (Throwable e) {
			Logger.error(TAG, "doDownloadFile error: ", e);
		} 
	}

	  /**
	   * Skips the download when isDownloading reports a task for a non-empty pkgname. Otherwise,
	   * on a worker thread, it installs an existing valid file, or starts a DownloadCenter
	   * download whose listener updates the notification bar, reports each stage, and keeps
	   * downloadMap current.
	   */
	  private void newDoDownload(final Context context, final String durl, final String md5, final String pkgname, final String appName){
		  if(!TextUtils.isEmpty(pkgname) && isDownloading(pkgname)){
			  if(mHandler!=null){
				  Message msg = new Message();
				  msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
				  msg.obj = "下载中";
				  mHandler.sendMessage(msg);
			  }
			  ToastUtils.showToast(context, "正在下载中...");
			  HashMap stat = new HashMap();
			  stat.put("url", durl);
			  doStatForDownload("360sdk_webview_js_new_download_ing", stat);
			  return;
		  }
		  final DownloadNotifyBar notifyBar = new DownloadNotifyBar(pkgname, appName);
		  final String downloadfile = getApkDownloadDir(context, durl);
		  // run() executes on a worker thread
		  new Thread(new Runnable(){

			  @Override
			  public void run() {
				  boolean isInstall = false;
				  try {
					  if(checkApkDownloadFile(context, downloadfile, md5)){
						  if(mHandler!=null){
							  Message msg = new Message();
							  msg.what = CALLBACK_4_DO_APP_INSTALL;
							  msg.obj = "正在安装";
							  mHandler.sendMessage(msg);
						  }
						  CommonLog.debug(TAG, "download succ.downloadResInfo.savePath:" + downloadfile);
						  HashMap stat = new HashMap();
						  stat.put("url", durl);
						  stat.put("pkgname", pkgname);
						  doStatForDownload("360sdk_webview_js_download_go2_install", stat);
						  ApkInstaller.install(context, downloadfile);
						  isInstall = true;
					  }
				  } catch (Throwable e) {
					  Logger.error(TAG, "check apk download");
				  }
				  if(isInstall) return;
				  // status 192 means the download is already running
				  if(DownloadCenter.getInstance().startDownload(durl, downloadfile, new DownloadListener2(){

					  @Override
					  public int onProgress(final DownloadResInfo info) {
						  // Progress reaches the notification bar only when the callback is
						  // running off the main thread; a callback that is already on the main
						  // thread updates nothing.
						  if(Thread.currentThread().getId() != mMainThreadId){
							  mHandler.post(new Runnable(){
								  public void run(){
									  if(notifyBar!=null){
										  notifyBar.updateProgress((DownloadTask) info);
									  }
								  }
							  });
						  }
						  return 0;
					  }

					  @Override
					  public int onFinishDownload(final DownloadResInfo info, final boolean success) {
						  CommonLog.debug(TAG, "onFinishDownload");
						  if(Thread.currentThread().getId() != mMainThreadId){
							  mHandler.post(new Runnable(){
								  public void run(){
									  if(notifyBar!=null){
										  notifyBar.showFinished((DownloadTask) info, success);
									  }
								  }
							  });
						  }
						  // On success it reports CALLBACK_4_DO_DOWNLOAD_SUCC first, then checks
						  // the MD5 of downloadfile again. It installs from info.savePath only if
						  // that check passes; on a mismatch, checkApkDownloadFile deletes the
						  // file and sends its own failure message.
						  if(success){
							  if(mHandler!=null){
								  Message msg = new Message();
								  msg.what = CALLBACK_4_DO_DOWNLOAD_SUCC;
								  msg.obj = "下载成功";
								  mHandler.sendMessage(msg);
							  }
							  HashMap stat = new HashMap();
							  stat.put("url", durl);
							  doStatForDownload("360sdk_webview_js_new_download_success", stat);
							  CommonLog.debug(TAG, "download succ.downloadResInfo.savePath:" + info.savePath);
							  if(checkApkDownloadFile(context, downloadfile, md5)){
								  HashMap installStat = new HashMap();
								  installStat.put("url", durl);
								  installStat.put("pkgname", pkgname);
								  doStatForDownload("360sdk_webview_js_download_go2_install", installStat);
								  ApkInstaller.install(context, info.savePath);
							  }
						  }else{
							  if(mHandler!=null){
								  Message msg = new Message();
								  msg.what = CALLBACK_4_DO_DOWNLOAD_FAILED;
								  msg.obj = "下载失败";
								  mHandler.sendMessage(msg);
							  }
							  final String tip = "下载失败！" + info.errorMessage;
							  mHandler.post(new Runnable(){
								  public void run(){
									  ToastUtils.showToast(context, tip);
								  }
							  });
							  // Removes the partial file on failure, so the next attempt does not
							  // find a stale file at the same MD5-named path.
							  FileUtils.deleteFile(info.savePath);
							  HashMap stat = new HashMap();
							  stat.put("url", durl);
							  stat.put("errMsg", "下载失败，" + info.errorMessage);
							  doStatForDownload("360sdk_webview_js_new_download_failed", stat);
						  }
						  // Clears the package's entry on both success and failure, so a later
						  // newDownload for the same package is not turned away as already
						  // running.
						  synchronized(downloadMap){
							  if(downloadMap.containsKey(pkgname)){
								  downloadMap.remove(pkgname);
							  }
						  }
						  return 0;
					  }

					  @Override
					  public boolean onStartDownload(DownloadResInfo info) {
						  if(mHandler!=null){
							  Message msg = new Message();
							  msg.what = CALLBACK_4_DO_DOWNLOAD_START;
							  msg.obj = "开始下载";
							  mHandler.sendMessage(msg);
						  }
						  HashMap stat = new HashMap();
						  stat.put("url", durl);
						  doStatForDownload("360sdk_webview_js_new_download_start", stat);
						  mHandler.post(new Runnable(){
							  public void run(){
								  ToastUtils.showToast(context, "已开始下载...");
							  }
						  });
						  // Records the task under pkgname, and this entry is what isDownloading
						  // checks.
						  synchronized(downloadMap){ downloadMap.put(pkgname, (DownloadTask) info); }
						  return false;
					  }
				  }).status == 192){
					  if(mHandler!=null){
						  Message msg = new Message();
						  msg.what = CALLBACK_4_DO_DOWNLOAD_ING;
						  msg.obj = "下载中";
						  mHandler.sendMessage(msg);
					  }
					  mHandler.post(new Runnable(){
						  public void run(){
							  ToastUtils.showToast(context, "正在下载中...");
						  }
					  });
					  HashMap stat = new HashMap();
					  stat.put("url", durl);
					  doStatForDownload("360sdk_webview_js_new_download_ing", stat);
				  }
			  }
		  }).start();
	  }
	  
	  /**
	   * Returns true only while a non-null task is stored for the package, from onStartDownload
	   * until onFinishDownload.
	   */
	  private boolean isDownloading(String pkgname){
		  synchronized(downloadMap){
			  return downloadMap.get(pkgname)!=null;
		  }
	  }
	  
	  /**
	   * Builds <external storage>/360gamecentersdk/download/, creating the folders if they are
	   * missing, and returns the full file path: the MD5 of durl plus ".apk".
	   */
	  private String getApkDownloadDir(final Context context, String durl){
		  StringBuilder sb = new StringBuilder();
		  sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		  sb.append(File.separator).append("360gamecentersdk");
		  sb.append(File.separator).append("download").append(File.separator);
		  File f = new File(sb.toString());
		  if(!f.exists()){
			  f.mkdirs();
		  }
		  sb.append(Md5Util.getStringMd5(durl)).append(".apk");
		  return sb.toString();
	  }
	  
	  /**
	   * Starts the app from its launch intent with FLAG_ACTIVITY_NEW_TASK, which an application
	   * context requires. Nothing is started, and no stat is sent, when the package is not
	   * installed or has no launcher activity.
	   */
	  private void doAppStart(String pkgname){
		if(TextUtils.isEmpty(pkgname)){
			CommonLog.debug(TAG, "传入的pkgname为空，return。");
			return;
		}
		if(DisplayUtils.isAppInstalled(mWebView.getContext().getApplicationContext(), pkgname)){
			Intent launchIntent = mWebView.getContext().getApplicationContext().getPackageManager().getLaunchIntentForPackage(pkgname);
			if(launchIntent!=null){
				launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mWebView.getContext().getApplicationContext().startActivity(launchIntent);
				CommonLog.debug(TAG, "opened app  . pkgname:" + pkgname);
				HashMap stat = new HashMap();
				stat.put("pkgname", pkgname);
				doStatForDownload("360sdk_webview_js_open_app", stat);
			}
		}
		CommonLog.debug(TAG, "finished.");
	  }
	  
	  /**
	   * Turns a null or empty message into "", so the listener never receives null. Nothing
	   * happens when no listener is set.
	   */
	  private void doCallbackForDownload(int status,String msg){
		  if(mJSProxy!=null){
			  if(TextUtils.isEmpty(msg)){
				  msg = "";
			  }
			  CommonLog.debug(TAG, "doCallbackForDownload:code",status,",msg",msg);
			  mJSProxy.onDownloadCallback(status, msg);
		  }
	  }
	  
	  /**
	   * Does nothing for an empty key. With a null map it sends a plain event; otherwise it sends
	   * the event with parameters.
	   */
	  private void doStatForDownload(String stat_key,HashMap stat){
		  if(!TextUtils.isEmpty(stat_key)){
			  CommonLog.debug(TAG, "doStatForDownload,key:",stat_key);
			  if(stat!=null)
				  ActionReporter.reportEventWithParams(mWebView.getContext(), stat_key, stat);
			  else
				  ActionReporter.reportEvent(mWebView.getContext(), stat_key);
		  }
	  }
	  
	  /**
	   * With a package name, it opens that package's page in the app store if the store is
	   * available. Without one, it opens the store through getAvaliableAppStorePkgNameForGameCate.
	   * If neither opens, or either call throws, it opens a redirect URL carrying sid in a
	   * browser, but only when canOpenUrl allows it.
	   */
	  private void doOpenQhAppStore(String pname,boolean autoStartDown,long sid){
		  	HashMap stat = new HashMap();
		  	stat.put("from", "zhushou");
		  	stat.put("packagename", pname);
		  	ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webviewjs_down", stat);
		  	boolean hasOpenStore = false;
			try {
				if(!TextUtils.isEmpty(pname)){
					if(AppLaunchHelper.isAppStoreAvailable(mWebView.getContext())){
						AppLaunchHelper.openAppInfoInAppStore(mWebView.getContext(), pname, autoStartDown, 107);
						hasOpenStore = true;
					}
				}else{
					String influPn = getAvaliableAppStorePkgNameForGameCate(mWebView.getContext());
					if (!TextUtils.isEmpty(influPn)) {
						AppStoreUtil.openAppStore(mWebView.getContext(), influPn, 21);
						hasOpenStore = true;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
				Logger.error(TAG, "open appstore error",t.getLocalizedMessage());
			}
			if(!hasOpenStore){
				StringBuilder desStrBuilder = new StringBuilder("http://");
				desStrBuilder.append("api").append(".np.appmarket.example/redirect/down/?from=gamesdk");
				desStrBuilder.append("&sid=").append(sid);
				if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), desStrBuilder.toString())){
					AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), desStrBuilder.toString());
				}
			}
	  }
	  
	  /**
	   * influPn starts as null, so the version check always runs. The store package is returned
	   * unless its version code lies strictly between 109017501 and 109019801, or is at least
	   * 109019801 while isAppStoreBlocked() is true. For example, 109018000 gives null and
	   * 109017501 gives the package.
	   */
	  private String getAvaliableAppStorePkgNameForGameCate(Context con){
		  String influPn = null;
		  if( TextUtils.isEmpty(influPn)){
			  int versionCode = NetworkChecker.getVersionCode(con, "com.qihoo.appstore");
			  if(  ! ( versionCode>109017501 && versionCode<109019801 )  ){ 
				  if (!( versionCode >= 109019801 && NetworkChecker.isAppStoreBlocked())) {
					  influPn = "com.qihoo.appstore";
				  }
			  }
		  }
		  Logger.debug(TAG, "getAvaliableAppStorePkgNameForDownload: ", influPn);
		  return influPn;
	  }

	  /**
	   * Reports the stat on the calling JavaScript thread, then opens the store on the UI thread.
	   */
	  @JavascriptInterface
	  public void openQhAppStoreInSDK(final String pname,final boolean autoDown,final int sid) {
		  HashMap stat = new HashMap();
		  stat.put("pname", pname);
		  stat.put("sid", String.valueOf(sid));
		  ActionReporter.reportEventWithParams(mWebView.getContext(), "360sdk_webview_apk_download", stat);
		  Logger.debug(TAG, "openQhAppStoreInSDK Entry! pname: " , pname , " autoDown: " , autoDown , " sid: " , sid);
		  if( mWebView==null ) return ;
		  mWebView.post(new Runnable(){

				@Override
				public void run() {
					doOpenQhAppStore(pname,autoDown,sid);
				}});
		  
	  }

	  /**
	   * Does nothing for an empty URL or when no listener is set; otherwise opens the URL through
	   * the listener on the UI thread.
	   */
	  public void openUrlInNewWebview(final String url){
	    if(mWebView!=null && !TextUtils.isEmpty(url)){
	      mWebView.post(new Runnable()
	      {
	        public void run()
	        {
	          if (SDKJsHandler.this.mJSProxy != null) {
	            Logger.debug("SDKJsHandler", "mJSProxy.openUrlInNewWebview");
	            SDKJsHandler.this.mJSProxy.openNewWebview(url);
	          }
	        }
	      });
	      return;
	    }
	    Logger.debug(TAG, " openUrlInNewWebview   mWebView is null ?" + (mWebView==null) + "   url=" + url);
	  }
	  
	  
	  
	  /**
	   * Passes share type "7" and shareId to NetworkChecker.share. targetUrl is only logged, and
	   * the share result is only logged.
	   */
	  @JavascriptInterface
	  public void shareInSDK(final String title,final String link,final String desc,final String shareId,final String targetUrl){
	    Logger.debug(TAG, "shareInSDK entry! url: ", title, " title: ", link, " desc: ", desc, " shareid: ", shareId, " extra: ", targetUrl);
	    if(mWebView==null) return;
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	        NetworkChecker.share(mWebView.getContext(), title, link, desc, null, null, "7", shareId, new IDispatcherCallback()
	        {
	          public void onFinished(String data)
	          {
	            Logger.debug("SDKJsHandler", "share res: ", data);
	          }
	        });
	      }
	    });
	  }
	  
	  
	  /**
	   * Unlike shareInSDK, this passes targetUrl and miniProgramPath on to shareWithBigImage,
	   * while extra is only logged. Any Exception from the call is printed and swallowed.
	   */
	  @JavascriptInterface
	  public void shareInSDK640(final String title,final String link,final String desc,final String shareId,final String targetUrl,final String miniProgramPath,final String extra){
	    Logger.debug(TAG, "shareInSDK entry! url: ", title,
	    		" title: ", link,
	    		" desc: ", desc,
	    		" shareType: ", shareId,
	    		" bigImageUrl: ", miniProgramPath,
	    		" extra: ", extra);
	    if(mWebView==null) return;
	    mWebView.post(new Runnable()
	    {
	      public void run()
	      {
	    	try {
				NetworkChecker.shareWithBigImage(mWebView.getContext(), title, link, desc, targetUrl, shareId , miniProgramPath, new IDispatcherCallback(){
					public void onFinished(String data)
					{
						Logger.debug("SDKJsHandler", "share res: ", data);
					}
				});
			}catch (Exception e){
	    		e.printStackTrace();
			}
	      }
	    });
	  }
	  
	  
	  /**
	   * Starts the target package's SimpleWebView with the url and title taken from json. A
	   * missing web_url or title makes getString throw, and a failing launch throws too. Both are
	   * caught and return false, which makes openGameUnion try its next fallback.
	   */
	  private boolean callGameUnionWebLink(String pn,JSONObject json){
		  try {
				Intent intent = new Intent(pn+".simplewebview.open");
				intent.setComponent(new ComponentName(pn, pn + ".activity.simplewebview.SimpleWebView"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(INTENT_EXTRA_PARAM_SIMPLE_WEB_URL, json.getString("web_url"));
				intent.putExtra(INTENT_EXTRA_PARAM_SIMPLE_WEB_TITLE, json.getString("title"));
				intent.putExtra(INTENT_EXTRA_PARAM_OPEN_MAIN, true);
				NetworkChecker.setupIntent(mWebView.getContext(), intent, pn);
				mWebView.getContext().startActivity(intent);
				return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		  return false;
	  }
	  
	  /**
	   * Sends the raw dLinkUrl to the package's download activity with backtomain set. It returns
	   * false on any exception so that the caller can fall back.
	   */
	  private boolean callGameUnionDLink(final String pn,final String dLinkUrl){
		try {
			Intent intent = new Intent(pn+SDKJS2AppCentral_ACTION_DOWNLOAD_OPEN);
			intent.setComponent(new ComponentName(pn, pn + ".activity.downloadmanager.AppDownloadActivity"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("backtomain", 1);
			intent.putExtra(INTENT_EXTRA_PARAM_WEB_DOWNLOAD, dLinkUrl);
			NetworkChecker.setupIntent(mWebView.getContext(), intent, pn);
			mWebView.getContext().startActivity(intent);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	  }
	  
	  /**
	   * Starts the game detail screen for gameId with run_down set to 1. It returns true only when
	   * startActivity did not throw.
	   */
	  private boolean callGameUnionDownload(final String pn,String gameId){
		  Logger.debug(TAG, "callGameUnionDownload, pn: " ,pn, " param: " ,gameId );
		  try {
				Intent intent = new Intent(pn+".gamedetailactivity.open");
				intent.setComponent(new ComponentName(pn, pn + ".activity.detailtab.detailmainactivity.GameDetailMianActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(INTENT_EXTRA_PARAM_GAME_UNION_SID, gameId);
				intent.putExtra(INTENT_EXTRA_PARAM_RUN_DOWN, VALUE_PARAM_RUN_DOWN);
				intent.putExtra(INTENT_EXTRA_PARAM_OPENMAIN, true);
				NetworkChecker.setupIntent(mWebView.getContext(), intent, pn);
				mWebView.getContext().startActivity(intent);
				return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	  }
	  
	  /**
	   * Starts the gift detail screen for giftId. A failure to launch returns false and is only
	   * printed.
	   */
	  private boolean callGameUnionGiftDetail(String pn,String giftId){
		  Logger.debug(TAG, "callGameUnionGiftDetail pn: " ,pn, " param: " ,giftId);
		  try {
				Intent intent = new Intent(pn+".giftdetail.open");
				intent.setComponent(new ComponentName(pn, pn + ".activity.gift.giftdetail.GiftDetailActivity"));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(INTENT_EXTRA_PARAM_GIFT_ID, giftId);
				intent.putExtra(INTENT_EXTRA_PARAM_OPENMAIN, true);
				NetworkChecker.setupIntent(mWebView.getContext(), intent, pn);
				mWebView.getContext().startActivity(intent);
				return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	  }
	  
	  /**
	   * Prefers the package from checkGetQikuGameUnionPackageName and otherwise falls back to the
	   * normal package with its version rule. It returns null or empty when neither is usable.
	   */
	  private String getAvaliableGameUnionPackage(final Context con){
		  String influPn = checkGetQikuGameUnionPackageName(con);
		  if(TextUtils.isEmpty(influPn)){
			  influPn = checkGetNormalGameUnionPackageName(con);
		  }
		  Logger.debug(TAG, "getAvaliableGameUnionPackage : ", influPn);
		  return influPn;
	  }
	  
	  /**
	   * This package is considered only while PluginStatus reports the plugin as enabled, and it
	   * is returned only when isPackageVersionOk accepts it.
	   */
	  private String checkGetQikuGameUnionPackageName(final Context con){
		  if(PluginStatus.getInstance().isEnabled()){
			  String pn = NetworkChecker.getQikuGameUnionPackageName() ;
			  boolean isVersionOk = NetworkChecker.isPackageVersionOk(con, pn);
			  if(isVersionOk){
				  return pn;
			  }
		  }
		  return null;
	  }
	  
	  /**
	   * Rejects the normal package when its version code is too low or equals one of three
	   * excluded codes; for example, 50001 is rejected and 50002 is accepted.
	   */
	  private String checkGetNormalGameUnionPackageName(final Context con){
		  String pn = NetworkChecker.getGameUnionPackageName() ;
		  int version = NetworkChecker.getVersionCode(con, pn);
		  if(version < MIN_GAME_UNION_VERSION_CODE_MAIN_MGQH
				  || version == MIN_GAME_UNION_VERSION_CODE_YOUYOU_ALONE
				  || version == MIN_GAME_UNION_VERSION_CODE_QIGUO_ALONE
				  || version == MIN_GAME_UNION_VERSION_CODE_YOUYOU){
			  return null;
		  }else{
			  return pn;
		  }
	  }
	  
	  /**
	   * Handles the four types "down", "gift", "weblink" and "dlink". Each one tries the chosen
	   * package first, then the normal package if it is a different one, and finally opens param2
	   * in a browser. An unknown type or no usable package goes straight to the browser fallback
	   * below.
	   */
	  @JavascriptInterface
	  public void openGameUnion(final String type,final String param1,final String param2) {
		  Logger.debug(TAG, "openGameUnion called! id: ", type , " param: " , param1 , " url: " , param2);
		  try{
			  // The package is chosen on the calling JavaScript thread; the launches themselves
			  // happen in Runnables posted to the UI thread.
			  String pn = getAvaliableGameUnionPackage(mWebView.getContext());
			  if(!TextUtils.isEmpty(pn)){
				  if("down".equals(type)){
					  mWebView.post(new Runnable(){
						  public void run(){
							  boolean isCalled = callGameUnionDownload(pn, param1);
							  if(!isCalled){
								  if(!NetworkChecker.getGameUnionPackageName().equals(pn)){
									  String normalPn = checkGetNormalGameUnionPackageName(mWebView.getContext());
									  if( !TextUtils.isEmpty(normalPn) ){
										   isCalled = callGameUnionDownload(normalPn, param1);
									  }
								  }
							  }
							  if(!isCalled){
								  if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), param2)){
									  AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), param2);
								  }
							  }
						  }
					  });
					  return;
				  }else if("gift".equals(type)){
					  mWebView.post(new Runnable(){
						  public void run(){
							  boolean isCalled = callGameUnionGiftDetail(pn,param1);
							  if(!isCalled){
								  if(!NetworkChecker.getGameUnionPackageName().equals(pn)){
									  String normalPn = checkGetNormalGameUnionPackageName(mWebView.getContext());
									  if( !TextUtils.isEmpty(normalPn) ){
										   isCalled = callGameUnionGiftDetail(normalPn,param1);
									  }
								  }
							  }
							  if(!isCalled){
								  if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), param2)){
									  AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), param2);
								  }
							  }
						  }
					  });
					  return;
				  }else if("weblink".equals(type)){
					  // param1 is parsed here, before posting, so invalid JSON throws into the
					  // outer catch and nothing opens, not even the browser fallback.
					  final JSONObject json = new JSONObject(param1);
					  mWebView.post(new Runnable(){
						  public void run(){
							  boolean isCalled = callGameUnionWebLink(pn,json);
							  if(!isCalled){
								  if(!NetworkChecker.getGameUnionPackageName().equals(pn)){
									  String normalPn = checkGetNormalGameUnionPackageName(mWebView.getContext());
									  if( !TextUtils.isEmpty(normalPn) ){
										   isCalled = callGameUnionWebLink(normalPn,json);
									  }
								  }
							  }
							  if(!isCalled){
								  if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), param2)){
									  AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), param2);
								  }
							  }
						  }
					  });
					  return;
				  }else if("dlink".equals(type)){
					  mWebView.post(new Runnable(){
						  public void run(){
							  boolean isCalled = callGameUnionDLink(pn,param1);
							  if(!isCalled){
								  if(!NetworkChecker.getGameUnionPackageName().equals(pn)){
									  String normalPn = checkGetNormalGameUnionPackageName(mWebView.getContext());
									  if( !TextUtils.isEmpty(normalPn) ){
										   isCalled = callGameUnionDLink(normalPn,param1);
									  }
								  }
							  }
							  if(!isCalled){
								  if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), param2)){
									  AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), param2);
								  }
							  }
						  }
					  });
					  return;
				  }
			  }
			  // Reached when no package is usable or the type matches none of the four branches;
			  // param2 opens only if canOpenUrl allows it.
			  mWebView.post(new Runnable(){
				  public void run(){
					  if(AppLaunchHelper.canOpenUrl(mWebView.getContext(), param2)){
						  AppLaunchHelper.openUrlInBrowser(mWebView.getContext(), param2);
					  }
				  }
			  });
		 }catch(Throwable t){
			 t.printStackTrace();
		 }
	  }
}
