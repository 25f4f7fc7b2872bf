package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.download.DownloadManager;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.support.gameunionplugin.GameUnionHelper;
import com.qihoo.gamecenter.sdk.support.image.ThemeManager;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.suspend.core.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.manager.SuspendManager;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalDataCallback;
import com.qihoo.gamecenter.sdk.suspend.data.PersonalDataLoader;
import com.qihoo.gamecenter.sdk.suspend.data.model.GridItemInfo;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.data.model.UserInfo;
import com.qihoo.gamecenter.sdk.suspend.image.display.DisplayInitializer;
import com.qihoo.gamecenter.sdk.suspend.image.display.ImageDisplayManager;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.ActivityPersonalLayout;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalHeadLayout;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.res.ViewIds;
import com.qihoo.gamecenter.sdk.suspend.stat.FloatStatistics;
import com.qihoo.gamecenter.sdk.suspend.log.SuspendLogger;
import com.zentero.qcoinpay.QcoinUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the controller behind the hosting activity: the activity forwards its lifecycle calls to
 * the onCreateControl, onWindowFocusChangedControl and onDestroyControl overrides.
 */
public class PersonalCenterControl extends BaseActivityControl {
    private static final String TAG = "PersonalActivity";

    /**
     * The host passed to the constructor is cast to Activity, so the host must be an Activity; the
     * cast throws ClassCastException otherwise.
     */
    private final Activity activity;
    ActivityPersonalLayout personalLayout;
    /**
     * contentView comes from the inflated personalLayout, while headLayout is a separately built
     * header that is attached to listView, so most header views are looked up in headLayout and
     * the state views in contentView.
     */
    private View contentView, headLayout, userInfoView, loginButton, loadingView, errorView, refreshButton, closeButton, emptyView, backgroundLayout;
    private ProgressBar loadingBar;
    private ListView listView;
    private PersonalListAdapter listAdapter;

    private ImageView backgroundImage, vipImage, avatarImage, paidMemberIcon, memberIcon, switchAccountIcon, hideIcon;
    private FrameLayout avatarLayout;
    private TextView nicknameText, descText, welfareText;

    private View loginHint, loginArea;

    private View bbsItem, giftItem, friendItem, serviceItem, walletItem, shopItem , vipTabItem;
    private ImageView bbsIcon, friendIcon, serviceIcon, walletIcon, shopIcon;
    private TextView bbsText, friendText, serviceText, walletText, shopText , vipTabText;

    private View floatMsgItem, systemMsgItem;
    private ImageView floatMsgIcon;
    private TextView floatMsgText;

    /**
     * Filled from the activity in onCreateControl; passed to every statistics report and used as
     * the package for most container launches.
     */
    String packageName;
    /**
     * Passed to the data loader on each load, and refreshed from LoginInfo by the login receiver
     * before it reloads.
     */
    String userId = "";
    /**
     * Set only from the loaded data (true when the response carries a user id) and cleared on a
     * failed load; the login receiver and login listener both read it.
     */
    boolean isLogined = false;
    /**
     * Becomes true after the first successful apply and is never reset, so login clicks stay
     * disabled until some data has arrived.
     */
    boolean isDataLoaded = false;
    /**
     * Ensures personalLayout.show() runs on the first focus change only.
     */
    private boolean hasFocused = false;
    private boolean receiversRegistered = false;
    /**
     * Set in onDestroyControl; the startup runnable checks it so a screen closed during image
     * initialization neither loads data nor registers receivers.
     */
    private boolean isDestroyed = false;

    /**
     * Red-dot markers: showLoggedInState turns them on from SuspendConfig, and the grid listener
     * turns them off on click and broadcasts the matching action.
     */
    private View serviceDot, paysaleDot, giftDot, systemMsgDot;

    /**
     * Target pages for the member icons, saved in showLoggedInState and opened by the grid
     * listener; an empty value makes that icon click do nothing beyond a log line.
     */
    String memberUrl;
    String paidMemberUrl;

    /**
     * Fixed at construction; picks the layout variant, the skin URL, the skin cache folder and the
     * FloatPrefs slot, so portrait and landscape skins are cached apart.
     */
    private boolean isLandscape = false;// 是否横屏

    private View gridLayout;

    // 点击刷新
    View.OnClickListener refreshListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hiding both state views first means that with no network the screen ends with
            // neither loading nor error shown, since loadPersonalData then only toasts and
            // returns.
            hideStateViews();
            loadPersonalData();
        }
    };

    // 点击关闭
    View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ActionReporter.report(activity, "360sdk_support_personal_center_close_click");
            // Finishing the activity triggers onDestroyControl, which releases images and
            // unregisters the receivers.
            closeActivity();
        }
    };

    // 切换账号
    View.OnClickListener switchAccountListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (activity != null) {
                // Only the report is guarded; switchAccount itself checks whether a callback is
                // registered.
                ActionReporter.report(activity, "360sdk_login_switch_account_personal_click");
            }

            switchAccount();
        }
    };

    // 登录
    View.OnClickListener loginListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Login clicks are ignored until a load has completed, and while the loaded data says
            // the user is logged in.
            if (!isDataLoaded)
                return;

            if (isLogined)
                return;

            // The login button and the login area share this listener; the view id decides which
            // pair of click events is reported, and both then start the same login flow.
            if (v.getId() == ViewIds.LOGIN_BUTTON) {
                FloatStatistics.report("360FloatSdk_profile_login_click", packageName, activity.getApplicationContext());
                ActionReporter.report(activity, "360sdk_support_profile_login_click");
            } else if (v.getId() == ViewIds.LOGIN_AREA) {
                FloatStatistics.report("360FloatSdk_fuli_login_click", packageName, activity.getApplicationContext());
                ActionReporter.report(activity, "360sdk_support_fuli_login_click");
            }

            // The entrance report carries a fixed source tag describing this screen, sent before
            // the login dispatch.
            Map<String , String> map = new HashMap<String , String>();
            map.put("ent_source" , "浮窗福利中个人中心调起登录");
            ActionReporter.reportWithParams(activity , "360sdk_login_entrance" , map);
            startLogin();
        }
    };

    // 头像
    View.OnClickListener avatarListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            try {
                ActionReporter.report(activity, "360sdk_support_avator_click");
                JSONObject object = new JSONObject();
                // Opens the generic container activity in the host package with function code 2049
                // and a fixed profile page URL.
                object.put("function_code", 2049);
                object.put("url", "http://relation.gamebox.360.cn/9/user/me");
                startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    // 宫格点击事件
    View.OnClickListener gridListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 未连接网络
            if (!NetworkUtil.isNetworkAvailable(activity)) {
                // With no network the tap returns before any click report, item lookup or marker
                // change.
                ToastUtils.showWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                return;
            }

            // Looked up once for all branches; it is null when the grid list has fewer than six
            // entries or the id has no mapping in getGridItem.
            GridItemInfo itemInfo = getGridItem(v.getId());
            try {
                ActionReporter.report(activity, "360sdk_support_grid_total_click");

                if (v.getId() == ViewIds.GIFT_ITEM) {
                    FloatStatistics.report("360FloatSdk_click_gift", packageName, activity.getApplicationContext());

                    ActionReporter.report(activity, "360sdk_support_grid_click_gift");
                    ToastUtils.show(activity, "请下载或打开360游戏大厅领取礼包~");

                    // The gift marker is cleared locally and the action is broadcast with this
                    // package name only when the dot was visible, so repeated taps send nothing
                    // more.
                    if (giftDot.getVisibility() == View.VISIBLE) {
                        giftDot.setVisibility(View.GONE);
                        sendActionBroadcast("action_no_new_mygift_message");
                    }

                } else if (v.getId() == ViewIds.VIP_TAB_ITEM || v.getId() == ViewIds.VIP_TAB_TEXT) {// 会员中心
                    FloatStatistics.report("360FloatSdk_click_tab_vip", packageName, activity.getApplicationContext());
                    ActionReporter.report(activity, "360sdk_support_tab_click_vip");
                    String messgeUrl = "";
                    // The URL falls back to an empty string when no data or no user info is
                    // present; it is passed on either way.
                    if (personalInfo != null) {
                        UserInfo userInfo = personalInfo.getUserInfo();
                        if (userInfo != null) {
                            messgeUrl = userInfo.getVipCenterUrl();
                        }
                    }

                    // A true return from the plugin helper means it handled the URL, and only a
                    // usage report follows; otherwise the container activity is started with code
                    // 2049 and the same URL.
                    if (GameUnionHelper.openWithPlugin(activity, messgeUrl)) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("url", messgeUrl);
                        map.put("from", "personalCenter");

                        ActionReporter.reportWithParams(activity, "360sdk_support_gameunion_plugin_call", map);
                    } else {
                        JSONObject object = new JSONObject();
                        object.put("function_code", 2049);
                        object.put("url", messgeUrl);
                        startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    }
                } else
                    // 消息
                    if (v.getId() == ViewIds.MSG_ITEM || v.getId() == ViewIds.SYSTEM_MSG_ITEM) { // 消息和系统消息
                        // For MSG_ITEM the item is found by the float_msg type; SYSTEM_MSG_ITEM
                        // has no mapping in getGridItem, so its payload carries only the function
                        // code.
                        FloatStatistics.report("360FloatSdk_click_msg", packageName, activity.getApplicationContext());

                        ActionReporter.report(activity, "360sdk_support_tab_click_msg");
                        if (systemMsgDot.getVisibility() == View.VISIBLE) {
                            systemMsgDot.setVisibility(View.GONE);
                            sendActionBroadcast("action_no_new_system_message");
                        }

                        JSONObject object = new JSONObject();
                        object.put("function_code", 2059);
                        if (itemInfo != null) {
                            // Concatenating with an empty string turns a null getter result into
                            // the text null, so the url, app_name and sms keys are always present
                            // when the item exists.
                            object.put("url", itemInfo.getUrl() + "");
                            object.put("app_name", itemInfo.getAppName() + "");
                            object.put("sms", itemInfo.getSms() + "");
                        }
                        startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                    } else
                        // 客服小助手
                        if (v.getId() == ViewIds.SERVICE_ITEM) {
                            // The service entry needs its grid item, since the launched package
                            // and activity come from that item instead of the host package.
                            FloatStatistics.report("360FloatSdk_click_service", packageName, activity.getApplicationContext());

                            ActionReporter.report(activity, "360sdk_support_grid_click_service");
                            if (itemInfo == null)
                                return;

                            if (serviceDot.getVisibility() == View.VISIBLE) {
                                serviceDot.setVisibility(View.GONE);
                                sendActionBroadcast("action_no_new_service_message");
                            }
                            JSONObject object = new JSONObject();
                            object.put("function_code", 2057);
                            object.put("url", itemInfo.getUrl() + "");
                            object.put("app_name", itemInfo.getAppName() + "");
                            object.put("sms", itemInfo.getSms() + "");
                            startContainer(object.toString(), itemInfo.getPackageName(), itemInfo.getActivityName());
                        }
                        // 超值返购
                        else if (v.getId() == ViewIds.WALLET_ITEM) {
                            FloatStatistics.report("360FloatSdk_click_paysale", packageName, activity.getApplicationContext());

                            ActionReporter.report(activity, "360sdk_support_grid_click_wallet");
                            // position reports whether a new-offer marker was showing: 1 when the
                            // dot was visible and has just been cleared, 0 otherwise; headurl is
                            // the avatar URL saved by the last logged-in bind.
                            String position = "0";
                            if (paysaleDot.getVisibility() == View.VISIBLE) {
                                paysaleDot.setVisibility(View.GONE);
                                sendActionBroadcast("action_no_new_paysale_message");
                                position = "1";
                            }
                            JSONObject object = new JSONObject();
                            object.put("function_code", 1030);
                            object.put("url", "");
                            object.put("app_name", "");
                            object.put("sms", "");
                            object.put("position", position);
                            object.put("headurl", headUrl);
                            startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                        } else
                            // 付费会员
                            if (v.getId() == ViewIds.PAID_MEMBER_ICON) {// 付费会员
                                // The paid member icon is clickable only after showLoggedInState
                                // found a paid icon URL, but the URL it opens may still be empty,
                                // which is checked here.
                                if (TextUtils.isEmpty(paidMemberUrl)) {
                                    Logger.log(TAG, "url is empty.in[vipImgOnclick]");
                                    return;
                                }
                                Map<String, String> map = new HashMap<String, String>();
                                map.put("url", paidMemberUrl);
                                // The icon URL sent with the report is the one saved together with
                                // paidMemberUrl in showLoggedInState.
                                map.put("iconUrl", paidMemberIconUrl);
                                ActionReporter.reportWithParams(activity, "360sdk_vip_report_paid_mem_click", map);

                                JSONObject object = new JSONObject();
                                object.put("function_code", 2049);
                                object.put("url", paidMemberUrl);
                                startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                            } else
                                // 免费会员
                                if (v.getId() == ViewIds.MEMBER_ICON) {// 免费会员
                                    // Same guard as the paid icon: with no member URL the click
                                    // only logs.
                                    if (TextUtils.isEmpty(memberUrl)) {
                                        Logger.log(TAG, "url is empty.in[memberImgOnclick]");
                                        return;
                                    }

                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("url", memberUrl);
                                    map.put("iconUrl", memberIconUrl);

                                    ActionReporter.reportWithParams(activity, "360sdk_vip_report_mem_click", map);

                                    JSONObject object = new JSONObject();
                                    object.put("function_code", 2049);
                                    object.put("url", memberUrl);
                                    startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                                } else {

                                    // Remaining ids are the friend, shop and bbs tiles, which
                                    // getGridItem resolves by fixed index 2, 4 and 5; an item
                                    // without a type is ignored.
                                    if (itemInfo == null)
                                        return;
                                    String category = itemInfo.getType();
                                    if (TextUtils.isEmpty(category))
                                        return;

                                    Map<String, String> map = new HashMap<String, String>();
                                    map.put("url", itemInfo.getUrl());

                                    // The event name is the grid-click prefix plus the item type,
                                    // so an item of type bbs yields an event ending in
                                    // grid_click_bbs.
                                    String eventName = "360sdk_support_grid_click_" + itemInfo.getType();
                                    ActionReporter.reportWithParams(activity, eventName, map);

                                    // The friend check uses the item's own type, not the tile id;
                                    // a friend item opens the container inside the package given
                                    // by getFriendPackageName, with the item's URL sent as topnid.
                                    if ("friend".compareToIgnoreCase(category) == 0) {// 好友
                                        String messgeUrl = personalInfo.getFriendPackageName();
                                        JSONObject object = new JSONObject();
                                        object.put("function_code", 527);
                                        object.put("url", "");
                                        object.put("app_name", "");
                                        object.put("sms", "");
                                        if (itemInfo != null) {
                                            object.put("topnid", itemInfo.getUrl());
                                        }
                                        startContainer(object.toString(), messgeUrl, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                                    } else {
                                        // Any other type tries the plugin first and falls back to
                                        // the container with code 2049, matching the member-center
                                        // branch.
                                        String messgeUrl = itemInfo.getUrl();
                                        if (GameUnionHelper.openWithPlugin(activity, messgeUrl)) {
                                            Map<String, String> map2 = new HashMap<String, String>();
                                            map2.put("url", messgeUrl);
                                            map2.put("from", "personalCenter");

                                            ActionReporter.reportWithParams(activity, "360sdk_support_gameunion_plugin_call", map2);
                                        } else {
                                            JSONObject object = new JSONObject();
                                            object.put("function_code", 2049);
                                            object.put("url", messgeUrl);
                                            startContainer(object.toString(), packageName, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                                        }
                                    }
                                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Maps a clicked grid view to its server item. The list must hold at least 6 entries or null
     * is returned. FRIEND, SHOP and BBS use fixed indexes 2, 4 and 5. Other ids are matched by
     * type, ignoring case, and the first match wins. Returns null when nothing matches.
     */
    private GridItemInfo getGridItem(int layoutId) {

        ArrayList gridInfoList = personalInfo.getGridItems();
        if (gridInfoList == null || gridInfoList.size() < 6)
            return null;

        // FRIEND, SHOP and BBS are answered by position alone, without checking the type stored at
        // that slot, which relies on the same slot order as bindGridItems.
        int position = -1;
        if (layoutId == ViewIds.FRIEND_ITEM) {
            position = 2;
        } else if (layoutId == ViewIds.SHOP_ITEM) {
            position = 4;
        } else if (layoutId == ViewIds.BBS_ITEM) {
            position = 5;
        }

        if (position >= 0) {
            return (GridItemInfo) gridInfoList.get(position);
        } else {
            // Here the reachable cases are MSG_ITEM, looked up as float_msg, and SERVICE_ITEM,
            // looked up as service; any other id leaves the category empty and falls through to
            // null.
            String category = "";
            if (layoutId == ViewIds.BBS_ITEM) {
                category = "bbs";
            } else if (layoutId == ViewIds.MSG_ITEM) {
                category = "float_msg";
            } else if (layoutId == ViewIds.SERVICE_ITEM) {
                category = "service";
            } else if (layoutId == ViewIds.FRIEND_ITEM) {
                category = "friend";
            } else if (layoutId == ViewIds.SHOP_ITEM) {
                category = "float_shop";
            }

            if (!TextUtils.isEmpty(category)) {

                ArrayList list = personalInfo.getGridItems();
                if (list == null)
                    return null;

                for (int i = 0; i < list.size(); i++) {
                    GridItemInfo itemInfo = (GridItemInfo) list.get(i);
                    // The type comparison ignores case, so a server type of Service still matches
                    // the service tile; a null type never matches.
                    if (category.equalsIgnoreCase(itemInfo.getType())) {
                        return itemInfo;
                    }
                }
            }
        }

        return null;
    }

    // 登录状态变化
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            // A missing login_success extra counts as false.
            boolean isLoginSucc = intent.getBooleanExtra("login_success", false);
            SuspendLogger.log(TAG, "mLoginReceiver  has received  broadcast.isSucc=" + isLoginSucc + ", isLogined=" + isLogined);

            // The user id is refreshed first because loadPersonalData passes userId to the loader.
            userId = LoginInfo.getUserId();

            // Reloads after a successful login, or after a failure broadcast while the screen
            // showed a logged-in user whose id is now empty; for example isLogined true,
            // login_success false and an empty user id reloads, but a failure with a user id still
            // set does not.
            if (isLoginSucc || (isLogined && !isLoginSucc && TextUtils.isEmpty(userId))) {

                loadPersonalData();
            }
        }
    };

    // 手机号绑定状态
    protected BroadcastReceiver bindStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                // The Throwable catch also covers a broadcast without extras, where the Bundle is
                // null.
                Bundle b = intent.getExtras();
                int bindState;

                b.getString("pc_error_code");
                b.getString("uc_error_code");
                b.getString("error_msg");
                // Only a bind_state of 1700 causes a reload; every other value is ignored.
                bindState = b.getInt("bind_state");

                // 绑定成功后刷新
                if (bindState == 1700) {
                    loadPersonalData();
                }

            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    };

    // 手机号绑定
    protected View.OnClickListener bindPhoneListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // Without a network the bind flow is not started and only a toast is shown.
                if (!NetworkUtil.isNetworkAvailable(activity)) {
                    ToastUtils.showWithGravity(activity, "网络环境不通，请检查后重试", Gravity.BOTTOM);
                    return;
                }

                String fakeAccountid = null, qid = null;

                String[] loginInfo = LoginInfo.getAccountInfo();
                // Needs at least two account entries; each of the first two loses its first two
                // characters when it is longer than two, so ab1234 becomes 1234, while a value of
                // two characters or fewer is passed on as null.
                if (loginInfo != null && loginInfo.length >= 2) {

                    if (!TextUtils.isEmpty(loginInfo[0]) && loginInfo[0].length() > 2) {
                        fakeAccountid = loginInfo[0].substring(2);
                    }

                    if (!TextUtils.isEmpty(loginInfo[1]) && loginInfo[1].length() > 2) {
                        qid = loginInfo[1].substring(2);
                    }

                    // The same mg_is_caller tag is appended to the package name in onCreateControl
                    // to build the action bindStateReceiver listens for.
                    QcoinUtil.bindPhoneNunmber(activity, LoginInfo.getAccessToken(), fakeAccountid, qid, "mg_is_caller", "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Assigned only on a successful load; the grid listener and getGridItem read it, so grid
     * clicks depend on a completed load.
     */
    PersonalInfo personalInfo;
    /**
     * Filled lazily in showLoggedInState and used only to load the free member icon.
     */
    ThemeManager imageFetcher = null;

    public PersonalCenterControl(ActivityHost activityHost, boolean screenOrientation) {
        super(activityHost);
        activity = (Activity) activityHost;
        // A true screenOrientation means landscape.
        isLandscape = screenOrientation;
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);

        ActionReporter.report(activity, "360sdk_support_personal_center_show");

        // Clearing the window background leaves all drawing to the content layout and its skin
        // image.
        activity.getWindow().setBackgroundDrawable(null);

        personalLayout = new ActivityPersonalLayout(activity, isLandscape);

        if (personalLayout == null)
            return;

        // The layout must be the content view before initViews, which looks views up through it;
        // packageName and userId are read before any load that needs them.
        activity.setContentView(personalLayout);

        packageName = activity.getPackageName();
        userId = LoginInfo.getUserId();

        initViews();

        // Display initialization runs off the UI thread; loading and receiver registration wait
        // until it finishes and are posted back to the UI thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                DisplayInitializer.init(activity.getApplicationContext());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // If onDestroyControl ran during initialization, nothing is loaded or
                        // registered, which keeps it in step with the receiversRegistered check on
                        // destroy.
                        if (isDestroyed) {
                            return;
                        }
                        loadPersonalData();

                        BroadcastRegistry.register(activity, loginReceiver);

                        // 注册绑定手机号广播
                        IntentFilter intentfilter = new IntentFilter(activity.getPackageName() + "mg_is_caller");
                        // The bind receiver listens for the host package name followed by
                        // mg_is_caller.
                        activity.registerReceiver(bindStateReceiver, intentfilter);
                        // Set only after both receivers are registered, so onDestroyControl
                        // unregisters exactly when registration happened.
                        receiversRegistered = true;
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroyControl() {
        // The shared image display instance is cleared and released when this screen is destroyed.
        if (ImageDisplayManager.getInstance(activity.getApplicationContext()) != null) {
            ImageDisplayManager.getInstance(activity.getApplicationContext()).clear();
            ImageDisplayManager.getInstance(activity.getApplicationContext()).release();
        }
        // Marked destroyed before unregistering, so a startup runnable still queued will see the
        // flag and skip registration.
        isDestroyed = true;
        if (receiversRegistered) {
            BroadcastRegistry.unregister(activity, loginReceiver);

            activity.unregisterReceiver(bindStateReceiver);
            receiversRegistered = false;
        }

        super.onDestroyControl();
    }

    @Override
    public void onWindowFocusChangedControl(boolean hasFocus) {
        super.onWindowFocusChangedControl(hasFocus);
        // The layout's show call runs on the first focus change only; later focus changes do
        // nothing more here.
        if (!hasFocused) {
            personalLayout.show();
        }
        hasFocused = true;
    }

    private void initViews() {
        contentView = personalLayout.findViewById(ViewIds.CONTENT);
        // The header is a separate layout; it becomes the list's header view below, so it scrolls
        // with the list items.
        headLayout = new PersonalHeadLayout(activity, isLandscape);

        // login
        userInfoView = headLayout.findViewById(ViewIds.USER_INFO);
        loginButton = userInfoView.findViewById(ViewIds.LOGIN_BUTTON);

        loadingView = contentView.findViewById(ViewIds.LOADING);
        errorView = contentView.findViewById(ViewIds.ERROR);
        refreshButton = contentView.findViewById(ViewIds.REFRESH);
        loadingBar = (ProgressBar) contentView.findViewById(ViewIds.LOADING_BAR);
        closeButton = contentView.findViewById(ViewIds.CLOSE);
        // The empty hint lives in the header; the code around it checks it for null before use.
        emptyView = headLayout.findViewById(ViewIds.EMPTY);

        backgroundLayout = personalLayout.findViewById(ViewIds.BACKGROUND_LAYOUT);
        backgroundImage = (ImageView) backgroundLayout.findViewById(ViewIds.BACKGROUND_IMAGE);

        // Applies the skin file saved by an earlier load, so the background is set before new data
        // arrives; a skin downloaded during this session is not applied to the open screen.
        updateBackground();

        listView = (ListView) contentView.findViewById(ViewIds.LIST);
        if (listView != null) {
            // The header is added before setAdapter is called, the order older ListView versions
            // require.
            listView.addHeaderView(headLayout);
        }

        avatarImage = (ImageView) headLayout.findViewById(ViewIds.AVATAR);
        avatarLayout = (FrameLayout) headLayout.findViewById(ViewIds.AVATAR_LAYOUT);

        vipImage = (ImageView) headLayout.findViewById(ViewIds.VIP_ICON); // vip占位的图标
        nicknameText = (TextView) headLayout.findViewById(ViewIds.NICKNAME);
        descText = (TextView) headLayout.findViewById(ViewIds.DESCRIPTION);

        memberIcon = (ImageView) headLayout.findViewById(ViewIds.MEMBER_ICON); // 免费会员
        paidMemberIcon = (ImageView) headLayout.findViewById(ViewIds.PAID_MEMBER_ICON); // 付费会员

        switchAccountIcon = (ImageView) headLayout.findViewById(ViewIds.SWITCH_ACCOUNT); // 切换账号
        hideIcon = (ImageView) headLayout.findViewById(ViewIds.HIDE_FLOAT); // 隐藏浮点

        loginHint = headLayout.findViewById(ViewIds.LOGIN_HINT);
        loginArea = headLayout.findViewById(ViewIds.LOGIN_AREA);

        bbsIcon = (ImageView) headLayout.findViewById(ViewIds.BBS_ICON);
        bbsText = (TextView) headLayout.findViewById(ViewIds.BBS_TEXT);

        floatMsgIcon = (ImageView) headLayout.findViewById(ViewIds.MSG_ICON);
        floatMsgText = (TextView) headLayout.findViewById(ViewIds.MSG_TEXT);

        serviceIcon = (ImageView) headLayout.findViewById(ViewIds.SERVICE_ICON);
        serviceText = (TextView) headLayout.findViewById(ViewIds.SERVICE_TEXT);

        walletIcon = (ImageView) headLayout.findViewById(ViewIds.WALLET_ICON);
        walletText = (TextView) headLayout.findViewById(ViewIds.WALLET_TEXT);

        shopIcon = (ImageView) headLayout.findViewById(ViewIds.SHOP_ICON);
        shopText = (TextView) headLayout.findViewById(ViewIds.SHOP_TEXT);

        friendIcon = (ImageView) headLayout.findViewById(ViewIds.FRIEND_ICON);
        friendText = (TextView) headLayout.findViewById(ViewIds.FRIEND_TEXT);

        bbsItem = headLayout.findViewById(ViewIds.BBS_ITEM);
        giftItem = headLayout.findViewById(ViewIds.GIFT_ITEM);
        friendItem = headLayout.findViewById(ViewIds.FRIEND_ITEM);
        walletItem = headLayout.findViewById(ViewIds.WALLET_ITEM);
        shopItem = headLayout.findViewById(ViewIds.SHOP_ITEM);
        serviceItem = headLayout.findViewById(ViewIds.SERVICE_ITEM);
        welfareText = (TextView) headLayout.findViewById(ViewIds.WELFARE_TEXT);

        serviceDot = headLayout.findViewById(ViewIds.SERVICE_DOT);
        paysaleDot = headLayout.findViewById(ViewIds.PAYSALE_DOT);
        giftDot = headLayout.findViewById(ViewIds.GIFT_DOT);

        floatMsgItem = headLayout.findViewById(ViewIds.MSG_ITEM);
        systemMsgItem = headLayout.findViewById(ViewIds.SYSTEM_MSG_ITEM);
        systemMsgDot = headLayout.findViewById(ViewIds.SYSTEM_MSG_DOT);

        gridLayout = headLayout.findViewById(ViewIds.GRID_LAYOUT);

        vipTabItem = headLayout.findViewById(ViewIds.VIP_TAB_ITEM);
        vipTabText = (TextView) headLayout.findViewById(ViewIds.VIP_TAB_TEXT);

        // Only the login, refresh and close handlers are attached here; grid and member handlers
        // are attached in showLoggedInState once logged-in data is bound.
        loginArea.setOnClickListener(loginListener);
        loginButton.setOnClickListener(loginListener);
        refreshButton.setOnClickListener(refreshListener);
        closeButton.setOnClickListener(closeListener);

        // The adapter starts empty; its items come from setData after a load.
        listAdapter = new PersonalListAdapter(activity, packageName, "", isLandscape);

        if (listAdapter != null && listView != null) {
            listView.setAdapter(listAdapter);
        }

        switchAccountIcon.setOnClickListener(switchAccountListener);
        hideIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHideDialog();
            }
        });
    }

    /**
     * Binds one grid slot: the position must be 0 to 5 and the list must hold at least six
     * entries. The title falls back to the category's default when the server gives none, the
     * value PersonalInfo gives for the category fills all three image slots of loadImage, and a
     * show event ending in grid_show_ plus the type is reported, followed by the shared grid
     * total-show event.
     */
    private void bindGridItem(ArrayList gridList, int position, ImageView icon, TextView title) {

        if (position < 0 || icon == null || title == null || activity == null)
            return;
        if (gridList == null || gridList.size() < 6 || position > 5)
            return;

        GridItemInfo info = (GridItemInfo) gridList.get(position);
        if (info == null)
            return;

        String category = info.getType();
        // An item without a type is skipped entirely, so its title, icon and show reports stay
        // unset.
        if (TextUtils.isEmpty(category))
            return;

        String text = info.getTitle(); // 通过服务器进行设置
        title.setText(TextUtils.isEmpty(text) ? PersonalInfo.getDefaultTitle(category) : text);

        int iconSize = PersonalInfo.getDefaultIcon(category);

        String url = info.getIconUrl();
        ThemeManager.getInstance(activity).loadImage(icon, url, iconSize, iconSize, iconSize);

        Map<String, String> map = new HashMap<String, String>();
        map.put("url", info.getUrl());

        String eventName = "360sdk_support_grid_show_" + info.getType();
        ActionReporter.reportWithParams(activity, eventName, map);

        ActionReporter.report(activity, "360sdk_support_grid_total_show");
    }

    /**
     * The slot order here (0 wallet, 1 message, 2 friend, 3 service, 4 shop, 5 bbs) must match the
     * fixed indexes getGridItem uses for friend, shop and bbs.
     */
    private void bindGridItems(PersonalInfo pInfo) {

        if (pInfo == null)
            return;

        ArrayList gridList = pInfo.getGridItems();
        // With fewer than six items nothing is bound, and the tiles keep the default icons set in
        // showLoggedInState.
        if (gridList == null || gridList.size() < 6)
            return;

        // 钱包
        bindGridItem(gridList, 0, walletIcon, walletText);

        // 消息
        bindGridItem(gridList, 1, floatMsgIcon, floatMsgText);

        // 好友
        bindGridItem(gridList, 2, friendIcon, friendText);

        // 客服小助手
        bindGridItem(gridList, 3, serviceIcon, serviceText);

        // 商店
        bindGridItem(gridList, 4, shopIcon, shopText);

        // 论坛
        bindGridItem(gridList, 5, bbsIcon, bbsText);

    }

    /**
     * Logged-out header: the grid is hidden, the avatar stops responding to clicks and gets the
     * theme's default drawable, and every member, vip, switch-account and hide icon is hidden.
     */
    private void showLoggedOutState() {
        // 未登录，显示登录提示
        loginHint.setVisibility(View.VISIBLE);
        descText.setVisibility(View.VISIBLE);
        gridLayout.setVisibility(View.GONE);
        avatarLayout.setOnClickListener(null);
        avatarLayout.setClickable(false);
        avatarImage.setImageDrawable(com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).getDrawable(4194478));
        vipImage.setVisibility(View.GONE);
        memberIcon.setVisibility(View.GONE);
        paidMemberIcon.setVisibility(View.GONE);
        switchAccountIcon.setVisibility(View.GONE);
        hideIcon.setVisibility(View.GONE);
        // 辅助信息
        nicknameText.setText("点击登录");
        descText.setClickable(false);
        descText.setText("登录后享受更多私人定制的服务");
    }

    private void showLoggedInState(PersonalInfo pInfo) {
        // Grid icons get their local theme images first; bindGridItems then requests the server
        // icons for the same views.
        loginHint.setVisibility(View.GONE);

        // 设置默认的图片资源，先加载，后下载
        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(bbsIcon, 67108937, 67108937, 67108937);
        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(floatMsgIcon, 67108957, 67108957, 67108957);
        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(serviceIcon, 67108935, 67108935, 67108935);

        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(walletIcon, 67108981, 67108981, 67108981);
        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(shopIcon, 67108960, 67108960, 67108960);
        com.qihoo.gamecenter.sdk.support.theme.ThemeManager.getInstance(activity).applyImage(friendIcon, 67108991, 67108991, 67108991);

        // 已登录，显示宫格区域
        gridLayout.setVisibility(View.VISIBLE);

        // 宫格展示上报
        FloatStatistics.report("360FloatSdk_show_msg", packageName, activity.getApplicationContext());
        FloatStatistics.report("360FloatSdk_show_paysale", packageName, activity.getApplicationContext());
        FloatStatistics.report("360FloatSdk_show_gift", packageName, activity.getApplicationContext());
        FloatStatistics.report("360FloatSdk_show_service", packageName, activity.getApplicationContext());

        // 绑定宫格的内容
        bindGridItems(pInfo);

        // 论坛
        bbsItem.setOnClickListener(gridListener);

        // 礼包
        giftItem.setOnClickListener(gridListener);

        // 好友
        friendItem.setOnClickListener(gridListener);

        // 消息小助手
        floatMsgItem.setOnClickListener(gridListener);

        // The system message tile shares the message branch of the grid listener.
        systemMsgItem.setOnClickListener(gridListener);

        // 会员中心
        vipTabItem.setOnClickListener(gridListener);
        // The text is given the listener as well so that taps on it open the member center.
        vipTabText.setOnClickListener(gridListener);

        // 客服小助手
        serviceItem.setOnClickListener(gridListener);

        // 钱包
        walletItem.setOnClickListener(gridListener);

        giftItem.setOnClickListener(gridListener); // 我的礼包

        shopItem.setOnClickListener(gridListener); // 商店

        walletItem.setOnClickListener(gridListener); // 钱包

        welfareText.setText("福利大放送");

        // When the config flag is set, the wallet tile's title is replaced with a fixed label
        // after the server title was bound.
        if (SdkConfig.isWalletTitleEnabled()) {
            walletText.setText("钱包");
        }

        // The avatar, nickname, member icons, switch-account and hide icons are set only when user
        // info is present.
        UserInfo userInfo = pInfo.getUserInfo();
        if (userInfo != null) {

            ImageDisplayManager.getInstance(activity.getApplicationContext()).display(userInfo.getAvatarUrl(), avatarImage, true);
            avatarLayout.setOnClickListener(avatarListener);
            // Saved for the wallet click, which sends it as headurl.
            headUrl = userInfo.getAvatarUrl();
            Logger.log(TAG, "mHeadUrl = " + headUrl);

            // vip图标
            vipImage.setVisibility(View.VISIBLE);

            // 辅助信息
            nicknameText.setText(TextUtils.isEmpty(userInfo.getNickname()) ? SdkConfig.getUserName() : userInfo.getNickname());

            vipTabText.setText("会员中心");

            ActionReporter.report(activity, "360sdk_vip_report_mem_center_show");

            descText.setVisibility(View.GONE);

            if (imageFetcher == null) {
                imageFetcher = ThemeManager.getInstance(activity);
            }

            // The free member icon appears only with a non-empty icon URL; its target and icon
            // URLs are saved for the click handler and its report.
            if (!TextUtils.isEmpty(userInfo.getMemberIconUrl())) {
                // 免费会员
                memberIcon.setVisibility(View.VISIBLE);
                imageFetcher.loadImage(memberIcon, userInfo.getMemberIconUrl(), 0, 0, 0);
                memberIcon.setOnClickListener(gridListener);
                memberUrl = userInfo.getMemberUrl();
                memberIconUrl = userInfo.getMemberIconUrl();

                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("icou_url", userInfo.getMemberIconUrl());
                map2.put("url", userInfo.getMemberUrl());
                ActionReporter.reportWithParams(activity, "360sdk_vip_report_mem_show", map2);
            }

            // The paid member icon follows the same rule but is drawn through ImageDisplayManager
            // rather than ThemeManager.
            if (!TextUtils.isEmpty(userInfo.getPaidMemberIconUrl())) {
                // 非免费会员
                paidMemberIcon.setVisibility(View.VISIBLE);
                ImageDisplayManager.getInstance(activity.getApplicationContext()).display(userInfo.getPaidMemberIconUrl(), paidMemberIcon, true);
                paidMemberIcon.setOnClickListener(gridListener);
                paidMemberUrl = userInfo.getPaidMemberUrl();
                paidMemberIconUrl = userInfo.getPaidMemberIconUrl();

                Map<String, String> map2 = new HashMap<String, String>();
                map2.put("icou_url", userInfo.getPaidMemberIconUrl());
                map2.put("url", userInfo.getPaidMemberUrl());
                ActionReporter.reportWithParams(activity, "360sdk_vip_report_paid_mem_show", map2);
            }

            // The switch-account icon is shown only when a matrix callback is registered, the same
            // callback switchAccount calls.
            if (CPCallBackMgr.getMatrixCallBack() != null) {
                if (activity != null) {
                    ActionReporter.report(activity, "360sdk_login_switch_account_personal_show");
                }
                switchAccountIcon.setVisibility(View.VISIBLE);
            }

            hideIcon.setVisibility(View.VISIBLE);
        }

        // 刷新过后，红点以服务器数据为准
        if (SuspendConfig.getInstance(activity).hasNewPaysale()) {
            paysaleDot.setVisibility(View.VISIBLE);
        } else {
            if (SuspendConfig.getInstance(activity).hasNewSystemMessage()) {
                systemMsgDot.setVisibility(View.VISIBLE);
            }
            if (SuspendConfig.getInstance(activity).hasNewServiceMessage()) {
                serviceDot.setVisibility(View.VISIBLE);
            }
            if (SuspendConfig.getInstance(activity).hasNewGift()) {
                giftDot.setVisibility(View.VISIBLE);
            }
        }

        // The list receives the loaded items here and again in applyPersonalInfo when the list is
        // non-empty.
        listAdapter.setData(pInfo.getItems());
    }

    /**
     * Dispatches a login request with function code 257 and the current orientation, marked as
     * called from inside the SDK. The callback only reports success or failure: a missing errno
     * becomes -1 and counts as failure, and a parse error is swallowed. The header is refreshed
     * only when the login receiver reloads.
     */
    public void startLogin() {

        Intent intent = new Intent();
        intent.putExtra("function_code", 257);
        intent.putExtra("screen_orientation", isLandscape);
        intent.putExtra("is_in_sdk_call", true); // 标示为游戏浮点调起
        NetworkUtil.dispatch(activity, intent, new IDispatcherCallback() {

            @Override
            public void onFinished(String jsonStr) {
                try {
                    int errno = new JSONObject(jsonStr).optInt("errno", -1);
                    if (errno == 0) {
                        FloatStatistics.report("360FloatSdk_personal_login_succeed", packageName, activity.getApplicationContext());
                        ActionReporter.report(activity, "360sdk_support_personal_login_succeed");
                    } else {
                        FloatStatistics.report("360FloatSdk_personal_login_failed", packageName, activity.getApplicationContext());
                        ActionReporter.report(activity, "360sdk_support_personal_login_failed");
                    }

                } catch (Throwable e) {
                }

            }
        });
    }

    // 调用二级界面
    public void startContainer(String jsonstr, String packageName, String activityName) {
        JSONObject params = null;
        try {
            params = new JSONObject();
            // Orientation comes from the current configuration rather than isLandscape, so it
            // follows the device at launch time.
            params.put("screen_orientation", activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            // The payload nests the caller's JSON, for example
            // {"screen_orientation":false,"params":{"function_code":2049,"url":"..."}}; an empty
            // input string becomes an empty params string.
            params.put("params", TextUtils.isEmpty(jsonstr) ? "" : new JSONObject(jsonstr));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SuspendLogger.log(TAG, "JSON:[" + params.toString() + "]");

        try {
            // The same package serves as both the pkg_name extra and the package of the component
            // to start.
            startComponent(packageName, packageName, activityName, params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            th.printStackTrace();

        }

    }

    // 调用二级界面
    public void startComponent(String packgename, String controlPkgName, String activityName, String paramJson) {
        // All three names must be non-empty, otherwise nothing starts and nothing is logged.
        if (!TextUtils.isEmpty(packgename) && !TextUtils.isEmpty(controlPkgName) && !TextUtils.isEmpty(activityName)) {

            SuspendLogger.log(TAG, "packgename:[" + packgename + "] .activityName:[" + activityName + "] . paramJson:[" + paramJson + "]");

            Intent intent = new Intent();
            intent.putExtra("params", paramJson);
            intent.putExtra("pkg_name", packgename);
            intent.setComponent(new ComponentName(controlPkgName, activityName));
            // The serialized payload is passed as the params string extra, and the component is
            // set explicitly by package and class name.
            activity.startActivity(intent);
        }
    }

    /**
     * Holds the avatar URL from the last logged-in bind; it stays empty until user info arrives.
     */
    private String headUrl = "";

    public void switchAccount() {
        CPCallBackMgr.MatrixCallBack matrixCallBack = CPCallBackMgr.getMatrixCallBack();
        if (matrixCallBack != null) {
            // Passes code 258 and no extra data to the registered callback; with no callback the
            // tap does nothing.
            matrixCallBack.execute(activity, 258, null);
        }
    }

    public void closeActivity() {
        activity.finish();
    }

    public void hideStateViews() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    public void loadPersonalData() {

        // Without a network only a toast appears; the loading view is not shown and the loader is
        // not called.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtils.showWithGravity(activity.getApplicationContext(), "网络状态不佳，请稍后再试...", Gravity.BOTTOM);
            return;
        }

        showLoadingState();

        // The loader and its callback are created once and reused, so later reloads share the same
        // result handling.
        if (dataLoader == null) {
            dataLoader = new PersonalDataLoader(activity, new PersonalDataCallback() {

                @Override
                public void onResult(PersonalInfo info) {

                    // Both state views are hidden before the result is applied, so after success
                    // neither loading nor error remains shown.
                    hideStateViews();

                    // A null result or a nonzero code marks the user as logged out and shows the
                    // error view, while personalInfo keeps its previous value.
                    if (info == null || info.getCode() != 0) {
                        isLogined = false;
                        showLoadFailedState();
                    } else {
                        personalInfo = info;
                        applyPersonalInfo(info);
                        // The skin URL is taken from the orientation-specific field of the new
                        // data and handed to loadSkin, which may download it.
                        String skinUrl = isLandscape ? personalInfo.getLandscapeSkinUrl() : personalInfo.getPortraitSkinUrl();
                        loadSkin(activity, skinUrl);
                    }
                }
            });
        }

        // Each call loads with the current packageName and userId, so the login receiver updates
        // userId before calling.
        dataLoader.load(packageName, userId);
    }

    public void showLoadingState() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        // The empty hint is hidden while loading and on failure and is shown again only by
        // applyPersonalInfo.
        if (emptyView != null)
            emptyView.setVisibility(View.GONE);
    }

    public void showLoadFailedState() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);

        if (emptyView != null)
            emptyView.setVisibility(View.GONE);

        // The toast text says data could not be fetched and asks the user to try later.
        ToastUtils.showWithGravity(activity.getApplicationContext(), "数据获取失败，请稍后再试...", Gravity.BOTTOM);
    }

    /**
     * Logged-in is decided by a non-empty user id in the loaded data, not by LoginInfo, and
     * isDataLoaded becomes true on both paths, enabling the login click.
     */
    private void applyPersonalInfo(PersonalInfo info) {
        // 控制显示登录和未登录的状态
        if (info.getUserInfo() == null || TextUtils.isEmpty(info.getUserInfo().getUserId())) {
            isLogined = false;
            showLoggedOutState();

            // 用户未登录的情况下,记录至统计后台
            FloatStatistics.report("360FloatSdk_unlogined_personal", packageName, activity.getApplicationContext());
            ActionReporter.report(activity, "360sdk_support_unlogined_personal");
        } else {
            isLogined = true;
            showLoggedInState(info);

            FloatStatistics.report("360FloatSdk_logined_personal", packageName, activity.getApplicationContext());
            ActionReporter.report(activity, "360sdk_support_logined_personal");

        }

        // 数据已加载
        isDataLoaded = true;

        // An empty or missing item list shows the empty hint and leaves the adapter's earlier data
        // in place.
        if (info.getItems() != null && info.getItems().size() > 0) {
            if (listAdapter != null) {
                listAdapter.setData(info.getItems());
            }
        } else {
            // 没有数据，显示提示
            if (emptyView != null)
                emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void sendActionBroadcast(String action) {
        Intent intent = new Intent(action);
        // The receiver side gets this package name in the packagename extra.
        intent.putExtra("packagename", packageName);
        activity.sendBroadcast(intent);
    }

    /**
     * Downloads to a random name in the skin folder and returns that path only if a file exists
     * there afterwards; the download's own return value is only logged, and replaceSkinFile later
     * moves the file to its URL-based name.
     */
    private String downloadSkin(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return null;
        }

        String fileName = UUID.randomUUID().toString() + ".dat";
        String dir = getSkinDir(context);
        // The folder is created before the save path is built, so the download has a directory to
        // write into.
        new File(dir).mkdirs();
        String savePath = dir + fileName;
        File file = new File(savePath);
        if (file.exists()) {
            file.delete();
        }

        Logger.log(TAG, "begin download image[url=" + url + "]");
        Logger.log(TAG, "download image return " + DownloadManager.getInstance(context).download(url, savePath) + "[savePath=" + savePath + "]");
        if (!file.exists()) {
            return null;
        }
        return savePath;
    }

    /**
     * Builds the cache folder path with a trailing separator, for example the cache dir followed
     * by imgcache_personal_center_h/ in landscape; a null context gives an empty string.
     */
    private String getSkinDir(Context context) {
        if (context == null) {
            return "";
        }
        String dirName = isLandscape ? "imgcache_personal_center_h" : "imgcache_personal_center_v";
        return context.getCacheDir() + File.separator + dirName + File.separator;
    }

    /**
     * The file name is the MD5 of the URL plus .dat, so one URL always maps to one file and
     * loadSkin can skip a download when that file exists.
     */
    private String buildSkinPath(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return "";
        }
        String md5 = Md5Util.md5(url);
        return getSkinDir(context) + md5 + ".dat";
    }

    /**
     * An empty URL deletes the cached skin for this orientation. A cached file for the URL only
     * updates the saved path. Otherwise a worker thread downloads it and a Handler tied to the
     * calling thread's looper applies the result there.
     */
    private void loadSkin(final Context context, final String url) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            Logger.log(TAG, "url null clear");
            clearSkinCache(context);
            return;
        }
        final String skinFilePath = buildSkinPath(context, url);
        File file = new File(skinFilePath);
        if (file.exists()) {
            Logger.log(TAG, "exists[" + skinFilePath + "]");
            FloatPrefs.setSkinPath(context, skinFilePath, isLandscape);
            return;
        }

        // The check event is reported only when a download is actually started.
        FloatStatistics.report("360FloatSdk_skin_checked", packageName, context.getApplicationContext());
        final Handler handler = new Handler();
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String savePath = downloadSkin(context, url);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A failed download leaves the earlier skin and its saved path unchanged.
                        if (!TextUtils.isEmpty(savePath)) {
                            replaceSkinFile(savePath, skinFilePath, context);
                            FloatStatistics.report("360FloatSdk_skin_configed", packageName, context.getApplicationContext());
                        }
                    }
                });
            }
        }).start();
    }

    private void clearSkinCache(Context context) {
        if (context == null) {
            return;
        }
        // Deletes the file at the path saved for this orientation; the saved path itself remains,
        // and updateBackground treats a missing file as no skin.
        String path = FloatPrefs.getSkinPath(context, isLandscape);
        File file = new File(path);
        if (file.exists()) {
            Logger.log(TAG, "delete return " + file.delete() + "[" + path + "]");
        }
    }

    private void replaceSkinFile(String srcPath, String destPath, Context context) {
        if (context == null || TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(destPath)) {
            return;
        }
        // The old skin is deleted first, then the temporary file is renamed to the URL-based name.
        clearSkinCache(context);
        File file = new File(srcPath);
        boolean isSuccess = file.renameTo(new File(destPath));
        Logger.log(TAG, "rename return " + isSuccess + "[" + destPath + "]");
        // The saved path is updated whatever the rename returned; updateBackground checks the file
        // exists before drawing it.
        FloatPrefs.setSkinPath(context, destPath, isLandscape);
    }

    private void updateBackground() {
        if (activity == null || backgroundImage == null) {
            return;
        }

        String path = FloatPrefs.getSkinPath(activity, isLandscape);
        File file = new File(path);
        // An empty or stale path clears the background image; otherwise the file is decoded into a
        // drawable.
        if (TextUtils.isEmpty(path) || !file.exists()) {
            backgroundImage.setImageDrawable(null);
        } else {
            Drawable drawable = BitmapDrawable.createFromPath(path);
            backgroundImage.setImageDrawable(drawable);
        }
    }

    /**
     * Created on the first loadPersonalData call and reused after.
     */
    private PersonalDataLoader dataLoader;

    /**
     * Icon URLs saved with the member targets so the click reports can include them.
     */
    private String memberIconUrl = null;
    private String paidMemberIconUrl = null;

    /**
     * Confirmation dialog for hiding the floating ball. The positive button disables it, removes
     * its view and finishes the activity; the negative button does nothing in its handler. Cancel
     * and outside taps are allowed.
     */
    public void showHideDialog() {

        PayDialog dialog = new PayDialog(activity);
        // The dialog receives the raw orientation constant from the current configuration.
        int mOritention = activity.getResources().getConfiguration().orientation;
        dialog.setScreenOrientation(mOritention);
        dialog.setPositiveButton("继续隐藏", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SuspendManager.getInstance().setFloatEnabled(false);
                SuspendManager.getInstance().removeFloatView();
                try {
                    if (activity != null) {
                        activity.finish();
                    }
                } catch (Exception e) {
                }
            }
        }, new int[0]);
        dialog.setNegativeButton("暂不隐藏", new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, new int[0]);
        // The message area is 280dp wide, converted to pixels for the current screen, with
        // wrap-content height.
        dialog.setMessage("重启游戏后即可重新显示悬浮球", Gravity.CENTER, new FrameLayout.LayoutParams(DisplayUtils.dip2px(activity, 280f), FrameLayout.LayoutParams.WRAP_CONTENT));
        dialog.setDialogBackground(new ColorDrawable(0xc0000029));
        dialog.setCloseVisible(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        // Checked right after show(); when the dialog reports it should finish, the activity is
        // finished unless it is already finishing.
        if (dialog.shouldFinish()) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

}
