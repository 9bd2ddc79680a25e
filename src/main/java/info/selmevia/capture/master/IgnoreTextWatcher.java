package info.selmevia.capture.master;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Text box watcher of the dialogs in AppUtils; it ignores every change.
 */
class IgnoreTextWatcher implements TextWatcher {

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
