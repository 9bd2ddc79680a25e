/*
 * Obtains screen-capture consent through the MediaProjection prompt and then has BGService show
 * the floating panel. If BGService already holds permission, the main activity opens instead. A
 * result under request code 0 either re-shows the panel on refusal or stores the grant in
 * BGService.
 */
package info.selmevia.capture.master;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RequestCaptureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        // request screen capture
        requestScreenCapture();
    }

    private void requestScreenCapture() {
        if (!BGService.hasScreenshotPermission()) {
            // initProjectionManager runs first because projectionManager is read on the next line.
            BGService.initProjectionManager(this);
            Intent captureIntent = BGService.projectionManager.createScreenCaptureIntent();
            this.startActivityForResult(captureIntent, 0);
        } else {
            AppUtils.startMainActivity(this);
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {

            if (resultCode != Activity.RESULT_OK) {
                BGService.postPanelVisibility(true);
                // nothing granted
                finish();
                return;
            }

            // keep the granted capture permission for later use
            BGService.resultCode = resultCode;
            BGService.screenshotResultData = data;
            // The same granted intent is kept for both screenshot and recording use.
            BGService.recordResultData = data;
            BGService.showFloatingPanel(this);
        }
        finish();
    }
}
