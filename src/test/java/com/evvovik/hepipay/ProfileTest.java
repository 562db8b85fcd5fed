/*
 * Checks ProfileActivity and its edit page against the test server. openProfile signs in with
 * start(), opens the profile from MainActivity's drawer, stops MainActivity and builds
 * ProfileActivity from the intent it started. Both controllers are kept in fields, so a test can
 * later resume the home screen or leave the profile. edit() opens the fragment tagged "edit", and
 * the tests save fields, change the password and upload a photo, comparing the screen with Pref
 * and with user "1" in server.store.
 */
package com.evvovik.hepipay;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvovik.hepipay.fragment.EditProfileFragment;
import com.evvovik.hepipay.function.Pref;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Profile. */
public class ProfileTest extends AppTest {

    /**
     * Set by openProfile. The first test resumes this controller to check the home header, and
     * leavingWhileAnEditIsOutIsSafe leaves through profileController.
     */
    private ActivityController<? extends Activity> mainController;
    private ActivityController<ProfileActivity> profileController;

    /** From the signed-in home's drawer to the profile, once its fields are shown. */
    private ProfileActivity openProfile() {
        mainController = start("budi@hepipay.test", "rahasia1");
        final MainActivity main = (MainActivity) mainController.get();
        waitUntil(() -> shown(main, "homeafterlogin"));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_profile, 0);
        // Waits for the drawer item to start an activity, then takes that intent to build the
        // profile from.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // MainActivity is paused and stopped before the profile is built, as it would be once the
        // profile covers it.
        mainController.pause().stop();
        profileController = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        final ProfileActivity profile = profileController.get();
        // A hidden progress bar marks the end of the profile load, so the fields read afterwards
        // are filled in.
        waitUntil(() -> profile.findViewById(R.id.pb).getVisibility() == View.GONE);
        return profile;
    }

    /**
     * This overload, keyed by a view id, returns a TextView's text. The inherited form, keyed by a
     * page tag, is the one used inside waitUntil.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View edit(final ProfileActivity profile) {
        profile.findViewById(R.id.edit).performClick();
        waitUntil(() -> shown(profile, "edit"));
        return page(profile, "edit");
    }

    @Test
    public void anEditIsSavedShownAndFollowedByTheHeader() {
        ProfileActivity profile = openProfile();
        assertEquals("ID : HP00001", shown(profile, R.id.tvId));
        assertEquals("Budi Santoso", shown(profile, R.id.tvName));
        assertEquals("budi@hepipay.test", shown(profile, R.id.tvEmail));
        assertEquals("081234567890", shown(profile, R.id.tvPhone));
        assertEquals("DKI Jakarta", shown(profile, R.id.tvProvince));
        assertEquals("Pria", shown(profile, R.id.tvGender));
        assertEquals("17-08-1990", shown(profile, R.id.tvTtl));

        View form = edit(profile);
        assertEquals("Budi Santoso", text(form, R.id.etName));
        ((EditText) form.findViewById(R.id.etName)).setText(" ");
        form.findViewById(R.id.btSimpan).performClick();
        assertEquals("Form tidak boleh kosong", toast());

        ((EditText) form.findViewById(R.id.etName)).setText("Budi Santosa");
        ((EditText) form.findViewById(R.id.etAlamat)).setText("Jl. Sudirman No. 5");
        form.findViewById(R.id.btSimpan).performClick();
        assertEquals("Profil berhasil diperbarui.", dialogText());
        clickInDialog(R.id.btOk);
        assertEquals("Budi Santosa", shown(profile, R.id.tvName));
        assertEquals("Jl. Sudirman No. 5", shown(profile, R.id.tvAlamat));
        // The new name reaches the server's stored record, not just the screen.
        assertEquals("Budi Santosa", server.store.user("1").get("customer_name").getAsString());

        // Finishing the profile and restarting MainActivity shows that the home header tvNama
        // picks up the new name.
        profile.finish();
        mainController.restart().start().resume();
        final MainActivity main = (MainActivity) mainController.get();
        waitUntil(() -> shown(main, "homeafterlogin"));
        assertEquals("Budi Santosa", shown(main, R.id.tvNama));
    }

    @Test
    public void aPasswordChangeNeedsTheOldOneAndTakesEffectAtTheNextLogIn() {
        ProfileActivity profile = openProfile();
        View form = edit(profile);

        // btPin opens a dialog with the old password, the new one and its confirmation.
        form.findViewById(R.id.btPin).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pLama)).setText("rahasia9");
        ((EditText) dialog.findViewById(R.id.pBaru)).setText("baru1234");
        ((EditText) dialog.findViewById(R.id.pKonf)).setText("baru1234");
        // A wrong old password gets a toast, and the same dialog stays open for the second try.
        dialog.findViewById(R.id.btOk).performClick();
        assertEquals("Password lama yang anda inputkan salah!", toast());

        ((EditText) dialog.findViewById(R.id.pLama)).setText("rahasia1");
        dialog.findViewById(R.id.btOk).performClick();
        assertEquals("Password berhasil diubah.", dialogText());
        clickInDialog(R.id.btOk);
        // The new password is what Pref now holds.
        assertEquals("baru1234", Pref.callString(app, Pref.PASS));

        // Logging in with the old password still yields a MainActivity, but no email is stored
        // afterwards. Only the new password leads to the home page with LOGIN set.
        assertTrue(launch("budi@hepipay.test", "rahasia1") instanceof MainActivity);
        assertEquals("", Pref.callString(app, Pref.EMAIL));
        final MainActivity main = (MainActivity) launch("budi@hepipay.test", "baru1234");
        waitUntil(() -> shown(main, "homeafterlogin"));
        assertTrue(Pref.callBoolean(app, Pref.LOGIN));
    }

    @Test
    public void aPhotoFromTheGalleryIsUploadedAndShown() throws IOException {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ProfileActivity profile = openProfile();
        edit(profile).findViewById(R.id.btFoto).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        // The gallery choice starts ACTION_GET_CONTENT, and the picked file is handed to
        // EditProfileFragment directly, as in the message test.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(profile).getNextStartedActivity().getAction());

        File photo = new File(app.getCacheDir(), "foto.png");
        byte[] bytes = new byte[1024];
        try (InputStream in = app.getResources().openRawResource(R.drawable.noimageprofile);
             OutputStream out = new FileOutputStream(photo)) {
            bytes = Arrays.copyOf(bytes, in.read(bytes));
            out.write(bytes);
        }
        ChosenImage chosen = new ChosenImage();
        chosen.setOriginalPath(photo.getPath());
        ((EditProfileFragment) profile.getSupportFragmentManager().findFragmentByTag("edit"))
                .onImagesChosen(Collections.singletonList(chosen));

        // The upload starts as soon as the image is chosen, and the success dialog follows without
        // tapping Simpan.
        assertEquals("Foto profil berhasil diperbarui.", dialogText());
        // The URL in Pref matches the server's customer_image, and its last path part names the
        // stored file.
        String url = Pref.callString(app, Pref.IMAGE);
        assertEquals(url, server.store.user("1").get("customer_image").getAsString());
        assertArrayEquals(bytes, server.store.files.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    @Test
    public void leavingWhileAnEditIsOutIsSafe() {
        View form = edit(openProfile());
        ((EditText) form.findViewById(R.id.etName)).setText("Budi Santosa");
        // answersWait() is in effect when Simpan is tapped, so the profile is left while the save
        // is still out. Pref.NAME keeps the old name.
        answersWait();
        form.findViewById(R.id.btSimpan).performClick();
        leave(profileController);
        assertEquals("Budi Santoso", Pref.callString(app, Pref.NAME));
    }

    @Test
    public void editBeforeTheProfileHasLoadedOpensNothing() {
        // An email is stored so the profile tries to load, and the server is stopped so that load
        // fails with a toast.
        Pref.saveString(app, Pref.EMAIL, "budi@hepipay.test");
        server.stop();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        waitUntil(() -> toast() != null);
        profile.findViewById(R.id.edit).performClick();
        // After the looper idles, no "edit" fragment exists, so a tap on edit before the profile
        // has loaded opens nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(profile.getSupportFragmentManager().findFragmentByTag("edit"));
    }
}
