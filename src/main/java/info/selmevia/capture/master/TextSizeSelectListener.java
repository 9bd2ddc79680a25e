/*
 * Spinner listener for the floating text size: the chosen entry is parsed and saved as the size in
 * sp, then the timer view and the fragment's enabled controls are refreshed.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class TextSizeSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    TextSizeSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {

        try
        {
            // Reads spinnerTextSize's selection, not the adapterView passed in. For example,
            // "12" stores 12, while a non-numeric entry falls back to 10.
            int size = Integer.parseInt(fragment.spinnerTextSize.getSelectedItem().toString());
            AppSettings appSettings = AppSettings.getInstance(fragment.context);
            appSettings.setFloatingText1SizeSp(size);
        }
        catch(NumberFormatException ex)
        {
            ex.printStackTrace();
            AppSettings appSettings = AppSettings.getInstance(fragment.context);
            appSettings.setFloatingText1SizeSp(10);
        }

        // Runs after either branch, so the view is refreshed whether the parsed size or the
        // fallback was stored.
        BGService.updateTimerView(fragment.context);
        fragment.updateEnabledState();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
