package com.qihoo.gamecenter.sdk.login.plugin.register.rapid;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.LoginReporter;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The register screen (function code 259): the title bar over the account form. A registered
 * account goes back to the login that opened it as result 101 with login_name, login_pwd and
 * login_type; the title bar's back closes the screen.
 */
public class RegisterMainLayout extends LinearLayout {

    /** A register form. */
    public interface OperationExtra {
        View getView();

        void clearInputs();

        void focusName();
    }

    /**
     * The register request's answer: "http_error_code" "0" when the server answered, "result"
     * its JSON text.
     */
    public interface ResultCallback {
        void onResult(boolean status, Map result);
    }

    /** What the title bar and the form ask of this layout. */
    public interface OperationListener {
        /**
         * "to_back_by_titlebar": close, or with a list (name, password, login type, qid) of a
         * registered account go back to the login with it; "to_view_protocal": show the html.
         */
        void onOperation(String operation, Object data, Object extra);

        void onRegister(String account, String password, String verifyCode, String verifyToken,
                ResultCallback callback);
    }

    private final Activity activity;
    private final Intent intent;
    private final RegisterName registerName;
    private WebView protocolView;

    private final OperationListener operationListener = new OperationListener() {
        @Override
        public void onOperation(String operation, Object data, Object extra) {
            if ("to_back_by_titlebar".equals(operation)) {
                if (data instanceof List) {
                    List params = (List) data;
                    Intent result = new Intent();
                    result.putExtra("login_name", (String) params.get(0));
                    result.putExtra("login_pwd", (String) params.get(1));
                    result.putExtra("login_type", (String) params.get(2));
                    activity.setResult(101, result);
                }
                activity.finish();
            } else if ("to_view_protocal".equals(operation)) {
                showProtocol((String) data);
            }
        }

        @Override
        public void onRegister(String account, String password, String verifyCode,
                String verifyToken, final ResultCallback callback) {
            String url = ErrorMessages.apiUrl(activity, "CommonAccount.register", "account",
                    account, "password", password, "type",
                    LoginReporter.isEmail(account) ? "6" : "1", "vc", verifyCode, "sc",
                    verifyToken, "src", IntentParams.fromIntent(intent));
            ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
                @Override
                public void onReply(String reply) {
                    Map<String, String> result = new HashMap<String, String>();
                    result.put("http_error_code", reply == null ? "-1" : "0");
                    result.put("result", reply);
                    callback.onResult(reply != null, result);
                }
            });
        }
    };

    public RegisterMainLayout(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        setOrientation(VERTICAL);
        ThemeManager.getInstance(activity).setBackground(this, -1073741784);

        RegisterTitleBar titleBar = new RegisterTitleBar(activity, "page_title_reg");
        titleBar.setOperationListener(operationListener);
        addView(titleBar, new LinearLayout.LayoutParams(-1, -2));

        registerName = new RegisterName(activity, IntentParams.getCallerPackage(intent),
                !intent.getBooleanExtra("screen_orientation", true));
        registerName.setOperationListener(operationListener);
        String name = intent.getStringExtra("register_name");
        if (!TextUtils.isEmpty(name)) {
            registerName.setAccount(name);
        }
        addView(registerName, new LinearLayout.LayoutParams(-1, -2));
    }

    private void showProtocol(String html) {
        protocolView = new WebView(activity);
        protocolView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        registerName.setVisibility(View.GONE);
        addView(protocolView, new LinearLayout.LayoutParams(-1, -2));
    }

    /** Back closes the protocol first; otherwise the screen's own back closes it. */
    public boolean handleBack() {
        if (protocolView == null) {
            return false;
        }
        removeView(protocolView);
        protocolView.destroy();
        protocolView = null;
        registerName.setVisibility(View.VISIBLE);
        return true;
    }
}
