/*
 * Fetches the share-channel settings from the game server on a background thread and stores them
 * in SharedPrefs for later reads. The request sends appid and nonce as plain parameters, and
 * access_token and sdkver as encrypted parameters. The reply is decrypted with the key from
 * getDesKey. On errno 0, five channel flags, any per-slot tip texts and the WeChat app id are
 * written to prefs. getWeixinAppId reads that stored app id back.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.AppInfo;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class ShareSwitchFetcher {
	/**
	 * Returns at once, so prefs may still hold old values when the caller continues; all work runs
	 * on the new thread.
	 */
	public void fetchShareSwitch(final Context context) {
		Thread thread = new Thread(new Runnable() {
			public void run() {
				Logger.debug("ShareSwitchFetcher", "begin fetch share switch...");
				String appid = AppInfo.getAppId(context);
				String nonce = NetworkUtil.createNonce();
				List para = new ArrayList();
				para.add(new NetworkUtil.NameValuePair2("appid", appid));
				para.add(new NetworkUtil.NameValuePair2("nonce", nonce));
				String access_token = LoginInfo.getAccessToken();
				List encrypt_para = new ArrayList<NetworkUtil.NameValuePair2>();
				encrypt_para.add(new NetworkUtil.NameValuePair2("access_token", access_token));
				String sdkver = NetworkUtil.getSdkVersion();
				encrypt_para.add(new NetworkUtil.NameValuePair2("sdkver", sdkver));
				String key = NetworkUtil.getDesKey();
				String url = NetworkUtil.buildUrl("http://api.game.example/10/user/getsharewayswitch?", para, encrypt_para, encrypt_para, key);
				Logger.debug("ShareSwitchFetcher", "appid=" + appid);
				Logger.debug("ShareSwitchFetcher", "nonce=" + nonce);
				Logger.debug("ShareSwitchFetcher", "url=" + url);
				// The same key is used here and for decrypt below.
				String result = ServerAgent.fetchWithParam(context, url, key);
				Logger.debug("ShareSwitchFetcher", "result=" + result);
				
				// A null or empty reply skips parsing entirely, so every stored value keeps its
				// previous state.
				if (!TextUtils.isEmpty(result)) {
					String server_ret = NetworkUtil.decrypt(result, key);
					Logger.debug("ShareSwitchFetcher", "server_ret: ", server_ret);
					try {
						JSONObject jsod = new JSONObject(server_ret);
						// A missing errno reads as -1, so only an explicit 0 writes anything.
						int errno = jsod.optInt("errno", -1);
					    boolean share_weixintimeline = false;
					    boolean share_weixinfriends = false; 
					    boolean share_sinaweibo = false;
					    boolean share_sms = false;
					    boolean share_copy = false;
						if (errno == 0) {
							// getJSONObject throws if data or shareWays is absent; the catch below
							// logs it, and nothing has been written yet.
							JSONObject data = jsod.getJSONObject("data");
							JSONObject shareWays = data.getJSONObject("shareWays");
							// A flag is true only for exactly 1; a missing field or any other
							// value stores false, overwriting the earlier setting.
							share_weixintimeline = shareWays.optInt("weixin_timeline", 0) == 1;
							share_weixinfriends = shareWays.optInt("weixin_friends", 0) == 1;
							share_sinaweibo= shareWays.optInt("sina_weibo", 0) == 1;
							share_sms = shareWays.optInt("sms", 0) == 1;
							share_copy = shareWays.optInt("copy", 0) == 1;
						    SharedPrefs.putBoolean(context, "share_switch_weixintimeline", share_weixintimeline);
						    SharedPrefs.putBoolean(context, "share_switch_weixinfriends", share_weixinfriends);
						    SharedPrefs.putBoolean(context, "share_switch_sinaweibo", share_sinaweibo);
						    SharedPrefs.putBoolean(context, "share_switch_sms", share_sms);
						    SharedPrefs.putBoolean(context, "share_switch_copy", share_copy);
						    
						    // shareWords is optional; keys left out of the reply keep any tip
						    // stored by an earlier fetch.
						    JSONObject shareWords = data.optJSONObject("shareWords");
						    if(shareWords != null) {
						    	Iterator it = shareWords.keys();
						    	if(it != null) {
						    		while(it.hasNext()) {
						    			String slot = it.next().toString();
						    			if(!TextUtils.isEmpty(slot)) {
							    			String tip = shareWords.optString(slot);
							    			if(!TextUtils.isEmpty(tip)) {
							    				Logger.debug("ShareSwitchFetcher", "==> slot: ", slot, " tip: ", tip);
							    				// Each non-empty key and text pair is stored under
							    				// its own key, so slot "invite" becomes
							    				// "share_tip_text__invite".
							    				SharedPrefs.putString(context, "share_tip_text__" + slot, tip);
							    			}
						    			}
						    		}
						    	}
						    }
						    
						    // A missing wxid stores an empty string, replacing any earlier app id.
						    String weixinAppid = data.optString("wxid", "");
						    SharedPrefs.putString(context, "share_weixin_appid", weixinAppid);
						}
					} catch(Throwable e) {
		                Logger.error("ShareSwitchFetcher", "parse share switch data error!", e);
		                e.printStackTrace();
		            }
					// Logged after every non-empty reply, including one whose parsing failed.
					Logger.debug("ShareSwitchFetcher", "fetch share switch fine!");
				}
			}
		});
		thread.start();
	}
	
	/**
	 * 获取微信AppId
	 */
	public static String getWeixinAppId(Context context) {
		// After a successful fetch with no wxid, this returns an empty string.
		return SharedPrefs.getString(context, "share_weixin_appid");
	}
}
