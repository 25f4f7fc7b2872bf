/*
 * Drives one share action from the Intent set by setShareIntent. That call must come before
 * startShare, reportShareCalled and reportShareResult, which read shareIntent without a null
 * check. startShare records the type and key, reports a "called" stat event, picks a sharer
 * singleton by share_type and asks it to share a URL or an image. handleActivityResult, onResume
 * and release forward activity events. They pass QQ results through, schedule a delayed failure
 * callback for WeChat friends shares, and free the sharer and cancel that callback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.hook.DebugLog;
import com.qihoo.gamecenter.sdk.support.share3rd.BaseSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.CopySharer;
import com.qihoo.gamecenter.sdk.support.share3rd.QQSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeiboSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.WeixinSharer;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.HashMap;

public class ShareController {
	
	/**
	 * Replaced in startShare by the Intent's share_type, which may be null.
	 */
	private String shareType = "share_default";
	private String shareKey;
	private BaseSharer sharer;
	/**
	 * Public so that other code can mark a share as in progress; onResume reads it and then clears
	 * it.
	 */
	public boolean isSharing = false;
	private Context context;
	private Handler handler;
	private Intent shareIntent;
	/**
	 * Reads sharer when it runs, so it reports to whichever sharer is current then, with code 3
	 * and a failure message.
	 */
	private Runnable delayedFailureTask = new Runnable() {
		@Override
		public void run() {
			if(sharer.getCallback() != null) {
				sharer.getCallback().onResult(3, "-1", "分享失败");
			}
		}
	};
	
	public ShareController(Context context) {
		this.context = context;
		this.handler = new Handler();
	}
	
	public String getShareType() {
		return shareType;
	}

	public void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards only when a QQ sharer exists and the current type is one of the two QQ types.
		if(QQSharer.getExistingInstance() != null && ("share2_qq_qzone".equals(getShareType()) || "share2_qq_friends".equals(getShareType()))) {
			QQSharer.getExistingInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	public void onResume(Context context) {
		DebugLog.log("jw", "resume:" + shareType + ",start share:" + isSharing);
		// Back from a WeChat friends share with no new share started: report failure after a delay
		if(!TextUtils.isEmpty(shareType) && !isSharing) {
			if("share2_wx_friends".equals(shareType) && sharer.getCallback() != null) {
				handler.postDelayed(delayedFailureTask, 3000);
			}
		}
		// Cleared on each resume so that the next resume without a new share goes through the
		// check again.
		isSharing = false;
	}
	
	public void setShareIntent(Intent intent) {
		this.shareIntent = intent;
	}
	
	public void startShare(String shareKey, BaseSharer.SharerCallback callback) {
		
		this.shareKey = shareKey;
		
		String shareType = shareIntent.getStringExtra("share_type");
		String shareMethod = shareIntent.getStringExtra("share_method");
		
		String shareImg = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		
		// Set before reportShareCalled so that the event carries the new type and key, not the
		// previous ones.
		this.shareType = shareType;
		reportShareCalled();
		
		// Passed as the last argument to share or shareImage; it is true only for the WeChat
		// friends and QQ friends types.
		boolean hasWeixin = false;
		if("share2_wx_timeline".equals(shareType)) {
			sharer = WeixinSharer.getInstance(context, shareKey, callback);
		} else if("share2_wx_friends".equals(shareType)) {
			sharer = WeixinSharer.getInstance(context, shareKey, callback);
			hasWeixin = true;
		} else if("share2_qq_qzone".equals(shareType)) {
			sharer = QQSharer.getInstance(context, shareKey, callback);
		} else if("share2_qq_friends".equals(shareType)) {
			sharer = QQSharer.getInstance(context, shareKey, callback);
			hasWeixin = true;
		} else if("share2_weibo".equals(shareType)) {
			sharer = WeiboSharer.getInstance(context, shareKey, callback);
		} else if("share2_clip_board".equals(shareType)) {
			sharer = CopySharer.getInstance(context, shareKey, callback);
		} else {
			// An unknown or null type gets code 3 with "-1"; sharer keeps its previous value and
			// nothing is shared.
			if (callback != null) {
				callback.onResult(3, "-1", "分享类型有误");
			}
			return;
		}
		
		// share_type_url sends url, title, description and icon, while share_type_img sends only
		// share_pic; any other method reports an error after the sharer has already been obtained.
		if("share_type_url".equals(shareMethod)) {
			sharer.share(shareUrl, shareTitle, shareDesc, shareIcon, hasWeixin);
		} else if("share_type_img".equals(shareMethod)) {
			sharer.shareImage(shareImg, hasWeixin);
		} else {
			if (callback != null) {
				callback.onResult(3, "-1", "分享方式有误");
			}
		}
	}
	
	public void reportShareResult(String resultCode, String resultMsg) {
		HashMap<String, String> map = new HashMap<String, String>();
		
		String isFromWebview = shareIntent.getStringExtra("share_from");
		String shareTypeDefalut = shareIntent.getStringExtra("share_type_defalut");
		String shareMethod = shareIntent.getStringExtra("share_method");
		String shareImg = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		
		// Missing webview and default-type flags become "0" here, whereas reportShareCalled uses
		// "" for them.
		map.put("is_from_webview", isFromWebview == null ? "0" : isFromWebview);
		map.put("is_share_type_defalut", shareTypeDefalut == null ? "0" : shareTypeDefalut);
		map.put("share_type", this.shareType == null ? "" : this.shareType);
		map.put("share_method", shareMethod == null ? "" : shareMethod);
		map.put("share_key", this.shareKey == null ? "" : this.shareKey);
		map.put("share_title", shareTitle == null ? "" : shareTitle);
		map.put("share_desc", shareDesc == null ? "" : shareDesc);
		map.put("share_url", shareUrl == null ? "" : shareUrl);
		map.put("share_icon", shareIcon == null ? "" : shareIcon);
		map.put("share_img", shareImg == null ? "" : shareImg);
		
		// The result code and message are stored exactly as given.
		map.put("share_result_code", resultCode);
		map.put("share_result_msg", resultMsg);
		
		QHStatAgent.onEvent(context, "360sdk_social_share_result", map);
	}
	
	public void release() {
		// The sharer is skipped when startShare never picked one.
		if(sharer != null) {
			sharer.release();
		}
		
		if(handler != null && delayedFailureTask != null) {
			// Removing the task keeps a pending failure report from firing after release.
			handler.removeCallbacks(delayedFailureTask);
		}
	}
	
	/**
	 * startShare calls this after it sets shareType and shareKey; an earlier call reports the
	 * previous values.
	 */
	public void reportShareCalled() {
		HashMap<String, String> map = new HashMap<String, String>();
		
		String isFromWebview = shareIntent.getStringExtra("share_from");
		String shareTypeDefalut = shareIntent.getStringExtra("share_type_defalut");
		String shareMethod = shareIntent.getStringExtra("share_method");
		String shareImg = shareIntent.getStringExtra("share_pic");
		String shareUrl = shareIntent.getStringExtra("share_url");
		String shareTitle = shareIntent.getStringExtra("share_title");
		String shareDesc = shareIntent.getStringExtra("share_desc");
		String shareIcon = shareIntent.getStringExtra("share_icon");
		map.put("is_from_webview", isFromWebview == null ? "" : isFromWebview);
		map.put("is_share_type_defalut", shareTypeDefalut == null ? "" : shareTypeDefalut);
		map.put("share_type", this.shareType == null ? "" : this.shareType);
		map.put("share_method", shareMethod == null ? "" : shareMethod);
		map.put("share_key", this.shareKey == null ? "" : this.shareKey);
		map.put("share_title", shareTitle == null ? "" : shareTitle);
		map.put("share_desc", shareDesc == null ? "" : shareDesc);
		map.put("share_url", shareUrl == null ? "" : shareUrl);
		map.put("share_icon", shareIcon == null ? "" : shareIcon);
		map.put("share_img", shareImg == null ? "" : shareImg);
		
		QHStatAgent.onEvent(context, "360sdk_social_share_called", map);
	}
}
