/*
 * Decodes a JSON reply of status, text and a list of Cashback records; with no setters, only Gson
 * fills it.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CashbackObject {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("text")
    @Expose
    private String text;
    /**
     * Stays empty when the key is absent; an explicit JSON null sets it to null.
     */
    @SerializedName("data")
    @Expose
    private ArrayList<Cashback> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public ArrayList<Cashback> getData() {
        return data;
    }
}
