package com.evvovik.hepipay.function;

import android.content.Context;

public class PickerUtils {

    public static int getSavedCacheLocation(Context context) {
        int cacheLocationPref = Pref.getCacheLocation(context);
        int result;
        switch (cacheLocationPref) {
            case 1:
                result = 100;
                break;
            case 2:
                result = 300;
                break;
            case 3:
                result = 400;
                break;
            case 0:
            default:
                result = 200;
                break;
        }
        return result;
    }
}
