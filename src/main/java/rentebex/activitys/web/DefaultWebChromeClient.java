package rentebex.activitys.web;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * Lets a WebView's pages run their scripts' dialogs and progress.
 */
public class DefaultWebChromeClient extends WebChromeClient {

	/**
	 * The Activity that shows the page; null in a dialog.
	 */
	protected Activity	activity;

	public DefaultWebChromeClient(Activity activity) {
		this.activity = activity;
	}

}
