package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A provider (or service) of a category, with the products it sells.
 */
public class Product {

    @SerializedName("cat")
    @Expose
    private String cat;
    @SerializedName("product")
    @Expose
    private ArrayList<SubProduct> product = new ArrayList<>();

    public String getCat() {
        return cat;
    }

    public ArrayList<SubProduct> getProduct() {
        return product;
    }
}
