package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Sensor;

/**
 * Carries the Sensor type for Gson serialization.
 */
public final class FromSensorType extends TypeToken<Sensor> {
    /**
     * The token subclass hands the Sensor type to Gson for writing.
     */
    FromSensorType() {
    }
}
