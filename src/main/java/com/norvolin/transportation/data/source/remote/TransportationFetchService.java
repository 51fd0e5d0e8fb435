/*
 * Downloads reference data in the background on request and reports progress to a ResultReceiver
 * supplied with the intent. The intent's boolean extras, keyed by the FetchType strings, pick
 * which of users, locations, products and sensors to fetch; they run one after another in that
 * fixed order, each on the calling thread. Every successful fetch is turned into a key-to-entity
 * map and handed to the response helper for persisting. The receiver gets a start message, an
 * update before each fetch, a failure message for each fetch that fails, and one finish message
 * whose text depends on how many failed.
 */
package com.norvolin.transportation.data.source.remote;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.google.gson.JsonSyntaxException;
import com.norvolin.android.core.helpers.response.ResponseHelper;
import com.norvolin.android.core.helpers.response.ResponseHelperFactory;
import com.norvolin.android.core.models.BaseModel;
import com.norvolin.android.core.models.User;
import com.norvolin.android.core.services.receivers.ProgressDialogReceiver;
import com.norvolin.transportation.R;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;

import timber.log.Timber;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class TransportationFetchService extends IntentService {

    private final String TAG = TransportationFetchService.class.getSimpleName();
    private TransportationApi client;
    private ResponseHelper responseHelper;

    public TransportationFetchService() {
        super("TransportationFetchService");
    }

    /**
     * Each message travels in a bundle under a string key that matches the status, for example
     * "UPDATE" with STATUS_UPDATE.
     */
    private void callReceiver(final ResultReceiver receiver, final int resultCode, final String key, final String message) {
        Bundle b = new Bundle();
        b.putString(key, message);
        receiver.send(resultCode, b);
    }

    private boolean fetchLocations() {
        Call<List<Location>> call = client.getLocations();
        try {
            // execute blocks until the response arrives, which is acceptable here because
            // onHandleIntent runs on a worker thread.
            Response<List<Location>> response = call.execute();
            if (response.isSuccessful()) {
                List<Location> items = response.body();
                return persistResponse(items, FetchType.LOCATIONS);
            } else {
                return false;
            }
        } catch (IOException ex) {
            Timber.e("Fetching Locations exception: %s", ex.toString());
            return false;
        } catch (JsonSyntaxException ex) {
            Timber.e("Parsing Locations exception %s", ex.toString());
            return false;
        } catch (NullPointerException ex) {
            Timber.e("Null pointer exception %s", ex.toString());
            return false;
        }
    }

    private boolean fetchMobileUsers() {
        Call<List<User>> call = client.getUsers();
        try {
            Response<List<User>> response = call.execute();
            if (response.isSuccessful()) {
                List<User> items = response.body();
                return persistResponse(items, FetchType.MOBILE_USERS);
            } else {
                return false;
            }
        } catch (IOException ex) {
            Timber.e("Fetching UserGroups exception: %s", ex.toString());
            return false;
        } catch (JsonSyntaxException ex) {
            Timber.e("Parsing UserGroups exception %s", ex.toString());
            return false;
        } catch (NullPointerException ex) {
            Timber.e("Null pointer exception %s", ex.toString());
            return false;
        }
    }

    private boolean fetchProducts() {
        Call<List<Product>> call = client.getProducts();
        try {
            Response<List<Product>> response = call.execute();
            if (response.isSuccessful()) {
                List<Product> items = response.body();
                return persistResponse(items, FetchType.PRODUCTS);
            } else {
                return false;
            }
        } catch (IOException ex) {
            Timber.e("Fetching Products exception: %s", ex.toString());
            return false;
        } catch (JsonSyntaxException ex) {
            Timber.e("Parsing Products exception %s", ex.toString());
            return false;
        } catch (NullPointerException ex) {
            Timber.e("Null pointer exception %s", ex.toString());
            return false;
        }
    }

    private boolean fetchSensors(final int user) {
        // Sensors are fetched for one user id, taken from the intent's "users" extra.
        Call<List<Sensor>> call = client.getSensorsForUser(user);
        try {
            Response<List<Sensor>> response = call.execute();
            if (response.isSuccessful()) {
                List<Sensor> items = response.body();
                return persistResponse(items, FetchType.SENSORS);
            } else {
                return false;
            }
        } catch (IOException ex) {
            Timber.e("Fetching Locations exception: %s", ex.toString());
            return false;
        } catch (JsonSyntaxException ex) {
            Timber.e("Parsing Locations exception %s", ex.toString());
            return false;
        } catch (NullPointerException ex) {
            Timber.e("Null pointer exception %s", ex.toString());
            return false;
        }
    }

    /**
     * The update message goes out before the fetch starts, and a failure message only if it fails;
     * success gets no message of its own.
     */
    private boolean handleFetchLocationsRQ(final ResultReceiver receiver) {
        String message = getString(R.string.fetch_service_synchronizing_locations);
        callReceiver(receiver, ProgressDialogReceiver.STATUS_UPDATE, "UPDATE", message);
        boolean success = fetchLocations();
        if (!success) {
            message = getString(R.string.fetch_service_locations_synchronization_failed);
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FAILURE, "FAILURE", message);
        }
        return success;
    }

    private boolean handleFetchProductsRQ(final ResultReceiver receiver) {
        String message = getString(R.string.fetch_service_synchronizing_products);
        callReceiver(receiver, ProgressDialogReceiver.STATUS_UPDATE, "UPDATE", message);
        boolean success = fetchProducts();
        if (!success) {
            message = getString(R.string.fetch_service_products_synchronization_failed);
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FAILURE, "FAILURE", message);
        }
        return success;
    }

    private boolean handleFetchSensorsRQ(final ResultReceiver receiver, final int user) {
        String message = getString(R.string.fetch_service_synchronizing_sensors);
        callReceiver(receiver, ProgressDialogReceiver.STATUS_UPDATE, "UPDATE", message);
        boolean success = fetchSensors(user);
        if (!success) {
            message = getString(R.string.fetch_service_sensors_synchronization_failed);
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FAILURE, "FAILURE", message);
        }
        return success;
    }

    private boolean handleFetchUsersRQ(final ResultReceiver receiver) {
        String message = getString(R.string.fetch_service_synchronizing_users);
        callReceiver(receiver, ProgressDialogReceiver.STATUS_UPDATE, "UPDATE", message);
        boolean success = fetchMobileUsers();
        if (!success) {
            message = getString(R.string.fetch_service_fetching_users_failed);
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FAILURE, "FAILURE", message);
        }
        return success;
    }

    /**
     * A null list, or one that leaves an empty map, returns false, so an empty but successful
     * response counts as a failed fetch.
     */
    private <E extends BaseModel> boolean persistResponse(final List<E> items, final String origin) {
        if (items == null) return false;
        HashMap<String, Object> deepClone = new HashMap<>();
        for (E entity : items) {
            // Entities are keyed by the string form of getKey, so two entities with the same key
            // keep only the later one.
            deepClone.put(String.valueOf(entity.getKey()), entity);
        }
        if (deepClone.size() > 0) {
            responseHelper.persistMap(deepClone, origin);
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client and helper are set up here, before any intent is handled, since every fetch
        // method relies on them.
        client = TransportationHttpClient.getInstance();
        responseHelper = ResponseHelperFactory.getResponseHelper(this);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Without a receiver nothing can be reported, so the intent is dropped with no work done.
        if (intent == null || intent.getParcelableExtra("receiver") == null) {
            return;
        }
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        // When the "users" extra is absent, sensors are fetched for user 0.
        int user = intent.getIntExtra("users", 0);
        int rqCount = 0;
        int rqFailed = 0;
        callReceiver(receiver, ProgressDialogReceiver.STATUS_START, "START", getString(R.string.fetch_service_synchronizing_started));
        if (intent.hasExtra(FetchType.MOBILE_USERS) && intent.getBooleanExtra(FetchType.MOBILE_USERS, false)) {
            boolean result = handleFetchUsersRQ(receiver);
            ++rqCount;
            rqFailed += result ? 0 : 1;
        }
        if (intent.hasExtra(FetchType.LOCATIONS) && intent.getBooleanExtra(FetchType.LOCATIONS, false)) {
            boolean result = handleFetchLocationsRQ(receiver);
            ++rqCount;
            rqFailed += result ? 0 : 1;
        }
        if (intent.hasExtra(FetchType.PRODUCTS) && intent.getBooleanExtra(FetchType.PRODUCTS, false)) {
            boolean result = handleFetchProductsRQ(receiver);
            ++rqCount;
            rqFailed += result ? 0 : 1;
        }
        if (intent.hasExtra(FetchType.SENSORS) && intent.getBooleanExtra(FetchType.SENSORS, false)) {
            boolean result = handleFetchSensorsRQ(receiver, user);
            ++rqCount;
            rqFailed += result ? 0 : 1;
        }
        // No failures, which includes the case where no fetch was requested, gives the completed
        // message; all failed gives the failed message; anything between, such as one of three,
        // gives the incomplete message.
        if (rqFailed == 0) {
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FINISH, "FINISH", getString(R.string.fetch_service_synchronizing_completed));
        } else if (rqFailed == rqCount) {
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FINISH, "FINISH", getString(R.string.fetch_service_synchronizing_failed));
        } else {
            callReceiver(receiver, ProgressDialogReceiver.STATUS_FINISH, "FINISH", getString(R.string.fetch_service_synchronization_incomplete));
        }
    }
}
