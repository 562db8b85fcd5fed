/*
 * Decodes a JSON reply of status, text and a list of Info records; without setters, only Gson
 * fills it.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class InfoObject {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("data")
    @Expose
    private ArrayList<Info> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns the held list itself, so a caller's edits change this object.
     */
    public ArrayList<Info> getData() {
        return data;
    }
}
