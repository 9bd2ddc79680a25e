/*
 * Spinner listener that turns the chosen font family name into a typeface. Only when that lookup
 * succeeds does it store the name as the floating text font, refresh the service's timer view and
 * update the fragment's enabled state.
 */
package info.selmevia.capture.master;

import android.graphics.Typeface;
import android.view.View;
import android.widget.AdapterView;

class FontSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    FontSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        String fontFamilyName = adapterView.getItemAtPosition(i).toString();
        Typeface typeface = AppUtils.resolveTypeface(fragment.context, fontFamilyName);

        // A name that resolves to no typeface leaves the settings and all views untouched.
        if (typeface != null)
        {
            AppSettings appSettings = AppSettings.getInstance(fragment.context);
            appSettings.setFloatingText1FontFamily(fontFamilyName);
            BGService.updateTimerView(fragment.context);
            fragment.updateEnabledState();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
