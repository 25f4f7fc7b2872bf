package com.qihoo.gamecenter.sdk.login.plugin.profile;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.UrlBuilder;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;

import java.util.HashMap;

public class ProfileUtils {
	/**
	 * Builds a CommonAccount.getAccountInfo URL on the account server, from the game's app key. The
	 * requested fields are fixed to nickname, head_pic and secmobile.
	 */
	public static String getAccountInfoUrl(Context context, String account,
			String idType, String secFields) {
		Logger2.debug("ProfileUtils", "account = " + account);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("head_type", idType);
		params.put("fields", "nickname,head_pic");
		params.put("sec_fields", "secmobile");
		params.put("method", "CommonAccount.getAccountInfo");
		Logger2.debug("ProfileUtils", "getAccountInfoUrl params = " + params);
		String url = UrlBuilder.buildUrl(params,
				DisplayUtils.getAppKey(context));
		Logger2.debug("ProfileUtils", "getAccountInfoUrl url = " + url);
		return url;
	}
}
