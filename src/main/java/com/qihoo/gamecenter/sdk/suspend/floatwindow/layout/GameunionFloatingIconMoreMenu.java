/*
 * Builds the container for the more menu. It is laid out like GameunionFloatingIconMenu, but
 * around a MoreMenuIconManager with a clickable full-size mask and five items, menuItem2 to
 * menuItem6, all starting GONE. It reuses the same ids as that menu (menuRoot, menuManager,
 * menuMask and the item ids). A lookup by id from an ancestor holding both trees could therefore
 * return either one's view.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MoreMenuIconManager;

public class GameunionFloatingIconMoreMenu extends FrameLayout
{
  public GameunionFloatingIconMoreMenu(Context paramContext)
  {
    this(paramContext, null, 0);
  }

  public GameunionFloatingIconMoreMenu(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public GameunionFloatingIconMoreMenu(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    // A null context leaves the view empty, without an id or layout params.
    if (paramContext == null)
      return;
    setId(ViewIds.menuRoot);
    setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    addView(buildContent(paramContext));
  }

  /**
   * Returns the tree unattached. No menuItem1 is created here, so a lookup for that id inside this
   * tree finds nothing.
   */
  public View buildContent(Context paramContext)
  {
    MoreMenuIconManager localMoreMenuIconManager = new MoreMenuIconManager(paramContext);
    localMoreMenuIconManager.setId(ViewIds.menuManager);
    localMoreMenuIconManager.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 17));
    localMoreMenuIconManager.setClickable(true);
    // Added before the items so it draws beneath them. Being clickable, it takes taps on empty
    // space inside the manager.
    FrameLayout localFrameLayout = new FrameLayout(paramContext);
    localFrameLayout.setId(ViewIds.menuMask);
    localFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    localFrameLayout.setClickable(true);
    localMoreMenuIconManager.addView(localFrameLayout);
    // Each item's own itemRoot id and match-parent size are replaced with a menuItem id and
    // wrap-content size at top-left gravity (51). GONE keeps unused slots from taking room.
    GameunionFloatingIconMenuItem localGameunionFloatingIconMenuItem2 = new GameunionFloatingIconMenuItem(paramContext);
    localGameunionFloatingIconMenuItem2.setId(ViewIds.menuItem2);
    localGameunionFloatingIconMenuItem2.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    localGameunionFloatingIconMenuItem2.setVisibility(View.GONE);
    localMoreMenuIconManager.addView(localGameunionFloatingIconMenuItem2);
    GameunionFloatingIconMenuItem localGameunionFloatingIconMenuItem3 = new GameunionFloatingIconMenuItem(paramContext);
    localGameunionFloatingIconMenuItem3.setId(ViewIds.menuItem3);
    localGameunionFloatingIconMenuItem3.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    localGameunionFloatingIconMenuItem3.setVisibility(View.GONE);
    localMoreMenuIconManager.addView(localGameunionFloatingIconMenuItem3);
    GameunionFloatingIconMenuItem localGameunionFloatingIconMenuItem4 = new GameunionFloatingIconMenuItem(paramContext);
    localGameunionFloatingIconMenuItem4.setId(ViewIds.menuItem4);
    localGameunionFloatingIconMenuItem4.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    localGameunionFloatingIconMenuItem4.setVisibility(View.GONE);
    localMoreMenuIconManager.addView(localGameunionFloatingIconMenuItem4);
    GameunionFloatingIconMenuItem localGameunionFloatingIconMenuItem5 = new GameunionFloatingIconMenuItem(paramContext);
    localGameunionFloatingIconMenuItem5.setId(ViewIds.menuItem5);
    localGameunionFloatingIconMenuItem5.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    localGameunionFloatingIconMenuItem5.setVisibility(View.GONE);
    localMoreMenuIconManager.addView(localGameunionFloatingIconMenuItem5);
    GameunionFloatingIconMenuItem localGameunionFloatingIconMenuItem6 = new GameunionFloatingIconMenuItem(paramContext);
    localGameunionFloatingIconMenuItem6.setId(ViewIds.menuItem6);
    localGameunionFloatingIconMenuItem6.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 51));
    localGameunionFloatingIconMenuItem6.setVisibility(View.GONE);
    localMoreMenuIconManager.addView(localGameunionFloatingIconMenuItem6);
    return localMoreMenuIconManager;
  }
}
