/*
 * Gson model of one sub-category listed under a Category: its id, its category label and its image
 * value, each kept as the string the server sends.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubCategory {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("cat")
    @Expose
    private String cat;
    @SerializedName("image")
    @Expose
    private String image;

    public String getId() {
        return id;
    }

    public String getCat() {
        return cat;
    }

    public String getImage() {
        return image;
    }
}
