/*
 * Runs a caller-supplied request and, if its JSON reply signals a login error, tries to log in
 * again and repeats the request once, returning the newest reply.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.logic;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

public class RequestWithLoginLogic {
	
	/**
	 * Returns the raw response text; it may be called twice.
	 */
	public static interface RequestAction {
		public String execute();
	}
	
	public static String requestWithLogin(Context context, RequestAction action) {
		Logger.debug("RequestWithLoginLogic", "request Entry!");
		if (action == null) return null;
		
		String ret = action.execute();
		
		// An empty reply or one that is not JSON is returned unchanged, because parse errors are
		// swallowed.
		if (!TextUtils.isEmpty(ret)) {
			try {
				JSONObject json = new JSONObject(ret);
				if (isLoginError(json)) {
					Logger.debug("RequestWithLoginLogic", "login error");
					// Repeat the request once after a successful relogin
					if (NetworkUtil.relogin(context)) {
						Logger.debug("RequestWithLoginLogic", "relogin success");
						// The retried reply is returned without a further check, so the action
						// runs at most twice; if relogin fails, the first reply is returned.
						ret = action.execute();
					}
				}
			} catch(Exception e) {}
		}
		
		return ret;
	}
	
	// errno 4001 marks a login error
	private static boolean isLoginError(JSONObject json) {
        try {
            // A missing errno becomes -1 and is not treated as a login error.
            int errno = json.optInt("errno", -1);
            return 4001 == errno;
        } catch(Exception e) {}
        return false;
    }
}
