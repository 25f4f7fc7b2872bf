/*
 * Builds a personal-center panel entirely in code as one vertical column: a header row with avatar
 * and user info, a hidden message/notification row, a menu area, a benefit title and a placeholder
 * text, separated by flat dividers. Each create method returns a detached view tree, and initViews
 * adds them in display order. Most inner views get ids from ViewIds so other code can find them
 * later and fill in text, images and visibility. Many of those views start GONE or INVISIBLE. The
 * compact flag is read only while building the menu area and controls its height and how its two
 * item rows are arranged.
 */
package com.qihoo.gamecenter.sdk.suspend.personal.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;

public class PersonalHeadLayout extends LinearLayout {
    /**
     * Set once in the constructor before initViews runs. createMenuContainer and createMenuGrid
     * read it, so changing it later does not rebuild the menu.
     */
    private boolean compact = false;
    /**
     * Every factory method creates its views and theme lookups from this context. It is assigned
     * only when the constructor receives a non-null context.
     */
    Context context;

    /**
     * Stores the context and the compact flag before calling initViews, because the builders read
     * both fields. The -1, -1 list-style params (match parent in both directions) let the panel be
     * used as a list row.
     */
    public PersonalHeadLayout(Context context, AttributeSet attrs, boolean compact) {
        super(context, attrs);
        if (context != null) {
            this.context = context;
            this.compact = compact;
            setId(ViewIds.personalHeadLayout);
            setLayoutParams(new AbsListView.LayoutParams(-1, -1));
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(Color.parseColor("#00000000"));
            initViews();
        }
    }

    public PersonalHeadLayout(Context context, boolean compact) {
        this(context, null, compact);
    }

    /**
     * topMargin and height are raw pixels, so callers convert dp first. The divider always spans
     * the full width.
     */
    public View createDivider(int topMargin, int height) {
        View view = new View(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, height);
        layoutParams.topMargin = topMargin;
        view.setLayoutParams(layoutParams);
        view.setBackgroundColor(-986896);
        return view;
    }

    /**
     * Builds one weighted cell: a 50dp frame that layers the icon, a 7dp dot and a press overlay,
     * with a caption 10dp below. Width 0 with weight 1 makes three cells in a row share its width
     * equally.
     */
    public View createMenuItem(int itemId, int iconId, int textId, int dotId, boolean isMiddle, String title) {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setId(itemId);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -1);
        layoutParams.weight = 1.0f;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(this.context);
        imageView.setId(iconId);
        ImageView imageView2 = new ImageView(this.context);
        // The icon and the overlay share this one params object. The variable is then reassigned
        // for the dot, so the first two views keep the full-size params.
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-1, -1);
        layoutParams2.gravity = Gravity.TOP;
        imageView.setLayoutParams(layoutParams2);
        imageView2.setLayoutParams(layoutParams2);
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 50.0f), DisplayUtils.dpToPx(this.context, 50.0f)));
        ImageView imageView3 = new ImageView(this.context);
        imageView3.setId(dotId);
        // The dot sits 4dp in from the frame's top and right edges. It starts INVISIBLE and shows
        // only when other code makes it visible.
        layoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 7.0f), DisplayUtils.dpToPx(this.context, 7.0f), 5);
        layoutParams2.topMargin = DisplayUtils.dpToPx(this.context, 4.0f);
        layoutParams2.rightMargin = DisplayUtils.dpToPx(this.context, 4.0f);
        imageView3.setLayoutParams(layoutParams2);
        imageView3.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(67108984));
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setVisibility(View.INVISIBLE);
        // FrameLayout draws later children on top. The order icon, dot, overlay keeps the dot
        // above the icon and lets the overlay tint both.
        frameLayout.addView(imageView);
        frameLayout.addView(imageView3);
        frameLayout.addView(imageView2);
        linearLayout.addView(frameLayout);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Icon resource depends on which menu entry is being built
        if (itemId == ViewIds.forumItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108937, 67108937, 67108937);
        } else if (itemId == ViewIds.giftItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108957, 67108957, 67108957);
        } else if (itemId == ViewIds.activityItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108935, 67108935, 67108935);
        } else if (itemId == ViewIds.walletItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108981, 67108981, 67108981);
        } else if (itemId == ViewIds.serviceItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108991, 67108991, 67108991);
        } else if (itemId == ViewIds.shopItem) {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108960, 67108960, 67108960);
        } else {
            ThemeManager.getInstance(this.context).setStateResources(imageView, 67108942, 67108942, 67108942);
        }
        // The overlay is passed a fully transparent ColorDrawable as its first state drawable, so
        // it is invisible in that state. The theme overlay is used for the other two states.
        ColorDrawable colorDrawable = new ColorDrawable(0);
        Drawable overlayDrawable = ThemeManager.getInstance(this.context).getDrawable(67109018);
        ThemeManager.getInstance(this.context).setStateDrawables(imageView2, colorDrawable, overlayDrawable, overlayDrawable);
        TextView textView = new TextView(this.context);
        textView.setId(textId);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.topMargin = DisplayUtils.dpToPx(this.context, 10.0f);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(-10066330);
        // Unit 1 is dip, so the value returned by scaleTextSize is applied in dp, not sp.
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView.setText(title);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * The add order here is the top-to-bottom order on screen. Each call appends another full set
     * of children with the same ids. The last divider's height of 2 is in raw pixels, unlike the
     * two 5dp dividers.
     */
    public void initViews() {
        addView(createHeaderRow());
        addView(createStatusRow());
        addView(createDivider(DisplayUtils.dpToPx(this.context, 10.0f), DisplayUtils.dpToPx(this.context, 5.0f)));
        addView(createMenuContainer());
        addView(createDivider(0, DisplayUtils.dpToPx(this.context, 5.0f)));
        addView(createBenefitTitle());
        addView(createDivider(0, 2));
        addView(createComingSoonView());
    }

    /**
     * The fixed placeholder text is centered horizontally and pushed 50dp below the thin divider
     * above it.
     */
    public View createComingSoonView() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DisplayUtils.dpToPx(this.context, 50.0f);
        TextView textView = new TextView(this.context);
        textView.setId(ViewIds.comingSoonText);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(-13421773);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView.setText("该游戏的福利正在筹备中，敬请期待~");
        return textView;
    }

    /**
     * Message item, a 2px vertical divider, then the notification item, each item weighted 1 so
     * they split the width. The row starts GONE, so it takes no space until other code shows it.
     */
    public View createStatusRow() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setId(ViewIds.statusRow);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(createMessageItem());
        linearLayout.addView(createVerticalDivider());
        linearLayout.addView(createNotificationItem());
        linearLayout.setVisibility(View.GONE);
        return linearLayout;
    }

    /**
     * The frame holds a 20x14dp icon with 3dp margins and a 7dp dot that starts INVISIBLE. The
     * label is padded 8dp from the icon and cut to one ellipsized line.
     */
    public View createMessageItem() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 1.0f;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.messageFrame);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        ImageView imageView = new ImageView(this.context);
        imageView.setId(ViewIds.messageIcon);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 20.0f), DisplayUtils.dpToPx(this.context, 14.0f), 19);
        layoutParams2.setMargins(0, DisplayUtils.dpToPx(this.context, 3.0f), DisplayUtils.dpToPx(this.context, 3.0f), DisplayUtils.dpToPx(this.context, 3.0f));
        imageView.setLayoutParams(layoutParams2);
        imageView.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(67108980));
        ImageView imageView2 = new ImageView(this.context);
        imageView2.setId(ViewIds.messageDot);
        imageView2.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 7.0f), DisplayUtils.dpToPx(this.context, 7.0f), 53));
        imageView2.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(67108984));
        imageView2.setVisibility(View.INVISIBLE);
        frameLayout.addView(imageView);
        frameLayout.addView(imageView2);
        linearLayout.addView(frameLayout);
        TextView textView = new TextView(this.context);
        textView.setId(ViewIds.messageText);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.setPadding(DisplayUtils.dpToPx(this.context, 8.0f), 0, 0, 0);
        textView.setTextColor(-13421773);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView.setText("消息");
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * The width of 2 is raw pixels and the height is 18dp, matching the thin horizontal divider in
     * initViews.
     */
    public View createVerticalDivider() {
        View view = new View(this.context);
        view.setLayoutParams(new LinearLayout.LayoutParams(2, DisplayUtils.dpToPx(this.context, 18.0f)));
        view.setBackgroundColor(-986896);
        return view;
    }

    /**
     * Same structure as createMessageItem, but with its own ids and icon. The label is left
     * without text here, so it stays empty until other code fills it.
     */
    public View createNotificationItem() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2);
        layoutParams.weight = 1.0f;
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER);
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.notificationFrame);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        ImageView imageView = new ImageView(this.context);
        imageView.setId(ViewIds.notificationIcon);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 20.0f), DisplayUtils.dpToPx(this.context, 14.0f), 19);
        layoutParams2.setMargins(0, DisplayUtils.dpToPx(this.context, 3.0f), DisplayUtils.dpToPx(this.context, 3.0f), DisplayUtils.dpToPx(this.context, 3.0f));
        imageView.setLayoutParams(layoutParams2);
        imageView.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(67109013));
        ImageView imageView2 = new ImageView(this.context);
        imageView2.setId(ViewIds.notificationDot);
        imageView2.setLayoutParams(new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 7.0f), DisplayUtils.dpToPx(this.context, 7.0f), 53));
        imageView2.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(67108984));
        imageView2.setVisibility(View.INVISIBLE);
        frameLayout.addView(imageView);
        frameLayout.addView(imageView2);
        linearLayout.addView(frameLayout);
        TextView textView = new TextView(this.context);
        textView.setId(ViewIds.notificationText);
        textView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView.setPadding(DisplayUtils.dpToPx(this.context, 8.0f), 0, 0, 0);
        textView.setTextColor(-13421773);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * The 15dp left margin matches the header row's inset. The 7dp top and bottom margins give the
     * title band its height.
     */
    public View createBenefitTitle() {
        TextView textView = new TextView(this.context);
        textView.setId(ViewIds.benefitTitle);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.setMargins(DisplayUtils.dpToPx(this.context, 15.0f), DisplayUtils.dpToPx(this.context, 7.0f), 0, DisplayUtils.dpToPx(this.context, 7.0f));
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(-13421773);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 15.0f));
        textView.setText("免登福利");
        return textView;
    }

    /**
     * Grid and banner fill the same frame. The banner is added second, so it draws over the grid.
     * Which one shows is left to other code working through their ids.
     */
    public View createMenuContainer() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        // Compact mode shows the menu in a single row, so it needs half the height
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, DisplayUtils.dpToPx(this.context, this.compact ? 100.0f : 200.0f)));
        frameLayout.addView(createMenuGrid());
        frameLayout.addView(createBannerView());
        return frameLayout;
    }

    /**
     * A 65dp square that layers the avatar image, a mask of the same size, and an 18dp corner
     * badge in that draw order. The badge starts GONE. Its three state resources repeat the same
     * value in the first and third position.
     */
    public View createAvatarView() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.avatarFrame);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 65.0f), DisplayUtils.dpToPx(this.context, 65.0f));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        frameLayout.setLayoutParams(layoutParams);
        ImageView imageView = new ImageView(this.context);
        imageView.setId(ViewIds.avatarImage);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(4194478));
        ImageView imageView2 = new ImageView(this.context);
        imageView2.setId(ViewIds.avatarMask);
        imageView2.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        imageView2.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView2.setImageDrawable(ThemeManager.getInstance(this.context).getDrawable(4194479));
        ImageView imageView3 = new ImageView(this.context);
        imageView3.setId(ViewIds.avatarBadge);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 18.0f), DisplayUtils.dpToPx(this.context, 18.0f));
        layoutParams2.gravity = 85;
        imageView3.setLayoutParams(layoutParams2);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView3.setVisibility(View.GONE);
        ThemeManager.getInstance(this.context).setStateResources(imageView3, 4194481, 4194480, 4194481);
        frameLayout.addView(imageView);
        frameLayout.addView(imageView2);
        frameLayout.addView(imageView3);
        return frameLayout;
    }

    /**
     * Match-parent width inside the horizontal header row takes the space left after the 65dp
     * avatar, minus this view's 15dp left margin. The name line shows placeholder text until other
     * code replaces it. Below it, a horizontal row holds the info text followed by four images
     * that all start GONE.
     */
    public View createUserInfoView() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(DisplayUtils.dpToPx(this.context, 15.0f), 0, 0, 0);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        TextView textView = new TextView(this.context);
        textView.setId(ViewIds.userNameText);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new LinearLayout.LayoutParams(-2, -2);
        layoutParams.bottomMargin = DisplayUtils.dpToPx(this.context, 9.0f);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(-13421773);
        textView.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 18.0f));
        textView.setText("尚未获取用户信息");
        textView.setMaxLines(1);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        TextView textView2 = new TextView(this.context);
        textView2.setId(ViewIds.userInfoText);
        textView2.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
        textView2.setTextColor(-10066330);
        textView2.setTextSize(1, DisplayUtils.scaleTextSize(this.context, 12.0f));
        textView2.setMaxLines(1);
        textView2.setEllipsize(TextUtils.TruncateAt.END);
        textView2.setClickable(false);
        LinearLayout linearLayout2 = new LinearLayout(this.context);
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        ImageView imageView = new ImageView(this.context);
        // A 15x15dp icon with a 15dp gap after it. It is created before the label image, but it is
        // added after it.
        layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 15.0f), DisplayUtils.dpToPx(this.context, 15.0f));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setVisibility(View.GONE);
        imageView.setId(ViewIds.infoIcon);
        ImageView imageView2 = new ImageView(this.context);
        imageView2.setPadding(0, 0, 0, 0);
        layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 40.0f), DisplayUtils.dpToPx(this.context, 15.0f));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.setMargins(0, 0, DisplayUtils.dpToPx(this.context, 8.0f), 0);
        imageView2.setLayoutParams(layoutParams);
        imageView2.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView2.setVisibility(View.GONE);
        imageView2.setId(ViewIds.infoLabelImage);
        ImageView imageView3 = new ImageView(this.context);
        // The two action images are 50x20dp, with 15dp between them. Each gets its own theme state
        // resources, whose middle value differs from the outer two.
        layoutParams = new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 50.0f), DisplayUtils.dpToPx(this.context, 20.0f));
        layoutParams.rightMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        imageView3.setLayoutParams(layoutParams);
        imageView3.setId(ViewIds.primaryActionImage);
        imageView3.setScaleType(ImageView.ScaleType.FIT_XY);
        ThemeManager.getInstance(this.context).setStateResources(imageView3, 67108945, 67108946, 67108945);
        imageView3.setVisibility(View.GONE);
        ImageView imageView4 = new ImageView(this.context);
        imageView4.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 50.0f), DisplayUtils.dpToPx(this.context, 20.0f)));
        imageView4.setId(ViewIds.secondaryActionImage);
        ThemeManager.getInstance(this.context).setStateResources(imageView4, 67108943, 67108944, 67108943);
        imageView4.setVisibility(View.GONE);
        // The add order, not the creation order, sets the left-to-right order: text, label image,
        // info icon, primary action, secondary action.
        linearLayout2.addView(textView2);
        linearLayout2.addView(imageView2);
        linearLayout2.addView(imageView);
        linearLayout2.addView(imageView3);
        linearLayout2.addView(imageView4);
        linearLayout.addView(textView);
        linearLayout.addView(linearLayout2);
        return linearLayout;
    }

    /**
     * Worked case: when not compact, the outer layout is vertical and each sub-row gets full width
     * and weight 1 on height, so in the 200dp container each row is about 100dp tall. When
     * compact, it is horizontal, each sub-row takes half the width at full height, and six cells
     * sit in one 100dp strip.
     */
    public View createMenuGrid() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setId(ViewIds.menuGrid);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        LinearLayout linearLayout = new LinearLayout(this.context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.TOP;
        linearLayout.setLayoutParams(layoutParams);
        // Compact: the two rows of items sit side by side; otherwise stacked vertically
        linearLayout.setOrientation(this.compact ? 0 : 1);
        // The sub-rows keep LinearLayout's default horizontal orientation, so the three cells
        // inside each one always run left to right.
        LinearLayout linearLayout2 = new LinearLayout(this.context);
        LinearLayout linearLayout3 = new LinearLayout(this.context);
        linearLayout.addView(linearLayout2);
        linearLayout.addView(linearLayout3);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(this.compact ? 0 : -1, this.compact ? -1 : 0, 1.0f);
        linearLayout2.setLayoutParams(layoutParams2);
        linearLayout2.addView(createMenuItem(ViewIds.walletItem, ViewIds.walletIcon, ViewIds.walletText, ViewIds.walletDot, false, "360钱包"));
        linearLayout2.addView(createMenuItem(ViewIds.giftItem, ViewIds.giftIcon, ViewIds.giftText, ViewIds.giftDot, true, "我的礼包"));
        linearLayout2.addView(createMenuItem(ViewIds.serviceItem, ViewIds.serviceIcon, ViewIds.serviceText, ViewIds.serviceDot, false, "贴心客服"));
        // Built without the weight argument and then given weight 1, which matches the first
        // sub-row's params.
        layoutParams2 = new LinearLayout.LayoutParams(this.compact ? 0 : -1, this.compact ? -1 : 0);
        layoutParams2.weight = 1.0f;
        linearLayout3.setLayoutParams(layoutParams2);
        linearLayout3.addView(createMenuItem(ViewIds.activityItem, ViewIds.activityIcon, ViewIds.activityText, ViewIds.activityDot, false, "活动专区"));
        linearLayout3.addView(createMenuItem(ViewIds.shopItem, ViewIds.shopIcon, ViewIds.shopText, ViewIds.shopDot, true, "金币商城"));
        linearLayout3.addView(createMenuItem(ViewIds.forumItem, ViewIds.forumIcon, ViewIds.forumText, ViewIds.forumDot, false, "游戏论坛"));
        frameLayout.addView(linearLayout);
        return frameLayout;
    }

    /**
     * The themed bitmap is set as the image's background, so it stretches to the full frame
     * whatever the scale type. The 80x100dp button is placed over it on the right edge.
     */
    public View createBannerView() {
        FrameLayout frameLayout = new FrameLayout(this.context);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        frameLayout.setId(ViewIds.bannerFrame);
        ImageView imageView = new ImageView(this.context);
        imageView.setId(ViewIds.bannerImage);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, -1);
        layoutParams.gravity = Gravity.TOP;
        imageView.setLayoutParams(layoutParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Bitmap bitmap = ThemeManager.getInstance(this.context).getBitmap(67108940);
        imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
        Button button = new Button(this.context);
        button.setId(ViewIds.bannerButton);
        // The gravity passed to this constructor is replaced by Gravity.RIGHT on the next line.
        layoutParams = new FrameLayout.LayoutParams(DisplayUtils.dpToPx(this.context, 80.0f), DisplayUtils.dpToPx(this.context, 100.0f), 5);
        layoutParams.gravity = Gravity.RIGHT;
        button.setLayoutParams(layoutParams);
        button.setBackgroundDrawable(ThemeManager.getInstance(this.context).getDrawable(67108941));
        frameLayout.addView(imageView);
        frameLayout.addView(button);
        return frameLayout;
    }

    /**
     * A horizontal row inset 15dp on the left, right and top, holding the avatar and then the user
     * info. Both are vertically centered by the row's gravity and by their own layout params.
     */
    public View createHeaderRow() {
        LinearLayout linearLayout = new LinearLayout(this.context);
        linearLayout.setId(ViewIds.headerRow);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.leftMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        layoutParams.rightMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        layoutParams.topMargin = DisplayUtils.dpToPx(this.context, 15.0f);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(createAvatarView());
        linearLayout.addView(createUserInfoView());
        return linearLayout;
    }
}
