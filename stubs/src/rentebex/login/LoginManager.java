package rentebex.login;

import rentebex.account.AuthManager;
import rentebex.listener.AuthListener;

/**
 * Stand-in for the third-party sign-in that AuthDialog starts with USE_THIRD_PARTY_LOGIN, which
 * cannot be had here: the account is taken as signed in, unverified, and the waiting listener
 * enters the game.
 */
public class LoginManager {

	private static LoginManager	instance;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void startThirdPartyLogin() {
		AuthListener listener = AuthManager.thirdPartyLoginListener;
		if (listener != null) {
			listener.onEnterGame();
		}
	}

}
