/*
 * Shows one system message at a time as a small overlay window at the top-left of the screen, and
 * hides it on a timer, on click or on request. show() gets the WindowManager lazily, builds the
 * float window once and reuses it, replaces any message already on screen, and schedules
 * hideRunnable six seconds later. hide() removes the view, clears showing and passes the message
 * to the OnHideListener. Clicking the window hides it and opens the message list through
 * startContainer().
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessage;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

public class MessageWindowManager {

    private WindowManager windowManager = null;
    private MessageFloatWindow floatWindow = null;
    /**
     * True only between addView in show() and the next hide(), so removeView and the listener
     * callback run once per display.
     */
    private boolean showing = false;
    /**
     * Created on the thread that builds this manager, so the auto-hide runnable runs on that
     * thread's looper.
     */
    private Handler handler = new Handler();
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    /**
     * Uses the application context, so the cached WindowManager is not tied to whichever Activity
     * called show() first.
     */
    private void ensureWindowManager(Context context) {
        if (windowManager == null) {
            windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
    }

    /**
     * FLAG_NOT_FOCUSABLE leaves key input with the window underneath, and FLAG_NOT_TOUCH_MODAL
     * lets touches outside the banner pass through; the caller sets height and gravity.
     */
    private WindowManager.LayoutParams createLayoutParams(Context context) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; // 窗口在键盘之上
        return params;
    }

    /**
     * Does nothing when nothing is shown; a removeView failure is only logged, and the flag is
     * still cleared and the listener still told.
     */
    public void hide() {
        if (showing) {
            try {
                windowManager.removeView(floatWindow);
            } catch (Exception e) {
                Logger.error("MessageWindowManager", e.toString());
            }
            showing = false;
            if (listener != null) {
                listener.onMessageHidden(floatWindow.getMsg());
            }
        }
    }

    /**
     * An earlier message is hidden first, so the listener sees it hidden before the new one is
     * added.
     */
    public void show(Context context, SystemMessage msg) {
        if (showing) {
            hide();
        }
        ensureWindowManager(context);
        if (null == floatWindow) {
            floatWindow = new MessageFloatWindow(context);
            // The click listener is attached only when the window is first created; later calls
            // reuse it.
            floatWindow.setListener(new MessageFloatWindow.MessageClickListener() {
                @Override
                public void onMessageClick(Context context, SystemMessage msg) {
                    hide();
                    // 打开消息列表，并将msg的消息初始展开
                    startContainer(context, msg.expandMsg);
                }
            });
        }
        // Cancels the pending auto-hide from an earlier show so the new message gets the full six
        // seconds.
        handler.removeCallbacks(hideRunnable);
        floatWindow.setMsg(msg);
        WindowManager.LayoutParams params = createLayoutParams(context);
        params.height = DisplayUtils.dpToPx(context, 50.0F);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        windowManager.addView(floatWindow, params);
        showing = true;
        // 6秒后自动隐藏
        handler.postDelayed(hideRunnable, 6 * 1000);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only for non-Activity contexts, because Android requires it
     * to start an activity from one.
     */
    public void startContainer(Context context, String expandMsg) {
        Intent intent = new Intent();
        intent.putExtra("function_code", 2059);
        intent.putExtra("sysmsg_list_expand_msg", expandMsg);
        intent.putExtra("is_in_sdk_call", true);
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private OnHideListener listener;

    public void setListener(OnHideListener listener) {
        this.listener = listener;
    }

    public interface OnHideListener {
        public void onMessageHidden(SystemMessage msg);
    }

}
