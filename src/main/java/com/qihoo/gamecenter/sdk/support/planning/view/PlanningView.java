/*
 * Builds a full-screen overlay, hidden at first, that shows one in-game activity notice in a
 * fixed-size card. The card holds a content area, a row with an acknowledge button and an optional
 * details button, and a title badge drawn over the card's top edge. The constructor lays out every
 * child once. showPlanning then fills in the title and content, decides whether the details button
 * appears, records report parameters and makes the overlay visible. Both buttons forward to one
 * registered PlanningClickListener and report their click with the same parameter map that
 * showPlanning filled.
 */
package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;

/**
 * 游戏活动视图
 */
public class PlanningView extends LinearLayout {

	private PlanningClickListener clickListener;
	/**
	 * Report parameters shared by the display report and both click reports; entries build up
	 * across showPlanning calls because nothing ever removes them.
	 */
	private HashMap statParams = new HashMap();
	private TextView titleView;
	private Button confirmButton, detailButton;
	private TextView contentView;
	private Context context;
	private RelativeLayout container;
	private ThemeManager styleHelper;

	public PlanningView(Context context) {
		super(context);
		this.context = context;
		this.styleHelper = ThemeManager.getInstance(context);
		initViews();
	}

	private void initViews() {
		LinearLayout.LayoutParams llParams;
		RelativeLayout.LayoutParams rlParams;

		// The overlay fills its parent, dims what is behind it with a translucent black
		// background, centres the card and stays GONE until showPlanning runs.
		setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(0xa0000000);
		setGravity(Gravity.CENTER);
		setVisibility(View.GONE);
		container = new RelativeLayout(context);
		container.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 280), DisplayUtils.dip2px(context, 206)));
		addView(container);
		LinearLayout baseLayout = new LinearLayout(context);
		this.styleHelper.applyBackground(baseLayout, 0x0c00004b);
		rlParams = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		// The 6 dip top margin moves the card body below the top of the container, so the title
		// badge added later overlaps its upper edge.
		rlParams.setMargins(0, DisplayUtils.dip2px(context, 6), 0, 0);
		baseLayout.setLayoutParams(rlParams);
		baseLayout.setOrientation(LinearLayout.VERTICAL);
		baseLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(baseLayout);

		contentView = new TextView(context);
		contentView.setTextColor(0xff000000);
		contentView.setSingleLine(false);
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14));
		contentView.setTextColor(0xff333333);
		contentView.setPadding(DisplayUtils.dip2px(context, 28), DisplayUtils.dip2px(context, 45), DisplayUtils.dip2px(context, 28), DisplayUtils.dip2px(context, 20));
		contentView.setGravity(Gravity.CENTER);
		// Zero height with weight 1 gives the content all the vertical space left after the button
		// row; with the scrolling movement method set above, long text scrolls inside it instead
		// of growing the fixed-size card.
		llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
		contentView.setClickable(false);
		baseLayout.addView(contentView, llParams);

		LinearLayout buttonLayout = new LinearLayout(context);
		llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		llParams.bottomMargin = DisplayUtils.dip2px(context, 15);
		llParams.leftMargin = DisplayUtils.dip2px(context, 33);
		llParams.rightMargin = DisplayUtils.dip2px(context, 32);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonLayout.setGravity(Gravity.CENTER_VERTICAL);

		baseLayout.addView(buttonLayout,llParams);
		confirmButton = new Button(context);
		llParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 100), DisplayUtils.dip2px(context, 35));
		confirmButton.setLayoutParams(llParams);
		confirmButton.setPadding(0, 0, 0, 0);
		confirmButton.setText("知道了");
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14.7f));
		confirmButton.setTextColor(Color.WHITE);
		styleHelper.applyButtonBackground(confirmButton, 0xc000002d, 0xc000002e, 0);
		confirmButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// With no listener registered, the click is ignored and is not reported either.
				if (clickListener != null) {
					ActionReporter.report(context, "360sdk_huodong_ok_btn_style2", statParams);
					clickListener.onOkClicked();
				}
			}
		});
		buttonLayout.addView(confirmButton);

		llParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(context, 100), DisplayUtils.dip2px(context, 35));
		detailButton = new Button(context);
		llParams.leftMargin = DisplayUtils.dip2px(context, 15);
		detailButton.setLayoutParams(llParams);
		detailButton.setPadding(0, 0, 0, 0);
		detailButton.setText("查看详情");
		detailButton.setGravity(Gravity.CENTER);
		detailButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 14.7f));
		detailButton.setTextColor(Color.WHITE);
		styleHelper.applyButtonBackground(detailButton, 0xc000002b, 0xc000002c, 0);
		// Stays hidden until showPlanning receives a non-empty url.
		detailButton.setVisibility(View.GONE);
		detailButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (clickListener != null) {
					ActionReporter.report(context, "360sdk_huodong_info_btn_style2", statParams);
					clickListener.onDetailClicked();
				}
			}
		});
		buttonLayout.addView(detailButton);

		LinearLayout titleLayout = new LinearLayout(context);
		this.styleHelper.applyBackground(titleLayout, 0xc0000002);
		rlParams = new RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 170), DisplayUtils.dip2px(context, 38));
		rlParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleLayout.setLayoutParams(rlParams);
		titleLayout.setPadding(0, DisplayUtils.dip2px(context, 7), 0, DisplayUtils.dip2px(context, 12));
		titleLayout.setGravity(Gravity.CENTER);

		// 标题
		titleView = new TextView(context);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(context, 16));
		titleView.setTextColor(0xffffffff);
		titleView.setSingleLine();
		titleView.setIncludeFontPadding(false);
		// The title width is fixed to the measured width of a sample string at the 16 dip size set
		// above, so setTextSize must stay before this line; longer titles are cut to a single line
		// of that width.
		llParams = new LinearLayout.LayoutParams((int) titleView.getPaint().measureText("五一充值送豪礼"), ViewGroup.LayoutParams.WRAP_CONTENT);
		titleView.setLayoutParams(llParams);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("最新游戏活动");
		titleLayout.addView(titleView);

		// Added after baseLayout, so the RelativeLayout draws the badge on top of the card body.
		container.addView(titleLayout);
	}

	/**
	 * content must not be null; text starting with "<html>" is rendered as HTML markup, and
	 * anything else as plain text.
	 */
	public void showPlanning(String saveTitle, String content, String url, int savePlanningId) {
		if (content.startsWith("<html>")) {
			contentView.setText(Html.fromHtml(content));
		} else {
			contentView.setText(content);
		}
		titleView.setText(saveTitle);

		// A null or empty url leaves the details button as it was, so a button shown by an earlier
		// call stays visible and that call's url stays in statParams.
		if (!TextUtils.isEmpty(url)) {
			detailButton.setVisibility(View.VISIBLE);
			statParams.put("url", url);
		}
		statParams.put("activityid", String.valueOf(savePlanningId));
		// The display is reported twice: once as a bare event, and once with the activity id and
		// any stored url.
		QHStatDo.event("360sdk_huodong_style2", null);
		ActionReporter.report(context, "360sdk_huodong_style2", statParams);
		this.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void setOnPlanningClickListener(PlanningClickListener listener) {
		this.clickListener = listener;
	}

	/**
	 * Receives the two button actions; the click handlers call it only after reporting the click,
	 * and only when it has been set.
	 */
	public interface PlanningClickListener {
		void onOkClicked();

		void onDetailClicked();
	}

}
