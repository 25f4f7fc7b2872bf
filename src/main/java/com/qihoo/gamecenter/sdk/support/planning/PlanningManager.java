package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.support.bbs.BbsLauncher;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows a text bulletin (a game event) in a PlanningView over the game's screen. "知道了" closes it;
 * "查看详情" opens the event's page and closes it.
 */
public class PlanningManager {
    private static PlanningManager instance;
    private final Context appContext;
    private PlanningView planningView;

    private PlanningManager(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public static synchronized PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    /**
     * data is {"data":{"has_hd":true,"hd":{"title","description","direct_url","display_perday",
     * "activityid"}}}. The event shows at most display_perday times a day (at least once) for the
     * user, and only on an Activity.
     */
    public void showHd(String userId, JSONObject data, Context context) {
        JSONObject hd = data.optJSONObject("data") == null ? null
                : data.optJSONObject("data").optJSONObject("hd");
        if (hd == null || !(context instanceof Activity)) {
            return;
        }
        int activityId = hd.optInt("activityid", 0);
        String key = "planning_shown_" + userId + "_" + activityId;
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String[] record = PrefsUtils.getString(appContext, key, "").split(":");
        int shown = record.length == 2 && today.equals(record[0]) ? Integer.parseInt(record[1]) : 0;
        if (shown >= Math.max(1, hd.optInt("display_perday", 1))) {
            Logger.debug("PlanningManager", "shown enough today: ", activityId);
            return;
        }
        PrefsUtils.putString(appContext, key, today + ":" + (shown + 1));
        showPlanningViewIgnoreDisplayCount(hd.optString("direct_url", ""), hd.optString("title", ""),
                hd.optString("description", ""), activityId, (Activity) context);
    }

    public void showPlanningViewIgnoreDisplayCount(final String url, String title, String description,
            int activityId, final Activity activity) {
        dismiss();
        final PlanningView view = new PlanningView(activity);
        view.setOnPlanningClickListener(new PlanningView.PlanningClickListener() {
            public void onOkClicked() {
                dismiss();
            }

            public void onDetailClicked() {
                dismiss();
                BbsLauncher.openUrl(activity, new Intent(), url, "huodong");
            }
        });
        activity.addContentView(view, new FrameLayout.LayoutParams(-1, -1));
        view.showPlanning(title, description, url, activityId);
        planningView = view;
    }

    private void dismiss() {
        if (planningView != null && planningView.getParent() instanceof ViewGroup) {
            ((ViewGroup) planningView.getParent()).removeView(planningView);
        }
        planningView = null;
    }
}
