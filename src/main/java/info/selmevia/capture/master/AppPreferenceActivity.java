/*
 * Hosts the settings fragment inside an app-styled screen with an up button, and listens for
 * shared preference changes for as long as the activity exists. The listener registered in
 * onCreate is removed in onDestroy, so setupPreferences must have run before the activity is
 * destroyed. On every pause AppSettings reloads its values, so edits made here reach the rest of
 * the app as soon as the screen loses focus.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

public class AppPreferenceActivity extends AppCompatActivity {

	boolean resultChanged = false;

	/**
	 * Static and overwritten by each newly created instance; setupActionBar and onPause read it.
	 */
	static Context appContext;
	private SharedPreferences prefs;
	private SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = this;
		AppUtils.applyActionBarTheme(appContext, this, true);

		setContentView(R.layout.preference_screen);
		setupPreferences();
		setupActionBar();

		getFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
	}

	private void setupPreferences() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		prefListener = new PreferenceChangeListener(this);
		prefs.registerOnSharedPreferenceChangeListener(prefListener);
	}

	private void setupActionBar() {
		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(true);
			bar.setDisplayHomeAsUpEnabled(true);
			setTitle(appContext.getString(R.string.settings));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon / actionBar home clicked
			finish();
			ret = true;
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppSettings.getInstance(appContext).loadSettings();
		BGService.restoreFloatingPanel();
	}

	@Override
	public void finish() {
		// The caller gets RESULT_OK only if resultChanged was set to true before finishing, and
		// RESULT_CANCELED otherwise.
		if (resultChanged)
			setResult(RESULT_OK);
		else
			setResult(RESULT_CANCELED);
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		BGService.hideFloatingPanel();
	}

	@Override
	protected void onDestroy() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefListener);
		super.onDestroy();
	}

}
