package com.umeng.sdk.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.UnifiedListenerManager;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.umeng.sdk.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InsertAd {
    private AdSlot slot;
    private InsertAdCallback callback;
    private InstallListener installListener;
    private boolean loaded;
    private long adId;
    private AdItem currentAd;
    private Drawable imageDrawable;

    public static HashMap<String, AdItem> installedAds = new HashMap<>();
    private Dialog dialog;
    private ImageView imageView;
    private ImageView closeView;
    private DownloadTask downloadTask;

    public interface InstallListener {
        void onDownloadComplete(AdItem adItem);
    }

    public InsertAd(AdSlot slot, InsertAdCallback callback, InstallListener listener) {
        this.slot = slot;
        this.callback = callback;
        this.installListener = listener;

        adId = (long)SpStore.get("sp_ad_id", 0L);
        context = AppContext.getContext();
    }

    private Context context;
    private ViewGroup nativeRoot;

    static class DownloadHelper {
        private UnifiedListenerManager downloader = new UnifiedListenerManager();

        private DownloadHelper() {
        }

        void cancelTask(int id) {
            downloader.addAutoRemoveListenersWhenTaskEnd(id);
        }

        void startDownload(@NonNull DownloadTask task, @NonNull DownloadListener listener) {
            downloader.enqueueTaskWithUnifiedListener(task, listener);
        }

        private static class InstanceHolder {
            private static final DownloadHelper INSTANCE = new DownloadHelper();
        }

        static DownloadHelper getInstance() {
            return InstanceHolder.INSTANCE;
        }
    }

    public static String getDownloadDir(@NonNull Context context) {
        String rootPath = Environment.getExternalStoragePublicDirectory("df").getPath();
        try {
            String sdcardDirPath = null;
            String sdcardState = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
                File sdcardDir = context.getExternalFilesDir("df");
                if (sdcardDir != null) {
                    sdcardDirPath = sdcardDir.getPath();
                }
            }
            if (TextUtils.isEmpty(sdcardDirPath)) {
                File internalDir = new File(context.getFilesDir(), "df");
                internalDir.mkdirs();
                sdcardDirPath = internalDir.getPath();
            }
            rootPath = sdcardDirPath;
        } catch (Throwable ignored) {
        }
        return rootPath;
    }

    public void showDialog(final Activity activity) {
        dialog = new Dialog(activity, R.style.df_insert_dialog);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onAdDismissed();
                }
            }
        });
        dialog.setCancelable(false);
        if (currentAd.isFullScreen()) {
            dialog.setContentView(R.layout.insert_layout_t);
        }else {
            dialog.setContentView(R.layout.insert_layout_r);
        }

        nativeRoot = (ViewGroup) dialog.findViewById(R.id.native_insert_ad_root);
        imageView = (ImageView) dialog.findViewById(R.id.df_insert_img);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (currentAd.isFullScreen()) {
            if ((boolean)ConfigMap.getConfig().get("isPortrait")) {
                imageView.setMinimumHeight(dm.heightPixels);
            }else {
                imageView.setMinimumWidth(dm.widthPixels);
            }
        }
        imageView.setImageDrawable(imageDrawable);

        closeView = (ImageView) dialog.findViewById(R.id.df_insert_close_icon_img);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        View target = imageView;
        if (currentAd.isFullScreen()) {
            target = nativeRoot;
        }

        target.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AdItem clickedAd = currentAd;
                downloadTask = new DownloadTask.Builder(currentAd.getDownloadUrl(),
                        InsertAd.getDownloadDir(activity),
                        currentAd.getFileName()).setPassIfAlreadyCompleted(false).setMinIntervalMillisCallbackProcess(100).build();
                DownloadHelper.getInstance().startDownload(downloadTask, new DownloadListener() {
                    @Override
                    public void downloadFromBreakpoint(@NonNull DownloadTask task, @NonNull BreakpointInfo info) {

                    }

                    @Override
                    public void connectStart(@NonNull DownloadTask task, int index, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void connectEnd(@NonNull DownloadTask task, int index, int code, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void downloadFromBeginning(@NonNull DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

                    }

                    @Override
                    public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause endCause, @Nullable Exception exception) {
                        if (endCause != EndCause.COMPLETED) {
                            return;
                        }
                        installListener.onDownloadComplete(clickedAd);

                        // 记录
                        installedAds.put(clickedAd.getKey(), clickedAd);

                        // open downloaded file
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = task.getFile();
                        Uri apkUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".DfProvider", file);
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            apkUri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
                        activity.startActivity(intent);
                    }

                    @Override
                    public void fetchStart(@NonNull DownloadTask task, int index, long value) {

                    }

                    @Override
                    public void fetchProgress(@NonNull DownloadTask task, int index, long value) {

                    }

                    @Override
                    public void connectTrialEnd(@NonNull DownloadTask task, int index, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void fetchEnd(@NonNull DownloadTask task, int index, long value) {

                    }

                    @Override
                    public void taskStart(@NonNull DownloadTask task) {
                        Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
                    }
                });
                DownloadHelper.getInstance().cancelTask(downloadTask.getId());

                if (callback != null) {
                    callback.onAdClicked();
                }
                dialog.dismiss();
            }
        });

        dialog.show();

        if (callback != null) {
            callback.onAdShown();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        loaded = false;
        Map<String, Object> params = new HashMap<>();
        params.put("app_id", slot.appId);
        params.put("flavor", ConfigMap.getConfig().get("flavor"));
        params.put("portrait", ConfigMap.getConfig().get("isPortrait"));
        params.put("pid", slot.pid);
        params.put("type", 1);
        params.put("uuid", DeviceInfo.getDeviceUuid());
        params.put("aid", adId);

        HttpRequester.request("https://is.vendor.example/is_v2", params, RequestQueueProvider.getQueue(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.optInt("res_code", 0) == 2) {
                            if (callback != null) {
                                callback.onAdFailed("no ad");
                            }
                            return;
                        }

                        if (response.optInt("res_code", 0) != 1) {
                            Logger.error("load ad fail");
                            if (callback != null) {
                                callback.onAdFailed("invalid request");
                            }
                            return;
                        }

                        currentAd = new AdItem(slot, response);
                        adId = currentAd.getId();
                        SpStore.put("sp_ad_id", adId);

                        Glide.with(AppContext.getContext())
                                .load(currentAd.getImageUrl())
                                .into(new SimpleTarget() {
                                    @Override
                                    public void onResourceReady(Object resource, Transition transition) {
                                        setDrawable((Drawable) resource, transition);
                                    }

                                    @Override
                                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                        if (callback != null) {
                                            callback.onAdFailed("image load fail");
                                        }
                                    }

                                    public void setDrawable(Drawable drawable, Transition<? super Drawable> transition) {
                                        imageDrawable = drawable;
                                        loaded = true;
                                        if (callback != null) {
                                            callback.onAdLoaded();
                                        }
                                    }
                                });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError err) {
                        if (callback != null) {
                            callback.onAdFailed("network err");
                        }
                        Logger.error("network err for load ad: " + err.toString());
                    }
                }
        );
    }

    public AdItem getCurrentAd() {
        return currentAd;
    }
}
