/*
 * Drives LoginActivity under Robolectric against a StandInBackend started for each test, and
 * checks what the screen starts and stores. Robolectric records started services and activities
 * but does not run them, so the helpers pop the recorded fetch-service intent, run it
 * synchronously and idle the main looper to deliver its results. Started activities are also read
 * one per call. The signed-in user lives in the static TransportationApplicationHandler.INSTANCE,
 * which tearDown clears. A first launch opens the settings screen, so tests that later expect
 * another screen consume that intent first.
 */
package com.norvolin.transportation.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.norvolin.android.core.network.RestRequest;
import com.norvolin.android.core.utils.database.RequestQueueDAO;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.actionselection.ActionSelectionActivity;
import com.norvolin.transportation.data.source.remote.TransportationFetchService;
import com.norvolin.transportation.data.source.remote.TransportationPushService;
import com.norvolin.transportation.settings.TransportationSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private Application app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StandIn.start();
    }

    @After
    public void tearDown() {
        backend.stop();
        // INSTANCE is static and outlives the test, so without clearing it a user signed in by one
        // test would still be current in the next, and the null checks on getCurrentUser could
        // fail.
        TransportationApplicationHandler.INSTANCE.clear();
    }

    private LoginActivity launch() {
        // setup() takes the activity through create, start, resume and visible, so the layout and
        // any first-run work are done before it returns.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Runs the fetch service the screen started, as the host would, and delivers its results. */
    private void runStartedFetchService() {
        // getNextStartedService removes the oldest recorded intent, so each call consumes one
        // start; the assertion fails at once if the screen started something else first.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(TransportationFetchService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, so it has finished when this
        // returns.
        Robolectric.buildIntentService(TransportationFetchService.class, intent).create().handleIntent();
        // Results posted back to the main thread are only delivered when the paused main looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logInWith(LoginActivity activity, String pin) {
        ((EditText) activity.findViewById(R.id.input_pin_code)).setText(pin);
        activity.findViewById(R.id.login_login_button).performClick();
        // The click may post work to the main thread; idling runs it before the test checks toasts
        // or started services.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startSchedulesBackgroundWorkAndOpensSettingsOnFirstRunOnly() throws Exception {
        // These checks run before any activity is launched, so the push alarm and the unique work
        // must already be scheduled when Robolectric creates the application.
        AlarmManager alarmManager = (AlarmManager) app.getSystemService(Application.ALARM_SERVICE);
        Intent pushIntent = shadowOf(shadowOf(alarmManager).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TransportationPushService.class.getName(), pushIntent.getComponent().getClassName());
        // The unique work is named after the package; get(0) expects at least one entry.
        List<WorkInfo> updateWork = WorkManager.getInstance(app).getWorkInfosForUniqueWork(app.getPackageName()).get();
        assertEquals(WorkInfo.State.ENQUEUED, updateWork.get(0).getState());

        LoginActivity first = launch();
        assertEquals(TransportationSettingsActivity.class.getName(),
                shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Version 1.7.0", ((TextView) first.findViewById(R.id.label_version)).getText().toString());

        // A second launch in the same test starts no activity, so the first launch leaves behind
        // what marks the first run as done.
        assertNull(shadowOf(launch()).getNextStartedActivity());
    }

    @Test
    public void knownPinFetchesUsersQueuesDeviceInfoAndOpensActionSelection() {
        LoginActivity activity = launch();
        // Consumes the settings screen the first launch opens, so the next read sees only what the
        // login starts.
        shadowOf(activity).getNextStartedActivity();
        logInWith(activity, "1234");
        runStartedFetchService();

        assertEquals(ActionSelectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Anna Driver", TransportationApplicationHandler.INSTANCE.getCurrentUser().getName());
        // The device info is only checked as queued in the local request queue, not as received by
        // the backend.
        RestRequest queued = new RequestQueueDAO(app).findAll().get(0);
        assertEquals("DEVICE_RQ", queued.getId());
        assertTrue(queued.getEndpoint().endsWith("rest/v2/mobile/devices"));
    }

    @Test
    public void emptyAndUnknownPinsShowTheirToasts() {
        LoginActivity activity = launch();
        // An empty PIN gets its toast without the fetch service being run.
        logInWith(activity, "");
        assertEquals(app.getString(R.string.base_input_pin), ShadowToast.getTextOfLatestToast());

        logInWith(activity, "9999");
        runStartedFetchService();
        assertEquals(app.getString(R.string.base_user_not_found), ShadowToast.getTextOfLatestToast());
        // An unknown PIN leaves no current user.
        assertNull(TransportationApplicationHandler.INSTANCE.getCurrentUser());
    }

    @Test
    public void synchronizeMenuRefreshesUsersSoACachedPinLogsInAtOnce() {
        LoginActivity activity = launch();
        shadowOf(activity).getNextStartedActivity();
        // The menu item is handed straight to onOptionsItemSelected, as a tap on it would be.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.synchronize));
        runStartedFetchService();

        logInWith(activity, "5678");
        // Once the synchronize fetch has loaded the users, a known PIN signs in without starting
        // another fetch.
        assertNull(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Ben Packer", TransportationApplicationHandler.INSTANCE.getCurrentUser().getName());
    }
}
