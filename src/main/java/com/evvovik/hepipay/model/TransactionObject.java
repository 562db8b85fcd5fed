/*
 * Top level of a transaction response as Gson reads it: status, text, info and three customer
 * totals, plus a data list of TransactionHistory rows. Only getters are offered.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TransactionObject {
	@Expose
	@SerializedName("status")
	private String status;
	@Expose
	@SerializedName("info")
	private Info info;
	@Expose
	@SerializedName("text")
	private String text;
	@Expose
	@SerializedName("customer_total_deposit")
	private String customer_total_deposit;
	@Expose
	@SerializedName("customer_total_transaksi")
	private String customer_total_transaksi;
	@Expose
	@SerializedName("customer_total_komisi")
	private String customer_total_komisi;
	@Expose
	@SerializedName("data")
	private ArrayList<TransactionHistory> data;

	/**
	 * Gson runs this constructor, so a response without a data key still gives an empty list; a
	 * data key in the JSON replaces the list.
	 */
	public TransactionObject(){
		data = new ArrayList<>();
	}

	public String getStatus() {
		return status;
	}
	public Info getInfo() {
		return info;
	}
	public String getText() {
		return text;
	}

	/**
	 * Returns the list itself, so changes a caller makes to it are seen through this object.
	 */
	public ArrayList<TransactionHistory> getData() {
		return data;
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
