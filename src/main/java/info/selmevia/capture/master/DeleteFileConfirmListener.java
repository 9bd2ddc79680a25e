/*
 * Confirm handler for the single-file delete dialog: it keeps the entry chosen from the item menu
 * and, on click, deletes that file and refreshes the fragment's list.
 */
package info.selmevia.capture.master;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class DeleteFileConfirmListener implements DialogInterface.OnClickListener {
    final ScreenshotListFragment fragment;
    private final MediaEntry item;

    DeleteFileConfirmListener(ScreenshotListFragment fragment, MediaEntry item) {
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (AppUtils.isExistingFile(item.path)) {
            File f = new File(item.path);
            // The toast and reload follow only a successful delete; a missing file or a failed
            // delete leaves the grid as it was.
            if (f.delete()) {
                Toast.makeText(fragment.activity, fragment.activity.getString(R.string.delete_successfully), Toast.LENGTH_SHORT).show();
                fragment.reloadFiles();
            }
        }
    }

}
