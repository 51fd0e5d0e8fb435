package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Container;

import java.util.List;

/**
 * Carries the generic container list type for Gson serialization.
 */
public final class FromContainerListType extends TypeToken<List<? extends Container>> {
    /**
     * Subclassing TypeToken keeps the generic list type, which erasure would otherwise drop at
     * runtime.
     */
    FromContainerListType() {
    }
}
