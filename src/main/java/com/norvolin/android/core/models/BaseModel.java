package com.norvolin.android.core.models;

import java.util.Objects;

/**
 * Base of the models that the server sends. A model is identified by its id; the key under which
 * it is persisted is the id unless a subclass says otherwise.
 */
public abstract class BaseModel {

    protected Integer id;

    public BaseModel() {
    }

    public BaseModel(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * The key the model is persisted and looked up under.
     */
    public Integer getKey() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        return Objects.equals(id, ((BaseModel) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
