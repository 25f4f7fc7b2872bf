/*
 * Abstract RelativeLayout base for pay widgets that holds the shared PayResources instance and a
 * tag set to the concrete subclass's simple name, plus helpers for view offsets and density-scaled
 * sizes.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;

public abstract class APayWidget extends RelativeLayout {
	
	protected String tag = APayWidget.class.getSimpleName();
	
	protected final PayResources res;
	
	public APayWidget(Context context) {
		super(context);
		
		res = PayResources.getInstance(context);
		
		tag = getClass().getSimpleName();
	}
	
	/**
	 * 计算控件相对于祖先元素的坐标，累加到 offsets 中；没有父元素时置零
	 * @param view 元素
	 * @param ancestor 祖先元素
	 * @param offsets 偏移坐标
	 */
	public final static void getOffsetRelativeTo(View view, View ancestor, int[] offsets) {
		ViewParent parent = view.getParent();
		offsets[0] += view.getLeft();
		offsets[1] += view.getTop();
		// Each intermediate parent adds its position minus its scroll offset; the loop stops at
		// the ancestor, whose own offset is not added, or at a parent that is not a View.
		while (parent instanceof View && parent != ancestor) {
			View v = (View)parent;
			offsets[0] += v.getLeft() - v.getScrollX();
			offsets[1] += v.getTop() - v.getScrollY();
			parent = v.getParent();
		}
		if (parent == null) {
			offsets[0] = 0;
			offsets[1] = 0;
		}
	}
	
	public void onStateChanged(int flags) {
		
	}
	
	protected float scaleDimen(float size) {
		return DisplayUtils.scaleSize(getContext(), size);
	}

}
