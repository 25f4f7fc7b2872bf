/*
 * Singleton lookup table that maps integer function codes to dispatcher callbacks. getCallback
 * returns null when the list has not been created or the APK plugin is not working. Otherwise it
 * scans the list in order and returns the first callback whose code matches.
 */
package com.qihoo.gamecenter.sdk.matrix;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.ArrayList;

public class CallbackRegistry {

	/**
	 * The holder class creates the instance the first time getInstance reads it, and JVM class
	 * initialization makes that creation happen once.
	 */
	private static class SingletonHolder {
		static final CallbackRegistry instance = new CallbackRegistry();
	}

	public static CallbackRegistry getInstance() {
		return SingletonHolder.instance;
	}

	private class CallbackEntry {
		public int code;
		public IDispatcherCallback callback;
	}

	private ArrayList entries = null;

	public IDispatcherCallback getCallback(int functionCode) {

		if (entries == null) {
			return null;
		}

		if (!ApkPluggingManager.apkPluginIsWork()) {
			return null; // 插件不可用
		}

		// Linear scan over all entries, so the first entry wins when two share a code. Null slots
		// are skipped rather than failing the cast check.
		for (int i = 0; i < entries.size(); ++i) {
			CallbackEntry callbackEntry = (CallbackEntry) entries.get(i);
			if (callbackEntry == null) {
				continue; // 排除掉null
			}
			if (callbackEntry.code == functionCode) {
				return callbackEntry.callback;
			}
		}

		return null;
	}
}
