/*
 * Shows or hides the service's floating panel. The panel is shown only when the shortcut setting
 * is on and the requested state is visible; any other case hides it.
 */
package info.selmevia.capture.master;

import android.view.View;

class OverlayVisibilityRunnable implements Runnable
{
    private final boolean visible;

    OverlayVisibilityRunnable(boolean visibleArg)
    {
        super();
        visible = visibleArg;
    }

    @Override
    public void run()
    {
        if(BGService.floatingPanel != null)
        {
            if(AppSettings.floatingButtonShortCut && visible)
            {
                BGService.floatingPanel.setVisibility(View.VISIBLE);
            }
            else
            {
                // GONE is used rather than INVISIBLE, so the hidden panel takes no layout space.
                BGService.floatingPanel.setVisibility(View.GONE);
            }

            BGService.floatingPanel.invalidate();
        }
    }
}
