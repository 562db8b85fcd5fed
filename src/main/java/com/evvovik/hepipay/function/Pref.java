/*
 * Wraps one private SharedPreferences file named "HepiPay". It provides key constants plus typed
 * read and write helpers for session data, totals and the picker cache location. Reads return
 * defaults when a key is missing, and every write is committed synchronously.
 */
package com.evvovik.hepipay.function;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    public static final String ID ="id";
    public static final String EMAIL ="email";
    public static final String NAME ="name";
    public static final String PASS ="password";
    public static final String SHOW_ID ="show_id";
    public static final String IMAGE ="image";
    public static final String GCM ="gcm";
    public static final String LOCATION="location";
    public static final String SALDO="saldo";
    public static final String AFTER_LOGIN="afterlogin";
    public static final String LOGIN="login";

    public static final String TOTAL_DEPOSIT ="ttldeposit";
    public static final String TOTAL_KOMISI="ttlkomisi";
    public static final String TOTAL_TRANSAKSI="ttltransaksi";

    public static final String app_version="1";
    public static final int HTTP_REQUEST_RETRY = 3;
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

    public static final int NOTIFICATION_ID = 575857;
    public static final String EXTRA_MESSAGE = "message";
    private static final String KEY_CACHE_LOCATION = "key_cache_location";

    public static final SharedPreferences sf(Context c){
        // The file is opened through the application context, so any Context passed in resolves to
        // the same preferences.
        return c.getApplicationContext().getSharedPreferences("HepiPay", Context.MODE_PRIVATE);
    }

    public static String callString(Context c, String str){
        // A missing key gives an empty string rather than null, so callers do not need a null
        // check.
        return sf(c).getString(str,"");
    }

    public static Boolean callBoolean(Context c, String str){
        return sf(c).getBoolean(str,false);
    }

    public static void saveString(Context c, String key, String value){
        SharedPreferences.Editor editor = sf(c).edit();
        editor.putString(key, value);
        // commit() writes to disk on the calling thread and returns only when the write has
        // finished.
        editor.commit();
    }

    public static void saveBoolean(Context c, String key, Boolean value){
        SharedPreferences.Editor editor = sf(c).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getCacheLocation(Context context) {
        return sf(context).getInt(KEY_CACHE_LOCATION, 0);
    }

    /**
     * Unlike the other helpers this one is an instance method. Codes 1 to 3 select specific
     * locations in PickerUtils, and any other value reads back as the default.
     */
    public void setCacheLocation(Context context, int location) {
        sf(context).edit().putInt(KEY_CACHE_LOCATION, location).commit();
    }




    /**
     * This removes every key in the file, including the saved id, the login flags and the
     * cache-location setting.
     */
    public static void clear(Context c){
        SharedPreferences.Editor e= sf(c).edit();
        e.clear();
        e.commit();
    }

}
