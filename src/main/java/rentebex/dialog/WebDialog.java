/*
 * An alert whose body is a WebView showing a URL; showWeb gives a single "确定" button. setupContent
 * builds the WebView during the super constructor, before url is set, so the page loads in this
 * constructor after super returns.
 */
package rentebex.dialog;

import android.view.LayoutInflater;
import android.webkit.WebView;

import rentebex.activitys.web.DefaultWebChromeClient;
import rentebex.activitys.web.DefaultWebViewClient;
import rentebex.baseframe.kengsdk.R;
import rentebex.listener.DialogButtonListener;
import rentebex.utils.SdkUtils;

public class WebDialog extends BaseAlertDialog {

	private String	url;

	private WebDialog(String url,String title, String closeText, String cannelText, DialogButtonListener buttonListener) {
		// Message is null because the web view replaces the text body.
		super(title,null, closeText, cannelText, buttonListener);
		this.url = url;
		// Must come after super, since the WebView only exists once setupContent has run.
		findWebView(R.id.webview).loadUrl(this.url);
	}

	public static WebDialog showWeb(String url,String title) {
		return create3(url,title, "确定", null, null);
	}

	public static WebDialog create3(String url,final String title, String closeText, String cannelText, DialogButtonListener buttonListener) {
		return new WebDialog(url,title, closeText, cannelText, buttonListener);
	}

	@Override
	protected void setupContent() {
		LayoutInflater.from(SdkUtils.getContext()).inflate(R.layout.v2_webview, findViewGroup(R.id.box));
		WebView wv = findWebView(R.id.webview);

		//放大、缩小
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setSupportZoom(true);
		// Wide viewport plus overview mode scale the page to fit the view's width.
		wv.getSettings().setUseWideViewPort(true);
		wv.getSettings().setLoadWithOverviewMode(true);
		wv.setWebChromeClient(new DefaultWebChromeClient(null));
		wv.setWebViewClient(new DefaultWebViewClient(null));
		// Stops pages loaded from file URLs from reaching content from any origin.
		wv.getSettings().setAllowUniversalAccessFromFileURLs(false);
	}


}
