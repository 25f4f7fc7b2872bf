package com.qihoo.gamecenter.sdk.support.netdiagnose;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.diagnose.NetDiagnose;
import com.qihoo.gamecenter.sdk.common.util.ToastUtils;

/**
 * Shows the network diagnosis' report (NetDiagnose.MSG_REPORT, its text as obj) on the screen
 * that asked for it.
 */
public class NetDiagnoseHandler extends Handler {

    public NetDiagnoseHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != NetDiagnose.MSG_REPORT) {
            return;
        }
        Activity activity = NetDiagnose.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            ToastUtils.show(activity, String.valueOf(msg.obj));
        }
    }
}
