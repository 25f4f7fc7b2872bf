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

/** Binding a phone by SMS code, as QcoinUtil.bindPhoneNunmber opens it. */
@RunWith(RobolectricTestRunner.class)
public class BindMobileSmsActTest {

    @Rule
    public final QcoinScreens screens = new QcoinScreens();

    @Before
    public void open() {
        screens.listen("mg_is_caller");
        QcoinUtil.bindPhoneNunmber(screens.game, "1001", "q1", "t1", "mg_is_caller", "绑定手机号", "验证码已下发至", null);
        screens.type("请输入手机号", "13800138000");
        screens.tap("获取验证码");
        StartedSdk.loop(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10_000);
    }

    @Test
    public void bindsThePhoneWithTheCodeSent() throws Exception {
        screens.type("请输入短信验证码", screens.sentCode("13800138000"));
        screens.tap("确定");
        assertTrue(StartedSdk.loop(() -> !screens.broadcasts.isEmpty(), 15_000));
        assertEquals(1700, screens.broadcasts.get(0).getIntExtra("bind_state", 0));
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndTheScreenStays() throws Exception {
        screens.tap("确定");
        assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
        String code = screens.sentCode("13800138000");
        screens.type("请输入短信验证码", code.equals("000000") ? "111111" : "000000");
        screens.tap("确定");
        assertTrue(StartedSdk.loop(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()), 10_000));
        StartedSdk.loop(() -> false, 4_000);
        assertTrue(screens.broadcasts.isEmpty());
        assertTrue(screens.texts().contains("绑定手机号"));
    }
}
