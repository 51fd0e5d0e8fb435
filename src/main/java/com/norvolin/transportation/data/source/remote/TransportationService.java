/*
 * Declares the Retrofit endpoints for the transportation API: five POSTs that upload records and
 * return a list of strings, and GETs that fetch locations, a vehicle, a user's sensors, products,
 * a cargo manifest and single containers. The path constants are relative, so the client's base
 * URL prefixes them. The POST constants also serve as keys that TransportationPushService matches
 * against stored queue endpoints.
 */
package com.norvolin.transportation.data.source.remote;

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
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface TransportationService {

    String API_VERSION = "v2";
    /**
     * Every path is built from this prefix, so drop-offs resolves to
     * rest/v2/mobile/transportation/drop-offs, and changing API_VERSION moves all endpoints at
     * once.
     */
    String BASE_URL = "rest/" + API_VERSION + "/mobile/transportation";
    String POST_DROP_OFF = BASE_URL + "/drop-offs";
    String POST_PICK_UP = BASE_URL + "/pick-ups";
    String POST_TRANSFER = BASE_URL + "/transfers";
    String POST_MANUFACTURING = BASE_URL + "/manufacturing";
    String POST_PACKING = BASE_URL + "/packing";
    String GET_LOCATIONS = BASE_URL + "/locations";
    String GET_VEHICLE = BASE_URL + "/locations/mobile/{registerNo}";
    String GET_SENSORS = BASE_URL + "/{userId}/sensors";
    String GET_PRODUCTS = BASE_URL + "/products/idnamecode";
    String GET_CONTAINERS_FOR_DESTINATION = BASE_URL + "/containers";
    String GET_CONTAINERS = BASE_URL + "/containers/{code}";

    @POST(POST_DROP_OFF)
    Call<List<String>> postDropOffs(@Body TransportationData dropOffs);

    @POST(POST_PICK_UP)
    Call<List<String>> postPickUps(@Body TransportationData pickUps);

    @POST(POST_TRANSFER)
    Call<List<String>> postTransfers(@Body TransportationData transfer);

    @POST(POST_MANUFACTURING)
    Call<List<String>> postManufacturing (@Body BatchData productBatch);
    
    @POST(POST_PACKING)
    Call<List<String>> postPacking (@Body PackingData packing);

    @GET(GET_LOCATIONS)
    Call<List<Location>> getLocations();

    @GET(GET_VEHICLE)
    Call<Vehicle> getVehicle(@Path("registerNo") String registerNo);

    @GET(GET_SENSORS)
    Call<List<Sensor>> getSensorsForUser(@Path("userId") int userId);

    @GET(GET_PRODUCTS)
    Call<List<Product>> getProducts();
    
    @GET(GET_CONTAINERS_FOR_DESTINATION) 
    Call<List<ManifestItem>> getCargoManifest (@Query("vehicle") int vehicleId, @Query("destination") int locationId);
    
    @GET(GET_CONTAINERS)
    Call<Container> getContainer(@Path("code") String code);

}
