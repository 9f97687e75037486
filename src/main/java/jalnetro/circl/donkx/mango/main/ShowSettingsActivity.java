package jalnetro.circl.donkx.mango.main;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import jalnetro.circl.donkx.R;

/**
 * The settings screen: result limit, grid columns, web home and full-screen options, kept in the
 * default SharedPreferences that PrefsStore reads.
 */
public class ShowSettingsActivity extends PreferenceActivity {
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
