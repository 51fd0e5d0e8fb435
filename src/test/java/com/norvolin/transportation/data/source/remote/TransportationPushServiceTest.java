/*
 * Queues requests through TransportationRequestBuilder and runs TransportationPushService on them
 * against the backend started by StandIn.start(). push creates the service once and reuses it. It
 * calls onHandleIntent directly with a QueueReceiver whose result codes land in results once the
 * main looper is idled. queuedIds lists the ids left in the persistent queue, and data and
 * transportation fill in the user, device and container fields of each body. One test sends every
 * kind of request; the other covers a refused request, a stopped server and a later run on the
 * same instance.
 */
package com.norvolin.transportation.data.source.remote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.network.RestRequest;
import com.norvolin.android.core.services.receivers.QueueReceiver;
import com.norvolin.android.core.utils.database.RequestQueueDAO;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.data.entities.BatchData;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Item;
import com.norvolin.transportation.data.entities.PackingData;
import com.norvolin.transportation.data.entities.TransportationData;
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.StandInBackend;

/**
 * The push service sends what the app queued to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TransportationPushServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one result code per push, in run order.
     */
    private final List<Integer> results = new ArrayList<>();
    private StandInBackend backend;
    private TransportationRequestBuilder requestBuilder;
    /**
     * Stays null until the first push, then holds the service that every later push reuses.
     */
    private TransportationPushService service;

    @Before
    public void startBackend() throws Exception {
        backend = StandIn.start();
        requestBuilder = TransportationRequestBuilder.getInstance(app);
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    private void push() {
        QueueReceiver receiver = new QueueReceiver(new Handler(Looper.getMainLooper()));
        receiver.setReceiver((resultCode, resultData) -> results.add(resultCode));
        Intent intent = new Intent(app, TransportationPushService.class).putExtra("receiver", receiver);
        // Only the first push creates the service. The third run in the error test depends on this
        // reuse.
        if (service == null) {
            service = Robolectric.buildService(TransportationPushService.class, intent).create().get();
        }
        service.onHandleIntent(intent);
        // Idling delivers the receiver callback posted to the main looper, so results is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For requests saved with saveData, these ids are compared with the data's getGuid.
     */
    private List<String> queuedIds() {
        List<String> ids = new ArrayList<>();
        for (RestRequest request : new RequestQueueDAO(app).findAll()) {
            ids.add(request.getId());
        }
        return ids;
    }

    /**
     * Sets user 1 and device-1 and appends one new Container for each code. It returns the same
     * object, whatever its PackingData subtype.
     */
    private static <T extends PackingData> T data(T data, String... containerCodes) {
        data.setUser(1);
        data.setDeviceId("device-1");
        for (String code : containerCodes) {
            data.getData().add(new Container(code));
        }
        return data;
    }

    private static TransportationData transportation(int location, String containerCode) {
        TransportationData transportationData = data(new TransportationData(), containerCode);
        transportationData.setTransportationLocation(location);
        return transportationData;
    }

    @Test
    public void everyKindOfQueuedRequestIsSentAndRemoved() throws Exception {
        // Six requests are queued: device info plus the five data endpoints. Pick-up and drop-off
        // share container C-100 at different locations.
        requestBuilder.saveDeviceInfo(new AndroidDevice("device-1", 1, "1.7.0"), "rest/v2/mobile/devices");
        requestBuilder.saveData(transportation(1, "C-100"), TransportationService.POST_PICK_UP);
        requestBuilder.saveData(transportation(2, "C-100"), TransportationService.POST_DROP_OFF);
        requestBuilder.saveData(transportation(3, "C-300"), TransportationService.POST_TRANSFER);
        BatchData batch = data(new BatchData(), "C-400");
        batch.setProduct(1);
        batch.setBatch("B-1");
        requestBuilder.saveData(batch, TransportationService.POST_MANUFACTURING);
        // No codes are passed for packing. Its one container is built by hand so it can carry item
        // I-9.
        PackingData packing = data(new PackingData());
        Container packed = new Container("C-200");
        packed.addContents(new Item("I-9"));
        packing.getData().add(packed);
        requestBuilder.saveData(packing, TransportationService.POST_PACKING);
        assertEquals(6, queuedIds().size());

        push();

        // One run gives one RESULT_OK and an empty queue.
        assertEquals(Arrays.asList(TransportationPushService.RESULT_OK), results);
        assertEquals(new ArrayList<String>(), queuedIds());
        for (String endpoint : Arrays.asList("rest/v2/mobile/devices", TransportationService.POST_PICK_UP,
                TransportationService.POST_DROP_OFF, TransportationService.POST_TRANSFER,
                TransportationService.POST_MANUFACTURING, TransportationService.POST_PACKING)) {
            // Each endpoint must have received exactly one post. The endpoint itself serves as the
            // assertion message.
            assertEquals(endpoint, 1, backend.received(endpoint).size());
        }
        // The server keeps the packed container: fetching it gives the posted contents.
        Container fetched = TransportationHttpClient.getInstance().getContainer("C-200").execute().body();
        assertEquals("I-9", fetched.getContents().get(0).getCode());
    }

    @Test
    public void refusedOrUnsentRequestsStayQueuedAndTheRunReportsAnError() throws Exception {
        // The assertions below show that location 99 is refused. The run reports RESULT_ERROR and
        // only this pick-up stays queued, while the drop-off to location 2 is sent and removed.
        TransportationData unknownLocation = transportation(99, "C-100");
        TransportationData dropOff = transportation(2, "C-100");
        requestBuilder.saveData(unknownLocation, TransportationService.POST_PICK_UP);
        requestBuilder.saveData(dropOff, TransportationService.POST_DROP_OFF);

        push();
        assertEquals(Arrays.asList(TransportationPushService.RESULT_ERROR), results);
        assertEquals(Arrays.asList(unknownLocation.getGuid()), queuedIds());

        // With the server down nothing is lost either.
        backend.stop();
        // The same drop-off object is saved again with its guid unchanged, so it is queued after
        // the refused pick-up.
        requestBuilder.saveData(dropOff, TransportationService.POST_DROP_OFF);
        push();
        // The run with the server down adds a second error, and neither request is removed.
        assertEquals(Arrays.asList(TransportationPushService.RESULT_ERROR, TransportationPushService.RESULT_ERROR), results);
        assertEquals(Arrays.asList(unknownLocation.getGuid(), dropOff.getGuid()), queuedIds());

        // The same service instance reports a later run by that run's own result.
        backend = StandIn.start();
        // Deleting the refused pick-up leaves only the drop-off for the restarted backend to
        // accept.
        new RequestQueueDAO(app).deleteById(unknownLocation.getGuid());
        push();
        // results.get(2) is the third run's code. It is RESULT_OK even though earlier runs on this
        // instance reported errors.
        assertEquals(TransportationPushService.RESULT_OK, (int) results.get(2));
        assertEquals(new ArrayList<String>(), queuedIds());
    }
}
