/*
 * Converts a single Sensor to a JSON string with Gson and back through its type tokens. A null
 * sensor or a null string maps straight to null, and each call builds a fresh Gson instance.
 */
package com.norvolin.transportation.data.db.converters;

import com.google.gson.Gson;
import com.norvolin.transportation.data.entities.Sensor;

public final class SensorConverter {

    public final String fromSensor(Sensor sensor) {
        if (sensor != null) {
            FromSensorType type = new FromSensorType();
            return new Gson().toJson(sensor, type.getType());
        } else {
            return null;
        }
    }

    public final Sensor toSensor(String value) {
        if (value != null) {
            ToSensorType type = new ToSensorType();
            return new Gson().fromJson(value, type.getType());
        } else {
            return null;
        }
    }

}
