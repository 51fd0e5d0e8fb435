/*
 * Extends the packing record with a transportation location number and an optional vehicle number.
 * A copying constructor lifts a plain PackingData into this type, and equality adds both fields to
 * the inherited five.
 */
package com.norvolin.transportation.data.entities;

import java.util.Objects;

public class TransportationData extends PackingData {

    /**
     * A primitive int, so it is 0 until set, while vehicle stays null until set.
     */
    private int transportationLocation;

    private Integer vehicle;

    public TransportationData() {

    }

    /**
     * Copies the common packing fields of the given data.
     */
    public TransportationData(PackingData packingData) {
        // Replaces the random guid made by the superclass constructor with the source's guid, and
        // shares the source's container list reference. The location stays 0 and the vehicle stays
        // null.
        setGuid(packingData.getGuid());
        setUser(packingData.getUser());
        setData(packingData.getData());
        setDeviceId(packingData.getDeviceId());
        setTimestamp(packingData.getTimestamp());
    }

    public int getTransportationLocation() {
        return transportationLocation;
    }

    public Integer getVehicle() {
        return vehicle;
    }

    public void setTransportationLocation(int transportationLocation) {
        this.transportationLocation = transportationLocation;
    }

    public void setVehicle(Integer vehicle) {
        this.vehicle = vehicle;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        // The inherited check compares the five shared fields. The two transport fields are
        // compared only after those fields match.
        if (!super.equals(o)) {
            return false;
        }

        final TransportationData that = (TransportationData) o;
        return getTransportationLocation() == that.getTransportationLocation()
                && Objects.equals(getVehicle(), that.getVehicle());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, keeping equal objects' hashes equal.
        return Objects.hash(super.hashCode(), getTransportationLocation(), getVehicle());
    }

}
