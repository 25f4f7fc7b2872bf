package com.zentero.qcoinpay.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.support.StartedSdk;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinScreens;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pay part's wap page. */
@RunWith(RobolectricTestRunner.class)
public class WapActTest {

    @Rule
    public final QcoinScreens screens = new QcoinScreens();

    @Test
    public void loadsThePageAndBackEndsTheFlow() {
        screens.listen("wap_is_caller");
        Intent intent = new Intent(screens.game, QcoinActivity.class).putExtra("pagetype", WapAct.class.getName())
                .putExtra("set_mp_process_model", new SetMPProcessModel("N", "wap_is_caller", 7, "N"));
        screens.game.startActivity(WapAct.getIntent(intent, "帮助", screens.server.url() + "/help.html", null, null));
        WebView page = (WebView) screens.await("the page", v -> v instanceof WebView);
        assertEquals(screens.server.url() + "/help.html", shadowOf(page).getLastLoadedUrl());
        screens.tap("返回");
        assertTrue(StartedSdk.loop(() -> !screens.broadcasts.isEmpty(), 5_000));
        assertEquals(1600, screens.broadcasts.get(0).getIntExtra("bind_state", 0));
        assertEquals("1400", screens.broadcasts.get(0).getStringExtra("pc_error_code"));
    }
}
