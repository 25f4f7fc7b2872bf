package com.qihoo.gamecenter.sdk.common.diagnose;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.qihoo.gamecenter.sdk.common.config.SdkConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpTransport;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtils;

/**
 * The network diagnosis a player starts from a screen: whether the device has a network and
 * whether the SDK's server answers. The report goes to the handler the SDK set (Matrix2:
 * NetDiagnoseHandler) as Message MSG_REPORT with the report's text as obj, for it to show on
 * getActivity(), the screen that asked; then the callback is told.
 */
public class NetDiagnose {

    public static final int MSG_REPORT = 1;

    private static final NetDiagnose INSTANCE = new NetDiagnose();

    private Handler handler;
    private Activity activity;

    public static NetDiagnose getInstance() {
        return INSTANCE;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /** The screen the running diagnosis was started from. */
    public Activity getActivity() {
        return activity;
    }

    public void start(final Activity activity, final DiagnoseConfig config,
            final DiagnoseCallback callback) {
        this.activity = activity;
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean network = NetworkUtils.isNetworkAvailable(activity);
                boolean server = network
                        && new HttpTransport().get(SdkConfig.getServerUrl() + "/") != null;
                final String report = config.scene + ": network " + (network ? "ok" : "none")
                        + ", server " + (server ? "ok" : "unreachable");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    NetDiagnose.this.activity = activity;
                                }
                            });
                            handler.sendMessage(Message.obtain(handler, MSG_REPORT, report));
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (NetDiagnose.this.activity == activity) {
                                        NetDiagnose.this.activity = null;
                                    }
                                }
                            });
                        }
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
            }
        }).start();
    }
}
