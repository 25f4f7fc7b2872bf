/*
 * Counts the seconds the game spends in the foreground and reports the previous run's totals at
 * the next start. startPlayTiming reads the last run's stored counters, sends them as a play-time
 * event, zeroes them and starts a main-thread tick chain. Each tick adds the seconds it waited
 * while the app's process is in the foreground, then saves the total so it outlives the process.
 * pause stops the chain, and the next startPlayTiming resumes it with fresh counters.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayTimeUtils {
	private static long open_sdk_time = 0;
	/**
	 * Foreground seconds for this run, mirrored to play_game_time_key after each foreground tick.
	 */
	private static long play_game_time = 0;

	/**
	 * Delay before the next tick in ms; startPlayTiming does not reset it, so a restarted chain
	 * keeps the previous ramp.
	 */
	private static int postDelayTime = 0;
	private static boolean paused = false;
    private static Handler h = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;
			super.handleMessage(msg);
		}
	};

    /**
     * Stops the tick chain: the pending tick is removed and any running tick sees the flag
     * and returns without rescheduling.
     */
    public static void pause(){
        paused = true;
        h.removeCallbacksAndMessages(null);
    }
    
	public static void startPlayTiming(final Activity activity) {
		if (activity == null || h == null)
			return;
		try {
            paused = false;
            // Stored values that are missing or negative are both treated as 0.
            long last_play_game_time = PrefsUtils.getLong(activity, "play_game_time_key", 0);
            long last_open_sdk_time = PrefsUtils.getLong(activity, "open_sdk_time_key", 0);

			if (last_play_game_time < 0)
				last_play_game_time = 0;

			
			if (last_open_sdk_time < 0)
				last_open_sdk_time = 0;

			if (last_play_game_time > 0) {
				Map<String, String> event = new HashMap<String, String>();
                String qid = null;
				// Detail fields are added only when play time exceeds open-SDK time. opensdkctns
				// is added whenever it is positive, and an empty map sends nothing.
				if (last_play_game_time > last_open_sdk_time) {
					
					event.put(LoginPrefs.getPrefix()+"playtime",""+last_play_game_time);
					
					event.put(LoginPrefs.getPrefix()+"opensdktime",""+last_open_sdk_time);
					long playGameStartTime = PrefsUtils.getLong(activity, "play_game_start_time", 0);
					event.put("playstarttime",""+playGameStartTime);
                    qid = PrefsUtils.getString(activity,"gamecenter_sdk_plugin_key_qid","","gamecenter_sdk_plugin_pre");
					if(!TextUtils.isEmpty(qid)) {
						event.put("playqid", qid);
					}
				}
				int opensdkcntns = PrefsUtils.getInt(activity, "open_sdk_ctns_key", 0);
					if(opensdkcntns>0)
						event.put("opensdkctns",""+opensdkcntns);
				if (event.size()>0) {
					DasReporter.report(activity, EventKeys.PLAY_TIME_EVENT, event);
                    CommonLog.log("PlayTimeUtils", "qid: "+qid + "，上次游戏时长为：" + last_play_game_time + "s，上次展示SDK时长为：" + last_open_sdk_time + "s，打开SDK次数：" + opensdkcntns + "，map长度：" + event.size());
                }

			}
			// Zeroing before the first tick starts a new run; the start time saved here is
			// reported as playstarttime at the next launch.
			play_game_time = 0;
			open_sdk_time = 0;
			PrefsUtils.putLong(activity, "open_sdk_time_key", 0);
			PrefsUtils.putLong(activity, "play_game_time_key", 0);
			PrefsUtils.putLong(activity, "play_game_start_time", System.currentTimeMillis());
			PrefsUtils.putInt(activity, "open_sdk_ctns_key", 0);
			tickPlayTime(activity);
		} catch (Exception e) {


		}

	}


	// Adds the elapsed interval while the game is in the foreground, then reschedules itself (1s up to 5s)
	private static void tickPlayTime(final Activity activity) {
		if (activity == null || h == null || paused)
			return;
		try {
            // Trace: starting from 0, the first tick uses 1000 and credits 1s at once. It then
            // waits 2000 and credits 2s, then 3s and 4s, and 5s per tick after that.
            if(postDelayTime<1000)
                postDelayTime = 1000;
			// In the background the tick still reschedules but adds nothing.
			if(isGameForeground(activity)){
				play_game_time+=(postDelayTime/1000);
				PrefsUtils.putLong(activity, "play_game_time_key",
						play_game_time);
                CommonLog.log("PlayTimeUtils", "本次游戏累计时长：" + play_game_time + "s");
			}else{
                CommonLog.log("PlayTimeUtils", "游戏没有被激活，本次游戏累计时长：" + play_game_time + "s");
            }
            postDelayTime +=1000;
            if(postDelayTime>5000)
                postDelayTime = 5000;

			// Posted to the main-looper handler, so pause can cancel it with
			// removeCallbacksAndMessages.
			h.postDelayed(new Runnable() {
				@Override
				public void run() {

					tickPlayTime(activity);
				}
			}, postDelayTime);
		} catch (Exception ee) {

		}
	}

	private static boolean isGameForeground(Activity context) {
		if (context == null)
			return false;
		try {
			// Foreground means a running process named like the package with
			// IMPORTANCE_FOREGROUND; an empty list or any exception counts as background.
			String packageName = context.getApplicationContext().getPackageName();
		    ActivityManager am = (ActivityManager) context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		    List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		    if(procInfos.size()==0){
		    	CommonLog.log("PlayTimeUtils","系统中居然没有游戏信息");
		    	return false;
		    }
		    for(ActivityManager.RunningAppProcessInfo appProcess : procInfos){
		    	if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
		    			&& appProcess.processName.equals(packageName)) {
		    		CommonLog.log("PlayTimeUtils","正在玩儿游戏，游戏被激活："+Integer.toString(appProcess.importance)+" "+appProcess.processName);
		    		return true;
		    	}
		    }
		    CommonLog.log("PlayTimeUtils","游戏没有被激活，可能在后台");
		    return false;
		} catch (Exception e) {
			CommonLog.log("PlayTimeUtils","游戏没有被激活，发生异常："+e.toString());
			return false;
			
		}
	    
	}
	
}
