package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Location;

/**
 * Carries the Location type for Gson serialization.
 */
public final class FromLocationType extends TypeToken<Location> {
    /**
     * The token subclass hands the Location type to Gson for writing.
     */
    FromLocationType() {
    }
}
