/*
 * Starts the app through Splashscreen with stored credentials, mostly by way of AppTest.launch and
 * signedIn. It checks the signed-in header, the guest home after a wrong password, the maintenance
 * dialog, the failure toast when the server is down, and the leave-only dialog when there is no
 * network.
 */
package com.evvovik.hepipay;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.hepipay.function.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start the app. */
public class SplashscreenTest extends AppTest {

    @Test
    public void storedCredentialsSignInAndShowTheUserInTheHeader() {
        // The user Budi with the password rahasia1, waited on until homeafterlogin is shown.
        MainActivity main = signedIn();

        assertEquals("Budi Santoso", ((TextView) main.findViewById(R.id.tvNama)).getText().toString());
        // The balance that Budi's seeded account holds on the server.
        assertEquals("150000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
        assertEquals("Member ID : HP00001", ((TextView) main.findViewById(R.id.tvId)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.saldobg).getVisibility());
    }

    @Test
    public void aWrongStoredPasswordClearsTheSessionAndOpensTheGuestHome() {
        // With a refused password, the launcher still opens MainActivity, but with the guest home.
        final MainActivity main = (MainActivity) launch("budi@hepipay.test", "lupa");
        waitUntil(() -> shown(main, "homebeforelogin"));

        assertEquals("", Pref.callString(app, Pref.EMAIL));
        assertFalse(Pref.callBoolean(app, Pref.LOGIN));
        // saldobg is hidden while signed out.
        assertEquals(View.GONE, main.findViewById(R.id.saldobg).getVisibility());
    }

    @Test
    public void maintenanceShowsTheServersTextAndLeaves() {
        server.store.settings.addProperty("maintenance", true);
        // No activity is started, so launch gives the splash itself.
        Activity splash = launch("budi@hepipay.test", "rahasia1");

        assertEquals(server.store.setting("maintenance_text"), dialogText());
        clickInDialog(R.id.btOk);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aFailedSignInSaysTheConnectionFailedAndLeaves() {
        // The server is stopped before the splash is created, so its sign-in request fails.
        server.stop();
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        waitUntil(splash::isFinishing);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }

    @Test
    public void withoutConnectionTheSplashOffersOnlyToLeave() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network tells the app that there is no connection.
        shadowOf(cm).setActiveNetworkInfo(null);

        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        // Runs two seconds of main-looper clock so that the splash's posted steps have run before
        // the dialog is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvKet)).getText().toString().startsWith("Koneksi Gagal"));
        Button keluar = dialog.findViewById(R.id.btOk);
        // The only button offered is the one labelled Keluar.
        assertEquals("Keluar", keluar.getText().toString());
        keluar.performClick();
        assertTrue(splash.isFinishing());
    }
}
