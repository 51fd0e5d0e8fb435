/*
 * Checks TransportationSettingsActivity, a PreferenceActivity with headers whose fragments are
 * opened directly through EXTRA_SHOW_FRAGMENT. The connection fragment shows the configured
 * address and username as summaries. Two feature switches keep each other consistent in
 * SharedPreferenceHelper. The default-location fragment starts TransportationFetchService and
 * fills its lists from the result. The service is run by hand, because Robolectric records started
 * services but does not run them, and the main looper is idled so that fragment commits and posted
 * results take effect before the assertions.
 */
package com.norvolin.transportation.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.SwitchPreference;

import com.norvolin.android.core.settings.SettingsActivity;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.data.source.remote.TransportationFetchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class TransportationSettingsActivityTest {

    /**
     * JUnit makes a new test instance for each test, so this reads the application Robolectric set
     * up for that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Opens the settings at a header's fragment, as tapping the header does. */
    private ActivityController<TransportationSettingsActivity> settings(Class<? extends Fragment> fragment) {
        Intent intent = new Intent(app, TransportationSettingsActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName());
        ActivityController<TransportationSettingsActivity> settings = Robolectric.buildActivity(TransportationSettingsActivity.class, intent)
                .setup();
        // Fragment transactions commit through the main looper, so idling is needed before the
        // fragment can be found.
        shadowOf(Looper.getMainLooper()).idle();
        // The controller is returned rather than the activity, so a caller can drive its
        // lifecycle, as the stale-screen check does with destroy.
        return settings;
    }

    private PreferenceFragment open(Class<? extends Fragment> fragment) {
        // With the fragment shown directly it is the only one, so index 0 is it; these are
        // framework fragments, hence getFragmentManager.
        return (PreferenceFragment) settings(fragment).get().getFragmentManager().getFragments().get(0);
    }

    @Test
    public void headersOpenConnectionSettingsThatShowTheirValues() {
        // The address and username passed here are what the summaries below are expected to show;
        // the password is not checked.
        StandIn.connectTo("http://127.0.0.1:8080/", "mobile", "transport");
        List<PreferenceActivity.Header> headers = new ArrayList<>();
        Robolectric.buildActivity(TransportationSettingsActivity.class).setup().get().onBuildHeaders(headers);
        // onBuildHeaders fills the empty list directly, so the header count is checked without
        // opening the header screen.
        assertEquals(3, headers.size());

        PreferenceFragment connection = open(SettingsActivity.ConnectionPreferencesFragment.class);
        assertEquals("http://127.0.0.1:8080/",
                connection.findPreference(app.getString(R.string.connection_server_address_key)).getSummary());
        assertEquals("mobile", connection.findPreference(app.getString(R.string.connection_username_key)).getSummary());
    }

    @Test
    public void cargoManifestOnTurnsVehicleIdQueryOnAndVehicleIdQueryOffTurnsManifestOff() {
        PreferenceFragment features = open(TransportationSettingsActivity.UIFeaturesPreferenceFragment.class);
        SwitchPreference manifest = (SwitchPreference) features.findPreference(app.getString(R.string.cargo_manifest_switch_key));
        SwitchPreference vehicleIdQuery = (SwitchPreference) features.findPreference(app.getString(R.string.vehicle_id_query_switch_key));

        // The clicks start from the defaults of a fresh test's preferences; turning the manifest
        // on also turns the vehicle id query on.
        manifest.performClick(features.getPreferenceScreen());
        SharedPreferenceHelper preferences = new SharedPreferenceHelper(app);
        assertTrue(preferences.getCargoManifestEnabled());
        assertTrue(preferences.getRegistrationNumberQueryEnabled());

        // Turning the vehicle id query off also turns the manifest off, so both end up off
        // together.
        vehicleIdQuery.performClick(features.getPreferenceScreen());
        assertFalse(preferences.getRegistrationNumberQueryEnabled());
        assertFalse(preferences.getCargoManifestEnabled());
    }

    @Test
    public void defaultLocationListsFillFromTheServerAndDropAStaleDefault() throws Exception {
        StandInBackend backend = StandIn.start();
        try {
            SharedPreferenceHelper preferences = new SharedPreferenceHelper(app);
            preferences.setDefaultPickUpLocationEnabled(true);
            // "99" is set as a default pick-up location that the fetched list does not contain.
            preferences.setDefaultPickUpLocation("99");

            PreferenceFragment locations = open(TransportationSettingsActivity.DefaultLocationPreferenceFragment.class);
            // Opening the fragment starts the location fetch, which is run by hand against the
            // running backend.
            Intent fetch = shadowOf(app).getNextStartedService();
            Robolectric.buildIntentService(TransportationFetchService.class, fetch).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();

            ListPreference dropOff = (ListPreference) locations.findPreference(app.getString(R.string.default_drop_off_location_key));
            // Entries are the location names and entry values are their ids as strings, in the
            // same order.
            assertArrayEquals(new CharSequence[]{"Central warehouse", "North depot", "Harbour terminal"}, dropOff.getEntries());
            assertArrayEquals(new CharSequence[]{"1", "2", "3"}, dropOff.getEntryValues());
            assertFalse(preferences.getDefaultPickUpLocationEnabled());
            // Because "99" is not among the fetched ids, the pick-up default is switched off and
            // cleared to the empty string.
            assertEquals("", preferences.getDefaultPickUpLocation());

            // A screen left before the fetch ends is not filled, and nothing fails.
            settings(TransportationSettingsActivity.DefaultLocationPreferenceFragment.class).destroy();
            // This pops the fetch started by the second, destroyed screen, since the first one was
            // already consumed above.
            Robolectric.buildIntentService(TransportationFetchService.class, shadowOf(app).getNextStartedService()).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // finally stops the backend even when an assertion fails, as this class has no @After.
            backend.stop();
        }
    }

    @Test
    public void missingUsernameShowsToastAndNoLocationSettings() {
        // With an empty username, the fragment gives up before fetching.
        StandIn.connectTo("http://127.0.0.1:8080/", "", "transport");
        PreferenceFragment locations = open(TransportationSettingsActivity.DefaultLocationPreferenceFragment.class);

        assertEquals(app.getString(R.string.no_locations_check_connection_settings), ShadowToast.getTextOfLatestToast());
        // No preference screen is built, and no fetch service was started.
        assertNull(locations.getPreferenceScreen());
        assertNull(shadowOf(app).getNextStartedService());
    }
}
