package com.qihoo.gamecenter.sdk.pay.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.CouponItem;
import com.qihoo.gamecenter.sdk.pay.PayChannel;
import com.qihoo.gamecenter.sdk.pay.SignedIn;
import com.qihoo.gamecenter.sdk.pay.ad.PaySuccAdDialog;
import com.qihoo.gamecenter.sdk.pay.component.PayCardInfoInputor;
import com.qihoo.gamecenter.sdk.pay.component.PaySMSVerifyBox;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.pay.view.CouponListView;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Predicate;

import stubs.server.AdService;
import stubs.server.PayService;
import stubs.server.WalletService;

/** Paying an order (1025, 1035, 1036, 1037) on the pay centre, against the pay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private String result;

    @After
    public void unpaid() {
        PayService.paidForTests = false;
        PayService.coinsForTests = 0;
    }

    private Activity open(int functionCode, String amount) {
        Intent order = new Intent().putExtra("function_code", functionCode)
                .putExtra("product_name", "金币").putExtra("app_order_id", "g1")
                .putExtra("qihoo_user_id", SdkConfig.getQid());
        if (amount != null) {
            order.putExtra("amount", amount);
        }
        Matrix2.invokeActivity(sdk.game, order, data -> result = data);
        return sdk.nextScreen();
    }

    private static Predicate<View> text(String text) {
        return v -> v instanceof TextView && text.contentEquals(((TextView) v).getText());
    }

    /** Taps the view once it shows. */
    private static void tap(Predicate<View> test) {
        assertTrue(StartedSdk.loop(() -> SignedIn.find(test) != null, 10_000));
        SignedIn.tap(test);
    }

    /** Waits for the dialog showing text, taps its button; then the game's answer. */
    private JSONObject dialog(String text, String button) throws Exception {
        assertTrue(text, StartedSdk.loop(() -> SignedIn.find(text(text)) != null, 10_000));
        SignedIn.tap(text(button));
        assertTrue(StartedSdk.loop(() -> result != null, 5_000));
        return new JSONObject(result);
    }

    /** The player's newest order at the pay stand-in. */
    private static JSONObject lastOrder() throws Exception {
        JSONArray records = PayHttpTask.post("/pay/records", new JSONObject().put("qid", SdkConfig.getQid()))
                .getJSONObject("data").getJSONArray("records");
        JSONObject last = null;
        for (int i = 0; i < records.length(); i++) {
            JSONObject order = records.getJSONObject(i);
            if (last == null || order.getLong("time") >= last.getLong("time")) {
                last = order;
            }
        }
        return last;
    }

    private JSONObject payWith(String channel, String button) throws Exception {
        SignedIn.signIn(sdk);
        open(1025, "600");
        tap(v -> v.getTag() instanceof PayChannel && channel.equals(((PayChannel) v.getTag()).getCode()));
        tap(text(button));
        return dialog("支付失败", "确定");
    }

    @Test
    public void alipayOrderReachesTheServerAndEndsUnpaid() throws Exception {
        assertEquals("1", payWith("zfb", "去支付宝付款").getString("error_code"));
        assertEquals("zfb", lastOrder().getString("pay_type"));
        assertEquals(600, lastOrder().getInt("total_amount"));
    }

    @Test
    public void wechatOrderEndsUnpaid() throws Exception {
        assertEquals("1", payWith("MOBILE_WEIXIN", "去微信付款").getString("error_code"));
        assertEquals("MOBILE_WEIXIN", lastOrder().getString("pay_type"));
    }

    private static void type(String value) {
        Predicate<View> empty = v -> v instanceof android.widget.EditText && ((TextView) v).getText().length() == 0;
        assertTrue(StartedSdk.loop(() -> SignedIn.find(empty) != null, 5_000));
        ((TextView) SignedIn.find(empty)).append(value);
    }

    @Test
    public void newBankCardIsCheckedThenItsOrderEndsUnpaid() throws Exception {
        SignedIn.signIn(sdk);
        open(1025, "600");
        tap(v -> v.getTag() instanceof PayChannel && "BANK_QUICKPAY".equals(((PayChannel) v.getTag()).getCode()));
        type("6222021234567890127");
        tap(text("下一步"));
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("请输入正确的银行卡号")) != null, 5_000));
        ((TextView) SignedIn.find(v -> v instanceof android.widget.EditText)).setText("6222021234567890128");
        tap(text("下一步"));
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("银联储蓄卡")) != null, 5_000));
        type("张三");
        type("110101199003074514");
        type("13700137000");
        tap(text("下一步"));
        // the SMS verify box: a wrong code is asked again, the code the phone got pays
        Predicate<View> box = v -> v instanceof PaySMSVerifyBox;
        tap(box);
        ((PaySMSVerifyBox) SignedIn.find(box)).setVerify("000000");
        tap(text("立即支付"));
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("·校验码错误，请重新输入")) != null, 5_000));
        ((PaySMSVerifyBox) SignedIn.find(box)).setVerify(PayService.smsCode("13700137000"));
        tap(text("立即支付"));
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
        assertEquals("BANK_QUICKPAY", lastOrder().getString("pay_type"));
    }

    @Test
    public void couponChooserOpensOnTheWayAndTheOrderStillPays() throws Exception {
        SignedIn.signIn(sdk);
        open(1025, "600");
        tap(text("选择代金券"));
        Activity coupons = sdk.nextScreen();
        assertEquals(1032, coupons.getIntent().getIntExtra("function_code", 0));
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("暂无可用代金券")) != null, 10_000));
        coupons.onBackPressed();
        tap(text("去支付宝付款"));
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
    }

    /** Taps the list row the label stands in. */
    private static void tapRow(String label) {
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text(label)) != null, 10_000));
        View row = SignedIn.find(text(label));
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    @Test
    public void aCouponAboveTheOrderTellsItsLimitAndKeepsTheChoice() throws Exception {
        String today = java.time.LocalDate.now().toString();
        for (String coupon : new String[] {"{\"amount\":\"100\",\"limit\":\"500\"", "{\"amount\":\"300\",\"limit\":\"1050\""}) {
            WalletService.issue(sdk.server.url(), coupon + ",\"begin_date\":\"" + today + "\",\"end_date\":\"" + today + "\"}");
        }
        SignedIn.signIn(sdk);
        open(1025, "600");
        tap(text("选择代金券"));
        Activity coupons = sdk.nextScreen();
        tapRow("1元");
        CouponListView chooser = (CouponListView) SignedIn.find(coupons.getWindow().getDecorView(), v -> v instanceof CouponListView);
        CouponItem chosen = chooser.getSelectedCoupon();
        assertEquals("100", chosen.getCouponAmount());
        tapRow("3元");
        assertEquals("抱歉，当前代金券仅在订单金额大于10.5元才可使用", ShadowToast.getTextOfLatestToast());
        assertEquals(chosen, chooser.getSelectedCoupon());
    }

    @Test
    public void coinsAreOfferedFromTheBalanceNotTheOrderAmount() throws Exception {
        SignedIn.signIn(sdk);
        open(1025, "600");
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("金额：6.00元")) != null, 5_000));
        // the stand-in's balance is 0: too little to pay with coins, so none are offered
        StartedSdk.loop(() -> false, 2_000);
        assertEquals(null, SignedIn.find(v -> v instanceof TextView && v.isShown()
                && ((TextView) v).getText().toString().startsWith("使用360币")));
    }

    @Test
    public void alipayOnlyAndWechatOnlyPayAtOnce() throws Exception {
        SignedIn.signIn(sdk);
        open(1035, "600");
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
        assertEquals("zfb", lastOrder().getString("pay_type"));
        result = null;
        open(1036, "600");
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
        assertEquals("MOBILE_WEIXIN", lastOrder().getString("pay_type"));
    }

    @Test
    public void startPayLayerOpensThePayCentre() throws Exception {
        SignedIn.signIn(sdk);
        open(1037, "600");
        // the pay centre pays at once on no channel
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
        assertTrue(SignedIn.find(text("充值中心")) != null);
    }

    private String paid() throws Exception {
        result = null;
        open(1035, "600");
        assertTrue(StartedSdk.loop(() -> result != null, 10_000));
        return new JSONObject(result).getString("error_code");
    }

    private static PaySuccAdDialog adShowing() {
        return ShadowDialog.getLatestDialog() instanceof PaySuccAdDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (PaySuccAdDialog) ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void paidOrderAnswersSuccessThenShowsThePostedAdOverTheGame() throws Exception {
        PayService.paidForTests = true;
        SignedIn.signIn(sdk);
        // no ad posted for the app: none shows
        assertEquals("0", paid());
        assertTrue(!StartedSdk.loop(() -> adShowing() != null, 3_000));
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        AdService.send(sdk.server.url() + "/ad/files/pay.png", "POST", png.toByteArray());
        AdService.send(sdk.server.url() + "/stub/ad/pay?appkey=" + SdkConfig.getAppKey(), "POST", new JSONObject()
                .put("id", "1").put("pic_type", "0").put("pic_url", sdk.server.url() + "/ad/files/pay.png").toString().getBytes());
        assertEquals("0", paid());
        assertTrue(StartedSdk.loop(() -> adShowing() != null, 10_000));
        PaySuccAdDialog ad = adShowing();
        assertEquals(sdk.game, ((android.content.ContextWrapper) ad.getContext()).getBaseContext());
        View decor = ad.getWindow().getDecorView();
        assertTrue(SignedIn.find(decor, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null) != null);
        SignedIn.find(decor, v -> v instanceof ImageView && ((ImageView) v).getDrawable() == null).performClick();
        assertTrue(!ad.isShowing());
    }

    @Test
    public void orderOfOneNotSignedInIsRefused() throws Exception {
        sdk.start();
        open(1035, "600");
        assertEquals("4010201", dialog("access token invalid", "确定").getString("error_code"));
    }

    @Test
    public void orderWithoutAmountIsRefused() throws Exception {
        SignedIn.signIn(sdk);
        for (String amount : new String[] {"0", null}) {
            Activity pay = open(1035, amount);
            assertTrue(StartedSdk.loop(() -> "订单金额无效".equals(ShadowToast.getTextOfLatestToast()), 10_000));
            // the pay screen closes on the refused order
            assertTrue(StartedSdk.loop(pay::isFinishing, 3_000));
            ShadowToast.reset();
        }
    }

    @Test
    public void prepaidCardFieldsShareTheRowInLandscape() {
        PayCardInfoInputor inputor = new PayCardInfoInputor(sdk.game, true);
        inputor.onStateChanged(65281);
        inputor.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        assertEquals(400, inputor.findViewById(PayCardInfoInputor.CARD_NO_ID).getMeasuredWidth());
        assertEquals(400, inputor.findViewById(PayCardInfoInputor.CARD_PWD_ID).getMeasuredWidth());
    }

    @Test
    public void leavingThePayCentreCancels() throws Exception {
        SignedIn.signIn(sdk);
        Activity pay = open(1025, "600");
        pay.onBackPressed();
        tap(text("确认退出"));
        assertTrue(StartedSdk.loop(() -> result != null, 3_000));
        assertEquals("-1", new JSONObject(result).getString("error_code"));
        assertTrue(pay.isFinishing());
    }

    /** The screen the pay screen (or the screen it started) started, created as Android would. */
    private static Activity started(Activity from) throws Exception {
        assertTrue(StartedSdk.loop(() -> org.robolectric.Shadows.shadowOf(from).peekNextStartedActivity() != null, 10_000));
        Intent intent = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity();
        return org.robolectric.Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().windowFocusChanged(true).get();
    }

    private static void typeIn(Activity screen, String text) {
        ((TextView) SignedIn.find(screen.getWindow().getDecorView(), v -> v instanceof android.widget.EditText
                && ((TextView) v).getText().length() == 0 && v.isShown())).setText(text);
    }

    private static void tapIn(Activity screen, String text) {
        assertTrue(text, StartedSdk.loop(() -> SignedIn.find(screen.getWindow().getDecorView(), text(text)) != null, 5_000));
        SignedIn.find(screen.getWindow().getDecorView(), text(text)).performClick();
    }

    private static String smsCode(String phone) {
        try (java.io.InputStream in = new java.net.URL(SdkConfig.getServerUrl() + "/misc/sms?to=" + phone).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("code");
        } catch (Exception e) {
            return "";
        }
    }

    /** Types the pay password into the pay centre's password input and confirms it. */
    private static void payPassword(String password) {
        Predicate<View> input = v -> v instanceof android.widget.EditText && v.isShown()
                && "6位数字密码".contentEquals(((TextView) v).getHint());
        assertTrue(StartedSdk.loop(() -> SignedIn.find(input) != null, 10_000));
        ((TextView) SignedIn.find(input)).setText(password);
        tap(text("确认支付"));
    }

    @Test
    public void coinsAskForThePayPasswordWhichIsChecked() throws Exception {
        PayService.coinsForTests = 3;
        SignedIn.signIn(sdk);
        Activity pay = open(1025, "600");
        Predicate<View> coins = v -> v instanceof android.widget.CheckBox && "使用360币（余额3元）".contentEquals(((TextView) v).getText());
        assertTrue(StartedSdk.loop(() -> SignedIn.find(coins) != null, 10_000));
        ((android.widget.CheckBox) SignedIn.find(coins)).setChecked(true);
        tap(v -> v.getTag() instanceof PayChannel && "zfb".equals(((PayChannel) v.getTag()).getCode()));
        tap(text("去支付宝付款"));
        // no pay password yet: the Q-coin part's screens set one (a phone bound by its SMS code)
        Activity manage = started(pay);
        tapIn(manage, "设置手机支付密码");
        Activity bind = started(manage);
        typeIn(bind, "13700137000");
        tapIn(bind, "获取验证码");
        assertTrue(StartedSdk.loop(() -> !smsCode("13700137000").isEmpty(), 5_000));
        typeIn(bind, smsCode("13700137000"));
        tapIn(bind, "确定");
        Activity set = started(bind);
        typeIn(set, "135790");
        tapIn(set, "下一步");
        Activity confirm = started(set);
        typeIn(confirm, "135790");
        tapIn(confirm, "确定");
        tapIn(manage, "已设置手机支付密码");
        tapIn(manage, "返回");
        // then the pay password is asked for: a wrong one is refused, 重试 asks again
        payPassword("246810");
        assertTrue(StartedSdk.loop(() -> SignedIn.find(text("忘记密码")) != null, 10_000));
        assertTrue(SignedIn.find(text("手机支付密码错误")) != null);
        tap(text("重试"));
        payPassword("135790");
        assertEquals("1", dialog("支付失败", "确定").getString("error_code"));
        JSONObject order = lastOrder();
        assertEquals("zfb", order.getString("pay_type"));
        assertEquals(600, order.getInt("total_amount"));
    }
}
