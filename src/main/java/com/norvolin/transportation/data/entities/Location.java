/*
 * Models a named location with an optional code. matches does a case-insensitive substring search
 * over name and code, and compareTo orders locations by name alone.
 */
package com.norvolin.transportation.data.entities;

import com.norvolin.android.core.models.BaseModel;

/**
 * Model representing a location.
 */
public class Location extends BaseModel implements Comparable<Location> {

    private String name;

    private String code;

    public Location(final Integer id, final String name) {
        super(id);
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean matches(final String searchTerm) {
        // Both name and searchTerm must be non-null, while a null code is just skipped. For
        // example, the term "dock" matches the name "Dock A", and an empty term matches every
        // location.
        return name.toLowerCase().contains(searchTerm.toLowerCase()) ||
                (code != null && code.toLowerCase().contains(searchTerm.toLowerCase()));
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public void setId(final Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public int compareTo(final Location location) {
        // Case-sensitive ordering on name alone. Two locations with the same name compare as 0
        // even when their ids or codes differ.
        return name.compareTo(location.getName());
    }
}
