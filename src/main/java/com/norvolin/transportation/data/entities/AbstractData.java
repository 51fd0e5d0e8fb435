/*
 * Holds the shared fields of a data record: a generated guid, a user number, a device id, a list
 * of containers and a timestamp string. Equality and hashing run over all five fields through
 * their getters.
 */
package com.norvolin.transportation.data.entities;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public abstract class AbstractData {

    /**
     * Each new instance gets its own random UUID string, so two separately built objects differ by
     * guid unless setGuid copies one across.
     */
    private String guid = UUID.randomUUID().toString();

    private int user;

    private String deviceId;

    /**
     * Starts as an empty list rather than null. setData may still store null, which equals and
     * hashCode tolerate through Objects.
     */
    private List<Container> data = new ArrayList<>();

    private String timestamp;

    public List<Container> getData() {
        return data;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGuid() {
        return guid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getUser() {
        return user;
    }

    public void setData(List<Container> data) {
        this.data = data;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setUser(int user) {
        this.user = user;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The exact class comparison means an instance never equals an instance of a different
        // subclass, even when all five fields match.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        final AbstractData that = (AbstractData) o;
        return getUser() == that.getUser() && Objects.equals(getGuid(), that.getGuid()) &&
                Objects.equals(getDeviceId(), that.getDeviceId()) && Objects.equals(getData(), that.getData()) &&
                Objects.equals(getTimestamp(), that.getTimestamp());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getGuid(), getUser(), getDeviceId(), getData(), getTimestamp());
    }

}
