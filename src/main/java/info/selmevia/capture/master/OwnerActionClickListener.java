package info.selmevia.capture.master;

import android.view.View;

/**
 * Any click opens the owner's popup menu with the owner's context.
 */
class OwnerActionClickListener implements android.view.View.OnClickListener {
    final CaptureListFragment owner;

    OwnerActionClickListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View paramView) {
        owner.showPopupMenu(owner.context);
    }
}
