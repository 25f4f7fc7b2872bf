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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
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
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        started.add(game);
        job.run(game);
        long end = System.currentTimeMillis() + Long.getLong("example.bound", 30_000L);
        while (game.result == null && System.currentTimeMillis() < end) {
            showOnTop(started);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            for (Activity activity : new ArrayList<>(started)) {
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    started.add(Robolectric.buildActivity(type, next).setup().windowFocusChanged(true).get());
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
        for (int i = started.size() - 1; i >= 0; i--) {
            if (!started.get(i).isFinishing()) {
                ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
                task.topActivity = started.get(i).getComponentName();
                shadowOf(started.get(i).getSystemService(ActivityManager.class)).setTasks(List.of(task));
                return;
            }
        }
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
