/*
 * A ScrollView that passes each size change to one optional listener after the base class has
 * handled it; a new listener replaces the old one, and null turns the reports off.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.widget.ScrollView;

public class PayScrollView extends ScrollView {

	public static interface SizeChangedListener {
		public void onScrollViewSizeChanged(int w, int h, int oldW, int oldH);
	}

	private SizeChangedListener listener;

	public PayScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener != null) {
			listener.onScrollViewSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setOnSizeChangedListener(SizeChangedListener l) {
		listener = l;
	}
}
