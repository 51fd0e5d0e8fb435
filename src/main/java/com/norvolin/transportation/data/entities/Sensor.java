/*
 * A model that holds an id and a name. Equality defers to BaseModel after an exact-class check,
 * and the hash is the id itself. Both setId overloads end in the same direct assignment to the id
 * field.
 */
package com.norvolin.transportation.data.entities;

import com.norvolin.android.core.models.BaseModel;

public final class Sensor extends BaseModel {

    private String name;

    public Sensor() {

    }

    public Sensor(Integer id) {
        super(id);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else {
            return other != null && Sensor.class == other.getClass() && super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        return id;
    }

    // Unboxing rejects a null id
    @Override
    public void setId(Integer id) {
        // Delegates to the int overload, so both setters store the id through one assignment.
        setId(id.intValue());
    }

    public void setId(int id) {
        this.id = id;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String name) {
        this.name = name;
    }

}
