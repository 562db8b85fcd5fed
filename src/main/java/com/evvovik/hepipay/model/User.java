/*
 * Holds a customer record as Gson reads it, with status, text, several customer_ fields, show_id
 * and user_status, all kept as strings. Unlike the transaction models, no field has @Expose, so a
 * Gson instance set to skip unmarked fields would leave every field null. Only getters exist, so
 * values stay as parsed.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.SerializedName;

public class User {
    @SerializedName("status")
    private String status;
    @SerializedName("text")
    private String text;
    @SerializedName("customer_id")
    private String customer_id;
    @SerializedName("customer_code")
    private String customer_code;
    @SerializedName("customer_name")
    private String customer_name;
    @SerializedName("customer_image")
    private String customer_image;
    /**
     * As with the totals below, a JSON number is stored as its text, so callers parse it before
     * arithmetic.
     */
    @SerializedName("customer_saldo")
    private String customer_saldo;
    @SerializedName("customer_total_deposit")
    private String customer_total_deposit;
    @SerializedName("customer_total_transaksi")
    private String customer_total_transaksi;
    @SerializedName("customer_total_komisi")
    private String customer_total_komisi;
    @SerializedName("show_id")
    private String show_id;
    @SerializedName("user_status")
    private String user_status;

    public String getShow_id() {
        return show_id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * The lowercase spelling gettext is the name callers must use to read text.
     */
    public String gettext() {
        return text;
    }

    public String getUser_status() {
        return user_status;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public String getCustomer_image() {
        return customer_image;
    }

    public String getCustomer_code() {
        return customer_code;
    }

    public String getCustomer_saldo() {
        return customer_saldo;
    }

    public String getCustomer_id() {
        return customer_id;
    }

    public String getCustomer_total_deposit() {
        return customer_total_deposit;
    }

    public String getCustomer_total_transaksi() {
        return customer_total_transaksi;
    }

    public String getCustomer_total_komisi() {
        return customer_total_komisi;
    }
}
