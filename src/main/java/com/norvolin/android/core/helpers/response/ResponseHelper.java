package com.norvolin.android.core.helpers.response;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Persists fetched data sets for later reads. Each data set is a map from an entity key (as text)
 * to the entity and is stored as JSON under the name of its origin, replacing what was stored
 * there before.
 */
public class ResponseHelper {

    private static final String PREFERENCES = "ResponseHelper";

    private final SharedPreferences preferences;
    private final Gson gson;

    /*package*/ ResponseHelper(final Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        this.gson = new Gson();
    }

    /**
     * Returns the stored map of the origin, or null when nothing is stored under it.
     */
    private JsonObject readMap(final String origin) {
        String json = preferences.getString(origin, null);
        if (json == null) {
            return null;
        }
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /**
     * Stores the map under the origin. Written synchronously, so a reader that is told the fetch
     * has finished finds the data.
     */
    public void persistMap(final Map<String, Object> map, final String origin) {
        preferences.edit()
                .putString(origin, gson.toJson(map))
                .commit();
    }

    /**
     * All entities stored under the origin, read as the given type. An origin with nothing stored
     * gives an empty list.
     */
    public <T> List<T> getList(final String origin, final Class<T> type) {
        List<T> list = new ArrayList<>();
        JsonObject map = readMap(origin);
        if (map != null) {
            for (Map.Entry<String, JsonElement> entry : map.entrySet()) {
                list.add(gson.fromJson(entry.getValue(), type));
            }
        }
        return list;
    }

    /**
     * The entity stored under the given entity key in the data set of the origin, or null when
     * there is none.
     */
    public <T> T findByIdAndKey(final String id, final String origin, final Class<T> type) {
        JsonObject map = readMap(origin);
        if (map == null || !map.has(id)) {
            return null;
        }
        return gson.fromJson(map.get(id), type);
    }
}
