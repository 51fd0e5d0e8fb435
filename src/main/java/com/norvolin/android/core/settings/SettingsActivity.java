package com.norvolin.android.core.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import com.norvolin.transportation.R;

/**
 * Base of the app's settings screen, a list of headers that each open a preference fragment. The
 * app gives the headers and names the fragments it accepts; the connection settings are shared.
 */
public abstract class SettingsActivity extends PreferenceActivity {

    /**
     * Server address, username and password of the backend, kept in the default shared
     * preferences under R.string.connection_server_address_key, connection_username_key and
     * connection_password_key.
     */
    public static class ConnectionPreferencesFragment extends PreferenceFragment {

        /**
         * The summary shows the value (the password is never shown). The change is always
         * accepted.
         */
        private static final Preference.OnPreferenceChangeListener summaryBindListener = (preference, value) -> {
            preference.setSummary(value.toString());
            return true;
        };

        private void bindSummaryToValue(Preference preference) {
            preference.setOnPreferenceChangeListener(summaryBindListener);
            summaryBindListener.onPreferenceChange(preference,
                    PreferenceManager.getDefaultSharedPreferences(preference.getContext())
                            .getString(preference.getKey(), ""));
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_connection);
            setHasOptionsMenu(false);
            bindSummaryToValue(findPreference(getString(R.string.connection_server_address_key)));
            bindSummaryToValue(findPreference(getString(R.string.connection_username_key)));
        }
    }
}
