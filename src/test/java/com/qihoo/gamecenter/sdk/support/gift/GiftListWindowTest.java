package com.qihoo.gamecenter.sdk.support.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.view.View;

import com.qihoo.gamecenter.sdk.support.StartedSdk;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiftListWindowTest {

    @Rule
    public StartedSdk sdk = new StartedSdk();

    private boolean shows(View root, String text) {
        return StartedSdk.loop(() -> StartedSdk.find(root, text) != null, 10_000);
    }

    @Test
    public void theGiftsAreListedAndACodeIsCopied() throws Exception {
        sdk.publish("gift", "appid=", "[{\"id\":\"g1\",\"title\":\"新手礼包\",\"codes\":[\"GIFT-1\"]}]");
        sdk.start();
        View list = sdk.open(2074, null).findViewById(android.R.id.content);
        assertTrue(shows(list, "GIFT-1"));
        StartedSdk.find(list, "复制").performClick();
        assertEquals("GIFT-1", sdk.game.getSystemService(ClipboardManager.class).getPrimaryClip()
                .getItemAt(0).getText().toString());
    }

    @Test
    public void aServerErrorOffersARetryAndAnEmptyListSaysSo() throws Exception {
        sdk.publish("fail", "path=/10/user/gift", "");
        sdk.publish("gift", "appid=", "[]");
        sdk.start();
        View list = sdk.open(2074, null).findViewById(android.R.id.content);
        assertTrue(shows(list, "礼包加载失败，点击重试"));
        StartedSdk.find(list, "礼包加载失败，点击重试").performClick();
        assertTrue(shows(list, "您还没有礼包"));
    }
}
