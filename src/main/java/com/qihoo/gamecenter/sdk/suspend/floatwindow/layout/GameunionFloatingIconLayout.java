/*
 * Builds the floating icon view: a 70 dp square root anchored top-left that holds a clickable
 * content frame. Inside that frame, an image stack (icon, overlay, badge, drawn in that order)
 * sits under a RotateIconView added last, so the rotate view draws on top. The icon image is
 * loaded through ThemeManager from the FloatInfo's icon URL, with a bundled drawable id as the
 * default. Each constructor assigns iconInfo before initView, because buildContent reads it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.res.DrawableUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.RotateIconView;
import com.qihoo.gamecenter.sdk.support.image.ThemeManager;

public class GameunionFloatingIconLayout extends FrameLayout
{
  Bitmap iconBitmap = null;
  /**
   * Supplies the icon URL read in buildContent.
   */
  FloatWindowHelper.FloatInfo iconInfo = null;

  public GameunionFloatingIconLayout(Context paramContext, AttributeSet paramAttributeSet, int paramInt, FloatWindowHelper.FloatInfo paramFloatInfo)
  {
    super(paramContext, paramAttributeSet, paramInt);
    this.iconInfo = paramFloatInfo;
    initView(paramContext);
  }

  public GameunionFloatingIconLayout(Context paramContext, AttributeSet paramAttributeSet, FloatWindowHelper.FloatInfo paramFloatInfo)
  {
    this(paramContext, paramAttributeSet, 0, paramFloatInfo);
  }

  public GameunionFloatingIconLayout(Context paramContext, FloatWindowHelper.FloatInfo paramFloatInfo)
  {
    super(paramContext);
    this.iconInfo = paramFloatInfo;
    initView(paramContext);
  }

  /**
   * Gives the root its size, top-left gravity (51) and id, then adds the content tree built by
   * buildContent.
   */
  private void initView(Context paramContext)
  {
    if (paramContext == null)
      return;
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 70.0F), DisplayUtils.dipToPx(paramContext, 70.0F), 51);
    setLayoutParams(localLayoutParams);
    setId(ViewIds.rootLayout);
    addView(buildContent(paramContext));
  }

  /**
   * Each child gets a ViewIds id so it can be found with findViewById. The tree is returned
   * without being attached.
   */
  public View buildContent(Context paramContext)
  {
    FrameLayout localFrameLayout = new FrameLayout(paramContext);
    localFrameLayout.setId(ViewIds.contentLayout);
    // Clickable so taps on the icon land on this frame. The image buttons inside are set
    // non-clickable so they do not take those taps.
    localFrameLayout.setClickable(true);
    localFrameLayout.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    RotateIconView localRotateIconView = new RotateIconView(paramContext);
    localRotateIconView.setId(ViewIds.rotateIcon);
    localRotateIconView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    FrameLayout localFrameLayout1 = new FrameLayout(paramContext);
    FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(-1, -1, 17);
    localLayoutParams1.bottomMargin = 0;
    localLayoutParams1.topMargin = 0;
    localLayoutParams1.leftMargin = 0;
    localLayoutParams1.rightMargin = 0;
    localFrameLayout1.setLayoutParams(localLayoutParams1);
    ImageButton localImageButton1 = new ImageButton(paramContext);
    localImageButton1.setClickable(false);
    localImageButton1.setId(ViewIds.iconImage);
    localImageButton1.setBackgroundColor(Color.parseColor("#00000000"));
    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(-1, -1, 17);
    localLayoutParams2.bottomMargin = 0;
    localLayoutParams2.topMargin = 0;
    localLayoutParams2.leftMargin = 0;
    localLayoutParams2.rightMargin = 0;
    localImageButton1.setLayoutParams(localLayoutParams2);
    localImageButton1.setPadding(0, 0, 0, 0);
    localImageButton1.setScaleType(ImageView.ScaleType.FIT_XY);
    String str1 = "";
    if (this.iconInfo != null)
      str1 = this.iconInfo.iconUrl;
    SuspendLogger.log("GameunionFloatingIconLayout", "[ImageLoader] imageUrl=" + str1 + ", defaultResId=" + 67108985);
    int i = 67108985;
    // The same resource id is passed for all three drawable arguments of loadImage.
    ThemeManager.getInstance(paramContext).loadImage(localImageButton1, str1, i, i, i);
    ImageButton localImageButton2 = new ImageButton(paramContext);
    localImageButton2.setClickable(false);
    localImageButton2.setId(ViewIds.badgeImage);
    localImageButton2.setScaleType(ImageView.ScaleType.FIT_XY);
    localImageButton2.setBackgroundColor(Color.parseColor("#00000000"));
    // The badge is 12 dp square at top-right gravity (53), inset 18 dp from the top and 10 dp from
    // the right. It starts GONE, so it takes no space until shown.
    FrameLayout.LayoutParams localLayoutParams3 = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 12.0F), DisplayUtils.dipToPx(paramContext, 12.0F), 53);
    localLayoutParams3.bottomMargin = 0;
    localLayoutParams3.topMargin = DisplayUtils.dipToPx(getContext(), 18.0F);
    localLayoutParams3.leftMargin = 0;
    localLayoutParams3.rightMargin = DisplayUtils.dipToPx(getContext(), 10.0F);
    localImageButton2.setPadding(0, 0, 0, 0);
    localImageButton2.setLayoutParams(localLayoutParams3);
    localImageButton2.setImageDrawable(DrawableUtils.getDrawable(paramContext, "", 67108948));
    localImageButton2.setVisibility(View.GONE);
    ImageButton localImageButton3 = new ImageButton(paramContext);
    localImageButton3.setClickable(false);
    // The overlay fills the stack above the icon and gets no image here.
    localImageButton3.setId(ViewIds.overlayImage);
    localImageButton3.setBackgroundColor(Color.parseColor("#00000000"));
    localImageButton3.setLayoutParams(new FrameLayout.LayoutParams(-1, -1, 17));
    localImageButton3.setPadding(0, 0, 0, 0);
    localImageButton3.setScaleType(ImageView.ScaleType.FIT_XY);
    // Add order sets drawing order: the icon first, the overlay over it, the badge on top.
    localFrameLayout1.addView(localImageButton1);
    localFrameLayout1.addView(localImageButton3);
    localFrameLayout1.addView(localImageButton2);
    localFrameLayout.addView(localFrameLayout1);
    // Added after the image stack so the rotate view draws above everything.
    localFrameLayout.addView(localRotateIconView);
    return localFrameLayout;
  }
}
