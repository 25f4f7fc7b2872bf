package com.qihoo.gamecenter.sdk.support.cservice.task;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.ConfigStore;
import com.qihoo.gamecenter.sdk.common.task.TaskCallback;
import com.qihoo.gamecenter.sdk.support.cservice.FeedbackPrefs;

/**
 * Fetches the FAQ list from the feedback server off the main thread and hands the answer (null
 * when there is none) to the callback on the main thread.
 */
public class FaqQueryTask {

    private final Activity activity;

    public FaqQueryTask(Activity activity, Intent intent) {
        this.activity = activity;
    }

    public void execute(final TaskCallback callback, String... params) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = null;
                try {
                    result = ConfigStore.getTransport(activity).get(FeedbackPrefs.buildFaqUrl(activity));
                } catch (Exception e) {
                    result = null;
                }
                final String answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(answer, activity);
                    }
                });
            }
        }).start();
    }
}
