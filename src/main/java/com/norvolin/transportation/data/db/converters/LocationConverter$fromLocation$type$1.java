package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Location;

/**
 * Carries the Location type for Gson serialization.
 */
public final class LocationConverter$fromLocation$type$1 extends TypeToken<Location> {
    /**
     * The token subclass hands the Location type to Gson for writing.
     */
    LocationConverter$fromLocation$type$1() {
    }
}
