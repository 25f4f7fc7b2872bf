package example;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's start: the game sets the SDK up in its Activity
 * (ExampleApplication already called Matrix2.initInApplication2), opens SDK screens, sends
 * commands and reports, and ends the SDK.
 */
final class MatrixJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("sdk-init", game -> {
            Matrix2.executeCommand(game, code(2052), data -> game.print("executeCommand before setActivity: " + data));
            Matrix2.invokeActivity(game, code(2087), data -> game.print("invokeActivity before setActivity: " + data));
            start(game, () -> game.answer("initialised"));
        });
        jobs.put("open-settings", game -> start(game, () -> {
            Matrix2.invokeActivity(game, code(2087).putExtra("screen_orientation", false), print(game, "settings"));
            answerLater(game, "settings screen opened");
        }));
        jobs.put("open-web", game -> start(game, () -> {
            String url = System.getProperty("url", SdkConfig.getServerUrl() + "/news.html");
            Matrix2.invokeActivity(game, code(2049).putExtra("page_url", url), print(game, "web page"));
            answerLater(game, "web page opened: " + url);
        }));
        jobs.put("sdk-command", game -> {
            game.print("reportUserEvent before setActivity: " + Matrix2.reportUserEvent(game, new HashMap()));
            start(game, () -> {
                game.print("channel: " + Matrix2.getChannelId(game) + " / " + Matrix2.getChannelName(game)
                        + " code " + Matrix2.getChannelCode(game) + " extra " + Matrix2.getChannelExtra(game));
                game.print("sdk version: " + Matrix2.getSdkVersionName(game) + " (" + Matrix2.getSdkVersionCode(game) + ")");
                HashMap<String, String> event = new HashMap<>();
                event.put("level", "3");
                game.print("reportUserEvent: " + Matrix2.reportUserEvent(game, event));
                game.print("reportRoleEvent: " + Matrix2.reportRoleEvent("1001", "r1", "Knight", "12",
                        "z1", "Zone 1", "300", "2", "Guild", null));
                Matrix2.executeCommand(game, code(2052).putExtra("access_token", "token")
                        .putExtra("qihoo_user_id", "1001"), game::answer);
            });
        });
        jobs.put("login", game -> SignIn.signIn(game, () -> game.answer("signed in as " + SignIn.ACCOUNT)));
        jobs.put("sdk-destroy", game -> start(game, () -> {
            game.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    game.unregisterReceiver(this);
                    game.print("broadcast: " + intent.getAction());
                    Matrix2.invokeActivity(game, code(2087), game::answer);
                }
            }, new IntentFilter("action_matrix_destroyed"));
            Matrix2.destroy(game);
        }));
    }

    static Intent code(int functionCode) {
        return new Intent().putExtra("function_code", functionCode);
    }

    /** Matrix2.setActivity; then runs next once the SDK tells init succeeded (2091). */
    static void start(ExampleActivity game, Runnable next) {
        Matrix2.setActivity(game, new CPCallBackMgr.MatrixCallBack() {
            @Override
            public void execute(Context context, int functionCode, String data) {
                game.print("MatrixCallBack: " + functionCode + " " + data);
                if (functionCode == 2091) {
                    next.run();
                }
            }
        }, true);
    }

    private static IDispatcherCallback print(ExampleActivity game, String what) {
        return data -> game.print(what + " callback: " + data);
    }

    /** The screen stays open for the game's player; the job ends once it is up. */
    private static void answerLater(ExampleActivity game, String text) {
        game.getWindow().getDecorView().postDelayed(() -> game.answer(text), 1500);
    }
}
