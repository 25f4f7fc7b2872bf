package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.find;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.simCard;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.tap;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.text;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginScreens;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import java.lang.reflect.Field;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import stubs.server.LoginService;
import stubs.server.MatrixService;

/**
 * The login screen's phone, random-account and offline logins, the login before a guest pays
 * (OffLineHelper) and the parental-guard link.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneLoginTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private final String[] result = {null};

    private Activity login() {
        LoginScreens.agree();
        sdk.start();
        return sdk.open(257, data -> result[0] = data);
    }

    private String username() throws Exception {
        StartedSdk.loop(() -> result[0] != null, 10_000);
        return new JSONObject(result[0]).getJSONObject("data").getString("username");
    }

    /** From the other phone's screen: its number, the code the stand-in sent it (or code), 提交. */
    private void otherPhone(Activity screen, String code) {
        type(screen, "请输入手机号", "13900139000");
        tap(screen, "使用其他手机号");
        type(screen, "请输入短信验证码", code != null ? code : LoginService.smsCode("13900139000"));
        tap(screen, "提交");
    }

    @Test
    public void oneKeyLoginSignsInThisPhonesNumber() throws Exception {
        simCard("13600136000");
        tap(login(), "使用本机号码登录");
        assertEquals("13600136000", username());
    }

    @Test
    public void anotherPhonesNumberSignsInWithTheSmsCodeSentToIt() throws Exception {
        simCard("");
        Activity screen = login();
        tap(screen, "使用其他帐号");
        tap(screen, "一键登录");
        assertNotNull(find(screen, text("获取手机号失败")));
        otherPhone(screen, null);
        assertEquals("13900139000", username());
    }

    @Test
    public void quickRegisterSignsInAnotherPhonesNumber() throws Exception {
        simCard("13600136000");
        Activity screen = login();
        tap(screen, "使用其他帐号");
        tap(screen, "快速注册");
        assertNotNull(find(screen, text("注册帐号")));
        otherPhone(screen, null);
        assertEquals("13900139000", username());
    }

    @Test
    public void aWrongOrEmptySmsCodeIsRefused() {
        simCard("");
        Activity screen = login();
        tap(screen, "使用其他帐号");
        tap(screen, "一键登录");
        otherPhone(screen, "000000");
        assertTrue(StartedSdk.loop(() -> find(screen, text("验证码错误")) != null, 5_000));
        type(screen, "请输入短信验证码", "");
        // The button takes one press a second.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tap(screen, "提交");
        assertTrue(StartedSdk.loop(() -> find(screen, text("验证码不能为空")) != null, 5_000));
        assertNull(result[0]);
    }

    @Test
    public void withoutASimQuickRegisterSignsInARandomAccount() throws Exception {
        simCard(null);
        Activity screen = login();
        tap(screen, "快速注册");
        StartedSdk.loop(() -> find(screen, v -> v instanceof RandomAccountInputDialog) != null, 5_000);
        Field key = RandomAccountInputDialog.class.getDeclaredField("codeToken");
        key.setAccessible(true);
        StartedSdk.loop(() -> {
            try {
                return !"".equals(key.get(find(screen, v -> v instanceof RandomAccountInputDialog)));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }, 5_000);
        type(screen, "请输入验证码", LoginService.captchaCode((String) key.get(find(screen, v -> v instanceof RandomAccountInputDialog))));
        tap(screen, "进入游戏");
        assertTrue(username().startsWith("360U"));
    }

    @Test
    public void offlineTheGameSignsInOfflineAndSwitchingIsRefused() throws Exception {
        sdk.start();
        shadowOf((ConnectivityManager) sdk.game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        String[] switched = {null};
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 258).putExtra("support_offline", true),
                data -> switched[0] = data);
        sdk.nextScreen();
        StartedSdk.loop(() -> switched[0] != null, 5_000);
        assertEquals("not support in offline mode", new JSONObject(switched[0]).getString("error_msg"));
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 257).putExtra("support_offline", true),
                data -> result[0] = data);
        sdk.nextScreen();
        StartedSdk.loop(() -> result[0] != null, 5_000);
        assertEquals("offline", new JSONObject(result[0]).getJSONObject("data").getString("mode"));
    }

    @Test
    public void aGuestPayLogsInFirstWhenThePublisherAsks() {
        String appKey = DisplayUtils.getAppKey(sdk.game);
        MatrixService.publishConfig(appKey, "{\"force_login\":true}");
        try {
            simCard("13600136000");
            LoginScreens.agree();
            sdk.start();
            Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1025).putExtra("support_offline", true)
                    .putExtra("amount", "100"), data -> result[0] = data);
            Activity login = sdk.nextScreen();
            assertEquals(257, login.getIntent().getIntExtra("function_code", 0));
            tap(login, "使用本机号码登录");
            assertEquals(1025, sdk.nextScreen().getIntent().getIntExtra("function_code", 0));
        } finally {
            MatrixService.publishConfig(appKey, null);
        }
    }

    @Test
    public void theParentalGuardLinkOpensItsPage() {
        simCard("13600136000");
        Activity screen = login();
        tap(screen, "使用其他帐号");
        tap(screen, "家长监护");
        WebView page = (WebView) find(screen, v -> v instanceof WebView);
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(sdk.server.url() + "/images/"));
    }
}
