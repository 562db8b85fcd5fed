package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to cek_update. Nothing reads it yet.
 */
public class Cek_update {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("text")
    @Expose
    private String text;
}
