/*
 * Builds a two-part tab control: a 40dp strip of equal-width text tabs on top and a content frame
 * that fills the rest. setTabs copies the items, creates one TextView per item, and then
 * force-selects the starting tab. selectTab, which runs on a tab click or from outside, swaps that
 * page's view into the frame and recolors both tabs. It then notifies the old page with onHide and
 * the new one with onShow. selectedIndex is shared by these methods and always refers to the
 * visible tab once setTabs has run.
 */
package com.qihoo.gamecenter.sdk.support.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

/**
 * 自定义Tab视图
 */
public class CustomTabView extends LinearLayout {
    private Activity activity;
    private ThemeManager resourceHelper;
    private LinearLayout tabContainer;
    private FrameLayout contentContainer;
    
    /**
     * Parallel arrays: tabViews[i] is the label for tabs[i]. Both are null until setTabs is given
     * a non-empty array.
     */
    private TabItem[] tabs;
    private TextView[] tabViews;
    private int selectedIndex;

    // 选项卡数据定义
    public class TabItem {
        public String title; // 标题
        public int[] colors; // 未选中、选中状态的资源ID
        public ViewComponent page; // 容器
    }
    
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer position that setTabs stored on each label.
            int index = (Integer) v.getTag();
            selectTab(index, false);
        }
    };

    public CustomTabView(Context context) {
        super(context);
        this.activity = (Activity) context;
        resourceHelper = ThemeManager.getInstance(activity);
        initViews();
    }

    private void initViews() {
        setOrientation(VERTICAL);
        
        // tab items container
        tabContainer = new LinearLayout(activity);
        // -1 is MATCH_PARENT, so the strip spans the full width at a fixed 40dp height.
        LayoutParams layoutParams = new LayoutParams(-1, DisplayUtils.dipToPx(activity, 40));
        addView(tabContainer, layoutParams);
        
        // content container
        contentContainer = new FrameLayout(activity);
        // Zero height with weight 1 makes the content frame take all the height left below the
        // strip.
        layoutParams = new LayoutParams(-1, 0, 1);
        addView(contentContainer, layoutParams);
    }
    
    public TabItem getCurrentTab() {
        // setTabs must have run first, or tabs is null.
        return tabs[selectedIndex];
    }
    
    /**
     * index must lie within the tabs array; it is not range-checked here.
     */
    public void selectTab(int index, boolean isForce) {
        // isForce lets setTabs run the full path even though selectedIndex already equals the
        // requested index.
        if (selectedIndex == index && !isForce) {
            return;
        }
        
        DisplayUtils.hideInputMethod(activity);

        contentContainer.removeAllViews();
        
        // Recoloring the old tab before the new one matters when both are the same tab, as on the
        // forced call from setTabs: the tab ends up with the selected color.
        tabViews[selectedIndex].setTextColor(Color.parseColor("#979797"));
        tabViews[index].setTextColor(Color.parseColor("#FF8A00"));
        
        // color index
        resourceHelper.applyResource(tabViews[selectedIndex], tabs[selectedIndex].colors[0]);
        resourceHelper.applyResource(tabViews[index], tabs[index].colors[1]);
        
        contentContainer.addView(tabs[index].page.getView(), new FrameLayout.LayoutParams(-1, -1));
        
        // On a forced reselect, the same page gets onHide and then onShow.
        tabs[selectedIndex].page.onHide();
        tabs[index].page.onShow();
        
        // This is updated last because every step above needs the previous index.
        selectedIndex = index;
    }
    
    public void setTabs(TabItem[] source, int select) {
        if (null != source && source.length > 0) {
            int tabNumber = source.length;
            tabs = new TabItem[tabNumber];
            tabViews = new TextView[tabNumber];
            
            // Copies only the array, so later changes to the caller's array do not change the
            // tabs. The TabItem objects are still shared.
            System.arraycopy(source, 0, tabs, 0, tabNumber);

            // An out-of-range start falls back to the first tab; for example, 3 items with select
            // 5 gives 0.
            select = (select >= 0 && select < tabNumber) ? select : 0;
            selectedIndex = select;
            tabContainer.removeAllViews();
            
            // Zero width with weight 1/n splits the strip evenly; with 4 tabs each gets 0.25.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, -1, 1.0f / (float) tabNumber);
            params.gravity = Gravity.CENTER_VERTICAL;

            // 添加各Tab
            int index = 0;
            for (TabItem tab : tabs) {
                TextView textView = new TextView(activity);
                textView.setText(tab.title);
                textView.setGravity(Gravity.CENTER);
                textView.setTextColor(Color.parseColor("#979797"));
                textView.setBackgroundColor(Color.WHITE);

                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.spToPx(activity, 14.7f));
                textView.setTag(index);
                textView.setOnClickListener(tabClickListener);

                resourceHelper.applyResource(textView, tab.colors[0], tab.colors[1], 0);
                tabContainer.addView(textView, params);

                tabViews[index] = textView;
                index++;
            }

            selectTab(select, true);
        }
    }

}
