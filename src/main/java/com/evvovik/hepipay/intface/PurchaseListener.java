/*
 * Callback that delivers a chosen sub-product's id, name, fee and price.
 */
package com.evvovik.hepipay.intface;

public interface PurchaseListener {
	void getSubProduct(String id, String name, String fee, String price);
}
