/*
 * Draws one row of an account drop-down list: a check mark on the left, the user name in the
 * middle and a delete icon on the right, with a one-pixel divider at the bottom. The constructor
 * lays out the children once; bind then sets the name, the highlight and the divider for a given
 * position. A click on the delete icon passes the name from the last bind to the registered
 * DeleteListener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

public class DropDownItemView extends RelativeLayout {
	
	/**
	 * Row height in pixels, shared by all rows; -1 means not yet computed.
	 */
	private static int itemHeight = -1;
	private ThemeManager themeManager;
	private TextView nameView;
	private ImageView checkIcon;
	private ImageView deleteIcon;
	private TextView divider;
	private String username;
	private DeleteListener deleteListener;
	
	public interface DeleteListener {
		void onDelete(String username);
	}
	
	/**
	 * Computes 40dp once with the first context passed and caches it; later calls with another
	 * context return the same value.
	 */
	public static void initItemHeight(Context context) {
		if (itemHeight < 0) {	itemHeight = NetworkUtil.dpToPx(context, 40);
		}
	}
	
	public static int getItemHeight(Context context) {
		initItemHeight(context);
		
		return itemHeight;
	}
	
	public DropDownItemView(Context context, String username) {
		super(context);
		
		initItemHeight(context);
		themeManager= ThemeManager.getInstance(context);
		
		// AbsListView layout params give each row the full list width and the cached height.
		setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
		setGravity(Gravity.CENTER_VERTICAL);
		
        int padding = NetworkUtil.dpToPx(context, 8);
        
        // check icon
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        		NetworkUtil.dpToPx(context, 14), NetworkUtil.dpToPx(context, 14));
        // In RelativeLayout.addRule, -1 is RelativeLayout.TRUE, so this pins the check icon to the
        // left edge.
        params.addRule(ALIGN_PARENT_LEFT, -1);
        params.addRule(CENTER_VERTICAL, -1);
        params.leftMargin = padding;
        
        checkIcon = new ImageView(context);
        // The ids come from enum ordinals so the name view's RIGHT_OF and LEFT_OF rules can refer
        // to the two icons.
        checkIcon.setId(DialogViewId.CHECK_VIEW_ID.ordinal());
    	checkIcon.setLayoutParams(params);
    	checkIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    	checkIcon.setImageDrawable(themeManager.getDrawable(1073741829));
    	// INVISIBLE rather than GONE keeps the icon's space, so names line up whether or not they
    	// are checked.
    	checkIcon.setVisibility(View.INVISIBLE);
    	
    	addView(checkIcon);
    	
    	// del icon
    	RelativeLayout.LayoutParams paramsDel = new RelativeLayout.LayoutParams(
        		NetworkUtil.dpToPx(context, 32), NetworkUtil.dpToPx(context, 32));
    	paramsDel.addRule(ALIGN_PARENT_RIGHT, -1);
    	paramsDel.addRule(CENTER_VERTICAL, -1);
        
    	deleteIcon = new ImageView(context);
    	deleteIcon.setId(DialogViewId.DEL_VIEW_ID.ordinal());
    	deleteIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    	deleteIcon.setLayoutParams(paramsDel);
    	deleteIcon.setImageDrawable(themeManager.getDrawable(1073741841));
    	deleteIcon.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if (deleteListener != null) {
					deleteListener.onDelete(DropDownItemView.this.username);
				}
			}
		});
    	
    	// The 8dp padding shrinks the delete image inside its 32dp box, while the whole box still
    	// takes clicks.
    	deleteIcon.setPadding(padding, padding, padding, padding);
    	addView(deleteIcon);
    	
    	// user name
        final RelativeLayout.LayoutParams paramsName = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        paramsName.addRule(CENTER_VERTICAL, -1);
        paramsName.addRule(RIGHT_OF, DialogViewId.CHECK_VIEW_ID.ordinal());
        paramsName.addRule(LEFT_OF, DialogViewId.DEL_VIEW_ID.ordinal());
        paramsName.rightMargin = paramsName.leftMargin = padding;
        
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        // Long names are cut in the middle, so both the start and end of the account stay visible.
        nameView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        nameView.setLayoutParams(paramsName);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.primary);
        // Only a starting color; bind sets the color again on every call.
        nameView.setTextColor(0xff51b713);
        nameView.setClickable(false);
        nameView.setIncludeFontPadding(false);
        addView(nameView);
        
        // 底部分隔线
        final RelativeLayout.LayoutParams paramsDivider = new RelativeLayout.LayoutParams(
        		RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        paramsDivider.addRule(ALIGN_PARENT_BOTTOM, -1);
        
        divider = new TextView(context);
        divider.setLayoutParams(paramsDivider);
        themeManager.setBackground(divider, -1073741785);
        divider.setVisibility(View.GONE);
        addView(divider);
	}
	
	public void bind(String username, String currentUsername, DeleteListener deleteListener,int index,int length) {
		setDeleteUserName(deleteListener);
		
		this.username = username;
		// Both branches set the text color and the check visibility, so binding the same view to
		// another name leaves no stale highlight.
		if (username.equals(currentUsername)) {	// 当前名字使用高亮颜色
			nameView.setTextColor(0xff51b713);
			nameView.setText(username);
			checkIcon.setVisibility(View.VISIBLE);
		} else {
			nameView.setText(username);
			nameView.setTextColor(Color.BLACK);
			checkIcon.setVisibility(View.INVISIBLE);
		}
		
		// The divider shows on every row but the last: with length 4, indexes 0 to 2 show it and
		// index 3 hides it, and a single row never shows it.
		if(length<2 || index > length-2) {
			divider.setVisibility(View.GONE);
		}else{
			divider.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * A null listener is ignored, so the row keeps any listener set earlier.
	 */
	public void setDeleteUserName(DeleteListener deleteListener) {
		if (deleteListener != null) {
			this.deleteListener = deleteListener;
		}
	}
}
