/*
 * Extends the packing record with a product number and a batch string. The copying constructor
 * turns a plain PackingData into a BatchData, and equality adds both extra fields on top of the
 * inherited check.
 */
package com.norvolin.transportation.data.entities;

import java.util.Objects;

/**
 * Model representing a Batch to initially package an item.
 */
public class BatchData extends PackingData {

    private Integer product;

    private String batch;

    public BatchData() {

    }

    /**
     * Copies the common packing fields of the given data.
     */
    public BatchData(PackingData packingData) {
        // The superclass constructor has already assigned a random guid, and this line overwrites
        // it so the copy keeps the source's guid. The container list is shared by reference, and
        // product and batch stay null.
        setGuid(packingData.getGuid());
        setUser(packingData.getUser());
        setData(packingData.getData());
        setDeviceId(packingData.getDeviceId());
        setTimestamp(packingData.getTimestamp());
    }

    public String getBatch() {
        return batch;
    }

    public Integer getProduct() {
        return product;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setProduct(Integer product) {
        this.product = product;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BatchData)) {
            return false;
        }
        // The instanceof test alone would admit subclasses, but super.equals also compares exact
        // classes, so only two BatchData objects can be equal.
        if (!super.equals(o)) {
            return false;
        }
        final BatchData batchData = (BatchData) o;
        return Objects.equals(getProduct(), batchData.getProduct()) && Objects.equals(getBatch(), batchData.getBatch());
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal batches give equal hashes.
        return Objects.hash(super.hashCode(), getBatch(), getProduct());
    }

}
