/*
 * Exercises the message (pesan) screens of MainActivity against the test server. openMessages
 * reaches the thread list through the drawer, compose fills the new-message dialog without sending
 * it, and the tests check the list rows, the thread page conversation1 and what server.store
 * recorded. Attachments are supplied by writing a file and passing it to
 * ListPesanFragment.onImagesChosen, the way a picker result would arrive. Other tests stop the
 * server or call answersWait() to check the screens when a request fails or when the user leaves
 * during one.
 */
package com.evvovik.hepipay;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evvovik.hepipay.fragment.pesan.ListPesanFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages. */
public class PesanTest extends AppTest {

    /**
     * Opens the list through the drawer's nav_pesan menu item, the same path a user takes.
     */
    private static RecyclerView openMessages(final MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_pesan, 0);
        waitUntil(() -> shown(main, "pesan"));
        return (RecyclerView) view(main, "pesan", R.id.rvPesan);
    }

    /** Opens the new-message form and types a subject and a text. */
    private static Dialog compose(MainActivity main, String subject, String text) {
        // Returns the dialog unsent, so the caller can attach an image or tap btOk itself.
        view(main, "pesan", R.id.addpesan).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.etSubjek)).setText(subject);
        ((EditText) form.findViewById(R.id.etIsiPesan)).setText(text);
        return form;
    }

    @Test
    public void newMessagesAreSentWithAndWithoutAnImage() throws IOException {
        // The permission is granted first so that the gallery choice below goes on to start a
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final MainActivity main = signedIn();
        final RecyclerView list = openMessages(main);
        // The store starts with a single thread, whose id #1 is shown in its row.
        waitUntil(() -> rows(list) == 1);
        assertEquals("#1", text(row(list, 0), R.id.tvId));

        // An empty subject is refused: tvError becomes visible and the dialog stays open for the
        // corrected subject.
        Dialog form = compose(main, "", "Saldo belum bertambah");
        form.findViewById(R.id.btOk).performClick();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tvError).getVisibility());
        ((EditText) form.findViewById(R.id.etSubjek)).setText("Deposit BCA");
        form.findViewById(R.id.btOk).performClick();
        // The new thread takes row 0, which puts the newest thread at the top.
        waitUntil(() -> "Pesan berhasil dikirim.".equals(toast()) && rows(list) == 2);
        assertEquals("Deposit BCA", text(row(list, 0), R.id.tvSubjek));
        assertEquals("customer_service", text(row(list, 0), R.id.tvDivisi));

        form = compose(main, "Bukti transfer", "Terlampir");
        form.findViewById(R.id.btaddimage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvGallery).performClick();
        // The gallery choice starts an ACTION_GET_CONTENT activity. No result is sent back through
        // it; the chosen file is handed to the fragment directly below.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());
        File image = new File(app.getCacheDir(), "bukti.png");
        // Up to 1024 bytes of a bundled drawable are read. copyOf cuts the array to the count
        // actually read, so the file and the array hold the same bytes for the comparison with the
        // server's copy.
        byte[] bytes = new byte[1024];
        try (InputStream in = app.getResources().openRawResource(R.drawable.bankbca);
             OutputStream out = new FileOutputStream(image)) {
            bytes = Arrays.copyOf(bytes, in.read(bytes));
            out.write(bytes);
        }
        ChosenImage chosen = new ChosenImage();
        chosen.setOriginalPath(image.getPath());
        ((ListPesanFragment) main.getSupportFragmentManager().findFragmentByTag("pesan"))
                .onImagesChosen(Collections.singletonList(chosen));
        // Once an image is chosen, the form shows a preview row with the file's name.
        assertEquals(View.VISIBLE, form.findViewById(R.id.imagebg).getVisibility());
        assertEquals("bukti.png", text(form.findViewById(R.id.imagebg), R.id.tvImageName));
        form.findViewById(R.id.btOk).performClick();
        waitUntil(() -> rows(list) == 3 && "Bukti transfer".equals(text(row(list, 0), R.id.tvSubjek)));

        // The last thread in the store is the one just created, and its first conversation entry
        // holds the text and the image URL.
        JsonObject sent = server.store.threads.get(server.store.threads.size() - 1)
                .getAsJsonArray("conversation").get(0).getAsJsonObject();
        assertEquals("Terlampir", sent.get("isi").getAsString());
        String url = sent.get("img").getAsString();
        // The server keeps the upload under the last path part of the URL, so the stored bytes
        // must equal the bytes that were written.
        assertArrayEquals(bytes, server.store.files.get(url.substring(url.lastIndexOf('/') + 1)));

        compose(main, "Sudah masuk", "Terima kasih").findViewById(R.id.btOk).performClick();
        waitUntil(() -> rows(list) == 4);
        // The next message, sent without an image, has no img key, so the earlier attachment was
        // not carried over to it.
        assertFalse(server.store.threads.get(server.store.threads.size() - 1)
                .getAsJsonArray("conversation").get(0).getAsJsonObject().has("img"));
    }

    @Test
    public void aThreadOpensWithItsMessagesAndAReplyAppearsInIt() {
        final MainActivity main = signedIn();
        RecyclerView threads = openMessages(main);
        // Tapping the first thread opens the page tagged conversation1, after that thread's id.
        row(threads, 0).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "conversation1"));
        final View thread = page(main, "conversation1");
        final RecyclerView messages = thread.findViewById(R.id.rvPesan);
        waitUntil(() -> rows(messages) == 2);
        assertEquals("PESAN #1", text(thread, R.id.tvTitle));
        assertEquals("Deposit belum masuk", text(thread, R.id.tvSubjek));
        // Row 0 is the later reply, so messages are listed newest first.
        assertEquals("Deposit anda sudah kami proses.", text(row(messages, 0), R.id.tvText));
        assertEquals("Deposit saya belum masuk.", text(row(messages, 1), R.id.tvText));

        ((EditText) thread.findViewById(R.id.etText)).setText("   ");
        // A whitespace-only text is not sent. The count of 3 below, two seeded plus one, shows
        // that only the second tap sent anything.
        thread.findViewById(R.id.ivSend).performClick();
        ((EditText) thread.findViewById(R.id.etText)).setText("Terima kasih");
        thread.findViewById(R.id.ivSend).performClick();
        waitUntil(() -> "Pesan terkirim.".equals(toast()));
        assertEquals(3, rows(messages));
        assertEquals("Terima kasih", text(row(messages, 0), R.id.tvText));
        // After a successful send the input field is cleared.
        assertEquals("", text(thread, R.id.etText));
        assertEquals(3, server.store.threads.get(0).getAsJsonArray("conversation").size());
    }

    @Test
    public void anOlderPageOfAThreadKeepsThePlaceThatTheUserScrolledTo() {
        // Adds 30 customer messages to thread 1 before sign-in so the thread needs more than one
        // page. i runs from 10 to 39, which keeps the minutes two digits wide.
        JsonArray conversation = server.store.threads.get(0).getAsJsonArray("conversation");
        for (int i = 10; i < 40; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("date", "2026-10-02 09:" + i + ":00");
            message.addProperty("isi", "Pesan " + i);
            message.addProperty("type", "customer");
            conversation.add(message);
        }
        final MainActivity main = signedIn();
        row(openMessages(main), 0).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "conversation1"));
        final RecyclerView messages = (RecyclerView) view(main, "conversation1", R.id.rvPesan);
        row(messages, 4);
        // The first page's size is recorded, and scrolling to its last row must make more rows
        // load.
        final int loaded = rows(messages);
        row(messages, loaded - 1); // scrolled to the oldest loaded message
        waitUntil(() -> rows(messages) > loaded);
        // Idles one second so the list settles after the new rows are inserted. A first visible
        // position above 0 means the list did not jump back to the top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(((LinearLayoutManager) messages.getLayoutManager()).findFirstVisibleItemPosition() > 0);
    }

    @Test
    public void withoutTheServerMessagesSayTheConnectionFailed() {
        final MainActivity main = signedIn();
        final RecyclerView list = openMessages(main);
        waitUntil(() -> rows(list) == 1);
        // The server is stopped only after the list has loaded, so only the send fails.
        server.stop();
        compose(main, "Deposit BCA", "Saldo belum bertambah").findViewById(R.id.btOk).performClick();
        waitUntil(() -> toast() != null);
        // After the failure the progress bar is hidden and the list is still visible.
        assertEquals(View.GONE, view(main, "pesan", R.id.pb).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        main.onBackPressed();
        // The toast record is reset, so the wait below sees only the toast from reopening the
        // list.
        ShadowToast.reset();
        openMessages(main);
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));
        assertEquals(View.GONE, view(main, "pesan", R.id.pb).getVisibility());
    }

    @Test
    public void leavingWhileAMessageIsBeingSentIsSafe() {
        final MainActivity main = signedIn();
        row(openMessages(main), 0).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "conversation1") && rows((RecyclerView) view(main, "conversation1", R.id.rvPesan)) == 2);

        // answersWait() is in effect, so the reply is still out when the user goes back and then
        // composes and sends a new message. The test asks only that nothing throws.
        answersWait();
        ((EditText) view(main, "conversation1", R.id.etText)).setText("Terima kasih");
        view(main, "conversation1", R.id.ivSend).performClick();
        goBack(main);
        compose(main, "Deposit BCA", "Saldo belum bertambah").findViewById(R.id.btOk).performClick();
        goBack(main);
    }
}
