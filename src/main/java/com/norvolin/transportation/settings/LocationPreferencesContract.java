/*
 * Pairs a presenter that binds preference summaries with a view that is told about missing
 * credentials.
 */
package com.norvolin.transportation.settings;

import android.preference.Preference;

public interface LocationPreferencesContract {
    interface Presenter {
        void setPreferenceValueBindListener(Preference preference);
    }

    interface View {
        void notifyMissingCredentials();
    }
}
