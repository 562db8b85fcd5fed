package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer to a reply: its text and the message as the server stored it.
 */
public class ConversationObject {

    @SerializedName("text")
    @Expose
    private String text;
    @SerializedName("data")
    @Expose
    private Conversation data;

    public String getText() {
        return text;
    }

    public Conversation getData() {
        return data;
    }
}
