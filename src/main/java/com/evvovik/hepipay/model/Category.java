/*
 * Gson model of one category as the server sends it: its id, its name and its list of
 * sub-categories.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A product category with its sub-categories. A cat_id of "0" marks the bill payments.
 */
public class Category {

    @SerializedName("cat_id")
    @Expose
    private String cat_id;
    @SerializedName("cat_name")
    @Expose
    private String cat_name;
    /**
     * Starts as an empty list, so a category sent without this key yields an empty list rather
     * than null.
     */
    @SerializedName("sub_category")
    @Expose
    private ArrayList<SubCategory> subCategory = new ArrayList<>();

    public String getCat_id() {
        return cat_id;
    }

    public String getCat_name() {
        return cat_name;
    }

    public ArrayList<SubCategory> getSubCategory() {
        return subCategory;
    }
}
