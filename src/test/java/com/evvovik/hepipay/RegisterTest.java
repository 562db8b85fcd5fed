/*
 * Tests the register page of LoginActivity, opened with the "register" initFragment extra, against
 * the server that AppTest starts. The tests work the page through its views under the fragment tag
 * "register" and through the dialogs it opens, and they answer its permission requests by hand.
 * They then check the toasts, the dialog texts and what Pref holds once the server has answered.
 * The shared activity field is set by each test, directly or through filledForm, before any helper
 * reads it.
 */
package com.evvovik.hepipay;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.evvovik.hepipay.function.Pref;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register. */
public class RegisterTest extends AppTest {

    /**
     * Read by grantRequested, pick, setPassword and the view lookups, so each test must assign it
     * before calling any of them.
     */
    private LoginActivity activity;

    /** Answers the app's newest permission request as the user granting it. */
    private void grantRequested(String permission) {
        // Only index 0 of the newest request is checked, so a request for another permission, or
        // in another order, fails here.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(permission, request.requestedPermissions[0]);
        // Granting it on the shadow application makes the app's later permission checks see it as
        // granted.
        shadowOf(app).grantPermissions(permission);
        // As the system's dispatch of the answer does, which leaves room for the next request.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        // Hands the answer to the activity as the system would, with one GRANTED result for the
        // one permission requested.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private void pick(int field, int item) {
        view(activity, "register", field).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, item, item);
    }

    /**
     * The same text goes into both password boxes of the dialog, so only the length rule can
     * reject it.
     */
    private void setPassword(String password) {
        view(activity, "register", R.id.etPassRegist).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pSet)).setText(password);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.pRe)).setText(password);
        clickInDialog(R.id.btOk);
    }

    @Test
    public void aNewUserRegistersAndIsSignedIn() {
        // The email picker's indexes follow these two accounts: 0 is budi, who is already
        // registered on the server, and 1 is ani, who is new.
        AccountManager accounts = AccountManager.get(app);
        shadowOf(accounts).addAccount(new Account("budi@hepipay.test", "com.google"));
        shadowOf(accounts).addAccount(new Account("ani@hepipay.test", "com.google"));
        Intent i = new Intent(app, LoginActivity.class).putExtra("initFragment", "register");
        activity = Robolectric.buildActivity(LoginActivity.class, i).setup().get();
        waitUntil(() -> shown(activity, "register"));
        // The page asks for GET_ACCOUNTS as soon as it is shown, and the account list depends on
        // that grant.
        grantRequested(Manifest.permission.GET_ACCOUNTS);

        // Five characters are refused and six are kept, so the minimum is six.
        setPassword("abc12");
        assertEquals("Password Minimal 6 karakter!", toast());
        setPassword("abc123");
        assertEquals("Password tersimpan", toast());
        assertEquals("abc123", text(page(activity, "register"), R.id.etPassRegist));

        // The terms text carries a ClickableSpan; clicking the first one opens the terms dialog.
        TextView terms = (TextView) view(activity, "register", R.id.tvSyarat);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertTrue(dialogText().contains("kerahasiaan password"));
        clickInDialog(R.id.btOk);

        ((EditText) view(activity, "register", R.id.etNameRegist)).setText("Ani Lestari");
        ((EditText) view(activity, "register", R.id.etPhoneRegist)).setText("081311112222");
        pick(R.id.etProvRegist, 10);
        pick(R.id.etEmailRegist, 0);
        assertEquals("DKI Jakarta", text(page(activity, "register"), R.id.etProvRegist));

        // While the terms box is unchecked, the register button stops at a toast.
        view(activity, "register", R.id.btRegister).performClick();
        assertEquals("Anda belum menyetujui syarat dan ketentuan.", toast());

        ((CheckBox) view(activity, "register", R.id.cbSyarat)).setChecked(true);
        view(activity, "register", R.id.btRegister).performClick();
        // With the box checked, the button first asks for READ_PHONE_STATE, and the request goes
        // out only after that is granted.
        grantRequested(Manifest.permission.READ_PHONE_STATE);
        assertEquals("Email budi@hepipay.test sudah terdaftar.", dialogText());
        clickInDialog(R.id.btOk);

        // Switching to ani, at index 1, lets the same form register.
        pick(R.id.etEmailRegist, 1);
        view(activity, "register", R.id.btRegister).performClick();
        // A finishing activity is the sign that a successful answer arrived and the session was
        // stored.
        waitUntil(activity::isFinishing);
        assertTrue(Pref.callBoolean(app, Pref.LOGIN));
        assertEquals("Ani Lestari", Pref.callString(app, Pref.NAME));
        assertEquals("ani@hepipay.test", Pref.callString(app, Pref.EMAIL));
    }

    /** The register page with its permissions granted and its form filled in and agreed to. */
    private ActivityController<LoginActivity> filledForm() {
        // Both permissions are granted up front, so no request interrupts the button.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_PHONE_STATE);
        Intent i = new Intent(app, LoginActivity.class).putExtra("initFragment", "register");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, i).setup();
        activity = controller.get();
        waitUntil(() -> shown(activity, "register"));
        ((TextView) view(activity, "register", R.id.etPassRegist)).setText("abc123");
        ((TextView) view(activity, "register", R.id.etEmailRegist)).setText("ani@hepipay.test");
        ((TextView) view(activity, "register", R.id.etProvRegist)).setText("DKI Jakarta");
        ((EditText) view(activity, "register", R.id.etNameRegist)).setText("Ani Lestari");
        ((EditText) view(activity, "register", R.id.etPhoneRegist)).setText("081311112222");
        ((CheckBox) view(activity, "register", R.id.cbSyarat)).setChecked(true);
        return controller;
    }

    @Test
    public void aFailedRegistrationSaysTheConnectionFailed() {
        filledForm();
        // With the server stopped, the register request fails before any answer.
        server.stop();
        view(activity, "register", R.id.btRegister).performClick();
        // toast() stays null until a toast is shown.
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }

    @Test
    public void leavingWhileTheRegistrationIsOutIsSafe() {
        ActivityController<LoginActivity> controller = filledForm();
        // The request's answer is now held in the main looper, and a callback that throws fails
        // the test.
        answersWait();
        view(activity, "register", R.id.btRegister).performClick();
        // The held answer reaches an activity that is already destroyed; the test only needs this
        // to pass without a crash and without signing in.
        leave(controller);
        assertFalse(Pref.callBoolean(app, Pref.LOGIN));
    }
}
