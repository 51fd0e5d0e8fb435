/*
 * Serves the repository side of ActionContract by combining a local container table, shared state
 * held by the application handler, and a REST client. Container writes and the
 * unfinished-container read all run on one background thread, so a load queued after an update
 * sees that update, and its result reaches observers through LiveData rather than a return value.
 * Manifest and single-container lookups are enqueued on the HTTP client and answer through the
 * callbacks passed in. Packing and transportation submissions are built from the current vehicle,
 * location and device id, then handed to the request builder's queue instead of being sent
 * directly.
 */
package com.norvolin.transportation.data.source;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norvolin.android.core.helpers.settings.SettingsHelper;
import com.norvolin.android.core.models.BaseModel;
import com.norvolin.transportation.TransportationApplicationHandler;
import com.norvolin.transportation.action.ActionContract;
import com.norvolin.transportation.data.db.ContainerDao;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.ManifestItem;
import com.norvolin.transportation.data.entities.PackingData;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.entities.TransportationData;
import com.norvolin.transportation.data.source.local.TransportationRequestBuilder;
import com.norvolin.transportation.data.source.remote.TransportationHttpClient;
import com.norvolin.transportation.settings.TransportationPreferences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ActionRepository implements ActionContract.Repository {

    /**
     * One thread for all container reads and writes, so they run in the order they were asked.
     */
    private static final Executor DATABASE_EXECUTOR = Executors.newSingleThreadExecutor();

    private final SettingsHelper settingsHelper;
    private final TransportationRequestBuilder requestBuilder;
    private final TransportationPreferences preferences;
    private final TransportationApplicationHandler appHandler;
    private final TransportationHttpClient client;
    private final ContainerDao containerDao;
    /**
     * Written only by loadUnfinishedContainers, through postValue from the database thread, and
     * handed out as read-only LiveData by getUnfinishedContainers.
     */
    private final MutableLiveData<List<Container>> unfinishedContainersList;

    public ActionRepository(final SettingsHelper settingsHelper,
                     final TransportationRequestBuilder requestBuilder,
                     final TransportationPreferences preferences,
                     final ContainerDao containerDao) {
        Intrinsics.checkNotNullParameter(settingsHelper, "settingsHelper");
        Intrinsics.checkNotNullParameter(requestBuilder, "requestBuilder");
        Intrinsics.checkNotNullParameter(preferences, "preferences");
        Intrinsics.checkNotNullParameter(containerDao, "containerDao");
        this.settingsHelper = settingsHelper;
        this.requestBuilder = requestBuilder;
        this.preferences = preferences;
        this.containerDao = containerDao;
        this.appHandler = TransportationApplicationHandler.INSTANCE;
        this.client = TransportationHttpClient.getInstance();
        this.unfinishedContainersList = new MutableLiveData<>();
    }

    /**
     * Stores only the containers whose packing is not ready; ready ones are skipped here and
     * removed by deleteFinishedContainers.
     */
    private void insertOrReplaceUnfinishedContainers(final List<Container> updatedContainers) {
        DATABASE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (Container container : updatedContainers) {
                    if (!container.getPackingReady()) {
                        containerDao.insertOrReplace(container);
                    }
                }
            }
        });
    }

    @Override
    public void deleteContainer(final Container container) {
        Intrinsics.checkNotNullParameter(container, "container");
        DATABASE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                containerDao.delete(container);
            }
        });
    }

    @Override
    public void deleteFinishedContainers(final List<Container> containers) {
        Intrinsics.checkNotNullParameter(containers, "containers");
        DATABASE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                for (Container container : containers) {
                    if (container.getPackingReady()) {
                        containerDao.delete(container);
                    }
                }
            }
        });
    }

    @Override
    public void getCargoManifest(final ActionContract.CargoManifestRequestCallback callback) {
        Intrinsics.checkNotNullParameter(callback, "callback");
        // -1 marks a missing vehicle or location id; if only one is missing, the request still
        // goes out with -1 for that one.
        int vehicleId = -1;
        BaseModel vehicleBaseModel = appHandler.getVehicle();
        if (vehicleBaseModel != null) {
            Integer id = vehicleBaseModel.getId();
            if (id != null) {
                vehicleId = id.intValue();
            }
        }
        int destinationId = -1;
        Location destination = appHandler.getCurrentLocation();
        if (destination != null) {
            Integer id = destination.getId();
            if (id != null) {
                destinationId = id.intValue();
            }
        }
        // With neither id known, no request is made and the callback is never called.
        if (vehicleId == -1 && destinationId == -1) return;
        Call<List<ManifestItem>> call = client.getCargoManifest(vehicleId, destinationId);
        call.enqueue(new Callback<List<ManifestItem>>() {
            @Override
            public void onResponse(Call<List<ManifestItem>> call, Response<List<ManifestItem>> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    List<ManifestItem> containers = response.body();
                    // A successful response with no body is reported as an empty manifest rather
                    // than as a failure.
                    if (containers == null) {
                        containers = CollectionsKt.emptyList();
                    }
                    Intrinsics.checkNotNullExpressionValue(containers, "response.body() ?: listOf()");
                    callback.onContainersFetched(containers);
                } else {
                    callback.onContainerFetchFailure();
                }
            }

            @Override
            public void onFailure(Call<List<ManifestItem>> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                callback.onContainerFetchFailure();
            }
        });
    }

    @Override
    public void getContainer(final Container container, final ActionContract.ContainerRequestCallback callback) {
        Intrinsics.checkNotNullParameter(container, "container");
        Intrinsics.checkNotNullParameter(callback, "callback");
        // The container passed in is only used for its code and is handed back unchanged to the
        // callback, so the caller can match each answer to its request.
        Call<Container> call = client.getContainer(container.getCode());
        call.enqueue(new Callback<Container>() {
            @Override
            public void onResponse(Call<Container> call, Response<Container> response) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(response, "response");
                if (response.isSuccessful()) {
                    // On success the body is passed on as it is and may be null.
                    callback.onContainerFetched(container, response.body());
                } else {
                    callback.onContainerFetchFailed(container);
                }
            }

            @Override
            public void onFailure(Call<Container> call, Throwable t) {
                Intrinsics.checkNotNullParameter(call, "call");
                Intrinsics.checkNotNullParameter(t, "t");
                callback.onContainerFetchFailed(container);
            }
        });
    }

    @Override
    public Location getDestinationByCode(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        return appHandler.getLocationByCode(code);
    }

    @Override
    public LiveData<List<Container>> getUnfinishedContainers() {
        return unfinishedContainersList;
    }

    @Override
    public boolean isManufacturingEnabled() {
        return preferences.getManufacturingEnabled();
    }

    @Override
    public void loadUnfinishedContainers() {
        DATABASE_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The DAO query runs on the background thread, and postValue hands the list to the
                // main thread for observers.
                unfinishedContainersList.postValue(containerDao.loadUnfinishedContainers());
            }
        });
    }

    @Override
    public Sensor parseAndValidateAddress(final String address) {
        Intrinsics.checkNotNullParameter(address, "address");
        Sensor sensor;
        try {
            // The address is read as hexadecimal, so "1A" becomes sensor 26; text that is not
            // valid hex throws and ends in null.
            sensor = new Sensor(Integer.valueOf(address, 16));
            List<Sensor> sensors = appHandler.getSensors();
            // A parsed sensor counts only if it is in the handler's sensor list, matched through
            // the list's contains; otherwise null is returned.
            if (sensors.contains(sensor)) {
                return sensor;
            }
        } catch (NumberFormatException ex) {
        }
        return null;
    }

    @Override
    public void sendPackingData(final List<Container> containers) {
        Intrinsics.checkNotNullParameter(containers, "containers");
        // Only containers whose packing is ready are sent; the rest stay out of the request.
        List<Container> readyContainers = new ArrayList<>();
        for (Container c : containers) {
            if (c.getPackingReady()) {
                readyContainers.add(c);
            }
        }
        PackingData packingData = appHandler.getDataItem(readyContainers, settingsHelper.getDeviceId());
        requestBuilder.saveData(packingData, "rest/v2/mobile/transportation/packing");
    }

    @Override
    public void sendTransportationData(final List<Container> containers, final String url) {
        Intrinsics.checkNotNullParameter(containers, "containers");
        Intrinsics.checkNotNullParameter(url, "url");
        Location currentLocation = appHandler.getCurrentLocation();
        // Without a current location or its id, nothing is queued and the caller is not told.
        if (currentLocation == null) return;
        Integer locationId = currentLocation.getId();
        if (locationId == null) return;
        // Unlike sendPackingData, every container given is included, whatever its packing state.
        PackingData packingData = appHandler.getDataItem(containers, settingsHelper.getDeviceId());
        TransportationData transportationData = new TransportationData(packingData);
        transportationData.setTransportationLocation(locationId);
        BaseModel vehicleBaseModel = appHandler.getVehicle();
        // The vehicle is optional: without one, the data is queued with no vehicle set.
        if (vehicleBaseModel != null) {
            Number vehicleId = vehicleBaseModel.getId();
            if (vehicleId != null) {
                transportationData.setVehicle(vehicleId.intValue());
            }
        }
        requestBuilder.saveData(transportationData, url);
    }

    @Override
    public void updateUnfinishedContainers(List<Container> updatedContainers) {
        Intrinsics.checkNotNullParameter(updatedContainers, "updatedContainers");
        // Both tasks go onto the same single-thread executor in this order, so the ready
        // containers are deleted before the unready ones are inserted or replaced.
        deleteFinishedContainers(updatedContainers);
        insertOrReplaceUnfinishedContainers(updatedContainers);
    }

    @Override
    public boolean vehicleSelected() {
        return appHandler.hasVehicle();
    }
}
