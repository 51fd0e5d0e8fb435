package com.norvolin.transportation.data.entities;

import com.norvolin.android.core.models.BaseModel;

/**
 * Model representing a product that batches are manufactured of.
 */
public class Product extends BaseModel {

    private String name;

    private String code;

    public Product(Integer id, String name, String code) {
        super(id);
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    /**
     * True when the name or the code contains the lowercase search term, ignoring case.
     */
    public boolean matches(String searchTerm) {
        return (name != null && name.toLowerCase().contains(searchTerm))
                || (code != null && code.toLowerCase().contains(searchTerm));
    }

    /**
     * The name is what the product suggestions show and what a picked product writes back.
     */
    @Override
    public String toString() {
        return name;
    }
}
