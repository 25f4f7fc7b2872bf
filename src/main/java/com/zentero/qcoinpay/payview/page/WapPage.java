package com.zentero.qcoinpay.payview.page;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zentero.framework.LogUtil;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.WapAct;

/**
 * A web page inside the pay flow, with an object of the given class (a WapAct.JavaScriptCallback)
 * open to its JavaScript under the given name.
 */
public class WapPage extends BasePage {

    private final WebView webView;

    public WapPage(QcoinActivity activity, WapAct act) {
        super(activity, "", act);
        webView = new WebView(activity);
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void initPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
            }
        });
    }

    public void loadUrl(String url, String jsObj, String jsObjName) {
        addJavascript(jsObj, jsObjName, null);
        webView.loadUrl(url);
    }

    /** As loadUrl; the JavaScript object gets the flow's model and its screen. */
    public void loadUrlWithParam(String url, String jsObj, String jsObjName, SetMPProcessModel model,
            WapAct act) {
        addJavascript(jsObj, jsObjName, new Object[] { model, act });
        webView.loadUrl(url);
    }

    private void addJavascript(String className, String name, Object param) {
        if (TextUtils.isEmpty(className) || TextUtils.isEmpty(name)) {
            return;
        }
        try {
            Class<?> type = Class.forName(className);
            Object object = param == null
                    ? type.getConstructor(Activity.class).newInstance(activity)
                    : type.getConstructor(Activity.class, Object.class).newInstance(activity, param);
            webView.addJavascriptInterface(object, name);
        } catch (Exception e) {
            LogUtil.error("WapPage", "no javascript object " + className, e);
        }
    }

    /** Goes back in the page's history; false when there is none. */
    public boolean tryGoBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
