package com.qihoo.report;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.JsonUtils;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The anti-addiction query (function code 2052): asks the server for the user's play limits,
 * GET {server}/10/user/anti_addiction?access_token=..&qid=.., and hands its JSON answer to the
 * callback on the main thread.
 */
public class DataReporter {

    public static void request(Intent intent, final IDispatcherCallback callback) {
        final String token = intent.getStringExtra("access_token");
        final String qid = intent.getStringExtra("qihoo_user_id");
        new Thread(new Runnable() {
            @Override
            public void run() {
                String answer;
                InputStream in = null;
                try {
                    in = new URL(SdkConfig.getServerUrl() + "/10/user/anti_addiction?access_token="
                            + URLEncoder.encode(String.valueOf(token), "UTF-8") + "&qid="
                            + URLEncoder.encode(String.valueOf(qid), "UTF-8")).openStream();
                    answer = IoUtils.readStream(in, "UTF-8");
                } catch (Exception e) {
                    answer = JsonUtils.buildResultString(1, String.valueOf(e), null);
                } finally {
                    IoUtils.closeQuietly(in);
                }
                final String result = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished(result);
                        }
                    }
                });
            }
        }).start();
    }

    public static void report(Intent intent, IDispatcherCallback callback) {
        request(intent, callback);
    }
}
