package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.zentero.qcoinpay.QcoinScreens;
import com.zentero.qcoinpay.QcoinUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The mobile pay password screen, as the wallet's entry opens it: set, confirm and change. */
@RunWith(RobolectricTestRunner.class)
public class MimaManActTest {

    @Rule
    public final QcoinScreens screens = new QcoinScreens();

    @Before
    public void open() throws Exception {
        screens.listen("mg_is_caller");
        QcoinUtil.gotoMobilePwdManage(screens.game, "1001", "q1", "t1", false, "mg_is_caller");
        screens.tap("设置手机支付密码");
        screens.type("请输入手机号", "13800138000");
        screens.tap("获取验证码");
        StartedSdk.loop(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        screens.type("请输入短信验证码", screens.sentCode("13800138000"));
        screens.tap("确定");
    }

    /** Types the password, then the confirmation, and confirms. */
    private void setPwd(String pwd, String again) {
        screens.type("", pwd);
        screens.tap("下一步");
        screens.type("", again);
        screens.tap("确定");
    }

    @Test
    public void changesThePwdAfterThePresentOneIsChecked() {
        setPwd("147258", "147258");
        screens.tap("修改手机支付密码");
        for (char digit : "369258".toCharArray()) {
            screens.tap(String.valueOf(digit));
        }
        screens.await("手机支付密码错误");
        screens.tap("确定");
        for (char digit : "147258".toCharArray()) {
            screens.tap(String.valueOf(digit));
        }
        setPwd("258036", "258036");
        assertTrue(StartedSdk.loop(() -> "重置手机支付密码成功".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        screens.tap("返回");
        assertTrue(StartedSdk.loop(() -> !screens.broadcasts.isEmpty(), 5_000));
        assertEquals(700, screens.broadcasts.get(0).getIntExtra("man_state", 0));
    }

    @Test
    public void differingOrSimplePasswordsAreRefused() {
        setPwd("147258", "147259");
        screens.await("两次输入的密码不一致");
        screens.tap("确定");
        screens.tap("返回");
        setPwd("111111", "111111");
        screens.await("密码过于简单，请勿使用重复或连续的数字");
        screens.tap("确定");
        screens.tap("返回");
        screens.type("", "");
        screens.tap("下一步");
        assertEquals("请输入6位数字密码", ShadowToast.getTextOfLatestToast());
        assertTrue(screens.texts().contains("设置手机支付密码"));
    }
}
