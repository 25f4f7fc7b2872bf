package rentebex.listener;

import rentebex.dialog.BaseAlertDialog;

/**
 * Clicks on an alert dialog's buttons; returning true lets the dialog dismiss.
 */
public interface DialogButtonListener {

	boolean onCloseClick(BaseAlertDialog dialog);

	boolean onCancelClick(BaseAlertDialog dialog);

}
