package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the example game under Robolectric, the Android host here, and runs the job named by
 * -Djob=NAME: the main looper runs until the job's callback answers (30 s at most), Activities the
 * SDK starts are started as Android would, and then the result and the texts on screen are printed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleLauncher {

    @Test
    public void run() throws Exception {
        String name = System.getProperty("job", "none");
        ExampleActivity.Job job = ExampleActivity.JOBS.get(name);
        if (job == null) {
            System.out.println("unknown job '" + name + "'; jobs: " + ExampleActivity.JOBS.keySet());
            return;
        }
        List<Activity> started = new ArrayList<>();
        Map<Activity, Activity> callers = new HashMap<>();
        Map<Activity, Integer> requestCodes = new HashMap<>();
        Map<Activity, ActivityController<? extends Activity>> screens = new HashMap<>();
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        started.add(game);
        job.run(game);
        long end = System.currentTimeMillis() + Long.getLong("example.bound", 30_000L);
        while (game.result == null && System.currentTimeMillis() < end) {
            showOnTop(started);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            for (Activity activity : new ArrayList<>(started)) {
                ShadowActivity.IntentForResult forResult = shadowOf(activity).peekNextStartedActivityForResult();
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // Taken only for a screen started here: another app's answer is the job's to give.
                    shadowOf(activity).getNextStartedActivityForResult();
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    Activity caller = top(started);
                    ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, next).setup().windowFocusChanged(true);
                    started.add(screen.get());
                    screens.put(screen.get(), screen);
                    if (forResult != null && forResult.requestCode >= 0) {
                        callers.put(started.get(started.size() - 1), caller);
                        requestCodes.put(started.get(started.size() - 1), forResult.requestCode);
                    }
                }
                // A screen started for a result hands it to its caller when it closes, as on a device.
                if (activity.isFinishing() && callers.containsKey(activity)) {
                    shadowOf(callers.remove(activity)).callOnActivityResult(requestCodes.get(activity),
                            shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
                }
                // A closed screen is destroyed, as on a device.
                if (activity.isFinishing() && screens.containsKey(activity)) {
                    screens.remove(activity).pause().stop().destroy();
                }
            }
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
        System.out.println("result of " + name + ": " + game.result);
        for (View root : windowViews()) {
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            if (!texts.isEmpty()) {
                System.out.println("on screen: " + texts);
            }
        }
    }

    /** The system's running tasks show the newest Activity still open on top, as on a device. */
    private static void showOnTop(List<Activity> started) {
        Activity top = top(started);
        if (top != null) {
            ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
            task.topActivity = top.getComponentName();
            shadowOf(top.getSystemService(ActivityManager.class)).setTasks(List.of(task));
        }
    }

    /** The newest Activity still open. */
    private static Activity top(List<Activity> started) {
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                return started.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static List<View> windowViews() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        return new ArrayList<>((List<View>) views.get(instance));
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
