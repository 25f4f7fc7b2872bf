/*
 * Loads one page of the user's gift list from a server and turns the reply into a GiftListResult.
 * fetchGiftList puts the app id and a nonce in one parameter list, and the access token, paging
 * values and SDK version in another. It hands both lists with a key to NetworkUtil.buildUrl, makes
 * the request, decrypts the reply with the same key and parses the JSON. fetchGiftListAsync runs
 * that fetch on a new thread and delivers the result through GiftListCallback on the thread that
 * called it.
 */
package com.qihoo.gamecenter.sdk.support.gift;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GiftListTasks {
	/**
	 * Performs the request on the calling thread and always returns a result object. Callers check
	 * isSuccess and isNotLogin rather than catching errors.
	 */
	public static GiftListResult fetchGiftList(Context context, int start, int count, HashSet filterIds) {
		GiftListResult result = new GiftListResult();

		List nvp = new ArrayList();
		String appId = DisplayUtils.getAppId(context);
		String nonce = NetworkUtil.generateNonce();
		nvp.add(new NetworkUtil.NameValuePair2("appid", appId));
		nvp.add(new NetworkUtil.NameValuePair2("nonce", nonce));

		List postParams = new ArrayList();
		String accessToken = LoginInfo.getAccessToken();
		postParams.add(new NetworkUtil.NameValuePair2("access_token", accessToken));
		postParams.add(new NetworkUtil.NameValuePair2("start", Integer.toString(start)));
		postParams.add(new NetworkUtil.NameValuePair2("count", Integer.toString(count)));

		String sdkVersion = NetworkUtil.getSdkVersion();
		postParams.add(new NetworkUtil.NameValuePair2("sdkver", sdkVersion));

		String desKey = NetworkUtil.getDesKey();
		String url = NetworkUtil.buildUrl("https://api.service.example/10/user/gift?", nvp, postParams, postParams, desKey);

		Logger.debug("GiftListTasks", "fetchGiftList url = ", url);
		Logger.debug("GiftListTasks", "appid=", appId);
		Logger.debug("GiftListTasks", "nonce=", nonce);
		Logger.debug("GiftListTasks", "start=", start);
		Logger.debug("GiftListTasks", "count=", count);

		String res = ServerAgent.fetchWithParam(context, url, desKey);
		Logger.debug("GiftListTasks", "fetchGiftList server ret = ", res);
		// A null or empty reply returns at once with success false and every other field at its
		// default.
		if (TextUtils.isEmpty(res)) {
			result.success = false;
			return result;
		}

		JSONObject body = null;
		res = NetworkUtil.decrypt(res, desKey);
		Logger.debug("GiftListTasks", "parsed res = ", res);
		try {
			JSONObject result_obj = new JSONObject(res);
			// A missing errno reads as -1, which matches neither branch, so success stays false
			// and notLogin stays false.
			int errno = result_obj.optInt("errno", -1);
			if (errno == 0) {
				body = result_obj.getJSONObject("data");
				result.usage = body.optString("usage", "");
				result.hasMore = body.optBoolean("hasmore", false);
				result.moreUrl = body.optString("moreurl", "");
				// success is set before the list is parsed. An exception in the loop therefore
				// leaves success true, with items holding only the entries parsed so far.
				result.success = true;

				// items stays null when there is no "list" array, but an empty array gives an
				// empty list.
				JSONArray jsonArray = body.optJSONArray("list");
				if (jsonArray != null) {
					result.items = new ArrayList();
					int len = jsonArray.length();
					for (int i = 0; i < len; i++) {
						JSONObject item = jsonArray.getJSONObject(i);
						GiftItem giftItem = new GiftItem();
						// Each entry is parsed with filterIds, and only entries for which isValid
						// holds are kept. For example, 5 entries with 2 invalid give 3 items.
						giftItem.parse(item, filterIds);
						if (giftItem.isValid())
							result.items.add(giftItem);
					}
				}
			} else if (4001 == errno) {
				result.notLogin = true;
			}
		} catch (Throwable e) {
			Logger.debug("GiftListTasks", "parse gift list result error!", e.getLocalizedMessage());
		}

		return result;
	}

	public static void fetchGiftListAsync(final Context context, final int start, final int count, final HashSet filterIds, final GiftListCallback callback) {
		// The Handler binds to the calling thread's Looper, so the caller must be on a Looper
		// thread such as the main thread, and onResult runs there.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			public void run() {
				final GiftListTasks.GiftListResult result = GiftListTasks.fetchGiftList(context, start, count, filterIds);
				// With a null callback the fetch still runs, but its result is dropped.
				if (callback != null)
					handler.post(new Runnable() {
						public void run() {
							callback.onResult(result);
						}
					});
			}
		}).start();
	}

	public static abstract interface GiftListCallback {
		public abstract void onResult(GiftListTasks.GiftListResult paramGiftListResult);
	}

	/**
	 * Only fetchGiftList sets these fields; callers read them through the getters.
	 */
	public static class GiftListResult {
		private boolean success = false;
		private boolean notLogin = false;
		private ArrayList items = null;
		private boolean hasMore = false;
		/**
		 * Left null when the request fails, and "" when the data has no "moreurl".
		 */
		private String moreUrl;
		private String usage = null;

		public boolean isSuccess() {
			return this.success;
		}

		public ArrayList getItems() {
			return this.items;
		}

		public boolean hasMore() {
			return this.hasMore;
		}

		public String getUsage() {
			return this.usage;
		}

		public boolean isNotLogin() {
			return this.notLogin;
		}

		public String getMoreUrl() {
			return this.moreUrl;
		}
	}
}
