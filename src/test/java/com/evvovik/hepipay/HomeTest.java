/*
 * Checks the signed-in home's totals, latest transactions and info teaser against the test
 * server's data, and that each tile opens its page. Back is pressed between tiles so every click
 * starts from home. Further tests cover a user with no transactions, a failing category request
 * and leaving while a request is still out.
 */
package com.evvovik.hepipay;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The signed-in home. */
public class HomeTest extends AppTest {

    @Test
    public void showsTotalsAndLastTransactionsAndItsTilesOpenTheirPages() {
        final MainActivity main = signedIn();
        final View home = page(main, "homeafterlogin");
        final RecyclerView list = home.findViewById(R.id.rvTransaksi);
        // Two rows are expected, the bill before the purchase.
        waitUntil(() -> rows(list) == 2);

        assertEquals("150000", text(home, R.id.tvDepositTotal));
        assertEquals("62500", text(home, R.id.tvTransaksiTotal));
        assertEquals("1000", text(home, R.id.tvKomisiTotal));
        assertEquals("PDAM Kota Bandung", text(row(list, 0), R.id.produk));
        assertEquals("Telkomsel 10.000", text(row(list, 1), R.id.produk));
        assertEquals("Promo Pulsa Akhir Tahun", text(home, R.id.tvInfoTittle));

        home.findViewById(R.id.infobg).performClick();
        // The teaser's tap opens the detail tagged with its info id; the wait also covers the
        // scroll view becoming visible once the text has loaded.
        waitUntil(() -> shown(main, "detailinfo1")
                && view(main, "detailinfo1", R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("Promo Pulsa Akhir Tahun", text(view(main, "detailinfo1", R.id.sv), R.id.tvTitle));
        main.onBackPressed();

        home.findViewById(R.id.depositbg).performClick();
        waitUntil(() -> shown(main, "deposit"));
        main.onBackPressed();
        home.findViewById(R.id.trxbg).performClick();
        waitUntil(() -> shown(main, "historytransaksi"));
        main.onBackPressed();
        home.findViewById(R.id.komisibg).performClick();
        waitUntil(() -> shown(main, "cashback"));
    }

    @Test
    public void aUserWithoutTransactionsSeesNoTransactionSection() {
        final MainActivity main = (MainActivity) launch("sari@hepipay.test", "rahasia2");
        waitUntil(() -> shown(main, "homeafterlogin")
                && view(main, "homeafterlogin", R.id.infobg).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, view(main, "homeafterlogin", R.id.transaksibg).getVisibility());
        assertEquals("0", text(page(main, "homeafterlogin"), R.id.tvTransaksiTotal));
    }

    @Test
    public void aFailedCategoryRequestSaysSoAndHidesTheProgressBar() {
        // A bad entry added to the store's categories makes the category request fail, which must
        // both show the toast and hide the progress bar.
        server.store.categories.add("rusak");
        final MainActivity main = signedIn();
        waitUntil(() -> view(main, "homeafterlogin", R.id.pb).getVisibility() == View.GONE);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }

    @Test
    public void leavingWhileTheHomesRequestIsOutIsSafe() {
        final MainActivity main = signedIn();
        answersWait();
        // The page is left right after a tile click while the request is held; the test passes as
        // long as nothing throws.
        view(main, "homeafterlogin", R.id.depositbg).performClick();
        leave(launched);
    }
}
