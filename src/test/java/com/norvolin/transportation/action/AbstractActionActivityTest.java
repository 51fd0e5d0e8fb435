package com.norvolin.transportation.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.db.AppDatabase;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.entities.Vehicle;
import com.norvolin.transportation.data.source.remote.TransportationPushService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.StandInBackend;

/**
 * Runs an action screen the way its user does: logged in as user 1 at North depot (id 2) with
 * Truck 7, against the backend stand-in on loopback, with the scanner's results handed back.
 */
public abstract class AbstractActionActivityTest {

    protected final TransportationApplicationHandler appHandler = TransportationApplicationHandler.INSTANCE;
    protected StandInBackend backend;

    @Before
    public void startBackendAndLogIn() throws Exception {
        backend = StandIn.start();
        // The database singleton, too, keeps the context of the test that made it first.
        ReflectionHelpers.setStaticField(AppDatabase.class, "INSTANCE", null);

        appHandler.setCurrentUser(new MobileUser(1));
        Location northDepot = location(2, "North depot", "LOC-2");
        appHandler.setLocations(Arrays.asList(location(1, "Central warehouse", "LOC-1"), northDepot,
                location(3, "Harbour terminal", "LOC-3")));
        appHandler.setCurrentLocation(northDepot);
        appHandler.setSensors(new ArrayList<>(Arrays.asList(new Sensor(26), new Sensor(27))));
        appHandler.setVehicle(new Vehicle(7, "Truck 7"));
    }

    @After
    public void stopBackend() {
        backend.stop();
        appHandler.setVehicle(null);
    }

    private static Location location(int id, String name, String code) {
        Location location = new Location(id, name);
        location.setCode(code);
        return location;
    }

    /** Runs the main looper until the condition holds (network answers come through it). */
    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < deadline && !condition.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    /** Answers the screen the activity started last, which must be under the request code. */
    protected static void answer(Activity activity, int requestCode, Intent result) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void scan(Activity activity, int requestCode, String... codes) {
        answer(activity, requestCode, new Intent().putStringArrayListExtra("BARCODE_SCAN_RESULT",
                new ArrayList<>(Arrays.asList(codes))));
    }

    /** The row view at the adapter position, after a layout pass. */
    protected static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.emptyRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends with the menu and confirms, then runs the push service the screen started and returns
     * what the stand-in received at the endpoint.
     */
    protected List<JsonObject> sendAndPush(Activity activity, String endpoint) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_items));
        clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildIntentService(TransportationPushService.class, service).create().handleIntent();
        return backend.received(endpoint);
    }
}
