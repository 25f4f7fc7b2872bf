package com.qihoo.gamecenter.sdk.qrpay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.pay.SignedIn;
import com.qihoo.gamecenter.sdk.pay.task.PayHttpTask;
import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import stubs.server.StubServer;

/** QR pay on a cloud phone: the order's QR code is drawn and its state polled until closed. */
@RunWith(RobolectricTestRunner.class)
public class QRPayActivityRunnerTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    @Test
    public void qrCodeIsDrawnAndPolledUntilThePlayerCloses() throws Exception {
        ShadowBuild.setModel("haima_veltefen_test");
        SignedIn.signIn(sdk);
        String[] result = {null};
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1025).putExtra("amount", "600")
                .putExtra("product_name", "金币"), data -> result[0] = data);
        QRPayView view = (QRPayView) ((android.view.ViewGroup) sdk.nextScreen().findViewById(android.R.id.content)).getChildAt(0);
        SignedIn.tap(v -> v instanceof TextView && "微信支付".contentEquals(((TextView) v).getText()));
        ImageView qr = field(view, "weixinQrImage");
        assertTrue(StartedSdk.loop(() -> qr.isShown() && qr.getBackground() != null, 10_000));
        // the screen polls the QR order's state at the pay server
        assertTrue(StartedSdk.loop(() -> queries() > 0, 5_000));

        ((View) field(view, "closeButton")).performClick();
        View quit = SignedIn.find(v -> v instanceof TextView && "结束支付".contentEquals(((TextView) v).getText()));
        assertNotNull(quit);
        quit.performClick();
        assertTrue(StartedSdk.loop(() -> result[0] != null, 5_000));
        assertEquals("1", new JSONObject(result[0]).getString("error_code"));
    }

    @Test
    public void aRefusedOrderAnswersTheGameOnce() throws Exception {
        ShadowBuild.setModel("haima_veltefen_test");
        SignedIn.signIn(sdk);
        // the pay server refuses the QR order with its error code, so no QR code comes
        sdk.server.route("/pay/qrorder", request -> StubServer.Reply.json("{\"error_code\":4010201,\"error\":\"登录已过期\"}"));
        for (String way : new String[] {"支付宝支付", "微信支付"}) {
            List<String> answers = new ArrayList<>();
            Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 1025).putExtra("amount", "600")
                    .putExtra("product_name", "金币"), answers::add);
            Activity screen = sdk.nextScreen();
            SignedIn.tap(v -> v instanceof TextView && way.contentEquals(((TextView) v).getText()));
            assertTrue(StartedSdk.loop(() -> !answers.isEmpty(), 10_000));
            StartedSdk.loop(() -> false, 1_000);
            assertEquals(way, List.of("{\"error_code\":\"4010201\",\"error_msg\":\"登录已过期\",\"content\":\"\"}"), answers);
            screen.finish();
        }
    }

    /** How often the player's QR orders were queried at the pay stand-in. */
    private static int queries() {
        try {
            JSONArray orders = PayHttpTask.post("/pay/records", new JSONObject().put("qid", SdkConfig.getQid()))
                    .getJSONObject("data").getJSONArray("records");
            int queries = 0;
            for (int i = 0; i < orders.length(); i++) {
                if (orders.getJSONObject(i).getString("order_id").startsWith("Q")) {
                    queries += orders.getJSONObject(i).getInt("queries");
                }
            }
            return queries;
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }
}
