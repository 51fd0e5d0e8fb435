/*
 * Converts a list of items, of Item or any subtype, to a JSON string with Gson and back, using the
 * generic list type tokens. A null argument in either direction returns null without invoking
 * Gson.
 */
package com.norvolin.transportation.data.db.converters;

import com.google.gson.Gson;
import com.norvolin.transportation.data.entities.Item;

import java.util.List;

public final class ItemListConverter {

    public final String fromItemList(List<? extends Item> list) {
        if (list != null) {
            FromItemListType type = new FromItemListType();
            return new Gson().toJson(list, type.getType());
        } else {
            return null;
        }
    }

    public final List<Item> toItemList(String value) {
        if (value != null) {
            ToItemListType type = new ToItemListType();
            return new Gson().fromJson(value, type.getType());
        } else {
            return null;
        }
    }

}
