/*
 * WebView that runs the normal scroll handling, then passes each scroll change, with its new and
 * old offsets, to one optional listener. setScrollListener replaces any earlier listener, and
 * passing null stops forwarding.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.web.view.WebViewEx;

public class BulletinWebView extends WebViewEx {
	public BulletinWebView(Context context) {
		super(context);
	}
	
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	
    	if (scrollListener != null) {
    		this.scrollListener.onScrolled(l, t, oldl, oldt);
    	}
    }
    
	private ScrollListener scrollListener;
	public interface ScrollListener {
		void onScrolled(int l, int t, int oldl, int oldt);
	}
	
	public void setScrollListener(ScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

}
