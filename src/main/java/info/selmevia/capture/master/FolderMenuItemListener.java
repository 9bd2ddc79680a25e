/*
 * Handles clicks in the folder popup menu. One item opens settings and another asks to confirm
 * deleting everything, but only while BGService reports no recording; during a recording a short
 * toast refuses the request instead.
 */
package info.selmevia.capture.master;

import android.view.MenuItem;
import android.widget.Toast;

class FolderMenuItemListener implements android.support.v7.widget.PopupMenu.OnMenuItemClickListener {
    final CaptureListFragment owner;

    FolderMenuItemListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.capure_view_settings:
                owner.openSettings(owner.context);
                return true;
            case R.id.capure_view_menu_delete_all:
                if (!BGService.isRecording()) {
                    owner.confirmDeleteAll();
                } else {
                    Toast.makeText(owner.context, owner.context.getString(R.string.cant_do_while_recording), Toast.LENGTH_SHORT).show();
                }
                return true;
            default:
                // Returning false for an unknown id leaves the click unconsumed, so other handlers
                // can still process it.
                return false;
        }
    }
}
