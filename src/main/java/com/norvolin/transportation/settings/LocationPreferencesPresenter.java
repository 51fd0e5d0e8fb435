/*
 * Keeps each list preference's summary showing the label of its chosen value. The summary is
 * updated on every change and once at binding time when a value is already stored.
 */
package com.norvolin.transportation.settings;

import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

public class LocationPreferencesPresenter implements LocationPreferencesContract.Presenter {

    /**
     * One listener is shared by all instances. findIndexOfValue gives -1 for a value that is not
     * among the entry values, and the summary is then cleared. Returning true lets the new value
     * be stored, and preferences that are not lists pass through unchanged.
     */
    private static Preference.OnPreferenceChangeListener preferenceValueBindListener = (preference, value) -> {
        if (preference instanceof ListPreference) {
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(value.toString());
            preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

        }
        return true;
    };

    @Override
    public void setPreferenceValueBindListener(Preference preference) {
        preference.setOnPreferenceChangeListener(preferenceValueBindListener);

        String previouslySetValue = PreferenceManager.getDefaultSharedPreferences(
                preference.getContext())
                .getString(preference.getKey(), "");

        // An empty stored value skips the first update, so the summary stays as it was until the
        // user changes the value.
        if (previouslySetValue != null && previouslySetValue.length() > 0) {
            preferenceValueBindListener.onPreferenceChange(preference,
                    previouslySetValue);
        }
    }
}
