package com.norvolin.transportation.data.entities;

/**
 * The batch being manufactured: its name and the product it is made of.
 */
public class Batch {

    private String name;

    private Product product;

    public Batch() {
    }

    public Batch(String name, Product product) {
        this.name = name;
        this.product = product;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
