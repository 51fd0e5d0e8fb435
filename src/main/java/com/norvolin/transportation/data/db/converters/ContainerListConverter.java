/*
 * Converts a list of containers to a JSON string with Gson and back, using a generic list type
 * token in each direction. A null argument gives null either way, without calling Gson.
 */
package com.norvolin.transportation.data.db.converters;

import com.google.gson.Gson;
import com.norvolin.transportation.data.entities.Container;

import java.util.List;

public final class ContainerListConverter {

    public final String fromContainerList(List<Container> list) {
        if (list != null) {
            FromContainerListType type = new FromContainerListType();
            return new Gson().toJson(list, type.getType());
        } else {
            return null;
        }
    }

    public final List<Container> toContainerList(String value) {
        if (value != null) {
            ToContainerListType type = new ToContainerListType();
            // A new Gson instance is built on every call, so no Gson settings or state carry over
            // between conversions.
            return new Gson().fromJson(value, type.getType());
        } else {
            return null;
        }
    }

}
