/*
 * Holds the session's shared data in static fields behind one INSTANCE, so every caller reads and
 * writes the same user, vehicle, batch, lists and locations. setLocations() resolves the default
 * pick-up and drop-off locations from the stored IDs, so the ID setters must run before it for the
 * defaults to appear. getDataItem() combines the current user, the given containers and a UTC
 * timestamp into one upload record. clear() resets the user, vehicle, locations and defaults but
 * keeps sensors, products and the current batch.
 */
package com.norvolin.transportation;

import android.annotation.SuppressLint;

import com.norvolin.transportation.data.entities.Batch;
import com.norvolin.transportation.data.entities.Container;
import com.norvolin.transportation.data.entities.Location;
import com.norvolin.transportation.data.entities.MobileUser;
import com.norvolin.transportation.data.entities.PackingData;
import com.norvolin.transportation.data.entities.Product;
import com.norvolin.transportation.data.entities.Sensor;
import com.norvolin.transportation.data.entities.Vehicle;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public final class TransportationApplicationHandler {
    private TransportationApplicationHandler() {
    }

    private static MobileUser currentUser = null;
    private static Location defaultPickUpLocation = null;
    private static Location defaultDropOffLocation = null;
    private static Location currentLocation = null;

    @SuppressLint("SimpleDateFormat")
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /**
     * -1 means no default was chosen; the lookup then yields null unless a location has ID -1.
     */
    private static int defaultPickUpLocationId = -1;
    private static int defaultDropOffLocationId = -1;

    private static List<? extends Location> locations = new ArrayList<>();
    public static final TransportationApplicationHandler INSTANCE = new TransportationApplicationHandler();
    private static List<Sensor> sensors = new ArrayList<>();
    private static List<? extends Product> products = new ArrayList<>();


    /**
     * Starts as an empty batch rather than null, and clear() leaves it in place.
     */
    private static Batch currentBatch = new Batch();
    private static Vehicle vehicle;

    static {
        // UTC makes the literal Z suffix in the pattern match the formatted time.
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    /**
     * Returns the first location whose non-null ID equals locationId, or null; the null check
     * keeps the unboxing comparison from failing.
     */
    private Location getLocationById(int locationId) {
        Location returnLocation = null;
        for (Location location : locations) {
            if (location.getId() != null && location.getId() == locationId) {
                returnLocation = location;
                break;
            }
        }
        return returnLocation;
    }

    private String getTimeStamp() {
        return this.simpleDateFormat.format(new Date());
    }

    /**
     * Only setLocations() calls this, so a later ID change has no effect until locations are set
     * again.
     */
    private void setDefaultLocations() {
        defaultDropOffLocation = getLocationById(defaultDropOffLocationId);
        defaultPickUpLocation = getLocationById(defaultPickUpLocationId);
    }

    /**
     * True only when all three lists hold items; after clear() the empty location list makes it
     * false.
     */
    public boolean applicationDataFetched() {
        return !locations.isEmpty() && !sensors.isEmpty() && !products.isEmpty();
    }

    public void clear() {
        currentUser = null;
        defaultPickUpLocation = null;
        defaultDropOffLocation = null;
        currentLocation = null;
        defaultDropOffLocationId = -1;
        defaultPickUpLocationId = -1;
        vehicle = null;
        locations = new ArrayList<>();
    }

    public Batch getCurrentBatch() {
        return currentBatch;
    }

    public Location getCurrentLocation() {
        return currentLocation;
    }

    public MobileUser getCurrentUser() {
        return currentUser;
    }


    /**
     * throw null raises a NullPointerException when there is no current user or the user has no
     * ID, before any field is filled.
     */
    public PackingData getDataItem(List<Container> containers, String deviceId) {

        PackingData dataItem = new PackingData();

        if (currentUser == null) {
            throw null;
        }

        Integer id = currentUser.getId();
        if (id == null) {
            throw null;
        }

        dataItem.setUser(id);
        dataItem.setDeviceId(deviceId);
        dataItem.setData(containers);
        dataItem.setTimestamp(getTimeStamp());

        return dataItem;
    }

    public Location getDefaultDropOffLocation() {
        return defaultDropOffLocation;
    }

    public Location getDefaultPickUpLocation() {
        return defaultPickUpLocation;
    }

    /**
     * areEqual is null-safe, so a null code matches the first location with a null code.
     */
    public Location getLocationByCode(String code) {
        for (Location location : locations) {
            if (Intrinsics.areEqual(location.getCode(), code)) return location;
        }
        return null;
    }

    public List<Location> getLocations() {
        // Unchecked cast of the stored list; callers get the shared list itself, not a copy.
        return (List<Location>) locations;
    }

    public List<Product> getProducts() {
        return (List<Product>) products;
    }

    public List<Sensor> getSensors() {
        return sensors;
    }

    public Vehicle getVehicle() {
        return vehicle;
    }

    public boolean hasCurrentUser() {
        return currentUser != null;
    }

    public boolean hasDefaultDropOffLocation() {
        return defaultDropOffLocation != null;
    }

    public boolean hasDefaultPicUpLocation() {
        return defaultPickUpLocation != null;
    }


    /**
     * A vehicle without an ID counts as no vehicle.
     */
    public boolean hasVehicle() {
        return vehicle != null && vehicle.getId() != null;
    }

    public void setCurrentBatch(Batch currentBatch) {
        TransportationApplicationHandler.currentBatch = currentBatch;
    }

    public void setCurrentLocation(Location currentLocation) {
        TransportationApplicationHandler.currentLocation = currentLocation;
    }

    public void setCurrentUser(MobileUser currentUser) {
        TransportationApplicationHandler.currentUser = currentUser;
    }

    public void setDefaultDropOffLocId(int defaultDropOffLocationId) {
        TransportationApplicationHandler.defaultDropOffLocationId = defaultDropOffLocationId;
    }

    public void setDefaultPickUpLocId(int defaultPickUpLocationId) {
        TransportationApplicationHandler.defaultPickUpLocationId = defaultPickUpLocationId;
    }

    public void setLocations(List<? extends Location> locations) {
        TransportationApplicationHandler.locations = locations;
        setDefaultLocations();
    }

    public void setProducts(List<? extends Product> products) {
        TransportationApplicationHandler.products = products;
    }

    public void setSensors(List<Sensor> sensors) {
        TransportationApplicationHandler.sensors = sensors;
    }

    public void setVehicle(Vehicle vehicle) {
        TransportationApplicationHandler.vehicle = vehicle;
    }

}
