/*
 * Drives bill payment in MainActivity end to end against the test server. openForm walks from the
 * home's third product category to a provider's page and then to one service's PaymentForm, the
 * tests fill and submit that form, and pay() confirms the resulting inquiry page through the PIN
 * dialog. Each test starts from signedIn() and checks the server's texts in toasts and dialogs,
 * the balance in tvSaldo and the transaction detail page opened after a success. Pages are looked
 * up by tag, so openForm must be given the page tag and service count that the chosen provider
 * position leads to.
 */
package com.evvovik.hepipay;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Pay a bill. */
public class PaymentTest extends AppTest {

    /** From the home's bill category (parent id "0") to the form of a service of one provider. */
    private static View openForm(final MainActivity main, int provider, final String page, final int services, int service) {
        // The categories appear after sign-in, so the test waits for all three before taking row
        // 2. Its title is then checked, so a reordered list fails here rather than at a later
        // click.
        final RecyclerView categories = (RecyclerView) view(main, "homeafterlogin", R.id.rvProduct);
        waitUntil(() -> rows(categories) == 3);
        assertEquals("PEMBAYARAN", text(row(categories, 2), R.id.tvTitle));
        RecyclerView providers = row(categories, 2).findViewById(R.id.rvCatChild);
        row(providers, provider).findViewById(R.id.bg).performClick();
        // Waits for the provider page to be shown and for its list to hold exactly the expected
        // number of services, so that the service index is valid: provider 0 gives payment31 with
        // 2 services, and provider 2 gives payment33 with 1.
        waitUntil(() -> shown(main, page) && rows((RecyclerView) view(main, page, R.id.rvProduct)) == services);
        // Tapping btBeli on the chosen service row is what opens the PaymentForm page waited for
        // below.
        row((RecyclerView) view(main, page, R.id.rvProduct), service).findViewById(R.id.btBeli).performClick();
        waitUntil(() -> shown(main, "PaymentForm"));
        return page(main, "PaymentForm");
    }

    /**
     * Sets the field text directly with setText, without any key events.
     */
    private static void type(View form, int field, String value) {
        ((EditText) form.findViewById(field)).setText(value);
    }

    /** Pays the bill shown on the inquiry page with the PIN, after one wrong PIN. */
    private static void pay(final MainActivity main) {
        // All three conditions must hold before the tap, so the click reaches an enabled button on
        // the page that is on top.
        waitUntil(() -> "inquiry".equals(topPage(main)) && shown(main, "inquiry")
                && view(main, "inquiry", R.id.processBtn).isEnabled());
        view(main, "inquiry", R.id.processBtn).performClick();
        // The PIN dialog is taken as the latest dialog, so it has to have been opened by the tap
        // just before.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.kode)).setText("rahasia9");
        // The wrong PIN goes first. Its toast is asserted without waiting, and the same dialog
        // object is reused for the second try, so a rejected PIN must leave that dialog open and
        // editable.
        pin.findViewById(R.id.btOk).performClick();
        assertEquals("pin transaksi tidak valid.", toast());
        ((EditText) pin.findViewById(R.id.kode)).setText("rahasia1");
        pin.findViewById(R.id.btOk).performClick();
    }

    /**
     * Joins label and value as "label=value", so one assertion checks both columns of an inquiry
     * row.
     */
    private static String inquiryRow(MainActivity main, int position) {
        View row = row((RecyclerView) view(main, "inquiry", R.id.rvDataList), position);
        return text(row, R.id.labelTv) + "=" + text(row, R.id.valueTv);
    }

    @Test
    public void aTelkomBillIsLookedUpPaidAndDebited() {
        final MainActivity main = signedIn();
        // Provider 2 of PEMBAYARAN leads to payment33, which has one service, the Telkom form.
        View form = openForm(main, 2, "payment33", 1, 0);
        assertEquals("TELKOM", text(form, R.id.tvTitle));
        assertEquals("Telepon", ((Spinner) form.findViewById(R.id.spTelkom)).getSelectedItem());

        // The area code and the number are joined: 022 + 7654321 gives the 0227654321 that the
        // server names in its not-found toast.
        type(form, R.id.etKodeArea, "022");
        type(form, R.id.tvIdPelanggan1, "7654321");
        form.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "Nomor pelanggan 0227654321 tidak ditemukan.".equals(toast()));

        // Only the number changes, and the area code 022 typed earlier stays in the form.
        type(form, R.id.tvIdPelanggan1, "1234567");
        form.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> shown(main, "inquiry")
                && rows((RecyclerView) view(main, "inquiry", R.id.rvDataList)) == 6);
        assertEquals("ID Pelanggan=0221234567", inquiryRow(main, 0));
        assertEquals("Nama=BUDI SANTOSO", inquiryRow(main, 1));
        // These two rows add up to what is debited: 120000 + 2500 = 122500, the amount shown on
        // the detail page.
        assertEquals("Tagihan=120000", inquiryRow(main, 3));
        assertEquals("Biaya Admin=2500", inquiryRow(main, 4));

        pay(main);
        assertEquals("Pembayaran Telkom 0221234567 berhasil.", dialogText());
        clickInDialog(R.id.btOk);
        // The balance falls from the 150000 that the refused-payment test leaves unchanged by
        // 122500, giving 27500. The 750 cashback shown below is not part of this figure.
        assertEquals("27500", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
        // The detail page's tag only starts with detailtransaction, so the test reads topPage each
        // time instead of using a fixed tag.
        waitUntil(() -> topPage(main).startsWith("detailtransaction") && shown(main, topPage(main)));
        View detail = page(main, topPage(main));
        assertEquals("pembayaran", text(detail, R.id.tvJenis));
        assertEquals("122500", text(detail, R.id.tvAmount));
        assertEquals("750", text(detail, R.id.tvCashback));

        // Asking for the same bill again gets the server's "sudah lunas" toast, because the
        // payment above settled it on the server.
        form = openForm(main, 2, "payment33", 1, 0);
        type(form, R.id.etKodeArea, "022");
        type(form, R.id.tvIdPelanggan1, "1234567");
        form.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "Tagihan 0221234567 sudah lunas.".equals(toast()));
    }

    @Test
    public void aBillAboveTheBalanceIsRefusedWithTheServersText() {
        final MainActivity main = signedIn();
        // Provider 0 leads to payment31. It has two services: 0 is the bill used here, and 1 is
        // the prepaid token used in the next test.
        View form = openForm(main, 0, "payment31", 2, 0);
        type(form, R.id.tvIdPelanggan1, "512345678901");
        form.findViewById(R.id.submitBtn).performClick();
        // pay() waits for the inquiry page itself, so the submit needs no separate wait.
        pay(main);
        assertEquals("Saldo anda tidak mencukupi untuk membayar tagihan 512345678901.", dialogText());
        clickInDialog(R.id.btOk);
        // The refusal returns the user to PaymentForm and leaves the balance at 150000.
        waitUntil(() -> "PaymentForm".equals(topPage(main)));
        assertEquals("150000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
    }

    @Test
    public void aPrepaidPlnTokenNeedsTenDigitsForTheNumberAndThePhone() {
        final MainActivity main = signedIn();
        View form = openForm(main, 0, "payment31", 2, 1);
        // The nominal picker is visible for the prepaid service, which is why the token amount can
        // be chosen below.
        assertEquals(View.VISIBLE, form.findViewById(R.id.nominalContainer).getVisibility());

        // "123456789" has 9 digits and is refused. The toast is asserted without waiting, so this
        // check happens before any request is made.
        type(form, R.id.tvIdPelanggan1, "123456789");
        type(form, R.id.tvIdPelanggan3, "081234567890");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("No Pelanggan minimal 10 digit.", toast());
        // The number now has 11 digits and passes, but the phone "0812" has only 4 and is refused.
        type(form, R.id.tvIdPelanggan1, "12345678901");
        type(form, R.id.tvIdPelanggan3, "0812");
        form.findViewById(R.id.submitBtn).performClick();
        assertEquals("No HP minimal 10 digit.", toast());

        type(form, R.id.tvIdPelanggan3, "081234567890");
        ((Spinner) form.findViewById(R.id.nominalTv)).setSelection(1);
        form.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> shown(main, "inquiry")
                && rows((RecyclerView) view(main, "inquiry", R.id.rvDataList)) == 6);
        assertEquals("Token=Rp 50000", inquiryRow(main, 2));

        pay(main);
        assertEquals("Pembayaran PLN Prabayar 12345678901 berhasil.", dialogText());
        clickInDialog(R.id.btOk);
        // 150000 − 97500 = 52500 is debited for the Rp 50000 token.
        assertEquals("97500", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
        waitUntil(() -> topPage(main).startsWith("detailtransaction") && shown(main, topPage(main)));
        assertTrue(text(page(main, topPage(main)), R.id.tvKet).startsWith("Token "));
    }

    @Test
    public void leavingWhileAPaymentRequestIsOutIsSafe() {
        final MainActivity main = signedIn();
        View form = openForm(main, 2, "payment33", 1, 0);
        type(form, R.id.etKodeArea, "022");
        type(form, R.id.tvIdPelanggan1, "1234567");
        form.findViewById(R.id.submitBtn).performClick();
        waitUntil(() -> "inquiry".equals(topPage(main)) && shown(main, "inquiry")
                && view(main, "inquiry", R.id.processBtn).isEnabled());

        // answersWait() is called before the PIN is sent, so all the navigation below happens
        // while the payment request is still out.
        answersWait();
        view(main, "inquiry", R.id.processBtn).performClick();
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.kode)).setText("rahasia1");
        pin.findViewById(R.id.btOk).performClick();
        // The user backs out of the inquiry page, submits the Telkom form again, and backs out
        // twice more.
        goBack(main);
        form.findViewById(R.id.submitBtn).performClick();
        goBack(main);
        goBack(main);
        // Reopens the Telkom provider, position 2 of the PEMBAYARAN row, from the home list.
        View telkom = row((RecyclerView) row((RecyclerView) view(main, "homeafterlogin", R.id.rvProduct), 2)
                .findViewById(R.id.rvCatChild), 2);
        telkom.findViewById(R.id.bg).performClick();
        // Runs the pending fragment transaction so that the provider page is on the stack before
        // goBack pops it.
        main.getSupportFragmentManager().executePendingTransactions();
        goBack(main);
        // The test asks only that nothing throws and that the home page ends on top.
        assertEquals("homeafterlogin", topPage(main));
    }
}
