/*
 * Converts a single Location to a JSON string with Gson and back through its type tokens. A null
 * location or a null string simply maps to null, and each call builds its own Gson instance.
 */
package com.norvolin.transportation.data.db.converters;

import com.google.gson.Gson;
import com.norvolin.transportation.data.entities.Location;

public final class LocationConverter {

    public final String fromLocation(Location location) {
        if (location != null) {
            FromLocationType type = new FromLocationType();
            return new Gson().toJson(location, type.getType());
        } else {
            return null;
        }
    }

    public final Location toLocation(String value) {
        if (value != null) {
            ToLocationType type = new ToLocationType();
            return new Gson().fromJson(value, type.getType());
        } else {
            return null;
        }
    }

}
