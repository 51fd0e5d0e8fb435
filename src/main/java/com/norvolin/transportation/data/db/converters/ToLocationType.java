package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Location;

/**
 * Carries the Location type for Gson deserialization.
 */
public final class ToLocationType extends TypeToken<Location> {
    /**
     * The token subclass hands the Location type to Gson for reading.
     */
    ToLocationType() {
    }
}
