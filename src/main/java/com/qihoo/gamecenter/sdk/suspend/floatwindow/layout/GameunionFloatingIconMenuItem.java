/*
 * Builds one menu entry: a vertical column with an icon frame on top and a title below. The icon
 * frame stacks the item icon and a small red-point badge. The ids itemIcon, itemRedPoint and
 * itemTitle are the ones MoreMenuIconController.bind looks up to fill the entry and toggle its
 * badge. The icon starts empty and the badge and title start hidden, so the entry shows nothing
 * until something fills it.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.DrawableUtils;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

public class GameunionFloatingIconMenuItem extends FrameLayout
{
  public GameunionFloatingIconMenuItem(Context paramContext)
  {
    this(paramContext, null, 0);
  }

  public GameunionFloatingIconMenuItem(Context paramContext, AttributeSet paramAttributeSet)
  {
    this(paramContext, paramAttributeSet, 0);
  }

  public GameunionFloatingIconMenuItem(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
    // This id and the full-size params are replaced when GameunionFloatingIconMenu or
    // GameunionFloatingIconMoreMenu adds the item.
    setId(ViewIds.itemRoot);
    FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(-1, -1, 51);
    setLayoutParams(localLayoutParams);
    addView(buildContent(paramContext));
  }

  public View buildContent(Context paramContext)
  {
    LinearLayout localLinearLayout = new LinearLayout(paramContext);
    localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2, 17.0F));
    localLinearLayout.setOrientation(LinearLayout.VERTICAL);
    FrameLayout localView = new FrameLayout(paramContext);
    // The icon frame is 53 by 69 dp. The icon inside fills it minus 4 dp on the left and right, 5
    // dp at the top and 3 dp at the bottom.
    localView.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 53.0F), DisplayUtils.dipToPx(paramContext, 69.0F), 17));
    ImageView localImageView1 = new ImageView(paramContext);
    localImageView1.setId(ViewIds.itemIcon);
    FrameLayout.LayoutParams localLayoutParams1 = new FrameLayout.LayoutParams(-1, -1, 17);
    localLayoutParams1.bottomMargin = DisplayUtils.dipToPx(paramContext, 3.0F);
    localLayoutParams1.leftMargin = DisplayUtils.dipToPx(paramContext, 4.0F);
    localLayoutParams1.rightMargin = DisplayUtils.dipToPx(paramContext, 4.0F);
    localLayoutParams1.topMargin = DisplayUtils.dipToPx(paramContext, 5.0F);
    localImageView1.setLayoutParams(localLayoutParams1);
    localImageView1.setPadding(0, 0, 0, 0);
    localImageView1.setScaleType(ImageView.ScaleType.FIT_XY);
    localImageView1.setBackgroundColor(Color.parseColor("#00000000"));
    localView.addView(localImageView1);
    ImageView localImageView2 = new ImageView(paramContext);
    localImageView2.setId(ViewIds.itemRedPoint);
    // The red point is 10 dp square at top-right gravity (53), inset 9 dp from the top and 3 dp
    // from the right, so it sits over the icon's corner.
    FrameLayout.LayoutParams localLayoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 10.0F), DisplayUtils.dipToPx(paramContext, 10.0F), 53);
    localLayoutParams2.bottomMargin = 0;
    localLayoutParams2.topMargin = DisplayUtils.dipToPx(paramContext, 9.0F);
    localLayoutParams2.leftMargin = 0;
    localLayoutParams2.rightMargin = DisplayUtils.dipToPx(paramContext, 3.0F);
    localImageView2.setLayoutParams(localLayoutParams2);
    localImageView2.setBackgroundColor(Color.parseColor("#00000000"));
    localImageView2.setImageDrawable(DrawableUtils.getDrawable(paramContext, "", 67108948));
    // Matches the INVISIBLE state that hideBadgeIfNotCached sets; showBadgeIfCached switches it to
    // VISIBLE.
    localImageView2.setVisibility(View.INVISIBLE);
    localView.addView(localImageView2);
    localLinearLayout.addView(localView);
    TextView localTextView = new TextView(paramContext);
    localTextView.setId(ViewIds.itemTitle);
    // The title is 36 dp wide with 2 dp side margins, and its text is centered.
    LinearLayout.LayoutParams localLayoutParams3 = new LinearLayout.LayoutParams(DisplayUtils.dipToPx(paramContext, 36.0F), -2);
    localLayoutParams3.gravity = Gravity.CENTER;
    localLayoutParams3.setMargins(DisplayUtils.dipToPx(paramContext, 2.0F), 0, DisplayUtils.dipToPx(paramContext, 2.0F), 0);
    localTextView.setGravity(Gravity.CENTER);
    localTextView.setLayoutParams(localLayoutParams3);
    // -1 is opaque white. bind overrides it only when the item's textColor is not -1.
    localTextView.setTextColor(-1);
    // Unit 1 is density-independent pixels, applied to a size scaled by
    // DisplayUtils.scaleTextSize.
    localTextView.setTextSize(1, DisplayUtils.scaleTextSize(paramContext, 12.0F));
    localTextView.setBackgroundDrawable(DrawableUtils.getDrawable(paramContext, "", 201326675));
    // Starts GONE, so the column shows only the icon frame.
    localTextView.setVisibility(View.GONE);
    localLinearLayout.addView(localTextView);
    return localLinearLayout;
  }
}
