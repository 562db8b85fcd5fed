package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A year of the history filter and its months. A month's link is what the monthly request sends
 * as its date.
 */
public class TransactionFilter {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("monthly")
    @Expose
    private ArrayList<Monthly> monthly = new ArrayList<>();

    public String getText() {
        return text;
    }

    public ArrayList<Monthly> getMonthly() {
        return monthly;
    }

    public static class Monthly {

        @SerializedName("text")
        @Expose
        private String text;
        @SerializedName("amount")
        @Expose
        private String amount;
        @SerializedName("link")
        @Expose
        private String link;

        public String getText() {
            return text;
        }

        public String getAmount() {
            return amount;
        }

        public String getLink() {
            return link;
        }
    }
}
