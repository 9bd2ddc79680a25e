/*
 * Settings button handler: opens the screenshot settings activity through the fragment, which does
 * nothing while its context is null.
 */
package info.selmevia.capture.master;

import android.view.View;

class ScreenshotSettingsClickListener implements View.OnClickListener {
    final ScreenshotListFragment fragment;

    ScreenshotSettingsClickListener(ScreenshotListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openSettings(fragment.activity);
    }

}
