/*
 * Tests the action selection screen and the flows it starts. A local server is started for each
 * test by StandIn.start. The application-wide TransportationApplicationHandler singleton is
 * cleared before and after each test, so user, vehicle and location state cannot carry over.
 * Preferences written before buildActivity decide which buttons show and whether the vehicle
 * register number is asked. await and the explicit looper idles deliver the work that background
 * threads post to the main thread.
 */
package com.norvolin.transportation.actionselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norvolin.android.core.activities.AbstractActivity;
import com.norvolin.android.core.barcodescan.BarcodeScanActivity;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.action.pack.PackingActionActivity;
import com.norvolin.transportation.action.pickup.PickUpActionActivity;
import com.norvolin.transportation.action.transfer.TransferActionActivity;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.source.remote.TransportationFetchService;
import com.norvolin.transportation.locationlist.LocationListActivity;
import com.norvolin.transportation.locationlist.LocationListContract;
import com.norvolin.transportation.login.LoginActivity;
import com.norvolin.transportation.manufacturing.ManufacturingActivity;
import com.norvolin.transportation.settings.SharedPreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import androidx.recyclerview.widget.RecyclerView;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class ActionSelectionActivityTest {

    /**
     * A single instance shared by the whole process, which is why setUp and tearDown both clear
     * it.
     */
    private final TransportationApplicationHandler appHandler = TransportationApplicationHandler.INSTANCE;
    private Application app;
    private SharedPreferenceHelper preferences;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = StandIn.start();
        preferences = new SharedPreferenceHelper(app);
        appHandler.clear();
        // The screen shows this user's name, checked as "Mock User" below.
        appHandler.setCurrentUser(MobileUser.mock());
    }

    @After
    public void tearDown() {
        // Stops this test's server and clears the singleton again, so state set during the test
        // does not reach later tests.
        backend.stop();
        appHandler.clear();
    }

    /**
     * Polls up to 250 times with 20 ms sleeps, about five seconds, idling the main looper each
     * round. It does not fail on timeout, so the assertions that follow catch a condition that
     * never came true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String text(ActionSelectionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types the register number into the query dialog and accepts it. */
    private static void enterRegisterNumber(String registerNo) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        // The positive button stays disabled while the field is empty. The idle after the click
        // runs the work posted on acceptance.
        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        input.setText(registerNo);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the button and returns the screen it starts. */
    private static Intent click(ActionSelectionActivity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Consumes the recorded intent, so each click's result is read once. It returns null if
        // nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void asksForTheVehicleAndPickUpGoesThroughLocationSelection() throws Exception {
        preferences.setRegistrationNumberQueryEnabled(true);
        preferences.setTransferEnabled(false);
        ActionSelectionActivity activity = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();

        assertEquals("Mock User", text(activity, R.id.userNameLabel));
        assertEquals(View.GONE, activity.findViewById(R.id.transfer_button).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pick_up_button).getVisibility());

        enterRegisterNumber("abc-123");
        await(appHandler::hasVehicle);
        // The typed "abc-123" comes back upper-cased, and the server's answer supplies the vehicle
        // name Truck 7.
        assertEquals("Vehicle selected: ABC-123", ShadowToast.getTextOfLatestToast());
        assertEquals("Truck 7", text(activity, R.id.vehicleNameLabel));
        // A re-created screen shows the chosen vehicle without asking again.
        ShadowDialog.reset();
        activity = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();
        assertEquals("Truck 7", text(activity, R.id.vehicleNameLabel));
        assertNull(ShadowDialog.getLatestDialog());

        // The start synchronizes the server's data through the fetch service.
        Intent fetch = shadowOf(app).getNextStartedService();
        Robolectric.buildIntentService(TransportationFetchService.class, fetch).create().handleIntent();
        await(() -> appHandler.getLocations().size() == 3);

        // With no default pick-up location, the button opens location selection, passing the
        // action name and LOCATION_SELECTION_REQUEST under REQUEST_CODE.
        Intent selection = click(activity, R.id.pick_up_button);
        assertEquals(LocationListActivity.class.getName(), selection.getComponent().getClassName());
        assertEquals(Action.PICK_UP.name(), selection.getAction());
        assertEquals(LocationListContract.LOCATION_SELECTION_REQUEST,
                selection.getIntExtra(LocationListContract.REQUEST_CODE, 0));

        // Location selection lists the server's locations sorted and opens the scan screen at once.
        LocationListActivity locations = Robolectric.buildActivity(LocationListActivity.class, selection).setup().get();
        Intent scan = shadowOf(locations).getNextStartedActivity();
        assertEquals(BarcodeScanActivity.class.getName(), scan.getComponent().getClassName());
        RecyclerView list = locations.findViewById(R.id.rvLocations);
        // The list has no child rows until it is measured and laid out, so both are done before
        // rows are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView firstName = list.getChildAt(0).findViewById(R.id.transportation_location_name);
        // Sorted by name, Central warehouse comes first and LOC-3 is the code in the second row.
        assertEquals("Central warehouse", firstName.getText().toString());
        assertEquals("LOC-3", ((TextView) list.getChildAt(1).findViewById(R.id.transportation_location_code)).getText().toString());

        Intent scanned = new Intent().putStringArrayListExtra(BarcodeScanActivity.BARCODE_SCAN_RESULT,
                new ArrayList<>(Collections.singletonList("LOC-2")));
        // Returning LOC-2 as RESULT_OK selects that location, starts pick-up and finishes the
        // selection screen.
        shadowOf(locations).receiveResult(scan, android.app.Activity.RESULT_OK, scanned);

        assertEquals("North depot", appHandler.getCurrentLocation().getName());
        assertEquals(PickUpActionActivity.class.getName(),
                shadowOf(locations).getNextStartedActivity().getComponent().getClassName());
        assertTrue(locations.isFinishing());
    }

    @Test
    public void reportsARegisterNumberTheServerDoesNotKnow() throws Exception {
        preferences.setRegistrationNumberQueryEnabled(true);
        Robolectric.buildActivity(ActionSelectionActivity.class).setup();

        enterRegisterNumber("NOPE-1");
        // The failure arrives asynchronously, so the wait ends on the toast itself. No vehicle is
        // stored.
        await(() -> app.getString(R.string.vehicle_data_unavailable).equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(app.getString(R.string.vehicle_data_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(appHandler.hasVehicle());
    }

    @Test
    public void defaultLocationsSkipSelectionAndOtherActionsStartTheirScreens() {
        preferences.setCargoManifestEnabled(true);
        Location depot = new Location(2, "North depot");
        Location terminal = new Location(3, "Harbour terminal");
        // The default ids are resolved against the locations set here. Pick-up takes the depot,
        // while transfer takes the default drop-off location, the terminal.
        appHandler.setDefaultPickUpLocId(2);
        appHandler.setDefaultDropOffLocId(3);
        appHandler.setLocations(Arrays.asList(depot, terminal));
        ActionSelectionActivity activity = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();

        // Without the vehicle query the vehicle label is hidden and nothing is asked.
        assertEquals(View.GONE, activity.findViewById(R.id.vehicleNameLabel).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        assertEquals(PickUpActionActivity.class.getName(), click(activity, R.id.pick_up_button).getComponent().getClassName());
        assertEquals(depot, appHandler.getCurrentLocation());
        assertEquals(TransferActionActivity.class.getName(), click(activity, R.id.transfer_button).getComponent().getClassName());
        assertEquals(terminal, appHandler.getCurrentLocation());
        // With the cargo manifest enabled, drop-off starts with the DROP_OFF_WITH_MANIFEST action.
        assertEquals(Action.DROP_OFF_WITH_MANIFEST.name(), click(activity, R.id.drop_off_button).getAction());
        assertEquals(PackingActionActivity.class.getName(), click(activity, R.id.pack_button).getComponent().getClassName());
        assertEquals(ManufacturingActivity.class.getName(), click(activity, R.id.manufacturing_button).getComponent().getClassName());
    }

    @Test
    public void withoutNetworkTheStoredDataIsUsedAndSynchronizeIsRefused() {
        Map<String, Object> stored = new HashMap<>();
        stored.put("1", new Location(1, "Central warehouse"));
        // Locations persisted under the fetch service's key are used while offline. A null active
        // network makes the app see no connection.
        ResponseHelperFactory.getResponseHelper(app).persistMap(stored, "TransportationFetchService.fetch.locations");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);

        ActionSelectionActivity activity = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();

        assertEquals("Central warehouse", appHandler.getLocations().get(0).getName());
        assertEquals(app.getString(R.string.base_network_no_internet_connection), ShadowToast.getTextOfLatestToast());
        // The toast is reset so the assertion below can only pass on a new toast. Synchronize is
        // refused the same way and starts no fetch service.
        ShadowToast.reset();
        shadowOf(activity).clickMenuItem(R.id.synchronize);
        assertEquals(app.getString(R.string.base_network_no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void backAsksAndLogOutClearsTheSessionAndReturnsToLogin() {
        // Logging out returns to the activity registered here.
        AbstractActivity.setInitialActivity(LoginActivity.class);
        ActionSelectionActivity activity = Robolectric.buildActivity(ActionSelectionActivity.class).setup().get();

        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative answer keeps both the session and the screen.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(appHandler.hasCurrentUser());

        activity.onBackPressed();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(appHandler.hasCurrentUser());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login intent carries FLAG_ACTIVITY_CLEAR_TOP, so activities above an existing login
        // screen in the task are removed.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
