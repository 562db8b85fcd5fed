/*
 * Decodes a JSON reply holding status, text, a total and a list of Deposit records; Gson fills it,
 * as there are no setters.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DepositList {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * total is a String taken from the JSON and is never computed from data, so it can differ from
     * data.size().
     */
    @SerializedName("total")
    @Expose
    private String total;
    @SerializedName("data")
    @Expose
    private ArrayList<Deposit> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getTotal() {
        return total;
    }

    public ArrayList<Deposit> getData() {
        return data;
    }
}
