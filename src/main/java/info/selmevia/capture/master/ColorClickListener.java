/*
 * Click listener that sends every click to its capture fragment, which then opens its color
 * picker.
 */
package info.selmevia.capture.master;

import android.view.View;

class ColorClickListener implements View.OnClickListener
{
    final CaptureFragment fragment;

    ColorClickListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onClick(View view)
    {
        fragment.showColorPicker();
    }
}
