/*
 * A launch step that shows no UI. onCreate stores display metrics in AppSettings, starts BGService
 * with a "startbyuser" extra, and finishes at once. Before starting the service it sets the static
 * started flag and writes "exit" as false to the default shared preferences.
 */
package info.selmevia.capture.master;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

public class StartActivity extends Activity {
    public static boolean started = false;
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // read intent data
        readIntentData();

        // display
        initDisplay();

        // start background service
        startBackgroundService();

        StartActivity.this.finish();
    }

    private void readIntentData(){
        Intent intent = getIntent();
        if (intent != null){
            intent.getData();
        }
    }

    private void startBackgroundService(){
        StartActivity.started = true;

        // init preference
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("exit", false);
        // commit() writes synchronously, so "exit" is already false on disk when the service is
        // started below.
        editor.commit();

        // start the background service
        Intent i = new Intent();
        i.putExtra("startbyuser", true);
        i.setClass(this, BGService.class);
        startService(i);
    }

    private void initDisplay(){
        storeDisplayMetrics();
    }

    /**
     * Get display metrics
     */
    private void storeDisplayMetrics() {
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics gives the size available to apps, which may leave out system bars. It follows
        // the current orientation, so width and height are swapped when launched in landscape.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        AppSettings.getInstance(StartActivity.this).setScreenDensityNum(metrics.densityDpi);

        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        AppSettings.getInstance(StartActivity.this).setWidthPixelNum(width);
        AppSettings.getInstance(StartActivity.this).setHeightPixelNum(height);
    }
}
