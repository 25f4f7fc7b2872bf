/*
 * Pop-up that shows a downloaded ad image of 310x230 dip with a close button in its top-right
 * corner. show(AdInfo) sets the image click handler and works out a cache file named by the MD5 of
 * the picture URL. It displays the dialog right away when that file exists, and otherwise after an
 * AsyncTask download finishes. showAdImage opens the dialog only when the file decodes to a
 * drawable and the owning Activity is not finishing.
 */
package com.qihoo.gamecenter.sdk.pay.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.support.download.FileDownloadTask;

import java.io.File;

/**
 * 支付成功广告弹窗
 */
public class PaySuccAdDialog extends Dialog {

    private Context context;
    private ImageView adImage;
    private LinearLayout contentLayout;
    protected PayResources resLoader;

    public PaySuccAdDialog(Context context) {
        super(context);
        this.context = context;
        resLoader = PayResources.getInstance(context);
        initViews();
    }

    @SuppressLint("RtlHardcoded")
    private void initViews() {
        // A transparent window background leaves only the image and the close button visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        // 当软键盘弹出时，Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // requestFeature has to run before setContentView, which is called at the end of this
        // method.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        FrameLayout frameLayout = new FrameLayout(context);
        // 内容布局
        contentLayout = new LinearLayout(context);
        FrameLayout.LayoutParams contentLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(contentLayoutParams);
        // 添加关闭按钮
        ImageView closeBtn = new ImageView(context);
        FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(
                DisplayUtils.dipToPx(context, 25), DisplayUtils.dipToPx(context, 25));
        // The top and right margins share the same 12 dip value.
        closeLayoutParams.rightMargin = closeLayoutParams.topMargin = DisplayUtils.dipToPx(context, 12);
        closeLayoutParams.gravity = Gravity.TOP | Gravity.RIGHT;
        closeBtn.setLayoutParams(closeLayoutParams);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 310x230
        int width = DisplayUtils.dipToPx(context, 310);
        int hight = DisplayUtils.dipToPx(context, 230);

        adImage = new ImageView(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, hight);
        param.gravity = Gravity.CENTER_HORIZONTAL;
        adImage.setLayoutParams(param);
        adImage.setScaleType(ImageView.ScaleType.FIT_XY);
        contentLayout.addView(adImage, param);

        frameLayout.addView(contentLayout);
        // The close button is added after the content, so it is drawn above the image.
        frameLayout.addView(closeBtn);
        // Gives the close button state-dependent backgrounds from PayResources ids.
        resLoader.setStateBackground(closeBtn, 1073741898, 1073741901, 1073741898);
        setContentView(frameLayout);
    }

    private void showAdImage(String imgPath) {
        DebugLog.print("img path:" + imgPath);
        // createFromPath returns null for a missing or undecodable file, and then the dialog is
        // not shown.
        Drawable drawable = Drawable.createFromPath(imgPath);
        if (drawable != null) {
            adImage.setImageDrawable(drawable);
            // Shows only for an Activity context that is not finishing, so nothing opens over a
            // closing screen.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing()) {
                    DebugLog.log("devlog", "show ad dialog...");
                    show();
                }
            }
        }
    }

    public void show(final AdInfo dataEntity) {
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made while offline are ignored and the dialog stays open.
                if (NetworkUtils.isConnected(context)) {
                    dataEntity.handleClick(context);
                    dismiss();
                }
            }
        });
        // 下载路径
        final String savePath = context.getCacheDir() + "/" + Md5Util.md5(dataEntity.picUrl);
        //下载图片
        FileDownloadTask downloadTask = new FileDownloadTask(context);
        // execute returns at once, so the exists check below does not wait for this download.
        downloadTask.execute(new String[]{dataEntity.picUrl, savePath});
        File f = new File(savePath);
        // A cached file is shown at once, with no second download.
        if (f.exists()) {
            showAdImage(savePath);
        } else {
            //异步执行下载
            final DownloadManager downloadManager = DownloadManager.getInstance(context);
            // onPostExecute runs on the main thread and calls showAdImage whatever the result
            // string is; a failed download leaves no decodable file, so nothing is shown.
            AsyncTask asyncTask = new AsyncTask() {
                @Override
                protected Object doInBackground(Object[] objects) {
                    return download((String[]) objects);
                }

                protected String download(String... params) {
                    String strUrl = DisplayUtils.getArg(0, params);
                    String savePath = DisplayUtils.getArg(1, params);
                    String result = "Url or savePath is null";
                    // With an empty URL or path the task returns the message string and downloads
                    // nothing.
                    if (!TextUtils.isEmpty(strUrl) && !TextUtils.isEmpty(savePath)) {
                        result = downloadManager.download(strUrl, savePath);
                    }
                    return result;
                }

                protected void onDownloaded(String result) {
                    showAdImage(savePath);
                }

                @Override
                protected void onPostExecute(Object s) {
                    onDownloaded((String) s);
                }
            };
            asyncTask.execute(new String[]{dataEntity.picUrl, savePath});
        }
    }
}
