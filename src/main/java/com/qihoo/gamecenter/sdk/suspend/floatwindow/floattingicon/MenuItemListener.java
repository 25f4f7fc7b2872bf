/*
 * Callback for menu item clicks and selected menu action ids, plus MenuItem, a plain holder for
 * one entry's icon, text and color; a textColor of -1 leaves the view's own color in place.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

/**
 * 视图点击事件监听(用户视图事件监听)
 */
public interface MenuItemListener {
    void onMenuItemClick(MenuItem menuItem);
    void onMenuActionSelected(int menuId);

    // 包括各Item 的状态，图片，文案等数据信息
    public static class MenuItem {
        public int menuId = -1;
        public int defaultResId = 0;
        public String iconUrl = null;
        public String text = null;
        public int textColor = -1;
        /**
         * MenuItemView reads this as a FloatMenuItem to get statistics ids and red point keys.
         */
        public Object tag = null;
        public boolean localIcon = false;
    }
}
