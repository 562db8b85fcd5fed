/*
 * Redeems voucher codes as the signed-in Budi through the navigation menu. An empty code is
 * refused with a toast. The first use of hepi25 raises the balance from 150000 to 175000 and opens
 * its deposit detail, and a second use as HEPI25 is refused without changing the balance.
 */
package com.evvovik.hepipay;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Redeem a voucher. */
public class VoucherTest extends AppTest {

    /**
     * Each call opens the voucher panel again from the menu, types the code and presses OK.
     */
    private static void redeem(MainActivity main, String code) {
        ((android.support.design.widget.NavigationView) main.findViewById(R.id.nav_view))
                .getMenu().performIdentifierAction(R.id.nav_voucher, 0);
        ((EditText) main.findViewById(R.id.etCode)).setText(code);
        main.findViewById(R.id.btOkcode).performClick();
    }

    @Test
    public void aVoucherRaisesTheBalanceOnceAndOpensItsDeposit() {
        final MainActivity main = signedIn();

        redeem(main, "");
        assertEquals("Input Voucher Code terlebih dahulu!", toast());

        redeem(main, "hepi25");
        assertEquals("Voucher berhasil digunakan, saldo anda bertambah 25000.", dialogText());
        // 150000 plus 25000 gives 175000.
        assertEquals("175000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
        clickInDialog(R.id.btOk);
        assertEquals(View.GONE, main.findViewById(R.id.bgRedeem).getVisibility());
        // The detail page's tag only begins with detaildeposit, so the exact tag is read from the
        // top of the back stack.
        waitUntil(() -> topPage(main).startsWith("detaildeposit"));
        final String tag = topPage(main);
        // The sv view turns visible once the detail has loaded.
        waitUntil(() -> shown(main, tag) && view(main, tag, R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("SUCCESS", text(view(main, tag, R.id.sv), R.id.tvStatus));
        assertEquals("FREE VOUCHER", text(view(main, tag, R.id.sv), R.id.tvAccTo));

        // The server counts this as the code already used.
        redeem(main, "HEPI25");
        assertEquals("Kode voucher HEPI25 sudah digunakan.", dialogText());
        clickInDialog(R.id.btOk);
        // After a refusal, the redeem panel stays open.
        assertEquals(View.VISIBLE, main.findViewById(R.id.bgRedeem).getVisibility());
        assertEquals("175000", ((TextView) main.findViewById(R.id.tvSaldo)).getText().toString());
    }
}
