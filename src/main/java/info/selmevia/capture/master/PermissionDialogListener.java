package info.selmevia.capture.master;

import android.content.DialogInterface;

/**
 * The button of the one-time help dialog on how to stop a recording; it closes the dialog.
 */
class PermissionDialogListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
