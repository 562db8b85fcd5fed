/*
 * Robolectric tests that drive the signed-in main screen through its navigation drawer menu and
 * follow the back key through its layers. select fires a menu item straight on the
 * NavigationView's menu, and open adds a wait for the page's fragment tag. The steps in each test
 * depend on earlier ones, for example the drawer being shut before a page opens, or a cancelled
 * dialog coming before the confirmed one.
 */
package com.evvovik.hepipay;

import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.evvovik.hepipay.function.Pref;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drawer and back; about and help. */
public class DrawerTest extends AppTest {

    /**
     * Running the item through the menu's identifier action means the drawer need not be open or
     * laid out for the selection to take effect.
     */
    private static void select(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(item, 0);
    }

    /**
     * The page appears asynchronously, so waiting for its tag keeps the next step from acting on
     * the previous page.
     */
    private static void open(final MainActivity main, int item, final String page) {
        select(main, item);
        waitUntil(() -> shown(main, page));
    }

    @Test
    public void eachDrawerItemOpensItsPage() {
        final MainActivity main = signedIn();

        open(main, R.id.nav_produk, "produklist");
        open(main, R.id.nav_transaksi, "historytransaksi");
        open(main, R.id.nav_cashback, "cashback");
        open(main, R.id.nav_info, "infolist");
        open(main, R.id.nav_pesan, "pesan");
        open(main, R.id.nav_about, "tentangkami");
        open(main, R.id.nav_help, "bantuan");
        open(main, R.id.nav_home, "homeafterlogin");
        // After seven other pages and then home, one back stack entry is expected, so drawer pages
        // replace one another rather than piling up.
        assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());

        // Profile starts an activity instead of a fragment; peek waits without consuming the
        // intent, and get then takes it for the class check.
        select(main, R.id.nav_profile);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheOverlayThenTheDrawerThenPagesAndAsksBeforeLeaving() {
        MainActivity main = signedIn();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);

        // The voucher item shows an overlay, and the first back must hide it before any drawer or
        // page handling.
        select(main, R.id.nav_voucher);
        assertEquals(View.VISIBLE, main.findViewById(R.id.bgRedeem).getVisibility());
        main.onBackPressed();
        assertEquals(View.GONE, main.findViewById(R.id.bgRedeem).getVisibility());

        // The drawer opens without animation, but closing on back animates, hence the loop below.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        waitUntil(() -> {
            drawer.computeScroll(); // what each drawn frame does while the drawer slides shut
            return !drawer.isDrawerOpen(GravityCompat.START);
        });

        open(main, R.id.nav_info, "infolist");
        main.onBackPressed();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("infolist") == null);
        assertTrue(shown(main, "homeafterlogin"));

        // At home with nothing to pop, back asks first: cancel keeps the activity, and a second
        // back answered with OK finishes it.
        main.onBackPressed();
        assertEquals("Keluar Aplikasi ?", dialogText());
        clickInDialog(R.id.btBatal);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        dialogText();
        clickInDialog(R.id.btOk);
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutAsksThenClearsTheSession() {
        MainActivity main = signedIn();

        select(main, R.id.nav_logout);
        assertEquals("Logout ?", dialogText());
        clickInDialog(R.id.btBatal);
        assertTrue(Pref.callBoolean(app, Pref.LOGIN));

        select(main, R.id.nav_logout);
        dialogText();
        clickInDialog(R.id.btOk);
        assertFalse(Pref.callBoolean(app, Pref.LOGIN));
        assertEquals("", Pref.callString(app, Pref.ID));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aboutAndHelpShowTheirPages() {
        final MainActivity main = signedIn();

        open(main, R.id.nav_about, "tentangkami");
        waitUntil(() -> view(main, "tentangkami", R.id.sv).getVisibility() == View.VISIBLE);
        assertEquals("Tentang Kami", text(view(main, "tentangkami", R.id.sv), R.id.tvTitle));
        assertTrue(text(view(main, "tentangkami", R.id.sv), R.id.tvDesc).contains("isi pulsa"));

        // With the server stopped, the help request fails, so a toast appears and the content view
        // stays hidden.
        server.stop();
        open(main, R.id.nav_help, "bantuan");
        waitUntil(() -> toast() != null && toast().startsWith("Koneksi Gagal"));
        assertEquals(View.GONE, view(main, "bantuan", R.id.sv).getVisibility());
    }
}
