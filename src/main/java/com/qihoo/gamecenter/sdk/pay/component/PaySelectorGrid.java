/*
 * A vertical LinearLayout that keeps one selected child. On a click it reports the previous child
 * as deselected and the clicked one as selected through the listener. Each child's tag must be a
 * Pair of name key and index, and a listener must be set before the first click. The separator
 * settings are stored, and setting the line color also paints the layout's background.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;

public final class PaySelectorGrid extends LinearLayout implements View.OnClickListener {

	public static interface SelectorListener {
		public boolean onItemSelected(View child, String nameKey, int index);

		public boolean onItemDeselected(View child, String nameKey, int index);
	}

	private int separatorLineSize = 1;

	private int separatorLineColor = 0xFFCCCCCC;

	private boolean separatorBorderEnabled = true;
	private int gridColumns = 4;
	private View selectedView;
	private SelectorListener listener;
	private int itemPadding;

	public PaySelectorGrid(Context context) {
		super(context, null);

		itemPadding = DisplayUtils.dipToPx(context, 9.0F);

		this.setOrientation(LinearLayout.VERTICAL);
	}

	public void onClick(View v) {
		if (selectedView != null) {
			@SuppressWarnings("unchecked")
			final Pair<String, Integer> p = (Pair<String, Integer>) selectedView.getTag();
			// The listener is called without a null check, so setting one is a precondition.
			listener.onItemDeselected(selectedView, p.first, p.second);
			selectedView.setPadding(0, itemPadding, 0, itemPadding);
		}
		@SuppressWarnings("unchecked")
		final Pair<String, Integer> p = (Pair<String, Integer>) v.getTag();
		selectedView = v;
		listener.onItemSelected(selectedView, p.first, p.second);
		selectedView.setPadding(0, itemPadding, 0, itemPadding);
	}

	public void setItemPadding(int dpValue) {
		// Values below 2 dp are raised to 2; for example, 1 becomes 2 dp in pixels.
		itemPadding = DisplayUtils.dipToPx(getContext(), Math.max(dpValue, 2));
	}

	public void setSeparatorBorderEnable(boolean isEnable) {
		separatorBorderEnabled = isEnable;
	}

	public void setSeparatorLineColor(int color) {
		separatorLineColor = color;
		setBackgroundColor(separatorLineColor);
	}

	public void setSeparatorLineSize(int dpValue) {
		separatorLineSize = Math.max(1, dpValue); // 分隔线宽度限制
	}
}
