/*
 * Click handler on the floating menu's video button: it hides the menu and starts
 * CaptureVideoIntentService to record.
 */
package info.selmevia.capture.master;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class CaptureVideoClickListener implements View.OnClickListener {
    final FloatingMenuView floatingMenu;

    CaptureVideoClickListener(FloatingMenuView floatingMenuView) {
        floatingMenu = floatingMenuView;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while a picture or a recording is in progress.
        if (BGService.isImageCapturing() || BGService.isRecording()) return;

        floatingMenu.setVisibility(View.GONE);

        // Without screenshot permission outside the main activity only a warning toast is shown;
        // the service is still started.
        if (!BGService.mainActivityInFront) {
            if (!BGService.hasScreenshotPermission()) {
                Toast.makeText(floatingMenu.context, floatingMenu.context.getString(R.string.err_msg_no_root),
                        Toast.LENGTH_SHORT).show();
            }
        }

        Intent service = new Intent(floatingMenu.context, CaptureVideoIntentService.class);
        floatingMenu.context.startService(service);
    }
}
