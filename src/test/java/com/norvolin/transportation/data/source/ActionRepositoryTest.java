/*
 * Tests ActionRepository built from the app's real settings, request builder, preferences and
 * container DAO. setUp resets the request builder through StandIn, then sets user 1 and no vehicle
 * on the shared TransportationApplicationHandler, which the repository reads when it builds a
 * request. queued asserts that exactly one request is waiting for the given endpoint and parses
 * its body as JSON.
 */
package com.norvolin.transportation.data.source;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvolin.android.core.helpers.settings.SettingsHelper;
import com.norvolin.android.core.network.RestRequest;
import com.norvolin.android.core.utils.database.RequestQueueDAO;
import com.norvolin.transportation.StandIn;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.data.db.AppDatabase;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder;
import com.norvolin.transportation.settings.SharedPreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActionRepositoryTest {

    /**
     * This is a singleton, so values set here carry into later tests unless they are set again, as
     * setUp does for the user and the vehicle.
     */
    private final TransportationApplicationHandler appHandler = TransportationApplicationHandler.INSTANCE;
    private final Context app = RuntimeEnvironment.getApplication();
    private ActionRepository repository;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the repository is given TransportationRequestBuilder.getInstance,
        // so the repository gets the builder as it is after the reset.
        StandIn.resetRequestBuilder();
        repository = new ActionRepository(new SettingsHelper(app), TransportationRequestBuilder.getInstance(app),
                new SharedPreferenceHelper(app), AppDatabase.Companion.getDatabase(app).containerDao());
        appHandler.setCurrentUser(new MobileUser(1));
        appHandler.setVehicle(null);
    }

    private JsonObject queued(String endpoint) {
        List<RestRequest> queue = new RequestQueueDAO(app).findAll();
        assertEquals(1, queue.size());
        assertEquals(endpoint, queue.get(0).getEndpoint());
        return JsonParser.parseString(queue.get(0).getBody()).getAsJsonObject();
    }

    @Test
    public void sensorAddressIsHexAndMustBeKnown() {
        appHandler.setSensors(Arrays.asList(new Sensor(26), new Sensor(27)));
        // Addresses are read as hex. "1b" is 27, a listed sensor. "30" is 48, which is not listed
        // and gives null. "FFFFFFFF" is 4294967295, above the largest int, and must also give null
        // rather than throw.
        assertEquals(new Sensor(27), repository.parseAndValidateAddress("1b"));
        assertNull(repository.parseAndValidateAddress("30"));
        assertNull(repository.parseAndValidateAddress("FFFFFFFF"));
    }

    @Test
    public void transportationNeedsALocationAndTakesTheVehicleOnlyWhenOneIsChosen() {
        // With no current location nothing is queued. The same call after a location is set queues
        // one pick-up.
        appHandler.setCurrentLocation(null);
        repository.sendTransportationData(Arrays.asList(new Container("C-1")), "rest/v2/mobile/transportation/pick-ups");
        assertTrue(new RequestQueueDAO(app).findAll().isEmpty());

        appHandler.setCurrentLocation(new Location(3, "Harbour terminal"));
        repository.sendTransportationData(Arrays.asList(new Container("C-1")), "rest/v2/mobile/transportation/pick-ups");
        JsonObject pickUp = queued("rest/v2/mobile/transportation/pick-ups");
        // Location id 3 goes into transportationLocation. Because setUp set no vehicle, the body
        // has no vehicle key at all.
        assertEquals(3, pickUp.get("transportationLocation").getAsInt());
        assertFalse(pickUp.has("vehicle"));
    }
}
