/*
 * Lays out and animates the floating icon's expanded menu. setData binds up to five item views
 * to fixed view ids, plus an optional extra item when there are more than five entries, and wires
 * the menu button to FloatingIconManager.onMenuClicked. measureWidth must run before
 * layoutMenu and the layoutItems methods, because it stores the sizes they use. layoutMenu sets
 * laidOut, a layoutItems method places the items and clears it, and prepareAnimation sets
 * pendingAnimation, which expand and collapse need before they hide items. Taps on the
 * extra item go through a proxy that restores the fifth regular item before forwarding.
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
 * 展开菜单，管理浮窗按钮和菜单栏
 *
 */
public class MenuIconManager extends FrameLayout {
	private Context context;

	/**
	 * Created on first bind and filled in slot order. Slots past the data are skipped, and a null
	 * entry is skipped too, so a list index can trail its slot index.
	 */
	private List<MenuItemView> menuItems = null;

	private int itemWidth = 0;
	private int menuHeight = 0;
	private int menuWidth = 0;
	private View menuButton;
	private MenuItemListener itemCallback;
	private MenuItemListener outerCallback;

	/**
	 * True from the first layoutMenu reset until a layoutItems method has placed the items; the
	 * layoutItems methods act only while it is true.
	 */
	private boolean laidOut = false;
	/**
	 * Set by prepareAnimation. animateMenuItems acts only while it is true, and clears it once
	 * every item is hidden.
	 */
	private boolean pendingAnimation = false;

	private FloatingIconManager menuListener = null;
	
	/**
	 * True when menuData has more than five entries. The extra item then takes over the fifth slot
	 * when the items are arranged.
	 */
	private boolean hasExtraItem = false;
	private MenuItemListener.MenuItem extraItemData = null;
	private MenuItemView extraItemView = null;

	public MenuIconManager(Context context) {
		super(context);
		initContext(context);
	}

	public MenuIconManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initContext(context);
	}

	/**
	 * Used only for the extra item: before forwarding a tap to outerCallback, it swaps the extra
	 * view out and shows the regular fifth item again.
	 */
	private final MenuItemListener proxyCallback = new MenuItemListener() {
		@Override
		public void onMenuItemClick(MenuItem data) {
			switchToOverflowItem();
			if (outerCallback != null) {
				outerCallback.onMenuItemClick(data);
			}
		}
		
		@Override
		public void onMenuActionSelected(int action) {
			if (outerCallback != null) {
				outerCallback.onMenuActionSelected(action);
			}
		}
	};
	
	public MenuIconManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initContext(context);
	}

	/**
	 * Hides the slot's view first, so slots without data stay gone. Only slots 0–4 that have a
	 * non-null entry get a MenuItemView bound with itemCallback.
	 */
	private void bindMenuItem(View menuItemRoot, int index, int viewId,
			List<MenuItem> menuData) {
		if (index < 0 || index >= 5 || null == menuItemRoot) {
			return;
		}

		View viewGroup = menuItemRoot.findViewById(viewId);
		if (viewGroup == null) {
			return;
		}
		viewGroup.setVisibility(View.GONE);

		if (ListUtils.isEmpty(menuData)) {
			return;
		}
		if (index >= menuData.size()) {
			return;
		}

		if (menuItems == null) {
			menuItems = new ArrayList<MenuItemView>();
		}

		MenuItem data = menuData.get(index);
		if (data == null) {
			return;
		}

		MenuItemView menuItem = new MenuItemView();
		menuItem.bind(context, viewGroup, data, itemCallback);

		menuItems.add(menuItem);
	}
	
	/**
	 * Binds extraItemData to the EXTRA_ITEM view with proxyCallback only when hasExtraItem is true
	 * and data exists. Otherwise that view stays hidden.
	 */
	private void bindExtraItem(View menuItemRoot, List<MenuItemListener.MenuItem> menuData) {
		if (null == menuItemRoot) return;

		View viewGroup = menuItemRoot.findViewById(ViewIds.EXTRA_ITEM);
		if (null == viewGroup) return;
		viewGroup.setVisibility(View.GONE);
		
		if (null == extraItemData || !hasExtraItem) return;
		
		extraItemView = new MenuItemView();
		extraItemView.bind(context, viewGroup, extraItemData, proxyCallback);
	}

	/**
	 * Returns true when there is nothing left to animate: an empty list (the menu is hidden), no
	 * pending request, or every item already hidden, which also clears the request. Otherwise it
	 * slides each visible item left to expand or right to collapse, including a visible extra item
	 * at index 4. It then returns false, since pendingAnimation stays set until a later call finds
	 * all items hidden.
	 */
	private boolean animateMenuItems(boolean expand) {
		if (ListUtils.isEmpty(menuItems)) {
			setVisibility(View.GONE);
			return true;
		}

		if (!pendingAnimation) {
			return true;
		}

		int itemCount = 0;
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItemView item = menuItems.get(i);
			if (item != null && item.isHidden()) {
				itemCount ++;
			}
		}
		
		if (itemCount >= menuItems.size()) {
			// all items are currently hidden
			pendingAnimation = false;
			return true;
		}

		for (int index = 0; index < menuItems.size(); index++) {
			MenuItemView item = menuItems.get(index);
			if (item == null)
				continue;

			if (extraItemView != null 
					&& extraItemView.getItemVisibility() == View.VISIBLE
					&& index == 4) {
				if (expand) {
					extraItemView.hideToLeft();
				} else {
					extraItemView.hideToRight();
				}
			}
			if (item.getItemVisibility() == View.VISIBLE) {
				if (expand) {
					item.hideToLeft();
				} else {
					item.hideToRight();
				}
			}
		}
		return !pendingAnimation;
	}

	/**
	 * Relies on hasExtraItem meaning five items were bound, so index 4 is the regular fifth item
	 * that the extra item replaced.
	 */
	private void switchToOverflowItem() {
		if (ListUtils.isEmpty(menuItems) || !hasExtraItem || null == extraItemView) return;

		MenuItemView mainItemView = menuItems.get(4);
		if (null == mainItemView) {
			return;
		}
		extraItemView.setItemVisibility(View.GONE);
		mainItemView.setItemVisibility(View.VISIBLE);
	}
	
	/** init variables **/
	protected void initContext(Context context) {
		if (context == null) {
			return;
		}

		this.context = context;
	}

	/**
	 * Returns the width of one slot more than the item count. With 5 items and a 48 px item size,
	 * that is 48 × 6 = 288. The height and parent width are stored for later layout, and the item
	 * size is computed once and cached.
	 */
	public int measureWidth(int height, int parentWidth) {
		if (ListUtils.isEmpty(menuItems)) {
			return 0;
		}

		if (itemWidth == 0) {
			itemWidth = DensityUtils.getItemSize(context);
		}
		menuHeight = height;
		menuWidth = parentWidth;
		return itemWidth * (menuItems.size() + 1);
	}

	/**
	 * Sizes the menu button to menuWidth by menuHeight and pins it top-left only when gravity is
	 * exactly LEFT|TOP, otherwise top-right. The first call with no animation pending resets every
	 * item, shows the menu, and marks it ready for a layoutItems call.
	 */
	public void layoutMenu(int gravity) {
		if (ListUtils.isEmpty(menuItems) || menuButton == null) {
			setVisibility(View.GONE);
			return;
		}

		LayoutParams params = new LayoutParams(menuWidth, menuHeight);
		if (gravity == (Gravity.LEFT | Gravity.TOP)) {
			params.gravity = (Gravity.LEFT | Gravity.TOP);
			params.leftMargin = 0;
		} else {
			params.gravity = (Gravity.TOP | Gravity.RIGHT);
			params.rightMargin = 0;
		}
		menuButton.setLayoutParams(params);

		if (!laidOut && !pendingAnimation) {
			laidOut = true;
			for (int index = 0; index < menuItems.size(); index++) {
				MenuItemView menuItem = menuItems.get(index);
				if (menuItem != null) {
					menuItem.reset();
				}
			}
			setVisibility(View.VISIBLE);
		}
	}

	public void setData(FloatingIconManager listener,
			List<MenuItem> menuData, MenuItemListener.MenuItem extraItem,
			MenuItemListener callback, MenuItemListener outerCallback) {
		this.itemCallback = callback;
		this.outerCallback = outerCallback;
		this.menuListener = listener;
		if (ListUtils.isEmpty(menuData)) {
			return;
		}
		
		hasExtraItem = (menuData.size() > 5);
		this.extraItemData = extraItem;

		bindMenuItem(this, 0, ViewIds.ITEM_0, menuData);
		bindMenuItem(this, 1, ViewIds.ITEM_1, menuData);
		bindMenuItem(this, 2, ViewIds.ITEM_2, menuData);
		bindMenuItem(this, 3, ViewIds.ITEM_3, menuData);
		bindMenuItem(this, 4, ViewIds.ITEM_4, menuData);

		bindExtraItem(this, menuData);
		
		menuButton = this.findViewById(ViewIds.MENU_BUTTON);
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (menuListener != null) {
					menuListener.onMenuClicked();
				}
			}
		});
	}
	
	public boolean expand() {
		return animateMenuItems(true);
	}

	public boolean collapse() {
		return animateMenuItems(false);
	}
	
	public void layoutItemsForward() {
		if (ListUtils.isEmpty(menuItems)) {
			setVisibility(View.GONE);
			return;
		}

		if (!laidOut) {
			return;
		}
		
		int menuItemCount = menuItems.size();
		for (int index = 0; index < menuItemCount; index ++) {
			MenuItemView menuItem = menuItems.get(index);
			if (menuItem == null)
				continue;

			Rect bounds = menuItem.getBounds();
			bounds.top = 0;
			bounds.bottom = menuHeight;

			// Slot i starts beyond the button, at menuWidth + i × itemWidth. With menuWidth 60 and
			// itemWidth 48, slot 0 spans 60–108 and slot 2 spans 156–204. Every item animates in
			// from offset menuWidth/2 − itemWidth/2, which is 6 here.
			bounds.left = menuWidth + index * itemWidth;
			bounds.right = bounds.left + itemWidth;
			
			// When an extra item exists, the last regular item is hidden at its slot and the extra
			// item is shown in that slot instead.
			if (extraItemView != null && (index + 1) == menuItemCount) {
				menuItem.setItemVisibility(View.GONE);
				menuItem.setLeftPosition(bounds, (menuWidth / 2) - (itemWidth / 2));
				
				extraItemView.setBounds(bounds);
				extraItemView.setItemVisibility(View.VISIBLE);
				menuItem = extraItemView;
			}
			
			menuItem.showAtLeft(bounds, (menuWidth / 2) - (itemWidth / 2));
		}
		
		laidOut = false;
	}
	
	public void layoutItemsBackward() {
		if (ListUtils.isEmpty(menuItems)) {
			setVisibility(View.GONE);
			return;
		}

		if (!laidOut) {
			return;
		}

		int menuItemCount = menuItems.size();
		for (int index = 0; index < menuItemCount; index ++) {
			MenuItemView menuItem = menuItems.get(index);
			if (null == menuItem) {
				continue;
			}

			Rect bounds = menuItem.getBounds();
			bounds.top = 0;
			bounds.bottom = menuHeight;

			// Items are placed in reverse order. With 5 items of 48 px, index 0 spans 240–288 and
			// index 4 spans 48–96.
			bounds.left = itemWidth * (menuItemCount - index);
			bounds.right = bounds.left + itemWidth;
			
			// The start offset grows by one item width per index. With menuWidth 60 and itemWidth
			// 48, index 0 gets 30 − 24 + 48 = 54 and index 1 gets 102.
			int offset = (menuWidth / 2) - (itemWidth / 2) + itemWidth * (index + 1);
			int extraIndex = index + 1;
			if (extraItemView != null && extraIndex == menuItemCount) {
				menuItem.setItemVisibility(View.GONE);
				menuItem.setRightPosition(bounds, offset);
				
				extraItemView.setBounds(bounds);
				extraItemView.setItemVisibility(View.VISIBLE);
				menuItem = extraItemView;
			}
			
			menuItem.showFromRight(bounds, offset);
		}
		laidOut = false;
		invalidate();
	}
	
	public void hideMenu() {
		setVisibility(View.GONE);
	}
	
	/**
	 * Hides the red point on every bound item. showItemRedPoints does the opposite and shows them.
	 */
	public void hideItemRedPoints() {
		if (menuItems == null) {
			return;
		}
		
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItemView item = menuItems.get(i);
			if (item != null) {
				item.hideRedPoint();
			}
		}
	}

	/**
	 * Records a request only while the menu is not laid out and no request is pending. expand
	 * and collapse then act on it.
	 */
	public void prepareAnimation() {
		if (ListUtils.isEmpty(menuItems)) {
			setVisibility(View.GONE);
			return;
		}

		if (!laidOut && !pendingAnimation) {
			pendingAnimation = true;
		}
	}

	public void showItemRedPoints() {
		if (menuItems == null) {
			return;
		}
		for (int i = 0; i < menuItems.size(); i++) {
			MenuItemView item = menuItems.get(i);
			if (item != null) {
				item.showRedPoint();
			}
		}
	}
}
