/*
 * Checks one incoming push message (an id plus a data string) and decides whether it becomes a
 * notification, reporting statistics through the supplied callback at each stage. The data is
 * parsed into a PushContentEntity, then screened in order: parse failure, push type, completeness,
 * a per-push 24-hour repeat check, notification permission, and a limit on other pushes shown
 * recently. Each rejection sends the same pair of failure reports and returns early. One stat map
 * is built up through the method and passed to every report, so keys added earlier, including
 * errmsg, appear in later reports. Messages that pass all checks go to PushNotificationManager for
 * display.
 */
package com.qihoo.gamecenter.gamepush;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.gamepush.notification.PushNotificationManager;
import com.qihoo.gamecenter.gamepush.notification.entity.PushContentEntity;
import com.qihoo.gamecenter.gamepush.notification.util.PushShowLimiter;
import com.qihoo.gamecenter.gamepush.notification.util.PushUtils;
import com.qihoo.gamecenter.sdk.common.DasReporter;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashMap;

public class PushEntry {

    private final static String TAG = "GamePushBizEnter";

    /**
     * Returns silently, with no report, when context or the callback is null or data is empty; id
     * may be null and is only stored and logged.
     */
    public void doPush(Context context, String id, String data, boolean isFromHost, DasReporter.Callback mHostPluginBizDataCallback) {
        if (context == null || TextUtils.isEmpty(data) || mHostPluginBizDataCallback == null) {
            return;
        }

        CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (开始) =======");
        HashMap<String, String> stat = new HashMap<>();
        CommonLog.info(TAG, "接收到来自" + (isFromHost ? "母体" : "插件") + "的推送消息，doPush : id：" + id + ", data：" + data);
        PushContentEntity pushCont = PushContentEntity.parse(id, data);
        // "0" stays as the sdk id in every report when parsing fails, because no entity exists to
        // supply one.
        String pushSdkId = "0";
        if (pushCont != null) {
            pushSdkId =pushCont.getSdkPushId();
            stat.put("pushid", id);
            stat.put("push_sdk_id", pushSdkId);
            stat.put("pushtype", ""+pushCont.getPushType());
        } else {
            // Without a parsed entity the raw data is recorded instead of the ids, so the failure
            // reports still carry the payload.
            stat.put("content", data);
        }
        stat.put("isFromHost", ""+isFromHost);
        // 收到push
        mHostPluginBizDataCallback.report(context, pushSdkId, 110, stat);
        // All three receipt reports share this map, so they carry the same keys, including
        // isFromHost.
        mHostPluginBizDataCallback.report(context, pushSdkId, 1, stat);
        mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_receive", stat);
        // ========= 以下代码为判断解析内容阶段 =================
        if (pushCont == null){
            CommonLog.info(TAG, (isFromHost ? "母体" : "插件") + "错误的推送JSON信息");
            // 错误的推送JSON信息
            stat.put("errmsg", "错误的推送JSON信息");
            // 展示push失败
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束1) =======");
            return;
        }
        // 如果是2代push
        if (2 == pushCont.getPushType()) {
            CommonLog.info(TAG, (isFromHost ? "母体" : "插件") + "本版本支持push_type=1,push_type=2的版本");
            // Type 2 must also have a non-empty big image URL; type 1 skips this check, and any
            // other type is rejected in the branch below.
            if (TextUtils.isEmpty(pushCont.getBigImageUrl())) {
                stat.put("errmsg", "本版本不支持Pure_image 为空。");
                // 展示push失败
                mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
                mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
                CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束2) =======");
                return;
            }
        } else if (1 != pushCont.getPushType()) {
            CommonLog.info(TAG, (isFromHost ? "母体" : "插件") + "本版本不支持push_type=1之外的版本");
            String msg = "本版本不支持push_type=1之外的版本";
            stat.put("errmsg", msg);
            // 展示push失败
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束2) =======");
            return;
        }
        
        // The id and source are set only after the type checks, so the logged toString and
        // isComplete see them.
        pushCont.setPushId(id);
        pushCont.setFromHost(isFromHost);
        CommonLog.info(TAG, pushCont.toString());
        // 如果字段不合法
        if (!pushCont.isComplete(context)) {
            CommonLog.info(TAG, (isFromHost ? "母体" : "插件") + "不完整的推送JSON信息");
            // 错误的推送JSON信息
            stat.put("errmsg", "不完整的推送JSON信息");
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束3) =======");
            return;
        }
        
        // 24小时内同一push只展示一次
        boolean shownRecently = PushShowLimiter.hasShown(context, pushCont.getSdkPushId());
        if (shownRecently) {
            CommonLog.info(TAG, (isFromHost ? "母体" : "插件") + "24小时内已经显示过该push了");
            stat.put("errmsg", "24小时内已经显示过该push了");
            // push 推送过滤
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束4) =======");
            return;
        } else {
            // The id is recorded here, before the permission and other-push checks, so it is
            // recorded even if one of those checks later produces a failure report.
            PushShowLimiter.record(context, pushCont.getSdkPushId());
        }
        // 未开启通知权限时只上报失败，不中断流程
        if (!PushUtils.isNotificationEnabled(context)) {
            stat.put("errmsg", "手机未开启通知权限");
            // 通知失败展示
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            // There is no return here, so after this failure report the message continues to the
            // other-push check and may still reach showNotification, which can yield both a
            // failure report and a notification.
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5) =======");
        }
        // 一天内是否展示过其它push.
        if (!pushCont.isAlwaysShow() && PushShowLimiter.hasShownOtherPush(context)) {
            stat.put("errmsg", "客户端24小时内展示过其他push，本次不展示.");
            // push 推送过滤
            mHostPluginBizDataCallback.report(context, pushSdkId, 5, stat);
            mHostPluginBizDataCallback.report(context, "360pushsdk_prefix_showed_failed", stat);
            CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束6) =======");
            return;
        }

        // The callback is passed on so the manager can report the display stages itself.
        PushNotificationManager.getManager(context).showNotification(context, pushCont, mHostPluginBizDataCallback);

        CommonLog.info(TAG, "======= 由" + (isFromHost ? "母体" : "插件") + "处理本次Push解析操作 (结束5-正常可显示通知栏) =======");
    }
}
