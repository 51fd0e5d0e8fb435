package com.norvolin.transportation.data.db.converters;

import com.google.gson.reflect.TypeToken;
import com.norvolin.transportation.data.entities.Item;

import java.util.List;

/**
 * Carries the generic item list type for Gson deserialization.
 */
public final class ToItemListType extends TypeToken<List<? extends Item>> {
    /**
     * Gson needs this subclass to learn the list's element type after erasure.
     */
    ToItemListType() {
    }
}
