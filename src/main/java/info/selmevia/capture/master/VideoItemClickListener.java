/*
 * Opens a per-item action menu when a capture in the list is tapped. The menu is anchored to the
 * row's popup_anchor view, and its choices go to a VideoMenuItemListener bound to the tapped item.
 * While BGService is recording, a toast appears instead, and with an empty or null item list
 * nothing happens.
 */
package info.selmevia.capture.master;

import android.support.v7.widget.PopupMenu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class VideoItemClickListener implements AdapterView.OnItemClickListener {
    final CaptureListFragment owner;

    VideoItemClickListener(CaptureListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (owner.items != null && owner.items.size() > 0) {
            if (!BGService.isRecording()) {
                PopupMenu popup = new PopupMenu(owner.context, view.findViewById(R.id.popup_anchor));
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.capture_list_clicked_menu, popup.getMenu());

                // position indexes owner.items directly, so the list view must be backed by that
                // same list in the same order.
                CaptureItem item = owner.items.get(position);
                popup.setOnMenuItemClickListener(new VideoMenuItemListener(this, item));
                popup.show();
            } else {
                Toast.makeText(owner.context, owner.context.getString(R.string.cant_do_while_recording), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
