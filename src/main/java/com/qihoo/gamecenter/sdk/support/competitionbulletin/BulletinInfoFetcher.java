/*
 * Fetches the bulletin popup info from the server as JSON. fetchBulletinInfo blocks its thread
 * while it builds a request URL from the app id, a nonce, the match flag and the SDK version,
 * using a key from NetworkUtil. It then fetches the URL, decrypts the reply with the same key and
 * parses it, returning null on any failure. fetchBulletinInfoAsync runs this on a new thread and
 * delivers the result on the calling thread.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BulletinInfoFetcher {
	
	public static JSONObject fetchBulletinInfo(Context context) {

		List baseParams = new ArrayList();
		String appid = DisplayUtils.getAppId(context);
		String nonce = NetworkUtil.getNonce();
		
		baseParams.add(new NetworkUtil.NameValuePair2("appid", appid));
		baseParams.add(new NetworkUtil.NameValuePair2("nonce", nonce));
		List customParams = new ArrayList();
		customParams.add(new NetworkUtil.NameValuePair2("match", "1"));
		
		String sdkver = NetworkUtil.getSdkVersion();
		customParams.add(new NetworkUtil.NameValuePair2("sdkver", sdkver));
		
		String host = "http://api.bulletin.example/10/popup/popwin?";
		String deskey = NetworkUtil.getDesKey();
		String url = NetworkUtil.buildUrl(host, baseParams, customParams, customParams, deskey);
		Logger.debug("BulletinTasks", "appid=", appid);
		Logger.debug("BulletinTasks", "nonce=", nonce);
		Logger.debug("BulletinTasks", "match=1");
		String ret = ServerAgent.fetchWithParam(context, url, deskey);
		Logger.debug("BulletinTasks", "server ret = ", ret);
		// Only a reply that arrived is decrypted. A null reply goes on to the parse below, which
		// fails and yields null.
		if (ret != null) {
			ret = NetworkUtil.decrypt(ret, deskey);
			Logger.debug("BulletinTasks", "decoded server ret = ", ret);
		}

		try {
			JSONObject obj = new JSONObject(ret);
			return obj;
		} catch (Throwable e) {
			Logger.error("BulletinTasks", "fetchBulletinInfo parse error", e.getLocalizedMessage());
		}
		return null;
	}

	public static void fetchBulletinInfoAsync(final Context context, final BulletinInfoCallback callback) {

		// Created on the calling thread, so that thread needs a Looper. The callback later runs on
		// that thread and receives null when the fetch failed.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject bulletinInfo = fetchBulletinInfo(context);
				if (callback != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callback.onBulletinInfo(bulletinInfo);
						}
					});
				}
			}
		}).start();
	}

	public interface BulletinInfoCallback {
		public void onBulletinInfo(JSONObject bulletinInfo);
	}
}
