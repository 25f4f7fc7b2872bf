package com.qihoo.gamecenter.sdk.support.systemmessage.task;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.util.DisplayUtils;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A request to the message server that runs in the background and answers its listener on the
 * thread that executed it. The request is signed and encrypted like the SDK's other support
 * requests: appid and nonce in the clear, the user's token and the task's values encrypted with
 * a key made for the request, which also decrypts the answer.
 */
public abstract class PendingTask<T> extends AsyncTask<String, Void, T> {
    protected final Context context;
    private final int taskName;
    private final TaskCallbacks.TaskListener<T> listener;
    private String code = null;

    protected PendingTask(Context context, int taskName, TaskCallbacks.TaskListener<T> listener) {
        this.context = context.getApplicationContext();
        this.taskName = taskName;
        this.listener = listener;
    }

    /** Runs in the background; null when the server could not be read. */
    protected abstract T run(String... params);

    @Override
    protected T doInBackground(String... params) {
        try {
            return run(params);
        } catch (Throwable e) {
            Logger.error("PendingTask", "task ", taskName, " error: ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(T result) {
        if (listener != null) {
            listener.onTaskResult(taskName, code, result);
        }
    }

    /**
     * Sends the values (name, value, name, value ...) to url and gives the decrypted answer, or
     * null. The answer's errno becomes the code handed to the listener.
     */
    protected JSONObject request(String url, String... values) {
        List plain = new ArrayList();
        plain.add(new NetworkUtil.NameValuePair2("appid", DisplayUtils.getAppId(context)));
        plain.add(new NetworkUtil.NameValuePair2("nonce", NetworkUtil.createNonce()));
        List secret = new ArrayList();
        secret.add(new NetworkUtil.NameValuePair2("access_token", LoginInfo.getAccessToken()));
        secret.add(new NetworkUtil.NameValuePair2("sdkver", NetworkUtil.getSdkVersion()));
        for (int i = 0; i + 1 < values.length; i += 2) {
            secret.add(new NetworkUtil.NameValuePair2(values[i], values[i + 1]));
        }
        String desKey = NetworkUtil.createDesKey();
        String res = ServerAgent.fetchWithParam(context,
                NetworkUtil.buildUrl(url, plain, secret, secret, desKey), desKey);
        res = NetworkUtil.decrypt(res, desKey);
        Logger.debug("PendingTask", "task ", taskName, " ret = ", res);
        if (res == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(res);
            code = String.valueOf(json.optInt("errno", -1));
            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
