/*
 * Host callback that replaces or adds a fragment with a title and tag.
 */
package com.evvovik.hepipay.intface;

import android.support.v4.app.Fragment;

public interface PageListener {
    public void replaceFragment(String title, String tag, Fragment fr);
    public void addFragment(String title, String tag, Fragment fr);
}
