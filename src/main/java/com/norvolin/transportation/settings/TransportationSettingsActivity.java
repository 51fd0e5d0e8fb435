/*
 * Shows a settings screen whose headers come from an XML resource and whose fragments edit UI
 * features and default locations. The UI-features fragment keeps two switches consistent: turning
 * the cargo manifest on forces the vehicle ID query on, and turning the query off forces the
 * manifest off. The default-location fragment starts TransportationFetchService with a result
 * receiver when both stored network credentials are non-empty. When that receiver finishes, the
 * fragment reads the stored location list, clears saved pick-up or drop-off choices that no longer
 * match, and fills both list preferences. isValidFragment limits which fragment classes the
 * activity will host.
 */
package com.norvolin.transportation.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;
import android.widget.Toast;

import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelper;
import com.norvolin.android.core.helpers.network.settings.NetworkSettingsHelperFactory;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.android.core.settings.SettingsActivity;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.source.remote.TransportationFetchService;

import timber.log.Timber;

import java.util.List;

public class TransportationSettingsActivity extends SettingsActivity {
    public static class UIFeaturesPreferenceFragment extends PreferenceFragment {
        /**
         * The manifest needs vehicle IDs from the query, so a true value also checks that switch.
         * Returning true lets the manifest change itself be saved.
         */
        private Preference.OnPreferenceChangeListener cargoManifestSwitchChanged = (preference, newValue) -> {
            if ((Boolean) newValue) {
                // setChecked does not call change listeners, so the two listeners do not trigger
                // each other.
                SwitchPreference vehicleIDSourcePreference = (SwitchPreference) findPreference(getString(R.string.vehicle_id_query_switch_key));
                vehicleIDSourcePreference.setChecked(true);
            }
            return true;
        };

        /**
         * Mirror of the listener above: switching the vehicle ID query off unchecks the manifest,
         * so the manifest never stays on while the query is off.
         */
        private Preference.OnPreferenceChangeListener cargoManifestDependencyChanged = (preference, newValue) -> {
            if (!(Boolean) newValue) {
                SwitchPreference cargoManifestPreference = (SwitchPreference) findPreference(getString(R.string.cargo_manifest_switch_key));
                cargoManifestPreference.setChecked(false);
            }
            return true;
        };

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be loaded before the findPreference calls below, or the switches would
            // not be found.
            addPreferencesFromResource(R.xml.pref_ui_features);
            setHasOptionsMenu(false);
            // Setting up listeners for switch preferences updates.
            SwitchPreference cargoManifestPreference = (SwitchPreference) findPreference(getString(R.string.cargo_manifest_switch_key));
            cargoManifestPreference.setOnPreferenceChangeListener(cargoManifestSwitchChanged);
            SwitchPreference vehicleIDSourcePreference = (SwitchPreference) findPreference(getString(R.string.vehicle_id_query_switch_key));
            vehicleIDSourcePreference.setOnPreferenceChangeListener(cargoManifestDependencyChanged);
        }
    }

    public static class DefaultLocationPreferenceFragment extends PreferenceFragment implements LocationPreferencesContract.View {
        /**
         * Static, so each onCreate replaces it and every instance of this fragment shares the
         * latest one.
         */
        private static LocationPreferencesContract.Presenter presenter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setHasOptionsMenu(false);
            presenter = new LocationPreferencesPresenter();
            fetchLocations();
        }

        private void fetchLocations() {
            NetworkSettingsHelper networkSettingsHelper = NetworkSettingsHelperFactory.getNetworkSettingsHelper();
            // Both username and password must be non-empty; otherwise no preferences are added and
            // only a toast is shown.
            if (!(networkSettingsHelper.getUsername().isEmpty() || networkSettingsHelper.getPassword().isEmpty())) {
                // The preferences are added before the fetch starts, so setLocationData can find
                // both list preferences when the receiver finishes.
                addPreferencesFromResource(R.xml.pref_default_location);
                Context context = getActivity();
                // A Handler created with no arguments binds to the looper of the calling thread,
                // here the one running onCreate.
                Handler handler = new Handler();
                ProgressDialogReceiver progressReceiver = new ProgressDialogReceiver(handler, context);
                progressReceiver.setListener(new ProgressDialogReceiver.Listener() {
                    @Override
                    public void onUpdate() {

                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }

                    @Override
                    public void onFinish() {
                        // A fragment left or re-created meanwhile has no screen to fill; a new
                        // one fetches again.
                        if (isAdded()) {
                            setLocationData(getLocations());
                        }
                    }

                    @Override
                    public void onError() {

                    }
                });

                Intent intent = new Intent(context, TransportationFetchService.class);
                // The service gets the receiver under "receiver" and a true flag asking for
                // locations. getLocations reads the stored result under that same key string.
                intent.putExtra("receiver", progressReceiver);
                intent.putExtra("TransportationFetchService.fetch.locations", true);
                context.startService(intent);
            } else {
                notifyMissingCredentials();
            }
        }

        /**
         * Values are built in list order, so index i matches the name at index i from
         * getLocationNames. They are strings because a ListPreference stores its value as text.
         */
        private CharSequence[] getLocationIds(List<Location> locations) {
            CharSequence[] locationIds = new CharSequence[locations.size()];
            int i = 0;
            for (Location location : locations) {
                locationIds[i] = location.getId().toString();
                i++;
            }
            return locationIds;
        }

        private CharSequence[] getLocationNames(List<Location> locations) {
            CharSequence[] locationNames = new CharSequence[locations.size()];
            int i = 0;
            for (Location location : locations) {
                locationNames[i] = location.getName();
                i++;
            }
            return locationNames;
        }

        /**
         * Reads the list the fetch stored under the locations key, parsed as Location objects.
         */
        private List<Location> getLocations() {
            return ResponseHelperFactory.getResponseHelper(getActivity())
                    .getList("TransportationFetchService.fetch.locations", Location.class);
        }

        /**
         * Returns true, meaning the saved choice should be cleared, when the value is null, the
         * list is null or empty, the value is not an integer, or no id matches. Example: a saved
         * "7" with ids 3 and 7 gives false, while a saved "abc" is logged and gives true.
         */
        private boolean locationNotAvailable(String locationId, List<Location> locations) {
            if (locationId != null && locations != null && !locations.isEmpty()) {
                try {
                    int intLocationId = Integer.parseInt(locationId);
                    for (Location loc : locations) {
                        if (loc.getId().intValue() == intLocationId) {
                            return false;
                        }
                    }
                } catch (NumberFormatException nfe) {
                    Timber.e("Invalid location: ", nfe.toString());
                }
            }
            return true;
        }

        /**
         * Unchecks the matching switch and clears the list value. It does nothing if either
         * argument is null.
         */
        private void clearDefaultLocation(String switchKey, ListPreference listPreference) {
            if (switchKey != null && listPreference != null) {
                SwitchPreference locationSwitch = (SwitchPreference) findPreference(switchKey);
                locationSwitch.setChecked(false);
                listPreference.setValue(null);
            }
        }

        private void setLocationData(List<Location> locations) {
            ListPreference pickUpLocationPreference = (ListPreference) findPreference(getString(R.string.default_pick_up_location_key));
            ListPreference dropOffLocationPreference = (ListPreference) findPreference(getString(R.string.default_drop_off_location_key));

            // Stale choices are checked against the freshly fetched list, so a location removed on
            // the server stops being the default.
            if (locationNotAvailable(pickUpLocationPreference.getValue(), locations)) {
                clearDefaultLocation(getString(R.string.default_pick_up_switch_key), pickUpLocationPreference);
            }
            if (locationNotAvailable(dropOffLocationPreference.getValue(), locations)) {
                clearDefaultLocation(getString(R.string.default_drop_off_switch_key), dropOffLocationPreference);
            }

            // Both preferences share the same two arrays, so the pick-up and drop-off lists offer
            // identical choices.
            CharSequence[] entries = getLocationNames(locations);
            CharSequence[] entryValues = getLocationIds(locations);
            pickUpLocationPreference.setEntries(entries);
            pickUpLocationPreference.setEntryValues(entryValues);
            dropOffLocationPreference.setEntries(entries);
            dropOffLocationPreference.setEntryValues(entryValues);

            // Runs last, after entries and values are set on both preferences.
            presenter.setPreferenceValueBindListener(pickUpLocationPreference);
            presenter.setPreferenceValueBindListener(dropOffLocationPreference);
        }

        @Override
        public void notifyMissingCredentials() {
            Toast.makeText(getActivity(), getString(R.string.no_locations_check_connection_settings), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * This method stops fragment injection in malicious applications.
     * Make sure to deny any unknown fragments here.
     */
    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only these four class names are accepted; the activity refuses any other fragment name.
        return PreferenceFragment.class.getName().equals(fragmentName) ||
                DefaultLocationPreferenceFragment.class.getName().equals(fragmentName) ||
                UIFeaturesPreferenceFragment.class.getName().equals(fragmentName) ||
                SettingsActivity.ConnectionPreferencesFragment.class.getName().equals(fragmentName);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        // Header entries come from XML and point at the fragments accepted above.
        loadHeadersFromResource(R.xml.transportation_settings_pref_headers, target);
    }
}
