/*
 * Dispatches the overflow menu to the fragment: settings opens the settings screen and delete-all
 * shows its confirmation dialog.
 */
package info.selmevia.capture.master;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

class MoreMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final ScreenshotListFragment fragment;

    MoreMenuClickListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_settings:
            fragment.openSettings(fragment.activity);
            return true;
        case R.id.menu_delete_all:
            fragment.confirmDeleteAll();
            return true;
        default:
            break;
        }

        // Unknown item ids return false, so the menu applies its default handling.
        return false;
    }

}
