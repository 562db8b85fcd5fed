/*
 * Holds one transaction row as Gson reads it: every field is a String bound by @SerializedName to
 * a JSON key spelled exactly like the field. Each field carries @Expose, so it is still read and
 * written when Gson is set to skip unmarked fields. TransactionObject keeps a list of these under
 * its data key, so rows are created while that wrapper is parsed. Every field has a plain getter
 * and setter, and nothing converts or checks values, so amounts, dates and codes stay as the text
 * the JSON carried.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The implicit no-argument constructor leaves every field null. Gson then sets only the keys
 * present in the JSON, so a missing key reads back as null from its getter, never as an empty
 * string.
 */
public class TransactionHistory {
    @Expose
    @SerializedName("customer_id")
    private String customer_id;
    @Expose
    @SerializedName("customer_name")
    private String customer_name;
    /**
     * Stored as raw text with no parsing, so any ordering or formatting by date has to be done by
     * the caller from this string.
     */
    @Expose
    @SerializedName("trans_create_date")
    private String trans_create_date;
    @Expose
    @SerializedName("ppob_product_code")
    private String ppob_product_code;
    @Expose
    @SerializedName("trans_id")
    private String trans_id;
    @Expose
    @SerializedName("section_id")
    private String section_id;
    @Expose
    @SerializedName("data_id")
    private String data_id;
    @Expose
    @SerializedName("trans_trx_id")
    private String trans_trx_id;
    @Expose
    @SerializedName("trans_type")
    private String trans_type;
    @Expose
    @SerializedName("trans_customer_number")
    private String trans_customer_number;
    /**
     * A JSON number here still fits, because Gson's String handling takes the number's text, so
     * 15000 is stored as "15000"; callers must parse it before any arithmetic.
     */
    @Expose
    @SerializedName("trans_price")
    private String trans_price;
    /**
     * Like trans_price, this and the two amounts after it are strings that need parsing before
     * use.
     */
    @Expose
    @SerializedName("trans_modal")
    private String trans_modal;
    @Expose
    @SerializedName("trans_admin_bank")
    private String trans_admin_bank;
    @Expose
    @SerializedName("trans_fee")
    private String trans_fee;
    /**
     * Stored exactly as received; this class defines no set of allowed values and compares it to
     * nothing.
     */
    @Expose
    @SerializedName("trans_status")
    private String trans_status;
    /**
     * The trans_respon_ fields that follow are separate strings; nothing here links them or
     * requires them to be filled together.
     */
    @Expose
    @SerializedName("trans_respon_code")
    private String trans_respon_code;
    @Expose
    @SerializedName("trans_respon_reqnum")
    private String trans_respon_reqnum;
    @Expose
    @SerializedName("trans_respon_refnum")
    private String trans_respon_refnum;
    @Expose
    @SerializedName("trans_respon_msg")
    private String trans_respon_msg;
    @Expose
    @SerializedName("trans_respon_note")
    private String trans_respon_note;
    @Expose
    @SerializedName("trans_respon_date")
    private String trans_respon_date;
    @Expose
    @SerializedName("ppob_product_id")
    private String ppob_product_id;
    @Expose
    @SerializedName("ppob_product_name")
    private String ppob_product_name;
    /**
     * Plain string; nothing here checks that it can be loaded or displayed.
     */
    @Expose
    @SerializedName("ppob_product_image")
    private String ppob_product_image;

    /**
     * Each getter hands back the stored reference, which may be null, and each setter overwrites
     * it with no check, so a setter can put null back after parsing.
     */
    public String getTrans_id() {
        return trans_id;
    }

    public void setTrans_id(String trans_id) {
        this.trans_id = trans_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getData_id() {
        return data_id;
    }

    public void setData_id(String data_id) {
        this.data_id = data_id;
    }

    public String getTrans_trx_id() {
        return trans_trx_id;
    }

    public void setTrans_trx_id(String trans_trx_id) {
        this.trans_trx_id = trans_trx_id;
    }

    public String getPpob_product_code() {
        return ppob_product_code;
    }

    public void setPpob_product_code(String ppob_product_code) {
        this.ppob_product_code = ppob_product_code;
    }
    public String getCustomer_id() {
        return customer_id;
    }

    public void setCustomer_id(String customer_id) {
        this.customer_id = customer_id;
    }

    public String getTrans_customer_number() {
        return trans_customer_number;
    }

    public void setTrans_customer_number(String trans_customer_number) {
        this.trans_customer_number = trans_customer_number;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getTrans_price() {
        return trans_price;
    }

    public void setTrans_price(String trans_price) {
        this.trans_price = trans_price;
    }

    public String getTrans_modal() {
        return trans_modal;
    }

    public void setTrans_modal(String trans_modal) {
        this.trans_modal = trans_modal;
    }

    public String getTrans_admin_bank() {
        return trans_admin_bank;
    }

    public void setTrans_admin_bank(String trans_admin_bank) {
        this.trans_admin_bank = trans_admin_bank;
    }

    public String getTrans_fee() {
        return trans_fee;
    }

    public void setTrans_fee(String trans_fee) {
        this.trans_fee = trans_fee;
    }

    public String getTrans_status() {
        return trans_status;
    }

    public void setTrans_status(String trans_status) {
        this.trans_status = trans_status;
    }

    public String getTrans_create_date() {
        return trans_create_date;
    }

    public void setTrans_create_date(String trans_create_date) {
        this.trans_create_date = trans_create_date;
    }
    public String getTrans_respon_code() {
        return trans_respon_code;
    }

    public void setTrans_respon_code(String trans_respon_code) {
        this.trans_respon_code = trans_respon_code;
    }

    public String getTrans_respon_reqnum() {
        return trans_respon_reqnum;
    }

    public void setTrans_respon_reqnum(String trans_respon_reqnum) {
        this.trans_respon_reqnum = trans_respon_reqnum;
    }

    public String getTrans_respon_refnum() {
        return trans_respon_refnum;
    }

    public void setTrans_respon_refnum(String trans_respon_refnum) {
        this.trans_respon_refnum = trans_respon_refnum;
    }

    public String getTrans_respon_msg() {
        return trans_respon_msg;
    }

    public void setTrans_respon_msg(String trans_respon_msg) {
        this.trans_respon_msg = trans_respon_msg;
    }

    public String getTrans_respon_note() {
        return trans_respon_note;
    }

    public void setTrans_respon_note(String trans_respon_note) {
        this.trans_respon_note = trans_respon_note;
    }

    public String getTrans_respon_date() {
        return trans_respon_date;
    }

    public void setTrans_respon_date(String trans_respon_date) {
        this.trans_respon_date = trans_respon_date;
    }

    public String getCustomer_name() {
        return customer_name;
    }

    public void setCustomer_name(String customer_name) {
        this.customer_name = customer_name;
    }

    public String getPpob_product_id() {
        return ppob_product_id;
    }

    public void setPpob_product_id(String ppob_product_id) {
        this.ppob_product_id = ppob_product_id;
    }

    public String getPpob_product_name() {
        return ppob_product_name;
    }

    public void setPpob_product_name(String ppob_product_name) {
        this.ppob_product_name = ppob_product_name;
    }

    public String getPpob_product_image() {
        return ppob_product_image;
    }

    public void setPpob_product_image(String ppob_product_image) {
        this.ppob_product_image = ppob_product_image;
    }
}
