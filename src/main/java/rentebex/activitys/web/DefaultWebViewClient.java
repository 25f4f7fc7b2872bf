package rentebex.activitys.web;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * Keeps the pages a WebView opens in that WebView.
 */
public class DefaultWebViewClient extends WebViewClient {

	/**
	 * The Activity that shows the page; null in a dialog.
	 */
	protected Activity	activity;

	public DefaultWebViewClient(Activity activity) {
		this.activity = activity;
	}

}
