package com.evvovik.hepipay;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    @Test
    public void withoutConnectionTheSplashOffersOnlyToLeave() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.tvKet)).getText().toString().startsWith("Koneksi Gagal"));
        Button keluar = dialog.findViewById(R.id.btOk);
        assertEquals("Keluar", keluar.getText().toString());
        keluar.performClick();
        assertTrue(splash.isFinishing());
    }
}
