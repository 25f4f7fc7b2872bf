package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialogButtonsView;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.StubServer;

/** Sign-in (function code 257) through the login screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginLayerTest {

    /** The host Activity's part in the login, as ContainerActivity plays it. */
    public static class Host extends Activity implements ActivityHost, ActivityControlHost {
        BaseActivityControl control;
        String result;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            new LoginLayer() {
                @Override
                public void onLoginResult(Activity activity, String data) {
                }

                @Override
                public void onLoginCancel(Activity activity) {
                }
            }.run(this, getIntent());
            control.onCreateControl(savedInstanceState);
        }

        @Override
        public void setActivityControl(BaseActivityControl control) {
            this.control = control;
        }

        @Override
        public void execCallback(String result) {
            this.result = result;
        }
    }

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        SdkConfig.setServerUrl(server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        SdkConfig.setServerUrl(null);
        LoginInfo.clear();
    }

    /** The first visible view the test accepts, depth first. */
    private static View find(View view, java.util.function.Predicate<View> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View text(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(),
                v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static void idle(Host host) throws InterruptedException {
        for (int i = 0; i < 200 && host.result == null; i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void signInWithAnAccountAndItsPasswordAnswersTheGame() throws Exception {
        ServerAgent.fetchWithParam(RuntimeEnvironment.getApplication(), ErrorMessages.apiUrl(
                RuntimeEnvironment.getApplication(), "CommonAccount.register", "account", "gamer",
                "password", "secret1"), null);
        LoginPrefs.setExperienceJoined(RuntimeEnvironment.getApplication(), true);
        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        Host host = Robolectric.buildActivity(Host.class, intent).setup().get();
        ShadowLooper.idleMainLooper();

        text(host, "使用其他帐号").performClick();
        View decor = host.getWindow().getDecorView();
        ((TextView) find(decor, v -> "360login_accAndpwd_acc".equals(v.getContentDescription())))
                .setText("gamer");
        ((TextView) find(decor, v -> "360login_accAndpwd_pwd".equals(v.getContentDescription())))
                .setText("secret1");
        find(decor, v -> v.getTag() == LoginInputDialogButtonsView.ButtonType.emLoginBtn)
                .performClick();
        idle(host);

        assertEquals(0, new JSONObject(host.result).getInt("errno"));
        assertTrue(LoginInfo.isLoggedIn());
        assertTrue(host.isFinishing());
    }
}
