/*
 * Spinner listener that makes the capture fragment save its settings each time an item is
 * selected. Clearing the selection saves nothing, since onNothingSelected is empty.
 */
package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class RecordSettingSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    RecordSettingSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        fragment.saveSettings();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
