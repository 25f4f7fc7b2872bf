package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.RemoveUserCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.UserNamesCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.Login;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.LinkedList;

/**
 * The login engine behind the login screens: the saved accounts (getAccountStore), the account
 * and way of the next login, the login request itself and the saving of its result.
 * <p>
 * Login method types: 0 none yet, 1 the account helper's service, 2 password, 3 phone token,
 * 4 the cookies (QT) saved at the last login of the account. A login answers the server's JSON,
 * {"errno":0,"data":{"qid","username","access_token","refresh_token","expires_in","qt"}} on
 * success; without an answer {"errno":-1} and isNetworkError().
 */
public class CertConfig {

    /** Where a login layer hands a finished or cancelled login. */
    public interface Callback {
        void onLoginResult(Activity activity, String data);

        void onLoginCancel(Activity activity);
    }

    /** A login with the temporary token a phone login gave, and the password to set with it. */
    public static class TokenLogin {
        public final String account;
        public final String token;
        public final String newPassword;

        public TokenLogin(String account, String token, String newPassword) {
            this.account = account;
            this.token = token;
            this.newPassword = newPassword;
        }
    }

    private static boolean useTestCert = false;

    private final Activity activity;
    private final Intent intent;
    private boolean landscape = true;
    private boolean silentMode = false;
    private Callback callback;
    private Object accountService = null;
    private UserManager accountStore;

    private String account = "";
    private String password = "";
    private String autoLoginAccount = null;
    private int loginMethodType = 0;
    private boolean manualLogin = false;
    private TokenLogin tokenLogin = null;
    private String phone = null;
    private String smsCode = null;
    private int loginType = 0;

    private LoginCallback loginCallback = null;
    private boolean loginRunning = false;
    private boolean loginDone = false;
    private boolean loginSaved = false;
    private boolean networkError = false;
    private boolean paused = false;
    private boolean autoLoginFailed = false;
    private JSONObject pausedResult = null;

    public CertConfig(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    // ---- certificates ----

    public static void setUseTestCert(boolean use) {
        useTestCert = use;
    }

    /** Whether HTTPS trusts every certificate: only with the test certificate. */
    public static boolean isTrustAllCert() {
        return useTestCert;
    }

    // ---- the layer ----

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setSilentMode(boolean silent) {
        this.silentMode = silent;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // ---- the account helper's service ----

    /**
     * The account helper is another app, which this program does not include: no service is
     * bound, and the listener hears so on the main thread.
     */
    public void bindAccountService(final AccountListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onServiceConnected(accountService != null);
            }
        });
    }

    public void unbindAccountService() {
        accountService = null;
    }

    public Object getAccountService() {
        return accountService;
    }

    public void setAccountService(Object service) {
        accountService = service;
    }

    /** The helper's account names; none without its service. */
    public void loadRemoteNames(UserNamesCallback callback) {
        callback.onNamesLoaded(null);
    }

    public LinkedList mergeUserNames(String[] names) {
        LinkedList list = new LinkedList();
        if (names != null) {
            list.addAll(Arrays.asList(names));
        }
        return list;
    }

    public boolean checkAutoLoginByAccountService(boolean apply) {
        return false;
    }

    // ---- the saved accounts ----

    /** The accounts of the helper's names and this device's saved ones. */
    public void setUserList(LinkedList names) {
        accountStore = new UserManager(activity, names);
    }

    public UserManager getAccountStore() {
        if (accountStore == null) {
            accountStore = new UserManager(activity, null);
        }
        return accountStore;
    }

    /** The helper keeps no account here, so it removes none; the saved cookies go. */
    public void removeUser(RemoveUserCallback callback, String name) {
        UserTokenDbHelper.getInstance(activity).removeUserInfo(name);
        callback.onRemoved(false, name);
    }

    /**
     * Whether the last saved account can log in by itself: with its saved cookies (type 4) or
     * its saved password (type 2). With apply it becomes the account of the next login.
     */
    public boolean checkAutoLoginBySdkSelf(boolean apply) {
        UserManager.UserEntry user = getAccountStore().getAvailableUser();
        if (user == null) {
            return false;
        }
        boolean hasQt = !TextUtils.isEmpty(
                UserTokenDbHelper.getInstance(activity).getQtByAccount(user.getUsername()));
        if (!hasQt && !user.hasHashedPassword()) {
            return false;
        }
        if (apply) {
            setCurrentAccount(user.getUsername());
            autoLoginAccount = hasQt ? user.getUsername() : null;
            loginMethodType = hasQt ? 4 : 2;
        }
        return true;
    }

    /** After an auto login failed, this login screen logs in by hand only. */
    public boolean isAutoLoginDisabled() {
        return autoLoginFailed;
    }

    /**
     * An account whose saved password or cookies can log it in shows a fake password; the real
     * one never reaches the screen. With saved cookies the next login uses them.
     */
    public boolean isFakePasswordAccount(String name) {
        UserManager.UserEntry user = getAccountStore().getUser(name);
        if (user == null) {
            return false;
        }
        if (!TextUtils.isEmpty(UserTokenDbHelper.getInstance(activity).getQtByAccount(name))) {
            autoLoginAccount = name;
            loginMethodType = 4;
            return true;
        }
        return user.hasHashedPassword();
    }

    /** The screen shows the typed password again: the next login sends it. */
    public void clearFakePassword() {
        autoLoginAccount = null;
        if (loginMethodType == 4) {
            loginMethodType = 2;
        }
    }

    // ---- the next login ----

    public void setCurrentAccount(String name) {
        account = name == null ? "" : name;
    }

    public String getAccount() {
        return account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getLoginMethodType() {
        return loginMethodType;
    }

    public void setLoginMethodType(int type) {
        loginMethodType = type;
    }

    public boolean isManualLogin() {
        return manualLogin;
    }

    public void setManualLogin(boolean manual) {
        manualLogin = manual;
    }

    public void setTokenLogin(TokenLogin login) {
        tokenLogin = login;
    }

    /** The phone account the quick phone register made; its login is a phone login. */
    public void setLocalPhoneAccount(boolean local) {
        if (local) {
            Login.setLoginType("4");
        }
    }

    /** A random account from quick register: a guest account. */
    public void setRandomAccount(String name) {
        ErrorMessages.setGuest(activity, name);
    }

    /** The cookies a sign-on service gave for qid: the next login uses them. */
    public void saveQt(String qt, String qid) {
        UserTokenDbHelper db = UserTokenDbHelper.getInstance(activity);
        db.addUserInfo(qid, "", qt, qid);
        autoLoginAccount = qid;
        loginMethodType = 4;
    }

    public Login createLogin(boolean withCode, boolean memoryPassword, String serverCode,
            String securityCode) {
        return new Login(account, password, memoryPassword, withCode ? serverCode : null,
                withCode ? securityCode : null);
    }

    // ---- SMS code login ----

    /** Forgets the phone, code and type of an earlier SMS login. */
    public void reset() {
        phone = null;
        smsCode = null;
        loginType = 0;
        tokenLogin = null;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSmsCode(String code) {
        smsCode = code;
    }

    public void setLoginType(int type) {
        loginType = type;
    }

    /** Logs in the phone set by setPhone with the SMS code sent to it. */
    public void doLogin(LoginCallback callback) {
        account = phone == null ? "" : phone;
        Login.setLoginType(String.valueOf(loginType));
        start(callback, ErrorMessages.apiUrl(activity, "CommonAccount.loginBySms", "mobile", phone,
                "smscode", smsCode, "login_type", String.valueOf(loginType), "src", source()));
    }

    // ---- the login ----

    /**
     * Logs in: with the phone token when one is set, with the saved cookies when the account's
     * auto login uses them, else with the password. forceSdkLogin keeps the account helper out.
     */
    public void doLogin(LoginCallback callback, Login login, boolean forceSdkLogin) {
        String url;
        if (tokenLogin != null) {
            account = tokenLogin.account;
            url = ErrorMessages.apiUrl(activity, "CommonAccount.loginByToken", "account",
                    tokenLogin.account, "tmptoken", tokenLogin.token, "login_type",
                    Login.getLoginType(), "src", source());
            tokenLogin = null;
        } else if (loginMethodType == 4 && login.account.equals(autoLoginAccount)) {
            url = ErrorMessages.apiUrl(activity, "CommonAccount.loginByQt", "account",
                    login.account, "qt",
                    UserTokenDbHelper.getInstance(activity).getQtByAccount(login.account),
                    "login_type", Login.getLoginType(), "src", source());
        } else {
            url = ErrorMessages.apiUrl(activity, "CommonAccount.login", "account", login.account,
                    "password", login.password, "sc", login.serverCode, "vc",
                    login.securityCode, "login_type", Login.getLoginType(), "src", source());
        }
        start(callback, url);
    }

    private String source() {
        return IntentParams.fromIntent(intent);
    }

    private void start(LoginCallback callback, String url) {
        loginCallback = callback;
        loginRunning = true;
        loginDone = false;
        loginSaved = false;
        networkError = false;
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                JSONObject result;
                try {
                    result = new JSONObject(reply);
                } catch (Exception e) {
                    networkError = reply == null;
                    result = new JSONObject();
                    try {
                        result.put("errno", -1);
                    } catch (Exception ignored) {
                    }
                }
                int errno = result.optInt("errno", -1);
                if (errno == 221) {
                    ErrorMessages.setUserDisabled(activity, account);
                }
                autoLoginFailed |= errno != 0 && !manualLogin;
                loginDone = true;
                loginRunning = false;
                if (paused) {
                    pausedResult = result;
                } else {
                    deliver(result);
                }
            }
        });
    }

    private void deliver(JSONObject result) {
        Logger2.debug("CertConfig", "login errno = ", result.optInt("errno", -1));
        if (loginCallback != null && !loginCallback.isCanceled()) {
            loginCallback.onLoginResult(result);
        }
    }

    public LoginCallback getLoginCallback() {
        return loginCallback;
    }

    public boolean isNetworkError() {
        return networkError;
    }

    // ---- auto login ----

    public boolean isAutoLoginRunning() {
        return loginRunning && !manualLogin;
    }

    /** A paused login keeps its answer until resumeAutoLogin. */
    public void pauseAutoLogin() {
        paused = true;
    }

    public boolean isAutoLoginPaused() {
        return paused;
    }

    public void resumeAutoLogin() {
        paused = false;
        if (pausedResult != null) {
            JSONObject result = pausedResult;
            pausedResult = null;
            deliver(result);
        }
    }

    /** A login may be left for another account until its result is saved. */
    public boolean canStopLogin() {
        return !loginSaved;
    }

    public boolean isLoginDone() {
        return loginDone;
    }

    // ---- the result ----

    /**
     * Signs the user in with a successful login's answer: ids, tokens and cookies go to
     * LoginInfo, the account with its password (the typed one's MD5, else the saved one) to the
     * saved accounts, its cookies to the token store for the next auto login.
     */
    public void saveLoginResult(JSONObject result, String name, String typedPassword,
            boolean passwordEdited) {
        JSONObject data = result == null ? null : result.optJSONObject("data");
        if (data == null || result.optInt("errno", -1) != 0) {
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = data.optString("username", "");
        }
        String qid = data.optString("qid", "");
        String qt = data.optString("qt", "");
        String accessToken = data.optString("access_token", "");
        LoginInfo.saveQid(activity, qid);
        LoginInfo.saveUsername(data.optString("username", name));
        LoginInfo.saveToken(accessToken);
        LoginInfo.parseQt(qt, ";");
        LoginInfo.saveTokens(accessToken, data.optString("refresh_token", ""));

        String saved = getAccountStore().getPassword(name);
        String keep;
        if (passwordEdited && !TextUtils.isEmpty(typedPassword)) {
            keep = Md5Util.md5(typedPassword);
        } else if (!TextUtils.isEmpty(saved)) {
            keep = saved;
        } else {
            keep = "none";
        }
        getAccountStore().saveUser(name, keep);
        UserTokenDbHelper.getInstance(activity).addUserInfo(name, accessToken, qt, qid);
        PrefsUtils.putString(activity, "try_auto_login", "1", "autologin_config");
        account = name;
        loginSaved = true;
    }
}
