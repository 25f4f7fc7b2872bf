package com.qihoo.gamecenter.sdk.login.plugin;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.find;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.tap;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.common.util.ContextHolder;
import com.qihoo.gamecenter.sdk.login.plugin.qq.QQAuthHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.LoginService;

/** The login part's codes beside the login screen: logout, activation code, QQ and Weibo authorisation. */
@RunWith(RobolectricTestRunner.class)
public class LoginDispatcherTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private final String[] result = {null};

    @Test
    public void afterLogoutTheNextLoginDoesNotSignInByItself() {
        sdk.start();
        LoginScreens.signIn(sdk, "player1", "secret1");
        Matrix2.executeCommand(sdk.game, new Intent().putExtra("function_code", 265), data -> result[0] = data);
        assertFalse(LoginInfo.isLoggedIn());
        result[0] = null;
        Activity screen = sdk.open(257, data -> result[0] = data);
        assertTrue(StartedSdk.loop(() -> find(screen, text("帐号登录")) != null, 5_000));
        StartedSdk.loop(() -> result[0] != null, 2_000);
        assertNull(result[0]);
    }

    /** Types the code on the activation screen (270) and presses 进入游戏. */
    private Activity activate(String code) {
        sdk.start();
        LoginScreens.signIn(sdk, "player1", "secret1");
        Activity screen = sdk.open(270, data -> result[0] = data);
        StartedSdk.loop(() -> find(screen, v -> v instanceof EditText) != null, 5_000);
        ((EditText) find(screen, v -> v instanceof EditText)).setText(code);
        tap(screen, "进入游戏");
        return screen;
    }

    @Test
    public void anActivationCodeHandedOutIsAccepted() throws Exception {
        activate(LoginService.newActivationCode());
        StartedSdk.loop(() -> result[0] != null, 5_000);
        assertTrue(new JSONObject(result[0]).getBoolean("activated"));
    }

    @Test
    public void aWrongActivationCodeIsRefused() {
        Activity screen = activate("WRONG123");
        assertTrue(StartedSdk.loop(() -> "激活码无效".equals(ShadowToast.getTextOfLatestToast()), 5_000));
        assertNull(result[0]);
        assertFalse(screen.isFinishing());
    }

    /** Opens the code's screen and answers the client app it asks as the player's client would. */
    private String authorize(int code, String idKey, int answer) throws Exception {
        // This test's Application, as initInApplication2 keeps it once per process.
        ContextHolder.init(sdk.game.getApplicationContext());
        sdk.start();
        Activity screen = sdk.open(code, data -> result[0] = data);
        StartedSdk.loop(() -> shadowOf(screen).peekNextStartedActivityForResult() != null, 5_000);
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(asked, answer, new Intent().putExtra(idKey, "id-" + code)
                .putExtra("access_token", "token-" + code));
        StartedSdk.loop(() -> result[0] != null, 5_000);
        return asked.getPackage() + " " + new JSONObject(result[0]).getInt("errno");
    }

    @Test
    public void qqAuthorisesAndKeepsItsOpenid() throws Exception {
        assertEquals("com.tencent.mobileqq 1", authorize(271, "openid", Activity.RESULT_OK));
        assertEquals("id-271", QQAuthHelper.getOpenId());
        assertEquals("token-271", QQAuthHelper.getAccessToken());
    }

    @Test
    public void weiboAuthorisesAndKeepsItsToken() throws Exception {
        assertEquals("com.sina.weibo 1", authorize(272, "uid", Activity.RESULT_OK));
        assertEquals("token-272", AccessTokenKeeper.readAccessToken(sdk.game).getToken());
    }

    @Test
    public void aCancelledAuthorisationAnswersNotAuthorised() throws Exception {
        assertEquals("com.tencent.mobileqq 0", authorize(271, "openid", Activity.RESULT_CANCELED));
        assertEquals("", QQAuthHelper.getOpenId());
    }
}
