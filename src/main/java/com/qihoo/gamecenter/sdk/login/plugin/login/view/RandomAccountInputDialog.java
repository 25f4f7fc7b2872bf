package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings;
import com.qihoo.gamecenter.sdk.login.plugin.LoginStrings.StringKey;
import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.server.ServerAgent;
import com.qihoo.gamecenter.sdk.login.plugin.util.IntentParams;
import com.qihoo.gamecenter.sdk.login.plugin.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeCallback;
import com.qihoo.gamecenter.sdk.login.plugin.verify.VerifyCodeTask;
import com.qihoo.gamecenter.sdk.support.theme.ThemeManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Quick login (state 15): the server makes a random account once the picture code is typed, and
 * the login goes on with it as a guest account (login_random_account).
 */
public class RandomAccountInputDialog extends LinearLayout implements LoginView {

    private final Activity activity;
    private final Intent intent;
    private final LoginListener listener;
    private final ImageView codeImage;
    private final EditText codeEdit;
    private final TextView tipView;
    private ManualLoginProgress progress;
    private Bitmap codeBitmap;
    private String codeToken = "";

    public RandomAccountInputDialog(Activity activity, Intent intent, LoginListener listener) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.listener = listener;
        setOrientation(VERTICAL);
        int padding = NetworkUtil.dip2px(activity, 16.0F);
        setPadding(padding, padding, padding, padding);
        setLayoutParams(new LinearLayout.LayoutParams(NetworkUtil.dip2px(activity, 320.0F), -2));
        ThemeManager.getInstance(activity).setBackground(this, -1073741784);

        TextView title = new TextView(activity);
        title.setText("快速登录");
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.LARGE);
        addView(title);

        tipView = new TextView(activity);
        tipView.setTextColor(0xFFEA8372);
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TextSizes.SMALL);
        addView(tipView);

        LinearLayout codeRow = new LinearLayout(activity);
        codeEdit = new EditText(activity);
        codeEdit.setHint(LoginStrings.get(StringKey.pay_security_code_hint_tip));
        codeEdit.setSingleLine();
        codeRow.addView(codeEdit, new LinearLayout.LayoutParams(0, -2, 1));
        codeImage = new ImageView(activity);
        codeImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCode();
            }
        });
        codeRow.addView(codeImage, new LinearLayout.LayoutParams(
                NetworkUtil.dip2px(activity, 94.0F), NetworkUtil.dip2px(activity, 34.0F)));
        addView(codeRow, new LinearLayout.LayoutParams(-1, -2));

        Button submit = new Button(activity);
        submit.setText(LoginStrings.get(StringKey.reg_start_game));
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        addView(submit, new LinearLayout.LayoutParams(-1, -2));
    }

    private void loadCode() {
        new VerifyCodeTask(activity, intent).request(new VerifyCodeCallback() {
            @Override
            public void onComplete(String errmsg, Context context) {
                try {
                    JSONObject json = new JSONObject(getData());
                    codeToken = json.optString("sc", "");
                    byte[] bytes = Base64.decode(json.optString("bitmap", ""), Base64.DEFAULT);
                    releaseBitmap();
                    codeBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    codeImage.setImageBitmap(codeBitmap);
                } catch (Exception e) {
                    tipView.setText(LoginStrings.get(StringKey.io_exception));
                }
            }
        });
    }

    private void submit() {
        if (!NetworkUtil.checkNetwork(activity,
                LoginStrings.get(StringKey.network_not_connected), null)) {
            return;
        }
        NetworkUtil.hideSoftInput(activity);
        progress.show(LoginStrings.get(StringKey.reg_account_process));
        String url = ErrorMessages.apiUrl(activity, "CommonAccount.registerRandom", "vc",
                codeEdit.getText().toString(), "sc", codeToken, "src",
                IntentParams.fromIntent(intent));
        ServerAgent.fetchAsync(activity, url, new ServerAgent.ReplyListener() {
            @Override
            public void onReply(String reply) {
                progress.hide();
                try {
                    JSONObject json = new JSONObject(reply);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("errno", -1) == 0 && data != null) {
                        Map<String, String> login = new HashMap<String, String>();
                        login.put("login_name", data.optString("username"));
                        login.put("login_pwd", data.optString("password"));
                        login.put("login_type", "1");
                        login.put("login_random_account", "true");
                        listener.switchStateWithData(2, login);
                        return;
                    }
                    tipView.setText(json.optString("errmsg", ""));
                    codeEdit.setText("");
                    loadCode();
                } catch (Exception e) {
                    tipView.setText(LoginStrings.get(StringKey.io_exception));
                }
            }
        });
    }

    /** Shows the dialog with a new picture code and the input focused. */
    public void showAndFocus(Map params) {
        setVisibility(View.VISIBLE);
        tipView.setText("");
        codeEdit.setText("");
        codeEdit.requestFocus();
        loadCode();
    }

    public boolean isProgressShowing() {
        return progress != null && progress.isShowing();
    }

    public void releaseBitmap() {
        codeImage.setImageBitmap(null);
        if (codeBitmap != null) {
            codeBitmap.recycle();
            codeBitmap = null;
        }
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    @Override
    public void hide() {
        setVisibility(View.GONE);
        if (progress != null) {
            progress.hide();
        }
    }

    @Override
    public void show() {
        setVisibility(View.VISIBLE);
    }
}
