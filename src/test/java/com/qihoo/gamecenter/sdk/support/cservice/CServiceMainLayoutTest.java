package com.qihoo.gamecenter.sdk.support.cservice;

import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.find;
import static com.qihoo.gamecenter.sdk.suspend.FloatTesting.post;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.suspend.FloatTesting;
import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.qihoo.gamecenter.sdk.support.component.WaitDialog;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SupportService;

/** Customer service (2068) on its own tabs: the FAQs, sending feedback, my questions and replies. */
@RunWith(RobolectricTestRunner.class)
public class CServiceMainLayoutTest {

    @Rule
    public final StartedSdk sdk = new StartedSdk();

    private View screen;

    @Before
    public void signIn() {
        // The spinner selects as Android's does (the form selects -1 when nothing is remembered).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        sdk.start();
        FloatTesting.signIn(sdk);
    }

    private void open(int tab) {
        if (screen != null) {
            ((ContainerActivity) screen.getContext()).finish();
        }
        Matrix2.invokeActivity(sdk.game, new Intent().putExtra("function_code", 2068)
                .putExtra("custom_service_default_tab", tab), data -> { });
        ContainerActivity activity = sdk.nextScreen();
        screen = activity.findViewById(android.R.id.content);
    }

    private boolean shows(String text) {
        return StartedSdk.find(screen, text) != null;
    }

    private void faq(String title, String content) throws Exception {
        assertEquals(200, post(sdk, "/feedback/faq?title=" + URLEncoder.encode(title, "UTF-8") + "&content="
                + URLEncoder.encode(content, "UTF-8"), null));
    }

    @Test
    public void theServersFaqsListAndATapOpensTheAnswer() throws Exception {
        faq("忘记密码怎么办？", "用绑定的手机找回。");
        faq("充值没有到账怎么办？", "请留下订单号。");
        open(0);
        assertTrue(StartedSdk.loop(() -> shows("充值没有到账怎么办？"), 5000));
        assertFalse(shows("用绑定的手机找回。"));
        ((View) StartedSdk.find(screen, "忘记密码怎么办？").getParent()).performClick();
        assertTrue(shows("用绑定的手机找回。"));
    }

    @Test
    public void noFaqsListNothingAndNoNetworkTheBuiltInOnes() throws Exception {
        open(0);
        StartedSdk.loop(() -> false, 1500);
        assertNull(find(screen, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("？")));
        // Without the server the FAQs kept from the last answer (none: the built-in ones) show.
        FeedbackPrefs.putString(sdk.game, -513, null);
        SdkConfig.setServerUrl("http://127.0.0.1:9");
        open(0);
        assertTrue(StartedSdk.loop(() -> find(screen, v -> v instanceof TextView
                && ((TextView) v).getText().toString().contains("如果忘记密码或者账号被盗怎么办？")) != null, 5000));
    }

    private void send(String text) {
        open(1);
        ((EditText) find(screen, v -> v instanceof EditText)).setText(text);
        StartedSdk.find(screen, "提交").performClick();
    }

    @Test
    public void sentFeedbackIsListedInMyQuestions() {
        send("充值 6 元后元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送") && shows("充值 6 元后元宝没有到账"), 5000));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooShortFeedbackIsNotSent() {
        send("ab");
        assertEquals("描述太简单了，再多说两句吧！", ShadowToast.getTextOfLatestToast());
        StartedSdk.find(screen, "我的意见").performClick();
        StartedSdk.loop(() -> false, 1500);
        assertTrue(shows("您还没有提过意见，如有问题Acme游戏客服随时为您服务~"));
    }

    @Test
    public void feedbackSentFromAReopenedScreenWaitsOnThatScreen() {
        send("充值 6 元后元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送"), 5000));
        send("元宝还是没有到账");
        View waiting = StartedSdk.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "正在发送...");
        assertEquals(screen.getContext(), waiting.getContext());
        assertTrue(StartedSdk.loop(() -> shows("元宝还是没有到账"), 5000));
    }

    private void tapRow(String text) {
        View row = StartedSdk.find(screen, text);
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    @Test
    public void aReplyIsNewUntilReadAndItsPictureShows() throws Exception {
        send("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送"), 5000));
        ByteArrayOutputStream picture = new ByteArrayOutputStream();
        Bitmap.createBitmap(16, 12, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
        SupportService.publish(sdk.server.url(), "file", "name=reply.png", picture.toByteArray());
        assertEquals(200, post(sdk, "/feedback/reply?user_id=" + SdkConfig.getUserId() + "&tid=1&content=" + URLEncoder.encode(
                "已补发", "UTF-8") + "&atta_url=" + URLEncoder.encode(sdk.server.url() + "/stub/support/file/reply.png", "UTF-8"), null));
        StartedSdk.find(screen, "提意见").performClick();
        StartedSdk.find(screen, "我的意见").performClick();
        assertTrue(StartedSdk.loop(() -> shows("有新回复"), 5000));
        tapRow("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已补发"), 5000));
        tapRow("已补发");
        assertTrue(StartedSdk.loop(() -> find(screen, v -> v instanceof ImageView && ((ImageView) v).getDrawable() != null
                && v.getParent() instanceof ViewAttachmentLayout) != null, 5000));
        ContainerActivity activity = (ContainerActivity) screen.getContext();
        activity.onBackPressed();
        StartedSdk.loop(() -> false, 600);
        activity.onBackPressed();
        assertTrue(StartedSdk.loop(() -> shows("已回复"), 5000));
        assertNotNull(StartedSdk.find(screen, "元宝没有到账"));
    }

    @Test
    public void aReplyTheServerDidNotSendClosesTheWaitAndKeepsTheDraft() throws Exception {
        send("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送"), 5000));
        tapRow("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> find(screen, v -> v instanceof RepliedListItemView) != null, 5000));
        View flow = find(screen, v -> v instanceof MessageFlow);
        ((EditText) find(flow, v -> v instanceof EditText)).setText("订单号 1001");
        // The feedback server takes the reply but answers that it was not sent (is_ok 0).
        HttpServer feedback = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        feedback.createContext("/", exchange -> {
            byte[] answer = "{\"error_code\":0,\"content\":{\"error_code\":0,\"is_ok\":0}}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        feedback.start();
        try {
            SdkConfig.setServerUrl("http://127.0.0.1:" + feedback.getAddress().getPort());
            StartedSdk.find(flow, "发送").performClick();
            assertTrue(StartedSdk.loop(() -> !WaitDialog.INSTANCE.isShowing(), 5000));
        } finally {
            SdkConfig.setServerUrl(sdk.server.url());
            feedback.stop(0);
        }
        assertEquals("订单号 1001", FeedbackPrefs.getDraft(sdk.game, 1));
    }

    @Test
    public void askingForOlderRepliesThanTheFirstSaysThereAreNone() {
        send("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送"), 5000));
        tapRow("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> find(screen, v -> v instanceof RepliedListItemView) != null, 5000));
        ShadowToast.reset();
        // As the list does when it is dragged past its older end.
        ((MessageFlow) find(screen, v -> v instanceof MessageFlow)).onLoadPrevious();
        assertTrue(StartedSdk.loop(() -> ShadowToast.getTextOfLatestToast() != null, 5000));
        assertEquals("没有更早的回复", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutNetworkAThreadOpensEmptyAndAReplyIsKeptAsDraft() {
        send("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> shows("已发送"), 5000));
        SdkConfig.setServerUrl("http://127.0.0.1:9");
        tapRow("元宝没有到账");
        assertTrue(StartedSdk.loop(() -> find(screen, v -> v instanceof MessageFlow) != null, 5000));
        assertTrue(StartedSdk.loop(() -> !WaitDialog.INSTANCE.isShowing(), 5000));
        View flow = find(screen, v -> v instanceof MessageFlow);
        ((EditText) find(flow, v -> v instanceof EditText)).setText("订单号 1001");
        StartedSdk.find(flow, "发送").performClick();
        assertTrue(StartedSdk.loop(() -> !WaitDialog.INSTANCE.isShowing(), 5000));
        assertEquals("订单号 1001", FeedbackPrefs.getDraft(sdk.game, 1));
    }
}
