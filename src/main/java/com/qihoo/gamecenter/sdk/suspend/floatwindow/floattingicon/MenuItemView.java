/*
 * Wraps one menu item view: bind looks up its icon, red point and text children, fills them from a
 * MenuItem and forwards clicks to the listener. Placement and animation share the bounds
 * rectangle: layoutAt copies a region into bounds and applies it as the view's width, height and
 * left margin, and the show and hide methods slide the view horizontally with a fade. The show and
 * set-position methods record the offset that the matching hide method reuses later, so one of
 * them must run before hideToLeft or hideToRight. The red point follows a per-user boolean
 * preference keyed by the item's id and local name.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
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

import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuItemListener.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.model.menu.FloatMenuItem;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.support.image.ThemeManager;

import java.util.HashMap;

public class MenuItemView {
    /**
     * Current layout region. getBounds hands out this same object, so a caller that edits it
     * changes what hideToLeft computes.
     */
    private final Rect bounds = new Rect();

    private Context mContext;
    private MenuItem item;
    private MenuItemListener listener;

    private View itemView;
    private ImageView iconView;
    private ImageView redPointView;
    private TextView textView;

    /**
     * Set only by slideOut and cleared when its animation ends, so a second hide during a running
     * one is ignored.
     */
    private boolean animating = false;
    /**
     * Target x in parent coordinates for left slides; the translation is this value minus
     * bounds.left.
     */
    private int aniLeftOffset = 0;
    /**
     * Horizontal distance in pixels, used as-is for right slides in both directions.
     */
    private int rightOffset = 0;

    /**
     * 左滑出动画
     */
    private void slideOut(int translateX) {
        if (itemView == null) {
            return;
        }
        // Items that are not visible are not animated, so hiding an already gone item does
        // nothing.
        if (itemView.getVisibility() != View.VISIBLE) {
            return;
        }

        if (animating) {
            return;
        }
        // The flag is raised before starting. onAnimationEnd lowers it and sets GONE, because the
        // set has no fill-after and the view would otherwise snap back into place.
        animating = true;

        itemView.clearAnimation();

        SuspendLogger.log("MenuItemView", "mAniLeftOffset=" + aniLeftOffset + " xOffset=" + translateX + " left=" + bounds.left + " right=" + bounds.right + " top=" + bounds.top + " bottom=" + bounds.bottom);

        AlphaAnimation transparentAnimation = new AlphaAnimation(1, 0);
        transparentAnimation.setDuration(300);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, translateX, 0, 0);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        translateAnimation.setDuration(300);
        // Passing false lets the slide keep its own decelerate interpolator instead of sharing one
        // with the fade; both last 300 ms.
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(transparentAnimation);
        as.addAnimation(translateAnimation);
        as.setAnimationListener(new Animation.AnimationListener() {

            public void onAnimationEnd(Animation animation) {
                itemView.setVisibility(View.GONE);
                animating = false;
            }

            public void onAnimationRepeat(Animation animation) {

            }

            public void onAnimationStart(Animation animation) {

            }

        });
        itemView.setVisibility(View.VISIBLE);
        itemView.startAnimation(as);
    }

    /**
     * 视图设置Item的位置
     *
     * @param rect 目标区域
     */
    private void layoutAt(Rect rect) {
        if (itemView == null) {
            return;
        }
        // Empty or inverted regions are rejected, and bounds keeps its previous value.
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (bounds == null) {
            return;
        }

        bounds.left = rect.left;
        bounds.right = rect.right;
        bounds.top = rect.top;
        bounds.bottom = rect.bottom;

        // Only the left margin is applied, so vertical position comes from the TOP gravity alone
        // and bounds.top is not used for placement.
        FrameLayout.LayoutParams lopa = new FrameLayout.LayoutParams(bounds.width(), bounds.height(), Gravity.LEFT | Gravity.TOP);
        lopa.leftMargin = bounds.left;
        itemView.setLayoutParams(lopa);

    }

    /**
     * 启动动画
     *
     * @param translateX 起始水平偏移
     */
    private void slideIn(int translateX) {
        if (itemView == null) {
            return;
        }

        itemView.clearAnimation();

        SuspendLogger.log("MenuItemView", "mAniLeftOffset=" + aniLeftOffset + " xOffset=" + translateX + " left=" + bounds.left + " right=" + bounds.right + " top=" + bounds.top + " bottom=" + bounds.bottom);

        AlphaAnimation animation = new AlphaAnimation(0, 1);
        animation.setDuration(500);
        // The slide starts translateX pixels away and ends at the laid-out position; the overshoot
        // interpolator carries it slightly past that point before it settles.
        TranslateAnimation translateAnimation = new TranslateAnimation(translateX, 0, 0, 0);
        translateAnimation.setInterpolator(new OvershootInterpolator());
        translateAnimation.setDuration(500);
        AnimationSet as = new AnimationSet(false);
        as.addAnimation(animation);
        as.addAnimation(translateAnimation);
        // Fill-after keeps the final, fully opaque state after the 500 ms run. Unlike slideOut,
        // this path does not touch the animating flag.
        as.setFillAfter(true);
        itemView.setVisibility(View.VISIBLE);
        itemView.startAnimation(as);

        // Each slide-in of an item whose tag is a FloatMenuItem with a non-empty id sends one show
        // statistic named with that id. mContext comes from bind.
        if (item != null) {
            if (item.tag != null && (item.tag instanceof FloatMenuItem)) {
                FloatMenuItem fMenuItem = (FloatMenuItem) item.tag;
                String fItemId = fMenuItem.getItemId();
                if (!TextUtils.isEmpty(fItemId)) {
                    FloatStatistics.report("360FloatSdk_showicon_" + fItemId, mContext.getPackageName(), mContext);
                }
            }
        }
    }

    /**
     * 左滑入动画
     */
    private void slideInFromLeft() {
        // With aniLeftOffset 20 and bounds.left 250 the translation is -230, so the item starts at
        // x 20 and slides right to 250.
        int moveX = aniLeftOffset - bounds.left;
        slideIn(moveX);
    }

    /**
     * 右滑入动画
     */
    private void slideInFromRight() {
        slideIn(rightOffset);
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Clears any running animation first, so a fill-after slide state does not linger over the new
     * visibility.
     */
    public void setItemVisibility(int visibility) {
        if (itemView == null) {
            return;
        }

        itemView.clearAnimation();
        itemView.setVisibility(visibility);
    }

    /**
     * Does nothing unless context, item and itemView are all non-null. Child views are found
     * through the ViewIds constants, and most other methods return early until bind has run.
     */
    public void bind(Context context, View itemView, MenuItem item, MenuItemListener listener) {
        if (context == null || item == null) {
            return;
        }

        if (itemView == null) {
            return;
        }

        mContext = context;
        this.listener = listener;
        this.item = item;
        this.itemView = itemView;
        iconView = (ImageView) this.itemView.findViewById(ViewIds.iconViewId);
        redPointView = (ImageView) this.itemView.findViewById(ViewIds.redPointViewId);
        textView = (TextView) this.itemView.findViewById(ViewIds.textViewId);

        // 设置图标
        if (item.localIcon) {
            // Local icons come from the SDK resource package; if loading fails, the icon view
            // keeps whatever image the layout gave it.
            Drawable drawable = ResourceLoader.loadDrawable(
                    mContext, "360sdk_res/res_698_5.dat", 67108973);
            if (drawable != null) {
                iconView.setImageDrawable(drawable);
            }
        } else {
            int defaultResId = item.defaultResId;
            SuspendLogger.log("MenuItemView", "[ImageLoader] imageUrl="
                    + this.item.iconUrl + ", defaultResId=" + defaultResId + ",menuText=" + this.item.text);
            // Remote icons load through ThemeManager, with defaultResId passed for all three
            // resource arguments.
            ThemeManager.getInstance(mContext).loadImage(iconView, item.iconUrl, defaultResId, defaultResId, defaultResId);
        }

        // 设置文案
        if (!TextUtils.isEmpty(this.item.text)) {
            textView.setText(this.item.text);
        }

        // 设置文字颜色
        if (this.item.textColor != -1) {
            textView.setTextColor(item.textColor);
        }

        // 绑定点击事件
        this.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (MenuItemView.this.listener != null) {
                    SuspendLogger.log("MenuItemView", "menuIconClick" + MenuItemView.this.item.iconUrl + "，menuText=" + MenuItemView.this.item.text);
                    MenuItemView.this.listener.onMenuItemClick(MenuItemView.this.item);
                }
            }
        });

        // Applies the red point state from preferences at bind time.
        showRedPoint();
    }

    /**
     * Copies coordinates only; unlike layoutAt, it does not resize or move the view.
     */
    public void setBounds(Rect rect) {
        if (rect == null) {
            return;
        }
        if (bounds == null) {
            return;
        }
        bounds.left = rect.left;
        bounds.right = rect.right;
        bounds.top = rect.top;
        bounds.bottom = rect.bottom;
    }

    /**
     * Validates like layoutAt, stores leftOffset for a later hideToLeft, lays the view out at
     * region, then slides it in from x leftOffset.
     */
    public void showAtLeft(Rect region, int leftOffset) {
        if (itemView == null) {
            return;
        }
        if (region == null || region.width() <= 0 || region.height() <= 0) {
            return;
        }
        if (bounds == null) {
            return;
        }

        aniLeftOffset = leftOffset;
        layoutAt(region);
        slideInFromLeft();
    }

    public int getItemVisibility() {
        if (itemView == null) {
            return View.GONE;
        }
        return itemView.getVisibility();
    }

    /**
     * Same placement as showAtLeft without the animation, so hideToLeft still has an offset to
     * slide toward.
     */
    public void setLeftPosition(Rect rect, int leftOffset) {
        if (itemView == null) {
            return;
        }
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (bounds == null) {
            return;
        }
        aniLeftOffset = leftOffset;
        layoutAt(rect);
    }

    /**
     * Slides toward x aniLeftOffset using the current bounds; an offset of 5 and a left of 230
     * give -225.
     */
    public void hideToLeft() {
        int translateX = aniLeftOffset - bounds.left;
        slideOut(translateX);
    }

    /**
     * Stores rightOffset, lays the view out, then slides it in from rightOffset pixels to the
     * right.
     */
    public void showFromRight(Rect rect, int rightOffset) {
        if (itemView == null) {
            return;
        }
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (bounds == null) {
            return;
        }

        this.rightOffset = rightOffset;
        layoutAt(rect);
        slideInFromRight();
    }

    /**
     * Slides out by the same rightOffset that showFromRight or setRightPosition stored.
     */
    public void hideToRight() {
        slideOut(rightOffset);
    }

    public void setRightPosition(Rect rect, int rightOffset) {
        if (itemView == null) {
            return;
        }
        if (rect == null || rect.width() <= 0 || rect.height() <= 0) {
            return;
        }
        if (bounds == null) {
            return;
        }

        this.rightOffset = rightOffset;
        layoutAt(rect);
    }

    /**
     * When the stored flag is false, the red point becomes invisible; when it is true, the red
     * point is left as it is. A tag that is not a FloatMenuItem throws ClassCastException, which
     * the catch logs.
     */
    public void hideRedPoint() {
        try {
            if (redPointView == null) {
                return;
            }
            if (item == null) {
                return;
            }
            if (item.tag == null) {
                return;
            }
            FloatMenuItem menuItem = (FloatMenuItem) item.tag;
            if (menuItem == null) {
                return;
            }
            if (TextUtils.isEmpty(menuItem.getLocalName())) {
                return;
            }
            // The key is "qlocal_" plus the item id, "_", the local name and the current uid, with
            // no separator before the uid; showRedPoint builds the same key.
            String key = "qlocal_" + menuItem.getItemId() + "_" + menuItem.getLocalName() + SuspendConfig.getInstance(mContext).getUid();
            boolean res = FloatPrefs.getBoolean(mContext, key);
            if (!res) {
                redPointView.setVisibility(View.INVISIBLE);
                return;
            }
        } catch (Exception e) {
            SuspendLogger.log("MenuItemView", e);
        }
    }

    /**
     * Empties bounds and hides the view, so the next layout starts fresh.
     */
    public void reset() {
        if (itemView == null) {
            return;
        }

        if (bounds == null) {
            return;
        }

        bounds.left = bounds.right = bounds.top = bounds.bottom = 0;
        itemView.setVisibility(View.GONE);
    }

    /**
     * Anything not VISIBLE, including INVISIBLE, counts as hidden, and so does an unbound view.
     */
    public boolean isHidden() {
        if (itemView == null) {
            return true;
        }

        if (itemView.getVisibility() != View.VISIBLE) {
            return true;
        }

        return false;
    }

    /**
     * Shows the red point only when the preference flag is true, then reports two actions, one per
     * item and one total, each carrying the icon URL. Items without a local name are left
     * untouched.
     */
    public void showRedPoint() {
        try {
            if (redPointView == null) {
                return;
            }
            if (item == null) {
                return;
            }
            if (item.tag == null) {
                return;
            }
            FloatMenuItem menuItem = (FloatMenuItem) item.tag;
            if (menuItem == null) {
                return;
            }
            if (TextUtils.isEmpty(menuItem.getLocalName())) {
                return;
            }
            String key = "qlocal_" + menuItem.getItemId() + "_" + menuItem.getLocalName()
                    + SuspendConfig.getInstance(mContext).getUid();
            boolean res = FloatPrefs.getBoolean(mContext, key);
            if (!res) {
                return;
            }
            redPointView.setVisibility(View.VISIBLE);
            if (mContext != null) {
                HashMap<String , String> reportMap = new HashMap<String , String>();
                reportMap.put("iconurl", item.iconUrl);
                //上报菜单项浮标显示项ID
                String itemIdReport = "360sdk_support_floaticon_red_point_item_" + menuItem.getItemId();
                ActionReporter.report(mContext, itemIdReport, reportMap);
                ActionReporter.report(mContext, "360sdk_support_floaticon_red_point_total", reportMap);
            }

        } catch (Exception e) {
            SuspendLogger.log("MenuItemView", e);
        }
    }
}
