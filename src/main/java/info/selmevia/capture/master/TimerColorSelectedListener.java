/*
 * Color picker listener that stores the chosen color as hex text for the floating text. It then
 * refreshes the service's timer view and the capture fragment's enabled state so both show the new
 * color.
 */
package info.selmevia.capture.master;

import it.gmariotti.android.example.colorpicker.calendarstock.ColorPickerSwatch;

class TimerColorSelectedListener implements ColorPickerSwatch.OnColorSelectedListener
{
    final CaptureFragment fragment;

    TimerColorSelectedListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onColorSelected(int color)
    {
        String hexColor = AppUtils.toHexColor(color);
        AppSettings appSettings = AppSettings.getInstance(fragment.context);
        appSettings.setFloatingText1Color(hexColor);
        BGService.updateTimerView(fragment.context);
        fragment.updateEnabledState();
    }
}
