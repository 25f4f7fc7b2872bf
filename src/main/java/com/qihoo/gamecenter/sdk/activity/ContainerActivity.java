package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityControlHost;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackIdStore;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.TraceLogger;
import com.qihoo.gamecenter.sdk.social.dispatch.SocialDispatcher;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * The host Activity of every SDK screen. It reads the function code from its intent (or from a
 * "params" JSON extra), lets SocialDispatcher run the screen's module, and then hands its
 * lifecycle to the control the module set. Results go to the callback stored under the intent's
 * callback_id.
 */
public class ContainerActivity extends Activity implements ActivityHost, ActivityControlHost {

    private BaseActivityControl control = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        readParams(intent);
        int functionCode = intent.getIntExtra("function_code", 0);
        intent.putExtra("has_saved_instance_state", savedInstanceState != null);
        // The module runs first: it requests window features and sets the control.
        new SocialDispatcher().startOutSDK(this, functionCode, intent);
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        }
    }

    /**
     * {"screen_orientation": true|false or 2 for landscape, "params": {"function_code": .., ...}}:
     * the orientation and each inner value become extras of the intent.
     */
    private static void readParams(Intent intent) {
        String params = intent.getStringExtra("params");
        if (TextUtils.isEmpty(params)) {
            return;
        }
        try {
            JSONObject json = new JSONObject(params);
            Object orientation = json.opt("screen_orientation");
            if (orientation instanceof Boolean) {
                intent.putExtra("screen_orientation", (Boolean) orientation);
            } else if (orientation instanceof Integer) {
                intent.putExtra("screen_orientation",
                        (Integer) orientation == Configuration.ORIENTATION_LANDSCAPE);
            }
            JSONObject inner = json.optJSONObject("params");
            if (inner == null) {
                return;
            }
            Iterator<String> keys = inner.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = inner.get(key);
                if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) value);
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, (Boolean) value);
                } else {
                    intent.putExtra(key, String.valueOf(value));
                }
            }
        } catch (JSONException e) {
            TraceLogger.error("ContainerActivity", "params error: ", e);
        }
    }

    @Override
    public void setActivityControl(BaseActivityControl control) {
        this.control = control;
    }

    @Override
    public void execCallback(String result) {
        IDispatcherCallback callback = CallbackIdStore.get(
                getIntent().getLongExtra("callback_id", 0L));
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (control != null) {
            control.onDestroyControl();
        }
    }

    @Override
    public void onBackPressed() {
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (control != null) {
            control.onNewIntentControl(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
        }
    }
}
