/*
 * Serves JavaScript calls from a WebView page that lists games and tasks. It opens games, the game
 * union app, the app store or the browser, reports install state back to the page, and copies text
 * to the clipboard. Calls through the JavaScript interface arrive off the UI thread, so most
 * handlers parse the JSON argument and then post the work to the WebView's handler. doTaskCallback
 * sends download-type tasks through checkDownloadGameunion, which either returns a usable game
 * union package or starts its download and returns null. All launching goes through
 * AppLaunchHelper and NetworkChecker.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.util.ToastUtils;
import com.qihoo.gamecenter.sdk.login.plugin.state.PluginStatus;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardHelper;

import org.json.JSONObject;

public class SDKUserCenterJsHandler {
    private static final String TAG = "SDKUserCenterJsHandler";
    private WebView mWebView;

    public SDKUserCenterJsHandler(WebView webView) {
        this.mWebView = webView;
    }

    /**
     * Pushes a status string into the page by loading a javascript: URL on the WebView's thread.
     * The page call sits in a try block so that a page without window.updateStatus raises no
     * script error.
     */
    private void callJSUpdateStatus(final String status) {
        Logger.d(TAG, "callJSUpdateStatus: ", status);
        if (this.mWebView != null) {
            this.mWebView.post(new Runnable() {
                @Override
                public void run() {
                    String jsCode = "window.updateStatus(\"" + status + "\")";
                    String loadUrlStr = "javascript:try{" + jsCode + "}catch(e){}";
                    Logger.d(SDKUserCenterJsHandler.TAG, "notify url: ", loadUrlStr);
                    try {
                        SDKUserCenterJsHandler.this.mWebView.loadUrl(loadUrlStr);
                    } catch (Throwable exp) {
                        exp.printStackTrace();
                        Logger.e(SDKUserCenterJsHandler.TAG, "notify load url error: ", exp);
                    }
                }
            });
        }
    }

    /**
     * Returns a game union package only if it is installed and supports tasks. When none is
     * installed, it starts a download, using the app store if available and otherwise the browser
     * with downloadUrl, and returns null. When the installed one is too old, it shows noSupportTip
     * and returns null.
     */
    private String checkDownloadGameunion(Context context, String downloadUrl, String noSupportTip) {
        String gameUnionPkg = null;
        if (PluginStatus.getInstance().isEnabled()) {
            gameUnionPkg = NetworkChecker.getQikuGameUnionPackageName();
            if (!NetworkChecker.isAppInstalled(context, gameUnionPkg)) {
                gameUnionPkg = null;
            }
        }
        if (TextUtils.isEmpty(gameUnionPkg)) {
            String localPkg = NetworkChecker.getGameUnionPackageName();
            if (NetworkChecker.isAppInstalled(context, localPkg)) {
                gameUnionPkg = localPkg;
            }
        }
        if (TextUtils.isEmpty(gameUnionPkg)) {
            if (!downloadGameUnionInAppStore(this.mWebView.getContext())) {
                downloadGameUnionInBrowser(this.mWebView.getContext(), downloadUrl);
            }
        } else if (!isGameUnionSupportTask(context, gameUnionPkg)) {
            ToastUtils.showToast(this.mWebView.getContext(), noSupportTip);
            gameUnionPkg = null;
        }
        Logger.d(TAG, "checkDownloadGameunion: ", gameUnionPkg);
        return gameUnionPkg;
    }

    private void doOpenGameunion(String gameUnionPkg) {
        try {
            NetworkChecker.launchApp(this.mWebView.getContext(), gameUnionPkg);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Opens the game union app's detail page for apkId, with the run_down extra set to 1.
     */
    private void doGameTaskInGameunion(String gameUnionPkg, String apkId) {
        try {
            Intent intent = new Intent(gameUnionPkg + ".gamedetailactivity.open");
            ComponentName name = new ComponentName(gameUnionPkg, gameUnionPkg + ".activity.detailtab.detailmainactivity.GameDetailMianActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(name);
            intent.putExtra("soft_id", "");
            intent.putExtra("apkid", apkId);
            intent.putExtra("run_down", 1);
            NetworkChecker.setupIntent(this.mWebView.getContext(), intent, gameUnionPkg);
            this.mWebView.getContext().startActivity(intent);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Asks the app store to open the game union package that fits the plugin state, the same
     * Qiku-or-local choice used when checking installs.
     */
    private boolean downloadGameUnionInAppStore(Context context) {
        if (!AppLaunchHelper.isAppStoreAvailable(context)) {
            return false;
        }
        AppLaunchHelper.openAppInfoInAppStore(context, PluginStatus.getInstance().isEnabled() ? NetworkChecker.getQikuGameUnionPackageName() : NetworkChecker.getGameUnionPackageName(), true, 107);
        return true;
    }

    private boolean downloadGameUnionInBrowser(Context context, String downloadUrl) {
        if (AppLaunchHelper.canOpenUrl(context, downloadUrl)) {
            return AppLaunchHelper.openUrlInBrowser(context, downloadUrl);
        }
        return false;
    }

    /**
     * Rejects version codes below 30501 and exactly 40001. For example, 30500 and 40001 give
     * false, while 30501 and 40002 give true.
     */
    private boolean isGameUnionSupportTask(Context context, String pkg) {
        int version = NetworkChecker.getAppVersionCode(context, pkg);
        if (version < 30501 || version == 40001) {
            return false;
        }
        return true;
    }

    @JavascriptInterface
    public void downloadForGameUnion(String jsonString) {
        Logger.d(TAG, "downloadForGameUnion: ", jsonString);
        if (this.mWebView == null) {
            return;
        }
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // Missing keys become empty strings rather than errors, so the fallbacks below run
                // with empty values.
                final String apkId = jsonObj.optString("apkid", "");
                final String downloadUrl = jsonObj.optString("mgame_down_url", "");
                this.mWebView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The apkid is checked as a package name. Fallback order: launch the
                        // installed app, then the game union page, then the app store, then the
                        // browser with the page's download URL.
                        if (NetworkChecker.isAppInstalled(SDKUserCenterJsHandler.this.mWebView.getContext(), apkId)) {
                            NetworkChecker.launchApp(SDKUserCenterJsHandler.this.mWebView.getContext(), apkId);
                            return;
                        }
                        if (!AppLaunchHelper.openGamePageInGameUnion(SDKUserCenterJsHandler.this.mWebView.getContext(), apkId, true)) {
                            if (AppLaunchHelper.isAppStoreAvailable(SDKUserCenterJsHandler.this.mWebView.getContext())) {
                                AppLaunchHelper.openAppInfoInAppStore(SDKUserCenterJsHandler.this.mWebView.getContext(), apkId, true, 107);
                            } else {
                                AppLaunchHelper.openUrlInBrowser(SDKUserCenterJsHandler.this.mWebView.getContext(), downloadUrl);
                            }
                        }
                    }
                });
            } catch (Throwable exp) {
                exp.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void notifyAppinfoCallback(String jsonString) {
        Logger.d(TAG, "notifyAppinfoCallback: ", jsonString);
        if (this.mWebView == null) {
            return;
        }
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                // Says nothing back to the page when the app is neither this host app nor
                // installed.
                String apkId = new JSONObject(jsonString).optString("apkid", "");
                if (!TextUtils.isEmpty(apkId)) {
                    if (apkId.equals(this.mWebView.getContext().getPackageName())) {
                        callJSUpdateStatus("current");
                    } else if (NetworkChecker.isAppInstalled(this.mWebView.getContext(), apkId)) {
                        callJSUpdateStatus("installed");
                    }
                }
            } catch (Throwable exp) {
                exp.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void doTaskCallback(String jsonString) {
        Logger.d(TAG, "dotaskCallback: ", jsonString);
        if (this.mWebView == null) {
            return;
        }
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObj = new JSONObject(jsonString);
                // getString throws when "type" is missing, so the catch below ends the call and
                // nothing is posted.
                final String type = jsonObj.getString("type");
                final String pname = jsonObj.optString("pname", "");
                final String downloadUrl = jsonObj.optString("mgame_down_url", "");
                final String noSupportTip = jsonObj.optString("no_support_tip", "");
                this.mWebView.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // The four download-style types all take the same path, and
                        // doDownloadGameTask separates signin by type.
                        if ("signin".equals(type)) {
                            doDownloadGameTask();
                        } else if ("download_app".equals(type)) {
                            doDownloadGameTask();
                        } else if ("update_app".equals(type)) {
                            doDownloadGameTask();
                        } else if ("open_app".equals(type)) {
                            doDownloadGameTask();
                        } else if (("loginapp_first".equals(type) || "loginapp_accum".equals(type) || "payapp_first".equals(type) || "payapp_accum".equals(type)) && !TextUtils.isEmpty(pname)) {
                            doOpenGame();
                        }
                    }

                    // Stops when checkDownloadGameunion returned null, since it has already
                    // started a download or shown the unsupported tip. A signin task or an empty
                    // pname opens the game union app itself; any other task opens the game's
                    // detail page in it.
                    private void doDownloadGameTask() {
                        String gameUnionPkg = SDKUserCenterJsHandler.this.checkDownloadGameunion(SDKUserCenterJsHandler.this.mWebView.getContext(), downloadUrl, noSupportTip);
                        if (!TextUtils.isEmpty(gameUnionPkg)) {
                            if ("signin".equals(type) || TextUtils.isEmpty(pname)) {
                                SDKUserCenterJsHandler.this.doOpenGameunion(gameUnionPkg);
                            } else {
                                SDKUserCenterJsHandler.this.doGameTaskInGameunion(gameUnionPkg, pname);
                            }
                        }
                    }

                    private void doOpenGame() {
                        // Does nothing when the target is the host app itself. Otherwise it uses
                        // the same fallback chain as downloadForGameUnion.
                        if (!pname.equals(SDKUserCenterJsHandler.this.mWebView.getContext().getPackageName())) {
                            if (NetworkChecker.isAppInstalled(SDKUserCenterJsHandler.this.mWebView.getContext(), pname)) {
                                NetworkChecker.launchApp(SDKUserCenterJsHandler.this.mWebView.getContext(), pname);
                                return;
                            }
                            if (!AppLaunchHelper.openGamePageInGameUnion(SDKUserCenterJsHandler.this.mWebView.getContext(), pname, true)) {
                                if (AppLaunchHelper.isAppStoreAvailable(SDKUserCenterJsHandler.this.mWebView.getContext())) {
                                    AppLaunchHelper.openAppInfoInAppStore(SDKUserCenterJsHandler.this.mWebView.getContext(), pname, true, 107);
                                } else {
                                    AppLaunchHelper.openUrlInBrowser(SDKUserCenterJsHandler.this.mWebView.getContext(), downloadUrl);
                                }
                            }
                        }
                    }
                });
            } catch (Throwable exp) {
                exp.printStackTrace();
            }
        }
    }

    /**
     * Runs on whatever thread the bridge calls it on, and shows a success or failure toast
     * depending on what ClipboardHelper returns.
     */
    @JavascriptInterface
    public void setClipBoard(String content) {
        Context context = null;
        String toastString = null;
        if (ClipboardHelper.copyToClipboard(this.mWebView.getContext(), content)) {
            context = this.mWebView.getContext();
            toastString = "复制成功！";
        } else {
            context = this.mWebView.getContext();
            toastString = "复制失败！";
        }
        ToastUtils.showToast(context, toastString);
    }
}
