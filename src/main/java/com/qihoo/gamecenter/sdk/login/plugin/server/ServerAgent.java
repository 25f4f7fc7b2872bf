/*
 * Sends HTTP requests through the ConfigStore singleton and passes each reply through
 * checkResponse. A JSON reply with empty content and a nonzero error_code is rewritten so its
 * content holds errno and errmsg. fetchWithParam and fetchListWithParam, and fetch, fetchList and
 * fetchAsync through them, return only content; the other methods return the whole reply.
 * fetchWithParams decodes the reply with UrlBuilder first. fetchAsync runs a fetch on its own
 * thread and hands the result to the main thread.
 */
package com.qihoo.gamecenter.sdk.login.plugin.server;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;

import java.util.ArrayList;

import org.json.JSONObject;

public class ServerAgent {
	public static String fetch(Context context, String serverUrl) {
		return fetchWithParam(context, serverUrl, null);
	}

	public static String fetchWithFlag(Context context, String serverUrl,
			int flags, boolean notifyError) {
		String res = ConfigStore.getInstance(context).request(serverUrl, flags, notifyError);
		return checkResponse(context, serverUrl, res, false);
	}

	public static String fetchWithParam(Context context, String serverUrl,
			String query) {
		String res = ConfigStore.getInstance(context).request(serverUrl, query);
		return checkResponse(context, serverUrl, res, true);
	}

	public static String fetchWithParams(Context context, String serverUrl,
			String key, String value, String query) {
		String res = ConfigStore.getInstance(context).request(serverUrl, key, value);
		if (!TextUtils.isEmpty(res)) {
			res = UrlBuilder.decodeResponse(serverUrl, res);
		}
		return checkResponse(context, serverUrl, res, false);
	}

	public static String fetchList(Context context,
			ArrayList params, String serverUrl) {
		return fetchListWithParam(context, params, serverUrl, null);
	}

	/**
	 * With needCheck true, returns only content, or the rewritten error object when content was
	 * empty; with false, returns the whole JSON. A reply that does not parse, or lacks an
	 * error_code readable as an int, comes back unchanged even when needCheck is true.
	 */
	private static String checkResponse(final Context context, String url,
			String res, boolean needCheck) {
		Logger2.debug("Login.HttpServerAgentImplWrap", "checkRes Entry! url = ",
				url, " res = ", res);
		try {
			JSONObject jo = new JSONObject(res);
			int error_code = jo.getInt("error_code");
			final String error_msg = jo.optString("error_msg", "");
			String content = jo.optString("content", "");
			if (TextUtils.isEmpty(content)) {
				// error_code 5 with empty content also shows error_msg as a toast, but only when
				// context is an Activity; the toast is delayed by 500 ms.
				if (5 == error_code) {
					if (context instanceof Activity) {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Created inside runOnUiThread, so the Handler binds to the main
								// thread's looper.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										ToastUtils.show(context, error_msg);
									}
								}, 500);
							}
						});
					}
				}
				// Maps error_code 2 to 6 onto errno -2 to -6, and any other nonzero code onto -1.
				// For example, error_code 3 with error_msg "busy" gives
				// {"errno":-3,"errmsg":"busy"} as content.
				if (error_code != 0) {
					try {
						JSONObject errJo = new JSONObject();
						errJo.put("errno", -1);

						if (2 == error_code) {
							errJo.put("errno", -2);
						} else if (3 == error_code) {
							errJo.put("errno", -3);
						} else if (4 == error_code) {
							errJo.put("errno", -4);
						} else if (6 == error_code) {
							errJo.put("errno", -6);
						} else if (5 == error_code) {
							errJo.put("errno", -5);
						}

						errJo.put("errmsg", error_msg);
						content = errJo.toString();
						jo.put("content", errJo);
						res = jo.toString();
					} catch (Throwable t) {
						t.printStackTrace();
					}
				}
			}
			// A reply with error_code 0 and empty content yields an empty string here.
			if (needCheck) {
				res = content;
			}
		} catch (Throwable e) {
			// not a JSON response with error_code: res is returned unchanged
		}

		Logger2.debug("Login.HttpServerAgentImplWrap", "final res = ", res);
		return res;
	}

	public static String fetchWithBool(Context context, String url, boolean key) {
		String res = ConfigStore.getInstance(context).request(url, key);
		return checkResponse(context, url, res, false);
	}

	public static String fetchListWithParam(Context context,
			ArrayList params, String serverUrl, String query) {
		String res = ConfigStore.getInstance(context).request(params, serverUrl, query);
		return checkResponse(context, serverUrl, res, true);
	}

	/** The answer of fetchAsync on the main thread: the reply, or null without one. */
	public interface ReplyListener {
		void onReply(String reply);
	}

	/** fetchWithParam on a background thread; the listener hears the reply on the main thread. */
	public static void fetchAsync(final Context context, final String url,
			final ReplyListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// reply stays null if the fetch throws, and the listener is still called, with
				// null.
				String reply = null;
				try {
					reply = fetchWithParam(context, url, null);
				} catch (Exception e) {
					Logger2.error("Login.HttpServerAgentImplWrap", "fetch error!", e);
				}
				final String answer = reply;
				// Posts to the main looper, so onReply always runs on the main thread.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						listener.onReply(answer);
					}
				});
			}
		}).start();
	}
}
