/*
 * Robolectric tests of the deposit flow, run against the server that AppTest starts and signed in
 * as the seeded user. They cover entering an amount and a bank, cancelling and confirming a
 * transfer, opening an existing deposit and paging its history, and what happens when the server
 * is gone or pages are left while answers are held. step finds a child step fragment of the
 * deposit page by its tag, and openDeposit fires the drawer item. Each test reaches the home page
 * through signedIn before it uses the drawer.
 */
package com.evvovik.hepipay;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.evvovik.hepipay.app.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Deposit. */
public class DepositTest extends AppTest {

    /** The deposit page's current step, "adddeposit" or "konfirmdeposit", once it is shown. */
    private static View step(final MainActivity main, final String step) {
        // The step lives in the deposit fragment's child manager, so both lookups are retried
        // until that child is visible and has a view; isVisible excludes a step that is attached
        // but hidden.
        waitUntil(() -> {
            Fragment deposit = main.getSupportFragmentManager().findFragmentByTag("deposit");
            Fragment f = deposit == null ? null : deposit.getChildFragmentManager().findFragmentByTag(step);
            return f != null && f.isVisible() && f.getView() != null;
        });
        return main.getSupportFragmentManager().findFragmentByTag("deposit")
                .getChildFragmentManager().findFragmentByTag(step).getView();
    }

    /**
     * Fires the navigation menu's deposit item directly, without opening the drawer.
     */
    private static void openDeposit(MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_deposit, 0);
    }

    @Test
    public void addCancelThenAddAndConfirmATransfer() {
        final MainActivity main = signedIn();
        openDeposit(main);
        final View add = step(main, "adddeposit");
        // Typing starts only once the BNI option is shown.
        waitUntil(() -> add.findViewById(R.id.bnibg).getVisibility() == View.VISIBLE);
        assertEquals("1. Masukan Jumlah Deposit (minimal Rp 50.000).", text(add, R.id.textView18));

        ((EditText) add.findViewById(R.id.etDeposit)).setText("49000");
        // Below the minimum the button stays disabled, while both a very large amount and 100000
        // enable it.
        assertFalse(add.findViewById(R.id.btConfirm).isEnabled());
        ((EditText) add.findViewById(R.id.etDeposit)).setText("10000000000");
        assertTrue(add.findViewById(R.id.btConfirm).isEnabled());
        ((EditText) add.findViewById(R.id.etDeposit)).setText("100000");
        assertTrue(add.findViewById(R.id.btConfirm).isEnabled());
        add.findViewById(R.id.btConfirm).performClick();
        // Confirming before a bank is chosen gives a toast and leaves the add step in place.
        assertEquals("Pilih bank tujuan terlebih dahulu.", toast());
        add.findViewById(R.id.bnibg).performClick();
        add.findViewById(R.id.btConfirm).performClick();

        View confirm = step(main, "konfirmdeposit");
        assertEquals("100000", text(confirm, R.id.tDeposit));
        assertEquals("BNI", text(confirm, R.id.tBank));
        // The confirm step shows the amount as typed, the chosen bank in capitals and that bank's
        // account number.
        assertEquals("0098765432", text(confirm, R.id.tRek));
        confirm.findViewById(R.id.btbatal).performClick();
        // Cancelling opens a dialog, and its OK leads back to the add step that the next step()
        // call waits for.
        assertTrue(dialogText().endsWith("dibatalkan."));
        clickInDialog(R.id.btOk);

        View again = step(main, "adddeposit");
        waitUntil(() -> again.findViewById(R.id.bcabg).getVisibility() == View.VISIBLE);
        ((EditText) again.findViewById(R.id.etDeposit)).setText("75000");
        again.findViewById(R.id.bcabg).performClick();
        again.findViewById(R.id.btConfirm).performClick();
        confirm = step(main, "konfirmdeposit");
        assertEquals("75000", text(confirm, R.id.tDeposit));
        confirm.findViewById(R.id.btShowConfirm).performClick();
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.bgConfirm).getVisibility());
        confirm.findViewById(R.id.btkonf).performClick();
        // Both sender fields must be filled before the confirmation is sent.
        assertEquals("Harap mengisi Nama dan Bank pengirim terlebih dahulu", toast());
        ((EditText) confirm.findViewById(R.id.etbankfrom)).setText("mandiri");
        ((EditText) confirm.findViewById(R.id.etbankacc)).setText("Budi Santoso");
        confirm.findViewById(R.id.btkonf).performClick();
        assertTrue(dialogText().startsWith("Konfirmasi deposit diterima"));
        clickInDialog(R.id.btOk);

        // Only the start of the detail page's tag is known, so the full tag is read from the top
        // of the back stack.
        waitUntil(() -> topPage(main).startsWith("detaildeposit"));
        final String detail = topPage(main);
        waitUntil(() -> shown(main, detail) && view(main, detail, R.id.sv).getVisibility() == View.VISIBLE);
        View sv = view(main, detail, R.id.sv);
        // The detail shows the sender bank in capitals and the sender name as typed.
        assertEquals("PENDING", text(sv, R.id.tvStatus));
        assertEquals("MANDIRI", text(sv, R.id.tvAccFrom));
        assertEquals("Budi Santoso", text(sv, R.id.tvNameFrom));
        assertEquals("75000", text(sv, R.id.tvJumlah));
    }

    @Test
    public void anOpenDepositOpensItsConfirmationAndTheHistoryPages() {
        // A deposit is created through the API before sign-in, so the deposit page opens at its
        // confirm step.
        App.getRestClient().getApiService().add_deposit("deposit_add", "60000", "bri", "1").toBlocking().first();
        // With one row per page, two rows in the history can only come from loading a second page.
        server.store.settings.addProperty("page_size", 1);
        final MainActivity main = signedIn();
        openDeposit(main);

        View confirm = step(main, "konfirmdeposit");
        assertEquals("60000", text(confirm, R.id.tDeposit));
        assertEquals("BRI", text(confirm, R.id.tBank));

        view(main, "deposit", R.id.btRiwayatDeposit).performClick();
        waitUntil(() -> shown(main, "deposithistory"));
        final RecyclerView list = (RecyclerView) view(main, "deposithistory", R.id.rvDeposit);
        waitUntil(() -> rows(list) == 2);
        assertEquals("NEW", text(row(list, 0), R.id.status));
        assertEquals("SUCCESS", text(row(list, 1), R.id.status));
        assertEquals("150000", text(page(main, "deposithistory"), R.id.tvtotal));
    }

    @Test
    public void aDepositToABankWithoutALogoIsListed() {
        // The seeded first deposit gets a bank that has no logo, and its row must still be listed.
        server.store.deposits.get(0).addProperty("deposit_bank_to", "btn");
        final MainActivity main = signedIn();
        openDeposit(main);
        step(main, "adddeposit");
        view(main, "deposit", R.id.btRiwayatDeposit).performClick();
        waitUntil(() -> shown(main, "deposithistory"));
        RecyclerView list = (RecyclerView) view(main, "deposithistory", R.id.rvDeposit);
        assertEquals("SUCCESS", text(row(list, 0), R.id.status));
    }

    @Test
    public void withoutTheServerTheDepositPagesSayTheConnectionFailed() {
        App.getRestClient().getApiService().add_deposit("deposit_add", "60000", "bri", "1").toBlocking().first();
        final MainActivity main = signedIn();
        openDeposit(main);
        View confirm = step(main, "konfirmdeposit");
        view(main, "deposit", R.id.btRiwayatDeposit).performClick();
        waitUntil(() -> shown(main, "deposithistory"));
        final RecyclerView list = (RecyclerView) view(main, "deposithistory", R.id.rvDeposit);
        View newest = row(list, 0);
        // The server stops only after the newest row is on screen, so every request after this
        // point fails.
        server.stop();

        newest.findViewById(R.id.bg).performClick();
        // A failed load hides the progress bar and shows the connection toast.
        waitUntil(() -> topPage(main).startsWith("detaildeposit") && shown(main, topPage(main))
                && view(main, topPage(main), R.id.pb).getVisibility() == View.GONE);
        assertTrue(toast().startsWith("Koneksi Gagal"));
        // Two backs leave the detail page and then the history, which returns to the deposit page.
        main.onBackPressed();
        main.onBackPressed();

        // Toasts are reset between actions so that each check sees only the toast of the action
        // just before it.
        ShadowToast.reset();
        view(main, "deposit", R.id.btRiwayatDeposit).performClick();
        waitUntil(() -> shown(main, "deposithistory")
                && view(main, "deposithistory", R.id.pb).getVisibility() == View.GONE);
        assertTrue(toast().startsWith("Koneksi Gagal"));
        main.onBackPressed();

        ShadowToast.reset();
        confirm.findViewById(R.id.btbatal).performClick();
        // Cancelling offline only has to give some toast; its text is not checked here.
        waitUntil(() -> toast() != null);
        ShadowToast.reset();
        ((EditText) confirm.findViewById(R.id.etbankfrom)).setText("mandiri");
        ((EditText) confirm.findViewById(R.id.etbankacc)).setText("Budi Santoso");
        confirm.findViewById(R.id.btkonf).performClick();
        waitUntil(() -> toast() != null);
        assertTrue(toast().startsWith("Koneksi Gagal"));
    }

    @Test
    public void leavingWhileADepositRequestIsOutIsSafe() {
        App.getRestClient().getApiService().add_deposit("deposit_add", "60000", "bri", "1").toBlocking().first();
        final MainActivity main = signedIn();
        openDeposit(main);
        View confirm = step(main, "konfirmdeposit");
        view(main, "deposit", R.id.btRiwayatDeposit).performClick();
        waitUntil(() -> shown(main, "deposithistory"));
        View newest = row((RecyclerView) view(main, "deposithistory", R.id.rvDeposit), 0);

        // From here answers wait in the main looper, so the detail page, the history and the
        // confirm step are left while their requests are out; a callback that throws then fails
        // the test.
        answersWait();
        newest.findViewById(R.id.bg).performClick();
        // The click's pending transaction is run now, so the detail page exists before the first
        // back leaves it.
        main.getSupportFragmentManager().executePendingTransactions();
        goBack(main);
        goBack(main);
        confirm.findViewById(R.id.btbatal).performClick();
        goBack(main);
    }
}
