/*
 * Clicking the storage bar opens the owning fragment's popup menu with that fragment's context.
 */
package info.selmevia.capture.master;

import android.view.View;

class StorageBarClickListener implements android.view.View.OnClickListener {
    final CaptureListFragment owner;

    StorageBarClickListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        owner.showPopupMenu(owner.context);
    }
}
