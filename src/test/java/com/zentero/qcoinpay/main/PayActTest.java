package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinScreens;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Paying a Q-coin order the game's server took; billing stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class PayActTest {

    @Rule
    public final QcoinScreens screens = new QcoinScreens();

    private Activity pay;

    @Before
    public void open() throws Exception {
        JSONObject order = screens.post("/qcoin/order/create", "account_id=1001&product_name=金币&price=6");
        screens.game.startActivityForResult(new Intent(screens.game, QcoinActivity.class)
                .putExtra("pagetype", PayAct.class.getName()).putExtra("token", order.getString("token"))
                .putExtra("seckey", order.getString("seckey")), 1);
        screens.await("余额不足，请先充值");
        pay = screens.top();
    }

    @Test
    public void theOrderIsShownAndLeftUnpaid() {
        assertTrue(screens.texts().contains("金币  6 Q币\n余额：0 Q币"));
        leave(800);
    }

    @Test
    public void setsTheMobilePwdFromThePayScreen() throws Exception {
        screens.tap("设置手机支付密码");
        screens.type("请输入手机号", "13800138000");
        screens.tap("获取验证码");
        StartedSdk.loop(() -> "短信验证码已发送".equals(ShadowToast.getTextOfLatestToast()), 10_000);
        screens.type("请输入短信验证码", screens.sentCode("13800138000"));
        screens.tap("确定");
        screens.type("", "147258");
        screens.tap("下一步");
        screens.type("", "147258");
        screens.tap("确定");
        screens.input("请输入手机支付密码");
        assertEquals("设置手机支付密码成功", ShadowToast.getTextOfLatestToast());
        leave(700);
    }

    /** 返回 and 确定: the game gets the pay state. */
    private void leave(int payState) {
        screens.tap("返回");
        screens.tap("确定");
        assertTrue(pay.isFinishing());
        assertEquals(200, shadowOf(pay).getResultCode());
        assertEquals(payState, shadowOf(pay).getResultIntent().getIntExtra("pay_state", 0));
    }
}
