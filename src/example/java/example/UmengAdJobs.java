package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.umeng.sdk.R;
import com.umeng.sdk.impl.AdEventTracker;
import com.umeng.sdk.impl.AdItem;
import com.umeng.sdk.impl.AdRule;
import com.umeng.sdk.impl.AdShowManager;
import com.umeng.sdk.impl.AdSlot;
import com.umeng.sdk.impl.ConfigMap;
import com.umeng.sdk.impl.InsertAd;
import com.umeng.sdk.impl.InsertAdCallback;

import com.liulishuo.okdownload.OkDownloadProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

import stubs.server.AdService;
import stubs.server.StubServer;

/** The ad library's jobs: an interstitial ad, its events, and the start-ad rules. */
final class UmengAdJobs {

    private static final AdSlot SLOT = new AdSlot("example-app", "insert-1", "insert", "df", "menu");

    private UmengAdJobs() {
    }

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("ad-show", game -> {
            startAds(game);
            InsertAd[] ad = new InsertAd[1];
            ad[0] = new InsertAd(SLOT, new Callback(game) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    game.print("isLoaded: " + ad[0].isLoaded());
                    ad[0].showDialog(game);
                }

                @Override
                public void onAdShown() {
                    super.onAdShown();
                    // the player taps the ad
                    ShadowDialog.getLatestDialog().findViewById(R.id.df_insert_img).performClick();
                }
            }, item -> game.answer("downloaded " + item.getKey()));
            ad[0].loadAd();
        });
        jobs.put("ad-events", game -> {
            StubServer server = startAds(game);
            AdEventTracker.reportAdLoad(SLOT, null);
            InsertAd[] ad = new InsertAd[1];
            ad[0] = new InsertAd(SLOT, new Callback(game) {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    AdEventTracker.reportAdOnLoad(SLOT, ad[0].getCurrentAd());
                    new Thread(() -> {
                        try {
                            String events = AdService.send(server.url() + "/event_v1", "GET", null);
                            while (!events.contains("adOnLoad")) {
                                Thread.sleep(50);
                                events = AdService.send(server.url() + "/event_v1", "GET", null);
                            }
                            String recorded = events;
                            game.runOnUiThread(() -> game.answer("event server recorded " + recorded));
                        } catch (Exception e) {
                            game.runOnUiThread(() -> game.answer("error " + e));
                        }
                    }).start();
                }
            }, null);
            ad[0].loadAd();
        });
        jobs.put("ad-rules", game -> {
            AdEventTracker.init(game);
            AdShowManager manager = AdShowManager.getInstance();
            int version = (Integer) ConfigMap.getConfig().get("versionCode");
            // enabled, this version, no delay after the first start, 30 min apart, 3 a day
            manager.setAdRule(new AdRule(true, version, version, 0, 30, 3, 0));
            Thread.sleep(5); // the game tries a moment after its first start
            manager.tryShowGtAd();
            game.print("first try started: " + started(game));
            manager.tryShowGtAd();
            game.print("second try started: " + started(game));
            manager.setAdRule(new AdRule(true, version + 1, version + 5, 0, 0, 3, 0));
            manager.tryShowGtAd();
            game.answer("newer versions only, try started: " + started(game));
        });
    }

    private static String started(ExampleActivity game) {
        Intent intent = shadowOf(game.getApplication()).getNextStartedActivity();
        return intent == null ? "nothing" : intent.getComponent().getShortClassName() + " from " + intent.getStringExtra("source");
    }

    /** Starts the ad library against the stand-in server, with one ad registered for the slot. */
    private static StubServer startAds(ExampleActivity game) throws Exception {
        StubServer server = StubServer.start();
        // Android creates the manifest's providers at start; Robolectric, the host here, leaves this one to us
        Robolectric.setupContentProvider(OkDownloadProvider.class);
        AdEventTracker.init(game);
        ConfigMap.getConfig().put("server", server.url());
        BufferedImage image = new BufferedImage(320, 480, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 320; x++) {
            for (int y = 0; y < 480; y++) {
                image.setRGB(x, y, 0x2E7D32);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        AdService.send(server.url() + "/ad/files/ad.png", "POST", png.toByteArray());
        AdService.send(server.url() + "/ad/files/game.apk", "POST", "a game's package".getBytes(StandardCharsets.UTF_8));
        AdService.send(server.url() + "/ad/register?pid=" + SLOT.pid, "POST", ("{\"ad_id\":42,\"package_name\":\"com.example.other\","
                + "\"image_url\":\"" + server.url() + "/ad/files/ad.png\",\"download_url\":\"" + server.url() + "/ad/files/game.apk\"}")
                .getBytes(StandardCharsets.UTF_8));
        return server;
    }

    /** Prints each callback of the ad; a failure ends the job. */
    private static class Callback implements InsertAdCallback {
        private final ExampleActivity game;

        Callback(ExampleActivity game) {
            this.game = game;
        }

        @Override
        public void onAdLoaded() {
            game.print("onAdLoaded");
        }

        @Override
        public void onAdShown() {
            game.print("onAdShown");
        }

        @Override
        public void onAdFailed(String message) {
            game.answer("onAdFailed: " + message);
        }

        @Override
        public void onAdDismissed() {
            game.print("onAdDismissed");
        }

        @Override
        public void onAdClicked() {
            game.print("onAdClicked");
        }
    }
}
