/*
 * Dispatches the per-file popup menu to the fragment: open, share, paint edit, delete after
 * confirmation, and details. Each action uses the entry captured when the menu was opened, not the
 * current grid position. The fragment is reached through the item click listener that created this
 * object. Handled ids return true; any other id returns false and falls through to the menu's
 * default handling.
 */
package info.selmevia.capture.master;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

class ScreenshotMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ScreenshotItemClickListener itemListener;
    private final MediaEntry item;

    ScreenshotMenuClickListener(ScreenshotItemClickListener itemListener, MediaEntry item) {
        this.itemListener = itemListener;
        this.item = item;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
        case R.id.menu_open_file:
            itemListener.fragment.openFile(item);
            return true;
        case R.id.menu_share_file:
            itemListener.fragment.shareFile(item);
            return true;
        case R.id.menu_finger_paint_edit:
            itemListener.fragment.openPaintEditor(item);
            return true;
        case R.id.menu_delete_file:
            itemListener.fragment.confirmDelete(item);
            return true;
        case R.id.menu_details:
            itemListener.fragment.showDetails(item);
            return true;
        default:
            break;
        }

        return false;
    }
}
