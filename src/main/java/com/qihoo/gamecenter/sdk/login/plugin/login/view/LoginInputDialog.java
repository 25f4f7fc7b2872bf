/*
 * Login form for the account plugin, built entirely in code and driving both manual and automatic
 * sign-in. The view tree is not built in the constructor: loadRemoteNames asks the account logic
 * for stored names, and onUserListLoaded then builds every view, fills in the latest account, and
 * either starts an automatic login or hands control back to the controller. Manual logins go from
 * the login button or the keyboard's done action to doLogin, which builds a Login request and a
 * cancellable LoginCallback. The result passes through onLoginResponse and handleLoginResult,
 * which either saves it and finishes the activity or shows an error and switches controller state.
 * The flags fakePwdUi, pwdEdited, isMemoryPwd and suppressNextError are shared by the text
 * watchers, the fill helpers and the login path, so the order of the setText calls and flag writes
 * matters.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.DialogUtil;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseCallback;
import com.qihoo.gamecenter.sdk.common.diagnose.DiagnoseConfig;
import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagnose;
import com.qihoo.gamecenter.sdk.common.stat.ActionReporter;
import com.qihoo.gamecenter.sdk.common.stat.LoginPrefs;
import com.qihoo.gamecenter.sdk.common.util.Base64Util;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.Md5Util;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.common.view.CustButton;
import com.qihoo.gamecenter.sdk.common.view.CustEditText;
import com.qihoo.gamecenter.sdk.login.plugin.LoginResultCodes;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.VersionInfo;
import com.qihoo.gamecenter.sdk.login.plugin.adapter.DropDownAdapter;
import com.qihoo.gamecenter.sdk.login.plugin.component.ImageCheckBox;
import com.qihoo.gamecenter.sdk.login.plugin.account.CertConfig;
import com.qihoo.gamecenter.sdk.login.plugin.logic.LoginCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.RemoveUserCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.ResultCallback;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SafeSsoRequest;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SafeSsoTask;
import com.qihoo.gamecenter.sdk.login.plugin.logic.SmsLoginRequest;
import com.qihoo.gamecenter.sdk.login.plugin.logic.UserNamesCallback;
import com.qihoo.gamecenter.sdk.login.plugin.login.Login;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginFlowReporter;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.login.UserManager.UserEntry;
import com.qihoo.gamecenter.sdk.login.plugin.modules.LoginLayer;
import com.qihoo.gamecenter.sdk.login.plugin.state.PluginStatus;
import com.qihoo.gamecenter.sdk.login.plugin.register.rapid.RegisterMainLayout;
import com.qihoo.gamecenter.sdk.login.plugin.register.view.CustomDialog;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeCallback;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login input panel hosted by a LoginListener controller. It reads and writes account data through
 * the CertConfig that the controller returns, and it reports outcomes by calling
 * switchStateWithData with numeric states and by finishing the activity. It also serves as the
 * result callback for the one-key SMS registration.
 */
public class LoginInputDialog extends RelativeLayout implements LoginView, RegisterMainLayout.ResultCallback {
    private static final String TAG = "LoginInputDialog";
    /**
     * Which input last changed focus: 1 is the name field, 2 the password field and 3 the
     * security-code field. The focus listeners write it, and restoreInputFocus reads it when
     * showDialog runs again.
     */
    private int inputFocusIndex = 1;
    private Activity activity;
    private LoginListener loginController;
    private String tipTitle;
    /**
     * Taken from loginController.getAccountPlugin() in the constructor. Every account read, save
     * and login request goes through this object.
     */
    private CertConfig loginLogic;
    private Intent launchIntent;
    private boolean showCloseIcon;
    private RelativeLayout contentLayout;

    private TextView tipView;
    private RelativeLayout inputLayout;
    private CustEditText nameEdit;
    private CustEditText pwdEdit;

    private RelativeLayout buttonGroupLayout;
    private RelativeLayout mainLayoutParent;
    private LinearLayout userListLayout;
    private ListView userListView;
    private DropDownAdapter userListAdapter;
    private TextView nameTipView;

    private TextView pwdTipView;
    private TextView phoneTipView;
    private RelativeLayout forgetPwdLayout;
    private TextView forgetPwdBottomView;
    private TextView forgetPwdView;
    private LinearLayout titleLayout;

    private boolean dropDownShown = false;
    private ImageView clearNameButton;
    private ImageView clearPwdButton;
    private ManualLoginProgress loginProgress;
    private ImageView dropDownArrow;
    private LinearLayout phoneRegisterLayout;
    private ImageView phoneIcon;
    private ImageView closeButton;
    private TextView titleView;
    private ThemeManager drawableHelper;
    private LinearLayout securityCodeClickLayout;
    private RelativeLayout securityCodeMainLayout;
    private CustEditText securityCodeEdit;
    private TextView securityCodeTipView;
    private TextView securityCodeClickTipView;
    private ImageView securityCodeBitmap;
    private RelativeLayout.LayoutParams clearButtonParams;
    /**
     * True when the login may use a remembered credential rather than a typed one. doLogin uses it
     * to choose auto-login progress, and it forces SDK login when false.
     * setUserNameTextAndPwdTextByStorePwd sets it to false for a stored password of "none".
     */
    private boolean isMemoryPwd = true;
    /**
     * Set by the password watcher on any text change, including this class's own setText calls.
     * The name watcher sets it back to false.
     */
    private boolean pwdEdited = false;            // 标记是否手动修改过密码
    /**
     * While true, the password field shows filler text and getPasswordText returns an empty
     * string, so the request relies on the credential kept for that account.
     */
    private boolean fakePwdUi = false;            // 是否是上次自动登录的UI

    /**
     * Captcha session code taken from the "sc" field of the verify-code response and passed to
     * createLogin along with the typed code. It stays null until the first captcha loads.
     */
    private String serverCode = null;
    private UserNamesCallback userNamesCallback;
    private LoginCallback loginCallback;

    /**
     * Set right after an automatic login starts so that its first failure does not appear in the
     * tip view. showErrorText clears it the first time it would show an error, and
     * resetLoginParams clears it after each result.
     */
    private boolean suppressNextError = false;

    /**
     * Start time of loadRemoteNames. Used only to log how long the name lookup took.
     */
    private long lastLoadNamesTime;
    /**
     * String form of the last non-zero errno. When it is non-empty, showErrorText appends it to
     * the tip, and the hidden error area shows it in a toast. applyShowParams can replace or empty
     * it.
     */
    private String errorCode = "";

    /**
     * Filled in on a background thread by resolveOpenApiServerIp after a failed manual login. It
     * is only read for a debug log in the title tap handler.
     */
    private String openApiServerIp = null;

    private RemoveUserCallback removeUserCallback;
    private RelativeLayout errorReportArea;
    private LinearLayout errorReportLayout;
    private TextView ipAddressView;
    private AlertDialog reportDialog = null;
    private ImageCheckBox agreeCheckBox = null;

    private LoginInputDialogButtonsView buttonsView = null;

    /**
     * Handles the captcha response. It stores the server code and decodes the Base64 image into
     * the security-code ImageView. An empty response leaves both the previous code and the
     * previous image in place.
     */
    private VerifyCodeCallback verifyTaskCallback = new VerifyCodeCallback() {
        @Override
        public void onComplete(String mPackageKey, Context mContext) {
            super.onComplete(mPackageKey, mContext);
            String resJson = getData();
            Bitmap securityCodeImage = null;
            // do/while(false) lets the empty-response check break out without nesting the rest of
            // the block.
            do {
                if (TextUtils.isEmpty(resJson)) {
                    break;
                }

                try {
                    JSONObject joRoot = new JSONObject(resJson);
                    // getString throws if "sc" is missing. The catch then skips the image decode,
                    // so serverCode keeps its old value.
                    serverCode = joRoot.getString("sc");
                    String bitmapSrc = joRoot.optString("bitmap");
                    final byte[] bitmapArray = Base64Util.decode(bitmapSrc, 23);
                    securityCodeImage = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
                } catch (JSONException e) {
                    Logger2.error(TAG, "verify task cb error!", e);
                }

                // decodeByteArray returns null for bytes it cannot decode. In that case the old
                // image stays on screen.
                if (securityCodeImage != null) {
                    securityCodeBitmap.setImageBitmap(securityCodeImage);
                }
            } while (false);
        }
    };
    /**
     * Any key event in an input field collapses the account drop-down. It returns false so the
     * field still handles the key.
     */
    private OnKeyListener keyListener = new OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            showDropDown(false);
            return false;
        }
    };

    /**
     * Runs when the delete icon on a drop-down row is tapped. It asks for confirmation before
     * removing the account. removingUser, checked under the removeUserCallback lock, makes sure
     * only one confirmation or removal runs at a time.
     */
    private DropDownItemView.DeleteListener dropDownItemListener = new DropDownItemView.DeleteListener() {
        @Override
        public void onDelete(final String accountName) {
            synchronized (removeUserCallback) {
                if (!removingUser) {
                    removingUser = true;

                    String msg = "您确定要删除Demo帐号" + accountName + "?";
                    ConfirmDialogListener listener = new ConfirmDialogListener() {
                        @Override
                        public void onNegative() {
                            loginController.hideConfirmDialog();
                            removingUser = false;
                        }

                        @Override
                        public void onPositive() {
                            // removingUser stays true here. removeUserCallback.onRemoved clears it
                            // when the removal result arrives, so another delete cannot start in
                            // between.
                            loginLogic.removeUser(removeUserCallback, accountName);
                            loginController.hideConfirmDialog();
                        }

                        @Override
                        public void onCancel() {
                            loginController.hideConfirmDialog();
                            removingUser = false;
                        }
                    };
                    loginController.showConfirmDialog(msg, "取消", "删除", listener);
                }
            }

        }
    };

    /**
     * True from the moment a delete confirmation opens until it is cancelled or the removal result
     * arrives. Read and written under the removeUserCallback lock.
     */
    private boolean removingUser = false;
    /**
     * Shared click handler for the arrow, the forgot-password links, the captcha area, the content
     * background, the password clear button and the close button. It tells them apart by comparing
     * the view with each field.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks are ignored unless the controller is in state 2, the state normalLogin and a
            // failed login switch to. This keeps taps from acting while a login or another screen
            // is in progress.
            if (loginController.getCurrentState() != 2) {
                return;
            }
            // Any tap other than the arrow collapses the drop-down first. The arrow branch then
            // toggles it instead.
            if (dropDownArrow != v) {
                showDropDown(false);
            }
            if (dropDownArrow == v) {
                dropDownShown = !dropDownShown;
                showDropDown(dropDownShown);
            } else if (forgetPwdView == v || forgetPwdBottomView == v) {
                // 点击找回密码时，传给服务端当前输入的用户名
                Map extras = new HashMap();
                String settedAccount = getUserName();
                if (!TextUtils.isEmpty(settedAccount)) {
                    extras.put("find_pwd_account", settedAccount);
                } else {
                    extras.put("find_pwd_account", "");
                }
                loginController.switchStateWithData(9, extras);
                ActionReporter.report(activity, "360sdk_login_find_pwd_click");
            } else if (securityCodeClickLayout == v) {
                // Tapping the captcha area requests a fresh image. The same verifyTaskCallback
                // replaces serverCode and the bitmap.
                new VerifyCodeTask(activity, launchIntent).request(verifyTaskCallback);
            } else if (contentLayout == v) {
                showDropDown(false);
            } else if (clearPwdButton == v) {
                pwdEdit.setText("");
                // Clearing the field while it shows filler text also drops the fake-password
                // state, so the next login uses whatever the user types.
                if (fakePwdUi) {
                    fakePwdUi = false; // 刷新UI，现实真实密码数据
                    loginLogic.clearFakePassword();
                }
            } else if (closeButton == v) {
                ((ActivityControlHost) activity).execCallback(LoginResultCodes
                        .CallbackResult.CANCELED);
                NetworkUtil.closeHandler(loginController).close(activity);
                activity.finish();
            }
        }
    };
    /**
     * Starts a login from the keyboard's done action, or from IME_NULL, which hardware Enter
     * sends. When the security code is visible, only that field must be non-empty. Otherwise the
     * password field must be non-empty. This path calls doLogin directly, without the network,
     * contract, name and recent-failure checks in handleLoginButton.
     */
    private TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            Logger2.debug(TAG, "actionId = ", actionId, " eventaction: ", event == null ? "event null" : event.getAction());
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                // For a hardware Enter, the down event is consumed here and only ACTION_UP starts
                // the login, so one key press sends one request. Soft keyboards pass a null event.
                if (event == null || event.getAction() == KeyEvent.ACTION_UP) {

                    if (isSecurityCodeShown()) {
                        if (TextUtils.isEmpty(getSecurityCode())) {
                            return true;
                        }
                        Logger2.debug(TAG, "验证码登录");
                    } else {
                        if (TextUtils.isEmpty(pwdEdit.getText().toString())) {
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_username_or_password_null));
                            return true;
                        }
                        Logger2.debug(TAG, "密码登录");
                    }
                    doLogin(true);
                }
                // Returns true for both key phases so the IME does not also move focus or close.
                return true;
            }

            return false;
        }
    };
    /**
     * Set by a login_info map whose show_auto_login_progress is "true". It makes doLogin use the
     * auto-login state instead of the manual progress dialog, and resetLoginParams clears it.
     */
    private boolean showAutoLoginProgress = false;
    /**
     * Name and time of the last "user does not exist" reply (5007). For 3 minutes after that
     * reply, handleLoginButton refuses to send that same name again.
     */
    private String lastFailedName = null;
    private long lastFailedTime = 0;

    /**
     * Guards registerBySms against a second tap before the SMS registration result arrives.
     */
    private boolean registerClicked = false;
    /**
     * Counts consecutive 5007/5009 replies. Any other errno resets it.
     */
    private int repeatErrorCount = 0;

    /**
     * Stores the launch data and the controller's account logic, fixes the panel width at 320dp,
     * and creates the name-load and remove callbacks. No child views exist until onUserListLoaded
     * runs initLayout.
     */
    public LoginInputDialog(Activity activity, String tipTitle, Intent launchIntent, LoginListener loginController) {
        super(activity);
        this.activity = activity;
        this.tipTitle = tipTitle;
        this.launchIntent = launchIntent;
        this.loginController = loginController;
        // login_show_close_icon decides whether initLayout adds the top-right close button.
        showCloseIcon = launchIntent.getBooleanExtra("login_show_close_icon", false);
        drawableHelper = ThemeManager.getInstance(this.activity);
        loginLogic = loginController.getAccountPlugin();
        setLayoutParams(new LayoutParams(NetworkUtil.dip2px(activity, 320.0F),
                LayoutParams.WRAP_CONTENT));
        initCallbacks();
    }

    private void hideClearButtons() {
        clearNameButton.setVisibility(View.GONE);
        clearPwdButton.setVisibility(View.GONE);
    }

    /**
     * Puts focus back on the field recorded in inputFocusIndex. Any other value leaves focus where
     * it is.
     */
    private void restoreInputFocus() {
        if (inputFocusIndex == 1) {
            nameEdit.requestFocus();
        } else if (inputFocusIndex == 2) {
            pwdEdit.requestFocus();
        } else if (inputFocusIndex == 3) {
            securityCodeEdit.requestFocus();
        }
    }

    /**
     * Hides the phone-registration row and shows the standalone forgot-password row in its place.
     * Both rows sit below the button group, so only one of them should be visible.
     */
    private void hidePhoneRegisterViews() {
        buttonsView.hideOneKeyRegister();
        phoneTipView.setVisibility(View.INVISIBLE);
        phoneIcon.setVisibility(View.INVISIBLE);
        phoneRegisterLayout.setVisibility(View.GONE);
        forgetPwdLayout.setVisibility(View.VISIBLE);
    }

    // 快速注册一键新版具体实现。
    private void registerBySms() {
        if (registerClicked) {
            Logger2.debug(TAG, "registerBySms already clicked once!");
            return;
        }
        registerClicked = true;

        ResultCallback resultCallback = new ResultCallback() {

            @Override
            public void onComplete(Map res) {
                loginProgress.hide();
                // The flag is false only when the result map carries error_md5 equal to "md5
                // failure". It is passed to onResult as readCachedMd5.
                boolean useNetworkMd5 = !"md5 failure".equals(res.get("error_md5"));
                onResult(useNetworkMd5, res);
                registerClicked = false;
            }
        };

        DialogUtil.showStep(activity, "小按钮手机号一键注册开始", false, "", false, true, true);
        SmsLoginRequest loginAction = new SmsLoginRequest();
        loginAction.request(activity, launchIntent, resultCallback);
    }

    /**
     * Clears the per-attempt flags and any fake password held by the account logic. It runs before
     * each showDialog and after each login result.
     */
    private void resetLoginParams() {
        Logger2.debug(TAG, "resetLoginParams Entry!");
        showAutoLoginProgress = false;
        suppressNextError = false;
        loginLogic.clearFakePassword();
    }

    /**
     * Resolves the API host on a new thread so the lookup never blocks the UI thread. The result
     * is written to openApiServerIp with no synchronization.
     */
    private void resolveOpenApiServerIp() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                openApiServerIp = NetworkUtil.resolveHost("openapi.demo.example");
            }
        }).start();
    }

    /**
     * Returns the typed password, or an empty string when the field shows filler text for a stored
     * credential. A null Editable also yields an empty string.
     */
    private String getPasswordText() {
        String pwdString = null;
        if (fakePwdUi) {
            pwdString = "";// 界面是虚假密码时，假密码只在界面上显示，所以app接口需要返回空
        } else {
            Editable pwd = pwdEdit.getText();
            pwdString = pwd != null ? pwd.toString() : "";
        }
        return pwdString;
    }

    /**
     * Returns true only when the experience checkbox exists and is checked. Otherwise it shows an
     * agree/disagree dialog and returns false. Agreeing ticks the box and saves the choice but
     * does not retry, so the user taps login again.
     */
    private boolean checkContractAccepted() {
        if (agreeCheckBox != null && agreeCheckBox.isChecked()) {
            return true;
        }
        CustomDialog dialog = new CustomDialog(activity, null);

        dialog.setContent(null,
                LoginStrings
                        .get(LoginStrings.StringKey.reg_approve_contract));
        dialog.setPositiveButton("同意", new CustomDialog.DialogCallback() {
            @Override
            public void onClick(View view) {
                if (agreeCheckBox != null) {
                    agreeCheckBox.setChecked(true);
                    boolean checked = agreeCheckBox.isChecked();
                    LoginPrefs.setExperienceJoined(activity, checked);
                }
            }
        });

        dialog.setNegativeButton("不同意", new CustomDialog.DialogCallback() {
            @Override
            public void onClick(View view) {
                NetworkUtil.handleContractRejected((Context) activity);
            }
        });

        dialog.setCancelable(true);
        dialog.show();

        return false;
    }

    /**
     * Validates in order: network, contract checkbox, name and password presence, the 3-minute
     * block on a name just reported missing, forbidden characters, and captcha presence. The first
     * failure stops the process with a tip. Only when every check passes does it call
     * doLogin(true).
     */
    private void handleLoginButton() {
        if (!NetworkUtil.checkNetwork(activity, LoginStrings
                .get(LoginStrings.StringKey.network_not_connected), tipTitle)) {
            return;
        }

        if (!checkContractAccepted()) {
            return;
        }

        String TmpAccount = getUserName().trim();
        // getDefaultPwd gives the MD5 of the typed text when the password was edited. Otherwise it
        // gives the stored value for this name, which may be "none".
        String TmpPwd = getDefaultPwd();

        // 多重账号输入控制
        if (TextUtils.isEmpty(TmpAccount)
                || ((TextUtils.isEmpty(TmpPwd) || TmpPwd.equals("none")
                || (pwdEdited && TextUtils.isEmpty(getPasswordText()))) && !fakePwdUi)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(LoginStrings
                    .get(LoginStrings.StringKey.pay_username_or_password_null));
            return;
        } else if (!TextUtils.isEmpty(lastFailedName) &&
                lastFailedName.equals(TmpAccount) &&
                ((System.currentTimeMillis() - lastFailedTime) <= 3 * 60 * 1000)) {
            hideTip();
            showErrorTip(LoginStrings.StringKey.pay_login_name_or_pwd_error, "");
            return;
        }

        // 智能帐号输入控制 ，不允许有特殊字符
        if (hasSpecialChars(TmpAccount)) {
            hideTip();
            showErrorTip(LoginStrings.StringKey.reg_name_with_special, "");
            return;
        }

        if (isSecurityCodeShown()) {
            String code = getSecurityCode();
            if (code == null || code.length() == 0) {
                hideTip();
                showErrorTip(LoginStrings.StringKey.security_code_tip, "");
                return;
            }
        }
        hideTip();

        doLogin(true);
    }

    /**
     * Sends two click reports and then hands the login to PluginStatus.switchToQiku.
     */
    private void switchToQikuLogin() {
        ActionReporter.report(activity, "360sdk_login_360_qikulogin_click");
        ActionReporter.report(activity, "360sdk_login_click_qiku_button");
        PluginStatus.getInstance().switchToQiku(activity);
    }

    /**
     * Re-launches the same activity class with a copy of the launch extras, function_code 259 and
     * callback_id 0, expecting a result under request code 102. The current view is refreshed
     * first.
     */
    private void startAccountRegister() {
        loginController.refreshCurrentView();
        Intent intent = new Intent(activity, activity.getClass());
        intent.putExtras(launchIntent.getExtras());
        intent.putExtra("function_code", 259);
        intent.putExtra("callback_id", 0L);
        intent.putExtra("is_in_sdk_call", true);
        activity.startActivityForResult(intent, 102);
    }

    /**
     * Switches the controller to state 7 with dlgtype "360register".
     */
    private void showRegisterAlert() {
        Map extras = new HashMap();
        extras.put("dlgtype", "360register");
        loginController.switchStateWithData(7, extras);
    }

    /**
     * Switches the controller to state 15 with no extras.
     */
    private void doRandomAccountRegister() {
        Logger2.debug(TAG, "doRandomAccountRegister entry!");
        loginController.switchStateWithData(15, null);
    }

    /**
     * Shows a step dialog naming the outcome of the SMS registration for errno 0, 5010, 1037 and
     * 5011. Any other code goes to the last branch, which passes true as the third argument and
     * shows the raw errno as the message.
     */
    private void reportSmsRegisterResult(int errno) {
        String title = "";
        String msg = "";
        if (0 == errno) { // 注册成功
            title = "小手机号一键注册成功";
            msg = "";
            DialogUtil.showStep(activity, title, false, msg, false, true, true);
        } else if (5010 == errno) { // 仅弹图片验证码
            title = "小手机号一键注册失败";
            msg = "errno：" + errno + "，errmsg：需要验证码";
            DialogUtil.showStep(activity, title, false, msg, false, true, true);
        } else if (1037 == errno) { // 账号存在
            title = "小手机号一键注册帐号已存在成功";
            msg = "";
            DialogUtil.showStep(activity, title, false, msg, false, true, true);
        } else if (5011 == errno) { // 验证码错误
            title = "小手机号一键注册失败";
            msg = "errno：" + errno + "，errmsg：验证码错误";
            DialogUtil.showStep(activity, title, false, msg, false, true, true);
        } else {
            title = "小按钮手机号一键注册失败";
            msg = "" + errno;
            DialogUtil.showStep(activity, title, true, msg, false, true, true);
        }
    }

    /**
     * Builds the account drop-down and adds it to mainLayoutParent, not to contentLayout, so
     * setMainLayoutParent must be called before initLayout. Its position is set later by
     * updateUserListPosition, using window coordinates.
     */
    private void initDropDownList(Context context) {
        RelativeLayout.LayoutParams dropDownListLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // 8dp doubled on each side, so the list lines up with the inputs' total inset.
        dropDownListLayoutParams.leftMargin = NetworkUtil.dip2px(activity, 8.0F) * 2;
        dropDownListLayoutParams.rightMargin = NetworkUtil.dip2px(activity, 8.0F) * 2;

        userListLayout = new LinearLayout(activity);
        userListLayout.setLayoutParams(dropDownListLayoutParams);
        userListLayout.setOrientation(LinearLayout.VERTICAL);
        userListLayout.setBackgroundDrawable(drawableHelper.getDrawable(-1073741799));

        LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        userListView = new ListView(activity);
        userListView.setLayoutParams(listViewParams);
        userListView.setScrollingCacheEnabled(true);
        userListView.setFadingEdgeLength(0);
        userListView.setCacheColorHint(0);
        userListView.setDivider(null);
        // Picking a row fills in the name and the stored password for that account, then closes
        // the list.
        userListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger2.debug(TAG, "mUserListView onItemClick " + view.toString());
                String name = userListAdapter.getItemAt(position);
                String pwdTxtToShow = loginLogic.getAccountStore()
                        .getPassword(name);
                // The name field takes focus before the fill. The password watcher drops the
                // fake-password state only while the password field is focused, so filler text set
                // for this account stays valid.
                nameEdit.requestFocus();
                setUserNameTextAndPwdTextByStorePwd(name, pwdTxtToShow);
                showDropDown(false);
            }
        });
        userListLayout.addView(userListView);

        mainLayoutParent.addView(userListLayout);

        // The adapter gets the delete listener, so row deletes go through the confirmation in
        // dropDownItemListener.
        userListAdapter = new DropDownAdapter(context, tipTitle, dropDownItemListener);
        userListView.setAdapter(userListAdapter);

        // Loads the stored names and then collapses the list, which also hides the arrow when
        // there are no names.
        initDropDownListData();
        // 初始化，隐藏
        showDropDown(false);
    }

    /**
     * Sets the list height to fit at most 3 rows. Example: 5 accounts, row height 120px and
     * divider 0 give 3 * (120 + 0) + 0 = 360px. A count of 0 leaves the height unchanged.
     */
    private void updateListHeight(Context context, int itemCount) {
        int maxItem = 3;
        itemCount = itemCount > maxItem ? maxItem : itemCount;
        if (itemCount > 0) {
            int itemHeight = DropDownItemView.getItemHeight(context);
            int margin = userListView.getDividerHeight();

            Logger2.debug(TAG, "itemHeight=" + itemHeight);
            Logger2.debug(TAG, "dividerHeight=" + margin);

            LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    itemCount * (itemHeight + margin) + margin);
            userListView.setLayoutParams(listViewParams);
        }

    }

    /**
     * Button views carry their ButtonType in the tag. The drop-down is collapsed first, then the
     * tag picks the action. A tag that matches no branch does nothing.
     */
    private void handleButtonClick(View view) {
        showDropDown(false);
        LoginInputDialogButtonsView.ButtonType event = ((LoginInputDialogButtonsView.ButtonType) view.getTag());

        if (LoginInputDialogButtonsView.ButtonType.emLoginBtn == event) {
            Logger2.debug(TAG, "emLoginBtn click");
            handleLoginButton();
            Logger.log("jw", "now_login_click");
            ActionReporter.report(activity, "360sdk_login_account_login_click");
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalAccountPasswordRegisterBtn == event) {
            Logger2.debug(TAG, "emNormalAccountPasswordRegisterBtn click");
            startAccountRegister();
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalOnekeyBtn == event) {
            Logger2.debug(TAG, "emNormalOnekeyBtn click");
            startOneKeyRegister(this);
            Logger.log("jw", "one_key login click...");
            ActionReporter.report(activity, "360sdk_login_account_login_click_phone");
        } else if (LoginInputDialogButtonsView.ButtonType.emNormalRapidRegisterBtn == event) {
            Logger2.debug(TAG, "emNormalRapidRegisterBtn click");
            // Random-account registration is used when LoginHelper allows it, given whether phone
            // login is available. Otherwise the registration alert state is shown.
            if (LoginHelper.canRandomRegister(activity, NetworkUtil.isPhoneLoginAvailable(activity))) {
                doRandomAccountRegister();
            } else {
                showRegisterAlert();
            }
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuOneKeyBtn == event) {
            Logger2.debug(TAG, "emQikuOneKeyBtn click");
            startOneKeyRegister(this);
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuRapidRegisterBtn == event) {
            Logger2.debug(TAG, "emQikuRapidRegisterBtn click");
            showRegisterAlert();
        } else if (LoginInputDialogButtonsView.ButtonType.emQikuSwitchBtn == event) {
            Logger2.debug(TAG, "emQikuSwitchBtn click");
            switchToQikuLogin();
        }
    }

    /**
     * Applies the normal, pressed and disabled-pressed drawables only when all three resolve to
     * non-null. Otherwise the view keeps its current background.
     */
    private void setStateDrawable(View view, int normalId, int pressId, int disablePressId) {
        Drawable background = drawableHelper.getDrawable(normalId);
        Drawable pressedBackgound = drawableHelper.getDrawable(pressId);
        Drawable disablePressedBackgound = drawableHelper.getDrawable(pressId);
        if (background != null && pressedBackgound != null && disablePressedBackgound != null)
            drawableHelper.setStateDrawables(view, background, pressedBackgound, disablePressedBackgound);
    }

    /**
     * Looks up the localized text for the key and shows it through showErrorText, so suppression
     * and the error-code suffix apply.
     */
    private void showErrorTip(LoginStrings.StringKey key, String serverCode) {
        String TipStr = LoginStrings.get(key);
        showErrorText(TipStr, serverCode);
    }

    /**
     * Checks the network, then requires a SIM in SIM_STATE_READY. Without one, it switches to
     * state 7 with dlgtype "nosim" and stops. Otherwise it hides the keyboard, shows the
     * registration progress and starts registerBySms.
     */
    private void startOneKeyRegister(RegisterMainLayout.ResultCallback registerListener) {
        if (!NetworkUtil.checkNetwork(activity, LoginStrings.get(LoginStrings.StringKey.network_not_connected), tipTitle)) {
            return;
        }

        TelephonyManager telMgr = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        if (simState != TelephonyManager.SIM_STATE_READY) {
            Map extras = new HashMap();
            extras.put("dlgtype", "nosim");
            loginController.switchStateWithData(7, extras);

            return;
        }

        NetworkUtil.hideSoftInput(activity);

        loginProgress.show(LoginStrings.get(LoginStrings.StringKey.reg_account_process));

        registerBySms();
    }

    /**
     * Fills in an account and sets the password-mode flags from the stored value. It does nothing
     * before the edit fields exist. The name goes in first because the name watcher clears the
     * password field and any fake state. Setting the password afterwards keeps that clearing from
     * undoing this fill.
     */
    private void setUserNameTextAndPwdTextByStorePwd(String name, String defaultStorePwd) {
        if (nameEdit == null || pwdEdit == null) {
            return;
        }
        isMemoryPwd = true;
        Logger2.debug(TAG, "setUserNameTextAndPwdTextByStorePwd=" + name);
        nameEdit.setText(name);
        nameEdit.setSelection(name.length());

        // For an account with a saved credential, filler text is shown instead of a real password.
        // getPasswordText then returns an empty string and the login relies on that credential.
        if (loginLogic.isFakePasswordAccount(name)) {
            fakePwdUi = true;
            isMemoryPwd = true;
            pwdEdit.setText("1234567");
        } else {
            // 有效密码长度为32（MD5后的密码）
            if ("none".equals(defaultStorePwd)) {
                isMemoryPwd = false;
                Login.setLoginType("2");
            } else if ("auto".equals(defaultStorePwd)
                    || defaultStorePwd.length() < 32) {
                isMemoryPwd = true;
                Login.setLoginType("5");
            }
        }

        Logger2.debug(TAG, "setUserNameTextAndPwdTextByStorePwd() mIsMemoryPwd ="
                + isMemoryPwd);
        Logger2.debug(TAG, "setUserNameTextAndPwdTextByStorePwd() mIsFakePwdUI ="
                + fakePwdUi);
        Logger2.debug(TAG, "setUserNameTextAndPwdTextByStorePwd() Login.setLoginType ="
                + Login.getLoginType());
        // Marks the row in the drop-down and records the account in the login logic, so a later
        // automatic login targets it.
        selectUser(name);

        // 设置一些状态，方便进行进一步的自动登录操作
        loginLogic.setCurrentAccount(name);

    }

    /**
     * Opens or closes the drop-down. With no names, the arrow and list are hidden whatever was
     * requested. While the list is open, the name clear button is made transparent and unclickable
     * so it cannot be hit beneath the list.
     */
    private void showDropDown(boolean dropDown) {
        if (userListAdapter != null) {
            int count = userListAdapter.getCount();
            if (count == 0) {
                dropDownArrow.setVisibility(View.GONE);
                setUserListVisible(false);
            } else {
                dropDownArrow.setVisibility(View.VISIBLE);
                dropDownShown = dropDown;

                setUserListVisible(dropDown);
                if (dropDown) {
                    updateListHeight(activity, userListAdapter.getCount());
                    // setAlpha(0) hides the clear button but keeps its layout space, so the
                    // padding set for the name field stays valid.
                    clearNameButton.setAlpha(0);
                    clearNameButton.setClickable(false);
                } else {
                    clearNameButton.setAlpha(255);
                    clearNameButton.setClickable(true);
                }
                updateArrowDrawable(dropDown);
            }
        }
        // A redraw is posted even when the adapter does not exist yet.
        if (contentLayout != null) {
            contentLayout.postInvalidateDelayed(0);
        }
    }

    /**
     * Updates the account store with the remote result and then refreshes the UI on the UI thread.
     */
    private void onUserRemoved(final boolean success, final String name) {
        loginLogic.getAccountStore().removeUser(success, name);

        refreshAfterUserRemoved(name);
    }

    /**
     * Returns true if the name contains any of = % < > ' " & ^. Example: "a&b" returns true and
     * "abc_1" returns false. An empty name returns false.
     */
    private boolean hasSpecialChars(String account) {
        char[] arr = account.toCharArray();
        for (char c : arr) {
            switch (c) {
                case '=':
                case '%':
                case '<':
                case '>':
                case '\'':
                case '"':
                case '&':
                case '^':
                    return true;
            }
        }
        return false;
    }

    /**
     * Maps a login reply to a UI reaction and returns true only when errno is 0. A null reply
     * shows the generic failure tip. Each other errno records errorCode, may resolve the API host
     * for manual logins, and shows a message chosen by code.
     */
    private boolean handleLoginResult(JSONObject res) {
        Logger2.debug(TAG, "return data = " + (res != null ? res.toString() : "null"));
        if (res != null) {
            // Missing errno is read as -1, which goes to the network-or-generic branch below.
            int errno = res.optInt("errno", -1);
            String serverCode = res.optString("server_code", "");

            if (0 != errno) {
                errorCode = String.valueOf(errno);

                if (loginLogic.isManualLogin()) {
                    resolveOpenApiServerIp();
                }
            }

            // Example: three wrong-password (5009) or missing-user (5007) replies in a row bring
            // the count to 3, and the hint toast appears on each further such reply. Any other
            // errno starts the count again.
            if (5009 == errno || 5007 == errno) {
                repeatErrorCount++;
                if (repeatErrorCount >= 3) {
                    ToastUtils.show(activity, "您可以找回密码或注册一个新帐号");
                }
            } else {
                repeatErrorCount = 0;
            }

            // A null default keeps an absent errmsg apart from an empty one. TextUtils.isEmpty
            // treats both as empty below.
            String errmsg = res.optString("errmsg", null);
            if (errno == 0) {
                onLoginSuccess(res);
                return true;
            } else if (errno == 1042) {
                // For 1042, the password field is cleared before the message is shown.
                pwdEdit.setText("");
                if (TextUtils.isEmpty(errmsg))
                    showErrorTip(LoginStrings.StringKey.pay_login_name_or_pwd_error, serverCode);
                else showErrorText(errmsg, serverCode);
            } else if (errno == 5006) { // 用户名不能为空
                showErrorTip(LoginStrings.StringKey.pay_login_name_can_not_be_empty, serverCode);
            } else if (errno == 5007) { // 用户不存在
                // The time is recorded only for a non-empty name, so an empty name never starts
                // the 3-minute block.
                lastFailedName = getUserName();
                if (!TextUtils.isEmpty(lastFailedName))
                    lastFailedTime = System.currentTimeMillis();
                showErrorTip(LoginStrings.StringKey.pay_login_name_isnotexist_error, serverCode);
            } else if (errno == 5008) {// 用户名不合法
                showErrorTip(LoginStrings.StringKey.pay_login_account_invalid, serverCode);
            } else if (errno == 5009) {
                showErrorTip(LoginStrings.StringKey.pay_login_pwd_error, serverCode);
            } else if (errno == 5010) {//  仅弹图片验证码
                showErrorTip(LoginStrings.StringKey.pay_security_code_hint_tip, serverCode);
                // 5010 reveals the captcha row, loads an image, and moves the done action to the
                // captcha field.
                showSecurityCode();
            } else if (errno == 5011) { // 验证码错误
                showErrorTip(LoginStrings.StringKey.pay_security_code_error, serverCode);
                // A wrong captcha replaces the image, because the old server code no longer
                // applies.
                VerifyCodeTask task = new VerifyCodeTask(activity, launchIntent);
                task.request(verifyTaskCallback);
            } else if (errno == 5012) {
                showErrorTip(LoginStrings.StringKey.pay_login_fail, serverCode);
            } else if (errno == 5025) {
                showErrorTip(LoginStrings.StringKey.pay_login_too_times, serverCode);
            } else if (errno == 5099) {
                showErrorTip(LoginStrings.StringKey.pay_login_fail, serverCode);
            } else if (errno == 99101) {
                showErrorTip(LoginStrings.StringKey.pay_login_fail, serverCode);
            } else if (errno == 99102) {
                showErrorTip(LoginStrings.StringKey.pay_login_fail, serverCode);
            } else if (errno == 4010206) {
                showErrorTip(LoginStrings.StringKey.pay_login_name_or_pwd_error, serverCode);
            } else if (errno == 4010207) {
                showErrorTip(LoginStrings.StringKey.pay_login_expiry, serverCode);
            } else if (errno == 1020400) {
                if (!TextUtils.isEmpty(errmsg)) {
                    showErrorText(errmsg, serverCode);
                } else {
                    showErrorTip(LoginStrings.StringKey.serverret_autch_wronge_toomuch_times, serverCode);
                }
            } else if (errno == -1) {
                if (loginLogic.isNetworkError()) {
                    ToastUtils.showWithDuration(activity, LoginStrings
                            .get(LoginStrings.StringKey.network_not_connected), Toast.LENGTH_SHORT);
                } else {
                    showErrorTip(LoginStrings.StringKey.pay_login_fail, serverCode);
                }
            } else {
                // 手机号登录时已知错误码使用本地文案
                boolean continueDefault = loginLogic.getLoginMethodType() == 3;
                if (continueDefault) {
                    switch (errno) {
                        case 1034:
                            errmsg = LoginStrings.get(LoginStrings
                                    .StringKey.serverret_phone_length);
                            break;
                        case 1030:
                            errmsg = LoginStrings.get(LoginStrings
                                    .StringKey.serverret_phonenum_empty);
                            break;
                        case 105000:
                        case 105001:
                            errmsg = LoginStrings.get(LoginStrings
                                    .StringKey.serverret_login_failed);
                            break;
                        case 222:
                            errmsg = LoginStrings.get(LoginStrings
                                    .StringKey.serverret_account_invalid);
                            break;
                        case 221:
                            errmsg = LoginStrings.get(LoginStrings
                                    .StringKey.serverret_account_disabled);
                            break;
                        default:
                            // 其他错误码不处理，继续执行默认流程
                            continueDefault = false;
                            break;
                    }
                }

                // On a WAP APN, unmapped errors show the APN hint instead of the server message.
                if (!continueDefault && DisplayUtils.isWapApn(activity)) {//wap
                    showErrorText(LoginStrings
                                    .get(LoginStrings.StringKey.apn_wap_tips),
                            serverCode);
                } else {
                    if (TextUtils.isEmpty(errmsg))
                        showErrorTip(LoginStrings.StringKey.pay_login_name_or_pwd_error, serverCode);
                    else showErrorText(errmsg, serverCode);
                }
            }
        } else {
            showErrorTip(LoginStrings.StringKey.pay_login_fail, "");
        }

        return false;
    }

    /**
     * Adds a 42x37dp close button to the top-right of contentLayout. It is added after the other
     * children, so it draws above them.
     */
    private void initCloseButton(Context context) {
        int edge = NetworkUtil.dip2px(activity, 42.0F);
        int height = NetworkUtil.dip2px(activity, 37.0F);
        int paddingLeft = NetworkUtil.dip2px(context, 16.0F);
        int paddingRight = NetworkUtil.dip2px(context, 16.0F);
        int paddingTop = NetworkUtil.dip2px(context, 13.0F);
        int paddingBottom =
                NetworkUtil.dip2px(context, 12.0F);

        RelativeLayout.LayoutParams btnParams = new RelativeLayout.LayoutParams(
                edge, height);
        btnParams.topMargin = 0;
        btnParams.rightMargin = 0;
        closeButton = new ImageView(context);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
        btnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        closeButton.setLayoutParams(btnParams);
        closeButton.setPadding(paddingLeft, paddingTop, paddingRight,
                paddingBottom);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

        drawableHelper.setStateDrawableIds(closeButton, 1073741838,
                1073741839,
                1073741839);

        contentLayout.addView(closeButton);
        closeButton.setOnClickListener(clickListener);
    }

    private void selectUser(String name) {
        userListAdapter.setSelected(name);
    }

    /**
     * Shows text in the tip view unless suppressNextError is set, in which case only the flag is
     * cleared. When errorCode is non-empty, the formatted code suffix is added. Text longer than
     * 20 characters gets a line break before it. Example: a 25-character message becomes the
     * message, a newline, then the suffix.
     */
    private void showErrorText(String text, String serverCode) {
        if (suppressNextError) {
            suppressNextError = false;
        } else {
            //显示用户输入有误的错误！
            tipView.setVisibility(View.VISIBLE);
            //有错误码时，输出错误码
            if (!TextUtils.isEmpty(errorCode)) {
                String gcStr = String.format(LoginStrings.get(LoginStrings
                        .StringKey.login_errcode_tip_fmt), errorCode, serverCode);
                if (text.length() > 20) {
                    text += "\n";
                }
                text += gcStr;
            }

            tipView.setText(text);
        }
    }

    /**
     * Applies show parameters passed with showDialog. show_error_msg is shown with an optional
     * server_code, and errorCode is set from show_error_code or emptied. show_one_key_reg set to
     * "false" hides the phone registration row.
     */
    private void applyShowParams(Map params) {
        if (params == null) {
            return;
        }
        if (params.containsKey("show_error_msg")) {
            String errorMsg = (String) params.get("show_error_msg");
            String serverCode = (String) params.get("server_code");
            if (serverCode == null) serverCode = "";
            if (!TextUtils.isEmpty(errorMsg)) {
                errorCode = "";
                if (params.containsKey("show_error_code")) {
                    errorCode = (String) params.get("show_error_code");
                }
                showErrorText(errorMsg, serverCode);
            }
        }
        if (params.containsKey("show_one_key_reg")) {
            String show = (String) params.get("show_one_key_reg");
            if (show.equals("false")) {
                hidePhoneRegisterViews();
            }
        }
    }

    /**
     * Saves the reply together with the current account, the password text and the edited flag,
     * refreshes the drop-down data, and finishes with the result. When the plugin host is active,
     * it shows a login tip toast.
     */
    private void onLoginSuccess(JSONObject res) {
        loginLogic.saveLoginResult(res, loginLogic.getAccount(), getPasswordText(), pwdEdited);
        initDropDownListData();

        if ("SOCIAL_PAY".equalsIgnoreCase("pay")) {
            ((LoginLayer) loginController).finishWithResult(activity, res.toString());
        } else {
            setFinish(res);
        }

        if (ApkPluggingManager.apkPluginIsWork()) {
            String str = LoginHelper.getPluginLoginTip(activity, loginLogic.getAccount());
            ToastUtils.show(activity, str);
        }
    }

    /**
     * The list is repositioned from the arrow's current window location before it becomes visible,
     * because the form may have moved since the last layout.
     */
    private void setUserListVisible(boolean dropDown) {
        int visibility = View.GONE;
        if (dropDown) {
            updateUserListPosition();
            visibility = View.VISIBLE;
        }
        userListLayout.setVisibility(visibility);
    }

    /**
     * Card background that holds every form section. Its topMargin is 8 raw pixels, not converted
     * from dp. A tap on the card goes to clickListener, which collapses the drop-down.
     */
    private void initContentLayout(Context context) {
        contentLayout = new RelativeLayout(context);
        contentLayout.setBackgroundDrawable(drawableHelper.getDrawable(-1073741784));
        LayoutParams contentParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = 8;
        contentLayout.setLayoutParams(contentParams);
        addView(contentLayout);
        contentLayout.setOnClickListener(clickListener);
    }

    /**
     * Runs on the UI thread because the remove callback may arrive on another thread. If the
     * removed name is in the field, the field is cleared. If no accounts remain, the name padding
     * and clear-button margin shrink because the arrow is gone.
     */
    private void refreshAfterUserRemoved(final String name) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (name.equals(nameEdit.getText().toString())) {// 删除的是当前输入的帐号
                    clearUserName();
                }
                if (!loginLogic.getAccountStore().hasUsers()) {
                    nameEdit.setPadding(
                            NetworkUtil.dip2px(activity, 10.0F), 0,
                            NetworkUtil.dip2px(activity, 33.0F), 0);
                    clearButtonParams.rightMargin = NetworkUtil.dip2px(activity, 4.0F);
                    clearNameButton.setLayoutParams(clearButtonParams);
                }
                userListAdapter.removeItem(name);
                updateListHeight(activity, userListAdapter.getCount());
                showDropDown(false);
            }
        });
    }

    /**
     * Passes the reply JSON to the host activity's callback and finishes the activity.
     */
    private void setFinish(JSONObject res) {
        ActivityControlHost host = ((ActivityControlHost) activity);
        Logger2.debug(TAG, "setFinish , data is " + res.toString());
        host.execCallback(res.toString());
        activity.finish();
    }

    private void updateArrowDrawable(boolean open) {
        if (open) {
            setStateDrawable(dropDownArrow, 1073741851, 1073741853, 1073741853);
        } else {
            setStateDrawable(dropDownArrow, 1073741850, 1073741852, 1073741852);
        }
    }

    /**
     * Build order follows the RelativeLayout BELOW rules, since each section refers to the id of
     * the one above it: input, security code, license, buttons, then the phone and forgot-password
     * rows. The drop-down comes after the inputs because it needs the arrow and the name field.
     * updateImeOptions runs last because it needs all three edit fields.
     */
    private void initViews(Context context) {
        initTitle(context);
        initInputLayout(context);

        initSecurityCodeLayout(context);

        initLicenseLayout(context);

        initButtonGroup(context);

        initPhoneRegisterLayout(context);

        initForgetPwdLayout(context);

        initDropDownList(context);

        updateImeOptions(false);

        initErrorCodeArea(context);
    }

    /**
     * Ignores the reply when the login logic no longer holds a callback. Otherwise it switches the
     * controller to state 0 on success or to state 2 on failure. A failed automatic login also
     * shows an expiry toast.
     */
    private void onLoginResponse(JSONObject res) {
        LoginCallback callback = loginLogic.getLoginCallback();
        if (callback == null) {
            Logger2.debug(TAG, "login invilidate");
            return;
        }

        int loginfailedType;
        LoginListener loginController;

        if (handleLoginResult(res)) {
            loginfailedType = 0;
            loginController = this.loginController;
        } else {
            if (!loginLogic.isManualLogin()) {
                ToastUtils.show(activity, "自动登录已过期，请重新输入账号密码登录");
            }
            loginfailedType = 2;
            loginController = this.loginController;
        }
        loginController.switchStateWithData(loginfailedType, null);
    }

    /**
     * Sends one login request. beginLogin true means the user started it. For automatic logins
     * with a remembered credential, or when showAutoLoginProgress is set, the controller goes to
     * state 4 with login type "5". Otherwise the manual progress view appears.
     */
    private void doLogin(boolean beginLogin) {
        NetworkUtil.hideSoftInput(activity);
        Logger.log("jw", "isManualLogin:" + beginLogin + ",type:" + loginLogic.getLoginMethodType());

        loginLogic.setManualLogin(beginLogin);
        if ((!beginLogin && isMemoryPwd) || showAutoLoginProgress) {
            loginController.switchStateWithData(4, null);
            Login.setLoginType("5");
        } else {
            loginProgress.show(LoginStrings.get(LoginStrings.StringKey.login_ongoing));
        }
        // A manual login with no method chosen yet defaults to method type 2.
        if (beginLogin && 0 == loginLogic.getLoginMethodType()) {
            loginLogic.setLoginMethodType(2);
        }
        // The account is recorded before createLogin, which reads the name again through
        // getDefaultPwd.
        loginLogic.setCurrentAccount(getUserName());
        Login lm = createLogin();
        // createLoginCallback cancels the previous callback, so a reply to an older request is
        // dropped.
        loginCallback = createLoginCallback();
        // The SDK login is forced when nothing is remembered or when the built Login reports its
        // password as "none".
        boolean isForceSdkLogin = !isMemoryPwd || lm.isPwdNone();

        Logger2.debug(TAG, "doLogin(isManualLogin) isForceSdkLogin = " + isForceSdkLogin);
        Logger2.debug(TAG, "doLogin(isManualLogin) mIsMemoryPwd = " + isMemoryPwd);
        Logger2.debug(TAG, "doLogin(isManualLogin) login.isPwdNone() = " + lm.isPwdNone());
        loginLogic.doLogin(loginCallback, lm, isForceSdkLogin);
    }

    /**
     * Builds the hidden-by-default captcha row below the input block: a labelled 149x44dp field
     * limited to 4 characters, then a tappable area holding the image and a hint. initAccountInput
     * hides the row, and showSecurityCode reveals it.
     */
    private void initSecurityCodeLayout(Context context) {
        int padding = NetworkUtil.dip2px(context, 8.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        layoutParams.rightMargin = layoutParams.leftMargin = padding * 2;
        layoutParams.bottomMargin = padding;

        // security code
        securityCodeMainLayout = new RelativeLayout(context);
        securityCodeMainLayout.setId(DialogViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        securityCodeMainLayout.setLayoutParams(layoutParams);
        contentLayout.addView(securityCodeMainLayout);

        RelativeLayout securityCodeItemLayout = new RelativeLayout(context);
        securityCodeItemLayout.setId(DialogViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
        RelativeLayout.LayoutParams codeLayoutParams = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(context, 149.0F), NetworkUtil.dip2px(context, 44.0F));
        securityCodeItemLayout.setLayoutParams(codeLayoutParams);
        securityCodeItemLayout.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeItemLayout.setBackgroundDrawable(DrawableFactory.createInputBackground(activity));
        securityCodeMainLayout.addView(securityCodeItemLayout);

        // security code tip
        RelativeLayout.LayoutParams tipParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                NetworkUtil.dip2px(context, 44.0F));
        tipParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);

        securityCodeTipView = new TextView(context);
        securityCodeTipView.setId(DialogViewId.SECURITY_CODE_TIP_ID.ordinal());
        securityCodeTipView.setLayoutParams(tipParams);
        securityCodeTipView.setPadding(NetworkUtil.dip2px(context, 4.0F), 0, 0, 0);
        securityCodeTipView.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        securityCodeTipView.setTextColor(0xFF000000);
        securityCodeTipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_security_code_tip));
        securityCodeItemLayout.addView(securityCodeTipView);

        // security code edit
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.addRule(RelativeLayout.RIGHT_OF, DialogViewId.SECURITY_CODE_TIP_ID.ordinal());
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        securityCodeEdit = new CustEditText(context);
        securityCodeEdit.setLayoutParams(rlLayoutParams);
        securityCodeEdit.setBackgroundColor(0);
        securityCodeEdit.setContentDescription("360login_accAndpwd_verify");
        securityCodeEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        securityCodeEdit.setPadding(NetworkUtil.dip2px(context, 10.0F), 0,
                NetworkUtil.dip2px(context, 4.0F), 0);
        securityCodeEdit.setGravity(Gravity.CENTER_VERTICAL);
        securityCodeEdit.setSingleLine();
        securityCodeEdit.setHintTextColor(Color.LTGRAY);
        securityCodeEdit.setHint(LoginStrings
                .get(LoginStrings.StringKey.pay_security_code_hint_tip));
        securityCodeEdit.setOnKeyListener(keyListener);
        securityCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        securityCodeEdit.initEditorAction();
        securityCodeEdit.bindEditorAction();
        // The captcha field shares editorActionListener, so done in this field starts the login
        // once a code is typed.
        securityCodeEdit.setOnEditorActionListener(editorActionListener);
        InputFilter[] filter = {new InputFilter.LengthFilter(4)};
        securityCodeEdit.setFilters(filter);
        securityCodeItemLayout.addView(securityCodeEdit);

        //code bitmap
        RelativeLayout.LayoutParams clickLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        clickLayoutParams.addRule(RelativeLayout.RIGHT_OF, DialogViewId.SECURITY_CODE_LAYOUT_ID.ordinal());
        clickLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        securityCodeClickLayout = new LinearLayout(context);
        securityCodeMainLayout.addView(securityCodeClickLayout);
        securityCodeClickLayout.setOrientation(LinearLayout.VERTICAL);
        securityCodeClickLayout.setGravity(Gravity.CENTER);
        securityCodeClickLayout.setLayoutParams(clickLayoutParams);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                NetworkUtil.dip2px(context, 94.0F),
                NetworkUtil.dip2px(context, 34.0F));
        params.leftMargin = NetworkUtil.dip2px(context, 4.0F);
        params.rightMargin = NetworkUtil.dip2px(context, 2.0F);

        securityCodeBitmap = new ImageView(context);
        securityCodeBitmap.setId(DialogViewId.SECURITY_CODE_BITMAP_ID.ordinal());
        securityCodeBitmap.setLayoutParams(params);
        securityCodeItemLayout.setOnClickListener(clickListener);

        securityCodeClickLayout.addView(securityCodeBitmap);

        clickLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        securityCodeClickTipView = new TextView(context);
        securityCodeClickTipView.setLayoutParams(clickLayoutParams);
        securityCodeClickTipView.setPadding(NetworkUtil.dip2px(context, 4.0F), 0, 0, 0);
        securityCodeClickTipView.setGravity(Gravity.CENTER);
        securityCodeClickTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        securityCodeClickTipView.setTextColor(0xFFC7C8C5);
        securityCodeClickTipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_click_security_code_tip));
        // Tapping the image or hint goes to clickListener, which requests a new captcha.
        securityCodeClickLayout.setOnClickListener(clickListener);

        securityCodeClickLayout.addView(securityCodeClickTipView);
        securityCodeEdit.initFocusChange();
        securityCodeEdit.bindFocusChange();
        // Any focus change on the captcha field, gained or lost, records index 3.
        securityCodeEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                inputFocusIndex = 3;
            }
        });

    }

    /**
     * With the captcha visible, name and password advance with next and the captcha field ends
     * with done. Otherwise the password field ends with done.
     */
    private void updateImeOptions(boolean need) {
        if (need) {
            nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            securityCodeEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        } else {
            nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        }
    }

    /**
     * Holds the buttons view under the license row. Its clicks go to handleButtonClick through the
     * ButtonType tags. Which buttons appear depends on whether PluginStatus reports the alternate
     * SDK.
     */
    private void initButtonGroup(Context context) {
        int padding = NetworkUtil.dip2px(context, 8.0F) * 2;
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        titleLayoutParams.addRule(RelativeLayout.BELOW, DialogViewId.USER_EXP_LICENSE_ID.ordinal());
        titleLayoutParams.leftMargin = titleLayoutParams.rightMargin = padding;
        buttonGroupLayout = new RelativeLayout(context);
        buttonGroupLayout.setId(DialogViewId.BUTTON_GROUP_ID.ordinal());
        buttonGroupLayout.setLayoutParams(titleLayoutParams);

        buttonGroupLayout.setGravity(Gravity.CENTER_VERTICAL);

        boolean hasQikuSdk = PluginStatus.getInstance().hasQikuSdk();

        LoginInputDialogButtonsView.OnButtonClickListener listener =
                new LoginInputDialogButtonsView.OnButtonClickListener() {
                    @Override
                    public void onButtonClick(View v) {
                        handleButtonClick(v);
                    }
                };

        buttonsView = new LoginInputDialogButtonsView(context, hasQikuSdk, listener);
        buttonGroupLayout.addView(buttonsView);

        contentLayout.addView(buttonGroupLayout);
    }

    /**
     * Only one clear button is shown at a time: the password one while editing the password,
     * otherwise the name one.
     */
    private void switchClearButtons(boolean beEdit) {
        if (beEdit) {
            clearNameButton.setVisibility(View.GONE);
            clearPwdButton.setVisibility(View.VISIBLE);
        } else {
            clearNameButton.setVisibility(View.VISIBLE);
            clearPwdButton.setVisibility(View.GONE);
        }
    }

    /**
     * Row below the buttons with an icon, a phone-registration tip and a forgot-password link. It
     * occupies the same place as forgetPwdLayout, and hidePhoneRegisterViews swaps one for the
     * other.
     */
    private void initPhoneRegisterLayout(Context context) {
        int padding = NetworkUtil.dip2px(context, 8.0F) * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.BUTTON_GROUP_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dip2px(context, 4.0F);
        layoutParams.bottomMargin = padding;
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        phoneRegisterLayout = new LinearLayout(context);
        phoneRegisterLayout.setPadding(0, 0, 0, NetworkUtil.dip2px(context, 10.0F));
        phoneRegisterLayout.setLayoutParams(layoutParams);
        phoneRegisterLayout.setOrientation(LinearLayout.HORIZONTAL);

        // top  手机注册的Tag
        phoneIcon = new ImageView(context);

        int iconSize = NetworkUtil.dip2px(context, 15.0F);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(iconSize, iconSize);
        iconLayoutParams.weight = 0;
        iconLayoutParams.leftMargin = NetworkUtil.dip2px(context, 16.0F);
        iconLayoutParams.rightMargin = NetworkUtil.dip2px(context, 3.0F);
        iconLayoutParams.topMargin = NetworkUtil.dip2px(context, 3.0F);
        phoneIcon.setLayoutParams(iconLayoutParams);
        phoneIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        phoneIcon.setImageDrawable(drawableHelper.getDrawable(1073741880));

        phoneTipView = new TextView(context);
        LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        tipParams.weight = 1;
        phoneTipView.setLayoutParams(tipParams);
        phoneTipView.setPadding(0,
                NetworkUtil.dip2px(context, 5.0F),
                0,
                NetworkUtil.dip2px(context, 5.0F));
        phoneTipView.setSingleLine(false);
        phoneTipView.setText(LoginStrings.get(LoginStrings.StringKey.reg_phone_tips2));
        phoneTipView.setLineSpacing(NetworkUtil.dip2px(activity, 3.0F), 1.0f);
        phoneTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        phoneTipView.setTextColor(Color.parseColor("#999999"));

        int textPadding = NetworkUtil.dip2px(activity, 4.0F);
        //top  找回密码
        forgetPwdView = new TextView(context);
        LinearLayout.LayoutParams forgetPwdParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetPwdView.setLayoutParams(forgetPwdParams);
        forgetPwdView.setOnClickListener(clickListener);
        forgetPwdView.setText(LoginStrings.get(LoginStrings.StringKey.pay_login_forget_pwd));
        forgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.MEDIUM);
        forgetPwdView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TINY);
        forgetPwdView.setTextColor(Color.parseColor("#999999"));
        forgetPwdView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdView.getPaint().setAntiAlias(true);
        forgetPwdView.setPadding(textPadding, textPadding, textPadding, textPadding);

        forgetPwdView.setOnClickListener(clickListener);

        phoneRegisterLayout.addView(phoneIcon);
        phoneRegisterLayout.addView(phoneTipView);
        phoneRegisterLayout.addView(forgetPwdView);
        contentLayout.addView(phoneRegisterLayout);

    }

    /**
     * Sets the name field's right padding so the text stops short of the icons. With saved
     * accounts it reserves 68dp while focused (clear button and arrow) and 48dp otherwise (arrow
     * only). Without accounts it reserves 33dp and 18dp.
     */
    private void onNameFocusChanged(boolean get) {
        if (get) {
            switchClearButtons(false);

            if (loginLogic.getAccountStore().hasUsers()) {
                nameEdit.setPadding(
                        NetworkUtil.dip2px(activity, 10.0F),
                        0,
                        NetworkUtil.dip2px(activity, 68.0F), 0);
            } else {
                nameEdit.setPadding(
                        NetworkUtil.dip2px(activity, 10.0F),
                        0,
                        NetworkUtil.dip2px(activity, 33.0F), 0);
            }
            // An empty field hides the clear button right after switchClearButtons showed it.
            if (TextUtils.isEmpty(nameEdit.getText()
                    .toString())) {
                clearNameButton.setVisibility(View.GONE);
            }
        } else {
            hideClearButtons();

            if (loginLogic.getAccountStore().hasUsers()) {
                nameEdit.setPadding(
                        NetworkUtil.dip2px(activity, 10.0F),
                        0,
                        NetworkUtil.dip2px(activity, 48.0F), 0);
            } else {
                nameEdit.setPadding(
                        NetworkUtil.dip2px(activity, 10.0F),
                        0,
                        NetworkUtil.dip2px(activity, 18.0F), 0);
            }
        }
    }

    /**
     * Bottom-right forgot-password link, hidden at first. hidePhoneRegisterViews shows it when the
     * phone row is hidden.
     */
    private void initForgetPwdLayout(Context context) {
        int padding = NetworkUtil.dip2px(context, 8.0F) * 2;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.BUTTON_GROUP_ID.ordinal());
        layoutParams.topMargin = NetworkUtil.dip2px(context, 4.0F);
        layoutParams.bottomMargin = padding;
        layoutParams.leftMargin = padding;
        layoutParams.rightMargin = padding;
        forgetPwdLayout = new RelativeLayout(context);
        forgetPwdLayout.setPadding(0, 0, 0, NetworkUtil.dip2px(context, 10.0F));
        forgetPwdLayout.setLayoutParams(layoutParams);

        int textPadding = NetworkUtil.dip2px(activity, 4.0F);
        //ButtonLayout bottom  找回密码
        forgetPwdBottomView = new TextView(context);
        RelativeLayout.LayoutParams forgetBottomPwdParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        forgetBottomPwdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        forgetPwdBottomView.setLayoutParams(forgetBottomPwdParams);
        forgetPwdBottomView.setOnClickListener(clickListener);
        forgetPwdBottomView.setText(LoginStrings.get(LoginStrings.StringKey.pay_login_forget_pwd));
        forgetPwdBottomView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TINY);
        forgetPwdBottomView.setTextColor(Color.parseColor("#999999"));
        forgetPwdBottomView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        forgetPwdBottomView.getPaint().setAntiAlias(true);
        forgetPwdBottomView.setPadding(textPadding, textPadding, textPadding, textPadding);

        forgetPwdBottomView.setOnClickListener(clickListener);
        forgetPwdLayout.addView(forgetPwdBottomView);
        forgetPwdLayout.setVisibility(View.GONE);
        contentLayout.addView(forgetPwdLayout);

    }

    /**
     * While the password field is focused, it reserves 33dp on the right for the clear button,
     * which is shown only if the field has text. On focus loss both clear buttons hide and the
     * padding drops to 18dp.
     */
    private void onPwdFocusChanged(boolean get) {
        if (get) {
            switchClearButtons(true);
            pwdEdit.setPadding(
                    NetworkUtil.dip2px(activity, 10.0F),
                    0,
                    NetworkUtil.dip2px(activity, 33.0F), 0);
            if (TextUtils.isEmpty(pwdEdit.getText()
                    .toString())) {
                clearPwdButton.setVisibility(View.GONE);
            } else {
                clearPwdButton.setVisibility(View.VISIBLE);
            }
        } else {
            hideClearButtons();
            pwdEdit.setPadding(
                    NetworkUtil.dip2px(activity, 10.0F),
                    0,
                    NetworkUtil.dip2px(activity, 18.0F), 0);
        }
    }

    /**
     * Centered row under the captcha block: the experience checkbox, a divider and the license
     * link. Its id is the anchor for the button group.
     */
    private void initLicenseLayout(Context context) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, DialogViewId.SECURITY_CODE_MAIN_LAYOUT_ID.ordinal());
        layoutParams.bottomMargin = NetworkUtil.dip2px(context, 5.0F);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);

        LinearLayout license = new LinearLayout(context);
        license.setId(DialogViewId.USER_EXP_LICENSE_ID.ordinal());
        license.setOrientation(LinearLayout.HORIZONTAL);

        license.addView(createExperienceCheckBox());
        license.addView(createDivider(context));
        license.addView(createLicenseView(context));

        license.setLayoutParams(layoutParams);
        contentLayout.addView(license);

    }

    /**
     * 1x12dp vertical divider, centered, with 5dp on each side.
     */
    private View createDivider(Context context) {
        ImageView image = new ImageView(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(NetworkUtil.dip2px(context, 1.0F), NetworkUtil.dip2px(context, 12.0F));
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        layoutParams.rightMargin = layoutParams.leftMargin = NetworkUtil.dip2px(context, 5.0F);
        image.setLayoutParams(layoutParams);
        image.setScaleType(ImageView.ScaleType.FIT_XY);

        image.setImageDrawable(new ColorDrawable(0xffBABABA));

        return image;
    }

    /**
     * 用户协议
     */
    private View createLicenseView(Context context) {
        LinearLayout.LayoutParams llt = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        llt.gravity = Gravity.CENTER_VERTICAL;
        TextView license = new TextView(context);
        license.setText(LoginStrings.get(LoginStrings.StringKey.soft_license_tip));
        license.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        license.setSingleLine(true);
        license.setTextColor(Color.parseColor("#bababa"));
        license.setLayoutParams(llt);

        license.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) // 展示用户许可协议
            {
                NetworkUtil.showLicense(activity, launchIntent
                        .getBooleanExtra("screen_orientation", false));
            }
        });

        return license;
    }

    /**
     * Runs from the constructor, so removeUserCallback is non-null before dropDownItemListener
     * locks on it.
     */
    private void initCallbacks() {
        userNamesCallback = new UserNamesCallback() {

            private void logUserList(String[] list) {
                Logger2.debug(TAG, "LoadRemoteNames cost="
                        + (System
                        .currentTimeMillis()
                        - lastLoadNamesTime));
                Logger2.debug(TAG, "userList=");
                if (list != null) {
                    for (String item : list) {
                        if (item != null) {
                            Logger2.debug(TAG, item);
                        } else {
                            Logger2.debug(TAG, "null");
                        }
                    }
                } else {
                    Logger2.debug(TAG, "list null");
                }
            }

            @Override
            public void onNamesLoaded(String[] list) {
                logUserList(list);
                // Remote names are merged with local ones by the login logic before the UI is
                // built from them.
                LinkedList userList = loginLogic.mergeUserNames(list);
                onUserListLoaded(userList);
            }

        };

        removeUserCallback = new RemoveUserCallback() {
            @Override
            public void onRemoved(boolean success, final String name) {
                Logger2.debug(TAG, "onRemovedUser=" + name
                        + " isRemoteSuccess="
                        + success);
                // The result is applied only if a delete is still marked as pending, and the flag
                // is cleared under the same lock.
                synchronized (removeUserCallback) {
                    if (removingUser) {
                        onUserRemoved(success, name);
                        removingUser = false;
                    }
                }
            }
        };
    }

    /**
     * Centered bold title. Tapping it five times quickly starts the network diagnosis.
     */
    private void initTitle(Context context) {
        titleLayout = new LinearLayout(context);
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        titleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        contentLayout.addView(titleLayout);

        int padding = NetworkUtil.dip2px(context, 12.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = layoutParams.bottomMargin = padding;

        titleView = new TextView(context);
        titleView.setLayoutParams(layoutParams);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setText(LoginStrings.get(LoginStrings.StringKey.logininput_dlg_title));

        titleLayout.addView(titleView);
        titleView.setOnTouchListener(new OnTouchListener() {
            // 连续快速点击的次数
            private int clickCount;
            // 上一次按下的时间
            private long lastTouchTime;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                Logger2.debug(TAG, "点击事件" + action);
                long currentTimeMillis;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        currentTimeMillis = System.currentTimeMillis();
                        // A press within 300 ms of the previous press adds to the count. A slower
                        // press starts again at 1.
                        if (currentTimeMillis - lastTouchTime < 300) {
                            clickCount++;
                        } else {
                            clickCount = 1;
                        }
                        lastTouchTime = currentTimeMillis;
                        break;
                    case MotionEvent.ACTION_UP:
                        // The diagnosis starts on the release of the fifth quick press. Both
                        // counters are then cleared so the next series starts fresh.
                        if (clickCount >= 5) {
                            Logger2.debug(TAG, "点击5次icon+mOpenApiServerIp:" + openApiServerIp);
                            NetDiagnose.getInstance().start(activity, DiagnoseConfig.LOGIN, new DiagnoseCallback() {
                                @Override
                                public void onFinish() {
                                    Logger2.debug(TAG, "onNetDiagnoseFinish!");
                                }
                            });

                            clickCount = 0;
                            lastTouchTime = 0;
                        }
                        break;
                }
                return true;
            }
        });
    }

    /**
     * function_code 258 marks account-manager mode. Automatic login is then refused, and
     * normalLogin skips the phone-login state.
     */
    private boolean isAccountManagerMode() {
        int code = launchIntent.getIntExtra("function_code", -1);
        return code == 258;
    }

    /**
     * Adds a transparent 10x10dp tap target at the card's top-left. When an error code exists, a
     * tap shows it with the SDK version code and name in a bottom toast.
     */
    private void initErrorCodeArea(Context context) {
        errorReportArea = new RelativeLayout(context);
        LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(NetworkUtil.dip2px(context, 10.0F), NetworkUtil.dip2px(context, 10.0F));
        mainParams.leftMargin = 0;
        mainParams.topMargin = 0;
        errorReportArea.setBackgroundColor(Color.TRANSPARENT);
        errorReportArea.setLayoutParams(mainParams);
        contentLayout.addView(errorReportArea);
        errorReportArea.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(errorCode)) return;
                ToastUtils.showAtGravity(activity, "EC: " + errorCode + " vc: " + VersionInfo.VERSION_CODE + " vn: "
                        + VersionInfo.VERSION_NAME, Gravity.BOTTOM);
            }
        });

    }

    /**
     * Automatic login is refused if any of these holds: the stored setting is off, account-manager
     * mode is on, the intent sets try_auto_login false, the autologin_config value is "0", the
     * network is down, or the login logic has it disabled.
     */
    private boolean isAllowAutoLogin() {
        if (!SharedPrefs.getBoolean(activity, "gamecenter_sdk_plugin_key_setting_autologin", true)) {
            return false;
        }

        // function code为登陆切换账号时
        final boolean onlySwitchAccountAutoLogin = isAccountManagerMode();
        if (onlySwitchAccountAutoLogin) {
            return false;
        }

        boolean isThisRunAllowAutoLogin = launchIntent
                .getBooleanExtra(
                        "try_auto_login", true);
        if (!isThisRunAllowAutoLogin) {
            return false;
        }

        String autoLogin = PrefsUtils.getString(activity, "try_auto_login", "1",
                "autologin_config");
        if ("0".equals(autoLogin)) {
            return false;
        }

        if (!NetworkUtil.isNetworkAvailable((Context) activity)) {
            Logger2.debug(TAG, "net work inavailable return");
            return false;
        }

        if (loginLogic.isAutoLoginDisabled()) {
            return false;
        }

        return true;
    }

    /**
     * Builds the tip line and the name and password rows. The name row holds the label, the field,
     * the drop-down arrow and the clear button, stacked on the field's right edge. The password
     * row holds the label, the field and its clear button. The watchers and focus listeners set up
     * here keep the fake-password and edited flags and the clear buttons in step with the text.
     */
    private void initInputLayout(Context context) {
        int padding = NetworkUtil.dip2px(context, 8.0F);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = layoutParams.rightMargin = padding;
        layoutParams.topMargin = NetworkUtil.dip2px(context, 28.0F);
        layoutParams.bottomMargin = padding;

        inputLayout = new RelativeLayout(context);
        inputLayout.setId(DialogViewId.MAIN_INPUT_LAYOUT_ID.ordinal());
        inputLayout.setLayoutParams(layoutParams);

        contentLayout.addView(inputLayout);

        RelativeLayout.LayoutParams userTipViewLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        userTipViewLayoutParams.leftMargin = padding;
        tipView = new TextView(context);
        tipView.setBackgroundDrawable(drawableHelper.getDrawable(-1073741760));
        tipView.setId(DialogViewId.INPUT_TIP_ID.ordinal());
        tipView.setPadding(4, 0, 4, 0);
        tipView.setLayoutParams(userTipViewLayoutParams);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        tipView.setTextColor(0xFFEA8372);
        tipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_login_name_or_pwd_error));
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        // INVISIBLE rather than GONE keeps the tip's space, so the fields do not move when an
        // error appears.
        tipView.setVisibility(View.INVISIBLE);
        inputLayout.addView(tipView);

        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.leftMargin = rlLayoutParams.rightMargin = padding;
        rlLayoutParams.addRule(RelativeLayout.BELOW, DialogViewId.INPUT_TIP_ID.ordinal());

        RelativeLayout nameLayout = new RelativeLayout(context);
        nameLayout.setId(DialogViewId.INPUT_NAME_LAYOUT_ID.ordinal());
        nameLayout.setLayoutParams(rlLayoutParams);
        nameLayout.setGravity(Gravity.CENTER_VERTICAL);

        nameLayout
                .setBackgroundDrawable(DrawableFactory.createInputBackground(activity));

        inputLayout.addView(nameLayout);

        // user name tip
        rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);

        nameTipView = new TextView(context);
        nameTipView.setId(DialogViewId.INPUT_NAME_TIP_ID.ordinal());
        nameTipView.setLayoutParams(rlLayoutParams);
        nameTipView.setPadding(NetworkUtil.dip2px(context, 4.0F), 0, 0, 0);
        nameTipView.setGravity(Gravity.CENTER_VERTICAL);
        nameTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        nameTipView.setTextColor(0xFF000000);
        nameTipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_login_user_name_tip));

        nameLayout.addView(nameTipView);

        // user name EditText
        rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.addRule(RelativeLayout.RIGHT_OF, DialogViewId.INPUT_NAME_TIP_ID.ordinal());
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        nameEdit = new CustEditText(context);
        nameEdit.setId(DialogViewId.INPUT_NAME_TXT_ID.ordinal());
        nameEdit.setContentDescription("360login_accAndpwd_acc");
        nameEdit.setLayoutParams(rlLayoutParams);
        nameEdit.setBackgroundColor(0);
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        nameEdit.setPadding(NetworkUtil.dip2px(activity, 10.0F), 0,
                NetworkUtil.dip2px(context, 33.0F), 0);

        nameEdit.setGravity(Gravity.CENTER_VERTICAL);
        nameEdit.setSingleLine();
        nameEdit.setHintTextColor(Color.LTGRAY);
        nameEdit
                .setHint(LoginStrings
                        .get(LoginStrings.StringKey.pay_login_user_name_hint_tip));

        nameEdit.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        nameEdit.initTextChange();
        nameEdit.bindTextChange();
        // Any change to the name invalidates the password shown, so the watcher clears it, resets
        // the flags, collapses the list and deselects the row.
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                hideTip();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 这里账户改变时触发
                pwdEdit.setText("");
                pwdEdited = false;
                if (fakePwdUi) // 修改内部标志位，不触发检查
                {
                    fakePwdUi = false; // 刷新UI，现实真实密码数据
                    loginLogic.clearFakePassword();
                }

                if (!TextUtils.isEmpty(s)) {
                    if (nameEdit.isFocused()) {
                        clearNameButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearNameButton.setVisibility(View.GONE);
                }

                showDropDown(false);

                selectUser((String) null);
            }
        });

        // The keyboard is requested for the name field while the form is being built.
        NetworkUtil.showSoftInput(context, nameEdit);
        nameEdit.setOnKeyListener(keyListener);

        nameLayout.addView(nameEdit);

        rlLayoutParams = new RelativeLayout.LayoutParams(NetworkUtil.dip2px(context, 38.0F), LayoutParams.MATCH_PARENT);
        rlLayoutParams.addRule(RelativeLayout.ALIGN_RIGHT, DialogViewId.INPUT_NAME_TXT_ID.ordinal());
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        if (NetworkUtil.needsArrowMargin((Context) activity)) {
            rlLayoutParams.rightMargin = NetworkUtil.dip2px(context, 2.0F);
            rlLayoutParams.bottomMargin = NetworkUtil.dip2px(context, 4.0F);
        }

        dropDownArrow = new ImageView(context);
        dropDownArrow.setId(DialogViewId.DROP_DOWN_VIEW_ID.ordinal());
        dropDownArrow.setLayoutParams(rlLayoutParams);
        dropDownArrow.setClickable(true);
        dropDownArrow.setOnClickListener(clickListener);
        nameLayout.addView(dropDownArrow);
        // The adapter does not exist yet at this point, so this call only posts a redraw.
        showDropDown(false);

        int radius = NetworkUtil.dip2px(activity, 8.0F);
        {
            clearButtonParams = new RelativeLayout.LayoutParams(
                    NetworkUtil.dip2px(activity, 34.0F),
                    NetworkUtil.dip2px(activity, 34.0F));
            clearButtonParams.addRule(RelativeLayout.ALIGN_RIGHT, DialogViewId.INPUT_NAME_TXT_ID.ordinal());
            clearButtonParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            clearButtonParams.rightMargin = NetworkUtil.dip2px(activity, 4.0F);
            clearNameButton = new ImageView(activity);
            drawableHelper.setDrawableId(clearNameButton, 1073741841);
            clearNameButton.setVisibility(View.GONE);
            clearNameButton.setLayoutParams(clearButtonParams);
            clearNameButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    nameEdit.setText("");
                    hideTip();
                }
            });
            clearNameButton.setPadding(radius, radius, radius, radius);
            nameLayout.addView(clearNameButton);
        }

        rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                NetworkUtil.dip2px(context, 44.0F)
        );
        rlLayoutParams.leftMargin = rlLayoutParams.rightMargin = padding;
        // A -1 top margin overlaps the two input backgrounds by one pixel so their borders merge.
        rlLayoutParams.topMargin = -1;
        rlLayoutParams.bottomMargin = padding;
        rlLayoutParams.addRule(RelativeLayout.BELOW, DialogViewId.INPUT_NAME_LAYOUT_ID.ordinal());

        RelativeLayout pwsLayout = new RelativeLayout(context);
        pwsLayout.setLayoutParams(rlLayoutParams);
        pwsLayout.setGravity(Gravity.CENTER_VERTICAL);

        pwsLayout
                .setBackgroundDrawable(DrawableFactory.createInputBackground(activity));

        inputLayout.addView(pwsLayout);

        // pwd tip
        rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);

        pwdTipView = new TextView(context);
        pwdTipView.setId(DialogViewId.INPUT_PWS_LAYOUT_ID.ordinal());
        pwdTipView.setLayoutParams(rlLayoutParams);
        pwdTipView.setPadding(NetworkUtil.dip2px(context, 4.0F), 0, 0, 0);
        pwdTipView.setGravity(Gravity.CENTER_VERTICAL);
        pwdTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        pwdTipView.setTextColor(0xFF000000);
        pwdTipView.setText(LoginStrings.get(LoginStrings.StringKey.pay_login_user_pwd_tip));

        pwsLayout.addView(pwdTipView);

        // pwd EditText
        rlLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                NetworkUtil.dip2px(context, 44.0F));
        rlLayoutParams.addRule(RelativeLayout.RIGHT_OF, DialogViewId.INPUT_PWS_LAYOUT_ID.ordinal());
        rlLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

        pwdEdit = new CustEditText(context);
        pwdEdit.setLayoutParams(rlLayoutParams);
        pwdEdit.setBackgroundColor(0);
        pwdEdit.setContentDescription("360login_accAndpwd_pwd");
        pwdEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);

        pwdEdit.setGravity(Gravity.CENTER_VERTICAL);
        pwdEdit.setSingleLine();
        pwdEdit.setHintTextColor(Color.LTGRAY);
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        pwdEdit
                .setHint(LoginStrings
                        .get(LoginStrings.StringKey.pay_login_user_pwd_hint_tip));
        pwdEdit.setOnKeyListener(keyListener);
        pwdEdit.setPadding(
                NetworkUtil.dip2px(activity, 10.0F), 0,
                NetworkUtil.dip2px(activity, 33.0F), 0);
        pwdEdit.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pwdEdit.initEditorAction();
        pwdEdit.bindEditorAction();
        pwdEdit.setOnEditorActionListener(editorActionListener);
        pwdEdit.initTextChange();
        pwdEdit.bindTextChange();
        // Any change to the password switches the login type to "2" and marks it edited. The
        // fake-password state is dropped only when the user is typing in the focused field, which
        // keeps filler set by code in place.
        pwdEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

                // The tip is hidden only for typing with a name present, so a missing-name error
                // stays visible.
                if (!TextUtils.isEmpty(nameEdit.getText()) && pwdEdit.isFocused()) {
                    hideTip();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Login.setLoginType("2");
                if (!TextUtils.isEmpty(s)) {
                    if (pwdEdit.isFocused()) {
                        clearPwdButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    clearPwdButton.setVisibility(View.GONE);
                }
                pwdEdited = true;
                // 当用户编辑密码时，需要动态切换真/假密码UI
                if (fakePwdUi && pwdEdit.isFocused()) {
                    fakePwdUi = false;
                    loginLogic.clearFakePassword();
                }
            }
        });

        pwsLayout.addView(pwdEdit);

        {
            RelativeLayout.LayoutParams clearPwdParams = new RelativeLayout.LayoutParams(
                    NetworkUtil.dip2px(activity, 34.0F),
                    NetworkUtil.dip2px(activity, 34.0F));
            clearPwdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            clearPwdParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            clearPwdParams.rightMargin = NetworkUtil.dip2px(activity, 4.0F);
            clearPwdButton = new ImageView(context);
            clearPwdButton.setLayoutParams(clearPwdParams);
            clearPwdButton.setImageDrawable(drawableHelper.getDrawable(1073741841));
            clearPwdButton.setOnClickListener(clickListener);
            clearPwdButton.setVisibility(View.GONE);
            clearPwdButton.setPadding(radius, radius, radius, radius);
            pwsLayout.addView(clearPwdButton);
        }

        nameEdit.initFocusChange();
        nameEdit.bindFocusChange();
        // Gaining focus on the name closes the list and clears the tip. Either change records
        // index 1 and adjusts the padding and clear buttons.
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDropDown(false);
                    hideTip();
                }

                inputFocusIndex = 1;

                onNameFocusChanged(hasFocus);
            }
        });

        pwdEdit.initFocusChange();
        pwdEdit.bindFocusChange();
        pwdEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Moving to the password with an empty name shows the missing-credentials tip
                    // straight away.
                    if (TextUtils.isEmpty(nameEdit.getText())) {
                        showErrorTip(LoginStrings.StringKey.pay_username_or_password_null, "");
                    } else {
                        hideTip();
                    }
                }
                inputFocusIndex = 2;
                onPwdFocusChanged(hasFocus);
            }
        });
    }

    /**
     * Returns true when automatic login is allowed and a login method has been set. If the SDK can
     * log in by itself, the remembered account is filled in with the "auto" value, which keeps
     * isMemoryPwd true, and the type is set to "5".
     */
    private boolean shouldAutoLogin() {
        Logger2.debug(TAG, "shouldAutoLogin() start");
        Logger2.debug(TAG, "shouldAutoLogin() isAllowAutoLogin is false则不能自动登录 ，isAllowAutoLogin：" + isAllowAutoLogin());
        if (!isAllowAutoLogin()) {
            return false;
        }

        Logger2.debug(TAG, "shouldAutoLogin() checkAutoLoginByAccountService");
        loginLogic.checkAutoLoginByAccountService(true);

        // 如SDK能处理自动登录,则直接填充账号
        Logger2.debug(TAG, "shouldAutoLogin() checkAutoLoginBySdkSelf");
        if (loginLogic.checkAutoLoginBySdkSelf(true)) {
            Logger2.debug(TAG, "shouldAutoLogin() SDK可以通过自己自动登录");
            setUserNameTextAndPwdTextByStorePwd(loginLogic.getAccount(), "auto");
            Login.setLoginType("5");
            Logger2.debug(TAG, "shouldAutoLogin() Login.setLoginType=" + Login.getLoginType());

        }

        // 没有登录方式时不自动登录
        Logger2.debug(TAG, "shouldAutoLogin() mLoginLogic.getLoginMethodType()=" + loginLogic.getLoginMethodType());
        if (loginLogic.getLoginMethodType() == 0) {
            return false;
        }
        return true;
    }

    /**
     * Builds the card, then every section, then the optional close button, so the button is added
     * last. The error report layout is built once and kept aside.
     */
    private void initLayout() {
        initContentLayout(activity);

        initViews(activity);

        if (showCloseIcon) {
            initCloseButton(activity);
        }

        initErrorReportLayout(activity);
    }

    /**
     * Prepares a "login error report" panel with an IP line, a help message and a confirm button
     * that dismisses reportDialog. It returns early if the panel already exists.
     */
    private void initErrorReportLayout(Context context) {
        if (errorReportLayout != null) return;

        errorReportLayout = new LinearLayout(context);
        errorReportLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        errorReportLayout.setOrientation(LinearLayout.VERTICAL);
        // 0xffffff has a zero alpha byte, so the background is fully transparent.
        errorReportLayout.setBackgroundColor(0xffffff);
        errorReportLayout.setGravity(Gravity.CENTER);

        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtil.dip2px(context, 300.0F), LinearLayout.LayoutParams.WRAP_CONTENT));
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundDrawable(drawableHelper.getDrawable(-1073741784));
        contentLayout.setGravity(Gravity.CENTER);
        int padding = NetworkUtil.dip2px(context, 10.0F);
        contentLayout.setPadding(0, padding, 0, padding);

        TextView titleView = new TextView(context);
        titleView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        titleView.setText("登录异常报告");
        titleView.setTextColor(0xffff7f16);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);

        contentLayout.addView(titleView);

        LinearLayout tipLayout = new LinearLayout(context);
        tipLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tipLayout.setOrientation(LinearLayout.VERTICAL);
        tipLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tipLayout.setPadding(0,
                NetworkUtil.dip2px(activity, 20.0F),
                0,
                NetworkUtil.dip2px(activity, 20.0F));

        ipAddressView = new TextView(context);
        ipAddressView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        ipAddressView.setText("ip地址：127.0.0.1");
        ipAddressView.setTextColor(Color.BLACK);
        ipAddressView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TINY);
        tipLayout.addView(ipAddressView);

        String tipStr = "<html>" + "请将以上IP地址反馈给Demo客服：" + "<br>" + "support@demo.example" + "</html>";
        TextView msgTextView = new TextView(activity);
        msgTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        msgTextView.setPadding(0, NetworkUtil.dip2px(activity, 10.0F), 0, 0);
        msgTextView.setGravity(Gravity.CENTER);
        msgTextView.setText(Html.fromHtml(tipStr));
        msgTextView.setTextColor(Color.BLACK);
        msgTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.TINY);
        tipLayout.addView(msgTextView);
        contentLayout.addView(tipLayout);

        CustButton sureButton = new CustButton(context);
        sureButton.setLayoutParams(new LinearLayout.LayoutParams(NetworkUtil.dip2px(activity, 70.0F), NetworkUtil.dip2px(activity, 40.0F)));
        sureButton.setText("确定");
        sureButton.setTextColor(Color.WHITE);
        sureButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.BUTTON);
        setStateDrawable(sureButton, -1073741778, -1073741778, -1073741778);
        sureButton.initStyle();
        sureButton.bindStyle();
        sureButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorReportLayout != null && errorReportLayout.getParent() != null) {
                    if (reportDialog != null) {
                        reportDialog.dismiss();
                    }
                }
            }
        });
        contentLayout.addView(sureButton);

        errorReportLayout.addView(contentLayout);
    }

    /**
     * Treats the captcha as required only while its row is VISIBLE, which happens after a 5010
     * reply.
     */
    private boolean isSecurityCodeShown() {
        boolean ret = false;
        if (securityCodeMainLayout.getVisibility() == View.VISIBLE) {
            ret = true;
        }

        return ret;

    }

    /**
     * Resets the form for a new session: it hides the captcha row, widens the name padding when
     * accounts exist, and fills in the latest user. When that user has no remembered password
     * ("none"), focus and the keyboard go to the password field. With no users, focus goes to the
     * name and the login type is "2".
     */
    private void initAccountInput() {
        securityCodeMainLayout.setVisibility(View.GONE);
        if (loginLogic.getAccountStore().hasUsers()) {
            clearButtonParams.rightMargin = NetworkUtil.dip2px(activity, 40.0F);
            clearNameButton.setLayoutParams(clearButtonParams);
            clearNameButton.setVisibility(View.VISIBLE);

            nameEdit.setPadding(
                    NetworkUtil.dip2px(activity, 10.0F), 0,
                    NetworkUtil.dip2px(activity, 68.0F), 0);
        }

        showDropDown(false);

        isMemoryPwd = true;
        UserEntry ua = loginLogic.getAccountStore().getLatestUser();
        if (ua != null) {
            String account = ua.getUsername();
            String defaultPwd = ua.getPassword();
            setUserNameTextAndPwdTextByStorePwd(account, defaultPwd);
            if ("none".equals(defaultPwd)) {
                pwdEdit.requestFocus();
                NetworkUtil.showSoftInput(activity, pwdEdit);
            }
        } else {
            nameEdit.requestFocus();
            NetworkUtil.showSoftInput(activity, nameEdit);
            Login.setLoginType("2");
        }
    }

    /**
     * Empties the name, refocuses it with the keyboard, and resets isMemoryPwd to true for the
     * next fill.
     */
    private void clearUserName() {
        nameEdit.setText("");
        nameEdit.requestFocus();
        NetworkUtil.showSoftInput(activity, nameEdit);
        isMemoryPwd = true;
    }

    /**
     * Checkbox for the experience plan with its label. Its saved state comes from LoginPrefs and
     * every toggle is written back. checkContractAccepted requires it to be checked before a
     * button login.
     */
    private LinearLayout createExperienceCheckBox() {
        LinearLayout.LayoutParams checkBoxParams = new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 12.0F),
                NetworkUtil.dip2px(activity, 12.0F));
        LinearLayout checkLout = new LinearLayout(activity);
        checkLout.setOrientation(LinearLayout.HORIZONTAL);
        checkLout.setGravity(Gravity.CENTER_VERTICAL);

        agreeCheckBox = new ImageCheckBox(activity);
        boolean checked = LoginPrefs.isExperienceJoined(activity);
        agreeCheckBox.setChecked(checked);
        agreeCheckBox.setLayoutParams(checkBoxParams);
        agreeCheckBox.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = agreeCheckBox.isChecked();
                LoginPrefs.setExperienceJoined(activity, checked);
            }
        });

        checkLout.addView(agreeCheckBox);

        TextView txtView = new TextView(activity);
        LinearLayout.LayoutParams protocolParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        protocolParams.leftMargin = NetworkUtil.dip2px(activity, 4.0F);

        txtView.setText(LoginStrings
                .get(LoginStrings.StringKey.reg_user_experience_join));
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        txtView.setGravity(Gravity.CENTER_VERTICAL);
        txtView.setTextColor(Color.parseColor("#bababa"));

        txtView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) // 展示用户体验计划说明
            {
                NetworkUtil.showExperiencePlan(activity, launchIntent
                        .getBooleanExtra("screen_orientation", false));
            }
        });
        checkLout.addView(txtView, protocolParams);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        checkLout.setLayoutParams(layoutParams);
        return checkLout;
    }

    /**
     * Places the list just under the arrow: its width is the input block width minus 8dp on each
     * side, and its top margin is the arrow's window y plus its height minus 8dp. Example with 8dp
     * = 16px: input width 600px, arrow at y 300 and 60px tall give width 568px and topMargin
     * 344px.
     */
    private void updateUserListPosition() {
        int horizontalPadding = NetworkUtil.dip2px(activity, 8.0F);
        int inputLayoutWidth = inputLayout.getWidth();
        RelativeLayout.LayoutParams dropDownListLayoutParams = new RelativeLayout.LayoutParams(
                inputLayoutWidth
                        - horizontalPadding
                        * 2,
                LayoutParams.WRAP_CONTENT);

        int[] xy = new int[2];
        dropDownArrow.getLocationInWindow(xy);
        dropDownListLayoutParams.topMargin = xy[1]
                + dropDownArrow
                .getHeight()
                - horizontalPadding;
        dropDownListLayoutParams.leftMargin = horizontalPadding * 2;
        dropDownListLayoutParams.rightMargin = horizontalPadding * 2;
        dropDownListLayoutParams.addRule(
                RelativeLayout.CENTER_HORIZONTAL);
        userListLayout.setLayoutParams(dropDownListLayoutParams);

    }

    /**
     * Example: typing "abc" gives the MD5 of "abc". If the user did not edit the field, the stored
     * value for the current name is returned instead, which may be "none" or "auto" for special
     * accounts.
     */
    private String getDefaultPwd() {
        String defaultPwd = "";
        if (pwdEdited) {
            defaultPwd = getPasswordText();
            defaultPwd = Md5Util.md5(defaultPwd);
        } else {
            String name = getUserName();
            defaultPwd = loginLogic.getAccountStore()
                    .getPassword(name);
        }
        return defaultPwd;
    }

    private String getSecurityCode() {
        Editable code = securityCodeEdit.getText();
        return code.toString();
    }

    /**
     * The password is stored in the login logic first, then the Login is built with isMemoryPwd,
     * the captcha server code and the typed code.
     */
    private Login createLogin() {
        loginLogic.setPassword(getDefaultPwd());
        return loginLogic.createLogin(true, isMemoryPwd, serverCode, getSecurityCode());
    }

    private void hideTip() {
        tipView.setVisibility(View.INVISIBLE);
    }

    /**
     * Reveals the captcha row, loads an image, and moves the done action to the captcha field.
     */
    private void showSecurityCode() {
        securityCodeMainLayout.setVisibility(View.VISIBLE);
        VerifyCodeTask task = new VerifyCodeTask(activity, launchIntent);
        task.request(verifyTaskCallback);

        updateImeOptions(true);
    }

    /**
     * Loads the stored names into the drop-down with the latest user marked. A null list leaves
     * the adapter unchanged.
     */
    private void initDropDownListData() {
        String[] accountList = loginLogic.getAccountStore().getUserNames();
        if (accountList != null) {
            String current = loginLogic.getAccountStore().getLatestUser().getUsername();
            Logger2.debug(TAG, "initDropDownListData = " + current);
            userListAdapter.setItems(accountList, current);
        }
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (loginProgress != null) {
            loginProgress.hide();
        }
    }

    /**
     * Fills in the name, clears the password and any fake state, and logs in with a token through
     * method type 3. The alertError flag is passed to doLogin as the manual-login flag.
     */
    public void loginByToken(String name, String pwd, String serverCode, String loginType, boolean alertError) {
        if (nameEdit != null) {
            nameEdit.setText(name);
        }
        if (pwdEdit != null) {
            pwdEdit.setText("");
            if (fakePwdUi) {
                fakePwdUi = false; // 刷新UI，现实真实密码数据
                loginLogic.clearFakePassword();
            }
        }
        loginLogic.setTokenLogin(new CertConfig.TokenLogin(name, pwd, serverCode));
        loginLogic.setLoginMethodType(3);
        loginLogic.setCurrentAccount(name);
        Login.setLoginType(loginType);

        doLogin(alertError);
    }

    /**
     * Fills in the name and the given password, clears any fake state, and logs in. autoLogin is
     * passed on as doLogin's manual-login flag.
     */
    public void loginByPassword(String name, String pwd, String loginType, boolean autoLogin) {
        if (nameEdit != null) {
            nameEdit.setText(name);
        }
        if (pwdEdit != null) {
            pwdEdit.setText(pwd);
            if (fakePwdUi) {
                fakePwdUi = false; // 刷新UI，现实真实密码数据
                loginLogic.clearFakePassword();
            }
        }
        loginLogic.setCurrentAccount(name);
        Login.setLoginType(loginType);

        doLogin(autoLogin);
    }

    /**
     * Fills in the account with an empty password and logs in, passing needInputPwd as doLogin's
     * manual-login flag.
     */
    public void loginJustAuth(String account, boolean needInputPwd) {
        if (nameEdit != null) {
            nameEdit.setText(account);
        }
        if (pwdEdit != null) {
            pwdEdit.setText("");
            if (fakePwdUi) {
                fakePwdUi = false;
                loginLogic.clearFakePassword();
            }
        }
        loginLogic.setCurrentAccount(account);
        doLogin(needInputPwd);
    }

    /**
     * Entry point once the merged names are available. On the UI thread it builds the layout,
     * fills in the account, and then picks one of three routes: automatic login, the
     * security-service QT login when auto-login is allowed and DisplayUtils reports a safe
     * environment, or normalLogin.
     */
    public void onUserListLoaded(final LinkedList list) {
        loginLogic.setUserList(list);
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                initLayout();
                initAccountInput();

                if (shouldAutoLogin()) {
                    Logger2.debug(TAG, "shouldAutoLogin");
                    doLogin(false);
                    // Set after starting the request so that the first error from this automatic
                    // attempt is not shown in the tip.
                    suppressNextError = true;
                    new LoginFlowReporter(activity, launchIntent)
                            .report("1");
                } else {
                    Logger2.debug(TAG, "shouldAutoLogin else");

                    Logger2.debug(TAG, "shouldAutoLogin else isSafeEnv =" + DisplayUtils.isSafeEnv(activity));
                    Logger2.debug(TAG, "shouldAutoLogin else isSafeEnv =" + DisplayUtils.isSafeEnv(activity));
                    Logger2.debug(TAG, "shouldAutoLogin else isAllowAutoLogin =" + isAllowAutoLogin());

                    if (isAllowAutoLogin() && DisplayUtils.isSafeEnv(activity)) {
                        Logger.log("jw", "safe login......");
                        ActionReporter.report(activity, "360sdk_login_account_login_safe_start");
                        loginController.switchStateWithData(4, null);
                        Logger2.debug(TAG, "SafeSSO.requestQT");
                        // Without a usable service the flow falls back to normalLogin, after the
                        // controller was already switched to state 4.
                        if (!SafeSsoTask.checkValidService(activity)) {
                            Logger2.debug(TAG, "shouldAutoLogin else !SafeSsoTask.checkValidService 不能使用手机卫士登录，使用正常登录");
                            normalLogin();
                        } else {
                            DialogUtil.showStep(activity, "手机卫士服务登录开始", false, "", false, false, true);
                            Logger2.debug(TAG, "手机卫士登录开始了");
                            SafeSsoRequest.requestQt(activity,
                                    new SafeSsoTask.QtCallback() {
                                        @Override
                                        public void onQtResult(int errno, String qid, String qt) {
                                            Logger2.debug(TAG, "[GetQTFromServiceNotify] errNo=" + errno
                                                    + ",account=" + qid);
                                            if (errno == 0) {// 成功则使用帐号登录
                                                DialogUtil.showStep(activity, "手机卫士服务获取QT成功", false, "", true, false, true);
                                                // On success the QT and account id are saved, the id
                                                // is put in the name field, and an automatic login
                                                // of type "5" starts. Any non-zero errno falls back
                                                // to normalLogin.
                                                LoginInfo.parseQt(qt, ";");
                                                loginLogic.saveQt(LoginInfo.getQt(), qid);//存储QT和QID

                                                // 设置QT登录的帐号
                                                nameEdit.setText(qid);
                                                nameEdit.setSelection(qid.length());
                                                isMemoryPwd = true;

                                                Login.setLoginType("5");

                                                doLogin(false);
                                                suppressNextError = true;
                                            } else {// 失败 使用正常登陆
                                                Logger2.debug(TAG, "手机卫士登录失败，使用正常登录");
                                                DialogUtil.showStep(activity, "手机卫士服务登录失败", true, "" + errno, false, false, true);
                                                normalLogin();
                                            }
                                        }
                                    });

                        }
                    } else {
                        normalLogin();
                    }
                }

            }
        });
    }

    /**
     * Shows the panel for a new attempt: it cancels any pending login callback, resets flags,
     * restores focus and applies the show params. If the params carry credentials, loginWithInfo
     * starts a login. The phone registration row is hidden when phone login is unavailable or the
     * switch is off.
     */
    public void showDialog(Map params) {
        Logger2.debug(TAG, "show Entry!");
        cancelLoginCallback();
        resetLoginParams();
        restoreInputFocus();
        setVisibility(View.VISIBLE);
        applyShowParams(params);

        boolean showAutoLoginProgress = loginWithInfo(params, true);

        if (!NetworkUtil.isPhoneLoginAvailable(activity) || !LoginHelper.isQikuSwitchOpen(activity)) {
            hidePhoneRegisterViews();
        }
        if (fakePwdUi) {
            String accountName = nameEdit.getText().toString();
            loginLogic.isFakePasswordAccount(accountName);
        }
        // The manual-UI report is sent only when the params did not start a login.
        if (!showAutoLoginProgress) {
            ActionReporter.report(activity, "360sdk_login_manual_login_ui_show");
        }

    }

    @Override
    public void onResult(boolean readCachedMd5, final Map res) {
        Logger2.debug("check", res.get("result"));
        try {
            JSONObject resultJson = new JSONObject((String) res.get("result"));
            int errno = resultJson.getInt("errno");
            reportSmsRegisterResult(errno);
            if (0 == errno || 1037 == errno) {
                if (0 == errno) {
                    LoginReporter.report(resultJson.toString(), "up_line_sms", activity);
                }
                // getString throws if tmptoken or mobile is missing. The catch then only logs, and
                // no login starts.
                String tmptoken = resultJson.getString("tmptoken");
                String mobile = resultJson.getString("mobile");

                NetworkUtil.hideSoftInput(activity);

                Map userInfo = new HashMap();
                userInfo.put("token_login_account", mobile);
                userInfo.put("token_login_token", tmptoken);
                userInfo.put("login_type", "4");
                userInfo.put("is_local_phone_account", "true");
                loginWithInfo(userInfo, true);
            } else if (9997 != errno) {
                Map extras = new HashMap();
                extras.put("dlgtype", "nophonenum");
                loginController.switchStateWithData(7, extras);

                Map<String, String> reportInfo = new HashMap<String, String>();
                String msg = "";
                try {
                    msg = resultJson.optString("errmsg", "");
                } catch (Exception e) {
                }
                reportInfo.put("login_error_no", errno + "");
                reportInfo.put("login_error_msg", msg);
                reportInfo.put("login_account_type", "phone");
                reportInfo.put("login_is_auto", "false");
                reportInfo.put("lastqid", LoginInfo.getLastQid(activity));
                reportInfo.put("trustAllCer", CertConfig.isTrustAllCert() ? "true" : "false");
                ActionReporter.reportWithParams(activity, "360sdk_login_failed", reportInfo);
            } else {
                Map extras = new HashMap();
                extras.put("dlgtype", "nosim");
                loginController.switchStateWithData(7, extras);

            }

        } catch (JSONException e) {
            Logger2.error(TAG, "onRes error!", e);
        }
    }

    /**
     * Starts a login from a parameter map and returns true if one began. login_name wins over
     * token_login_account, which wins over login_just_doauth. A null map or one with none of these
     * keys returns false. The local-phone and show-progress flags are applied before any login
     * starts.
     */
    public boolean loginWithInfo(Map userInfo, boolean showAutoLoginProgress) {
        if (userInfo == null) {
            return false;
        }

        // 是否为快速注册的手机登录
        String isLocalPhone = (String) userInfo
                .get("is_local_phone_account");
        if (!TextUtils.isEmpty(isLocalPhone)
                && isLocalPhone.equals("true")) {
            loginLogic.setLocalPhoneAccount(true);
        }

        String showProgress = (String) userInfo
                .get("show_auto_login_progress");

        if (!TextUtils.isEmpty(showProgress)
                && showProgress.equals("true")) {
            this.showAutoLoginProgress = true;
        }

        if (userInfo.containsKey("login_name")) {
            if (userInfo.containsKey("login_random_account")
                    && "true".equals(userInfo.get("login_random_account"))) {
                loginLogic
                        .setRandomAccount((String) userInfo
                                .get("login_name"));
            }
            loginByPassword((String) userInfo.get("login_name"),
                    (String) userInfo.get("login_pwd"),
                    (String) userInfo.get("login_type"),
                    showAutoLoginProgress);
            return true;
        }
        if (userInfo.containsKey("token_login_account")) {
            loginByToken((String) userInfo
                            .get("token_login_account"),
                    (String) userInfo
                            .get("token_login_token"),
                    (String) userInfo
                            .get("token_login_new_password"),
                    (String) userInfo.get("login_type"),
                    showAutoLoginProgress);
            return true;
        }
        if (userInfo.containsKey("login_just_doauth")) {
            loginJustAuth((String) userInfo.get("login_account"), true);
            return true;
        }
        return false;
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);

    }

    /**
     * Collapses the list on scroll, because its position comes from window coordinates that
     * scrolling changes.
     */
    public void onScrolled() {
        Logger2.debug(TAG, "onScrolled");
        showDropDown(false);
    }

    /**
     * Starts the flow that builds the form. userNamesCallback then calls onUserListLoaded with the
     * merged names.
     */
    public void loadRemoteNames() {
        lastLoadNamesTime = System.currentTimeMillis();
        loginLogic.loadRemoteNames(userNamesCallback);
    }

    /**
     * Used when no automatic login runs. If neither the account service nor the SDK can log in
     * automatically, and the mode is not account-manager, phone login is available, the alternate
     * SDK is not online and its switch is open, it goes to state 12 with the keyboard hidden.
     * Otherwise it shows the manual form in state 2.
     */
    protected void normalLogin() {
        Logger2.debug(TAG, "normalLogin");

        // 检查帐号服务是否能自动登录
        boolean lbAutoLogin = loginLogic.checkAutoLoginByAccountService(false);
        if (!lbAutoLogin) {
            // 检查SDK自身是否能自动登录
            lbAutoLogin = loginLogic.checkAutoLoginBySdkSelf(false);
        }

        boolean online = PluginStatus.getInstance().isQikuOnline();
        boolean isOpenQikuSwitch = LoginHelper.isQikuSwitchOpen(activity);

        if (!lbAutoLogin && !isAccountManagerMode() && NetworkUtil.isPhoneLoginAvailable(activity) && !online && isOpenQikuSwitch) {
            NetworkUtil.hideSoftInput(activity);
            loginController.switchStateWithData(12, null);
            new LoginFlowReporter(activity, launchIntent).report("2");
        } else {
            loginController.switchStateWithData(2, null);
            new LoginFlowReporter(activity, launchIntent).report("3");
        }
    }

    public boolean isProgressShowing() {
        if (loginProgress != null) {
            return loginProgress.isShowing();
        } else {
            return false;
        }
    }

    /**
     * Reads the name field directly, so it must not be called before initLayout has created it.
     */
    public String getUserName() {
        return nameEdit.getText().toString();
    }

    public void cancelLoginCallback() {
        if (loginCallback != null) {
            loginCallback.cancel();
        }
    }

    /**
     * Replaces the current callback, cancelling the old one so only the latest request's reply
     * reaches onLoginResponse. The per-attempt flags are reset after every reply, cancelled or
     * not.
     */
    public LoginCallback createLoginCallback() {
        if (loginCallback != null) {
            loginCallback.cancel();
        }
        loginCallback = new LoginCallback() {

            @Override
            public void onLoginResult(JSONObject res) {
                if (!isCanceled()) {
                    onLoginResponse(res);
                }
                resetLoginParams();

                // 假密码界面下，帐号不再对应保存的密码时还原为空密码
                if (fakePwdUi) {
                    String fillName = nameEdit.getText().toString();
                    // 二次校验
                    if (!loginLogic.isFakePasswordAccount(fillName)) {
                        fakePwdUi = false; // 刷新UI，现实真实密码数据
                        pwdEdit.setText("");
                    }
                }
            }
        };
        return loginCallback;
    }

    public void refreshExperienceCheckBox() {
        if (agreeCheckBox != null)
            agreeCheckBox.setChecked(LoginPrefs.isExperienceJoined(activity));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        Logger2.debug(TAG, "onLayout");
        showDropDown(false);
    }

    /**
     * Parent that holds the drop-down list. It must be set before onUserListLoaded builds the
     * layout.
     */
    public void setMainLayoutParent(RelativeLayout layout) {
        mainLayoutParent = layout;
    }

    /**
     * Progress view used by doLogin and the SMS registration. It must be set before a manual login
     * or registration starts.
     */
    public void setManualLoginProgress(ManualLoginProgress p) {
        loginProgress = p;
    }
}
