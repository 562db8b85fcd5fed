/*
 * Gson model of a message thread: its id, division, subject, date and status, plus its messages
 * under the "conversation" key.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A message thread. In the list it carries its header; the conversation call also fills the
 * messages, newest first.
 */
public class Pesan {

    @SerializedName("idPesan")
    @Expose
    private String idPesan;
    @SerializedName("divisi")
    @Expose
    private String divisi;
    @SerializedName("subjek")
    @Expose
    private String subjek;
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * Starts empty, so a thread read without the conversation key gives an empty list rather than
     * null; an explicit null in the JSON still replaces it.
     */
    @SerializedName("conversation")
    @Expose
    private ArrayList<Conversation> conversationList = new ArrayList<>();

    public String getIdPesan() {
        return idPesan;
    }

    public String getDivisi() {
        return divisi;
    }

    public String getSubjek() {
        return subjek;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public ArrayList<Conversation> getConversationList() {
        return conversationList;
    }
}
