package info.selmevia.capture.master;

import android.view.View;
import android.widget.AdapterView;

class SizeSelectListener implements AdapterView.OnItemSelectedListener
{
    final CaptureFragment fragment;

    SizeSelectListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Only saves sizes; unlike SecondCamSelectListener it does not apply the second-camera setting.
        fragment.saveSizes();
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
