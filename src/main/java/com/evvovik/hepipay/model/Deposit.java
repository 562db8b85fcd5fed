/*
 * Carries one deposit record decoded by Gson, all values as Strings, together with the status and
 * text fields that a reply also carries at the top level. The same class serves both as a single
 * decoded reply and as each element of DepositList's data list. In a list element, status and text
 * stay null unless that element's JSON includes those keys. Every value is returned exactly as
 * received or last set, with no parsing or checks.
 */
package com.evvovik.hepipay.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Deposit {

	/**
	 * Status and text sit beside the record fields, so one class can decode either a standalone
	 * reply or a list entry.
	 */
	@SerializedName("status")
	@Expose
	private String status;
	@SerializedName("text")
	@Expose
	private String text;
	/**
	 * min_deposit has only a getter, so Java code can read it but not change it, while Gson still
	 * sets it through reflection.
	 */
	@SerializedName("min_deposit")
	@Expose
	private String min_deposit;
	/**
	 * dpid and deposit_id are separate keys mapped to separate fields; neither is derived from the
	 * other here.
	 */
	@SerializedName("dpid")
	@Expose
	private String dpid;
	@SerializedName("deposit_id")
	@Expose
	private String deposit_id;
	@SerializedName("customer_id")
	@Expose
	private String customer_id;
	@SerializedName("user_id")
	@Expose
	private String user_id;
	/**
	 * Amounts are text, so compare them numerically only after parsing. As strings,
	 * "100000".compareTo("50000") is negative because '1' sorts before '5', which puts the larger
	 * amount first.
	 */
	@SerializedName("deposit_amount")
	@Expose
	private String deposit_amount;
	@SerializedName("deposit_bank_to")
	@Expose
	private String deposit_bank_to;
	@SerializedName("deposit_bank_to_acc")
	@Expose
	private String deposit_bank_to_acc;
	@SerializedName("deposit_bank_to_number")
	@Expose
	private String deposit_bank_to_number;
	@SerializedName("deposit_bank_from")
	@Expose
	private String deposit_bank_from;
	@SerializedName("deposit_bank_acc")
	@Expose
	private String deposit_bank_acc;
	@SerializedName("deposit_text")
	@Expose
	private String deposit_text;
	/**
	 * deposit_image is kept exactly as sent; this class neither loads nor checks it.
	 */
	@SerializedName("deposit_image")
	@Expose
	private String deposit_image;
	@SerializedName("deposit_status")
	@Expose
	private String deposit_status;
	/**
	 * The create, confirm and update dates are unparsed strings, and each is null when the JSON
	 * omits its key.
	 */
	@SerializedName("deposit_create_date")
	@Expose
	private String deposit_create_date;
	@SerializedName("deposit_confirm_date")
	@Expose
	private String deposit_confirm_date;
	@SerializedName("deposit_update_date")
	@Expose
	private String deposit_update_date;
	/**
	 * deposit_update_text and text are different keys, so settext changes only the reply-level
	 * text.
	 */
	@SerializedName("deposit_update_text")
	@Expose
	private String deposit_update_text;
	@SerializedName("customer_name")
	@Expose
	private String customer_name;
	@SerializedName("customer_saldo")
	@Expose
	private String customer_saldo;

	public String getMin_deposit() {
		return min_deposit;
	}

	public String getDeposit_id() {
		return deposit_id;
	}

	public void setDeposit_id(String deposit_id) {
		this.deposit_id = deposit_id;
	}

	public String getCustomer_id() {
		return customer_id;
	}

	public void setCustomer_id(String customer_id) {
		this.customer_id = customer_id;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getDeposit_amount() {
		return deposit_amount;
	}

	public void setDeposit_amount(String deposit_amount) {
		this.deposit_amount = deposit_amount;
	}

	public String getDeposit_bank_to() {
		return deposit_bank_to;
	}

	public void setDeposit_bank_to(String deposit_bank_to) {
		this.deposit_bank_to = deposit_bank_to;
	}

	public String getDeposit_bank_to_acc() {
		return deposit_bank_to_acc;
	}

	public void setDeposit_bank_to_acc(String deposit_bank_to_acc) {
		this.deposit_bank_to_acc = deposit_bank_to_acc;
	}

	public String getDeposit_bank_to_number() {
		return deposit_bank_to_number;
	}

	public void setDeposit_bank_to_number(String deposit_bank_to_number) {
		this.deposit_bank_to_number = deposit_bank_to_number;
	}

	public String getDeposit_bank_from() {
		return deposit_bank_from;
	}

	public void setDeposit_bank_from(String deposit_bank_from) {
		this.deposit_bank_from = deposit_bank_from;
	}

	public String getDeposit_bank_acc() {
		return deposit_bank_acc;
	}

	public void setDeposit_bank_acc(String deposit_bank_acc) {
		this.deposit_bank_acc = deposit_bank_acc;
	}

	public String getDeposit_text() {
		return deposit_text;
	}

	public void setDeposit_text(String deposit_text) {
		this.deposit_text = deposit_text;
	}

	public String getDeposit_image() {
		return deposit_image;
	}

	public void setDeposit_image(String deposit_image) {
		this.deposit_image = deposit_image;
	}

	public String getDeposit_status() {
		return deposit_status;
	}

	public void setDeposit_status(String deposit_status) {
		this.deposit_status = deposit_status;
	}

	public String getDeposit_create_date() {
		return deposit_create_date;
	}

	public void setDeposit_create_date(String deposit_create_date) {
		this.deposit_create_date = deposit_create_date;
	}

	public String getDeposit_confirm_date() {
		return deposit_confirm_date;
	}

	public void setDeposit_confirm_date(String deposit_confirm_date) {
		this.deposit_confirm_date = deposit_confirm_date;
	}

	public String getDeposit_update_date() {
		return deposit_update_date;
	}

	public void setDeposit_update_date(String deposit_update_date) {
		this.deposit_update_date = deposit_update_date;
	}

	public String getDeposit_update_text() {
		return deposit_update_text;
	}

	public void setDeposit_update_text(String deposit_update_text) {
		this.deposit_update_text = deposit_update_text;
	}

	public String getCustomer_name() {
		return customer_name;
	}

	public void setCustomer_name(String customer_name) {
		this.customer_name = customer_name;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The reply-level text is reached only through this lowercase gettext/settext pair; the class
	 * has no getText.
	 */
	public String gettext() {
		return text;
	}

	public void settext(String text) {
		this.text = text;
	}

	public String getCustomer_saldo() {
		return customer_saldo;
	}

	public void setCustomer_saldo(String customer_saldo) {
		this.customer_saldo = customer_saldo;
	}

	/**
	 * dpid is reached only through getdpid and setdpid; no getDpid exists.
	 */
	public String getdpid() {
		return dpid;
	}

	public void setdpid(String dpid) {
		this.dpid = dpid;
	}
}
