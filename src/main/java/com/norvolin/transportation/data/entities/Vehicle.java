package com.norvolin.transportation.data.entities;

import com.norvolin.android.core.models.BaseModel;

/**
 * Model representing a vehicle, fetched by its register number.
 */
public class Vehicle extends BaseModel {

    private String name;

    public Vehicle(Integer id, String name) {
        super(id);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
