/*
 * An alert whose body is a single text field, with message shown as the field's hint rather than
 * as text. Button listeners can read the input via findEditText(R.id.edit).
 */
package rentebex.dialog;

import android.view.LayoutInflater;

import rentebex.baseframe.kengsdk.R;
import rentebex.listener.DialogButtonListener;
import rentebex.utils.SdkUtils;

public class InputDialog extends BaseAlertDialog {

	protected InputDialog(String title, String message, String closeText, String cannelText, DialogButtonListener buttonListener) {
		super(title, message, closeText, cannelText, buttonListener);
	}

	public static InputDialog create2(final String title, final String message, String closeText, String cannelText, DialogButtonListener buttonListener) {
		return new InputDialog(title, message, closeText, cannelText, buttonListener);
	}

	@Override
	protected void setupContent() {
		// Replaces the default body, so message never appears as a text line.
		LayoutInflater.from(SdkUtils.getContext()).inflate(R.layout.v2_inputone, findViewGroup(R.id.box));
		findEditText(R.id.edit).setHint(message);
	}

}
