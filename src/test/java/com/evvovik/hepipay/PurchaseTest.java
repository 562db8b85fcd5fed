/*
 * Covers buying phone credit from MainActivity's PULSA category. openPulsa goes from the home's
 * first category row to a provider's purchase page, tagged purhcase1, and waits for its two
 * products. confirm taps Beli on one product, types a PIN on the purchaseconfirmation page and
 * confirms it. The tests check validation toasts, the server's texts, the balance in tvSaldo and
 * the transaction detail page.
 */
package com.evvovik.hepipay;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buy phone credit or a game voucher. */
public class PurchaseTest extends AppTest {

    /** From the home's PULSA category to the purchase page of its provider at that position. */
    private static View openPulsa(final MainActivity main, int provider) {
        final RecyclerView categories = (RecyclerView) view(main, "homeafterlogin", R.id.rvProduct);
        waitUntil(() -> rows(categories) == 3);
        RecyclerView providers = row(categories, 0).findViewById(R.id.rvCatChild);
        row(providers, provider).findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "purhcase1"));
        final RecyclerView products = (RecyclerView) view(main, "purhcase1", R.id.rvProduct);
        // Waits until the product list is visible and holds exactly two rows, so the product
        // indices 0 and 1 used by the tests exist.
        waitUntil(() -> products.getVisibility() == View.VISIBLE && rows(products) == 2);
        return page(main, "purhcase1");
    }

    /** Taps Beli on a product row, then on the confirmation types the PIN and pays. */
    private static View confirm(final MainActivity main, View purchase, int product, String pin) {
        RecyclerView products = purchase.findViewById(R.id.rvProduct);
        row(products, product).findViewById(R.id.btBeli).performClick();
        waitUntil(() -> shown(main, "purchaseconfirmation"));
        View confirmation = page(main, "purchaseconfirmation");
        ((EditText) confirmation.findViewById(R.id.etPin)).setText(pin);
        confirmation.findViewById(R.id.btkonf).performClick();
        return confirmation;
    }

    @Test
    public void aPurchaseDebitsTheBalanceAndOpensTheNewTransaction() {
        final MainActivity main = signedIn();
        View purchase = openPulsa(main, 0);
        // The provider position decides the preselected category: 0 gives TELKOMSEL, and 1 gives
        // XL in the next test.
        assertEquals("TELKOMSEL", ((Spinner) purchase.findViewById(R.id.spCategory)).getSelectedItem());

        ((EditText) purchase.findViewById(R.id.etIdPelanggan)).setText("0812345");
        // "0812345" has 7 digits. The toast is asserted without waiting, so the number is checked
        // before the confirmation page opens.
        row((RecyclerView) purchase.findViewById(R.id.rvProduct), 0).findViewById(R.id.btBeli).performClick();
        assertEquals("No Hp minimal 10 digit.", toast());

        ((EditText) purchase.findViewById(R.id.etIdPelanggan)).setText("081234567890");
        View confirmation = confirm(main, purchase, 0, "rahasia2");
        // After the wrong PIN the confirmation page stays open, still showing the product, so the
        // right PIN can be typed into it.
        assertEquals("pin transaksi tidak valid.", toast());
        assertEquals("PULSA", text(confirmation, R.id.tvJenis));
        assertEquals("TELKOMSEL 10.000", text(confirmation, R.id.tvProdukName));

        ((EditText) confirmation.findViewById(R.id.etPin)).setText("rahasia1");
        confirmation.findViewById(R.id.btkonf).performClick();
        assertEquals("Pembelian Telkomsel 10.000 ke 081234567890 berhasil.", dialogText());
        clickInDialog(R.id.btOk);
        // 150000 − 10500 = 139500. The TELKOMSEL 10.000 product costs 10500, the amount the detail
        // page shows.
        assertEquals("139500", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());

        waitUntil(() -> topPage(main).startsWith("detailtransaction") && shown(main, topPage(main)));
        View detail = page(main, topPage(main));
        assertEquals("Telkomsel 10.000", text(detail, R.id.tvProduk));
        assertEquals("081234567890", text(detail, R.id.tvNOPelanggan));
        assertEquals("SUCCESS", text(detail, R.id.tvStatus));
        assertEquals("10500", text(detail, R.id.tvAmount));
    }

    @Test
    public void tooLowABalanceShowsTheServersText() {
        final MainActivity main = signedIn();
        View purchase = openPulsa(main, 1);
        assertEquals("XL", ((Spinner) purchase.findViewById(R.id.spCategory)).getSelectedItem());

        ((EditText) purchase.findViewById(R.id.etIdPelanggan)).setText("081799998888");
        confirm(main, purchase, 1, "rahasia1");
        // XL 200.000 is more than the 150000 balance, so the server refuses it, the purchase page
        // comes back on top and the balance is unchanged.
        assertEquals("Saldo anda tidak mencukupi untuk membeli XL 200.000.", dialogText());
        clickInDialog(R.id.btOk);
        waitUntil(() -> "purhcase1".equals(topPage(main)));
        assertEquals("150000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
    }

    @Test
    public void aFailedProductRequestSaysSoAndHidesTheProgressBar() {
        final MainActivity main = signedIn();
        final RecyclerView categories = (RecyclerView) view(main, "homeafterlogin", R.id.rvProduct);
        waitUntil(() -> rows(categories) == 3);
        // The provider row is fetched while the server is still up. Only the product request after
        // the tap fails.
        View telkomsel = row((RecyclerView) row(categories, 0).findViewById(R.id.rvCatChild), 0);
        server.stop();
        telkomsel.findViewById(R.id.bg).performClick();
        // The page opens and its progress bar is hidden even though the request failed, and the
        // failure toast starts with "Koneksi Gagal".
        waitUntil(() -> shown(main, "purhcase1") && view(main, "purhcase1", R.id.pb).getVisibility() == View.GONE);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }
}
