package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One product: a nominal to buy, or a bill service whose admin fee is admin and whose form is
 * chosen by type ("pln_prabayar", "telkom" or a plain customer number).
 */
public class SubProduct {

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("fee")
    @Expose
    private String fee;
    @SerializedName("price")
    @Expose
    private String price;
    @SerializedName("admin")
    @Expose
    private String admin;
    @SerializedName("type")
    @Expose
    private String type;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFee() {
        return fee;
    }

    public String getPrice() {
        return price;
    }

    public String getAdmin() {
        return admin;
    }

    public String getType() {
        return type;
    }
}
