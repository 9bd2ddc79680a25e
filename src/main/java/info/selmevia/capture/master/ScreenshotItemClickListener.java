/*
 * Responds to a tap on a grid cell by showing a per-file popup menu anchored at the cell's name
 * label. The tapped entry is captured when the menu opens and handed to
 * ScreenshotMenuClickListener, which forwards the chosen action to the fragment.
 */
package info.selmevia.capture.master;

import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.widget.AdapterView;

class ScreenshotItemClickListener implements AdapterView.OnItemClickListener {
    final ScreenshotListFragment fragment;

    ScreenshotItemClickListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        PopupMenu popup = new PopupMenu(fragment.activity, view.findViewById(R.id.fileNameText));
        popup.getMenuInflater().inflate(R.menu.menu_screenshot_item, popup.getMenu());

        final MediaEntry item = fragment.screenshots.get(pos);
        popup.setOnMenuItemClickListener(new ScreenshotMenuClickListener(this, item));

        popup.show();
    }
}
