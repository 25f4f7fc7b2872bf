package example;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.server.StatService;
import stubs.server.StubServer;

/** The stats agent's jobs: the game records its session, pages, events and user, and uploads. */
final class StatJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("stats-session", game -> {
            StubServer server = serve();
            QHStatAgent.init(game);
            QHStatAgent.registerActivity(game.getApplication());
            // The game's screen is rebuilt (paused, then resumed): the agent times it by itself.
            game.recreate();
            uploadLater(game, server, null);
        });
        jobs.put("stats-pages", game -> {
            StubServer server = serve();
            QHStatAgent.init(game);
            QHStatAgent.onResume(game);
            QHStatAgent.onPageStart(game, "level-1");
            QHStatAgent.onPageEnd(game, "level-1", "boss fight");
            QHStatAgent.onPause(game);
            uploadLater(game, server, null);
        });
        jobs.put("stats-events", game -> {
            StubServer server = serve();
            QHStatAgent.init(game);
            QHStatAgent.onError(game);
            HashMap<String, String> map = new HashMap<>();
            map.put("level", "3");
            QHStatAgent.onEvent(game, "start");
            QHStatAgent.onEvent(game, "coins", 20);
            QHStatAgent.onEvent(game, "shop", "sword", 2);
            QHStatAgent.onEvent(game, "boss", map, 1, DataUploadLevel.L1, SamplingPlan.B, "120", AbTestTag.A);
            QHStatAgent.onStatusEvent(game, "sound", "on", 1);
            QHStatAgent.onError(game, "save file unreadable");
            QHStatAgent.onPushEvent(game, "push-7", 1, "gift");
            uploadLater(game, server, () -> {
                Thread worker = new Thread(() -> {
                    throw new IllegalStateException("worker failed");
                });
                worker.start();
                worker.join();
            });
        });
        jobs.put("stats-user", game -> {
            StubServer server = serve();
            QHStatAgent.init(game);
            QHStatAgent.setChannel(game, "store-1");
            QHStatAgent.setUserId(game, "player-9");
            QHStatAgent.setTags(game, "vip");
            QHStatAgent.onEvent(game, "login");
            uploadLater(game, server, null);
        });
        jobs.put("stats-upload", game -> {
            StubServer server = serve();
            QHStatAgent.init(game);
            QHStatAgent.onEvent(game, "tap", 1);
            QHStatAgent.onEvent(game, "tap", 2);
            uploadLater(game, server, () -> game.print("before upload the server has " + StatService.received(server).size() + " request(s)"));
        });
        jobs.put("stats-offline", game -> {
            StubServer offline = serve();
            offline.stop();
            QHStatAgent.init(game);
            QHStatAgent.onEvent(game, "offline-tap");
            new Thread(() -> {
                pause(500);
                QHStatAgent.upload(game);
                game.print("upload with no server: the records stay kept");
                try {
                    uploadLater(game, serve(), null);
                } catch (IOException e) {
                    game.answer("failed: " + e);
                }
            }).start();
        });
    }

    /** Points the agent at the stand-in stats server. */
    private static StubServer serve() throws IOException {
        StubServer server = StubServer.start();
        QHConfig.setServerUrl(server.url() + "/stat");
        return server;
    }

    interface Step {
        void run() throws Exception;
    }

    /** Off the UI thread, once the agent has kept what it was given: runs {@code before}, uploads, prints what the server got. */
    private static void uploadLater(ExampleActivity game, StubServer server, Step before) {
        new Thread(() -> {
            pause(500);
            try {
                if (before != null) {
                    before.run();
                }
                QHStatAgent.upload(game);
                List<String> received = StatService.received(server);
                for (String body : received) {
                    game.print("stats server got: " + body);
                }
                game.answer(received.size() + " request(s) received");
            } catch (Exception e) {
                game.answer("failed: " + e);
            }
        }).start();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
