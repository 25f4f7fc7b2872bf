package com.qihoo.gamecenter.sdk.pay.page;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtils;
import com.qihoo.gamecenter.sdk.pay.helper.BiPayHelper;
import com.qihoo.gamecenter.sdk.pay.util.ActionCallback;
import com.zentero.qcoinpay.QcoinUtil;

/**
 * The screens where a user sets the mobile pay password, or sets a new one in place of a forgotten
 * one: the Q-coin part's password screens. The callback hears the state they end in (man_state
 * 700 when the account has a password, 800 when not), which the pay settings keep.
 */
public class ForgetPwdPage {

    private final Context context;
    private ActionCallback callback;

    public ForgetPwdPage(Context context) {
        this.context = context;
    }

    public void setActionCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /** Opens the screens; fromPay tells that a payment waits for the new password. */
    public void show(boolean fromPay) {
        String caller = fromPay ? "pay_pwd_caller" : "set_pwd_caller";
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent result) {
                context.unregisterReceiver(this);
                int state = result.getIntExtra("man_state", 0);
                if (state == 700 || state == 800) {
                    BiPayHelper.setPwdSwitch(state == 700 ? 1 : 0);
                    PrefsUtils.putInt(context, "pay_pwd_switch", state == 700 ? 1 : 0);
                }
                if (callback != null) {
                    callback.onAction(state, null, result.getExtras());
                }
            }
        };
        IntentFilter filter = new IntentFilter(context.getPackageName() + caller);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        // The Q and T cookies carry a two-character prefix ("Q=", "T=").
        String[] keys = SdkConfig.getAccountKeys();
        QcoinUtil.gotoMobilePwdManage(context, SdkConfig.getAccountId(),
                TextUtils.isEmpty(keys[0]) ? "" : keys[0].substring(2),
                TextUtils.isEmpty(keys[1]) ? "" : keys[1].substring(2),
                BiPayHelper.getPwdSwitch() == 1, caller);
    }
}
