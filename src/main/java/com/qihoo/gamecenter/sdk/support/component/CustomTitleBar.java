/*
 * Builds a fixed title bar with a back button on the left and a bold, centered title. The back
 * button calls a listener if one is registered, and otherwise finishes the hosting Activity. The
 * title starts as a string resource and can be replaced through setTitle. Both constructors
 * require the context to be an Activity, because the view casts it and later calls finish on it.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.StringResources;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

public class CustomTitleBar extends FrameLayout {
    /**
     * The cast below throws ClassCastException if the context is not an Activity.
     */
    private Activity activity;
    private ThemeManager resourceHelper;

    private BackPressedListener backPressedListener;
    private RelativeLayout backButton;
    private ImageView backIcon;
    private TextView titleView;
    
    public CustomTitleBar(Context context) {
        super(context);
        activity = (Activity) context;
        
        initResources();
        initViews();
    }
    
    /**
     * This constructor is used when the bar is inflated from a layout; it builds the same
     * child views as the one-argument constructor.
     */
    public CustomTitleBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        activity = (Activity) context;

        initResources();
        initViews();
    }
    
    /**
     * This must run before initViews, which uses resourceHelper to theme the icons.
     */
    private void initResources() {
        resourceHelper = ThemeManager.getInstance(activity);
        setBackgroundColor(0xFF383736);
    }

    private void initViews() {
        // The insets are 0 on the left, 3dp on the top and bottom, and 6dp on the right, so the
        // back button sits flush against the left edge.
        setPadding(0, 
            DisplayUtils.dipToPx(activity, 3),
            DisplayUtils.dipToPx(activity, 6),
            DisplayUtils.dipToPx(activity, 3));

        // 返回按钮
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 42), -1);
        // -1 is RelativeLayout.TRUE, which turns the rule on.
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

        backButton = new RelativeLayout(activity);
        backButton.setLayoutParams(params);
        
        // 返回图标
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(DisplayUtils.dipToPx(activity, 12f), DisplayUtils.dipToPx(activity, 20f));
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        backIcon = new ImageView(activity);
        backIcon.setLayoutParams(iconParams);
        backIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // Applies three theme resource ids to the back arrow through ThemeManager.
        resourceHelper.applyResource(backIcon, 1073741841, 1073741842, 1073741842);

        backButton.addView(backIcon);

        // 返回按钮事件
        backButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A registered listener replaces the default behavior entirely, so the Activity is
                // not finished in that case.
                if (null != backPressedListener) {
                    backPressedListener.onBackPressed();
                } else {
                    activity.finish();
                }
            }
        });

        addView(backButton);
        
        // 标题
        LinearLayout titleBar = new LinearLayout(activity);
        // addView at the end of this method passes its own params, which replace these: the title
        // ends up content-wide, 34dp tall and centered.
        titleBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 45f)));
        titleBar.setGravity(Gravity.CENTER);

        ImageView icon = new ImageView(activity);
        int iconWidthHeight = DisplayUtils.dipToPx(activity, 18f);
        icon.setLayoutParams(new FrameLayout.LayoutParams(iconWidthHeight, iconWidthHeight));
        icon.setScaleType(ImageView.ScaleType.FIT_XY);

        icon.setBackgroundDrawable(resourceHelper.getDrawable(1073741883));

        TextView textView = new TextView(activity);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        // The size is converted from 20sp to pixels, so the unit is set to PX to avoid scaling it
        // twice.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(activity, 20));
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setText(StringResources.getString(StringResources.StringKey.page_title_reg));
        titleView = textView;
        
        titleBar.addView(textView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dipToPx(activity, 34f));
        layoutParams.gravity = Gravity.CENTER;
        addView(titleBar, layoutParams);
    }
    
    /**
     * Passing null restores the default, which finishes the Activity.
     */
    public void setOnBackPressedListener(BackPressedListener listener) {
        backPressedListener = listener;
    }
    
    /**
     * This is only valid after construction, since titleView is created in initViews.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public interface BackPressedListener {
        void onBackPressed();
    }
}
