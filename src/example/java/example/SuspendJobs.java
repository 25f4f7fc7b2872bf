package example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.matrix.Matrix2;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SupportService;

/**
 * The floating icon over the game, the personal centre and customer service, each after the
 * player signed in (SignIn) unless the job says otherwise.
 */
final class SuspendJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("personal-centre", game -> {
            // The player's profile, a welfare entry and a new customer service reply at the stand-in.
            post("/float/config?pkg=" + game.getPackageName(), new JSONObject().put("enable", true)
                    .put("new_service_message", true).put("profile", new JSONObject().put("nickname", "勇者小明"))
                    .put("list", new JSONArray().put(new JSONObject().put("key", "newbie").put("title", "新手礼包")
                            .put("description", "登录即领 100 金币").put("action_param", SdkConfig.getServerUrl() + "/float/page/newbie.html")))
                    .toString());
            // The support settings name the page 贴心客服 opens (2057).
            SupportService.publish(SdkConfig.getServerUrl(), "config", "appkey=" + DisplayUtils.getAppKey(game),
                    new JSONObject().put("page_url", SdkConfig.getServerUrl() + "/float/page/service.html").toString()
                            .getBytes(StandardCharsets.UTF_8));
            System.setProperty("example.bound", "60000");
            String[] cells = System.getProperty("cells", "360钱包,我的礼包,贴心客服,活动专区,金币商城,游戏论坛,查看").split(",");
            SignIn.signIn(game, () -> {
                SupportJobs.onScreen(game, centre -> {
                    View root = centre.findViewById(android.R.id.content);
                    game.print("personal centre: " + LoginJobs.texts(root) + ", 贴心客服's new-reply dot "
                            + (root.findViewById(ViewIds.SERVICE_DOT).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
                    // The welfare list lies below the grid: the player scrolls down to it.
                    ListView list = find(root, ListView.class, v -> true);
                    list.setSelection(list.getCount() - 1);
                    SupportJobs.onScreens(game, screen -> {
                        Intent intent = screen.getIntent();
                        game.print("opened " + intent.getIntExtra("function_code", 0) + " " + (intent.hasExtra("page_url")
                                ? intent.getStringExtra("page_url") : intent.getStringExtra("url")) + ": " + LoginJobs.texts(screen.findViewById(android.R.id.content)));
                        screen.finish();
                    });
                    tapCells(game, centre, cells, 0);
                });
                Matrix2.invokeActivity(game, MatrixJobs.code(2081), data -> game.print("2081 callback: " + data));
            });
        });
        jobs.put("personal-signed-out", game -> MatrixJobs.start(game, () -> {
            SupportJobs.onScreen(game, centre -> later(game, 1000, () -> {
                View root = centre.findViewById(android.R.id.content);
                game.print("personal centre: " + LoginJobs.texts(root));
                SupportJobs.onScreen(game, login -> game.answer("点击登录 opened " + login.getIntent().getIntExtra("function_code", 0)
                        + ": " + LoginJobs.texts(login.findViewById(android.R.id.content))));
                click(root, "点击登录");
            }));
            Matrix2.invokeActivity(game, MatrixJobs.code(2081), data -> game.print("2081 callback: " + data));
        }));
        jobs.put("cservice-faq", game -> {
            // The FAQs the feedback stand-in was given.
            get("/feedback/faq?title=" + encode("1. 忘记密码怎么办？") + "&content=" + encode("在登录页点“找回密码”，用绑定的手机找回。"));
            get("/feedback/faq?title=" + encode("2. 充值没有到账怎么办？") + "&content=" + encode("请在“提意见”中留下订单号。"));
            SignIn.signIn(game, () -> {
                SupportJobs.onScreen(game, screen -> later(game, 1000, () -> {
                    View root = screen.findViewById(android.R.id.content);
                    game.print("customer service: " + LoginJobs.texts(root));
                    click(root, "1. 忘记密码怎么办？");
                    game.answer("tapped the first question: " + LoginJobs.texts(root));
                }));
                Matrix2.invokeActivity(game, MatrixJobs.code(2068), data -> game.print("2068 callback: " + data));
            });
        });
        jobs.put("cservice-feedback", game -> SignIn.signIn(game, () -> sendFeedback(game, screen -> {
            game.print("toast: " + ShadowToast.getTextOfLatestToast());
            game.answer("after 提交: " + LoginJobs.texts(screen.findViewById(android.R.id.content)));
        })));
        jobs.put("cservice-questions", game -> SignIn.signIn(game, () -> sendFeedback(game, screen -> {
            View root = screen.findViewById(android.R.id.content);
            // The service replies with a picture.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, picture);
            SupportService.publish(SdkConfig.getServerUrl(), "file", "name=reply.png", picture.toByteArray());
            get("/feedback/reply?user_id=" + SdkConfig.getUserId() + "&tid=1&content=" + encode(System.getProperty("reply",
                    "已为您补发，请查收。截图如下")) + "&atta_url=" + encode(SdkConfig.getServerUrl() + "/stub/support/file/reply.png"));
            // The player comes back to 我的意见.
            click(root, "提意见");
            click(root, "我的意见");
            later(game, 1500, () -> {
                game.print("my questions: " + LoginJobs.texts(root));
                itemClick(root, FEEDBACK);
                later(game, 1500, () -> {
                    game.print("thread: " + LoginJobs.texts(root));
                    itemClick(root, System.getProperty("reply", "已为您补发，请查收。截图如下"));
                    later(game, 1500, () -> {
                        ImageView image = find(root, ImageView.class, v -> v.getDrawable() != null
                                && v.getParent() instanceof ViewGroup && v.getParent().getClass().getSimpleName().equals("ViewAttachmentLayout"));
                        game.print("attachment shown: " + (image == null ? "none" : image.getDrawable().getIntrinsicWidth()
                                + "x" + image.getDrawable().getIntrinsicHeight()));
                        // Back closes the picture, then the thread.
                        screen.onBackPressed();
                        later(game, 1000, () -> {
                            screen.onBackPressed();
                            later(game, 1500, () -> game.answer("back in my questions: " + LoginJobs.texts(root)));
                        });
                    });
                });
            });
        })));
        jobs.put("float-icon", game -> {
            publishFloat(game);
            SignIn.signIn(game, () -> later(game, 1500, () -> {
                View icon = window("GameunionFloatingIconLayout");
                game.print("floating icon over the game at " + position(icon));
                tap(icon);
                later(game, 1500, () -> {
                    game.print("menu: " + labels(window("GameunionFloatingIconMenu")));
                    click(window("GameunionFloatingIconMenu"), "更多");
                    later(game, 1500, () -> game.answer("after 更多, menu: " + labels(window("GameunionFloatingIconMenu"))
                            + ", more menu: " + labels(window("GameunionFloatingIconMoreMenu"))));
                });
            }));
        });
        jobs.put("float-menu", game -> {
            publishFloat(game);
            // Six screens in turn: the job needs a minute.
            System.setProperty("example.bound", "60000");
            String[] items = System.getProperty("items", "个人中心,我的礼包,贴心客服,游戏论坛,设置,360钱包").split(",");
            SignIn.signIn(game, () -> {
                SupportJobs.onScreens(game, screen -> {
                    game.print("opened " + screen.getIntent().getIntExtra("function_code", 0) + " ("
                            + screen.getClass().getSimpleName() + "): " + LoginJobs.texts(screen.findViewById(android.R.id.content)));
                    screen.finish();
                });
                later(game, 1500, () -> openItems(game, items, 0));
            });
        });
        jobs.put("float-drag", game -> {
            publishFloat(game);
            SignIn.signIn(game, () -> later(game, 1500, () -> {
                View icon = window("GameunionFloatingIconLayout");
                game.print("icon at " + position(icon));
                // Dragged to the right half and let go: it settles at the right edge.
                int right = game.getResources().getDisplayMetrics().widthPixels - 20;
                View frame = icon.findViewById(ViewIds.ICON_FRAME);
                touch(frame, MotionEvent.ACTION_DOWN, 20, 300);
                for (int x = 100; x < right; x += 100) {
                    sleep(30);
                    touch(frame, MotionEvent.ACTION_MOVE, x, 500);
                }
                touch(frame, MotionEvent.ACTION_UP, right, 500);
                later(game, 2000, () -> {
                    game.print("let go at x " + right + ": settles at " + position(icon));
                    // A quick swipe toward its edge hides it there.
                    touch(frame, MotionEvent.ACTION_DOWN, right - 100, 500);
                    touch(frame, MotionEvent.ACTION_UP, right, 500);
                    later(game, 2000, () -> {
                        game.print("swiped to the edge: hidden at " + position(icon));
                        tap(icon);
                        later(game, 2000, () -> game.answer("tapped while hidden: out at " + position(icon)
                                + ", menu " + labels(window("GameunionFloatingIconMenu"))));
                    });
                });
            }));
        });
    }

    /** Taps the personal centre's cells[i], then the next; a toast is what the cell answered. */
    private static void tapCells(ExampleActivity game, Activity centre, String[] cells, int i) {
        if (i == cells.length) {
            game.answer("personal centre cells tapped: " + cells.length);
            return;
        }
        ShadowToast.reset();
        if (i == cells.length - 1) {
            game.print("welfare list: " + LoginJobs.texts(find(centre.findViewById(android.R.id.content), ListView.class, v -> true)));
        }
        game.print("tap " + cells[i] + (click(centre.findViewById(android.R.id.content), cells[i]) ? "" : ": not there"));
        later(game, 2500, () -> {
            if (ShadowToast.getTextOfLatestToast() != null) {
                game.print("toast: " + ShadowToast.getTextOfLatestToast());
            }
            tapCells(game, centre, cells, i + 1);
        });
    }

    /** Opens the menu, taps items[i] (through 更多 when it is in the second menu), then the next. */
    private static void openItems(ExampleActivity game, String[] items, int i) {
        if (i == items.length) {
            game.answer("menu items opened: " + items.length);
            return;
        }
        tap(window("GameunionFloatingIconLayout"));
        later(game, 1500, () -> {
            if (!click(window("GameunionFloatingIconMenu"), items[i])) {
                click(window("GameunionFloatingIconMenu"), "更多");
                later(game, 1000, () -> {
                    // 更多 brings the fifth entry back into the menu and opens the second menu.
                    game.print("tap 更多, then " + items[i]);
                    if (!click(window("GameunionFloatingIconMenu"), items[i])) {
                        click(window("GameunionFloatingIconMoreMenu"), items[i]);
                    }
                });
            } else {
                game.print("tap " + items[i]);
            }
            later(game, 4000, () -> openItems(game, items, i + 1));
        });
    }

    static final String FEEDBACK = System.getProperty("text", "充值 6 元后元宝没有到账，订单号 1001");

    /**
     * Opens customer service (2068) on 提意见, types -Dtext and a QQ number, taps 提交, then runs
     * next on the screen once the answer is shown.
     */
    private static void sendFeedback(ExampleActivity game, ScreenStep next) {
        // The spinner selects as Android's does (the form selects -1 when nothing is remembered).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        SupportJobs.onScreen(game, screen -> {
            View root = screen.findViewById(android.R.id.content);
            find(root, EditText.class, v -> true).setText(FEEDBACK);
            find(root, EditText.class, v -> v.getHint() != null && v.getHint().toString().startsWith("请输入")).setText("12345");
            game.print("提意见: " + LoginJobs.texts(root));
            click(root, "提交");
            later(game, 3000, () -> next.run(screen));
        });
        Matrix2.invokeActivity(game, MatrixJobs.code(2068).putExtra("custom_service_default_tab", 1),
                data -> game.print("2068 callback: " + data));
    }

    /** Taps the row of a list that shows text. */
    static void itemClick(View root, String text) {
        View row = find(root, TextView.class, v -> text.contentEquals(v.getText()));
        while (!(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The first shown view of that type under view that the test accepts, or null. */
    static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, test);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The game's float setup at the float stand-in, as its publisher posts it: the icon and six
     * menu entries, each opening its screen with the params the server gives.
     */
    private static void publishFloat(ExampleActivity game) throws Exception {
        String container = "com.qihoo.gamecenter.sdk.activity.ContainerActivity";
        String[][] entries = {{"float_personal", "个人中心", "2081", ""}, {"float_gift", "我的礼包", "2074", ""},
            {"float_service", "贴心客服", "2068", ""}, {"float_bbs", "游戏论坛", "2049", SdkConfig.getServerUrl() + "/forum.html"},
            {"float_set", "设置", "2087", ""}, {"float_wallet", "360钱包", "1030", ""}};
        JSONArray menu = new JSONArray();
        for (String[] e : entries) {
            menu.put(new JSONObject().put("id", String.valueOf(menu.length() + 1)).put("type", e[0]).put("title", e[1])
                    .put("package_name", game.getPackageName()).put("component_package", game.getPackageName())
                    .put("activity_name", container).put("params", new JSONObject().put("function_code", Integer.parseInt(e[2]))
                            .put("page_url", e[3]).toString()));
        }
        post("/float/config?pkg=" + game.getPackageName(), new JSONObject().put("enable", true).put("red_point", true)
                .put("menu", menu).toString());
    }

    static void get(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + path).openConnection();
        try {
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException(path + ": " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }

    static String encode(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    static void post(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(SdkConfig.getServerUrl() + path).openConnection();
        try {
            connection.setDoOutput(true);
            connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
            connection.getOutputStream().close();
            if (connection.getResponseCode() != 200) {
                throw new IllegalStateException(path + ": " + connection.getResponseCode());
            }
        } finally {
            connection.disconnect();
        }
    }

    /** A step of a job, run on the main looper after ms. */
    interface Step {
        void run() throws Exception;
    }

    interface ScreenStep {
        void run(Activity screen) throws Exception;
    }

    static void later(ExampleActivity game, long ms, Step step) {
        game.getWindow().getDecorView().postDelayed(() -> {
            try {
                step.run();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, ms);
    }

    /** The root view of the window of that class on screen, or null. */
    static View window(String className) {
        try {
            for (View view : ExampleLauncher.windowViews()) {
                if (view.getClass().getSimpleName().equals(className) && view.getVisibility() == View.VISIBLE) {
                    return view;
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A window's place on screen. */
    static String position(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        return "x " + params.x + ", y " + params.y;
    }

    /** A quick touch on the icon, as a player taps it. */
    static void tap(View icon) {
        View frame = icon.findViewById(ViewIds.ICON_FRAME);
        touch(frame, MotionEvent.ACTION_DOWN, 30, 300);
        touch(frame, MotionEvent.ACTION_UP, 30, 300);
    }

    static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps the first shown view whose text is text, as a player would; whether there was one. */
    static boolean click(View view, String text) {
        if (view == null || view instanceof ViewGroup && view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.hasOnClickListeners()) {
                    return v.performClick();
                }
            }
            return false;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** The labels of a floating menu's shown items (their icons show, the labels are kept). */
    static String labels(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            out.append('[').append(((TextView) view).getText()).append(']');
        }
        for (int i = 0; view instanceof ViewGroup && view.getVisibility() == View.VISIBLE && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(labels(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
