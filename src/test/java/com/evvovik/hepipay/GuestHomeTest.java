/*
 * Checks the signed-out home, which lists categories that each hold a nested provider list, and
 * checks that every guest entry point starts the login activity with the right first fragment.
 */
package com.evvovik.hepipay;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The guest home. */
public class GuestHomeTest extends AppTest {

    @Test
    public void listsTheCategoriesAndSendsAGuestToLogInOrRegister() {
        final MainActivity main = (MainActivity) launch("", "");
        waitUntil(() -> shown(main, "homebeforelogin")
                && view(main, "homebeforelogin", R.id.rvProduct).getVisibility() == View.VISIBLE);
        final RecyclerView categories = (RecyclerView) view(main, "homebeforelogin", R.id.rvProduct);
        // Three categories are expected from the test server, and the first holds the providers
        // checked below.
        waitUntil(() -> rows(categories) == 3);

        View pulsa = row(categories, 0);
        assertEquals("PULSA", text(pulsa, R.id.tvTitle));
        RecyclerView providers = pulsa.findViewById(R.id.rvCatChild);
        assertEquals("TELKOMSEL", text(row(providers, 0), R.id.tittle));
        assertEquals("XL", text(row(providers, 1), R.id.tittle));

        // A guest tapping a provider is sent to login, just as the login button does; register
        // passes a different start fragment.
        row(providers, 0).findViewById(R.id.bg).performClick();
        assertLoginOpensOn(main, "login");
        view(main, "homebeforelogin", R.id.btLogin).performClick();
        assertLoginOpensOn(main, "login");
        view(main, "homebeforelogin", R.id.btRegister).performClick();
        assertLoginOpensOn(main, "register");
    }

    /**
     * Each call consumes the next started intent, so the calls must pair one to one with clicks.
     */
    private static void assertLoginOpensOn(MainActivity main, String page) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("initFragment"));
    }
}
