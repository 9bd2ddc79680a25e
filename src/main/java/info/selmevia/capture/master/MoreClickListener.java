/*
 * Opens the fragment's overflow popup menu; the fragment attaches it to the whole storage bar
 * rather than to the more button.
 */
package info.selmevia.capture.master;

import android.view.View;

class MoreClickListener implements View.OnClickListener {
    final ScreenshotListFragment fragment;

    MoreClickListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showMoreMenu(fragment.activity);
    }

}
