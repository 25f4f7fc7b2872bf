package com.qihoo.gamecenter.sdk.support.netdiagnose;

import android.app.Activity;
import android.os.Handler;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseConfig;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The network check NetDiagnose runs: whether the device is online and the SDK's server answers.
 * The outcome is shown to the user, then the callback finishes.
 */
public class NetDiagnoseHandler {

    public void diagnose(final Activity activity, final DiagnoseConfig config, final DiagnoseCallback callback) {
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                final String message;
                if (!NetworkUtils.isNetworkAvailable(activity)) {
                    message = "网络未连接，请检查您的手机网络设置";
                } else {
                    message = reachable(SdkConfig.getServerUrl()) ? "网络连接正常" : "无法连接到服务器，请稍后再试";
                }
                Logger.debug("NetDiagnoseHandler", "diagnose ", config, ": ", message);
                handler.post(new Runnable() {
                    public void run() {
                        ToastUtils.show(activity, message);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }
        }).start();
    }

    private static boolean reachable(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            return conn.getResponseCode() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
