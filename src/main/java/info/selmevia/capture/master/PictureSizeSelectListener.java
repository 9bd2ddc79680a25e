/*
 * Saves the picture size each time the settings list's selection changes by calling
 * saveSelectedSize on the settings fragment; losing the selection does nothing.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class PictureSizeSelectListener implements AdapterView.OnItemSelectedListener {
    final ScreenshotSettingFragment fragment;

    PictureSizeSelectListener(ScreenshotSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.saveSelectedSize();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

}
