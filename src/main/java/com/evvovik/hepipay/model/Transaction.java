/*
 * Decodes a transaction reply from JSON: status and text, several String values, a nested
 * TransactionHistory under data_trx, and a list of label/value rows under data. Gson fills all of
 * it through reflection, as the class has no setters.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Transaction {

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("customer_saldo")
    @Expose
    private String customer_saldo;
    @SerializedName("nominal")
    @Expose
    private String nominal;
    @SerializedName("biaya")
    @Expose
    private String biaya;
    @SerializedName("ref2")
    @Expose
    private String ref2;
    @SerializedName("trxId")
    @Expose
    private String trxId;
    @SerializedName("data_struk")
    @Expose
    private String data_struk;
    /**
     * Decoded with TransactionHistory's own mapping, and null when the key is absent.
     */
    @SerializedName("data_trx")
    @Expose
    private TransactionHistory data_trx;
    @SerializedName("data")
    @Expose
    private ArrayList<InquiryData> data = new ArrayList<>();

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getCustomer_saldo() {
        return customer_saldo;
    }

    public String getNominal() {
        return nominal;
    }

    public String getBiaya() {
        return biaya;
    }

    public String getRef2() {
        return ref2;
    }

    public String getTrxId() {
        return trxId;
    }

    /**
     * getStruk is the accessor for the data_struk key; the method name differs from the JSON key.
     */
    public String getStruk() {
        return data_struk;
    }

    public TransactionHistory getDataTrx() {
        return data_trx;
    }

    public ArrayList<InquiryData> getData() {
        return data;
    }

    /**
     * A non-static inner class holding one row of data. Code outside Transaction that builds a row
     * with new needs an enclosing instance, as in transaction.new InquiryData().
     */
    public class InquiryData {

        @SerializedName("label")
        @Expose
        private String label;
        @SerializedName("value")
        @Expose
        private String value;

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}
