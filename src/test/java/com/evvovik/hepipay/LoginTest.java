/*
 * Drives the login activity through an empty field, a wrong password and a correct one, then the
 * forgot-password dialog with either an account found on the device or a typed address, and
 * finally both requests with the server stopped. openLogin builds the activity directly on its
 * login fragment, and type fills both fields and presses the login button.
 */
package com.evvovik.hepipay;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evvovik.hepipay.function.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in; forgot password. */
public class LoginTest extends AppTest {

    /**
     * The initFragment extra picks the fragment the activity shows first, the same extra the guest
     * home sends.
     */
    private LoginActivity openLogin() {
        Intent i = new Intent(app, LoginActivity.class).putExtra("initFragment", "login");
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        waitUntil(() -> shown(login, "login"));
        return login;
    }

    private static void type(LoginActivity login, String email, String password) {
        ((EditText) view(login, "login", R.id.etEmailLogin)).setText(email);
        ((EditText) view(login, "login", R.id.etPassLogin)).setText(password);
        view(login, "login", R.id.btLogin).performClick();
    }

    @Test
    public void loggingInReturnsToTheSignedInHome() {
        // Main starts signed out and is then paused and stopped, so the later restart runs its
        // start and resume again and must switch to the signed-in home.
        ActivityController<? extends Activity> mainController = start("", "");
        final MainActivity main = (MainActivity) mainController.get();
        waitUntil(() -> shown(main, "homebeforelogin"));
        view(main, "homebeforelogin", R.id.btLogin).performClick();
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        mainController.pause().stop();

        // Builds login from the very intent main started.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        waitUntil(() -> shown(login, "login"));
        // An empty email is refused with a toast, while a wrong password reaches the server and
        // shows a dialog, and the login flag stays false.
        type(login, "", "rahasia1");
        assertEquals("Email atau password tidak boleh kosong", toast());

        type(login, "budi@hepipay.test", "salah");
        assertEquals("Email atau password salah.", dialogText());
        clickInDialog(R.id.btOk);
        assertFalse(Pref.callBoolean(app, Pref.LOGIN));

        type(login, "budi@hepipay.test", "rahasia1");
        // A correct login finishes the activity and stores the user's ID.
        waitUntil(login::isFinishing);
        assertEquals("1", Pref.callString(app, Pref.ID));

        // Resuming main after login must show the signed-in home along with the user's name and
        // balance.
        mainController.restart().start().resume();
        waitUntil(() -> shown(main, "homeafterlogin"));
        assertEquals("Budi Santoso", ((TextView) main.findViewById(R.id.tvNama)).getText().toString());
        assertEquals("150000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
    }

    @Test
    public void forgotPasswordSendsTheResetToAnEmailOfTheDevice() {
        // The reset goes to an address taken from the device's accounts without anything typed, so
        // an account is added before the dialog opens.
        shadowOf(AccountManager.get(app)).addAccount(new Account("budi@hepipay.test", "com.google"));
        LoginActivity login = openLogin();

        view(login, "login", R.id.tvLupaPassword).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Idles the main looper so the work the dialog queued has run before OK is clicked.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickInDialog(R.id.btOk);
        assertEquals("Link reset password telah dikirim ke budi@hepipay.test.", dialogText());
    }

    @Test
    public void forgotPasswordForATypedUnknownEmailShowsTheServersText() {
        LoginActivity login = openLogin();

        view(login, "login", R.id.tvLupaPassword).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        // Choosing the typed-address option with an address the server does not know brings the
        // server's message back in a dialog.
        RadioButton typed = ShadowDialog.getLatestDialog().findViewById(R.id.rEmailInput);
        typed.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmail)).setText("siapa@hepipay.test");
        clickInDialog(R.id.btOk);
        assertEquals("Email siapa@hepipay.test tidak terdaftar.", dialogText());
    }

    @Test
    public void withoutTheServerLogInAndResetSayTheConnectionFailed() {
        LoginActivity login = openLogin();
        server.stop();
        type(login, "budi@hepipay.test", "rahasia1");
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));

        // Toasts are cleared so the next wait sees only the reset request's failure, not the
        // login's.
        ShadowToast.reset();
        view(login, "login", R.id.tvLupaPassword).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        RadioButton typed = ShadowDialog.getLatestDialog().findViewById(R.id.rEmailInput);
        typed.performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etEmail)).setText("budi@hepipay.test");
        clickInDialog(R.id.btOk);
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }
}
