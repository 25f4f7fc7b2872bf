/*
 * Drives one menu entry view. bind looks up the entry's icon, red-point and title children, fills
 * them from a MenuItemListener.MenuItem, and forwards clicks to the listener. Callers then place
 * the entry with layoutAtLeft or layoutAtRight. These store an animation offset, apply the
 * rectangle through setBounds, and slide the view in while it fades. hideAtLeft and hideAtRight
 * reuse the stored offset and the current bounds to slide the view back out, leaving it GONE. bind
 * must run first, because every layout, hide and badge method returns early while the views or the
 * item are null.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.res.DrawableUtils;
import com.qihoo.gamecenter.sdk.suspend.cache.bitmap.BroadcastRegistry;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;

public class MoreMenuIconController
{
  private Context context;
  private MenuItemListener listener;
  private MenuItemListener.MenuItem itemInfo;
  private View menuView;
  private ImageView iconView;
  private ImageView badgeView;
  private TextView titleView;
  /**
   * Last rectangle accepted by setBounds, and zeroed by reset. getBounds hands out this same
   * instance, so a caller that edits it changes the offset the next left-side animation computes.
   */
  private final Rect bounds;
  /**
   * Set while a hide animation runs and cleared in its end callback, so repeated hide calls during
   * those 300 ms are ignored. Show animations neither check nor set it.
   */
  private boolean animating = false;
  /**
   * Target x for left-side animations in the parent's coordinates. It becomes a relative delta by
   * subtracting bounds.left.
   */
  private int aniLeftOffset = 0;
  /**
   * Horizontal delta used as is for right-side animations: the start offset when showing and the
   * end offset when hiding.
   */
  private int aniRightOffset = 0;

  public MoreMenuIconController()
  {
    this.bounds = new Rect();
  }

  /**
   * Fades the view out while translating it by paramInt pixels over 300 ms, then marks it GONE.
   * Runs only when the view is VISIBLE (0) and no hide is already running.
   */
  private void animateHide(int paramInt)
  {
    if (this.menuView == null)
      return;
    if (this.menuView.getVisibility() != 0)
      return;
    if (this.animating)
      return;
    this.animating = true;
    this.menuView.clearAnimation();
    SuspendLogger.log("MoreMenuIcon", "mAniLeftOffset=" + this.aniLeftOffset + " xOffset=" + paramInt + " left=" + this.bounds.left + " right=" + this.bounds.right + " top=" + this.bounds.top + " bottom=" + this.bounds.bottom);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    localAlphaAnimation.setDuration(300L);
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(0.0F, paramInt, 0.0F, 0.0F);
    localTranslateAnimation.setInterpolator(new DecelerateInterpolator());
    localTranslateAnimation.setDuration(300L);
    AnimationSet localAnimationSet = new AnimationSet(false);
    localAnimationSet.addAnimation(localAlphaAnimation);
    localAnimationSet.addAnimation(localTranslateAnimation);
    // The end callback is the only place where the view becomes GONE and the animating flag is
    // released.
    localAnimationSet.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation paramAnimation)
      {
        MoreMenuIconController.this.menuView.setVisibility(View.GONE);
        MoreMenuIconController.this.animating = false;
      }

      public void onAnimationRepeat(Animation paramAnimation)
      {
      }

      public void onAnimationStart(Animation paramAnimation)
      {
      }
    });
    this.menuView.setVisibility(View.VISIBLE);
    this.menuView.startAnimation(localAnimationSet);
  }

  /**
   * Slides the view from paramInt pixels away back to its laid-out position while fading it in
   * over 500 ms. The overshoot interpolator carries it briefly past the target before it settles.
   * Any running animation, including a hide, is cleared first.
   */
  private void animateShow(int paramInt)
  {
    if (this.menuView == null)
      return;
    this.menuView.clearAnimation();
    SuspendLogger.log("MoreMenuIcon", "mAniLeftOffset=" + this.aniLeftOffset + " xOffset=" + paramInt + " left=" + this.bounds.left + " right=" + this.bounds.right + " top=" + this.bounds.top + " bottom=" + this.bounds.bottom);
    AlphaAnimation localAlphaAnimation = new AlphaAnimation(0.0F, 1.0F);
    localAlphaAnimation.setDuration(500L);
    TranslateAnimation localTranslateAnimation = new TranslateAnimation(paramInt, 0.0F, 0.0F, 0.0F);
    localTranslateAnimation.setInterpolator(new OvershootInterpolator());
    localTranslateAnimation.setDuration(500L);
    AnimationSet localAnimationSet = new AnimationSet(false);
    localAnimationSet.addAnimation(localAlphaAnimation);
    localAnimationSet.addAnimation(localTranslateAnimation);
    // Keeps the final animated state (full alpha, zero offset) after the set ends.
    localAnimationSet.setFillAfter(true);
    this.menuView.setVisibility(View.VISIBLE);
    this.menuView.startAnimation(localAnimationSet);
  }

  private void animateShowAtLeft()
  {
    // Turns the absolute target into a relative start offset. Example: aniLeftOffset 0 and
    // bounds.left 240 give -240, so the view starts at x 0 and slides right to 240.
    int i = this.aniLeftOffset - this.bounds.left;
    animateShow(i);
  }

  private void animateShowAtRight()
  {
    animateShow(this.aniRightOffset);
  }

  public Rect getBounds()
  {
    return this.bounds;
  }

  /**
   * If the context, view or item is null, the call is ignored and any earlier binding stays; only
   * the listener may be null. paramView must contain the itemIcon, itemRedPoint and itemTitle ids,
   * as GameunionFloatingIconMenuItem provides.
   */
  public void bind(Context paramContext, View paramView, MenuItemListener.MenuItem paramMenuItem, MenuItemListener paramMenuItemListener)
  {
    if ((paramContext == null) || (paramMenuItem == null) || (paramView == null))
      return;
    this.context = paramContext;
    this.listener = paramMenuItemListener;
    this.itemInfo = paramMenuItem;
    this.menuView = paramView;
    this.iconView = ((ImageView)this.menuView.findViewById(ViewIds.itemIcon));
    this.badgeView = ((ImageView)this.menuView.findViewById(ViewIds.itemRedPoint));
    this.titleView = ((TextView)this.menuView.findViewById(ViewIds.itemTitle));
    Drawable localDrawable = null;
    // Only a bitmap already cached for iconUrl is used here; nothing is fetched.
    if (!TextUtils.isEmpty(paramMenuItem.iconUrl))
    {
      Bitmap localBitmap = BroadcastRegistry.getInstance().getCachedBitmap(paramMenuItem.iconUrl);
      if (localBitmap != null)
        localDrawable = new BitmapDrawable(localBitmap);
    }
    // Fall back to the bundled icon when no cached bitmap is available
    if (localDrawable == null)
    {
      localDrawable = DrawableUtils.getDrawable(this.context, "", 67108972);
    }
    if (localDrawable != null)
      this.iconView.setImageDrawable(localDrawable);
    if (!TextUtils.isEmpty(this.itemInfo.text))
      this.titleView.setText(this.itemInfo.text);
    // A textColor of -1 keeps the title's current color. As an int color, -1 is also opaque white,
    // which the item layout sets as its default.
    if (this.itemInfo.textColor != -1)
      this.titleView.setTextColor(this.itemInfo.textColor);
    this.menuView.setOnClickListener(new View.OnClickListener()
    {
      // The listener is read at click time, so a null listener turns taps into no-ops.
      public void onClick(View paramView)
      {
        if (MoreMenuIconController.this.listener != null)
          MoreMenuIconController.this.listener.onMenuItemClick(MoreMenuIconController.this.itemInfo);
      }
    });
    // Reapplies the saved badge state for this item right after binding.
    showBadgeIfCached();
  }

  /**
   * Accepts only a non-empty rectangle; otherwise the bounds and the layout stay unchanged. The
   * view takes the rectangle's width and height and is placed by a left margin under top-left
   * gravity (51). The top and bottom therefore set only its height.
   */
  public void setBounds(Rect paramRect)
  {
    if ((this.menuView == null) || (paramRect == null) || (this.bounds == null))
      return;
    if ((paramRect.width() > 0) && (paramRect.height() > 0))
    {
      this.bounds.left = paramRect.left;
      this.bounds.right = paramRect.right;
      this.bounds.top = paramRect.top;
      this.bounds.bottom = paramRect.bottom;
      FrameLayout.LayoutParams localLayoutParams = new FrameLayout.LayoutParams(this.bounds.width(), this.bounds.height(), 51);
      localLayoutParams.leftMargin = this.bounds.left;
      this.menuView.setLayoutParams(localLayoutParams);
    }
  }

  /**
   * Rejects empty rectangles before touching the offset. setBounds must run before
   * animateShowAtLeft, because the start offset is computed from the new bounds.left.
   */
  public void layoutAtLeft(Rect paramRect, int paramInt)
  {
    if ((this.menuView == null) || (paramRect == null) || (this.bounds == null))
      return;
    if ((paramRect.width() > 0) && (paramRect.height() > 0))
    {
      this.aniLeftOffset = paramInt;
      setBounds(paramRect);
      animateShowAtLeft();
    }
  }

  /**
   * Reports GONE (8) when nothing is bound.
   */
  public int getVisibility()
  {
    if (this.menuView == null)
      return 8;
    return this.menuView.getVisibility();
  }

  /**
   * Same sequence as layoutAtLeft, but paramInt is kept as a relative delta. Example: 300 starts
   * the view 300 px right of its place.
   */
  public void layoutAtRight(Rect paramRect, int paramInt)
  {
    if ((this.menuView == null) || (paramRect == null))
      return;
    if (this.bounds == null)
      return;
    if ((paramRect.width() <= 0) || (paramRect.height() <= 0))
      return;
    this.aniRightOffset = paramInt;
    setBounds(paramRect);
    animateShowAtRight();
  }

  /**
   * Uses the current bounds.left. With unchanged bounds, the view slides back toward the x it came
   * in from; after reset the delta equals aniLeftOffset itself.
   */
  public void hideAtLeft()
  {
    int i = this.aniLeftOffset - this.bounds.left;
    animateHide(i);
  }

  public void hideAtRight()
  {
    animateHide(this.aniRightOffset);
  }

  /**
   * Uses the same key as showBadgeIfCached. When FloatPrefs lacks it, the red point becomes
   * INVISIBLE and keeps its space. Items with no tag or an empty icon URL are left untouched.
   */
  public void hideBadgeIfNotCached()
  {
    if (this.badgeView == null)
      return;
    if (this.itemInfo == null)
      return;
    if (this.itemInfo.tag == null)
      return;
    FloatMenuItem localFloatMenuItem = (FloatMenuItem)this.itemInfo.tag;
    if (localFloatMenuItem == null)
      return;
    if (TextUtils.isEmpty(localFloatMenuItem.getIconUrl()))
      return;
    String str = localFloatMenuItem.getItemId() + "_" + localFloatMenuItem.getIconUrl();
    if (!FloatPrefs.contains(this.context, "qlocal_" + str))
      this.badgeView.setVisibility(View.INVISIBLE);
  }

  /**
   * Zeroes the bounds and hides the view at once, with no animation. The offsets and the animating
   * flag are not touched.
   */
  public void reset()
  {
    if ((this.menuView == null) || (this.bounds == null))
      return;
    this.bounds.left = 0;
    this.bounds.right = 0;
    this.bounds.top = 0;
    this.bounds.bottom = 0;
    this.menuView.setVisibility(View.GONE);
  }

  /**
   * INVISIBLE counts as hidden just like GONE, and an unbound controller is hidden.
   */
  public boolean isHidden()
  {
    if (this.menuView == null)
      return true;
    if (this.menuView.getVisibility() == 0)
      return false;
    return true;
  }

  /**
   * Shows the red point when FloatPrefs holds the key qlocal_ + item id + _ + icon URL; for id 7
   * and URL u the key is qlocal_7_u. It never hides the badge, so a missing key leaves the earlier
   * state.
   */
  public void showBadgeIfCached()
  {
    if (this.badgeView == null)
      return;
    if (this.itemInfo == null)
      return;
    if (this.itemInfo.tag == null)
      return;
    FloatMenuItem localFloatMenuItem = (FloatMenuItem)this.itemInfo.tag;
    if (localFloatMenuItem == null)
      return;
    if (TextUtils.isEmpty(localFloatMenuItem.getIconUrl()))
      return;
    String str = localFloatMenuItem.getItemId() + "_" + localFloatMenuItem.getIconUrl();
    if (FloatPrefs.contains(this.context, "qlocal_" + str))
      this.badgeView.setVisibility(View.VISIBLE);
  }
}
