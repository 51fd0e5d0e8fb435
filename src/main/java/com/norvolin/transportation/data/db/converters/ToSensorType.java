package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Sensor;

/**
 * Carries the Sensor type for Gson deserialization.
 */
public final class ToSensorType extends TypeToken<Sensor> {
    /**
     * The token subclass hands the Sensor type to Gson for reading.
     */
    ToSensorType() {
    }
}
