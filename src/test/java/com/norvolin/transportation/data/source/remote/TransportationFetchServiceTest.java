/*
 * Runs TransportationFetchService directly on one intent that asks for users, locations, products
 * and sensors. It then checks the listener callbacks, the toast and what ResponseHelper stored.
 * synchronize gives the ProgressDialogReceiver a plain activity, records each callback name in
 * reports, runs onHandleIntent on the calling thread, and idles the main looper so the posted
 * callbacks arrive. The failure test also stops the backend partway through and synchronizes
 * again.
 */
package com.norvolin.transportation.data.source.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvolin.android.core.helpers.response.ResponseHelper;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;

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
import java.util.List;

import backend.StandInBackend;

/**
 * Synchronizing users, locations, products and sensors from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportationFetchServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the callback names in delivery order. Both synchronize runs in one test share it, so
     * it is cleared between them.
     */
    private final List<String> reports = new ArrayList<>();
    private StandInBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StandIn.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * Runs the fetch service on an intent that asks for every data set, as the screens start it,
     * and lets the receiver handle what the service reported.
     */
    private void synchronize(int user) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The receiver's handler is on the main looper, so callbacks reach reports only when that
        // looper is idled. The test later checks that the latest dialog is no longer showing.
        ProgressDialogReceiver receiver = new ProgressDialogReceiver(new Handler(Looper.getMainLooper()), activity);
        receiver.setListener(new ProgressDialogReceiver.Listener() {
            @Override public void onStart() { reports.add("start"); }
            @Override public void onUpdate() { reports.add("update"); }
            @Override public void onFailure() { reports.add("failure"); }
            @Override public void onFinish() { reports.add("finish"); }
            @Override public void onSuccess() { reports.add("success"); }
            @Override public void onError() { reports.add("error"); }
        });
        // The users extra carries a user id. Per the failure test, that id decides whether the
        // sensor fetch succeeds.
        Intent intent = new Intent(activity, TransportationFetchService.class)
                .putExtra("receiver", receiver)
                .putExtra(FetchType.MOBILE_USERS, true)
                .putExtra(FetchType.LOCATIONS, true)
                .putExtra(FetchType.PRODUCTS, true)
                .putExtra(FetchType.SENSORS, true)
                .putExtra("users", user);
        // Calling onHandleIntent directly makes the whole fetch finish before this line returns.
        Robolectric.buildService(TransportationFetchService.class, intent).create().get().onHandleIntent(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allFourDataSetsArePersistedAndProgressIsReported() {
        synchronize(1);

        // The expected sequence is one start, one update for each of the four data sets, and
        // finish, with no failure entry.
        assertEquals(Arrays.asList("start", "update", "update", "update", "update", "finish"), reports);
        assertEquals(app.getString(R.string.fetch_service_synchronizing_completed), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ResponseHelper responseHelper = ResponseHelperFactory.getResponseHelper(app);
        // Users are kept under their PIN, which the log-in screen looks up.
        assertEquals("Anna Driver", responseHelper.findByIdAndKey("1234", FetchType.MOBILE_USERS, MobileUser.class).getName());
        // Looking the user up by id 1 finds nothing, so the PIN is the only key that finds it.
        assertNull(responseHelper.findByIdAndKey("1", FetchType.MOBILE_USERS, MobileUser.class));
        assertEquals(3, responseHelper.getList(FetchType.LOCATIONS, Location.class).size());
        assertEquals(2, responseHelper.getList(FetchType.PRODUCTS, Product.class).size());
        List<Sensor> sensors = responseHelper.getList(FetchType.SENSORS, Sensor.class);
        assertEquals(2, sensors.size());
        // 0x1A is 26, one of the two stored sensor ids.
        assertEquals(true, sensors.contains(new Sensor(0x1A)));
    }

    @Test
    public void failedFetchesAreReportedAndKeepWhatWasStored() {
        // The server knows no user 99, so only the sensors fail.
        synchronize(99);
        // The sensor failure comes after the four updates and before finish, and it changes the
        // toast to the incomplete message.
        assertEquals(Arrays.asList("start", "update", "update", "update", "update", "failure", "finish"), reports);
        assertEquals(app.getString(R.string.fetch_service_synchronization_incomplete), ShadowToast.getTextOfLatestToast());
        ResponseHelper responseHelper = ResponseHelperFactory.getResponseHelper(app);
        assertEquals(0, responseHelper.getList(FetchType.SENSORS, Sensor.class).size());

        // With the server stopped, each of the four fetches fails. Every update is followed by its
        // own failure, and the toast reports that synchronizing failed.
        backend.stop();
        reports.clear();
        synchronize(1);
        assertEquals(Arrays.asList("start", "update", "failure", "update", "failure", "update", "failure",
                "update", "failure", "finish"), reports);
        assertEquals(app.getString(R.string.fetch_service_synchronizing_failed), ShadowToast.getTextOfLatestToast());
        // The three locations stored by the first run are still there, so a failed fetch leaves
        // stored data in place.
        assertEquals(3, responseHelper.getList(FetchType.LOCATIONS, Location.class).size());
    }
}
