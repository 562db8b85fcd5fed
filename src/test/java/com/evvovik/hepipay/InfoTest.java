/*
 * Checks the info list, which loads page by page as it scrolls, along with its detail page and the
 * empty case that shows the server's message. openInfo opens the list from the drawer and waits
 * for its progress bar to go away.
 */
package com.evvovik.hepipay;

import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Info. */
public class InfoTest extends AppTest {

    private static View openInfo(final MainActivity main) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_info, 0);
        waitUntil(() -> shown(main, "infolist") && view(main, "infolist", R.id.pb).getVisibility() == View.GONE);
        return page(main, "infolist");
    }

    @Test
    public void theListLoadsItsNextPageAndARowOpensItsDetail() {
        final MainActivity main = signedIn();
        final RecyclerView list = openInfo(main).findViewById(R.id.rvInfo);
        // The first page is expected to hold five rows.
        waitUntil(() -> rows(list) == 5);
        assertEquals("Promo Pulsa Akhir Tahun", text(row(list, 0), R.id.tvTitle));

        row(list, 4); // scrolled to the end of the first page
        // Seven rows means the second page added two rows after the first page's end was reached.
        waitUntil(() -> rows(list) == 7);

        View last = row(list, 6);
        assertEquals("Selamat Datang di HepiPay", text(last, R.id.tvTitle));
        last.findViewById(R.id.bg).performClick();
        waitUntil(() -> shown(main, "detailinfo7") && view(main, "detailinfo7", R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("Selamat Datang di HepiPay", text(page(main, "detailinfo7"), R.id.tvTitle));
        assertEquals("Isi pulsa dan bayar tagihan dalam satu aplikasi.", text(page(main, "detailinfo7"), R.id.tvDesc).trim());
    }

    @Test
    public void withoutContentsTheServersTextIsShown() {
        // Emptying the store's contents before signing in makes the list reply carry no items.
        server.store.contents.subList(0, server.store.contents.size()).clear();
        final MainActivity main = signedIn();
        View info = openInfo(main);

        assertEquals(View.VISIBLE, info.findViewById(R.id.tvNoData).getVisibility());
        assertEquals("Belum ada info.", text(info, R.id.tvNoData));
        assertEquals(View.GONE, info.findViewById(R.id.rvInfo).getVisibility());
    }
}
