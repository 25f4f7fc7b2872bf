/*
 * Builds an alert with a title and up to two buttons on top of BaseDialog, and lets subclasses
 * supply the body by overriding setupContent. The constructor inflates and shows the layout, sets
 * the button texts and handlers, and calls setupContent last. That call happens inside the super
 * constructor, so subclass fields assigned in their own constructors are still unset at that
 * point.
 */
package rentebex.dialog;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import rentebex.baseframe.kengsdk.R;
import rentebex.listener.DialogButtonListener;
import rentebex.utils.SdkUtils;

public class BaseAlertDialog extends BaseDialog {

	protected String			message;

	/**
	 * A null button text hides that button. The dialog is already showing when these views are
	 * set.
	 */
	protected BaseAlertDialog(String title, String message, String closeText, String cannelText, final DialogButtonListener buttonListener) {
		inflateLayout(R.layout.v2_dialog_alert);
		this.message = message;

		findButton(R.id.cannel).setVisibility(cannelText == null ? View.GONE : View.VISIBLE);
		findButton(R.id.close).setVisibility(closeText == null ? View.GONE : View.VISIBLE);
		findButton(R.id.cannel).setText(cannelText);
		findButton(R.id.close).setText(closeText);
		findTextView(R.id.title).setText(title);

		findButton(R.id.close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener returns true to let the dialog close. A null listener always closes
				// it.
				if (buttonListener == null || buttonListener.onCloseClick(BaseAlertDialog.this)) {
					dismiss();
				}
			}
		});
		findButton(R.id.cannel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (buttonListener == null || buttonListener.onCancelClick(BaseAlertDialog.this)) {
					dismiss();
				}
			}
		});
		// Runs after message is stored, because the default body displays it.
		setupContent();// 设置主要的UI内容
	}

	public static BaseAlertDialog create(final String title, final String message, String closeText, String cannelText, DialogButtonListener buttonListener) {
		return new BaseAlertDialog(title, message, closeText, cannelText, buttonListener);
	}

	public static BaseAlertDialog createOkDialog(final String title, final String message) {
		return new BaseAlertDialog(title, message, "确定", null, null);
	}

	/**
	 * Despite the name, only the close button can appear; a null closeText gives a dialog with no
	 * visible buttons.
	 */
	public static BaseAlertDialog createWithCancel(final String title, final String message, String closeText) {
		return new BaseAlertDialog(title, message, closeText, null, null);
	}

	protected void setupContent() {
		TextView tv = new TextView(SdkUtils.getContext());
		// The box must be a LinearLayout in the layout, or this cast throws.
		LinearLayout viewGroup = (LinearLayout) findViewById(R.id.box);
		viewGroup.addView(tv);

		tv.setTextColor(0xff4d4d4d);
		tv.setTextSize(14);
		tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		tv.setText(message);

	}

}
