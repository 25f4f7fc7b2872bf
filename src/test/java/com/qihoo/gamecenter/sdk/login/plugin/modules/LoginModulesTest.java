package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.ask;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.await;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.find;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.hint;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.signIn;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.text;
import static com.qihoo.gamecenter.sdk.login.plugin.LoginScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.login.plugin.LoginScreens;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogViewId;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubs.server.LoginService;
import stubs.server.MatrixService;

/** The login part's screens as a game opens them and a player uses them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginModulesTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    private final List<String> answers = new ArrayList<>();

    @Before
    public void setUp() {
        sdk.start();
        LoginScreens.agree();
        ask("CommonAccount.register", "account", "gamer", "password", "secret1");
    }

    private static JSONObject user(String answer) throws Exception {
        JSONObject json = new JSONObject(answer);
        assertEquals(answer, 0, json.getInt("errno"));
        return json.getJSONObject("data");
    }

    @Test
    public void theNextStartSignsTheSavedAccountInBySelf() throws Exception {
        user(signIn(sdk, 257, "gamer", "secret1"));

        sdk.open(257, answers::add);
        await(() -> !answers.isEmpty());
        assertEquals("gamer", user(answers.get(0)).getString("username"));
    }

    @Test
    public void switchingSignsInAnotherAccountAndASavedOneIsRemoved() throws Exception {
        ask("CommonAccount.register", "account", "other", "password", "secret2");
        user(signIn(sdk, 257, "gamer", "secret1"));
        assertEquals("other", user(signIn(sdk, 258, "other", "secret2")).getString("username"));

        Activity screen = sdk.open(258, answers::add);
        LoginScreens.await(screen, v -> v.getId() == DialogViewId.DROP_DOWN_VIEW_ID.ordinal()).performClick();
        ListView saved = (ListView) LoginScreens.await(screen, v -> v instanceof ListView);
        assertEquals(2, saved.getAdapter().getCount());
        LoginScreens.await(screen, v -> v.getId() == DialogViewId.DEL_VIEW_ID.ordinal()
                && find((View) v.getParent(), text("gamer")) != null).performClick();
        LoginScreens.await(screen, text("删除")).performClick();
        await(() -> saved.getAdapter().getCount() == 1);
        assertEquals("other", saved.getAdapter().getItem(0));
    }

    @Test
    public void aWrongPasswordIsRefusedOnTheScreen() {
        Activity screen = sdk.open(257, answers::add);
        LoginScreens.typeLogin(screen, "gamer", "wrong1");
        LoginScreens.await(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("密码错误"));
        assertTrue(answers.isEmpty());
    }

    @Test
    public void anEmptyPasswordIsRefusedOnTheScreen() {
        Activity screen = sdk.open(257, answers::add);
        LoginScreens.typeLogin(screen, "gamer", "");
        LoginScreens.await(screen, text("用户名或密码不能为空"));
        assertTrue(answers.isEmpty());
    }

    /** The register screen the login screen opens (帐号注册), its result handed back as Android does. */
    private Activity register(Activity login, String account, String password, boolean agree) {
        LoginScreens.await(login, text("使用其他帐号")).performClick();
        LoginScreens.await(login, text("帐号注册")).performClick();
        Activity screen = sdk.nextScreen();
        type(screen, hint("请输入用户名"), account);
        type(screen, hint("请输入6-20位密码"), password);
        if (agree) {
            LoginScreens.await(screen, v -> v instanceof ImageCheckBox
                    && find((View) v.getParent(), text("用户协议")) != null).performClick();
        }
        LoginScreens.await(screen, text("注册")).performClick();
        return screen;
    }

    @Test
    public void aRegisteredAccountIsSignedIn() throws Exception {
        Activity login = sdk.open(257, answers::add);
        Activity screen = register(login, "newplayer", "secret9", true);
        await(screen::isFinishing);
        shadowOf(login).callOnActivityResult(102, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        await(() -> !answers.isEmpty());
        assertEquals("newplayer", user(answers.get(0)).getString("username"));
    }

    @Test
    public void registerRefusesATakenNameAnEmptyNameAndNoAgreement() {
        Activity screen = register(sdk.open(257, answers::add), "gamer", "secret9", true);
        LoginScreens.await(screen, text("帐号已被注册"));
        type(screen, hint("请输入用户名"), "");
        tapAgain(screen, "注册");
        LoginScreens.await(screen, text("用户名不能为空"));
        // Without the agreement ticked the screen asks for it first, and registers nothing.
        type(screen, hint("请输入用户名"), "unagreed");
        LoginScreens.await(screen, v -> v instanceof ImageCheckBox && ((ImageCheckBox) v).isChecked()).performClick();
        tapAgain(screen, "注册");
        assertEquals("请先同意用户协议", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(ask("CommonAccount.checkAccountExist", "account", "unagreed").contains("\"errno\":0"));
    }

    /** A player's next tap on the button, past the button's half second against double taps. */
    private static void tapAgain(Activity screen, String button) {
        StartedSdk.loop(() -> false, 600);
        LoginScreens.await(screen, text(button)).performClick();
    }

    @Test
    public void realNameIsCheckedAndAWrongIdNumberRefused() throws Exception {
        user(signIn(sdk, 257, "gamer", "secret1"));
        Activity screen = sdk.open(260, answers::add);
        type(screen, hint("请输入真实姓名"), "张三");
        type(screen, hint("请输入身份证号"), "110105194912310021");
        LoginScreens.await(screen, text("提交")).performClick();
        LoginScreens.await(screen, text("请输入正确的身份证号"));

        type(screen, hint("请输入身份证号"), "11010519491231002X");
        LoginScreens.await(screen, text("提交")).performClick();
        await(screen::isFinishing);
        assertEquals("实名认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aForgottenPasswordIsResetByTheSmsCodeAndTheNewOneSignsIn() throws Exception {
        // The stand-in keeps its accounts for the whole run: this one is the test's own.
        ask("CommonAccount.register", "account", "forgetful", "password", "secret1");
        JSONObject gamer = user(ask("CommonAccount.login", "account", "forgetful", "password", Md5Util.md5("secret1")));
        ask("CommonAccount.bindMobile", "token", gamer.getString("access_token"), "qid", gamer.getString("qid"),
                "mobile", "13500135000");
        Activity screen = sdk.open(257, answers::add);
        LoginScreens.await(screen, text("使用其他帐号")).performClick();
        LoginScreens.await(screen, text("忘记密码")).performClick();
        type(screen, hint("请输入帐号或手机号"), "forgetful");
        LoginScreens.await(screen, text("下一步")).performClick();
        type(screen, hint("请输入短信验证码"), "000000");
        type(screen, hint("请输入新密码"), "secret9");
        LoginScreens.await(screen, text("确定")).performClick();
        LoginScreens.await(screen, text("验证码错误"));

        type(screen, hint("请输入短信验证码"), LoginService.smsCode("13500135000"));
        LoginScreens.await(screen, text("确定")).performClick();
        await(() -> !answers.isEmpty());
        assertEquals("forgetful", user(answers.get(0)).getString("username"));
        assertTrue(ask("CommonAccount.login", "account", "forgetful", "password", Md5Util.md5("secret9")).contains("\"errno\":0"));
    }

    @Test
    public void signedInTheAntiAddictionQueryAnswersTheUsersStatus() throws Exception {
        Matrix2.executeCommand(sdk.game, new Intent().putExtra("function_code", 2052), answers::add);
        assertTrue(answers.get(0), answers.get(0).contains("尚未调用登录接口"));
        JSONObject gamer = user(signIn(sdk, 257, "gamer", "secret1"));
        MatrixService.setStatus(gamer.getString("qid"), 1);

        Matrix2.executeCommand(sdk.game, new Intent().putExtra("function_code", 2052)
                .putExtra("access_token", gamer.getString("access_token"))
                .putExtra("qihoo_user_id", gamer.getString("qid")), answers::add);
        await(() -> answers.size() > 1);
        assertTrue(answers.get(1), answers.get(1).contains("\"status\":1"));
    }
}
