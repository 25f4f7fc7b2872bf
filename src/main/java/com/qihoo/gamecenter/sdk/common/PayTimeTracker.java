/*
 * Records one payment flow as a numbered sequence of timing events tied to a random session id,
 * and sends each event to DasReporter. Session state lives in static fields. The first
 * reportPayTime call while idle starts a session and sends a begin event, and later calls send
 * intermediate events carrying the time elapsed since the start. A call with isEnd set resets the
 * state, so the next call starts a new session. The isMain flag picks between the two event-key
 * families.
 */
package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTimeTracker {
    /**
     * Start time in ms; -1 here, together with a null guid and sequenceId -1, marks that no
     * session is active.
     */
    private static long startTimestamp = -1;

    private static String sessionGuid = null;// 全场唯一编号，每次支付都不一样
    private static int sequenceId = -1;
    private static String sequenceName = null;

    private static void resetSession() {
        sessionGuid = null;
        startTimestamp = -1;
        sequenceId = -1;
        sequenceName = null;
    }

    /**
     * Entry point for every step; isEnd on the very first call both begins and ends a session in
     * one event.
     */
    public static void reportPayTime(Context context, boolean isMain,
                                     String sequenceName, boolean isEnd, boolean isSuccessFinish,
                                     String errMsg) {
        if (isSessionIdle()) {
            reportBeginEvent(isMain, context, sequenceName, isEnd, errMsg,
                    isSuccessFinish);
        } else {
            reportIntermediateEvent(isMain, context, sequenceName, isEnd,
                    errMsg, isSuccessFinish);
        }

        // Resetting only after the event is sent lets the end event still carry this session's
        // guid and counters.
        if (isEnd) {
            resetSession();
        }
    }

    private static void reportBeginEvent(boolean isMain, Context context,
                                         String sequenceName, boolean isEnd, String errMsg,
                                         boolean isSuccessFinish) {
        startSession();

        // Remembered so that later steps passing an empty name fall back to the begin step's name.
        PayTimeTracker.sequenceName = sequenceName;

        String suffix = "(~Begin~)";
        String _sequenceName = sequenceName + suffix;

        Map<String, String> event = new HashMap<String, String>();

        event.put("isBegin", "true");
        event.put("isEnd", "" + isEnd);
        // A begin that is also the end gets this extra marker, and it skips the separate begin-key
        // report below.
        if (isEnd) {
            _sequenceName += "(重复数据，结束信息再次被打印，请忽略此信息)";
        }

        event.put("guid", sessionGuid);
        event.put("timestamp", "" + startTimestamp);
        event.put("interval", "0");
        event.put("sequenceId", "" + sequenceId);
        event.put("sequenceName", _sequenceName);
        event.put("err_codemsg", "无");
        event.put("successEnd", isSuccessFinish + "(此字段请忽略)");

        DasReporter.report(context, isMain ? "sdk_550_pay_time"
                : "sdk_pv800_pay_time", event);

        if (!isEnd) {
            DasReporter.report(context, isMain ? "sdk_550_pay_time_begin"
                    : "sdk_pv800_pay_time_begin", event);
        }

        CommonLog.log(
                "PayQDasDataUtils",
                "开始==" + "编号Guid:" + sessionGuid + ",时间戳：" + startTimestamp
                        + ",顺序id:" + sequenceId + ",当前名字：" + _sequenceName + ","
                        + "是否结束：" + isEnd + "," + "是否成功结束：" + isSuccessFinish + ","
                        + "是否是母体：" + isMain);
    }

    private static void startSession() {
        sessionGuid = UUID.randomUUID().toString();
        startTimestamp = System.currentTimeMillis();
        sequenceId = 1;
    }

    private static void reportIntermediateEvent(boolean isMain, Context context,
                                                String sequenceName, boolean isEnd, String errMsg,
                                                boolean isSuccessFinish) {
        // The first intermediate step gets sequenceId 2, since startSession set it to 1.
        sequenceId++;

        long currTimestamp = System.currentTimeMillis();
        // Measured from session start, not from the previous step: a begin at 1000 ms and an end
        // at 7500 ms give an interval of 6500.
        long timeInterval = currTimestamp - startTimestamp;

        Map<String, String> event = new HashMap<String, String>();

        event.put("isBegin", "false");
        event.put("isEnd", "" + isEnd);

        event.put("guid", sessionGuid);
        event.put("timestamp", "" + currTimestamp);
        event.put("interval", "" + timeInterval);
        event.put("sequenceId", "" + sequenceId);
        if (TextUtils.isEmpty(sequenceName))
            sequenceName = PayTimeTracker.sequenceName;

        if (isEnd) {
            String suffix = "(~End~)";
            sequenceName += suffix;
        }

        event.put("sequenceName", sequenceName);

        if (TextUtils.isEmpty(errMsg))
            errMsg = "无";

        event.put("err_codemsg", errMsg);
        event.put("successEnd", isSuccessFinish + "(isEnd=true才有意义)");

        DasReporter.report(context, isMain ? "sdk_550_pay_time"
                : "sdk_pv800_pay_time", event);

        // An end event is also sent to the success or error key; in the example above, 6500 >=
        // 5000, so it also goes to the big key.
        if (isEnd) {
            DasReporter.report(context, isSuccessFinish ? isMain ? "sdk_550_pay_time_success"
                    : "sdk_pv800_pay_time_success"
                    : isMain ? "sdk_550_pay_time_error"
                    : "sdk_pv800_pay_time_error", event);

            if (timeInterval >= 5 * 1000) {
                DasReporter.report(context, isMain ? "sdk_550_pay_time_big"
                        : "sdk_pv800_pay_time_big", event);
            }
        }

        CommonLog.log(
                "PayQDasDataUtils",
                "中间过渡==" + "唯一编号Guid:" + sessionGuid + ",时间戳：" + currTimestamp
                        + ",时间间隔：" + timeInterval + ",顺序id:" + sequenceId + ","
                        + "当前名字：" + sequenceName + ",错误信息：" + errMsg + ","
                        + "是否结束：" + isEnd + "," + "是否成功结束：" + isSuccessFinish + ","
                        + "是否是母体：" + isMain);
    }

    /**
     * Idle only when every session field holds the value resetSession leaves in it.
     */
    private static boolean isSessionIdle() {
        return sessionGuid == null && startTimestamp == -1 && sequenceId == -1;
    }
}
