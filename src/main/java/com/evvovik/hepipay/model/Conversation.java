package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One message of a thread. type is "customer" for the user's own messages; img is the attached
 * image's URL, or absent.
 */
public class Conversation {

    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("isi")
    @Expose
    private String isi;
    @SerializedName("img")
    @Expose
    private String img;
    @SerializedName("type")
    @Expose
    private String type;

    public String getDate() {
        return date;
    }

    public String getIsi() {
        return isi;
    }

    public String getImg() {
        return img;
    }

    public String getType() {
        return type;
    }
}
