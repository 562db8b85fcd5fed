/*
 * Holds one record decoded by Gson from a JSON object whose keys match the @SerializedName values,
 * with every value kept as a String. Instances make up the list inside CashbackObject, and the
 * setters let code change a record after decoding.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Cashback {

	@SerializedName("trans_id")
	@Expose
	private String trans_id;
	@SerializedName("trans_create_date")
	@Expose
	private String trans_create_date;
	@SerializedName("fee_product")
	@Expose
	private String fee_product;
	@SerializedName("fee_customer_number")
	@Expose
	private String fee_customer_number;
	@SerializedName("fee_trx_id")
	@Expose
	private String fee_trx_id;
	/**
	 * Amounts, dates and times are kept as text, so arithmetic or ordering needs parsing first. A
	 * JSON number here is still accepted and stored as its string form.
	 */
	@SerializedName("fee_amount")
	@Expose
	private String fee_amount;
	@SerializedName("fee_date")
	@Expose
	private String fee_date;
	@SerializedName("fee_time")
	@Expose
	private String fee_time;
	@SerializedName("fee_month")
	@Expose
	private String fee_month;

	public String getTrans_id() {
		return trans_id;
	}

	public void setTrans_id(String trans_id) {
		this.trans_id = trans_id;
	}

	public String getTrans_create_date() {
		return trans_create_date;
	}

	public void setTrans_create_date(String trans_create_date) {
		this.trans_create_date = trans_create_date;
	}

	public String getFee_product() {
		return fee_product;
	}

	public void setFee_product(String fee_product) {
		this.fee_product = fee_product;
	}

	public String getFee_customer_number() {
		return fee_customer_number;
	}

	public void setFee_customer_number(String fee_customer_number) {
		this.fee_customer_number = fee_customer_number;
	}

	public String getFee_trx_id() {
		return fee_trx_id;
	}

	public void setFee_trx_id(String fee_trx_id) {
		this.fee_trx_id = fee_trx_id;
	}

	public String getFee_amount() {
		return fee_amount;
	}

	public void setFee_amount(String fee_amount) {
		this.fee_amount = fee_amount;
	}

	public String getFee_date() {
		return fee_date;
	}

	public void setFee_date(String fee_date) {
		this.fee_date = fee_date;
	}

	public String getFee_time() {
		return fee_time;
	}

	public void setFee_time(String fee_time) {
		this.fee_time = fee_time;
	}

	public String getFee_month() {
		return fee_month;
	}

	public void setFee_month(String fee_month) {
		this.fee_month = fee_month;
	}
}
