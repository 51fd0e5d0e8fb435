/*
 * Drives the batch-list screen end to end under Robolectric. The setup starts the backend with
 * StandIn.start() and sets a current user and batch on the shared TransportationApplicationHandler
 * before the activity is built. The test feeds scanned container codes back as a scan result,
 * deletes one row and confirms sending. It then checks that one request waits in the queue for the
 * manufacturing endpoint, runs the push service itself and checks the JSON the backend received.
 */
package com.norvolin.transportation.batchlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norvolin.android.core.network.RestRequest;
import com.norvolin.android.core.utils.database.RequestQueueDAO;
import com.norvolin.transportation.R;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.entities.Batch;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.source.remote.TransportationPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class BatchListActivityTest {

    /**
     * The same path is compared against the queued request and against what the backend received,
     * so both ends of the send must use this exact string.
     */
    private static final String MANUFACTURING = "rest/v2/mobile/transportation/manufacturing";
    private StandInBackend backend;
    private BatchListActivity activity;
    private RecyclerView list;

    @Before
    public void openBatchListOfCurrentBatch() throws Exception {
        // Started before the activity and stopped in stopStandIn after each test, so every test
        // talks to a freshly started backend.
        backend = StandIn.start();
        TransportationApplicationHandler.INSTANCE.setCurrentUser(new MobileUser(1));
        // Batch B-17 of product id 2 with user 1 supplies the batch, product and user values that
        // the posted JSON is checked for at the end.
        TransportationApplicationHandler.INSTANCE.setCurrentBatch(new Batch("B-17", new Product(2, "Butter 500 g", "P-200")));
        // setup() takes the activity through create, start and resume, so the action bar title and
        // the list exist before the test reads them.
        activity = Robolectric.buildActivity(BatchListActivity.class).setup().get();
        list = activity.findViewById(R.id.emptyRecyclerView);
    }

    @After
    public void stopStandIn() {
        backend.stop();
    }

    /**
     * Clicking scan starts the scanner activity. Its intent is taken from the shadow and answered
     * with RESULT_OK and the codes under BARCODE_SCAN_RESULT. Idling the main looper then applies
     * the list update before any assertion.
     */
    private void scanContainers(String... codes) {
        activity.findViewById(R.id.scanButton).performClick();
        Intent scanIntent = shadowOf(activity).getNextStartedActivity();
        Intent result = new Intent().putStringArrayListExtra("BARCODE_SCAN_RESULT", new ArrayList<>(Arrays.asList(codes)));
        shadowOf(activity).receiveResult(scanIntent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that has no bound row, so this
     * is only called for rows that are on screen.
     */
    private TextView row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.deletable_string_item);
    }

    @Test
    public void scannedContainersAreListedOneDeletedAndTheBatchDelivered() throws Exception {
        assertEquals("B-17", activity.getSupportActionBar().getTitle());
        scanContainers("C-1", "C-2", "C-3");
        assertEquals(3, list.getChildCount());
        assertEquals("C-2", row(1).getText().toString());

        // Deleting position 1 (C-2) leaves C-3 at position 0 and C-1 at position 1, which is why
        // the row text then reads C-1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deletable_string_item_delete_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(2, list.getChildCount());
        assertEquals("C-1", row(1).getText().toString());

        // The send item opens a confirmation dialog. Pressing its positive button and idling the
        // looper lets the request be queued and the activity finish.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_send_items));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The request is read back from the persisted queue, so this checks that it was stored for
        // later sending rather than sent at once.
        List<RestRequest> queued = new RequestQueueDAO(activity).findAll();
        assertEquals(1, queued.size());
        assertEquals(MANUFACTURING, queued.get(0).getEndpoint());
        assertTrue(activity.isFinishing());

        // Robolectric only records the service start made through the application. The test
        // therefore builds the service from the recorded intent and calls startCommand itself.
        Intent push = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TransportationPushService.class.getName(), push.getComponent().getClassName());
        Robolectric.buildService(TransportationPushService.class, push).create().startCommand(0, 1);
        // The service works on its own thread and reports through the main looper.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            // The loop polls at most 100 times, 100 ms apart (about 10 s), until a toast appears.
            // A timeout does not fail here, but the assertions below then do.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        List<JsonObject> received = backend.received(MANUFACTURING);
        assertEquals(1, received.size());
        JsonObject batch = received.get(0);
        assertEquals("B-17", batch.get("batch").getAsString());
        assertEquals(2, batch.get("product").getAsInt());
        assertEquals(1, batch.get("user").getAsInt());
        // The data array keeps the list order after the deletion, C-3 then C-1, so index 1 is C-1
        // and C-2 is absent.
        assertEquals(2, batch.getAsJsonArray("data").size());
        assertEquals("C-1", batch.getAsJsonArray("data").get(1).getAsJsonObject().get("code").getAsString());
        // deviceId and timestamp are checked only for presence, not for their values.
        assertTrue(batch.has("deviceId") && batch.has("timestamp"));
        assertEquals("Items sent", ShadowToast.getTextOfLatestToast());
        // Once the push service has sent the request, the queue is empty again.
        assertTrue(new RequestQueueDAO(activity).findAll().isEmpty());
    }
}
