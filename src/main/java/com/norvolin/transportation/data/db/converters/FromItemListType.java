package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Item;

import java.util.List;

/**
 * Carries the generic item list type for Gson serialization.
 */
public final class FromItemListType extends TypeToken<List<? extends Item>> {
    /**
     * Subclassing TypeToken keeps the wildcard element type available to Gson at runtime.
     */
    FromItemListType() {
    }
}
