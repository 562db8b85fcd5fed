/*
 * Callback for an alert dialog's positive and negative buttons.
 */
package com.evvovik.hepipay.intface;

public interface AlertListener {
	void onBtnPositive();
	void onBtnNegative();
}
