/*
 * Spinner listener for the second-camera choice: any selection saves the fragment's sizes and has
 * BGService apply the second-camera setting, while clearing the selection does nothing.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class SecondCamSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    SecondCamSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Sizes are saved before the second-camera setting is applied with the fragment's context.
        fragment.saveSizes();

        BGService.applySecondCamSetting(fragment.context);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
