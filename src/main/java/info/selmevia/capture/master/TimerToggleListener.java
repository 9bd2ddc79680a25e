/*
 * Timer switch handler: the checked state turns the floating text on or off in settings, after
 * which BGService refreshes the timer view and the fragment updates which controls are enabled.
 */
package info.selmevia.capture.master;

import android.widget.CompoundButton;

class TimerToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CaptureFragment fragment;

    TimerToggleListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b)
    {
        AppSettings appSettings = AppSettings.getInstance(fragment.context);
        appSettings.setEnableFloatingText1(b);
        BGService.updateTimerView(fragment.context);
        fragment.updateEnabledState();
    }
}
