package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class ReloadSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    ReloadSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Only saves sizes; unlike CaptureReloadListener it does not apply the mute setting.
        fragment.saveSizes();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
