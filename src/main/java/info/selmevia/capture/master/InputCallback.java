/*
 * Receives the text typed for the floating text and stores it only when it is not blank. In every
 * case it then refreshes the timer view and the fragment's enabled state.
 */
package info.selmevia.capture.master;

class InputCallback extends ResultFunction<Void, String>
{
    final CaptureFragment fragment;

    InputCallback(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public Void apply(String input)
    {
        if(!input.trim().equals(""))
        {
            AppSettings appSettings = AppSettings.getInstance(fragment.context);
            appSettings.setFloatingText1(input);
        }

        BGService.updateTimerView(fragment.context);
        fragment.updateEnabledState();

        return null;
    }
}
