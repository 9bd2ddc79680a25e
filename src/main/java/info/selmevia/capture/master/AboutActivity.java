/*
 * Shows an about screen with the app's version name and a clickable license entry whose text joins
 * the bundled license.txt asset with the Google Play services open-source notice. The version is
 * loaded before initViews because that is where it is copied into the view. onResume calls
 * BGService.hideFloatingPanel and onPause calls restoreFloatingPanel, so the two calls pair up
 * around each visible period.
 */
package info.selmevia.capture.master;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class AboutActivity extends AppCompatActivity {

	private Context context = this;

	private TextView versionView;
	private TextView licenseView;

	/**
	 * Starts empty and is reset to empty if the package lookup throws, so the version view then
	 * shows nothing.
	 */
	private String versionName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppUtils.applyActionBarTheme(context, this, true);

		loadVersionName();
		initViews();
		
		setupActionBar();
	}

	private void initViews() {
		setContentView(R.layout.activity_about);

		versionView = (TextView) findViewById(R.id.about_version);
		licenseView = (TextView) findViewById(R.id.about_license);
		versionView.setText(versionName);

		// Objects.toString turns a null notice into an empty string, so that side never adds the
		// word "null" to the text.
		String license = readLicense() + "\n\n" + Objects.toString(GooglePlayServicesUtil.getOpenSourceSoftwareLicenseInfo(context), "");

		AppUtils.bindClickAction(licenseView, context.getString(R.string.about_license), license, context, 13);
	}

	private String readLicense() {
		String content = "";
		try {
			// The asset is copied into memory one byte at a time; if a read fails part way, the
			// bytes read so far are still returned, and if the open fails the result is the empty
			// string.
			InputStream is = context.getAssets().open("license.txt");
			final ByteArrayOutputStream os = new ByteArrayOutputStream();
			try {
				int c;
				while ((c = is.read()) != -1)
					os.write(c);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Decodes the collected bytes with the platform default charset.
			content = os.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return content;
	}

	private void loadVersionName() {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			versionName = "";
		}
	}

	private void setupActionBar() {
		final ActionBar bar = getSupportActionBar();
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		setTitle(context.getString(R.string.action_about));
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
	protected void onResume() {
		super.onResume();
		BGService.hideFloatingPanel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		BGService.restoreFloatingPanel();
	}
}
