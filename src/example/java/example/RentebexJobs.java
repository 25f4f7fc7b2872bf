package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import java.util.Map;

import rentebex.baseframe.kengsdk.R;
import rentebex.dialog.AuthDialog;
import rentebex.dialog.BaseAlertDialog;
import rentebex.dialog.InputDialog;
import rentebex.dialog.WebDialog;
import rentebex.listener.AuthListener;
import rentebex.listener.DialogButtonListener;
import rentebex.utils.SdkUtils;
import stubs.server.StubServer;

/** Jobs of the bundled dialogs (rentebex): real-name, alert, input and web dialogs. */
final class RentebexJobs {

    static void addTo(Map<String, ExampleActivity.Job> jobs) {
        jobs.put("auth-dialog", game -> {
            SdkUtils.setContext(game);
            manifestSetting(game, "KENGSDK_SERVER_URL", StubServer.start().url());
            AuthDialog dialog = new AuthDialog(new AuthListener() {
                @Override
                public void onEnterGame() {
                    game.answer("onEnterGame");
                }

                @Override
                public void onVerified() {
                    game.answer("onVerified");
                }
            });
            game.print("shown: " + dialog.findTextView(R.id.title).getText());
            dialog.findEditText(R.id.authname_edit).setText("张三");
            dialog.findEditText(R.id.authid_edit).setText("11010519491231002X");
            dialog.findCheckBox(R.id.cheakbox).performClick();
            dialog.findButton(R.id.close).performClick();
        });
        jobs.put("alert-dialog", game -> {
            SdkUtils.setContext(game);
            BaseAlertDialog dialog = BaseAlertDialog.create("提示", "确定退出游戏吗？", "确定", "取消", buttons(game, null));
            game.print("shown: " + dialog.findTextView(R.id.title).getText());
            dialog.findButton(R.id.close).performClick();
        });
        jobs.put("input-dialog", game -> {
            SdkUtils.setContext(game);
            InputDialog dialog = InputDialog.create2("昵称", "请输入昵称", "确定", "取消", buttons(game, R.id.edit));
            dialog.findEditText(R.id.edit).setText("玩家一");
            dialog.findButton(R.id.close).performClick();
        });
        jobs.put("web-dialog", game -> {
            SdkUtils.setContext(game);
            WebDialog dialog = WebDialog.showWeb("file:///android_asset/sxk_public.html", "用户协议");
            game.answer("loaded " + dialog.findWebView(R.id.webview).getUrl());
        });
    }

    /** Answers which button was pressed, with the text of the input {@code edit} if given. */
    private static DialogButtonListener buttons(ExampleActivity game, Integer edit) {
        return new DialogButtonListener() {
            @Override
            public boolean onCloseClick(BaseAlertDialog dialog) {
                game.answer("close" + (edit == null ? "" : ": " + dialog.findEditText(edit).getText()));
                return true;
            }

            @Override
            public boolean onCancelClick(BaseAlertDialog dialog) {
                game.answer("cancel");
                return true;
            }
        };
    }

    /** A setting as a game writes it in its manifest: {@code <meta-data android:name android:value>}. */
    private static void manifestSetting(ExampleActivity game, String key, String value) {
        ApplicationInfo info = shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).applicationInfo;
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        info.metaData.putString(key, value);
    }
}
