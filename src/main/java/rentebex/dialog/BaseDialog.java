/*
 * Wraps an Android Dialog. inflateLayout measures the screen, inflates the layout, builds a
 * non-cancelable dialog with the SDK style and shows it at once. The find helpers look up and cast
 * views inside contentView, so inflateLayout must run before any of them, because contentView is
 * null until then.
 */
package rentebex.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.utils.SdkUtils;

public class BaseDialog {

	/**
	 * Root of the inflated layout; it is still referenced after dismiss.
	 */
	protected View	contentView;
	/**
	 * Screen size as measured when inflateLayout ran; show() uses the width.
	 */
	protected int	widthPixels;
	protected int	heightPixels;

	private Dialog	dialog;

	/**
	 * Clears the dialog, so a second call does nothing.
	 */
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			this.dialog = null;
		}
	}

	protected BaseDialog inflateLayout(int resId) {
		WindowManager wm = (WindowManager) SdkUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		widthPixels = dm.widthPixels;
		heightPixels = dm.heightPixels;
		contentView = LayoutInflater.from(SdkUtils.getContext()).inflate(resId, null);
		dialog = new Dialog(SdkUtils.getContext(), R.style.AlertDialogStyle);
		// Back presses and outside touches do not close it; only code that calls dismiss does.
		dialog.setCancelable(false);
		dialog.setContentView(contentView);
		// Shown before the caller sets texts or content; those changes apply to a visible dialog.
		show();
		return this;
	}

	// 快速查找各种类型的工具函数
	public Button findButton(int id) {
		return (Button) findViewById(id);
	}

	public ViewGroup findViewGroup(int id) {
		return (ViewGroup) findViewById(id);
	}

	public CheckBox findCheckBox(int id) {
		return (CheckBox) findViewById(id);
	}

	public WebView findWebView(int id) {
		return (WebView) findViewById(id);
	}

	public TextView findTextView(int id) {
		return (TextView) findViewById(id);
	}

	public EditText findEditText(int id) {
		return (EditText) findViewById(id);
	}

	public View findViewById(int id) {
		// Every typed helper goes through here. The result is null for an absent id, and a cast to
		// the wrong type throws ClassCastException.
		return contentView.findViewById(id);
	}

	protected void show() {
		// Hides the navigation bar on show. The listener re-applies fullscreen flags whenever
		// system UI visibility changes: immersive sticky on KitKat and later, low profile before
		// that.
		dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		dialog.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				int uiOptions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE : View.SYSTEM_UI_FLAG_LOW_PROFILE
						| View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
				dialog.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			}
		});
		// The dialog is 85% of the screen width; for example, 1080 px gives 918 px.
		contentView.setLayoutParams(new FrameLayout.LayoutParams((int) (widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		dialog.show();
	}

}
