/*
 * Shadow switch handler: the new checked state is stored as the floating text's shadow setting,
 * then BGService redraws the timer view and the fragment refreshes its enabled controls.
 */
package info.selmevia.capture.master;

import android.widget.CompoundButton;

class ShadowToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final CaptureFragment fragment;

    ShadowToggleListener(CaptureFragment fragmentArg)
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
