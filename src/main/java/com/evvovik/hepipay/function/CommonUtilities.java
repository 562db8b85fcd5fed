/*
 * Stateless static helpers shared across screens: network and Wi-Fi checks, hiding the soft
 * keyboard, fixed toasts for connection, transaction and validation errors, reading device data
 * such as account emails, the IMSI and the model name, a run-time permission check and Rupiah
 * formatting. Each helper that needs a Context takes it as an argument.
 */
package com.evvovik.hepipay.function;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

public class CommonUtilities {

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo gives null when no network is active, and that case counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getIpAddress(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Formatter renders the int IPv4 address of the Wi-Fi connection as dotted text.
        return Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
    }

    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void connectionError(Context context) {
        Toast.makeText(context, "Koneksi Gagal,Silahkan cek koneksi anda.", Toast.LENGTH_LONG).show();
    }

    public static void transactionError(Context context) {
        Toast.makeText(context, "Transaksi gagal, silahkan cek laporan transaksi.", Toast.LENGTH_LONG).show();
    }

    public static void onWrongValidate(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The email addresses of the accounts on the device.
     */
    public static ArrayList<String> getEmailOnPhone(Context context) {
        ArrayList<String> emails = new ArrayList<>();
        for (Account account : AccountManager.get(context).getAccounts()) {
            // Only account names shaped like an email are kept, and each is kept once, even when
            // several accounts share it.
            if (Patterns.EMAIL_ADDRESS.matcher(account.name).matches() && !emails.contains(account.name)) {
                emails.add(account.name);
            }
        }
        return emails;
    }

    public static boolean checkPermissionForMarshmellow(Context context, String permission) {
        // Returns true only when the permission is granted at run time; the compat check also
        // works on API levels below 23.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static String get_imsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imsi = tm.getSubscriberId();
            // A missing subscriber id and a refused read both give an empty string, so callers
            // never get null.
            return imsi != null ? imsi : "";
        } catch (SecurityException e) {
            // Newer Android keeps the IMSI from ordinary apps even with READ_PHONE_STATE.
            return "";
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * A Rupiah amount, e.g. "25000" gives "Rp 25.000".
     */
    public static String money(String amount) {
        // Locale.GERMANY groups digits with '.', e.g. " 1250000 " trims to 1250000 and gives "Rp
        // 1.250.000". Non-numeric, decimal or empty input throws NumberFormatException.
        return "Rp " + String.format(Locale.GERMANY, "%,d", Long.parseLong(amount.trim()));
    }

    public static boolean isExternalStorageWritable() {
        // Returns true only when the state is MEDIA_MOUNTED; read-only or absent media give false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
