/*
 * FrameLayout that shows the overflow menu entries, those at list positions 5 to 9, beside a
 * "more" button. setData binds up to five child views through MoreMenuIconController and wires the
 * button to FloatingIconManager.onMoreClick. A display pass runs measureWidth to fix sizes, then
 * layoutMenu to size the button and arm a layout, then layoutItemsForward or layoutItemsBackward
 * to place the items in a row. Hiding is polled: prepareAnimation raises the animating flag, each
 * expand or collapse call slides the visible items out, and the call returns true once the flag
 * has dropped, which happens when every item is hidden.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.common.util.ListUtils;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemListener.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

/**
 * 浮标功能按钮管理器
 */
public class MoreMenuIconManager extends FrameLayout {
    /*=============================private field==================================*/
    private MenuItemListener listener;
    /**
     * context
     */
    private Context mContext;
    /**
     * 菜单项存储器
     */
    private List menuItems = null;
    /**
     * 菜单项的尺寸（宽和高）
     */
    private int itemWidth = 0;
    /**
     * 菜单项的高度
     */
    private int menuHeight = 0;
    /**
     * Width of the more button, set by measureWidth; forward layout also starts the first item at
     * this x.
     */
    private int menuOffset = 0;
    /**
     * Found in setData. It stays null when the list had five or fewer entries, and layoutMenu then
     * hides the whole view.
     */
    private View menuButton;
    /**
     * 展开标识
     */
    private boolean expanded = false;
    /**
     * 正在执行动画的标识符
     */
    private boolean animating = false;
    /**
     * 更多按钮点击回调
     */
    private FloatingIconManager menuCallback = null;

    /***
     * 默认的构造函数
     */
    public MoreMenuIconManager(Context context) {
        super(context);
        setContext(context);
    }

    public MoreMenuIconManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setContext(context);
    }

    public MoreMenuIconManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setContext(context);
    }

    /**
     * 绑定Menu Item
     *
     * @param parent    parent view
     * @param position  position
     * @param viewIdInt target view id
     * @param list      the menuItem list
     */
    private void bindMenuItem(View parent, int position, int viewIdInt, List list) {
        // Only five slots exist, matching ids item0Id through item4Id.
        if (position < 0 || position >= 5) {
            return;
        }

        if (parent == null) return;
        View view = parent.findViewById(viewIdInt);
        if (view == null) {
            return;
        }

        // The slot starts hidden and stays hidden if there is no entry for it.
        view.setVisibility(View.GONE);
        if (ListUtils.isEmpty(list)) {
            return;
        }

        // Slots show the entries after the first five, so slot 2 shows list index 7; with 8
        // entries, slots 3 and 4 stay hidden.
        int pos = position + 5;
        if (pos >= list.size()) {
            return;
        }
        // Created lazily. Each bind appends, so calling setData again adds to the earlier
        // controllers rather than replacing them.
        if (menuItems == null) {
            menuItems = new ArrayList();
        }
        MenuItem item = (MenuItem) list.get(pos);
        if (item == null) {
            return;
        }
        MoreMenuIconController moreMenuItem = new MoreMenuIconController();
        moreMenuItem.bind(mContext, view, item, listener);
        menuItems.add(moreMenuItem);
    }

    /**
     * 启动动画
     */
    private boolean animateItems(boolean isLeft) {
        // With no items, the view hides itself and reports the hide as done.
        if (ListUtils.isEmpty(menuItems)) {
            setVisibility(GONE);
            return true;
        }

        if (!animating) {
            return true;
        }

        // Counts the hidden items; when all of them are hidden, the animation is over.
        int count = 0;
        for (int i = 0; i < menuItems.size(); i++) {
            MoreMenuIconController item = (MoreMenuIconController) menuItems.get(i);
            if (item != null && item.isHidden()) {
                count++;
            }
        }

        if (count >= menuItems.size()) {
            animating = false;
        } else {
            for (int i = 0; i < menuItems.size(); i++) {
                MoreMenuIconController item = (MoreMenuIconController) menuItems.get(i);
                if (item != null) {
                    if ((menuItems) != null && item.getVisibility() == VISIBLE && i == 4) {
                        if (isLeft) {
                            item.hideAtLeft();
                        } else {
                            item.hideAtRight();
                        }
                    }

                    if (item.getVisibility() == VISIBLE) {
                        if (isLeft) {
                            item.hideAtLeft();
                        } else {
                            item.hideAtRight();
                        }
                    }
                }
            }
        }
        return !animating;
    }

    /**
     * Returns 0 with no items, and the item width is computed only once. With three items and an
     * itemWidth of 110 px the result is 440, room for the button plus three items.
     */
    public int measureWidth(int menuHeight, int moreOffset) {
        if (ListUtils.isEmpty(menuItems)) {
            return 0;
        }
        if (itemWidth == 0) {
            itemWidth = DensityUtils.getItemSize(mContext);
        }
        this.menuHeight = menuHeight;
        this.menuOffset = moreOffset;
        return itemWidth * (menuItems.size() + 1);
    }

    public void layoutMenu(int gravity) {
        if (ListUtils.isEmpty(menuItems) || menuButton == null) {
            setVisibility(GONE);
            return;
        }
        // The button is menuOffset wide and menuHeight tall. It is pinned top-left for LEFT|TOP
        // gravity and top-right for any other value.
        LayoutParams lopa = new LayoutParams(menuOffset, menuHeight);
        if (gravity == (Gravity.LEFT | Gravity.TOP)) {
            lopa.gravity = Gravity.LEFT | Gravity.TOP;
            lopa.leftMargin = 0;
        } else {
            lopa.gravity = Gravity.RIGHT | Gravity.TOP;
            lopa.rightMargin = 0;
        }
        menuButton.setLayoutParams(lopa);

        // Here expanded marks a pending layout: the items are reset to empty, hidden bounds, and
        // the layoutItems methods consume the flag.
        if (!expanded && !animating) {
            expanded = true;
            for (int i = 0; i < menuItems.size(); i++) {
                MoreMenuIconController item = (MoreMenuIconController) menuItems.get(i);
                if (item != null) {
                    item.reset();
                }
            }
            setVisibility(VISIBLE);
        }
    }

    protected void setContext(Context context) {
        if (context == null) {
            return;
        }

        mContext = context;
    }

    public void setData(final FloatingIconManager menuCallback, List list, MenuItemListener listener) {
        this.listener = listener;
        this.menuCallback = menuCallback;

        // 视图绑定
        if (ListUtils.isEmpty(list) || list.size() <= 5) {
            return;
        }
        bindMenuItem(this, 0, ViewIds.item0Id, list);
        bindMenuItem(this, 1, ViewIds.item1Id, list);
        bindMenuItem(this, 2, ViewIds.item2Id, list);
        bindMenuItem(this, 3, ViewIds.item3Id, list);
        bindMenuItem(this, 4, ViewIds.item4Id, list);

        // 更多按钮
        menuButton = findViewById(ViewIds.menuButtonId);
        // 绑定点击事件
        menuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (MoreMenuIconManager.this.menuCallback != null) {
                    MoreMenuIconManager.this.menuCallback.onMoreClick();
                }
            }
        });
    }

    /**
     * 向左收起菜单项
     *
     * @return 是否已不在动画状态
     */
    public boolean expand() {
        return animateItems(true);
    }

    /**
     * 向右收起菜单项
     *
     * @return 是否已不在动画状态
     */
    public boolean collapse() {
        return animateItems(false);
    }

    /**
     * Places items left to right after the button. With menuOffset 120 and itemWidth 110, item 1
     * spans 230 to 340, and every item gets a left offset of 120/2 - 110/2 = 5, the button's
     * center minus half an item.
     */
    public void layoutItemsForward() {


        if (ListUtils.isEmpty(menuItems)) {
            setVisibility(GONE);
            return;
        }
        if (!expanded) {
            return;
        }

        int size = menuItems.size();

        for (int i = 0; i < size; i++) {
            MoreMenuIconController item = (MoreMenuIconController) menuItems.get(i);
            if (item != null) {
                Rect region = item.getBounds();
                region.top = 0;
                region.bottom = menuHeight;
                region.left = i * itemWidth + menuOffset;
                region.right = region.left + itemWidth;
                item.layoutAtLeft(region, menuOffset / 2 - itemWidth / 2);
                continue;
            }
        }


        // Clearing the flag means a second call does nothing until layoutMenu arms it again.
        expanded = false;
    }

    /**
     * Places items right to left from the far end. With size 3, itemWidth 110 and menuOffset 120,
     * item 0 spans 330 to 440 with right offset 110 + 5 = 115, and item 2 spans 110 to 220 with
     * offset 335.
     */
    public void layoutItemsBackward() {


        if (ListUtils.isEmpty(menuItems)) {
            setVisibility(GONE);
            return;
        }
        if (!expanded) {
            return;
        }

        int size = menuItems.size();
        for (int i = 0; i < size; i++) {
            MoreMenuIconController item = (MoreMenuIconController) menuItems.get(i);
            if (item != null) {
                Rect region = item.getBounds();
                region.top = 0;
                region.bottom = menuHeight;
                region.left = (size - i) * itemWidth;
                region.right = region.left + itemWidth;
                item.layoutAtRight(region, (i + 1) * itemWidth + (menuOffset / 2 - itemWidth / 2));
            }
        }


        expanded = false;
        invalidate();
    }

    /**
     * Also drops the animating flag, so prepareAnimation can raise it again.
     */
    public void hideMenu() {
        setVisibility(GONE);
        animating = false;
    }

    /**
     * Delegates to each controller and skips null entries.
     */
    public void hideItemRedPoints() {
        if (menuItems == null) return;
        for (int i = 0; i < menuItems.size(); i++) {
            MoreMenuIconController menuItem = (MoreMenuIconController) menuItems.get(i);
            if (menuItem == null) {
                continue;
            }
            menuItem.hideBadgeIfNotCached();
        }
    }

    /**
     * Arms only when no layout is pending and no hide is running; until it does, expand and
     * collapse return true without animating.
     */
    public void prepareAnimation() {
        if (ListUtils.isEmpty(menuItems)) {
            setVisibility(GONE);
            return;
        }
        if (expanded || animating) {
            return;
        }
        animating = true;
    }

    public void showItemRedPoints() {
        if (menuItems == null) return;
        for (int i = 0; i < menuItems.size(); i++) {
            MoreMenuIconController menuItem = (MoreMenuIconController) menuItems.get(i);
            if (menuItem == null) {
                continue;
            }
            menuItem.showBadgeIfCached();
        }
    }
}
