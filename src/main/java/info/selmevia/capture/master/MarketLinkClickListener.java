/*
 * Preference click handler that opens the store details page for a given package. It builds a
 * market: URI, wraps it in a view intent and starts that intent from the settings fragment.
 */
package info.selmevia.capture.master;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

class MarketLinkClickListener implements Preference.OnPreferenceClickListener
{
    final SettingsFragment fragment;

    private final String packageName;

    MarketLinkClickListener(SettingsFragment fragmentArg, String packageNameArg)
    {
        super();

        fragment = fragmentArg;
        packageName = packageNameArg;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        String uri = "market://details?id=" + packageName;

        Uri launchUri = Uri.parse(uri);

        Intent visitStoreIntent = new Intent(Intent.ACTION_VIEW, launchUri);

        // When no installed app takes the intent, the click simply does nothing visible.
        try {
            fragment.startActivity(visitStoreIntent);
        }
        catch(ActivityNotFoundException e)
        {
            // no app can handle market links; ignore
        }

        // Returning false marks the click as not handled, so the preference's default click
        // handling still runs.
        return false;
    }
}
