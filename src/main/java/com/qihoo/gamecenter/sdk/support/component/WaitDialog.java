package com.qihoo.gamecenter.sdk.support.component;

import android.content.Context;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * 支付弹出等待框（单例）
 */
public enum WaitDialog{
    /**
     * Enum singleton: one wait dialog per process. Each show() builds a new PayDialog and replaces
     * the previous one.
     */
    INSTANCE;

    private PayDialog dialog;
    private LoadingView loadingView;

    /**
     * Read when the listeners fire, not captured at show time. Whatever dismiss(callback) or
     * setDismissCallback last stored is the callback that gets notified.
     */
    private OnDismissCallback dismissCallback;

    public interface OnDismissCallback{
        /**
         * 等待框消失时执行的回调方法
         * @param isCancel	true - 表示由返回键或点击消失 ； false - 表示非返回键或点击消失
         */
        void onDismissed(boolean isCancel);
    }

    /**
     * 显示等待框，禁止返回键和取消
     * @param ctx
     * @param msg
     * @return
     */
    public WaitDialog show(Context ctx, CharSequence msg) {
        // Back key and cancel are disabled unless the three-argument form is used.
        return show(ctx, msg, false);
    }

    /**
     * 显示等待框
     * @param ctx
     * @param msg			显示的内容
     * @param cancelable	是否允许使用返回键和取消
     * @return
     */
    public WaitDialog show(Context ctx, CharSequence msg, boolean cancelable)
    {
        // Closes any dialog still on screen before a new one is built. The current callback is
        // passed on, so the old dialog's dismiss reports to it.
        dismiss(dismissCallback);
        dialog = new PayDialog(ctx);
        dialog.initialize(0xFF01);
        // Android's cancel() runs the cancel listener and then dismisses. A back-key cancel
        // therefore reports onDismissed(true) and then onDismissed(false).
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            /**
             * This method will be invoked when the dialog is canceled.
             * @param dialog
             *            The dialog that was canceled will be passed into the method.
             */
            public void onCancel(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismissed(true);
                }
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            /**
             * This method will be invoked when the dialog is dismissed.
             * @param dialog
             *            The dialog that was dismissed will be passed into the method.
             */
            public void onDismiss(DialogInterface dialog) {
                if (dismissCallback != null) {
                    dismissCallback.onDismissed(false);
                }
            }
        });
        // Built for the screen it is shown on and dropped at dismiss. getView() detaches it from
        // a dialog that held it before.
        if (loadingView == null) {
            loadingView = new LoadingView();  //进度条和文字
        }
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(cancelable);
        dialog.setDialogBackground(0);
        dialog.setContent(loadingView.getView(ctx), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // Must follow setContentView, since setMessage also starts the spinner on the view just
        // attached.
        loadingView.setMessage(msg);
        // Returns the singleton so calls can be chained.
        return INSTANCE;
    }

    /**
     * 关闭等待框
     * @param callback 执行的回调方法
     */
    public void dismiss(OnDismissCallback callback) {
        // Does nothing when no dialog is showing; the callback is not stored in that case.
        if (isShowing()) {
            // Stored before dialog.dismiss() so the dismiss listener sees it. Null silences this
            // and every later notification until a callback is set again.
            dismissCallback = callback;
            loadingView.stopSpinner();
            dialog.dismiss();
            // Clearing the fields makes isShowing() false at once, keeps no view of this screen,
            // and lets the next show() start fresh.
            dialog = null;
            loadingView = null;
        }
    }

    /**
     * 关闭等待框
     * @param triggerCallback	是否执行回调方法
     */
    public void dismiss(boolean triggerCallback) {
        // With false, null is stored as the callback.
        dismiss(triggerCallback ? dismissCallback : null);
    }

    public final boolean isShowing() {
        // True only while the current dialog exists and Android reports it as shown.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 关闭等待框
     */
    public void dismiss() {
        // Closes without notifying, and leaves the stored callback null.
        dismiss(false);
    }

    /**
     * 设置关闭等待框的回调方法
     * @param callback
     */
    public void setDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * 等待框的界面
     */
    private class LoadingView {
        private LinearLayout rootLayout;
        private TextView messageView;
        private ImageView spinnerView;
        private ThemeManager imageLoader;

        /**
         * 设置旋转动画
         * @param spinnerView
         */
        private void startSpinner(ImageView spinnerView) {
            imageLoader.applyDrawable(spinnerView, 1073741878);
            // One full turn about the centre every 1000 ms, linear and endless: a steady one
            // revolution per second.
            RotateAnimation spinnerAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            spinnerAnimation.setRepeatCount(Animation.INFINITE);
            spinnerAnimation.setDuration(1000);
            spinnerAnimation.setInterpolator(new LinearInterpolator());
            // setAnimation instead of startAnimation, so the rotation begins when the view is next
            // drawn.
            spinnerView.setAnimation(spinnerAnimation);
        }

        /**
         * 创建等待框的界面
         * @param ctx
         */
        private void buildView(Context ctx) {
            // 进度条所在的布局
            rootLayout = new LinearLayout(ctx);
            imageLoader = ThemeManager.getInstance(ctx);
            rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            rootLayout.setGravity(Gravity.CENTER);//参数指定在容器内元素的位置
            // A floor of 300 x 90 dp keeps the panel full size even for a short message.
            rootLayout.setMinimumWidth(DisplayUtils.dip2px(ctx, 300f));  //最小宽度
            rootLayout.setMinimumHeight(DisplayUtils.dip2px(ctx, 90f));  //最小高度
            imageLoader.applyDrawable(rootLayout, -1073741766);  //进度条所在布局的背景图

            FrameLayout spinnerLayout = new FrameLayout(ctx);
            // Spinner is 25 x 25 dp, with an 8 dp gap before the text.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DisplayUtils.dip2px(ctx, 25f),
                    DisplayUtils.dip2px(ctx, 25f));
            lp.rightMargin = DisplayUtils.dip2px(ctx, 8f);
            spinnerLayout.setLayoutParams(lp);
            // The ring and the spinner fill the same frame. The spinner is added second, so it
            // draws on top.
            ImageView spBackground = new ImageView(ctx);
            spBackground.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            spBackground.setScaleType(ImageView.ScaleType.FIT_XY);
            ThemeManager imgLoader = ThemeManager.getInstance(ctx);
            imgLoader.applyImageDrawable(spBackground, 1073741879);  //旋转条的背景图
            spinnerLayout.addView(spBackground);
            // 进度条
            FrameLayout.LayoutParams spinnerLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            spinnerView = new ImageView(ctx);
            spinnerView.setLayoutParams(spinnerLayoutParams);  //进度条的布局
            spinnerLayout.addView(spinnerView);
            rootLayout.addView(spinnerLayout);
            //显示的消息
            messageView = new TextView(ctx);
            messageView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            messageView.setTextColor(0xff000000);
            messageView.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    DisplayUtils.scaleTextSize(ctx, 13.3f));
            rootLayout.addView(messageView);
        }

        /**
         * 获取等待框的界面
         * @param ctx
         * @return 该对象
         */
        public View getView(Context ctx) {
            if (rootLayout == null) {
                buildView(ctx);
            } else {  // reuse the existing view, detached from its old parent
                // A View can have only one parent, so it is removed from the old dialog before the
                // new one adds it.
                ViewParent parent = rootLayout.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(rootLayout);
                }
            }
            return rootLayout;
        }

        /**
         * 停止旋转动画
         */
        public void stopSpinner() {
            // Does nothing before buildView() has run.
            if (spinnerView == null) {
                return;
            }
            if(spinnerView.getAnimation() != null) {
                spinnerView.getAnimation().reset();
            }
            spinnerView.clearAnimation();
        }

        /**
         * 设置等待框显示的内容
         * @param text
         */
        public void setMessage(CharSequence text) {
            if (messageView != null) {
                messageView.setText(text);
            }
            if (spinnerView != null) {
                // Every call installs a fresh rotation, replacing any running one.
                startSpinner(spinnerView); // rotate spinner
            }
        }
    }

}
