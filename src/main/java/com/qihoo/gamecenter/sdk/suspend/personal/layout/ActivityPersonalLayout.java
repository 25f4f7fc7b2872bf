/*
 * Builds, entirely in code, a full-screen translucent overlay with a content panel and a floating
 * image strip, both hidden until show() is called. The constructor stores the context and
 * orientation, then calls init, which builds the content panel (a list panel holding a list, a
 * loading spinner and a refresh prompt, plus a close button in its top-right corner), and then
 * initFloatingView, which sizes the floating strip from the same margins. Each child that callers
 * need gets an id from ViewIds so it can be found with findViewById. init must run before
 * initFloatingView because it sets iconSize, which the strip's height and margin use.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.personal.FloatingImageView;

public class ActivityPersonalLayout extends FrameLayout {
	Context context;
	String bgImagePath = "360sdk_res/360_personal_bg.png";
	String closeImagePath = "360sdk_res/360_personal_close.png";
	
	/**
	 * Pixel size of the close button, zero until init sets it from 28dp; the list panel inset and
	 * the floating strip's size are derived from it.
	 */
	private int iconSize = 0;
	/**
	 * Chooses between the portrait and landscape margin sets used by every child builder.
	 */
	private boolean landscape = false;
	
	/**
	 * Both containers are kept so show() can reveal them; each stays null if the constructor got a
	 * null context.
	 */
	private FrameLayout contentLayout;
	private FrameLayout floatingLayout;
	
	public ActivityPersonalLayout(Context context, boolean landscape) {
		this(context, null, landscape);
	}
	
	/**
	 * A null context returns before any child is built, so no fields or views are set up.
	 */
	public ActivityPersonalLayout(Context context, AttributeSet attrs, boolean landscape) {
		super(context, attrs);
		if (context == null) {
			return;
		}
		this.context = context;
		this.landscape = landscape;
		setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		// ARGB value: black with alpha 0x40, a dim backdrop behind the panel.
		setBackgroundColor(0x40000000);
		init();
		initFloatingView();
	}
	
	/**
	 * Returns a fresh params object on each call, so init and initFloatingView share margins
	 * without sharing an instance. Portrait uses 5dp sides and 45dp top and bottom; landscape
	 * replaces them with 60dp sides and 15dp top and bottom.
	 */
	private FrameLayout.LayoutParams buildLayoutParams() {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.leftMargin = DisplayUtils.dipToPx(context, 5f);
		params.rightMargin = DisplayUtils.dipToPx(context, 5f);
		params.topMargin = DisplayUtils.dipToPx(context, 45f);
		params.bottomMargin = DisplayUtils.dipToPx(context, 45f);
		if (landscape) {
			params.leftMargin = DisplayUtils.dipToPx(context, 60f);
			params.rightMargin = DisplayUtils.dipToPx(context, 60f);
			params.topMargin = DisplayUtils.dipToPx(context, 15f);
			params.bottomMargin = DisplayUtils.dipToPx(context, 15f);
		}
		return params;
	}
	
	/**
	 * Relies on iconSize already being set; the outer frame carries the id, so a click listener
	 * attached to it covers the whole corner square.
	 */
	private View createCloseButton() {
		FrameLayout frameLayout = new FrameLayout(context);
		frameLayout.setId(ViewIds.CLOSE_BUTTON);
		frameLayout.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.RIGHT | Gravity.TOP));
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
		ThemeManager.getInstance(context).setStateDrawable(imageView, 4194482, 4194483, 4194482);
		frameLayout.addView(imageView);
		return frameLayout;
	}
	
	private void addListPanel(FrameLayout container) {
		FrameLayout panel = new FrameLayout(context);
		panel.setId(ViewIds.LIST_PANEL);
		FrameLayout.LayoutParams flPanel = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		flPanel.gravity = Gravity.TOP;
		// Insets the panel by a quarter of iconSize, for example 14 px when iconSize is 56 px, so
		// the close button added later overlaps the panel's corner.
		flPanel.setMargins(iconSize / 4, iconSize / 4, iconSize / 4, iconSize / 4);
		panel.setLayoutParams(flPanel);
		ThemeManager.getInstance(context).applyBackground(panel, 201326711);
		// Children added later draw above earlier ones, so the loading and refresh views overlay
		// the list.
		panel.addView(createListView());
		panel.addView(createLoadingView());
		panel.addView(createRefreshView());
		container.addView(panel);
	}
	
	private View createListView() {
		ListView lv = new ListView(context);
		lv.setId(ViewIds.LIST_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.bottomMargin = DisplayUtils.dipToPx(context, 6f);
		params.topMargin = DisplayUtils.dipToPx(context, 6f);
		params.gravity = Gravity.TOP;
		lv.setLayoutParams(params);
		// A zero divider height, transparent selector and divider, and a transparent cache hint
		// keep rows from showing separators, highlight colour or a solid background while
		// scrolling.
		lv.setDividerHeight(0);
		lv.setSelector(new ColorDrawable(Color.parseColor("#00000000")));
		lv.setDivider(new ColorDrawable(Color.parseColor("#00000000")));
		lv.setCacheColorHint(Color.parseColor("#00000000"));
		lv.setFooterDividersEnabled(false);
		return lv;
	}
	
	private View createLoadingView() {
		FrameLayout loadingViewContainer = new FrameLayout(context);
		loadingViewContainer.setId(ViewIds.LOADING_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		// Portrait places the spinner 60dp above the panel bottom, landscape 30dp.
		params.bottomMargin = landscape ? DisplayUtils.dipToPx(context, 30f) : DisplayUtils.dipToPx(context, 60f);// 屏幕竖向底部距离控制
		loadingViewContainer.setLayoutParams(params);
		ProgressBar pb = new ProgressBar(context);
		pb.setId(ViewIds.LOADING_PROGRESS);
		pb.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dipToPx(context, 45f), DisplayUtils.dipToPx(context, 45f)));
		pb.setIndeterminate(true);
		pb.setIndeterminateDrawable(ThemeManager.getInstance(context).getDrawable(67108978));
		
		loadingViewContainer.addView(pb);
		// Starts hidden; callers toggle it by LOADING_VIEW while data loads.
		loadingViewContainer.setVisibility(View.GONE);
		// Rotates from 360 to 0 degrees about the view's centre, one counter-clockwise turn every
		// 500 ms at constant speed, repeating indefinitely even while the container is hidden.
		RotateAnimation ra = new RotateAnimation(360, 0,Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		ra.setDuration(500);// 设置动画持续时间
		ra.setRepeatCount(Animation.INFINITE);
		ra.setRepeatMode(Animation.RESTART);
		ra.setFillAfter(true);// 设置保持动画最后的状态
		ra.setInterpolator(new LinearInterpolator());
		pb.startAnimation(ra);// 开始动画
		return loadingViewContainer;
	}
	
	/**
	 * Prompt shown when loading fails; sits 15dp (landscape) or 45dp (portrait) above the panel
	 * bottom, 15dp lower than the spinner in either orientation.
	 */
	private View createRefreshView() {
		FrameLayout view = new FrameLayout(context);
		view.setId(ViewIds.REFRESH_VIEW);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = landscape ? DisplayUtils.dipToPx(context, 15f) :DisplayUtils.dipToPx(context, 45f);// 屏幕竖向底部距离控制
		view.setLayoutParams(params);
		LinearLayout ll = new LinearLayout(context);
		ll.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		ll.setOrientation(LinearLayout.VERTICAL);
		
		ImageView pb = new ImageView(context);
		pb.setId(ViewIds.REFRESH_IMAGE);
		// The third argument is the LinearLayout weight for the 45dp image.
		LinearLayout.LayoutParams pbParams = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(context, 45f), DisplayUtils.dipToPx(context, 45f),17f);
		pb.setLayoutParams(pbParams);
		pb.setScaleType(ScaleType.FIT_XY);
		pb.setImageDrawable(ThemeManager.getInstance(context).getDrawable(67108990));
		
		TextView tv = new TextView(context);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params1);
		tv.setTextColor(0xFF333333);
		// The base size is passed through DisplayUtils.scaleTextSize and the result is read as dip
		// units.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12f));
		tv.setText("点击刷新");
		
		ll.addView(pb);
		ll.addView(tv);
		view.addView(ll);
		view.setVisibility(View.GONE);
		return view;
	}

	/**
	 * Sets iconSize first because createCloseButton and addListPanel read it while building the
	 * panel.
	 */
	public void init() {
		iconSize = DisplayUtils.dipToPx(context, 28f);
		FrameLayout personalLayout = new FrameLayout(context);
		personalLayout.setId(ViewIds.PERSONAL_CONTENT);
		FrameLayout.LayoutParams flMain = buildLayoutParams();
		personalLayout.setLayoutParams(flMain);
		addListPanel(personalLayout);
		personalLayout.addView(createCloseButton());
		contentLayout = personalLayout;
		// Kept GONE until show() so the panel does not appear before its content is ready.
		contentLayout.setVisibility(View.GONE);
		addView(personalLayout);
	}
	public void initFloatingView() {
		if (context == null) {
			return;
		}
		
		FrameLayout.LayoutParams contentParams = buildLayoutParams();
		
		// Height is twice the distance from the overlay top to just inside the panel: top margin
		// plus a quarter icon plus 3dp. If 1dp maps to 2 px in portrait, that is (90 + 14 + 6) × 2
		// = 220 px.
		int fiHeight = contentParams.topMargin + iconSize / 4 + DisplayUtils.dipToPx(context, 3f);
		fiHeight *= 2;
		// Ends the strip before the close button column so the strip does not cover that corner.
		int rightMargin = contentParams.rightMargin + iconSize;
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, fiHeight);
		flp.leftMargin = 0;
		flp.rightMargin = rightMargin;
		FrameLayout floatingLayout = new FrameLayout(context);
		floatingLayout.setId(ViewIds.FLOATING_CONTAINER);
		floatingLayout.setLayoutParams(flp);
		
		FrameLayout.LayoutParams fip = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		fip.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		FloatingImageView floatingImageView = new FloatingImageView(context);
		floatingImageView.setId(ViewIds.FLOATING_IMAGE);
		floatingImageView.setLayoutParams(fip);
		floatingImageView.setScaleType(ScaleType.FIT_XY);
		floatingLayout.addView(floatingImageView);
		
		this.floatingLayout = floatingLayout;
		floatingLayout.setVisibility(View.GONE);
		addView(floatingLayout);
	}
	
	/**
	 * Makes only the two containers visible; the loading and refresh views keep whatever
	 * visibility callers last set.
	 */
	public void show(){
		contentLayout.setVisibility(View.VISIBLE);
		floatingLayout.setVisibility(View.VISIBLE);
	}
}
