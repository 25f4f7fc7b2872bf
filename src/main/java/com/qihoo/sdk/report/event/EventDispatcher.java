package com.qihoo.sdk.report.event;

import android.content.Context;

import com.qihoo.sdk.report.AbTestTag;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.QHStatAgent.DataUploadLevel;
import com.qihoo.sdk.report.QHStatAgent.SamplingPlan;
import com.qihoo.sdk.report.common.JsonBuilder;
import com.qihoo.sdk.report.common.SdkContext;
import com.qihoo.sdk.report.common.SdkUtil;
import com.qihoo.sdk.report.upload.UploadManager;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.json.JSONObject;

/**
 * The agent's thread, and the path of events to it: each event is kept, then sent as the report
 * policy says.
 */
public class EventDispatcher {

    private static final String THREAD_NAME = "QHStatAgent";

    public static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, THREAD_NAME);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static boolean isExecutorThread() {
        return THREAD_NAME.equals(Thread.currentThread().getName());
    }

    public static void dispatch(Context context, final String eventName, final String eventContent, final HashMap map, final int value, final DataUploadLevel dataUploadLevel, final SamplingPlan samplingPlan, final String costs, final AbTestTag abTestTag) {
        final Context appContext = SdkContext.getAppContext(context);
        final long time = System.currentTimeMillis();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    QHStatAgent.init(appContext);
                    JSONObject data = JsonBuilder.buildEvent(appContext, eventName, eventContent, map, value, costs, abTestTag, time);
                    data.put("plan", samplingPlan.name());
                    UploadManager.saveEvent(appContext, data, true, dataUploadLevel);
                    if (SdkUtil.getReportPolicy(appContext) == 1) {
                        if (SdkUtil.canUpload(appContext)) {
                            SdkUtil.uploadData(appContext, true);
                        }
                    } else {
                        SdkUtil.applyBatchPolicy(appContext);
                    }
                } catch (Exception e) {
                    if (SdkUtil.hasFlag(SdkContext.getErrorLevel(appContext), 2)) {
                        QHStatAgent.onError(appContext, SdkUtil.getStackTraceString(e), "dcsdk");
                    }
                    SdkUtil.logException(QHStatAgent.TAG, "", e);
                }
            }
        });
    }
}
