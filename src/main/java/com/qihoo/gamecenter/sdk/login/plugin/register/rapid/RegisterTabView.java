/*
 * Shows a tab row of equal-width labels above a frame that holds the selected tab's RegisterView.
 * setTabs copies the Tab array and builds one clickable TextView per tab, tagged with its index,
 * then forces selection of the default tab. Later clicks go through selectTab, which swaps the
 * frame content, restyles the two labels and calls onHide and onShow. The constructor context must
 * be an Activity.
 */
package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.RegisterView;

/**
 * 注册tab视图
 */
public class RegisterTabView extends LinearLayout {


    private Activity activity;//activity实例

    private String title;//当前标题

    private Tab[] tabs;//tab对象数组


    /**
     * colors[0] is the background for a normal tab and colors[1] for the selected tab; both are
     * passed to ThemeManager.setBackground.
     */
    public class Tab {
        /** 文字 */
        public String label;
        /** 正常状态和选中状态的资源ID */
        public int[] colors = new int[] { 0, 0 };
        /** tab页用到的view */
        public RegisterView view;
    }

    private ThemeManager themeHelper;
    private LinearLayout tabContainer;//装载所有的tab选项
    private FrameLayout contentFrame;//装载由选择出来的tab加载的主内容
    private LinearLayout.LayoutParams itemParams;//内容视图的布局参数
    private TextView[] tabViews;

    /**
     * Starts at 0, so the first forced selection in setTabs treats tab 0 as the previous tab.
     * Example: with default 2, tab 0 is restyled grey and gets onHide, then tab 2 turns green and
     * gets onShow.
     */
    private int selectedIndex;
    /**
     * 点击监听
     */
    private OnClickListener tabClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Integer index set in setTabs.
            int index = (Integer) v.getTag();
            selectTab(index,false);
        }
    };

    /**
     * 选择不同的Tab
     * @param tabIndex tab位置
     * @param force 强制刷新
     */
    public void selectTab(int tabIndex, boolean force){
        // Clicking the tab that is already selected does nothing unless the call is forced.
        if(selectedIndex == tabIndex && !force){
            return;
        }

        // The index is updated last, so the old tab can still be restyled and hidden. A forced
        // reselect of the same tab turns it grey and then green, and calls onHide and then onShow
        // on the same view.
        contentFrame.removeAllViews();
        tabViews[selectedIndex].setTextColor(Color.parseColor("#979797"));
        tabViews[tabIndex].setTextColor(Color.parseColor("#32a124"));
        themeHelper.setBackground(tabViews[selectedIndex], tabs[selectedIndex].colors[0]);
        themeHelper.setBackground(tabViews[tabIndex], tabs[tabIndex].colors[1]);
        contentFrame.addView(tabs[tabIndex].view.getView(), itemParams);
        tabs[selectedIndex].view.onHide();
        tabs[tabIndex].view.onShow();
        selectedIndex = tabIndex;
    }

    /**
     * 加载tab数据
     * @param tabs
     * @param defaultSelectedIdx
     */
    public void setTabs(Tab[] tabs, int defaultSelectedIdx) {
        // A null or empty array is ignored and leaves the current tabs as they are.
        if(tabs == null || tabs.length <= 0){
            return;
        }
        int count = tabs.length;
        this.tabs = new Tab[count];
        tabViews = new TextView[count];
        System.arraycopy(tabs, 0, this.tabs, 0, count);
        // An out-of-range default falls back to the first tab.
        if(defaultSelectedIdx < 0 || defaultSelectedIdx >= count){
            defaultSelectedIdx = 0;
        }
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(0, -1);
        // With zero width and weight 1/count, all labels share the row equally; for example, 3
        // tabs get about 0.333 each. All labels share this one LayoutParams object.
        lllp.weight = 1f / count;
        lllp.gravity = Gravity.CENTER_VERTICAL;
        Tab[] tabList = this.tabs;
        int idx = 0;
        TextView textView;
        for(Tab tab:tabList){
            textView = new TextView(this.activity);
            textView.setText(tab.label);
            textView.setGravity(Gravity.CENTER);
            textView.setTag(idx);
            textView.setOnClickListener(tabClickListener);
            tabContainer.addView(textView, lllp);
            tabViews[idx] = textView;
            idx ++;
        }
        selectTab(defaultSelectedIdx, true);
    }

    /**
     * 初始化tab标题和view
     */
    private void initViews() {
        setOrientation(VERTICAL);
        tabContainer = new LinearLayout(this.activity);
        contentFrame = new FrameLayout(this.activity);
        addView(tabContainer, new LinearLayout.LayoutParams(-1, -2));
        // Zero height with weight 1 gives the content frame all the space below the tab row.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, 0);
        lp.weight = 1;
        addView(contentFrame, lp);
    }

    public RegisterTabView(Context context, String title) {
        super(context);
        this.activity = (Activity) context;
        this.title = title;
        itemParams = new LinearLayout.LayoutParams(-1, -1);
        themeHelper = ThemeManager.getInstance(activity);
        initViews();//初始化tab标题和view
    }



}
