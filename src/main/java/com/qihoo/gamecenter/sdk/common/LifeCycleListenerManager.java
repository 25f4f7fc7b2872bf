/*
 * Process-wide singleton registry that calls onDestroy on every registered listener when
 * notifyDestroy runs, and logs how long those calls took in milliseconds. All three mutators
 * synchronize on the one instance, so registration, notification and clearing never interleave.
 */
package com.qihoo.gamecenter.sdk.common;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.util.HashSet;
import java.util.Iterator;

public class LifeCycleListenerManager {

	public interface LifeCycleListener {
		void onDestroy();
	}
	
	private static LifeCycleListenerManager INSTANCE = new LifeCycleListenerManager();
	private HashSet listeners = new HashSet();

	private LifeCycleListenerManager() {
	}
	public static LifeCycleListenerManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addListener(LifeCycleListener listener) {
		if (listener == null || listeners.contains(listener))
			return;
		listeners.add(listener);
	}

	/**
	 * Listeners run while the lock is held, in HashSet iteration order, which is not guaranteed.
	 * They stay registered afterwards until clearListeners is called.
	 */
	public synchronized void notifyDestroy() {
		CommonLog.log("SDKLifeCycleListenerManager", "notifyDestroy Entry!");
		long stime = System.currentTimeMillis();
		Iterator iterator = listeners.iterator();
		while (iterator.hasNext()) {
			LifeCycleListener listener = (LifeCycleListener) iterator.next();
			if (listener != null) {
				listener.onDestroy();
			}
		}
		long endTime = System.currentTimeMillis();
		CommonLog.log("SDKLifeCycleListenerManager", "notifyDestroy cost ", (endTime - stime));
	}

	public synchronized void clearListeners() {
		listeners.clear();
	}

}
