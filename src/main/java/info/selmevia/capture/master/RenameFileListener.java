package info.selmevia.capture.master;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * OK button of the rename dialog: renames the video to the typed name plus ".mp4" in the same
 * folder, then calls the callback. A blank name, or a name that another file already has, renames
 * nothing.
 */
class RenameFileListener implements DialogInterface.OnClickListener {
	private final EditText editText;
	private final String filePath;
	private final Context context;
	private final Callable<Void> callback;

	RenameFileListener(EditText editText, String filePath, Context context, Callable<Void> callback) {
		this.editText = editText;
		this.filePath = filePath;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String name = editText.getText().toString().trim();
		File file = new File(filePath);
		File target = new File(file.getParentFile(), name + ".mp4");
		if (!name.equals("") && !target.exists() && file.renameTo(target)) {
			try {
				callback.call();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		dialog.dismiss();
	}
}
