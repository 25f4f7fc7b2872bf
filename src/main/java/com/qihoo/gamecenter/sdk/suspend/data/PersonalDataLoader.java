package com.qihoo.gamecenter.sdk.suspend.data;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.suspend.core.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.data.model.PersonalInfo;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatWindowHelper;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * Loads the personal centre's data of a game and a user from the float server. The "new" flags
 * of a good reply become SuspendConfig's red points.
 */
public class PersonalDataLoader extends AsyncTask<String, Void, PersonalInfo> {

    private final Context context;
    private final PersonalDataCallback callback;

    public PersonalDataLoader(Context context, PersonalDataCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void load(String packageName, String user) {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packageName, user == null ? "" : user);
    }

    @Override
    protected PersonalInfo doInBackground(String... args) {
        try {
            JSONObject answer = FloatWindowHelper.fetch("/float/personal?pkg="
                    + URLEncoder.encode(args[0], "UTF-8") + "&user=" + URLEncoder.encode(args[1], "UTF-8"));
            if (answer == null) {
                return null;
            }
            JSONObject data = answer.optJSONObject("data");
            if (answer.optInt("errno", -1) == 0 && data != null) {
                SuspendConfig.getInstance(context).setNewFlags(data.optBoolean("new_paysale"),
                        data.optBoolean("new_system_message"), data.optBoolean("new_service_message"),
                        data.optBoolean("new_gift"));
            }
            return PersonalInfo.parse(answer);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(PersonalInfo info) {
        callback.onResult(info);
    }
}
