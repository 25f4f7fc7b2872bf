/*
 * Shows a draggable floating icon over the current activity through WindowManager, with a pop-out
 * menu window and a second "more" menu window. A Timer posts message 1 to the handler every 30 ms
 * after a 1 s delay, and each tick runs the idle timers, the edge hide and restore animations, the
 * drag frame, the slide toward the edge, and the menu open and close steps, in that order. Each of
 * these steps acts only when aniType is in its own state. Touch handling and clicks mostly just
 * change aniType and leave the motion to later ticks. show must run first to create the windows,
 * and destroyAndHide removes them and saves the position that the next show reuses.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.common.util.ListUtils;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconLayout;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMenu;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.layout.GameunionFloatingIconMoreMenu;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps one shared instance through getInstance and also serves as the touch listener that show
 * sets on the icon frame.
 */
@SuppressLint("HandlerLeak")
public class FloatingIconManager implements View.OnTouchListener {

    private final static String TAG = "FloatSdkFloatingIconMgrV2";
    /**
     * Written only inside the synchronized getInstance; volatile makes the reference visible to
     * other threads.
     */
    private static volatile FloatingIconManager instance;
    /**
     * Replaced by each later getInstance call that has a window, so prefs, views and the window
     * service use the newest activity.
     */
    private Context context = null;
    /**
     * Root view added to WindowManager with baseParams; it is null before show and after
     * destroyAndHide, and the handler tick does nothing while it is null or detached.
     */
    private View iconLayout;
    /**
     * Inner view that the edge animations move and that receives touches; its leftMargin is
     * shifted while the icon hides and comes back.
     */
    private View iconFrame;
    /**
     * Built lazily by showMenu on the first open, then reused and only made visible or gone until
     * destroyAndHide.
     */
    private View menuLayout;
    /**
     * Top of the visible display frame, measured in getInstance; it raises the smallest y the icon
     * can be dragged to.
     */
    private int statusBarHeight = 0;
    private WindowManager windowManager = null;
    /**
     * Position of the icon window; with the gravity set in createLayoutParams, x and y are pixel
     * offsets from the top-left corner, and x may be negative.
     */
    private WindowManager.LayoutParams baseParams;
    private WindowManager.LayoutParams menuParams;
    /**
     * Display size in pixels, read in initPosition and cleared in destroyAndHide, so every use
     * checks it for null.
     */
    private Point screenSize = new Point();
    private RotateIconView rotateIcon;
    /**
     * Half of the DensityUtils margin size; the icon rests at x = -edgeOffset on the left and x =
     * screenX - width + edgeOffset on the right, so it overhangs either edge by this amount.
     */
    private int edgeOffset = 0;
    private MenuIconManager menuManager;
    private MenuItemListener menuCallback = null;
    /**
     * -1 lets a menu item click reach the callback; after a click it holds 1 for one second, so
     * further item taps in that second are not forwarded.
     */
    int clickState = -1;
    /**
     * Listener given to both menu managers: actions pass straight to the caller's callback, and
     * item clicks also start closing the menu.
     */
    private final MenuItemListener menuListener = new MenuItemListener() {
        @Override
        public void onMenuActionSelected(int action) {
            SuspendLogger.debug(TAG, "onIconAction ts:" + System.currentTimeMillis());
            if (menuCallback != null) {
                menuCallback.onMenuActionSelected(action);
            }
        }

        @Override
        public void onMenuItemClick(final MenuItemListener.MenuItem item) {
            // Moves an open menu into the closing state for the same side, so the next tick's
            // updateMenuAnimation shuts it.
            if (aniType == 51) {
                aniType = 61;
            } else if (aniType == 52) {
                aniType = 62;
            }

            if (menuCallback != null && clickState == -1) {
                menuCallback.onMenuItemClick(item);
            }
            SuspendLogger.debug(TAG, "onMenuClick ts:" + System.currentTimeMillis() + "----------name:" + item.text);
            clickState = 1;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickState = -1;
                }
            }, 1000L);
            // Opening these two item types also clears the badges on the icon and the items.
            if (item.tag != null && item.tag instanceof FloatMenuItem) {
                FloatMenuItem menuItem = (FloatMenuItem) item.tag;
                if ("float_personal".equals(menuItem.getType())
                        || "float_live".equals(menuItem.getType())) {
                    clearRedPoints();
                }
            }
        }
    };
    /**
     * Alpha most recently animated to; setIconAlpha compares against it, so the once-per-tick
     * calls with an unchanged value do nothing.
     */
    private float currentAlpha = 1f;
    private long lastActiveTime = 0L;
    /**
     * Reset on every tick while no menu is open and again by showMoreMenu, so an open menu closes
     * itself 10 s after it opened or after the more button was used.
     */
    private long menuStartTime = 0L;
    private ImageView fadeImage;
    private View moreMenuLayout;
    private MoreMenuIconManager moreMenuManager;
    private WindowManager.LayoutParams moreMenuParams;
    /**
     * Time of the last accepted icon click; clicks less than 500 ms after it are dropped.
     */
    private long lastClickTime = -1L;
    /**
     * Nesting count of pauses from setPaused; the icon reappears only once it is back to 0.
     */
    private volatile int suspendCount = 0;
    private ImageView redPoint;
    private ImageView badgeImage;
    /**
     * Start time and raw screen points of the current gesture; they are reset to zero after each
     * release.
     */
    private long touchDownTime = 0L;
    private final TouchPoint downPoint = new TouchPoint();
    private final TouchPoint lastPoint = new TouchPoint();
    /**
     * Position kept in memory by saveBasePosition; when set, initPosition prefers it over the
     * stored preference values.
     */
    private Point savedPosition = null;
    // Icon state: 11/12 idle at left/right edge, 21/22 hiding into the edge, 31/32 coming out of the edge,
    // 40 dragged, 51/52 menu opened, 61/62 menu closing.
    private int aniType = 11;
    /**
     * When the icon last entered an idle edge state; updateTimers halves its alpha after 2 s and
     * hides it into the edge after 15 s.
     */
    private long idleStartTime = 0L;

    /**
     * Set once rotateOnEdge has started the hide animation, so later ticks in state 21/22 do not
     * restart it; cleared each time a new hide begins.
     */
    private boolean edgeRotating = false;
    /**
     * False only after slideIconToEdge finishes; restoreFromEdge runs while it is false and sets
     * it back to true, so each hide is restored once.
     */
    private boolean settled = true;
    /**
     * True while doEdgeAnimation is still stepping the icon toward the edge; icon clicks and
     * openMenu wait until it clears.
     */
    private boolean edgeAnimating = false;
    private Timer timer = null;
    private TimerTask timerTask = null;
    private MenuItemListener.MenuItem headerItem = null;
    /**
     * Raw menu list from show; null or empty means no menu, and show then shows nothing.
     */
    private List menuItems = null;
    FloatWindowHelper.FloatInfo floatInfo;
    /**
     * Listener for the more button: it opens the second menu, reports action 4 and logs a
     * statistic.
     */
    private final MenuItemListener moreMenuListener = new MenuItemListener() {
        @Override
        public void onMenuActionSelected(int action) {
            if (menuCallback != null) {
                menuCallback.onMenuActionSelected(action);
            }
        }

        @Override
        public void onMenuItemClick(MenuItemListener.MenuItem item) {
            showMoreMenu();
            onMenuActionSelected(4);
            FloatStatistics.report("360FloatSdk_click_more", SuspendManager.getInstance().getCurrentKey(), context);
        }
    };
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the instance, so the
     * Timer thread's messages run all view and window work on that thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 1) {
                // A pause only fades the icon by alpha, but an icon that was never attached or is
                // not visible makes every tick a no-op.
                if (iconLayout == null || iconLayout.getVisibility() != View.VISIBLE || iconLayout.getParent() == null) {
                    return;
                }
                // Order matters within a tick: updateTimers can switch an idle icon to a hide
                // state, and rotateOnEdge then starts that hide in the same tick.
                updateTimers();
                rotateOnEdge();
                restoreFromEdge();
                // While dragging, the rotating drag view advances one frame per tick, about 33
                // frames per second.
                if (rotateIcon != null && aniType == 40) {
                    rotateIcon.nextFrame();
                }
                doEdgeAnimation();
                openMenu();
                updateMenuAnimation();
            }
            super.handleMessage(message);
        }
    };

    public FloatingIconManager(Context context) {
        this.context = context;
    }
    /**
     * A null activity always gives null. The first call with an activity creates the instance and
     * leaves statusBarHeight at 0. Later calls whose activity has a window measure the status bar
     * from the visible display frame and rebind the context.
     */
    public static synchronized FloatingIconManager getInstance(Activity activity) {
        if ((instance == null) || (activity == null) || (activity.getWindow() == null)) {
            if (activity == null) return null;
            if (instance == null)
                instance = new FloatingIconManager(activity);
            return instance;
        }
        Rect localRect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
        instance.statusBarHeight = localRect.top;
        instance.context = activity;
        return instance;
    }

    private boolean hasMenu() {
        return !ListUtils.isEmpty(menuItems);
    }

    /**
     * Builds the icon layout for floatInfo and looks up its parts by id; the drag view loads its
     * frames and stays hidden until a drag starts.
     */
    private void initViews() {
        iconLayout = new GameunionFloatingIconLayout(context, floatInfo);
        iconFrame = iconLayout.findViewById(ViewIds.ICON_FRAME);
        rotateIcon = (RotateIconView) iconLayout.findViewById(ViewIds.ROTATE_ICON);
        rotateIcon.loadFrames(this);
        stopRotate();
        if (iconLayout != null) {
            fadeImage = (ImageView) iconLayout.findViewById(ViewIds.ICON_IMAGE);
            redPoint = (ImageView) iconLayout.findViewById(ViewIds.RED_POINT);
            badgeImage = (ImageView) iconLayout.findViewById(ViewIds.BADGE_IMAGE);
        }
    }

    private void resetMenuState() {
    }

    /**
     * Fades from the last requested alpha to the new one over 300 ms; fillAfter keeps the final
     * alpha after the animation ends, since the view's own alpha is not changed.
     */
    private void setIconAlpha(float alpha) {
        if ((fadeImage == null) || (currentAlpha == alpha)) return;
        fadeImage.clearAnimation();
        Animation animation = new AlphaAnimation(currentAlpha, alpha);
        currentAlpha = alpha;
        animation.setDuration(300L);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(animation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnimation) {
            }

            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }
        });
        fadeImage.startAnimation(animationSet);
    }

    /**
     * Does nothing while a timer exists. A cancelled java.util.TimerTask cannot be scheduled
     * again, so cancelTimer must null both fields before this can start a fresh pair.
     */
    public void startTimer() {
        if (timerTask == null)
            timerTask = new TimerTask() {
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            };
        if (timer == null) {
            timer = new Timer();
            // First tick after 1 s, then repeated at a fixed delay of 30 ms.
            timer.schedule(timerTask, 1000L, 30L);
        }
    }

    /**
     * Only hides the drag view; aniType is left for the release handling to change.
     */
    private void stopRotate() {
        SuspendLogger.debug(TAG, "stopRotateAnimation");
        if (rotateIcon == null) {
            return;
        } else {
            rotateIcon.setVisibility(View.GONE);
            return;
        }
    }

    /**
     * Enters the drag state 40, in which settleAtEdge on release picks an edge and the tick shows
     * drag frames.
     */
    private void startRotate() {
        SuspendLogger.debug(TAG, "startRotateAnimation");
        if (rotateIcon == null)
            return;
        else {
            aniType = 40;
            rotateIcon.setVisibility(View.VISIBLE);
            return;
        }
    }

    /**
     * Second stage of a hide, started when rotateOnEdge ends: the frame, which that stage placed a
     * full width off its slot, slides one frame width back with an overshoot over 300 ms
     * (rightward for the left edge, leftward for the right).
     */
    private void slideIconToEdge() {
        iconFrame.clearAnimation();

        int imageWidth = iconFrame.getWidth();
        int toX = imageWidth;
        int fromX = 0;
        if (aniType != 21) {
            toX = -imageWidth;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(fromX, toX, 0F, 0F);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(300L);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }

            // Replaces the filled translation with a real margin of 0 at the same place, so later
            // layouts and animations start from the visible position.
            public void onAnimationEnd(Animation paramAnimation) {
                if (iconFrame == null) return;
                FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(iconFrame.getWidth(), iconFrame.getHeight());
                localLayoutParams.gravity = 51;
                localLayoutParams.leftMargin = 0;
                iconFrame.setLayoutParams(localLayoutParams);
                iconFrame.clearAnimation();
                // Arms restoreFromEdge for the next time the icon is brought out.
                settled = false;
            }
        });
        iconFrame.startAnimation(animationSet);
    }

    private boolean isMenuVisible() {
        if (menuManager == null) return false;
        else if (menuManager.getVisibility() == View.VISIBLE) return true;
        else return false;
    }

    /**
     * A gesture is a click only if it lasted at most 200 ms and moved at most 10 px on each axis.
     * Example: down (100,100), up (105,108) after 150 ms is a click; the same points after 250 ms
     * are not.
     */
    private boolean isClick(long touchDownTime, TouchPoint down, TouchPoint last) {
        long cutTime = System.currentTimeMillis() - touchDownTime;
        float cutX = Math.abs(last.x - down.x);
        float cutY = Math.abs(last.y - down.y);
        SuspendLogger.debug(TAG, "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX) + " cutY"
                + String.valueOf(cutY));
        if ((cutTime > 200L) || (cutX > 10.0F)
                || (cutY > 10.0F)) return false;
        else {
            SuspendLogger.debug(TAG, "mMoveAction = ACTION_CLICK");
            return true;
        }
    }

    /**
     * Places the window so the finger sits at its horizontal centre and 80% of its height down.
     * Example: 140×140 icon, finger at (300,500) gives x = 230, y = 388. x is then clamped to
     * 0..screenX - width and y to statusBarHeight - edgeOffset..screen height. It does nothing
     * before the layout has been measured.
     */
    private void moveIconTo(int x, int y) {
        if ((iconLayout == null) || (screenSize == null) || iconLayout.getHeight() <= 0 || iconLayout.getWidth() <= 0) return;
        int maxX = screenSize.x - iconLayout.getWidth();
        baseParams.x = (x - iconLayout.getWidth() / 2);
        baseParams.y = (y - (int) (iconLayout.getHeight() * 0.8f));

        if (baseParams.x > maxX) baseParams.x = maxX;
        else if (baseParams.x < 0) baseParams.x = 0;
        int maxY = screenSize.y;
        int minY = 0 - edgeOffset + statusBarHeight;
        if (baseParams.y > maxY) baseParams.y = maxY;
        else if (baseParams.y < minY) baseParams.y = minY;
        SuspendLogger.debug(TAG, "mBaseParams.x=" + baseParams.x + " mBaseParams.y=" + baseParams.y);
        windowManager.updateViewLayout(iconLayout, baseParams);
    }

    /**
     * From an idle edge state, a horizontal flick of at least 10 px toward that edge within 700 ms
     * switches to the hide state. Example: idle on the left, down at x = 200, finger at x = 150
     * after 300 ms gives state 21. In states 21/22 it keeps returning true while the finger stays
     * on the edge side, so the move is not treated as a drag. It is called on every move as well
     * as on release, so the switch can happen mid-gesture.
     */
    private boolean isEdgeHide(long touchDownTime, TouchPoint downPoints, TouchPoint lastPoint) {
        if ((aniType == 11) || (aniType == 12)) {
            long cutTime = System.currentTimeMillis() - touchDownTime;
            float cutX = Math.abs(lastPoint.x - downPoints.x);
            if (cutX < 10.0F) return false;
            if (aniType == 11) {
                if (lastPoint.x >= downPoints.x) return false;
            } else {
                if (lastPoint.x <= downPoints.x) return false;
            }
            if (cutTime > 700L) return false;
            // Clearing this lets rotateOnEdge start the hide on the next tick.
            edgeRotating = false;
            if (aniType == 11) aniType = 21;
            else aniType = 22;
            SuspendLogger.debug(TAG, "cutTime=" + String.valueOf(cutTime) + " cutX=" + String.valueOf(cutX));
            return true;
        }
        if ((aniType != 21) && (aniType != 22)) return false;
        if (aniType == 21) return lastPoint.x < downPoints.x;
        return lastPoint.x > downPoints.x;
    }

    /**
     * In a hidden state, any horizontal movement away from that edge switches to the coming-out
     * state 31/32. In those states it always returns true, so further movement in the same gesture
     * is not a drag.
     */
    private boolean isEdgeShow(long touchDownTime, TouchPoint downPoints, TouchPoint lastPoint) {
        if ((aniType == 31) || (aniType == 32)) return true;
        if ((aniType == 21) || (aniType == 22)) {
            if (aniType == 21) {
                if (lastPoint.x <= downPoints.x) return false;
            } else {
                if (lastPoint.x >= downPoints.x) return false;
            }
            if (aniType == 21) aniType = 31;
            else aniType = 32;
            return true;
        }
        return false;
    }

    /**
     * Called for each move that counts as a drag: full opacity, drag state, and the window follows
     * the finger.
     */
    private void onTouchMove() {
        setIconAlpha(1.0F);
        startRotate();
        moveIconTo((int) lastPoint.x, (int) lastPoint.y);
    }

    /**
     * After a drag release, picks the nearer edge; doEdgeAnimation then moves the icon there.
     * Example: screen 1080, width 140, x = 500: the gap to the right is 1080 - 500 - 140 = 440 and
     * 500 > 440, so it chooses right (12); at x = 400 it chooses left.
     */
    private void settleAtEdge() {
        if ((baseParams == null) || (iconLayout == null) || (screenSize == null) || (aniType != 40)) return;
        int width = iconLayout.getWidth();
        int screenX = screenSize.x;
        int leftEdgeX = 0 - edgeOffset;
        int rightEdgeX = screenX - width + edgeOffset;
        if (baseParams.x == leftEdgeX) {
            aniType = 11;
            return;
        } else if (baseParams.x == rightEdgeX) {
            aniType = 12;
            return;
        } else {
            int currentX = baseParams.x;
            aniType = 11;
            if (currentX > screenX - currentX - width) {
                aniType = 12;
            }
            return;
        }
    }

    /**
     * After the 500 ms debounce and the edge-slide check, it reports the click. A hidden icon
     * starts coming out, and the end of that animation opens the menu. An idle icon with a menu
     * starts opening it, and a visible open menu starts closing. Other states change nothing.
     */
    private void onIconClick() {
        SuspendLogger.debug(TAG, "doIconClick mAniType: " + aniType + " mDoEdgeAni: " + edgeAnimating + " has menu: " + hasMenu());
        long cn = System.currentTimeMillis();
        if (cn - lastClickTime < 500L) {
            Logger.log(TAG, "doIconClick click too frequently, return!");
            return;
        }
        lastClickTime = cn;
        // lastClickTime is already updated, so a click dropped during the slide still starts a new
        // 500 ms window.
        if (edgeAnimating)
            return;
        FloatStatistics.report("360FloatSdk_click_view", SuspendManager.getInstance().getCurrentKey(), this.context);
        HashMap<String, String> map = new HashMap<>();
        map.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
        ActionReporter.onEvent(context, "360sdk_support_base_floaticon_click", map);
        ActionReporter.onEvent(context, EventKeys.FLOAT_ICON_CLICK, map);
        if (aniType == 21) {
            aniType = 31;
            setIconAlpha(1.0F);
        } else if (aniType == 22) {
            aniType = 32;
            setIconAlpha(1.0F);
        } else if (hasMenu() && (aniType == 11)) {
            aniType = 51;
            notifyAction(1);
        } else if (hasMenu() && (aniType == 12)) {
            aniType = 52;
            notifyAction(1);
        } else if (hasMenu() && (aniType == 51) && isMenuVisible()) {
            aniType = 61;
            notifyAction(2);
        } else if (hasMenu() && (aniType == 52) && isMenuVisible()) {
            aniType = 62;
            notifyAction(2);
        }
        SuspendLogger.debug(TAG, "after icon click mAniType: " + aniType);
    }

    private void notifyAction(int action) {
        Logger.log(TAG, "action: ", action, " mCallback is null: ", (menuCallback == null));
        if (menuCallback != null)
            menuCallback.onMenuActionSelected(action);
    }

    /**
     * Reads the screen size and window service, creates baseParams, picks the starting position,
     * then starts the timer, builds the views and refreshes the badge.
     */
    private void initPosition() {
        // The icon window is a square of the DensityUtils menu size.
        edgeOffset = DensityUtils.getMarginSize(context) / 2;
        DisplayMetrics localDisplayMetrics = context.getResources().getDisplayMetrics();
        if (screenSize == null) {
            screenSize = new Point();
        }
        screenSize.x = localDisplayMetrics.widthPixels;
        screenSize.y = localDisplayMetrics.heightPixels;
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        baseParams = createLayoutParams();

        baseParams.width = baseParams.height = DensityUtils.getMenuSize(context);
        int x, y;
        // -edgeOffset is the resting x at the left edge and also the fallback for any out-of-range
        // coordinate.
        int tempX = 0 - edgeOffset;
        if (savedPosition == null) {
            x = FloatPrefs.getIconX(context);
            y = FloatPrefs.getIconY(context);
            //如果x，y保存的位置非法，则设置为默认位置
            if (x <= 0 && y <= 0) {
                // Default spot on the left edge, 80 dp below the status bar. Example: status bar
                // 60, edgeOffset 10, 80 dp = 240 px gives y = 290.
                baseParams.x = tempX;
                y = statusBarHeight + tempX + DisplayUtils.dip2px(context, 80.0F);
            } else {
                baseParams.x = x;
            }
        } else {
            baseParams.x = savedPosition.x;
            y = savedPosition.y;
        }
        baseParams.y = y;

        // Values off the current screen, for example x = 2000 after rotating to a 1080-wide
        // screen, fall back to -edgeOffset; y uses the same fallback.
        if (baseParams.x < tempX || baseParams.x > screenSize.x)
            baseParams.x = tempX;

        if (baseParams.y < tempX || baseParams.y > screenSize.y)
            baseParams.y = tempX;
        startTimer();
        initViews();
        showRedPoint(SuspendManager.getInstance().getCurrentKey());
    }

    @SuppressLint("NewApi")
    private void fadeIcon(boolean alpha) {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        } else if (iconLayout != null) {
            if (alpha) {
                iconLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (iconLayout == null || suspendCount > 0) return;
                        startTimer();
                        iconLayout.setAlpha(1F);
                        if (menuLayout != null)
                            menuLayout.setAlpha(1F);
                        if (moreMenuLayout != null)
                            moreMenuLayout.setAlpha(1F);
                    }
                }, 1000);
            } else {
                cancelTimer();
                iconLayout.setAlpha(0F);
                if (menuLayout != null)
                    menuLayout.setAlpha(0F);
                if (moreMenuLayout != null)
                    moreMenuLayout.setAlpha(0F);
            }
        }
    }

    /**
     * First stage of a hide: over 400 ms the frame turns two full circles and slides one frame
     * width off the side, decelerating. edgeRotating makes it run once per hide.
     */
    private void rotateOnEdge() {
        if (((aniType != 21) && (aniType != 22)) || edgeRotating
                || (iconFrame == null) || (baseParams == null) || (screenSize == null) || windowManager == null || iconLayout == null) return;
        setIconAlpha(1.0F);
        edgeRotating = true;
        iconFrame.clearAnimation();
        int toX, fromDegree, toDegree;
        if (aniType == 21) {
            toX = 0 - iconFrame.getWidth();
            fromDegree = 0;
            toDegree = -720;
        } else {
            toX = iconFrame.getWidth();
            fromDegree = 0;
            toDegree = 720;
        }
        RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(400L);
        TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, toX, 0.0F, 0.0F);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(400L);
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }

            // Moves the window so that about 43% of its width stays on screen. Example: width 140
            // gives imageX = 60; on the left x = -80, on the right x = screenX - 60. It puts the
            // frame a full width off its slot, dims it to half alpha, and lets slideIconToEdge
            // bring it back into the visible strip.
            public void onAnimationEnd(Animation paramAnimation) {
                if ((iconLayout == null) || (iconFrame == null) || (screenSize == null) || (baseParams == null) || windowManager == null) return;
                int width = iconLayout.getWidth();
                int screenX = screenSize.x;
                int imageX = (int) (width * 0.42857143F);
                setIconAlpha(0.5F);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconFrame.getWidth(), iconFrame.getHeight());
                layoutParams.gravity = 51;
                if (aniType == 21) {
                    baseParams.x = 0 - (width - imageX);
                    layoutParams.leftMargin = 0 - width;
                } else {
                    baseParams.x = screenX - imageX;
                    layoutParams.leftMargin = width;
                }
                iconFrame.setLayoutParams(layoutParams);
                windowManager.updateViewLayout(iconLayout, baseParams);
                slideIconToEdge();
            }
        });
        iconFrame.startAnimation(animationSet);
    }

    /**
     * In an idle edge state, moves the window 20 px per tick toward its resting x, and clamps the
     * last step so it lands exactly there. Example: edgeOffset 10, x = 100 on the left: 80, 60,
     * 40, 20, 0, then -20 clamped to -10, which takes six ticks. edgeAnimating stays true until x
     * equals the resting value.
     */
    private void doEdgeAnimation() {
        if ((aniType == 11) || (aniType == 12)) {
            if ((baseParams == null) || (screenSize == null) || windowManager == null || iconLayout == null) {
                edgeAnimating = false;
                return;
            }
            int width = iconLayout.getWidth();
            int screenX = screenSize.x;
            int leftEdgeX = 0 - edgeOffset;
            int rightEdgeX = screenX - width + edgeOffset;
            if (baseParams.x == leftEdgeX) {
                edgeAnimating = false;
                return;
            } else if (baseParams.x == rightEdgeX) {
                edgeAnimating = false;
                return;
            } else {
                edgeAnimating = true;
                SuspendLogger.debug(TAG, "doEdgeAnimation");
                switch (aniType) {
                    case 11:
                        baseParams.x -= 20;
                        if (baseParams.x < leftEdgeX) baseParams.x = leftEdgeX;
                        break;
                    case 12:
                        baseParams.x += 20;
                        if (baseParams.x > rightEdgeX) baseParams.x = rightEdgeX;
                        break;
                    default:
                        break;
                }
                windowManager.updateViewLayout(iconLayout, baseParams);
                return;
            }
        }
        edgeAnimating = false;
    }

    /**
     * In the closing states, each tick calls prepareAnimation and then expand (left side, 61) or
     * collapse (right side, 62) on the menu manager. When that call returns true, the menus are
     * hidden and the icon returns to the idle state on its side.
     */
    private void updateMenuAnimation() {
        if (((aniType != 61) && (aniType != 62)) || !hasMenu()) return;

        if ((menuManager != null) && (menuManager.getVisibility() == View.VISIBLE) && (menuLayout != null)) {
            menuManager.prepareAnimation();
            if (aniType == 61) {
                if (menuManager.expand()) {
                    menuManager.hideMenu();
                    menuLayout.setVisibility(View.GONE);
                    aniType = 11;
                    if (moreMenuManager != null)
                        moreMenuManager.hideMenu();
                    if (moreMenuLayout != null)
                        moreMenuLayout.setVisibility(View.GONE);
                }
            } else {
                if (menuManager.collapse()) {
                    menuManager.hideMenu();
                    menuLayout.setVisibility(View.GONE);
                    aniType = 12;
                    if (moreMenuManager != null)
                        moreMenuManager.hideMenu();
                    if (moreMenuLayout != null)
                        moreMenuLayout.setVisibility(View.GONE);
                }
            }
        }
        // The second menu is stepped with the same calls and only hidden when its own call returns
        // true; it never changes aniType.
        if ((moreMenuManager != null) && (moreMenuManager.getVisibility() == View.VISIBLE) && (moreMenuLayout != null)) {
            moreMenuManager.prepareAnimation();
            boolean anim = false;
            if (aniType == 61) {
                anim = moreMenuManager.expand();
            } else {
                anim = moreMenuManager.collapse();
            }
            if (anim) {
                moreMenuManager.hideMenu();
                moreMenuLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The release is tested as a click first, then as an edge hide, an edge show, and finally the
     * end of a drag; a release that fits none of them leaves the state as it was.
     */
    private void onTouchUp() {
        stopRotate();
        SuspendLogger.debug(TAG, "onTouchUp");

        if (isClick(touchDownTime, downPoint, lastPoint)) {
            SuspendLogger.debug(TAG, "mMoveAction = ACTION_CLICK");
            onIconClick();
        } else if (isEdgeHide(touchDownTime, downPoint, lastPoint)) {
            SuspendLogger.debug(TAG, "mMoveAction = ANI_HIDE_EDGE_LEFT ANI_HIDE_EDGE_RIGHT");
        } else if (isEdgeShow(touchDownTime, downPoint, lastPoint)) {
            SuspendLogger.debug(TAG, "mMoveAction = ANI_SHOW_EDGE_LEFT ANI_SHOW_EDGE_RIGHT");
        } else if (aniType == 40) {
            SuspendLogger.debug(TAG, "mAniType == ANI_MOVE");
            settleAtEdge();
        }
    }

    /**
     * True only when the stored flash count is positive and no icon url is known; here it only
     * feeds a debug log.
     */
    protected boolean isShowFlash() {
        if (context == null) return false;

        int flash = FloatPrefs.getFlashCount(context);
        SuspendLogger.debug(TAG, "[isShowFlash] flash=" + flash);
        if (flash <= 0) {
            return false;
        } else if (floatInfo == null || floatInfo != null && TextUtils.isEmpty(floatInfo.iconUrl)) {
            SuspendLogger.debug(TAG, (floatInfo != null && TextUtils.isEmpty(floatInfo.iconUrl) ? "[isShowFlash] TextUtils.isEmpty(mFloatInfos.mFloatIconUrl)==true"
                    : "[isShowFlash] mFloatIconUrl==null"));
            return true;
        } else {
            SuspendLogger.debug(TAG, "[isShowFlash] mFloatIconUrl=" + floatInfo.iconUrl);
            return false;
        }
    }

    /**
     * Any current icon is removed first, and destroyAndHide saves its position, so the new icon
     * comes back in the same place. An empty items list therefore just removes the icon.
     */
    public void show(List items, MenuItemListener.MenuItem userInfo, MenuItemListener listener, FloatWindowHelper.FloatInfo info) {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }
        Logger.log(TAG, "init show float icon entry!");
        floatInfo = info;
        if (iconLayout != null) {
            destroyAndHide();
        }
        // Uses the same class lock as destroyAndHide, so building and tearing down the windows do
        // not interleave.
        synchronized (FloatingIconManager.class) {
            if (ListUtils.isEmpty(items)) return;
            resetMenuState();
            SuspendLogger.debug(TAG, "menu size=" + items.size());
            menuItems = items;
            menuCallback = listener;
            headerItem = userInfo;
            initPosition();
            if (screenSize == null) screenSize = new Point();
            if (baseParams == null) baseParams = createLayoutParams();
            // The starting side is the half of the screen that x is in. Example: width 1080, x =
            // 540 is left (11), x = 541 is right (12).
            if (baseParams.x <= screenSize.x / 2) aniType = 11;
            else aniType = 12;
            // The window is added only when the activity's decor view already has a window token;
            // otherwise a toast is shown, and the ticks stay idle because the icon has no parent.
            if (context != null && context instanceof Activity && ((Activity) context).getWindow().getDecorView().getWindowToken() != null)
                windowManager.addView(iconLayout, baseParams);
            else
                ToastUtils.show(context, "由于activity初始化未完成，导致浮窗无法显示");
            if (iconFrame != null) iconFrame.setOnTouchListener(this);
            SuspendLogger.debug(TAG, "float show finished. mAniType: " + aniType);
            return;
        }
    }

    /**
     * The first call builds the menu window once, as wide as the menu's measured width plus the
     * frame width and as tall as the frame, with its manager still gone so that openMenu will lay
     * it out. Later calls only make the existing layout visible.
     */
    private void showMenu() {
        if ((iconFrame != null) && (menuParams == null) && (menuLayout == null)) {
            menuParams = createLayoutParams();
            menuLayout = new GameunionFloatingIconMenu(context);
            menuManager = (MenuIconManager) menuLayout.findViewById(ViewIds.MENU_CONTAINER);
            menuManager.setVisibility(View.GONE);
            menuManager.setData(this, menuItems, headerItem, menuListener, moreMenuListener);
            int width = menuManager.measureWidth(iconFrame.getHeight(), iconFrame.getWidth());
            menuParams.width = (width + iconFrame.getWidth());
            menuParams.height = iconFrame.getHeight();
            windowManager.addView(menuLayout, menuParams);
            return;
        }
        if (menuLayout != null) {
            menuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The timestamps start at the first tick. Any non-idle state restarts the idle clock, so the 2
     * s dimming and the 15 s hide count from the return to idle. A menu open for 10 s moves to its
     * closing state and reports action 3.
     */
    private void updateTimers() {
        if (idleStartTime == 0L) idleStartTime = System.currentTimeMillis();
        if (menuStartTime == 0L) menuStartTime = System.currentTimeMillis();
        if (lastActiveTime == 0L) lastActiveTime = System.currentTimeMillis();

        if ((aniType == 11) || (aniType == 12)) {
            long curTS = System.currentTimeMillis();
            if ((curTS - idleStartTime) >= 15000) {
                edgeRotating = false;
                if (aniType == 11) aniType = 21;
                else if (aniType == 12) aniType = 22;
            }
            if ((curTS - idleStartTime) >= 2000) setIconAlpha(0.5F);
        } else {
            idleStartTime = System.currentTimeMillis();
            lastActiveTime = System.currentTimeMillis();
        }

        if (((aniType == 51) || (aniType == 52)) && hasMenu()) {
            if ((System.currentTimeMillis() - menuStartTime) >= 10000) {
                if (aniType == 51) aniType = 61;
                else if (aniType == 52) aniType = 62;
                else return;
                notifyAction(3);
            }
        } else menuStartTime = System.currentTimeMillis();
    }


    /**
     * Runs each tick in states 51/52 but returns once the menu manager is visible, so the setup
     * below happens once per opening. A left menu starts at the icon's x. A right menu is
     * right-aligned to screenX + edgeOffset; for example, screen 1080, menu width 500, edgeOffset
     * 10 gives x = 590. y sits 7 dp below the icon's y.
     */
    private void openMenu() {
        if (edgeAnimating) return;
        if (((aniType != 51) && (aniType != 52)) || !hasMenu())
            return;
        if ((baseParams == null) || (windowManager == null) || (iconFrame == null) || (screenSize == null)) return;

        showMenu();
        if ((menuManager == null) || (menuManager.getVisibility() == View.VISIBLE)) {
            return;
        }
        Logger.log(TAG, "begin open menu animation!");
        notifyAction(5);

        setIconAlpha(1.0F);
        int menuXOffset = 0;
        if (aniType == 51) {
            menuParams.x = baseParams.x;
        } else {
            menuParams.x = screenSize.x - menuParams.width + edgeOffset;
        }
        int menuYOffset = 0;
        if (context != null) {
            menuYOffset = DisplayUtils.dip2px(context, 7.0F);
        }
        menuParams.y = baseParams.y + menuYOffset;
        menuLayout.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(menuLayout, menuParams);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = 51;
        layoutParams.leftMargin = menuXOffset;
        layoutParams.topMargin = 0;
        menuManager.setLayoutParams(layoutParams);
        menuManager.layoutMenu(aniType);
        if (aniType == 51) {
            menuManager.layoutItemsForward();
        } else {
            menuManager.layoutItemsBackward();
        }

        // Opening the menu clears the stored red-point flag for the current key as well as the
        // badges on screen.
        try {
            FloatPrefs.setRedPoint(context, SuspendManager.getInstance().getCurrentKey(), false);
        } catch (RemoteException e) {
            SuspendLogger.error(TAG, e);
        }

        clearRedPoints();
        return;
    }

    /**
     * Runs once per hide in the coming-out states. It jumps the window back to its resting edge x
     * and offsets the frame so the strip that was visible stays put. It then turns the frame half
     * a circle and slides it out over 500 ms with an overshoot. Example: width 140, visibleWidth
     * 40, on the left the margin is -100 and the frame slides +100.
     */
    private void restoreFromEdge() {
        if (((aniType != 31) && (aniType != 32)) || settled) return;
        setIconAlpha(1.0F);
        int leftMargin;
        int toX;
        float fromDegree, toDegree;
        settled = true;
        iconFrame.clearAnimation();
        int width = iconLayout.getWidth();
        int screenX = screenSize.x;
        int visibleWidth = (int) (width * 0.2857143F);
        if (aniType == 31) {
            baseParams.x = 0 - edgeOffset;
            leftMargin = 0 - (width - visibleWidth);
            toX = width - visibleWidth;
            fromDegree = 180.0F;
            toDegree = 360.0F;
        } else {
            baseParams.x = screenX - width + edgeOffset;
            leftMargin = width - visibleWidth;
            toX = 0 - (width - visibleWidth);
            fromDegree = -180.0F;
            toDegree = -360.0F;
        }
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(iconFrame.getWidth(), iconFrame.getHeight());
        layoutParams.gravity = 51;
        layoutParams.leftMargin = leftMargin;
        iconFrame.setLayoutParams(layoutParams);
        windowManager.updateViewLayout(iconLayout, baseParams);
        final RotateAnimation rotateAnimation = new RotateAnimation(fromDegree, toDegree, RotateAnimation.RELATIVE_TO_SELF, 0.5F,
                RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        rotateAnimation.setDuration(500L);

        final TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, toX, 0.0F, 0.0F);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(500L);

        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(rotateAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setFillAfter(true);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationRepeat(Animation paramAnimation) {
            }

            public void onAnimationStart(Animation paramAnimation) {
            }

            // At the end a coming-out state becomes the open-menu state for its side, so bringing
            // the icon out leads straight into opening the menu; if the icon is already idle
            // again, the frame is left alone.
            public void onAnimationEnd(Animation paramAnimation) {
                if (iconFrame == null)
                    return;
                if ((aniType == 12) || (aniType == 11))
                    return;
                if (aniType == 31) {
                    aniType = 51;
                } else if (aniType == 32) {
                    aniType = 52;
                }
                iconFrame.clearAnimation();
                layoutParams.leftMargin = 0;
                iconFrame.setLayoutParams(layoutParams);
            }
        });
        iconFrame.startAnimation(animationSet);
    }

    /**
     * Refreshes the item badges. While the menu is open, it clears the stored flag instead of
     * showing anything. Otherwise the icon dot appears only for a non-empty code whose stored flag
     * is set, and two statistics events are sent.
     */
    public void showRedPoint(String code) {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }
        if (menuManager != null) {
            menuManager.showItemRedPoints();
        }
        if (moreMenuManager != null) {
            moreMenuManager.showItemRedPoints();
        }

        try {
            boolean menuExpanded = aniType == 51 || aniType == 52;
            if (menuExpanded) {
                FloatPrefs.setRedPoint(context, code, false);
                return;
            }

            if (TextUtils.isEmpty(code) || !FloatPrefs.hasRedPoint(context, code))
                return;

            if (null != redPoint) {
                redPoint.setVisibility(View.VISIBLE);
            }

            if (null != context) {
                HashMap<String, String> map = new HashMap<>();
                map.put("iconurl", floatInfo != null ? floatInfo.iconUrl : "");
                ActionReporter.onEvent(context, "360sdk_support_floaticon_red_point", map);
                ActionReporter.onEvent(context, "360sdk_support_floaticon_red_point_total", map);
            }

            SuspendLogger.debug(TAG, "[showRedPoint] flash=" + isShowFlash());
        } catch (RemoteException e) {
            SuspendLogger.error(TAG, e);
        }
    }

    /**
     * Nulls both objects so that startTimer creates new ones rather than reusing a cancelled task.
     */
    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    /**
     * Pauses nest. Example: pause, pause, resume leaves the count at 1 and the icon hidden; a
     * second resume brings it to 0 and the icon fades back after 1 s. A count below zero is reset
     * when the next pause arrives.
     */
    public void setPaused(boolean paused) {
        if (paused) {
            if (suspendCount < 0) suspendCount = 0;
            suspendCount++;
            fadeIcon(false);
        } else {
            suspendCount--;
            if (suspendCount <= 0) {
                fadeIcon(true);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return false;
        }
        boolean result = false;
        // Masking with ACTION_MASK drops the pointer index bits, so multi-touch variants of the
        // same action still match the cases.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                downPoint.x = event.getRawX();
                downPoint.y = event.getRawY();
                lastPoint.x = event.getRawX();
                lastPoint.y = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                lastPoint.x = event.getRawX();
                lastPoint.y = event.getRawY();
                // A move counts as a drag only once it exceeds the click limits, no menu is open,
                // and it is not an edge flick; the edge checks may change aniType as a side effect
                // here.
                if (!isClick(touchDownTime, downPoint, lastPoint) && !isMenuVisible() && !isEdgeHide(touchDownTime, downPoint, lastPoint) && !isEdgeShow(touchDownTime, downPoint, lastPoint))
                    onTouchMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPoint.x = event.getRawX();
                lastPoint.y = event.getRawY();

                onTouchUp();
                // Clears the gesture data so the next ACTION_DOWN starts from a fresh time and
                // fresh points.
                touchDownTime = 0L;
                downPoint.x = downPoint.y = lastPoint.x = lastPoint.y = 0.0F;
                break;

        }
        return result;
    }

    /**
     * Saves the position while baseParams still exists, removes all three windows, and then resets
     * the view and animation state even if removal threw. aniType, suspendCount, savedPosition,
     * menuItems and the callback are kept.
     */
    public void destroyAndHide() {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }
        SuspendLogger.debug(TAG, "destroyAndHide");

        synchronized (FloatingIconManager.class) {
            saveBasePosition();
            if (timer != null) timer.cancel();
            try {
                if (null != rotateIcon) {
                    rotateIcon.release();
                }
                if (moreMenuLayout != null) windowManager.removeView(moreMenuLayout);
                if (menuLayout != null) windowManager.removeView(menuLayout);
                if (iconLayout != null && null != windowManager) {
                    windowManager.removeView(iconLayout);
                }
            } catch (Throwable e) {
                e.printStackTrace();
                SuspendLogger.error(TAG, e);
            }
            menuLayout = null;
            iconLayout = null;
            iconFrame = null;
            rotateIcon = null;
            menuManager = null;
            baseParams = null;
            menuParams = null;
            windowManager = null;
            screenSize = null;
            iconLayout = null;
            timer = null;
            timerTask = null;
            edgeRotating = false;
            settled = true;
            currentAlpha = 1f;
            idleStartTime = 0L;
            menuStartTime = 0L;
            lastActiveTime = 0L;
            headerItem = null;
            moreMenuLayout = null;
            moreMenuManager = null;
            moreMenuParams = null;
            return;
        }
    }

    /**
     * Restarts the 10 s menu clock, then places the second menu directly under the first, or above
     * it if two menu heights would pass the screen bottom. Example: menu y 1700, height 140,
     * screen height 1920: 1700 + 280 > 1920, so y = 1560. On the right side it is right-aligned
     * like the first menu.
     */
    private void showMoreMenu() {
        menuStartTime = System.currentTimeMillis();
        if ((windowManager == null) || (screenSize == null) || (menuParams == null)) return;

        createMoreMenu();
        if ((moreMenuManager == null) || (moreMenuManager.getVisibility() == View.VISIBLE))
            return;

        int moreMenuWidth = moreMenuManager.measureWidth(iconFrame.getHeight(), iconFrame.getWidth());
        moreMenuParams.width = (moreMenuWidth + iconFrame.getWidth());
        moreMenuParams.x = menuParams.x;
        if (menuParams.y + menuParams.height * 2 > screenSize.y) {
            moreMenuParams.y = (menuParams.y - menuParams.height);
        } else {
            moreMenuParams.y = (menuParams.y + menuParams.height);
        }
        if ((aniType == 52) || (aniType == 12)) {
            moreMenuParams.x = screenSize.x - moreMenuParams.width + edgeOffset;
        }
        moreMenuLayout.setVisibility(View.VISIBLE);
        windowManager.updateViewLayout(moreMenuLayout, moreMenuParams);
        FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        localLayoutParams.gravity = 51;
        localLayoutParams.leftMargin = 0;
        localLayoutParams.topMargin = 0;
        moreMenuManager.setLayoutParams(localLayoutParams);
        moreMenuManager.layoutMenu(aniType);
        if (aniType == 51) {
            moreMenuManager.layoutItemsForward();
        } else {
            moreMenuManager.layoutItemsBackward();
        }
    }

    /**
     * Builds the second menu window once, starting with the first menu's size; showMoreMenu sets
     * the width again before showing it.
     */
    private void createMoreMenu() {
        if ((iconFrame == null) || (moreMenuParams != null) || (moreMenuLayout != null) || (menuParams == null)
                || (iconFrame == null)) return;

        moreMenuParams = createLayoutParams();
        moreMenuLayout = new GameunionFloatingIconMoreMenu(context);
        moreMenuManager = (MoreMenuIconManager) moreMenuLayout.findViewById(ViewIds.MENU_CONTAINER);
        moreMenuManager.setVisibility(View.GONE);
        moreMenuManager.setData(this, menuItems, menuListener);
        moreMenuParams.width = menuParams.width;
        moreMenuParams.height = menuParams.height;
        windowManager.addView(moreMenuLayout, moreMenuParams);
    }

    /**
     * Keeps the position both in memory, for the next show in this process, and in prefs, for the
     * next run.
     */
    private void saveBasePosition() {
        if (baseParams == null) {
            return;
        }
        if (savedPosition == null) {
            savedPosition = new Point();
        }
        savedPosition.x = baseParams.x;
        savedPosition.y = baseParams.y;
        FloatPrefs.saveIconX(context, baseParams.x);
        FloatPrefs.saveIconY(context, baseParams.y);
    }

    /**
     * Panel window over the activity that never takes focus and is not touch-modal, so touches
     * outside it go to the app. FLAG_LAYOUT_NO_LIMITS lets it sit partly off screen at negative x.
     * The MATCH_PARENT size is a default that every caller overrides.
     */
    private WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSPARENT);
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.format = PixelFormat.RGBA_8888;
        return layoutParams;
    }

    /**
     * Raw screen coordinates from MotionEvent.getRawX/getRawY, so the window moving under the
     * finger does not shift them.
     */
    public static class TouchPoint {
        public float x = 0.0F;
        public float y = 0.0F;
    }

    /**
     * Hides the badges on the menu items and the icon's dot; the stored flag is untouched here.
     */
    public void clearRedPoints() {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }
        if (menuManager != null) {
            menuManager.hideItemRedPoints();
        }
        if (moreMenuManager != null) {
            moreMenuManager.hideItemRedPoints();
        }
        if (redPoint != null) {
            redPoint.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The back key closes a menu that is open on either side and reports action 2; in any other
     * state it does nothing.
     */
    public void onTouchBack() {
        if (ApkPluggingManager.apkPluginIsWork()) {
            return;
        }
        if (hasMenu() && aniType == 51) {
            aniType = 61;
        } else if (hasMenu() && aniType == 52) {
            aniType = 62;
        } else {
            return;
        }
        notifyAction(2);
    }

    /**
     * The menu's button lies over the icon: a tap on it is a tap on the icon, which closes the
     * open menu.
     */
    public void onMenuClicked() {
        // Goes through the same 500 ms debounce and edge-slide check as a tap on the icon.
        onIconClick();
    }

    /**
     * The second menu's button, under the icon's place: a tap on it closes the menus as the icon
     * does.
     */
    public void onMoreClick() {
        // Also subject to the icon's debounce, so a tap within 500 ms of the previous one is
        // ignored.
        onIconClick();
    }
}
