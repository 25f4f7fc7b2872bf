package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.SignedIn;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay password and the bound phone from the account settings (1028): the Q-coin part's
 * screens take the SMS code and the password; the settings keep what they end in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordAndPhoneTest {

    private static final String PHONE = "13800138000";

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private final List<Activity> screens = new ArrayList<>();
    private String answer;

    @Before
    public void signIn() {
        SignedIn.signIn(sdk);
        SignedIn.unbindPhone(sdk);
    }

    @After
    public void closeScreens() {
        screens.forEach(Activity::finish);
        SignedIn.unbindPhone(sdk);
    }

    /** Opens the settings page, then the screen it starts. */
    private Activity settings(String page) {
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1028).putExtra("checked_menu", page),
                data -> answer = data);
        screens.add(sdk.nextScreen());
        return next();
    }

    /** The screen the newest screen started, created as Android would. */
    private Activity next() {
        Activity from = screens.get(screens.size() - 1);
        assertTrue(StartedSdk.loop(() -> shadowOf(from).peekNextStartedActivity() != null, 10_000));
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
            screens.add(screen);
            return screen;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static View view(Activity screen, String text) {
        View view = SignedIn.find(screen.getWindow().getDecorView(), v -> v instanceof TextView
                && (text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(((TextView) v).getHint()))));
        assertTrue(text, view != null);
        return view;
    }

    /** Whether the text shows, in a dialog or a toast, within a few seconds. */
    private static boolean seen(String text) {
        return StartedSdk.loop(() -> text.equals(ShadowToast.getTextOfLatestToast())
                || SignedIn.find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null, 5_000);
    }

    private String sentCode() throws Exception {
        try (InputStream in = new URL(SdkConfig.getServerUrl() + "/misc/sms?to=" + PHONE).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("code");
        }
    }

    /** The bind screen: the phone typed, the code asked for, then code typed and confirmed. */
    private void bind(Activity screen, String code) throws Exception {
        ((TextView) view(screen, "请输入手机号")).setText(PHONE);
        view(screen, "获取验证码").performClick();
        assertTrue(StartedSdk.loop(() -> {
            try {
                return !sentCode().isEmpty();
            } catch (Exception e) {
                return false;
            }
        }, 5_000));
        ((TextView) view(screen, "请输入短信验证码")).setText(code == null ? sentCode() : code);
        view(screen, "确定").performClick();
    }

    /** Up to the password screen of the set flow started from the manage screen. */
    private Activity passwordScreen() throws Exception {
        Activity manage = settings("paypwd");
        view(manage, "设置手机支付密码").performClick();
        bind(next(), null);
        return next();
    }

    private Activity confirm(String password, String again) throws Exception {
        Activity set = passwordScreen();
        ((TextView) SignedIn.find(set.getWindow().getDecorView(), v -> v instanceof EditText)).setText(password);
        view(set, "下一步").performClick();
        Activity confirm = next();
        ((TextView) SignedIn.find(confirm.getWindow().getDecorView(), v -> v instanceof EditText)).setText(again);
        view(confirm, "确定").performClick();
        return confirm;
    }

    @Test
    public void payPasswordSetThroughTheScreensIsKept() throws Exception {
        confirm("135790", "135790");
        Activity manage = screens.get(1);
        assertTrue(StartedSdk.loop(() -> SignedIn.find(manage.getWindow().getDecorView(),
                v -> v instanceof TextView && "已设置手机支付密码".contentEquals(((TextView) v).getText())) != null, 10_000));
        view(manage, "返回").performClick();
        assertTrue(StartedSdk.loop(() -> PrefsUtils.getInt(sdk.game, "pay_pwd_switch") == 1, 5_000));
    }

    @Test
    public void aWrongPresentPasswordChangesNothing() throws Exception {
        confirm("135790", "135790");
        Activity manage = screens.get(1);
        assertTrue(StartedSdk.loop(() -> SignedIn.find(manage.getWindow().getDecorView(),
                v -> v instanceof TextView && "修改手机支付密码".contentEquals(((TextView) v).getText())) != null, 10_000));
        view(manage, "修改手机支付密码").performClick();
        Activity check = next();
        for (char digit : "369258".toCharArray()) {
            assertTrue(seen(String.valueOf(digit)));
            SignedIn.find(v -> v instanceof TextView && String.valueOf(digit).contentEquals(((TextView) v).getText())).performClick();
        }
        assertTrue(seen("手机支付密码错误"));
        assertNull(shadowOf(check).peekNextStartedActivity());
    }

    @Test
    public void passwordsThatDifferAreRefused() throws Exception {
        confirm("135790", "246802");
        assertTrue(seen("两次输入的密码不一致"));
        assertEquals(0, PrefsUtils.getInt(sdk.game, "pay_pwd_switch"));
    }

    @Test
    public void anEmptyPasswordIsRefused() throws Exception {
        Activity set = passwordScreen();
        view(set, "下一步").performClick();
        assertTrue(seen("请输入6位数字密码"));
        assertNull(shadowOf(set).peekNextStartedActivity());
    }

    @Test
    public void phoneBoundBySmsCodeShowsInTheSettings() throws Exception {
        bind(settings("phone"), null);
        assertTrue(StartedSdk.loop(() -> answer != null, 10_000));
        assertEquals("phone", new JSONObject(answer).getJSONObject("content").getString("bind_type"));
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1028).putExtra("checked_menu", "phone"), null);
        screens.add(sdk.nextScreen());
        assertTrue(StartedSdk.loop(() -> SignedIn.find(v -> v instanceof TextView && PHONE.contentEquals(((TextView) v).getText())) != null, 10_000));
    }

    @Test
    public void aWrongSmsCodeBindsNothing() throws Exception {
        Activity bind = settings("phone");
        bind(bind, "000000");
        assertTrue(seen("验证码错误"));
        assertNull(answer);
    }
}
