/*
 * Converts the stored cache-location preference code into the matching CacheLocation constant from
 * the picker library.
 */
package com.evvovik.hepipay.function;

import android.content.Context;

import com.kbeanie.multipicker.api.CacheLocation;

public class PickerUtils {

    public static int getSavedCacheLocation(Context context) {
        int cacheLocationPref = Pref.getCacheLocation(context);
        int result;
        switch (cacheLocationPref) {
            case 1:
                result = CacheLocation.EXTERNAL_STORAGE_PUBLIC_DIR;
                break;
            case 2:
                result = CacheLocation.EXTERNAL_CACHE_DIR;
                break;
            case 3:
                result = CacheLocation.INTERNAL_APP_DIR;
                break;
            // Code 0, an unset preference (which Pref reads as 0) and any unrecognized code all
            // fall back to the external app directory.
            case 0:
            default:
                result = CacheLocation.EXTERNAL_STORAGE_APP_DIR;
                break;
        }
        return result;
    }
}
