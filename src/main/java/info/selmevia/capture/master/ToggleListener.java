package info.selmevia.capture.master;

import android.widget.CompoundButton;

class ToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CaptureFragment fragment;

    ToggleListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        AppSettings appSettings = AppSettings.getInstance(fragment.context);
        appSettings.setFloatingText1Shadow(b);
        BGService.updateTimerView(fragment.context);
        fragment.updateEnabledState();
    }
}
