/*
 * Decides whether the app runs inside the cloud-play environment, using a marker file or the
 * device model.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.os.Build;
import android.text.TextUtils;

public class VelteFenDetector {
	private static int state = 0;
	
	/**
	 * An existing file (system/hmcp-info when the path is empty) is enough. Otherwise the device
	 * model must start with haima_veltefen. The boolean only picks the log label.
	 */
	public static boolean isVelteFenEnvironment(String paramString, boolean paramBoolean) {
		if (TextUtils.isEmpty(paramString)) {
			paramString = "system/hmcp-info";
		}
		boolean bool = FileUtils.exists(paramString);
		StringBuilder localStringBuilder = new StringBuilder().append(paramBoolean ? "母体" : "插件").append("检测运行文件(").append(paramString).append(")是否存在：").append(bool);
		CommonLog.debug("haimayun", localStringBuilder.toString());
		if (bool) {
			return true;
		}
		String str = Build.MODEL;
		if (!TextUtils.isEmpty(str)) {
			if (!str.startsWith("haima_veltefen"))
				return false;
			return true;
		}
		return false;
	}
}
