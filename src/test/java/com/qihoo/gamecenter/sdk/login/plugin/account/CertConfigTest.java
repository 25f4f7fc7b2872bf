package com.qihoo.gamecenter.sdk.login.plugin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** The login engine against the stand-in sign-in service. */
@RunWith(RobolectricTestRunner.class)
public class CertConfigTest {

    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConfig.setServerUrl(null);
        LoginInfo.clear();
    }

    private void register(String account, String password) {
        ServerAgent.fetchWithParam(activity, ErrorMessages.apiUrl(activity,
                "CommonAccount.register", "account", account, "password", password), null);
    }

    private static JSONObject login(CertConfig engine, String account, String password)
            throws Exception {
        final JSONObject[] result = new JSONObject[1];
        engine.setCurrentAccount(account);
        engine.setPassword(password);
        engine.doLogin(new LoginCallback() {
            @Override
            public void onLoginResult(JSONObject res) {
                result[0] = res;
            }
        }, engine.createLogin(true, true, null, null), false);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return result[0];
    }

    @Test
    public void signInIsSavedAndTheNextStartLogsInWithTheSavedCookies() throws Exception {
        register("gamer", "secret1");
        CertConfig engine = new CertConfig(activity, new Intent());
        JSONObject result = login(engine, "gamer", Md5Util.md5("secret1"));
        assertEquals(0, result.optInt("errno", -1));
        engine.saveLoginResult(result, "gamer", "secret1", true);
        assertTrue(LoginInfo.isLoggedIn());
        assertEquals(result.getJSONObject("data").getString("qid"), LoginInfo.getQid());
        assertTrue(LoginInfo.getQt().startsWith("Q="));

        CertConfig next = new CertConfig(activity, new Intent());
        assertTrue(next.checkAutoLoginBySdkSelf(true));
        assertEquals(4, next.getLoginMethodType());
        assertEquals(0, login(next, next.getAccount(), "none").optInt("errno", -1));
    }

    @Test
    public void newCookiesForAnAccountReplaceItsOldOnes() {
        CertConfig engine = new CertConfig(activity, new Intent());
        engine.saveQt("Q=old", "1001");
        engine.saveQt("Q=new", "1001");
        assertEquals("Q=new", UserTokenDbHelper.getInstance(activity).getQtByAccount("1001"));
    }

    @Test
    public void aWrongPasswordIsRefusedAndNothingIsSaved() throws Exception {
        register("player", "secret2");
        CertConfig engine = new CertConfig(activity, new Intent());
        JSONObject result = login(engine, "player", Md5Util.md5("wrong"));
        assertEquals(5009, result.optInt("errno", -1));
        engine.saveLoginResult(result, "player", "wrong", true);
        assertFalse(LoginInfo.isLoggedIn());
        assertNull(engine.getAccountStore().getUser("player"));
        assertFalse(engine.checkAutoLoginBySdkSelf(false));
    }
}
