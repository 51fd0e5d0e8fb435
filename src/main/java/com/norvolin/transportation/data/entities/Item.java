package com.norvolin.transportation.data.entities;

import java.util.Objects;

/**
 * Anything handled by its bar code: a container or an item of its contents.
 */
public class Item {

    String code;

    public Item() {
    }

    public Item(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Item)) {
            return false;
        }
        return Objects.equals(code, ((Item) o).code);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(code);
    }
}
