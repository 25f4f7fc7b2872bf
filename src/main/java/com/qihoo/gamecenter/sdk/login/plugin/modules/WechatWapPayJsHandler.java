/*
 * Holds an optional FinishCallback and invokes it when finishAct is called; with none registered,
 * finishAct does nothing.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.webkit.JavascriptInterface;

public class WechatWapPayJsHandler {
	
	private FinishCallback callBack;
	
	@JavascriptInterface
	public void finishAct() {
		if (callBack != null) {
			callBack.onFinish();
		}
	}
	
	public WechatWapPayJsHandler setFinishCallback(FinishCallback callback) {
		this.callBack = callback;
		return this;
	}
	
	public interface FinishCallback {
		void onFinish();
	}
	
}
