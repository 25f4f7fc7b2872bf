package com.qihoo.gamecenter.sdk.pay.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.SignedIn;
import com.qihoo.gamecenter.sdk.pay.accountsetting.view.AccountSettingMainContentView;
import com.qihoo.gamecenter.sdk.pay.model.BoundBankCard;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.WalletService;

/**
 * The wallet's screens for a signed-in player: charging 360 coins (1029), the wallet (1030), its
 * coupons (1031) and their rules (1033), the pay password (1034) and the account settings (1028).
 */
@RunWith(RobolectricTestRunner.class)
public class WalletScreensTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    @Before
    public void signIn() {
        SignedIn.signIn(sdk);
    }

    @After
    public void closeScreens() {
        screens.forEach(Activity::finish);
        SignedIn.unbindPhone(sdk);
    }

    private final List<Activity> screens = new ArrayList<>();

    /** The SDK screen an SDK screen started, created and given window focus as Android would. */
    private Activity screen(Intent intent) {
        Activity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().windowFocusChanged(true).get();
        screens.add(screen);
        return screen;
    }

    /** The account settings (1028) on a page. */
    private Activity settings(String page) {
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1028).putExtra("checked_menu", page), null);
        return sdk.nextScreen();
    }

    /** The first view of the type under view, shown or not. */
    static View any(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = any(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    static boolean shows(String text) {
        return StartedSdk.loop(() -> SignedIn.find(text(text)) != null, 10_000);
    }

    private void issue(int fen, LocalDate end) throws Exception {
        WalletService.issue(sdk.server.url(), "{\"amount\":\"" + fen + "\",\"limit\":\"" + fen * 5
                + "\",\"begin_date\":\"" + end.minusDays(60) + "\",\"end_date\":\"" + end + "\"}");
    }

    @Test
    public void couponsShowUsableThenPast() throws Exception {
        issue(1000, LocalDate.now().plusDays(30));
        issue(2000, LocalDate.now().minusDays(1));
        sdk.open(1031, null);
        assertTrue(shows("10元"));
        assertTrue(shows("满50元可用"));
        assertTrue(shows("无更多不可用券"));
        SignedIn.tap(text("显示不可用代金券"));
        assertTrue(shows("20元"));
        assertNull(SignedIn.find(text("10元")));
    }

    @Test
    public void noCouponsSaySoInsteadOfLoading() {
        sdk.open(1031, null);
        assertTrue(shows("暂无可用代金券"));
        assertNull(SignedIn.find(text("正在加载...")));
    }

    @Test
    public void couponRulesLoadFromTheServerSetting() {
        Activity coupons = sdk.open(1031, null);
        TextView rules = (TextView) SignedIn.find(coupons.getWindow().getDecorView(), text("使用规则"));
        ((Spanned) rules.getText()).getSpans(0, rules.length(), ClickableSpan.class)[0].onClick(rules);
        Activity rulesPage = sdk.nextScreen();
        WebView web = (WebView) any(rulesPage.getWindow().getDecorView(), WebView.class);
        assertTrue(StartedSdk.loop(() -> shadowOf(web).getLastLoadedUrl() != null, 5_000));
        assertEquals(sdk.server.url() + "/newucenter/goldrule", shadowOf(web).getLastLoadedUrl());
        View page = rulesPage.getWindow().getDecorView();
        assertTrue(SignedIn.find(page, text("正在加载...")) != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertNull(SignedIn.find(page, text("正在加载...")));
    }

    @Test
    public void walletShowsCouponsAndOpensItsEntries() throws Exception {
        issue(1000, LocalDate.now().plusDays(30));
        Activity wallet = sdk.open(1030, null);
        assertTrue(shows("1张"));
        assertTrue(shows("无"));
        View record = SignedIn.find(text("交易记录"));
        AdapterView<?> list = (AdapterView<?>) record.getParent().getParent();
        int position = list.getPositionForView(record);
        list.performItemClick(record, position, position);
        Intent entry = shadowOf(wallet).getNextStartedActivity();
        assertEquals(1028, entry.getIntExtra("function_code", 0));
        assertEquals("record", entry.getStringExtra("checked_menu"));
    }

    @Test
    public void chargeAsksForAPayPasswordThenPaysTheCoinsChosen() throws Exception {
        String[] answer = {null};
        Activity charge = sdk.open(1029, data -> answer[0] = data);
        assertTrue(shows("去充值"));
        SignedIn.tap(text("50个"));
        SignedIn.tap(text("去充值"));
        Intent guide = shadowOf(charge).getNextStartedActivity();
        assertEquals(1034, guide.getIntExtra("function_code", 0));
        // The set-password screen's end: the Q-coin screens tell the account has one now.
        Activity setPwd = screen(guide);
        SignedIn.tap(text("设置手机支付密码"));
        assertTrue(shadowOf(setPwd).getNextStartedActivity().getStringExtra("pagetype").endsWith("MimaManAct"));
        setPwd.sendBroadcast(new Intent(setPwd.getPackageName() + "set_pwd_caller").putExtra("man_state", 700));
        StartedSdk.loop(setPwd::isFinishing, 5_000);
        assertEquals(1, PrefsUtils.getInt(charge, "pay_pwd_switch"));
        shadowOf(charge).receiveResult(guide, shadowOf(setPwd).getResultCode(), shadowOf(setPwd).getResultIntent());
        Intent pay = shadowOf(charge).getNextStartedActivity();
        assertEquals(1025, pay.getIntExtra("function_code", 0));
        assertEquals("5000", pay.getStringExtra("amount"));
        assertEquals("50个360币", pay.getStringExtra("product_name"));
        // The way the pay centre offers: the Alipay stand-in never pays, so the charge ends unpaid.
        screen(pay);
        SignedIn.tap(text("去支付宝付款"));
        assertTrue(shows("支付失败"));
        SignedIn.tap(text("确定"));
        assertTrue(StartedSdk.loop(() -> answer[0] != null, 5_000));
        assertEquals("1", new JSONObject(answer[0]).getString("error_code"));
    }

    @Test
    public void anEmptyCoinCountIsRefused() {
        // The player set the pay password before (the Q-coin screens, as tested with them).
        PrefsUtils.putInt(sdk.game, "pay_pwd_switch", 1);
        Activity charge = sdk.open(1029, null);
        assertTrue(shows("去充值"));
        EditText count = (EditText) SignedIn.find(charge.getWindow().getDecorView(), v -> v instanceof EditText);
        count.performClick();
        count.setText("");
        SignedIn.tap(text("去充值"));
        assertEquals("360币充值个数不能为0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(charge).getNextStartedActivity());
    }

    @Test
    public void accountSettingsShowTheBoundPhoneCardsAndAgreement() {
        ServerAgent.fetchWithParam(sdk.game, ErrorMessages.apiUrl(sdk.game, "CommonAccount.bindMobile",
                "mobile", "13800138000", "token", LoginInfo.getToken(), "qid", SdkConfig.getQid()), null);
        Activity settings = sdk.open(1028, null);
        assertNull(SignedIn.find(text("正在等待充值结果...")));
        settings.finish();
        settings = settings("phone");
        assertTrue(shows("13800138000"));
        settings.finish();
        settings = settings("bank");
        assertTrue(shows("您还没有绑定银行卡"));
        settings.finish();
        settings("zfbdk");
        assertTrue(shows("暂无签约的支付宝账号"));
    }

    @Test
    public void aCardsSecurityLimitIsPickedAndSent() throws Exception {
        Activity settings = settings("bank");
        assertTrue(shows("您还没有绑定银行卡"));
        // The stand-in keeps no bound card: the list's tap on one is played here.
        AccountSettingMainContentView content = (AccountSettingMainContentView) any(settings.getWindow().getDecorView(),
                AccountSettingMainContentView.class);
        content.onAction(65302, null, new BoundBankCard(new JSONObject().put("bind_id", "b1").put("bank_name", "银联")
                .put("card_type_name", "储蓄卡").put("card_tail", "0128")));
        // the credit query's limits to choose from: 500, 1000 and 2000 yuan
        assertTrue(shows("500"));
        SignedIn.tap(text("500"));
        assertTrue(shows("1000"));
        View choice = SignedIn.find(text("1000"));
        while (!(choice.getParent() instanceof AdapterView)) {
            choice = (View) choice.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) choice.getParent();
        list.performItemClick(choice, list.getPositionForView(choice), 0);
        content.handleBack();
        assertTrue(StartedSdk.loop(() -> "您的安全额度更改成功~".equals(ShadowToast.getTextOfLatestToast()), 5_000));
        assertEquals(100000, PayHttpTask.post("/pay/card/credit", new JSONObject()
                .put("qid", settings.getIntent().getStringExtra("qihoo_user_id"))).getJSONObject("data").getInt("limit"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void alipayAgreementTextKeepsItsSizeOnADenseScreen() {
        settings("zfbdk");
        assertTrue(shows("暂无签约的支付宝账号"));
        TextView empty = (TextView) SignedIn.find(text("暂无签约的支付宝账号"));
        assertEquals(DisplayUtils.sp2px(sdk.game, 14.0f), empty.getTextSize(), 0.5f);
    }
}
