/*
 * Exercises the history and cashback pages, each filtered by year and month spinners, and a
 * transaction's detail with its receipt. month opens a drawer page and picks a month, paidBill
 * goes on from the history list to a bill's detail and its logo question, and receipt waits for
 * the HTML handed to the WebView, so the tests build on these steps in order. Native graphics mode
 * lets the saved receipt be a real PNG. Other tests cover a denied storage permission, a stopped
 * server, and month answers that arrive late or after the page is gone.
 */
package com.evvovik.hepipay;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.evvovik.hepipay.fragment.transactionhistory.TransactionDetailFragment;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Transaction history and receipt; cashback. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryTest extends AppTest {

    /** Opens a drawer page with year and month filters and picks a month of its first year. */
    private static View month(final MainActivity main, int item, final String page, int month) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The month spinner gets its adapter only once the filter data has arrived, so this wait
        // means both spinners are filled.
        waitUntil(() -> shown(main, page) && ((Spinner) view(main, page, R.id.spBulan)).getAdapter() != null);
        Spinner months = (Spinner) view(main, page, R.id.spBulan);
        // These asserts pin the test server's data: the latest year is selected, and months run
        // newest first, so index 0 is the latest month and 1 the one before.
        assertEquals("2026", ((Spinner) view(main, page, R.id.spTahun)).getSelectedItem());
        assertEquals("November", months.getAdapter().getItem(0));
        assertEquals("Oktober", months.getAdapter().getItem(1));
        // The first month loads by itself; the user picks another once it has.
        waitUntil(() -> view(main, page, R.id.pb).getVisibility() == View.GONE);
        months.setSelection(month);
        return page(main, page);
    }

    /** From the history's November to the paid PDAM bill's detail, and its receipt button. */
    private static TransactionDetailFragment paidBill(final MainActivity main) {
        // Index 0 is the latest month, whose first row is expected to be the paid bill, with the
        // page total shown alongside it.
        final RecyclerView list = month(main, R.id.nav_transaksi, "historytransaksi", 0).findViewById(R.id.rvTransaksi);
        waitUntil(() -> rows(list) > 0 && "PDAM Kota Bandung".equals(text(row(list, 0), R.id.produk)));
        assertEquals("52000", text(page(main, "historytransaksi"), R.id.tvtotal));
        row(list, 0).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "detailtransaction2"));
        // The receipt button first asks whether to put the user's logo on the receipt; callers
        // answer cancel for a plain receipt or OK for the logo picker.
        view(main, "detailtransaction2", R.id.showStruck).performClick();
        assertEquals("Gunakan Logo anda pada struk ?", dialogText());
        return (TransactionDetailFragment) main.getSupportFragmentManager().findFragmentByTag("detailtransaction2");
    }

    /**
     * Reads the HTML last passed to loadDataWithBaseURL from the WebView's shadow; by then the bar
     * with download, print and share must be visible.
     */
    private static String receipt(final View detail) {
        final WebView web = detail.findViewById(R.id.webView);
        waitUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.controlContainer).getVisibility());
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void aPaidBillsReceiptIsShownSavedAsPngPrintedAndShared() throws IOException {
        // Marking external storage as mounted lets the download step write its file.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = signedIn();
        TransactionDetailFragment detail = paidBill(main);
        clickInDialog(R.id.btBatal);
        String html = receipt(detail.getView());
        assertTrue(html.contains("STRUK PEMBAYARAN") && html.contains("TRX00002") && html.contains("PDAM Kota Bandung"));
        // Having declined the logo, the receipt must hold no image tag.
        assertFalse(html.contains("<img"));

        // Saving draws the receipt container to a bitmap, so it must be laid out with a non-zero
        // height first.
        waitUntil(() -> detail.getView().findViewById(R.id.struckContainer).getHeight() > 0);
        detail.getView().findViewById(R.id.downloadImage).performClick();
        assertTrue(toast().startsWith("Struk berhasil disimpan di "));
        // The saved path is the toast text after its fixed prefix; the file's first four bytes
        // must be the PNG signature 0x89 'P' 'N' 'G'.
        File png = new File(toast().substring("Struk berhasil disimpan di ".length()));
        byte[] head = new byte[4];
        try (InputStream in = new FileInputStream(png)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);

        detail.getView().findViewById(R.id.printBtn).performClick(); // hands the WebView to the print service
        // Share starts a chooser whose wrapped intent streams a URI with the same path as the PNG
        // just saved.
        detail.getView().findViewById(R.id.shareBtn).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(png.getPath(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    }

    @Test
    public void aReceiptCarriesTheLogoThatThePickerGives() throws IOException {
        // With read storage already granted, OK goes straight to the GET_CONTENT picker intent
        // instead of a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity main = signedIn();
        TransactionDetailFragment detail = paidBill(main);
        clickInDialog(R.id.btOk);
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(main).getNextStartedActivity().getAction());

        // An image from the app's resources is copied to the cache dir; the array is cut to the
        // byte count of the single read, at most 1024, so it matches exactly what was written.
        File logo = new File(app.getCacheDir(), "logo.png");
        byte[] bytes = new byte[1024];
        try (InputStream in = app.getResources().openRawResource(R.drawable.bankhp);
             OutputStream out = new FileOutputStream(logo)) {
            bytes = Arrays.copyOf(bytes, in.read(bytes));
            out.write(bytes);
        }
        ChosenImage chosen = new ChosenImage();
        chosen.setOriginalPath(logo.getPath());
        // Calls the fragment's picker callback directly, as the picker library does after a
        // choice.
        detail.onImagesChosen(Collections.singletonList(chosen));

        String html = receipt(detail.getView());
        // The logo is uploaded and referenced under the base URL's files/ path; the name between
        // files/ and the next quote keys the server store, whose bytes must equal those written.
        assertTrue(html.contains("<img src=\"" + app.getString(R.string.base_url) + "files/"));
        String name = html.substring(html.indexOf("files/") + 6, html.indexOf('"', html.indexOf("files/")));
        assertArrayEquals(bytes, server.store.files.get(name));
    }

    @Test
    public void aPurchaseHasNoReceiptAndARefusedPermissionPicksNoLogo() {
        final MainActivity main = signedIn();
        // Index 1 is the month before, whose first row is a plain purchase, and its detail hides
        // the receipt button.
        final RecyclerView list = month(main, R.id.nav_transaksi, "historytransaksi", 1).findViewById(R.id.rvTransaksi);
        waitUntil(() -> rows(list) > 0 && "Telkomsel 10.000".equals(text(row(list, 0), R.id.produk)));
        row(list, 0).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "detailtransaction1"));
        assertEquals(View.GONE, view(main, "detailtransaction1", R.id.showStruck).getVisibility());
        main.onBackPressed();

        TransactionDetailFragment detail = paidBill(main);
        clickInDialog(R.id.btOk);
        // The activity's pending-permission flag is cleared by reflection, as the platform does
        // when it dispatches a result, before the denial is fed in with the request code actually
        // used.
        ReflectionHelpers.setField(main, "mHasCurrentPermissionsRequest", false);
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        main.onRequestPermissionsResult(code, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied", toast());
        // Drains every started intent so that none of them, including any from before the denial,
        // is the picker.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertNotEquals(Intent.ACTION_GET_CONTENT, started.getAction());
        }
        // Without a logo or a plain receipt chosen, no receipt is loaded and the WebView stays
        // hidden.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.webView).getVisibility());
    }

    @Test
    public void cashbackListsAMonthsRowsAndTotalOrTheServersText() {
        final MainActivity main = signedIn();
        View cashback = month(main, R.id.nav_cashback, "cashback", 0);
        final RecyclerView list = cashback.findViewById(R.id.rvCashback);
        waitUntil(() -> list.getVisibility() == View.VISIBLE && rows(list) > 0);
        // For the latest month, the page total equals the single row's amount.
        assertEquals("1000", text(cashback, R.id.tvtotal));
        assertEquals("PDAM Kota Bandung", text(row(list, 0), R.id.produk));
        assertEquals("Trx ID : TRX00002", text(row(list, 0), R.id.idtrx));
        assertEquals("1000", text(row(list, 0), R.id.amount));

        ((Spinner) cashback.findViewById(R.id.spBulan)).setSelection(1);
        // A month without cashback shows the server's message, resets the total to 0 and hides the
        // list.
        waitUntil(() -> cashback.findViewById(R.id.tvNoData).getVisibility() == View.VISIBLE);
        assertEquals("Tidak ada cashback pada bulan ini.", text(cashback, R.id.tvNoData));
        assertEquals("0", text(cashback, R.id.tvtotal));
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void aMonthPickedBeforeTheLastHasAnsweredShowsOnlyItsOwnRows() {
        final MainActivity main = signedIn();
        RecyclerView list = month(main, R.id.nav_transaksi, "historytransaksi", 0).findViewById(R.id.rvTransaksi);
        Spinner months = (Spinner) view(main, "historytransaksi", R.id.spBulan);
        answersWait();
        // Both months are selected through the listener back to back, and the main looper is idled
        // only afterwards; the list must then hold just the second month's row, so the first
        // month's reply cannot overwrite it.
        months.getOnItemSelectedListener().onItemSelected(months, null, 0, 0);
        months.getOnItemSelectedListener().onItemSelected(months, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(list));
        assertEquals("Telkomsel 10.000", text(row(list, 0), R.id.produk));

        list = month(main, R.id.nav_cashback, "cashback", 0).findViewById(R.id.rvCashback);
        months = (Spinner) view(main, "cashback", R.id.spBulan);
        // The same race on cashback: the second month has no cashback, so zero rows shows that the
        // first month's reply was dropped.
        months.getOnItemSelectedListener().onItemSelected(months, null, 0, 0);
        months.getOnItemSelectedListener().onItemSelected(months, null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, rows(list));
    }

    @Test
    public void withoutTheServerTheHistorysFilterSaysTheConnectionFailed() {
        MainActivity main = signedIn();
        server.stop();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_transaksi, 0);
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }

    @Test
    public void leavingTheHistoryOrCashbackPageBeforeItsFilterHasAnsweredIsSafe() {
        MainActivity main = signedIn();
        answersWait();
        // Each page is opened, its transaction forced through and then left at once; the test
        // passes as long as nothing throws.
        for (int item : new int[]{R.id.nav_transaksi, R.id.nav_cashback}) {
            ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
            main.getSupportFragmentManager().executePendingTransactions();
            goBack(main);
        }
    }
}
