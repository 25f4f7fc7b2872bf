package com.qihoo.gamecenter.sdk.common.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages shown one at a time, each with the tab that selects it. The tabs are the caller's views
 * (it lays them out itself); this view holds the pages, shows the selected one and tells the
 * listener of each change.
 */
public class ViewPagerTabView extends LinearLayout {

    public interface TabListener {
        void onTabSelected(int position, TabItem item);

        void onTabUnselected(int position, TabItem item);
    }

    /** A tab and its page. */
    public static class TabItem {
        public final View view;
        public final View content;

        public TabItem(View view, View content) {
            this.view = view;
            this.content = content;
        }
    }

    private final List<TabItem> tabs = new ArrayList<TabItem>();
    private final FrameLayout pages;
    private final TabListener listener;
    private int selected;
    private int tabHeight;

    public ViewPagerTabView(Context context, int selected, TabListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.selected = selected;
        this.listener = listener;
        pages = new FrameLayout(context);
        addView(pages, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** The least height of a page. */
    public void setTabHeight(int height) {
        tabHeight = height;
    }

    /** The gap above the pages. */
    public void setSeperatorHeight(int height) {
        setPadding(getPaddingLeft(), height, getPaddingRight(), getPaddingBottom());
    }

    public void addTab(TabItem item) {
        tabs.add(item);
    }

    public TabItem getTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    /** Lays the pages in after tabs were added, showing the selected one. */
    public void refresh() {
        pages.removeAllViews();
        for (TabItem item : tabs) {
            if (item.content != null) {
                item.content.setMinimumHeight(tabHeight);
                pages.addView(item.content);
            }
        }
        show();
    }

    public void select(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        int old = selected;
        selected = position;
        show();
        if (listener != null) {
            listener.onTabUnselected(old, getTab(old));
            listener.onTabSelected(position, getTab(position));
        }
    }

    private void show() {
        for (int i = 0; i < tabs.size(); i++) {
            View content = tabs.get(i).content;
            if (content != null) {
                content.setVisibility(i == selected ? VISIBLE : GONE);
            }
        }
    }
}
