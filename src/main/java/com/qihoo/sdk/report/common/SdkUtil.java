package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.event.EventDispatcher;
import com.qihoo.sdk.report.network.NetworkSender;
import com.qihoo.sdk.report.upload.UploadManager;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the stats agent: logging, ids, network state and the upload of kept records.
 */
public class SdkUtil {

    /**
     * Under the batch report policy, kept records go out once there are this many.
     */
    static final int BATCH_SIZE = 30;

    public static void log(String tag, String msg) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (QHStatAgent.isLoggingEnabled()) {
            Log.e(tag, msg, tr);
        }
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }

    public static boolean hasFlag(int level, int flag) {
        return (level & flag) != 0;
    }

    public static String getActivityName(Context context) {
        return context instanceof Activity ? ((Activity) context).getLocalClassName() : context.getClass().getName();
    }

    /**
     * The device's stats id, made once and kept.
     */
    public static synchronized String getM2(Context context) {
        String m2 = LocalStore.getString(context, "m2", null);
        if (m2 == null) {
            m2 = UUID.randomUUID().toString().replace("-", "");
            LocalStore.putString(context, "m2", m2);
        }
        return m2;
    }

    /**
     * The id records are kept and sent under: the device's stats id. The account set by
     * QHStatAgent.setUserId goes with them as field "u".
     */
    public static String getUserId(Context context) {
        return getM2(context);
    }

    public static boolean canUpload(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 0: records are sent in batches; 1: each record is sent at once.
     */
    public static long getReportPolicy(Context context) {
        return ConfigStore.getLong(context, "local_report_policy", 0L);
    }

    public static void applyBatchPolicy(Context context) {
        if (UploadManager.count(context) >= BATCH_SIZE) {
            uploadData(context, false);
        }
    }

    /**
     * Sends the kept records, except in manual or recorder mode.
     *
     * @param sync true to return when sent, false to send later on the agent's thread
     */
    public static void uploadData(Context context, boolean sync) {
        if (QHConfig.isManualMode(context) || QHConfig.isRecorderMode()) {
            return;
        }
        manualUpload(context, sync);
    }

    /**
     * Sends the kept records in every mode.
     *
     * @param sync true to return when sent, false to send later on the agent's thread
     */
    public static void manualUpload(final Context context, boolean sync) {
        Runnable send = new Runnable() {
            @Override
            public void run() {
                sendKept(context);
            }
        };
        if (!sync) {
            EventDispatcher.executor.execute(send);
        } else if (EventDispatcher.isExecutorThread()) {
            send.run();
        } else {
            try {
                EventDispatcher.executor.submit(send).get();
            } catch (Exception e) {
                logException(QHStatAgent.TAG, "", e);
            }
        }
    }

    /**
     * One request per user: the user's fields under "head", the records by kind. Records stay
     * kept until the server has taken them.
     */
    private static void sendKept(Context context) {
        for (UploadManager.Batch batch : UploadManager.load(context)) {
            try {
                JSONObject head = DataCache.getFields(context, batch.user);
                head.put("m2", getM2(context));
                head.put("sdk", QHStatAgent.sdkVersion);
                batch.payload.put("head", head);
            } catch (JSONException e) {
                logException(QHStatAgent.TAG, "", e);
            }
            if (NetworkSender.send(context, batch.payload)) {
                UploadManager.remove(context, batch);
                DateStore.mark(context, DateStore.DateKey.LastSendDate.name());
            } else {
                log(QHStatAgent.TAG, "upload failed, records kept");
            }
        }
    }
}
