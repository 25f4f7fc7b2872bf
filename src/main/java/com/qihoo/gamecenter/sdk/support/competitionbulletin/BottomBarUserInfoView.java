/*
 * Builds a bottom-bar content view that stacks four full-width children in one FrameLayout: a
 * user-info block with score text, an icon and invite text, a login prompt, a loading message and
 * an error message. Each show method makes one child visible, hides the other three and records a
 * numeric state. getState exposes that state so a parent can decide what a click means.
 * setUserInfo only fills the two text views and does not change visibility, so callers set the
 * text and then call showUserInfo. Until a show method runs, all four children keep the default
 * VISIBLE and the state stays -1.
 */
package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * 公告页底部条用户信息View
 *
 */
public class BottomBarUserInfoView extends FrameLayout {

	/**
	 * Kept as fields so setUserInfo can refill them after the layout has been built.
	 */
	private TextView scoreText, inviteText;
	/**
	 * The four overlapping children whose visibility the show methods toggle.
	 */
	private View userInfoLayout, loginView, loadingView, errorView;
	private ThemeManager skinManager;
	// 1 加载中，2 请求失败，3 用户信息，4 未登录
	private int state = -1;

	public BottomBarUserInfoView(Context context) {
		super(context);
		// The theme manager must be obtained before the views are built, because
		// createUserInfoLayout uses skinManager for the icon.
		initialize();
	}

	/**
	 * All four children share the same FrameLayout cell, so each later child is drawn over the
	 * earlier ones until a show method hides the others.
	 */
	private void initViews(Context context) {
		
		userInfoLayout = createUserInfoLayout(context);
		addView(userInfoLayout);
		
		loginView = createLoginView(context);
		addView(loginView);
		
		loadingView = createLoadingView(context);
		addView(loadingView);
		
		errorView = createErrorView(context);
		addView(errorView);
	}
	
	private void setHtmlText(TextView textView, String html) {
		// Null or empty input becomes empty text instead of going through Html.fromHtml; any other
		// input is rendered as HTML, so tags such as <b> show as styling.
		textView.setText(TextUtils.isEmpty(html) ? "" : Html.fromHtml(html));
	}
	
	private View createUserInfoLayout(Context context) {
		RelativeLayout userLayout = new RelativeLayout(context);
		userLayout.setLayoutParams(matchSizeFrameLayoutParams());
		userLayout.setGravity(Gravity.CENTER_VERTICAL);
		userLayout.setMinimumHeight(DisplayUtils.dipToPx(context, 52));
		
		scoreText = new TextView(context);
		// Ids 1, 2 and 3 are referenced by the RelativeLayout rules below: the invite text sits
		// below id 1 and to the right of id 2, and the icon aligns its top and bottom with id 3.
		scoreText.setId(1);
		RelativeLayout.LayoutParams scoreLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// -1 is RelativeLayout.TRUE, the value used for rules that take no anchor view.
		scoreLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		scoreText.setLayoutParams(scoreLayout);
		scoreText.setPadding(0, DisplayUtils.dipToPx(context, 5), 0, 0);
		
		scoreText.setTextColor(Color.WHITE);
		scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		userLayout.addView(scoreText);
		
		ImageView shareButton = new ImageView(context);
		shareButton.setId(2);
		// Height 0 combined with ALIGN_TOP and ALIGN_BOTTOM on id 3 stretches the 17dp-wide icon
		// to the invite text's height.
		RelativeLayout.LayoutParams shareLayout = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(context, 17), 0);
		shareLayout.addRule(RelativeLayout.ALIGN_BOTTOM, 3);
	    shareLayout.addRule(RelativeLayout.ALIGN_TOP, 3);
	    shareLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		shareButton.setLayoutParams(shareLayout);
		shareButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
		skinManager.setImageResource(shareButton, 4194467);
		userLayout.addView(shareButton);
		
		inviteText = new TextView(context);
		inviteText.setId(3);
		RelativeLayout.LayoutParams hintLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		hintLayout.addRule(RelativeLayout.BELOW, 1);
		hintLayout.addRule(RelativeLayout.RIGHT_OF, 2);
		hintLayout.leftMargin = DisplayUtils.dipToPx(context, 8);
		inviteText.setLayoutParams(hintLayout);
		inviteText.setGravity(Gravity.CENTER_VERTICAL);
		inviteText.setPadding(0, DisplayUtils.dipToPx(context, 3), 0, DisplayUtils.dipToPx(context, 5));
		
		inviteText.setTextColor(Color.WHITE);
		inviteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		userLayout.addView(inviteText);
		
		return userLayout;
	}
	
	private View createLoginView(Context context) {
		TextView loginText = new TextView(context);
		loginText.setLayoutParams(matchSizeFrameLayoutParams());
		loginText.setMinHeight(DisplayUtils.dipToPx(context, 52));
		loginText.setGravity(Gravity.CENTER);
		
		loginText.setTextColor(Color.WHITE);
		loginText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		loginText.setText("点击登录，查看我的天梯积分~");
		
		return loginText;
	}
	
	private View createLoadingView(Context context) {
		TextView loadingText = new TextView(context);
		LayoutParams loadingParam = matchSizeFrameLayoutParams();
		loadingParam.gravity = Gravity.CENTER;
		loadingText.setLayoutParams(loadingParam);
		loadingText.setMinHeight(DisplayUtils.dipToPx(context, 52));
		loadingText.setGravity(Gravity.CENTER);
		
		loadingText.setTextColor(Color.WHITE);
		loadingText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		loadingText.setText("努力加载中，请稍候……");
	
		return loadingText;
	}
	
	private View createErrorView(Context context) {
		TextView errorText = new TextView(context);
		errorText.setLayoutParams(matchSizeFrameLayoutParams());
		errorText.setMinHeight(DisplayUtils.dipToPx(context, 52));
		errorText.setGravity(Gravity.CENTER);
		errorText.setTextColor(Color.WHITE);
		errorText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 12));
		errorText.setText("请求失败，点击此处重新加载");
		return errorText;
	}
	
	/**
	 * Returns a new MATCH_PARENT by WRAP_CONTENT params object on each call, so createLoadingView
	 * can set gravity on its copy without touching the other children.
	 */
	private FrameLayout.LayoutParams matchSizeFrameLayoutParams() {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	private void initialize() {
		skinManager = ThemeManager.getInstance(getContext());
		initViews(getContext());
	}

	/**
	 * Only one child is visible after each of these show calls; state values follow the field
	 * comment (1 loading, 2 error, 3 user info, 4 login).
	 */
	public void showLoading() {
		errorView.setVisibility(GONE);
		loadingView.setVisibility(View.VISIBLE);
		userInfoLayout.setVisibility(View.GONE);
		loginView.setVisibility(View.GONE);
		state = 1;
	}

	/**
	 * Only sets text; the values take effect on screen after showUserInfo.
	 */
	public void setUserInfo(String score, String invite) {
		setHtmlText(scoreText, score);
		setHtmlText(inviteText, invite);
	}

	public void showUserInfo() {
		errorView.setVisibility(GONE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.VISIBLE);
		loginView.setVisibility(View.GONE);
		state = 3;
	}

	public void showLoginView() {
		errorView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);
		loginView.setVisibility(View.VISIBLE);
		state = 4;
	}

	public void showError() {
		errorView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);
		loginView.setVisibility(View.GONE);
		state = 2;
	}
	
	/**
	 * Returns -1 if no show method has been called yet.
	 */
	public int getState() {
		return state;
	}
}
