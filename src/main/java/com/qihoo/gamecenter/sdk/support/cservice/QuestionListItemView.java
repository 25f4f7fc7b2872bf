/*
 * Builds one row of the question list. The top line has the last-update time stretched beside a
 * status label. Below it are up to two lines of question text beside a theme-provided icon. bind
 * fills these views from a Question and returns the row, so the adapter can create and bind in one
 * expression or rebind a recycled row.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.res.StringResources.StringKey;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class QuestionListItemView extends LinearLayout {

	private Context context;
	private TextView timeView;
	private TextView contentView;
	private TextView statusView;
	private ThemeManager themeHelper;
	
	public QuestionListItemView(Context context) {
		super(context);
		this.context = context;
		this.setOrientation(LinearLayout.VERTICAL);
		initViews();
		// themeHelper is assigned inside initViews, so theming has to come after that call.
		themeHelper.applyTheme(this, 0xc0000028, 0xc0000027, 0xc0000028);
		setPadding(DisplayUtils.dpToPx(this.context, 10), 
		        DisplayUtils.dpToPx(this.context, 10), 
		        DisplayUtils.dpToPx(this.context, 10), 
		        DisplayUtils.dpToPx(this.context, 10));
	}
	
	private void initViews() {
		themeHelper = ThemeManager.from(context);
		
		timeView = new TextView(context);
		timeView.setSingleLine();
		timeView.setTextColor(Color.LTGRAY);
		timeView.setPadding(0, 0, 0, DisplayUtils.dpToPx(context, 10));
		timeView.setEllipsize(TruncateAt.END);
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
		        DisplayUtils.fontSize(this.context, 13.3f));
		
		statusView = new TextView(context);
		statusView.setSingleLine();
		statusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
		        DisplayUtils.fontSize(this.context, 12.0f));
		
		LinearLayout contentLayout = new LinearLayout(context);
		contentLayout.setGravity(Gravity.CENTER);
		contentLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams params = 
			createWrapParams();
		// Weight 1 lets the text take all width left after the icon, keeping the icon at the right
		// edge.
		params.weight = 1.0f;
		contentView = new TextView(context);
		contentView.setMaxLines(2);
		contentView.setEllipsize(TruncateAt.END);
		contentView.setLineSpacing(20, 1);
		contentView.setTextColor(Color.BLACK);
		contentView.setPadding(0, DisplayUtils.dpToPx(context, 5), DisplayUtils.dpToPx(context, 5), 0);
		contentView.setLayoutParams(params);
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 
		        DisplayUtils.fontSize(this.context, 13.3f));
		contentLayout.addView(contentView);
		ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(themeHelper.getDrawable(0x40000026));
		contentLayout.addView(imageView, createWrapParams());

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		// The time/status row is added before the content row, so it sits on top in this vertical
		// layout.
		addView(layout, generateDefaultLayoutParams());
		LinearLayout.LayoutParams param1 = createWrapParams();
		param1.weight = 1.0f;
		layout.addView(timeView, param1);
		LinearLayout.LayoutParams param2 = createWrapParams();
		layout.addView(statusView, param2);
		addView(contentLayout, generateDefaultLayoutParams());
	}
	
	private LinearLayout.LayoutParams createWrapParams() {
		return new LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, 
			LayoutParams.WRAP_CONTENT);
	}
	
	public QuestionListItemView bind(Question q) {
		timeView.setText("最后更新：" + q.time);
		// Status 2 gets a highlighted themed background with white text; 3 and every other value
		// use grey text on no background, differing only in the label.
		if(q.status == 2){
		    themeHelper.applyBackground(statusView, 0xc000003f);
		    statusView.setText(StringResources.get(StringKey.cservice_new_replied));
		    statusView.setTextColor(Color.WHITE);
		}else{
		    // Clearing the background matters because rows are recycled; a row once bound to
		    // status 2 would otherwise keep the highlight.
		    statusView.setBackgroundDrawable(null);
			statusView.setTextColor(Color.LTGRAY);
			if(q.status == 3){
				statusView.setText(StringResources.get(StringKey.cservice_had_reply));
			}else{
				statusView.setText(StringResources.get(StringKey.cservice_had_send));
			}
		}
		// Padding is set after the background because setting a background drawable can replace
		// the view's padding with the drawable's own.
		statusView.setPadding(DisplayUtils.dpToPx(context, 4), 0, DisplayUtils.dpToPx(context, 4), 0);
		contentView.setText(q.content);
		return this;
	}
}
