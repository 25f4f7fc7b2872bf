/*
 * Builds the payment-password management screen inside an Activity. The constructor adds an empty
 * vertical container and starts loadPwdInfo, which sends the user id and access token from the
 * host Intent to PwdInfoTask behind a wait dialog. The result callback copies the limit and switch
 * values into fields, BiPayHelper and preferences, then calls showPwdManage. showPwdManage
 * registers a PwdResultReceiver and hands off to QcoinUtil.gotoMobilePwdManage; when BiPayHelper
 * reports no password it also adds an entry row that opens ForgetPwdPage. The receiver writes the
 * new password switch back from the broadcast and unregisters itself after the first broadcast it
 * handles.
 */
package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.CallbackRegistry.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.page.ForgetPwdPage;
import com.qihoo.gamecenter.sdk.pay.request.PwdInfoTask;
import com.qihoo.gamecenter.sdk.pay.request.PwdInfoTask.PwdInfo;
import com.qihoo.gamecenter.sdk.pay.res.PayResources;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.support.component.WaitDialog;
import com.zentero.qcoinpay.QcoinUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付密码管理
 */
public class PayPwdManageView extends LinearLayout {

    /**
     * Source of the "qihoo_user_id" and "access_token" extras that loadPwdInfo reads.
     */
    private Intent hostIntent;
    /**
     * Set by casting the constructor's context, so this view must be created with an Activity or
     * the cast throws ClassCastException.
     */
    private Activity activity;

    private PayResources resLoader;
    private ActionCallback btnClickListener;

    /**
     * Starting value that showPwdManage receives, scaled by 100, when the info request fails,
     * because onResult passes this field on either way.
     */
    private long payLimit = 200;
    private LinearLayout rootLayout;
    private LinearLayout infoLayout;
    private PwdInfoTask pwdInfoTask;

    /**
     * Positive limits from the last successful response, each divided by 100; null when the
     * response carried no limits array.
     */
    private List pwdLimits;
    /**
     * Password flag from the server response; showPwdManage only logs it and branches on
     * BiPayHelper.getPwdSwitch() instead.
     */
    private boolean payPwdSwitch;
    private boolean payLimitSwitch;
    /**
     * Non-null while registered; reset to null after unregistering or after a failed registration,
     * which lets registerResultReceiver skip duplicate registrations.
     */
    private PwdResultReceiver resultReceiver;

    /**
     * Account keys from SdkConfig with their first two characters removed; each keeps its previous
     * value when the matching config entry is empty.
     */
    private String accountKeyOne;
    private String accountKeyTwo;

    /**
     * Reached only through this(context) from the public constructor.
     */
    private PayPwdManageView(Context context) {
        super(context);
    }

    /**
     * The fields must be set before initViews, because initViews calls loadPwdInfo, which reads
     * activity and hostIntent.
     */
    public PayPwdManageView(Context context, Intent intent) {
        this(context);
        activity = (Activity) context;
        hostIntent = intent;
        resLoader = PayResources.getInstance(context);
        initViews();
    }

    /**
     * 注册支付密码修改结果的接收者
     */
    private void registerResultReceiver(String filterStr) {
        // Registers at most once: while a receiver is registered, later calls do nothing and their
        // filterStr is ignored. The action is the package name joined directly to filterStr, with
        // no separator.
        if (resultReceiver == null) {
            try {
                IntentFilter filter = new IntentFilter(activity.getPackageName() + filterStr);
                resultReceiver = new PwdResultReceiver();
                // Android 13 and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery
                // to broadcasts from this app and the system.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    activity.registerReceiver(resultReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    activity.registerReceiver(resultReceiver, filter);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Cleared so that a later call can try the registration again.
                resultReceiver = null;
            }
        }
    }

    private void initViews() {
        setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setBackgroundColor(0xfff5f7f4); // 页面底色

        rootLayout = new LinearLayout(activity);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        addView(rootLayout);

        PayLog.debug("PayPwdManageView", "是否设置密码" + BiPayHelper.getPwdSwitch());
        // The network request starts as soon as the view is constructed; nothing is shown in
        // rootLayout until it returns.
        loadPwdInfo();
    }

    /**
     * 注销支付密码修改结果的接收者
     */
    private void unregisterResultReceiver() {
        if (resultReceiver != null) {
            try {
                // The field is cleared only after a successful unregister; if that call throws,
                // the field stays set and later registrations are skipped.
                activity.unregisterReceiver(resultReceiver);
                resultReceiver = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 在没有设置密码的时候添加功能入口
     */
    private void addPwdEntry() {
        // Clears rootLayout first, so repeated calls (for example from the ForgetPwdPage callback)
        // replace the row instead of stacking copies.
        rootLayout.removeAllViews(); // 移除其他控件

        infoLayout = new LinearLayout(activity);
        infoLayout.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        infoLayout.setOrientation(LinearLayout.VERTICAL);

        // 进入页面
        LinearLayout.LayoutParams enterParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dipToPx(activity, 50));
        enterParams.topMargin = DisplayUtils.dipToPx(activity, 10);
        enterParams.leftMargin = DisplayUtils.dipToPx(activity, 25);
        enterParams.rightMargin = DisplayUtils.dipToPx(activity, 25);

        RelativeLayout enterLayout = new RelativeLayout(activity);
        enterLayout.setLayoutParams(enterParams);
        enterLayout.setGravity(Gravity.CENTER_VERTICAL);
        // After ForgetPwdPage reports any action, showPwdManage runs again with the values cached
        // in BiPayHelper. That call registers the receiver if needed, relaunches the QcoinUtil
        // screen and, while no password is set, rebuilds this row.
        enterLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ForgetPwdPage forgetPwdPage = new ForgetPwdPage(activity);
                forgetPwdPage.setActionCallback(new ActionCallback() {
                    @Override
                    public void onAction(int code, View view, Object... extras) {
                        showPwdManage(BiPayHelper.isLimitSwitchOn(), BiPayHelper.getPayLimit());
                    }
                });
                forgetPwdPage.show(false);
            }
        });
        resLoader.setStateBackground(enterLayout, -1073741655, -1073741654, -1073741655);

        // 进入页面 介绍内容
        TextView itemTipView = new TextView(activity);
        itemTipView.setPadding(
                DisplayUtils.dipToPx(activity, 25),
                DisplayUtils.dipToPx(activity, 16),
                DisplayUtils.dipToPx(activity, 25), 0);
        itemTipView.setTextColor(0xff666666);
        itemTipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                DisplayUtils.scaleTextSize(activity, 14));
        itemTipView.setText("用于手机支付的6位数字密码，在使用银行卡和 Nova 币支付时需要验证，提升支付安全性");
        infoLayout.addView(itemTipView);

        RelativeLayout.LayoutParams enterTitleParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        enterTitleParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        enterTitleParams.leftMargin = DisplayUtils.dipToPx(activity, 15);

        TextView enterTitle = new TextView(activity);
        enterTitle.setText("设置手机支付密码");
        enterTitle.setTextColor(0xff000000);
        enterTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16));
        enterLayout.addView(enterTitle, enterTitleParams);

        RelativeLayout.LayoutParams enterIconParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        enterIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        enterIconParams.rightMargin = DisplayUtils.dipToPx(activity, 15);
        TextView enterIconView = new TextView(activity);
        enterIconView.setText(">");
        enterIconView.setTextColor(0xff000000);
        enterIconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DisplayUtils.scaleTextSize(activity, 16));
        enterLayout.addView(enterIconView, enterIconParams);

        infoLayout.addView(enterLayout);
        rootLayout.addView(infoLayout);
    }

    /**
     * 加载支付密码信息
     */
    public void loadPwdInfo() {
        // Modal progress dialog; onResult dismisses it on every result path.
        WaitDialog.INSTANCE.show(activity ,"" + "数据加载,请稍候...");
        String userId = hostIntent.getStringExtra("qihoo_user_id");
        String accessToken = hostIntent.getStringExtra("access_token");
        pwdInfoTask = new PwdInfoTask(activity, new HttpCallback<PwdInfo>() {
            @Override
            public void onResult(int state, String response, PwdInfo info) {
                // A state of 0 with non-null info reaches isSuccess. If isSuccess is false, no
                // toast is shown and the fields keep their previous values, which are then passed
                // to showPwdManage.
                if (state == 0 && info != null) {
                    if(info != null && info.isSuccess()) {
                        // Integer division by 100, so a server value of 12345 becomes 123 here.
                        payLimit = info.getPayLimit() / 100;
                        payLimitSwitch = info.isLimitSwitchOn();
                        payPwdSwitch = info.isPwdSwitchOn();
                        List limitList = null;
                        long[] limits = info.getPayLimits();
                        if(limits != null && limits.length != 0) {
                            limitList = new ArrayList();
                            for(int i=0;i<limits.length;i++) {
                                // Zero and negative entries are dropped, so the list can be empty
                                // but not null when the array has entries.
                                if(limits[i] > 0)
                                    limitList.add(limits[i] / 100);
                            }
                        }
                        pwdLimits = limitList;
                        // 更新金额数据
                        BiPayHelper.setPayLimit((int) info.getPayLimit());
                        BiPayHelper.setLimitSwitch(payLimitSwitch);
                        BiPayHelper.setPwdSwitch(payPwdSwitch ? 1 : 0);
                        PrefsUtils.putBoolean(activity, "pay_pwd_limit_switch", payLimitSwitch); // 缓存信息
                        PrefsUtils.putLong(activity, "pay_pwd_limit", info.getPayLimit()); // 缓存信息
                        PrefsUtils.putInt(activity, "pay_pwd_switch", payPwdSwitch ? 1 : 0);
                    }
                } else {
                    ToastUtils.showWithGravity(activity, ("\u4fe1\u606f\u83b7\u53d6\u5931\u8d25"), 0, 80);
                }
                // Runs on success and on failure. The field is multiplied back by 100 because
                // showPwdManage divides by 100: 500 becomes 50000, which is stored again as 500.
                showPwdManage(payLimitSwitch, payLimit * 100);
                pwdInfoTask = null;
                WaitDialog.INSTANCE.dismiss();
            }
        });
        // The third argument is the current local password switch as text, for example "1".
        pwdInfoTask.execute(new String[]{userId, accessToken, BiPayHelper.getPwdSwitch() + ""});
    }

    /**
     * payLimit uses the same scale as the server amount (divided by 100 here). The method is
     * called both by loadPwdInfo's callback and by the ForgetPwdPage callback.
     */
    public void showPwdManage(boolean payLimitSwitch, long payLimit) {
        PayLog.debug("PayPwdManageView", "是否设置密码" + " mIsSetPwd:" + payPwdSwitch);
        this.payLimitSwitch = payLimitSwitch;
        this.payLimit = payLimit / 100;
        // Expects at least two entries. Each non-empty key must have two or more characters, or
        // substring(2) throws StringIndexOutOfBoundsException.
        String aKeyArray[] = SdkConfig.getAccountKeys();
        if(!TextUtils.isEmpty(aKeyArray[0])) {
            this.accountKeyOne = aKeyArray[0].substring(2);
        }
        if(!TextUtils.isEmpty(aKeyArray[1])) {
            this.accountKeyTwo = aKeyArray[1].substring(2);
        }
        Logger.log("devlog", "has password:" + BiPayHelper.getPwdSwitch());
        // Both branches register the same "mg_is_caller" receiver and open the same QcoinUtil
        // screen; they differ only in the boolean passed and in whether the entry row is added.
        if (BiPayHelper.getPwdSwitch() == 1) { // 有设置密码
            registerResultReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, SdkConfig.getAccountId(),
                    this.accountKeyOne, this.accountKeyTwo, true, "mg_is_caller"); // 支付密码管理
        } else { // 没有设置密码
            registerResultReceiver("mg_is_caller");
            QcoinUtil.gotoMobilePwdManage(activity, SdkConfig.getAccountId(),
                    this.accountKeyOne, this.accountKeyTwo, false, "mg_is_caller"); // 设置支付密码
            addPwdEntry();
        }
    }

    public void setOnBtnClickListener(ActionCallback onBtnClickListener) {
        this.btnClickListener = onBtnClickListener;
    }

    /**
     * Handles a single result broadcast from the QcoinUtil screen, then unregisters itself.
     */
    private class PwdResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the extras without a null check, so the broadcast must carry extras.
            Bundle extras = intent.getExtras();
            String pcErrorCode = extras.getString("pc_error_code");
            String ucErrorCode = extras.getString("uc_error_code");
            String errorMsg = extras.getString("error_msg");
            PayLog.info("PayPwdManageView", "SetResultReceiver mPCErrorCode " + pcErrorCode);
            PayLog.info("PayPwdManageView", "SetResultReceiver mUCErrorCode " + ucErrorCode);
            PayLog.info("PayPwdManageView", "SetResultReceiver mErrorMsg " + errorMsg);
            // A pc_error_code of "1008" skips the state handling and reopens ContainerActivity
            // with action_code 4009911; SINGLE_TOP reuses that Activity if it is already on top.
            if (("1008").equals(pcErrorCode)) {
                Intent intentShow = new Intent();
                intentShow.putExtra("action_code", 4009911);
                intentShow.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentShow.setClassName(
                        activity, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
                activity.startActivity(intentShow);
            } else {
                // A missing man_state reads as 0 and changes nothing; 700 sets the password
                // switch, 800 clears it, and any other value shows a toast.
                int resultState = extras.getInt("man_state"); // 7-00 设置密码;8-00 取消设置密码
                if (0 != resultState) {
                    if (700 == resultState) {
                        BiPayHelper.setPwdSwitch(1);
                        PrefsUtils.putInt(context, "pay_pwd_switch", 1);
                    } else if (800 == resultState) {
                        BiPayHelper.setPwdSwitch(0);
                        PrefsUtils.putInt(context, "pay_pwd_switch", 0);
                    } else {
                        ToastUtils.show(activity, "未知情况");
                    }
                }
            }
            // Runs after every broadcast, including the "1008" path, so a later showPwdManage has
            // to register again.
            unregisterResultReceiver();
        }
    }
}
