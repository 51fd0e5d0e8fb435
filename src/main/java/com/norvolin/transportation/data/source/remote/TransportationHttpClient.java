/*
 * Gives one shared gateway to the transportation REST endpoints. Each method only builds and
 * returns a Retrofit Call, and the caller decides whether to execute it or enqueue it. Most calls
 * go to a TransportationService created once in the constructor through the inherited factory,
 * while the user list and device post go through the inherited base service. The single instance
 * is created lazily with double-checked locking on a volatile field.
 */
package com.norvolin.transportation.data.source.remote;

import com.norvolin.android.core.models.AndroidDevice;
import com.norvolin.android.core.models.User;
import com.norvolin.android.core.network.client.NorvolinRestClient;
import com.norvolin.transportation.data.entities.BatchData;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.ManifestItem;
import com.norvolin.transportation.data.entities.PackingData;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.entities.TransportationData;
import com.norvolin.transportation.data.entities.Vehicle;

import java.util.List;

import retrofit2.Call;

public class TransportationHttpClient extends NorvolinRestClient implements TransportationApi {

    private static volatile TransportationHttpClient instance;
    /**
     * Created once per client from the TransportationService interface, and shared by every call
     * that is not a base service call.
     */
    private TransportationService service;

    private TransportationHttpClient() {
        this.service = NorvolinRestClient.createService(TransportationService.class);
    }

    public static TransportationHttpClient getInstance() {
        if (instance == null) {
            synchronized (TransportationHttpClient.class) {
                if (instance == null) {
                    instance = new TransportationHttpClient();
                }
            }
        }
        return instance;
    }

    @Override
    public Call<List<ManifestItem>> getCargoManifest(int vehicle, int destination) {
        return service.getCargoManifest(vehicle, destination);
    }

    @Override
    public Call<Container> getContainer(String code) {
        return service.getContainer(code);
    }

    @Override
    public Call<List<Location>> getLocations() {
        return service.getLocations();
    }

    @Override
    public Call<List<Product>> getProducts() {
        return service.getProducts();
    }

    @Override
    public Call<List<Sensor>> getSensorsForUser(int userId) {
        return service.getSensorsForUser(userId);
    }

    @Override
    public Call<List<User>> getUsers() {
        // Users come from the inherited base service, not from the transportation service.
        return getBaseService().getUsers();
    }

    @Override
    public Call<Vehicle> getVehicle(String code) {
        return service.getVehicle(code);
    }

    @Override
    public Call<String> postDevice(AndroidDevice device) {
        // Device registration also goes through the base service.
        return getBaseService().postDevice(device);
    }

    @Override
    public Call<List<String>> postDropOffs(TransportationData transportationData) {
        return service.postDropOffs(transportationData);
    }

    @Override
    public Call<List<String>> postManufacturing(BatchData batchData) {
        return service.postManufacturing(batchData);
    }

    @Override
    public Call<List<String>> postPacking(PackingData packingData) {
        return service.postPacking(packingData);
    }

    @Override
    public Call<List<String>> postPickUps(TransportationData transportationData) {
        return service.postPickUps(transportationData);
    }

    @Override
    public Call<List<String>> postTransfers(TransportationData transportationData) {
        return service.postTransfers(transportationData);
    }

}
