/*
 * Single-method callback through which a caller requests refreshSaldo.
 */
package com.evvovik.hepipay.intface;

public interface RefreshSaldo {
    void refreshSaldo();
}
