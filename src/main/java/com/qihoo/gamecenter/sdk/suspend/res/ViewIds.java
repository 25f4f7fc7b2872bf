package com.qihoo.gamecenter.sdk.suspend.res;

/**
 * Ids of the views the floating icon, its menus and the personal centre build in code, and the
 * other names their managers look the same views up by. Grid cells are named by the personal
 * centre's layout; PersonalCenterControl's names follow the order of the grid entries it binds
 * (wallet, message, friend, service, shop, forum).
 */
public class ViewIds {

    // The floating icon (GameunionFloatingIconLayout)
    public static final int rootLayout = 0x5A000001;
    public static final int contentLayout = 0x5A000002;
    public static final int rotateIcon = 0x5A000003;
    public static final int iconImage = 0x5A000004;
    public static final int badgeImage = 0x5A000005;
    public static final int overlayImage = 0x5A000006;

    // The menus (GameunionFloatingIconMenu, GameunionFloatingIconMoreMenu, GameunionFloatingIconMenuItem)
    public static final int menuRoot = 0x5A000007;
    public static final int menuManager = 0x5A000008;
    public static final int menuMask = 0x5A000009;
    public static final int menuItem1 = 0x5A00000A;
    public static final int menuItem2 = 0x5A00000B;
    public static final int menuItem3 = 0x5A00000C;
    public static final int menuItem4 = 0x5A00000D;
    public static final int menuItem5 = 0x5A00000E;
    public static final int menuItem6 = 0x5A00000F;
    public static final int itemRoot = 0x5A000010;
    public static final int itemIcon = 0x5A000011;
    public static final int itemRedPoint = 0x5A000012;
    public static final int itemTitle = 0x5A000013;

    // The personal centre (ActivityPersonalLayout)
    public static final int PERSONAL_CONTENT = 0x5A000014;
    public static final int LIST_PANEL = 0x5A000015;
    public static final int LIST_VIEW = 0x5A000016;
    public static final int LOADING_VIEW = 0x5A000017;
    public static final int LOADING_PROGRESS = 0x5A000018;
    public static final int REFRESH_VIEW = 0x5A000019;
    public static final int REFRESH_IMAGE = 0x5A00001A;
    public static final int CLOSE_BUTTON = 0x5A00001B;
    public static final int FLOATING_CONTAINER = 0x5A00001C;
    public static final int FLOATING_IMAGE = 0x5A00001D;

    // A list row (PersonalListItemLayout)
    public static final int ITEM_ICON = 0x5A00001E;
    public static final int ITEM_CONTENT = 0x5A00001F;
    public static final int ITEM_TITLE = 0x5A000020;
    public static final int ITEM_GIFT_ICON = 0x5A000021;
    public static final int ITEM_SUBTITLE = 0x5A000022;
    public static final int ITEM_BUTTON = 0x5A000023;

    // The personal centre's head (PersonalHeadLayout)
    public static final int personalHeadLayout = 0x5A000024;
    public static final int headerRow = 0x5A000025;
    public static final int avatarFrame = 0x5A000026;
    public static final int avatarImage = 0x5A000027;
    public static final int avatarMask = 0x5A000028;
    public static final int avatarBadge = 0x5A000029;
    public static final int userNameText = 0x5A00002A;
    public static final int userInfoText = 0x5A00002B;
    public static final int infoIcon = 0x5A00002C;
    public static final int infoLabelImage = 0x5A00002D;
    public static final int primaryActionImage = 0x5A00002E;
    public static final int secondaryActionImage = 0x5A00002F;
    public static final int statusRow = 0x5A000030;
    public static final int messageFrame = 0x5A000031;
    public static final int messageIcon = 0x5A000032;
    public static final int messageDot = 0x5A000033;
    public static final int messageText = 0x5A000034;
    public static final int notificationFrame = 0x5A000035;
    public static final int notificationIcon = 0x5A000036;
    public static final int notificationDot = 0x5A000037;
    public static final int notificationText = 0x5A000038;
    public static final int menuGrid = 0x5A000039;
    public static final int walletItem = 0x5A00003A;
    public static final int walletIcon = 0x5A00003B;
    public static final int walletText = 0x5A00003C;
    public static final int walletDot = 0x5A00003D;
    public static final int giftItem = 0x5A00003E;
    public static final int giftIcon = 0x5A00003F;
    public static final int giftText = 0x5A000040;
    public static final int giftDot = 0x5A000041;
    public static final int serviceItem = 0x5A000042;
    public static final int serviceIcon = 0x5A000043;
    public static final int serviceText = 0x5A000044;
    public static final int serviceDot = 0x5A000045;
    public static final int activityItem = 0x5A000046;
    public static final int activityIcon = 0x5A000047;
    public static final int activityText = 0x5A000048;
    public static final int activityDot = 0x5A000049;
    public static final int shopItem = 0x5A00004A;
    public static final int shopIcon = 0x5A00004B;
    public static final int shopText = 0x5A00004C;
    public static final int shopDot = 0x5A00004D;
    public static final int forumItem = 0x5A00004E;
    public static final int forumIcon = 0x5A00004F;
    public static final int forumText = 0x5A000050;
    public static final int forumDot = 0x5A000051;
    public static final int bannerFrame = 0x5A000052;
    public static final int bannerImage = 0x5A000053;
    public static final int bannerButton = 0x5A000054;
    public static final int benefitTitle = 0x5A000055;
    public static final int comingSoonText = 0x5A000056;

    // The names the floating icon's managers look the same views up by
    public static final int ICON_FRAME = contentLayout;
    public static final int ROTATE_ICON = rotateIcon;
    public static final int ICON_IMAGE = iconImage;
    public static final int RED_POINT = badgeImage;
    public static final int BADGE_IMAGE = overlayImage;
    public static final int MENU_CONTAINER = menuManager;
    public static final int MENU_BUTTON = menuMask;
    public static final int menuButtonId = menuMask;
    public static final int ITEM_0 = menuItem1;
    public static final int ITEM_1 = menuItem2;
    public static final int ITEM_2 = menuItem3;
    public static final int ITEM_3 = menuItem4;
    public static final int ITEM_4 = menuItem5;
    public static final int EXTRA_ITEM = menuItem6;
    public static final int item0Id = menuItem2;
    public static final int item1Id = menuItem3;
    public static final int item2Id = menuItem4;
    public static final int item3Id = menuItem5;
    public static final int item4Id = menuItem6;
    public static final int iconViewId = itemIcon;
    public static final int redPointViewId = itemRedPoint;
    public static final int textViewId = itemTitle;

    // The names PersonalCenterControl looks the personal centre's views up by
    public static final int CONTENT = PERSONAL_CONTENT;
    public static final int LIST = LIST_VIEW;
    public static final int LOADING = LOADING_VIEW;
    public static final int LOADING_BAR = LOADING_PROGRESS;
    public static final int ERROR = REFRESH_VIEW;
    public static final int REFRESH = REFRESH_VIEW;
    public static final int CLOSE = CLOSE_BUTTON;
    public static final int BACKGROUND_LAYOUT = FLOATING_CONTAINER;
    public static final int BACKGROUND_IMAGE = FLOATING_IMAGE;
    public static final int USER_INFO = headerRow;
    public static final int AVATAR_LAYOUT = avatarFrame;
    public static final int AVATAR = avatarImage;
    public static final int VIP_ICON = avatarBadge;
    public static final int NICKNAME = userNameText;
    public static final int LOGIN_BUTTON = userNameText;
    public static final int DESCRIPTION = userInfoText;
    public static final int MEMBER_ICON = infoIcon;
    public static final int PAID_MEMBER_ICON = infoLabelImage;
    public static final int SWITCH_ACCOUNT = primaryActionImage;
    public static final int HIDE_FLOAT = secondaryActionImage;
    public static final int MSG_ITEM = messageFrame;
    public static final int SYSTEM_MSG_ITEM = messageFrame;
    public static final int SYSTEM_MSG_DOT = messageDot;
    public static final int VIP_TAB_ITEM = notificationFrame;
    public static final int VIP_TAB_TEXT = notificationText;
    public static final int GRID_LAYOUT = menuGrid;
    public static final int LOGIN_HINT = bannerFrame;
    public static final int LOGIN_AREA = bannerButton;
    public static final int WELFARE_TEXT = benefitTitle;
    public static final int EMPTY = comingSoonText;
    public static final int WALLET_ITEM = walletItem;
    public static final int WALLET_ICON = walletIcon;
    public static final int WALLET_TEXT = walletText;
    public static final int PAYSALE_DOT = walletDot;
    public static final int GIFT_ITEM = giftItem;
    public static final int GIFT_DOT = giftDot;
    public static final int MSG_ICON = giftIcon;
    public static final int MSG_TEXT = giftText;
    public static final int FRIEND_ITEM = activityItem;
    public static final int FRIEND_ICON = activityIcon;
    public static final int FRIEND_TEXT = activityText;
    public static final int SERVICE_ITEM = serviceItem;
    public static final int SERVICE_ICON = serviceIcon;
    public static final int SERVICE_TEXT = serviceText;
    public static final int SERVICE_DOT = serviceDot;
    public static final int SHOP_ITEM = shopItem;
    public static final int SHOP_ICON = shopIcon;
    public static final int SHOP_TEXT = shopText;
    public static final int BBS_ITEM = forumItem;
    public static final int BBS_ICON = forumIcon;
    public static final int BBS_TEXT = forumText;

    // The names QiHooCouponRecordView looks a list row's views up by
    public static final int adImageId = ITEM_ICON;
    public static final int adTitleId = ITEM_TITLE;
    public static final int adDescriptionId = ITEM_SUBTITLE;
    public static final int adIconId = ITEM_GIFT_ICON;
    public static final int adButtonId = ITEM_BUTTON;
}
