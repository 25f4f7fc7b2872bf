package rentebex.account;

import android.content.Context;

import rentebex.listener.AuthListener;
import rentebex.utils.SdkUtils;

public class AuthManager {

	/**
	 * Set by AuthDialog while a third-party login runs; the login answers it.
	 */
	public static AuthListener thirdPartyLoginListener;

	/**
	 * Keeps the verified ID number and name with the server time of the verification.
	 */
	public static void saveAuthInfo(String idCard, String name, long time) {
		SdkUtils.getContext().getSharedPreferences("kengsdk_auth", Context.MODE_PRIVATE).edit().putString("idcard", idCard).putString("name", name)
				.putLong("time", time).apply();
	}

}
