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
import com.b.a.c_2;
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
    private com.liulishuo.okdownload.c downloadTask;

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
        private com.liulishuo.okdownload.h downloader = new com.liulishuo.okdownload.h();

        private DownloadHelper() {
        }

        void cancelTask(int id) {
            downloader.aa(id);
        }

        void startDownload(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.a_2 listener) {
            downloader.b(task, listener);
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
                downloadTask = new com.liulishuo.okdownload.c.a_2(currentAd.getDownloadUrl(),
                        InsertAd.getDownloadDir(activity),
                        currentAd.getFileName()).A(false).X(100).jy();
                DownloadHelper.getInstance().startDownload(downloadTask, new com.liulishuo.okdownload.a_2() {
                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.a.a.b info) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, int index, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, int index, int code, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.a.a.b info, @NonNull com.liulishuo.okdownload.a.b.b cause) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task, @NonNull com.liulishuo.okdownload.a.b.a_2 endCause, @Nullable Exception exception) {
                        installListener.onDownloadComplete(currentAd);

                        // 记录
                        installedAds.put(currentAd.getKey(), currentAd);

                        // open downloaded file
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        File file = downloadTask.iq();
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
                    public void a(@NonNull com.liulishuo.okdownload.c task, int index, long value) {

                    }

                    @Override
                    public void b(@NonNull com.liulishuo.okdownload.c task, int index, long value) {

                    }

                    @Override
                    public void b(@NonNull com.liulishuo.okdownload.c task, int index, @NonNull Map<String, List<String>> headers) {

                    }

                    @Override
                    public void c(@NonNull com.liulishuo.okdownload.c task, int index, long value) {

                    }

                    @Override
                    public void a(@NonNull com.liulishuo.okdownload.c task) {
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

                        c_2.M(AppContext.getContext())
                                .l(currentAd.getImageUrl())
                                .b(new com.b.a.g.a.c() {
                                    @Override
                                    public void a(Object resource, com.b.a.g.b.b transition) {
                                        setDrawable((Drawable) resource, transition);
                                    }

                                    public void setDrawable(Drawable drawable, com.b.a.g.b.b<? super Drawable> transition) {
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
