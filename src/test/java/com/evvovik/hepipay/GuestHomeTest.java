package com.evvovik.hepipay;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J2: the guest home. */
public class GuestHomeTest extends AppTest {

    @Test
    public void listsTheCategoriesAndSendsAGuestToLogInOrRegister() {
        final MainActivity main = (MainActivity) launch("", "");
        waitUntil(() -> shown(main, "homebeforelogin")
                && view(main, "homebeforelogin", R.id.rvProduct).getVisibility() == View.VISIBLE);
        final RecyclerView categories = (RecyclerView) view(main, "homebeforelogin", R.id.rvProduct);
        waitUntil(() -> categories.getChildCount() == 3);

        View pulsa = categories.getChildAt(0);
        assertEquals("PULSA", text(pulsa, R.id.tvTitle));
        RecyclerView providers = pulsa.findViewById(R.id.rvCatChild);
        assertEquals("TELKOMSEL", text(providers.getChildAt(0), R.id.tittle));
        assertEquals("XL", text(providers.getChildAt(1), R.id.tittle));

        providers.getChildAt(0).findViewById(R.id.bg).performClick();
        assertLoginOpensOn(main, "login");
        view(main, "homebeforelogin", R.id.btLogin).performClick();
        assertLoginOpensOn(main, "login");
        view(main, "homebeforelogin", R.id.btRegister).performClick();
        assertLoginOpensOn(main, "register");
    }

    private static void assertLoginOpensOn(MainActivity main, String page) {
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(page, started.getStringExtra("initFragment"));
    }
}
