package com.zentero.qcoinpay;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.config.PayConfig;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaManAct;
import com.zentero.qcoinpay.utils.PPUtils;

/**
 * The Q-coin pay part's entry: its settings (where its packed resources are, which servers it
 * talks to) and the flows the SDK opens: binding a mobile, the mobile pay password.
 */
public class QcoinUtil {

    private static String resFullPath = null;
    private static boolean debugUrl = false;

    /** The asset path of the part's packed resources. */
    public static void setResFullPath(String path) {
        resFullPath = path;
    }

    /** Whether the part talks to its test servers. */
    public static void setDebugUrl(boolean debug) {
        debugUrl = debug;
    }

    public static boolean isDebugUrl() {
        return debugUrl;
    }

    /**
     * Binds a mobile number to the signed-in account (its id and Q and T cookies) through the
     * account server: the number is typed (or given), a code is sent to it and checked. The end
     * is broadcast to the package name + caller with "bind_state".
     */
    public static void bindPhoneNunmber(Context context, String qid, String qCookie, String tCookie,
            String caller, String bindLabel, String smsLabel, String phoneNum) {
        setAccount(qid, qCookie, tCookie);
        Intent intent = flow(context, BindMobileSmsAct.class.getName(), false, caller);
        intent.putExtra("if_uc_code", "Y");
        intent.putExtra("if_set_password", false);
        intent.putExtra("bind_mobile_label", bindLabel);
        intent.putExtra("bind_mobile_sms_label", smsLabel);
        intent.putExtra("phone_num", phoneNum);
        context.startActivity(intent);
    }

    /**
     * Opens the mobile pay password screen for an account (id, Q and T cookies) that has one or
     * not; its state is broadcast to the package name + caller with "man_state" when it closes.
     */
    public static void gotoMobilePwdManage(Context context, String accountId, String qCookie,
            String tCookie, boolean hasPwd, String caller) {
        setAccount(accountId, qCookie, tCookie);
        PayConfig.userId = accountId;
        PayConfig.accessToken = qCookie;
        PayConfig.appKey = tCookie;
        PayConfig.hasMobilePwd = hasPwd ? "Y" : "N";
        Intent intent = flow(context, MimaManAct.class.getName(), false, caller);
        intent.putExtra("man_caller", caller);
        context.startActivity(intent);
    }

    /**
     * Sets (or, ifReset, resets) the mobile pay password of the session's account: a code sent to
     * the account's mobile is checked, then the password is typed twice. The end is broadcast to
     * the package name + caller with "set_state".
     */
    public static void setMobilePwd(Context context, String userId, String token, String key,
            boolean ifReset, String caller, String invoker) {
        Intent intent = flow(context, BindMobileSmsAct.class.getName(), ifReset, caller);
        intent.putExtra("if_set_password", true);
        context.startActivity(intent);
    }

    /** Changes the mobile pay password: the old one is checked first. */
    public static void gotoMobilePwdConfirm(Context context, String qid, String qCookie,
            String tCookie, String caller) {
        Intent intent = flow(context, "com.zentero.qcoinpay.main.MimaConfirmAct", true, caller);
        intent.putExtra("qid", qid);
        intent.putExtra("qcookie", qCookie);
        intent.putExtra("tcookie", tCookie);
        context.startActivity(intent);
    }

    private static void setAccount(String qid, String qCookie, String tCookie) {
        QcoinSession.Account.qid = qid;
        QcoinSession.Account.qCookie = qCookie;
        QcoinSession.Account.tCookie = tCookie;
    }

    private static Intent flow(Context context, String page, boolean reset, String caller) {
        int tag = PPUtils.nextCounter();
        Intent intent = new Intent(context, QcoinActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("pagetype", page);
        intent.putExtra("start_tag", tag);
        intent.putExtra("set_mp_process_model", new SetMPProcessModel(reset ? "Y" : "N", caller, tag, "N"));
        return intent;
    }
}
