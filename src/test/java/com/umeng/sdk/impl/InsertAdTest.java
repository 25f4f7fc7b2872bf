package com.umeng.sdk.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.umeng.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.AdService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InsertAdTest extends AdServerTest {
    private final List<String> calls = new ArrayList<>();

    private final InsertAdCallback callback = new InsertAdCallback() {
        public void onAdLoaded() { calls.add("loaded"); }
        public void onAdShown() { calls.add("shown"); }
        public void onAdFailed(String message) { calls.add(message); }
        public void onAdDismissed() { calls.add("dismissed"); }
        public void onAdClicked() { calls.add("clicked"); }
    };

    @Test
    public void loadsShowsClosesAndInstallsTheTappedAd() throws Exception {
        registerAd("package bytes");
        List<AdItem> downloaded = new ArrayList<>();
        InsertAd ad = new InsertAd(SLOT, callback, downloaded::add);
        ad.loadAd();
        await(ad::isLoaded);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ad.showDialog(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.df_insert_img)).getDrawable());
        dialog.findViewById(R.id.df_insert_close_icon_img).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ad.showDialog(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.df_insert_img).performClick();
        await(() -> !downloaded.isEmpty());
        assertEquals(List.of("loaded", "shown", "dismissed", "shown", "clicked", "dismissed"), calls);

        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(activity.getPackageName() + ".DfProvider", installer.getData().getAuthority());
        File file = new File(InsertAd.getDownloadDir(activity), ad.getCurrentAd().getFileName());
        assertEquals("package bytes", new String(Files.readAllBytes(file.toPath())));
        assertTrue(InsertAd.installedAds.containsKey("com.other"));
    }

    @Test
    public void failsWhenTheImageDoesNotLoad() throws Exception {
        AdService.send(server.url() + "/ad/register?pid=p1", "POST", ("{\"ad_id\":7,\"package_name\":\"com.other\",\"image_url\":\""
                + server.url() + "/ad/files/none.png\"}").getBytes(StandardCharsets.UTF_8));
        InsertAd ad = new InsertAd(SLOT, callback, null);
        ad.loadAd();
        await(() -> calls.contains("image load fail"));
        assertEquals(false, ad.isLoaded());
    }

    @Test
    public void failsWithNoAdInvalidReplyOrNoServer() throws Exception {
        new InsertAd(SLOT, callback, null).loadAd();
        await(() -> calls.contains("no ad"));
        new InsertAd(new AdSlot(null, "p1", "insert", "df", "menu"), callback, null).loadAd();
        await(() -> calls.contains("invalid request"));
        server.stop();
        InsertAd ad = new InsertAd(SLOT, callback, null);
        ad.loadAd();
        await(() -> calls.contains("network err"));
        assertEquals(false, ad.isLoaded());
    }
}
