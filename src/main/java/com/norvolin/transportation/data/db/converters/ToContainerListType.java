package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Container;

import java.util.List;

/**
 * Carries the generic container list type for Gson deserialization.
 */
public final class ToContainerListType extends TypeToken<List<? extends Container>> {
    /**
     * The wildcard list type survives erasure only because this is a TypeToken subclass.
     */
    ToContainerListType() {
    }
}
