package com.evvovik.hepipay.intface;

public interface PurchaseListener {
	void getSubProduct(String string, String price, String name, String type);
}
