/*
 * Reset button handler for the capture fragment: it asks the fragment to show its reset dialog,
 * then refreshes which controls are enabled.
 */
package info.selmevia.capture.master;

import android.view.View;

class ResetClickListener implements View.OnClickListener
{
    final CaptureFragment fragment;

    ResetClickListener(CaptureFragment fragmentArg)
    {
        super();
        fragment = fragmentArg;
    }

    @Override
    public void onClick(View view)
    {
        // updateEnabledState runs as soon as showResetDialog returns.
        fragment.showResetDialog();
        fragment.updateEnabledState();
    }
}
