/*
 * Runs the SDK's account login screen inside a host activity. run() either hands the login to
 * PluginStatus or OfflineLoginLayer and returns, or it stores the intent and host, creates the
 * CertConfig account proxy and installs LoginLayerControl on the host. When that control's
 * onCreateControl runs, the UI is built and the account service is bound. The UI is a root
 * RelativeLayout holding a centered dialog column, a bottom guardianship button row and overlay
 * views. switchState is the state machine: it lazily creates the view for a state, shows it, hides
 * the others and records currentState, which back presses, activity results and resume checks
 * read. Dialogs are built with this layer passed in as their listener.
 */
package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.ActivityLoader;
import com.qihoo.gamecenter.sdk.common.DeviceInfo;
import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.EventKeys;
import com.qihoo.gamecenter.sdk.common.util.BackgroundImageLoader;
import com.qihoo.gamecenter.sdk.common.util.CommonLog;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.web.WebCacheUtils;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.account.AccountListener;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.state.PluginStatus;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginDataStore;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.AutoLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ConfirmDialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogViewId;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.FindPasswordInputDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginView;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.OneKeyLoginDlg;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RandomAccountInputDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.RegWaitSmsCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ResetPwdWithoutSmsCode;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.SetPasswordDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.UseOtherPhoneNumRegDialog;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;
import com.qihoo.sdkplugging.stat.EventTracker;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * The class is abstract and does not define onLoginResult, which finishWithResult calls. Its
 * fields stay null or default until run() takes the normal, non-offline path and onCreateControl
 * builds the views.
 */
public abstract class LoginLayer implements ActivityLoader.ControlCallback, CertConfig.Callback, LoginListener {

    /**
     * Host activity cast from the ActivityHost passed to run(). Every view here is created with
     * it, and setContentView, the window's soft input mode and child activity launches all go
     * through it.
     */
    private Activity hostActivity;

    /**
     * Read from the screen_orientation extra, defaulting to true when absent. It is passed to the
     * account proxy, and in landscape it drops the guardianship row's bottom margin.
     */
    private boolean isLandscape;

    /**
     * Account proxy created in run(). It binds the account service and runs the auto login that
     * the guardianship button pauses and the back key resumes; getAccountPlugin returns it.
     */
    private CertConfig accountPlugin;

    /**
     * Root view set as the activity content. Its children draw in add order: bottom button row,
     * content column, manual progress, then any auto-login progress, confirm dialog or web view
     * added later, except where bottomLayout.bringToFront() raises the row.
     */
    private ResizeRelativeLayout mainLayout;
    private LinearLayout bottomLayout;
    private Button guardianshipButton;
    /**
     * Guardianship page. It is non-null while attached; the back key and onDestroyControl remove
     * and destroy it and reset this field to null.
     */
    private WebView webView;
    /**
     * The dialogs from here to randomAccountDialog are created lazily by their ensure methods the
     * first time their state is entered, then kept and only hidden or shown. Each stays null until
     * then, which is why hideDialog accepts null.
     */
    private LoginInputDialog loginInputDialog;
    private AutoLoginProgress autoLoginProgress;
    private FindPasswordDialog findPasswordDialog;
    private SetPasswordDialog setPasswordDialog;
    private UseOtherPhoneNumRegDialog otherPhoneRegDialog;
    private RegWaitSmsCodeDialog regWaitSmsCodeDialog;
    private FindPasswordInputDlg findPasswordInputDialog;
    private ResetPwdWithoutSmsCode resetPwdDialog;
    private OneKeyLoginDlg oneKeyLoginDialog;
    private RandomAccountInputDialog randomAccountDialog;
    /**
     * Shared progress overlay, created in setupUi before any dialog so that the ensure methods can
     * hand the same instance to every dialog that uses it.
     */
    private ManualLoginProgress manualLoginProgress;
    /**
     * Created on the first showConfirmDialog call and reused afterwards. Its visibility alone
     * tells the back key whether it is open.
     */
    private WhiteDialogViewWithShade whiteConfirmDialog = null;

    /**
     * Centered column inside mainLayout that holds the dialogs, most of them wrapped in a
     * ScrollView. Visibility, not add order, decides which dialog is seen.
     */
    private LinearLayout contentLayout;

    /**
     * Intent given to run(). Its extras configure the UI and are merged into the relaunch intent
     * built in startLoginActivity.
     */
    public Intent loginIntent;
    /**
     * Set in run() and subtracted in the COST debug logs, which give the milliseconds elapsed
     * since run started.
     */
    private long startTime;

    /**
     * Last state passed to switchState. It is 0 before any switch and is updated even for values
     * switchState has no case for.
     */
    private int currentState = 0;

    /**
     * View shown by the last switch that displayed one, and null after state 0. refreshCurrentView
     * hides it and resumeCurrentView shows it again.
     */
    private LoginView currentView = null;

    /**
     * Caller package read from loginIntent by IntentParams. It is passed to most dialogs and to
     * the network checks.
     */
    private String callerPackage;

    /**
     * Must be set in run() before onCreateControl, because addGuardianshipButton styles the button
     * with it.
     */
    private ThemeManager themeHelper;

    /**
     * Hides the given dialog if it exists. It also hides the shared manual progress overlay on
     * every call, even for a null dialog, so any state switch clears a visible progress.
     */
    private void hideDialog(LoginView dialog) {
        if(dialog != null) {
            dialog.hide();
        }
        if(manualLoginProgress != null) {
            manualLoginProgress.hide();
        }
    }

    /**
     * Asks the account proxy to bind its service. Whatever bConnected says, the listener checks
     * whether a service is now held. With a service it switches to state 2 with hint 2 (load
     * remote names); without one it uses hint 1 (null user list). Neither hint displays the form
     * or hides other views, but both set currentState to 2.
     */
    private void tryToConnectAccountService() {
        accountPlugin.bindAccountService(new AccountListener() {
            @Override
            public void onServiceDisconnected() {
                accountPlugin.setAccountService(null);
            }

            @Override
            public void onServiceConnected(boolean bConnected) {
                if(accountPlugin.getAccountService() != null) {
                    switchState(2, 2, null);
                } else {
                    Logger2.debug("LoginLayer", new Object[]{"无法绑定助手服务，将使用SDK登录注册。"});
                    switchState(2, 1, null);
                }
            }
        });

        Logger2.debug("LoginLayer", new Object[]{"end tryToConnectAccountService COST=" + (System.currentTimeMillis() - startTime)});
    }

    private void disconnectAccountService() {
        accountPlugin.unbindAccountService();
    }

    /**
     * Builds the screen in a fixed order: root layout with the button row and content column, then
     * the manual progress that dialogs need, then the soft input mode, then state 0. It needs
     * hostActivity, loginIntent and themeHelper, which run() sets.
     */
    private void setupUi() {
        createMainLayout();
        ensureManualLoginProgress();
        // Resize the layout when the keyboard appears and keep it hidden on entry.
        // onActivityResultControl reapplies the same mode after refilling the login form.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // State 0 hides every dialog and the guardianship button until the account service
        // callback switches to state 2.
        switchStateWithData(0, null);
    }

    private void createMainLayout() {
        mainLayout = new ResizeRelativeLayout(hostActivity);
        mainLayout.setId(DialogViewId.MAIN_LAYOUT_ID.ordinal());
        mainLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // The button row is added before the content column, so the column draws over it until
        // states 2 and 4 call bottomLayout.bringToFront().
        addGuardianshipButton();
        // -2 is WRAP_CONTENT and rule 13 is RelativeLayout.CENTER_IN_PARENT, so the column is as
        // large as its visible dialog and centered in the root.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(13);
        contentLayout = new LinearLayout(hostActivity);
        contentLayout.setLayoutParams(params);
        mainLayout.addView(contentLayout);
        hostActivity.setContentView(mainLayout);
    }

    /**
     * Creates the login form once, wraps it in a ScrollView inside the content column, and gives
     * it the root layout and the shared progress. It must run after ensureManualLoginProgress, or
     * the form receives a null progress.
     */
    private void ensureLoginInputDialog() {
        if (loginInputDialog != null) {
            return;
        }
        loginInputDialog = new LoginInputDialog(hostActivity, callerPackage, loginIntent, this);
        loginInputDialog.setMainLayoutParent(mainLayout);
        loginInputDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(loginInputDialog);
        // Each move event during a drag notifies the form through onScrolled. Returning false
        // leaves the touch to the ScrollView, so scrolling still happens.
        sv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    loginInputDialog.onScrolled();
                }

                return false;
            }
        });

        contentLayout.addView(sv);
    }

    /**
     * Added to the root rather than the content column, after the column, so it overlays the
     * dialogs. It is hidden at once so nothing spins before a login starts.
     */
    private void ensureManualLoginProgress() {
        if (manualLoginProgress != null) {
            return;
        }
        manualLoginProgress = new ManualLoginProgress(hostActivity, callerPackage);
        manualLoginProgress.hide();
        mainLayout.addView(manualLoginProgress);
    }

    /**
     * The auto-login progress also sits on the root above the content column. Unlike the dialogs,
     * it is given no manual progress reference.
     */
    private void ensureAutoLoginProgress() {
        if (autoLoginProgress != null) {
            return;
        }
        autoLoginProgress = new AutoLoginProgress(hostActivity, loginIntent, callerPackage, this);
        mainLayout.addView(autoLoginProgress);
    }

    /**
     * The recovery choice view is added to the column without a ScrollView and without the shared
     * progress.
     */
    private void ensureFindPasswordDialog() {
        if (findPasswordDialog != null) {
            return;
        }
        findPasswordDialog = new FindPasswordDialog(hostActivity, callerPackage, loginIntent, this);
        contentLayout.addView(findPasswordDialog);
    }

    /**
     * Like the other form dialogs below, it is created once, attached to the shared progress, and
     * wrapped in a ScrollView so its content can scroll when taller than the column.
     */
    private void ensureSetPasswordDialog() {
        if (setPasswordDialog != null) {
            return;
        }
        setPasswordDialog = new SetPasswordDialog(hostActivity, callerPackage, loginIntent, this);
        setPasswordDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(setPasswordDialog);

        contentLayout.addView(sv);
    }

    private void ensureOtherPhoneRegDialog() {
        if (otherPhoneRegDialog != null) {
            return;
        }
        otherPhoneRegDialog = new UseOtherPhoneNumRegDialog(hostActivity, callerPackage, loginIntent, this);
        otherPhoneRegDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(otherPhoneRegDialog);

        contentLayout.addView(sv);
    }

    /**
     * The SMS code wait view is added to the column directly, without the ScrollView wrapper used
     * by the form dialogs.
     */
    private void ensureRegWaitSmsCodeDialog() {
        if (regWaitSmsCodeDialog != null) {
            return;
        }
        regWaitSmsCodeDialog = new RegWaitSmsCodeDialog(hostActivity, callerPackage, loginIntent, this);
        regWaitSmsCodeDialog.setManualLoginProgress(manualLoginProgress);
        contentLayout.addView(regWaitSmsCodeDialog);
    }

    private void ensureFindPasswordInputDialog() {
        if (findPasswordInputDialog != null) {
            return;
        }
        findPasswordInputDialog = new FindPasswordInputDlg(hostActivity, callerPackage, loginIntent, this);
        findPasswordInputDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(findPasswordInputDialog);

        contentLayout.addView(sv);
    }

    private void ensureResetPwdDialog() {
        if (resetPwdDialog != null) {
            return;
        }
        resetPwdDialog = new ResetPwdWithoutSmsCode(hostActivity, callerPackage, loginIntent, this);
        resetPwdDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(resetPwdDialog);

        contentLayout.addView(sv);
    }

    private void ensureOneKeyLoginDialog() {
        if (oneKeyLoginDialog != null) {
            return;
        }
        oneKeyLoginDialog = new OneKeyLoginDlg(hostActivity, callerPackage, loginIntent, this);
        oneKeyLoginDialog.setManualLoginProgress(manualLoginProgress);

        contentLayout.addView(oneKeyLoginDialog);
    }

    /**
     * The quick login form is built without callerPackage. Its bitmap is released in
     * onDestroyControl.
     */
    private void ensureRandomAccountDialog() {
        if (randomAccountDialog != null) {
            return;
        }
        randomAccountDialog = new RandomAccountInputDialog(hostActivity, loginIntent, this);
        randomAccountDialog.setManualLoginProgress(manualLoginProgress);

        ScrollView sv = new ScrollView(hostActivity);
        sv.setLayoutParams(new FrameLayout.LayoutParams(-2, -2));
        sv.addView(randomAccountDialog);
        contentLayout.addView(sv);
    }

    /**
     * Builds the full-width bottom row holding the guardianship button and adds it to the root.
     * Portrait gets a 7dp bottom margin and landscape none; the button uses tip-size text with
     * 10dp side and 5dp vertical padding.
     */
    private void addGuardianshipButton() {
        bottomLayout = new LinearLayout(hostActivity);
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(-1, -2);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayoutParams.addRule(RelativeLayout.BELOW, DialogViewId.MAIN_LAYOUT_ID.ordinal());
        bottomLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        if(isLandscape) {
            bottomLayoutParams.setMargins(0, 0, 0, 0);
        } else {
            bottomLayoutParams.setMargins(0, 0, 0, NetworkUtil.dipToPx(hostActivity, 7.0f));
        }
        bottomLayout.setLayoutParams(bottomLayoutParams);

        guardianshipButton = new Button(hostActivity);
        guardianshipButton.setText(LoginStrings.get(LoginStrings.StringKey.login_parent_guardianship_tip));
        guardianshipButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TIP_SIZE);
        int bottomPadding = NetworkUtil.dipToPx(hostActivity, 5.0f);
        int xPadding = NetworkUtil.dipToPx(hostActivity, 10.0f);

        guardianshipButton.setPadding(xPadding, bottomPadding, xPadding, bottomPadding);
        guardianshipButton.setTextColor(0xffb2ae8d);
        guardianshipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In auto login (state 4), the page opens only while auto login is running, and
                // auto login is paused first. If no page is open afterwards (webView still null,
                // as when the network check fails), auto login is resumed straight away; the back
                // key resumes it when an open page closes.
                if (getCurrentState() == 4) {
                    if (accountPlugin.isAutoLoginRunning()) {
                        accountPlugin.pauseAutoLogin();
                        showWebPage();
                        if (webView == null) {
                            accountPlugin.resumeAutoLogin();
                        }
                    }
                    return;
                }
                // In any other state, the page opens only when the login form is not showing
                // progress.
                if (!loginInputDialog.isProgressShowing()) {
                    showWebPage();
                }
            }
        });

        themeHelper.applyButtonStyle(guardianshipButton, -1073741790, -1073741789, -1073741789);

        bottomLayout.addView(guardianshipButton);
        mainLayout.addView(bottomLayout);
    }

    /**
     * Opens the guardianship page in a new WebView added full-size to the root, over the current
     * view. It returns without creating anything if NetworkUtil.checkNetwork reports no network,
     * passing the not-connected message for it to show.
     */
    @SuppressLint({"NewApi"})
    private void showWebPage() {
        if (!NetworkUtil.checkNetwork(hostActivity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), callerPackage)) {
            Logger2.debug("LoginLayer", new Object[]{"net work inavailable return"});
            return;
        }

        webView = new WebView(hostActivity);
        webView.getSettings().setPluginsEnabled(false);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.setVerticalScrollBarEnabled(false);

        // removeJavascriptInterface exists only from API 11, hence the version check. It removes
        // the interface registered under that name.
        if (Build.VERSION.SDK_INT >= 11) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
        }

        // Returning true consumes every long press, so the WebView shows no default long-press
        // behaviour.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebCacheUtils.loadUrl(webView, SdkConfig.resolveUrl("http://images.example/images/v2/wan/gamezone/day/2011/10/13/wcn/index.htm"));
        LinearLayout.LayoutParams webViewLayoutParams = new LinearLayout.LayoutParams(-1, -1);
        webViewLayoutParams.weight = 1.0f;

        // Added last to mainLayout, so it covers every other child until onBackPressedControl
        // removes it.
        mainLayout.addView(webView, webViewLayoutParams);
    }

    @Override
    public void showDefaultView() {
        switchStateWithData(0, null);
    }

    /**
     * For each handled state it creates the target view if needed, sets currentView, shows it with
     * the parameters that view accepts, and hides every other dialog. The guardianship button
     * shows only with the state 2 form or the state 4 progress. currentState then becomes
     * nextState in all cases. hintCode matters only for state 2; switchStateWithData always passes
     * -1.
     */
    public void switchState(int nextState, int hintCode, Map parameters) {
        boolean okToSwitchState = true;
        switch (nextState) {
            case 0://默认视图
                // Clearing currentView makes refreshCurrentView and resumeCurrentView do nothing
                // until another view is shown.
                currentView = null;
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.GONE);
                break;
            case 2://账号登录


                ensureLoginInputDialog();

                // Hints 2 and 1 come from the account service callback. They only feed the user
                // list to the form, remote names or a null list, and leave the displayed view,
                // currentView and the button untouched. Any other hint, such as -1, displays the
                // form.
                if (hintCode == 2) {
                    loginInputDialog.loadRemoteNames();
                } else if (hintCode == 1) {
                    loginInputDialog.onUserListLoaded((LinkedList) null);
                } else {
                    Logger.debug("jw", "account_login...");
                    ActionReporter.report(hostActivity, "360sdk_login_account_login_show");

                    hideDialog(findPasswordDialog);
                    hideDialog(autoLoginProgress);
                    hideDialog(setPasswordDialog);
                    hideDialog(otherPhoneRegDialog);
                    hideDialog(regWaitSmsCodeDialog);
                    hideDialog(findPasswordInputDialog);
                    hideDialog(resetPwdDialog);
                    hideDialog(oneKeyLoginDialog);
                    hideDialog(randomAccountDialog);

                    currentView = loginInputDialog;
                    loginInputDialog.showDialog(parameters);
                    guardianshipButton.setVisibility(View.VISIBLE);
                    // The button row was added before contentLayout, so it is raised here to stay
                    // above the centered form.
                    bottomLayout.bringToFront();
                }
                break;
            case 4://自动登录
                Logger.debug("jw", "auto login show...");
                ActionReporter.report(hostActivity, "360sdk_login_account_login_autoview_show");

                // The form is also ensured because its user name fills the progress when no
                // parameters are given. For example, switchStateWithData(4, null) passes a map
                // whose login_progress_username is loginInputDialog.getUserName().
                ensureAutoLoginProgress();

                ensureLoginInputDialog();

                if(null == parameters) {
                    parameters = new HashMap();
                    parameters.put("login_progress_username", loginInputDialog.getUserName());
                }

                currentView = autoLoginProgress;
                autoLoginProgress.updateProgress(parameters);

                hideDialog(loginInputDialog);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);
                guardianshipButton.setVisibility(View.VISIBLE);
                bottomLayout.bringToFront();


                break;
            // States 3 through 15 follow one pattern: ensure the view, make it currentView, show
            // it, hide all other dialogs, and hide the guardianship button.
            case 3://密码找回
                ensureFindPasswordDialog();
                currentView = findPasswordDialog;
                findPasswordDialog.showDialog();
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 5://密码设置
                ensureSetPasswordDialog();
                currentView = setPasswordDialog;
                setPasswordDialog.showWithData(parameters);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 7://短信注册
                Logger.debug("jw", "sms login show...");
                ActionReporter.report(hostActivity, "360sdk_login_account_login_smsview_show");

                ensureOtherPhoneRegDialog();
                currentView = otherPhoneRegDialog;
                otherPhoneRegDialog.open(parameters);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 8://手机注册，等待收取验证码
                ensureRegWaitSmsCodeDialog();
                currentView = regWaitSmsCodeDialog;
                regWaitSmsCodeDialog.showForPhone(parameters);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 9://找回密码，手机号或者用户名输入
                ensureFindPasswordInputDialog();
                currentView = findPasswordInputDialog;
                findPasswordInputDialog.showWithParams(parameters);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 11://重设密码
                ensureResetPwdDialog();
                currentView = resetPwdDialog;
                resetPwdDialog.showWithData(parameters);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(oneKeyLoginDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            // The one-key and quick login views take no caller data; they are shown with null
            // whatever parameters holds.
            case 12://一键登录
                ensureOneKeyLoginDialog();
                currentView = oneKeyLoginDialog;
                oneKeyLoginDialog.onShow(null);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(randomAccountDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            case 15://快速登录
                Logger.debug("jw", "quick login show...");
                ActionReporter.report(hostActivity, "360sdk_login_account_login_show_quick");

                ensureRandomAccountDialog();
                currentView = randomAccountDialog;
                randomAccountDialog.showAndFocus(null);
                hideDialog(loginInputDialog);
                hideDialog(autoLoginProgress);
                hideDialog(findPasswordDialog);
                hideDialog(setPasswordDialog);
                hideDialog(otherPhoneRegDialog);
                hideDialog(regWaitSmsCodeDialog);
                hideDialog(findPasswordInputDialog);
                hideDialog(resetPwdDialog);
                hideDialog(oneKeyLoginDialog);

                guardianshipButton.setVisibility(View.GONE);
                break;
            // States without a case, such as 1, change no views but are still stored in
            // currentState.
            default:
        }

        if(okToSwitchState) {
            currentState = nextState;
        }
    }

    @Override
    public void switchStateWithData(int nextState, Map parameters) {
        switchState(nextState, -1, parameters);
    }

    /**
     * Empty here. finishWithCancel calls it before finishing the activity, and since it is public
     * in an abstract class, a subclass may override it.
     */
    public void detachHost(Activity hostActivity) {
    }

    public void onHostEvent(Activity hostActivity, String eventName) {
    }

    @Override
    public void showConfirmDialog(String titleText, String cancelBtnText, String okBtnText, ConfirmDialogListener listener) {
        if(whiteConfirmDialog == null) {
            whiteConfirmDialog = new WhiteDialogViewWithShade(hostActivity);

            mainLayout.addView(whiteConfirmDialog, new RelativeLayout.LayoutParams(-1, -1));
        }

        whiteConfirmDialog.getDialogView().setText(titleText);
        whiteConfirmDialog.getDialogView().setLeftButtonText(cancelBtnText);
        whiteConfirmDialog.getDialogView().setRightButtonText(okBtnText);
        whiteConfirmDialog.getDialogView().setListener(listener);
        whiteConfirmDialog.setVisibility(View.VISIBLE);
    }

    @Override
    public int getCurrentState() {
        return currentState;
    }

    @Override
    public void refreshCurrentView() {
        if(currentView != null) {
            currentView.hide();
        }
    }

    @Override
    public CertConfig getAccountPlugin() {
        return accountPlugin;
    }

    @Override
    public void hideConfirmDialog() {
        if(whiteConfirmDialog != null) {
            whiteConfirmDialog.setVisibility(View.GONE);
        }
    }

    /**
     * onActivityResultControl calls this first for requests 102 and 103, even when the result is
     * null.
     */
    public void resumeCurrentView() {
        if(currentView != null) {
            currentView.show();
        }
    }

    /**
     * Acts only on the login form, and only once it exists, by asking it to refresh its experience
     * checkbox.
     */
    public void releaseInputFocus() {
        if(loginInputDialog != null) {
            loginInputDialog.refreshExperienceCheckBox();
        }
    }

    @Override
    public void run(final ActivityHost host, final Intent intent) {
        CommonLog.debug("LoginLayer", "==调起LoginLayer的run==");
        if (host != null) {
            // An exception while reporting is swallowed so it does not stop the login. The two
            // extra events fire only when the device launch or install state is 1.
            try{
                DisplayUtils.reportEvent((Context)host, EventKeys.LOGIN_LAYER_RUN, (HashMap) null);

                if(DeviceInfo.getLaunchState((Context)host) == 1) {
                    DisplayUtils.reportEvent((Context)host, EventKeys.LOGIN_LAYER_RUN_LAUNCH, (HashMap) null);
                }

                if(DeviceInfo.getInstallState((Context)host) == 1) {
                    DisplayUtils.reportEvent((Context)host, EventKeys.LOGIN_LAYER_RUN_INSTALL, (HashMap) null);
                }
            }
            catch (Exception e){
            }
        }

        Logger2.debug("LoginLayer", new Object[]{"run() called"});
        // The running flag is set before any branch, so the delegated, offline and normal paths
        // all see it.
        LoginInfo.setLoginRunning(true);

        boolean pluginStatus = PluginStatus.getInstance().isEnabled();

        Logger2.debug("LoginLayer", new Object[]{"coolcloud login enable: ", Boolean.valueOf(pluginStatus)});

        // When the plugin is enabled, it is prepared unless call_from is login_ui. The login is
        // handed to it unless function_code equals the plugin's own code, or the code is 258 and
        // SharedPrefs.readFlag returns true. Example: function_code 0 with a different plugin code
        // delegates and returns; 258 with the flag true continues below.
        if (pluginStatus) {
            if(!"login_ui".equals(intent.getStringExtra("call_from"))) {
                PluginStatus.getInstance().prepare((Context) host);
            }

            int funcCode = intent.getIntExtra("function_code", 0);
            Logger2.debug("LoginLayer", new Object[]{" func code: ", Integer.valueOf(funcCode)});
            if (funcCode != PluginStatus.getInstance().getFunctionCode()) {
                boolean ret = false;
                if (258 == funcCode) {
                    ret = SharedPrefs.readFlag((Context) host, true);
                }

                if (!ret) {
                    Logger2.debug("LoginLayer", new Object[]{"use CoolCloudLogin"});
                    PluginStatus.getInstance().startLogin(host, intent);
                    return;
                }
            }
        }

        // Every login that is not delegated requests a token response. The extra is set before the
        // offline branch, so OfflineLoginLayer receives it too.
        intent.putExtra("response_type", "token");
        LoginInfo.setSupportOffline(intent.getBooleanExtra("support_offline", false));

        // Offline login is used only when the caller sets support_offline and no network is
        // connected. Otherwise the offline flag is cleared and this layer initialises.
        if (LoginInfo.isSupportOffline() && !NetworkUtil.isNetworkConnected((Context) (Activity) host)) {
           new OfflineLoginLayer().run(host, intent);
        } else {
            LoginInfo.setOfflineLogin(false);
            startTime = System.currentTimeMillis();

            // These fields must be set here because onCreateControl, setupUi and the dialogs read
            // them later.
            loginIntent = intent;
            callerPackage = IntentParams.getCallerPackage(loginIntent);
            hostActivity = (Activity)host;
            themeHelper = ThemeManager.getInstance(hostActivity);
            LoginDataStore.getInstance(hostActivity).save();
            Logger2.debug("LoginLayer", new Object[]{"保存数据"});

            isLandscape = loginIntent.getBooleanExtra("screen_orientation", true);
            NetworkUtil.applyScreenOrientation(isLandscape, hostActivity);

            // requestWindowFeature has to come before setContentView, which runs only later in
            // createMainLayout.
            hostActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Logger2.debug("LoginLayer", new Object[]{"设置横竖屏"});

            accountPlugin = new CertConfig(hostActivity, loginIntent);
            accountPlugin.setLandscape(isLandscape);
            accountPlugin.setSilentMode(false);
            accountPlugin.setCallback(this);
            Logger2.debug("LoginLayer", new Object[]{"账号代理"});

            // If the host is not an ActivityControlHost, the cast throws, the error is logged, and
            // no LoginLayerControl is installed.
            try {
                ActivityControlHost v = (ActivityControlHost)hostActivity;
                v.setActivityControl(new LoginLayerControl((ActivityHost) hostActivity));
            } catch (Exception e){
                Logger2.error("LoginLayer", "set control in run error!", e);
            }
            Logger2.debug("LoginLayer", new Object[]{"转移控制权"});

            // The result is ignored; this only shows the not-connected message when there is no
            // network, and setup continues either way.
            NetworkUtil.checkNetwork(hostActivity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), callerPackage);
            Logger2.debug("LoginLayer", new Object[]{"网络检查提示"});

            Logger.debug("jw", "login start...");
            ActionReporter.report(hostActivity, "360sdk_login_account_login_start");
        }
    }

    /**
     * Handles creation, resume, pause, destruction, back presses and activity results for the host
     * through its ...Control overrides, working on the enclosing layer's fields.
     */
    private class LoginLayerControl extends BaseActivityControl {
        /**
         * True from onCreateControl until the next onResumeControl, so the resume that follows
         * creation does not bind the account service a second time.
         */
        private boolean resumeReconnect;

        public LoginLayerControl(ActivityHost host) {
            super(host);
        }

        /**
         * Relaunches the host activity class for request 103. It clones the returned intent and
         * merges loginIntent's extras over it, then sets function_code 260 and is_in_sdk_call true
         * last, so they override any copied values.
         */
        private void startLoginActivity(Intent result) {
            Intent intent = (Intent)result.clone();
            intent.putExtras(loginIntent.getExtras());
            intent.setClass(hostActivity, hostActivity.getClass());
            intent.putExtra("function_code", 260);
            intent.putExtra("is_in_sdk_call", true);
            hostActivity.startActivityForResult(intent, 103);
        }

        /**
         * Reports CANCEL to the host callback, lets detachHost run, finishes the activity, and
         * finally records a login_end event from host with status cancel.
         */
        private void finishWithCancel() {
            ((ActivityControlHost)hostActivity).execCallback(LoginResultCodes.CallbackResult.CANCEL);
            LoginLayer.this.detachHost(hostActivity);
            hostActivity.finish();

            HashMap params = new HashMap();
            params.put("from", "host");
            params.put("re_status", "cancel");
            EventTracker.track("login_end", params);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode, Intent result) {
            super.onActivityResultControl(requestCode, resultCode, result);

            Logger2.debug("LoginLayer", new Object[]{"requestCode=" + requestCode + " resultCode=" + resultCode});

            switch (requestCode) {
                case 102:
                    resumeCurrentView();
                    if(result == null) {
                        return;
                    }

                    // For request 102, result code 102 relaunches through startLoginActivity,
                    // whose answer comes back here as request 103. Result code 101 refills the
                    // login form, and any other result code is ignored.
                    if (resultCode == 102) {
                        startLoginActivity(result);
                        return;
                    } else {
                        if (resultCode == 101) {
                            String userName = result.getStringExtra("login_name");
                            String password = result.getStringExtra("login_pwd");
                            String loginType = result.getStringExtra("login_type");

                            // The child's name, password and login type reach the form as the
                            // parameters of state 2.
                            Map params = new HashMap();
                            params.put("login_name", userName);
                            params.put("login_pwd", password);
                            params.put("login_type", loginType);
                            switchStateWithData(2, params);
                            hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                        }

                        return;
                    }
                // Request 103 refills the form from any non-null result, whatever its result code.
                case 103:
                    resumeCurrentView();
                    if(result == null) {
                        return;
                    }

                    String userName = result.getStringExtra("login_name");
                    String password = result.getStringExtra("login_pwd");
                    String loginType = result.getStringExtra("login_type");

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("login_name", userName);
                    params.put("login_pwd", password);
                    params.put("login_type", loginType);

                    switchStateWithData(2, params);
                    // Reapplies the soft input mode set in setupUi, keeping the keyboard hidden
                    // after the return.
                    hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    return;
            }
        }

        @Override
        public void onBackPressedControl() {
            Logger2.debug("LoginLayer", new Object[]{"mWebView is " + webView});

            boolean consumed = false;
            // Closing the page also resumes auto login if the guardianship click paused it. The
            // WebView is destroyed and webView reset to null, so the next click creates a fresh
            // one.
            if (webView != null) {
                mainLayout.removeView(webView);
                if (accountPlugin.isAutoLoginPaused()) {
                    accountPlugin.resumeAutoLogin();
                }
                webView.removeAllViews();
                webView.destroy();
                webView = null;

                consumed = true;
            }

            if(!consumed) {
                if (whiteConfirmDialog != null) {
                    if (whiteConfirmDialog.getVisibility() == View.VISIBLE) {
                        whiteConfirmDialog.cancel();
                        consumed = true;
                    }
                }
            }

            if(!consumed) {
                // In states 2 and 12, login is cancelled and the activity finished only when the
                // login form exists and shows no progress; while progress shows, the key is
                // swallowed. If the form was never created, the press stays unconsumed. State 4
                // swallows the key.
                switch (getCurrentState()) {
                    case 2:
                    case 12:
                        if (loginInputDialog != null) {
                            if (!loginInputDialog.isProgressShowing()) {
                                finishWithCancel();
                            }
                            consumed = true;
                        }
                        break;
                    case 4:
                        consumed = true;
                        break;
                    // State 15 swallows the key while its progress shows. Otherwise it falls
                    // through to the sub-dialog states, which all return to the login form in
                    // state 2.
                    case 15:
                        if(randomAccountDialog != null && randomAccountDialog.isProgressShowing()) {
                            consumed = true;
                            break;
                        }
                    case 3:
                    case 5:
                    case 7:
                    case 9:
                    case 11:
                        switchStateWithData(2, null);
                        consumed = true;
                        break;
                    // From the SMS code wait view, back returns to SMS registration (state 7) with
                    // from_back_press set to the string true.
                    case 8:
                        Map params = new HashMap();
                        params.put("from_back_press", "true");
                        switchStateWithData(7, params);
                        consumed = true;
                        break;
                    // State 1, which has no view of its own, cancels and finishes.
                    case 1:
                        consumed = true;
                        finishWithCancel();
                        break;
                }
            }

            // State 0 and any state not listed above are left to the base class.
            if(!consumed) {
                super.onBackPressedControl();
            }
        }

        @Override
        public void onCreateControl(Bundle arg0) {
            super.onCreateControl(arg0);

            Logger2.debug("LoginLayer", new Object[]{"onCreateControl COST=" + (System.currentTimeMillis() - startTime)});
            // Loading is skipped when ui_bg_invalid is true; the picture comes from the
            // ui_background_pictrue extra.
            boolean pictrueValid = !loginIntent.getBooleanExtra("ui_bg_invalid", false);
            Logger.debug("jw","loginPicOk:"+ pictrueValid);
            if(pictrueValid) {
                BackgroundImageLoader.load(loginIntent.getStringExtra("ui_background_pictrue"));
            }

            // setupUi must come before tryToConnectAccountService, because the bind callback
            // switches to state 2 and needs contentLayout and the shared progress.
            setupUi();
            tryToConnectAccountService();
            resumeReconnect = true;
        }

        /**
         * Unbinds the account service and frees the random-account bitmap. An open web view is
         * removed and destroyed.
         */
        @Override
        public void onDestroyControl() {
            super.onDestroyControl();

            Logger2.debug("LoginLayer", new Object[]{"onDestroyControl"});

            disconnectAccountService();
            if(randomAccountDialog != null) {
                randomAccountDialog.releaseBitmap();
            }
            if (webView != null) {
                mainLayout.removeView(webView);
                webView.removeAllViews();
                webView.destroy();
                webView = null;
            }
        }

        @Override
        public void onPauseControl() {
            Logger2.debug("LoginLayer", new Object[]{"onPauseControl"});
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            // A later resume rebinds the account service only when currentState is 1. The first
            // resume after creation is skipped through resumeReconnect, which is then cleared.
            super.onResumeControl();

            Logger2.debug("LoginLayer", new Object[]{"onResumeControl"});
            if (getCurrentState() == 1) {
                if(!resumeReconnect) {
                    tryToConnectAccountService();
                }
            }

            if(resumeReconnect) {
                resumeReconnect = false;
            }
        }
    }

    /** Hands a finished login to this layer's result handling (onLoginResult). */
    public void finishWithResult(Activity activity, String data) {
        onLoginResult(activity, data);
    }
}
