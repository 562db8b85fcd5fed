/*
 * Feeds push messages to MyGcmListenerService the way GCM delivers them, as an intent with from
 * and message extras. It then checks the notifications posted under Pref.NOTIFICATION_ID and the
 * PopUpNotif activity started for them. message(type) builds a JSON payload whose type field
 * selects a notification, the popup or both. The first test also runs RegistrationIntentService by
 * hand after launch() starts it, then checks the token in Pref and, after sign-in, on the server.
 */
package com.evvovik.hepipay;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import com.evvovik.hepipay.function.Pref;
import com.evvovik.hepipay.service.MyGcmListenerService;
import com.evvovik.hepipay.service.PopUpNotif;
import com.evvovik.hepipay.service.RegistrationIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push messages. */
public class PushTest extends AppTest {

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** Delivers a push, as GCM does, to the app's listener service. */
    private void push(String message) {
        Intent delivery = new Intent(app, MyGcmListenerService.class)
                .putExtra("from", "000000000000").putExtra("message", message);
        // Creates the service and runs its start command once, with flags 0 and start id 1, which
        // processes this single delivery.
        Robolectric.buildService(MyGcmListenerService.class, delivery).create().startCommand(0, 1);
    }

    /**
     * The payload has a fixed title, text and category, contentId "1" and section "content", so
     * only the type changes between calls.
     */
    private static String message(String type) {
        return "{\"title\":\"Promo\",\"text\":\"Cashback 5%\",\"cat\":\"info\",\"type\":\"" + type
                + "\",\"contentId\":\"1\",\"section\":\"content\"}";
    }

    @Test
    public void theTokenIsStoredAndSentAtTheNextLogIn() {
        // Launching with empty credentials is enough to start the registration service, which is
        // taken as the next started service.
        launch("", "");
        Intent registration = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the IntentService's work on the test thread, so the token is stored
        // before the next line reads it.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();

        String token = Pref.callString(app, Pref.GCM);
        assertFalse(token.isEmpty());
        assertTrue(Pref.callBoolean(app, Pref.SENT_TOKEN_TO_SERVER));
        // The REGISTRATION_COMPLETE broadcast is the first one sent.
        assertEquals(Pref.REGISTRATION_COMPLETE, shadowOf(app).getBroadcastIntents().get(0).getAction());

        signedIn();
        // Signing in afterwards sends the stored token, which the server keeps as customer_reg_id.
        assertEquals(token, server.store.user("1").get("customer_reg_id").getAsString());
    }

    @Test
    public void eachTypeGivesANotificationThePopupOrBoth() {
        push(message("actionbar"));
        assertEquals("Promo", notifications().getNotification(Pref.NOTIFICATION_ID).extras.getString("android.title"));
        // An actionbar message posts a notification but starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push(message("popup"));
        // A popup message posts nothing and starts only PopUpNotif. A "both" message then does
        // both, which brings the count to 1.
        assertEquals(0, notifications().size());
        assertEquals(PopUpNotif.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        push(message("both"));
        assertEquals(1, notifications().size());
        assertEquals(PopUpNotif.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void thePopupOpensTheAppOrClosesAndTakesTheNotificationAlong() {
        // This payload has no contentId or section, and the popup still opens with its title and
        // text.
        push("{\"title\":\"Info\",\"text\":\"Layanan PDAM normal kembali\",\"cat\":\"info\",\"type\":\"both\"}");
        Intent popupIntent = shadowOf(app).getNextStartedActivity();
        PopUpNotif popup = Robolectric.buildActivity(PopUpNotif.class, popupIntent).setup().get();
        assertEquals("Info", ((TextView) popup.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Layanan PDAM normal kembali", ((TextView) popup.findViewById(R.id.tvKet)).getText().toString());

        Button open = popup.findViewById(R.id.btOk);
        assertEquals("Buka Aplikasi", open.getText().toString());
        // Buka Aplikasi starts Splashscreen, finishes the popup and removes the notification.
        open.performClick();
        assertEquals(Splashscreen.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
        assertEquals(0, notifications().size());

        push(message("both"));
        popup = Robolectric.buildActivity(PopUpNotif.class, shadowOf(app).getNextStartedActivity()).setup().get();
        Button close = popup.findViewById(R.id.btBatal);
        assertEquals("Keluar", close.getText().toString());
        // Keluar finishes the popup without starting anything, and also removes the notification.
        close.performClick();
        assertTrue(popup.isFinishing());
        assertNull(shadowOf(popup).getNextStartedActivity());
        assertEquals(0, notifications().size());
    }

    @Test
    public void aMessageWithAMissingKeyIsShownAndOneThatIsNotJsonIsDropped() {
        // A payload without a title is still shown, with its text in the notification.
        push("{\"text\":\"Cashback 5%\",\"type\":\"actionbar\"}");
        assertEquals("Cashback 5%", notifications().getNotification(Pref.NOTIFICATION_ID).extras.getString("android.text"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // A payload that is not JSON posts no notification and starts no activity.
        push("bukan json");
        assertEquals(0, notifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void anUntappedNotificationOpensTheNewestMessage() {
        push(message("actionbar"));
        // The second push reuses NOTIFICATION_ID and replaces the first, so the notification's
        // content intent carries contentId "2", the newer message.
        push(message("actionbar").replace("\"contentId\":\"1\"", "\"contentId\":\"2\""));
        PendingIntent open = notifications().getNotification(Pref.NOTIFICATION_ID).contentIntent;
        assertEquals("2", shadowOf(open).getSavedIntent().getStringExtra("contentId"));
    }
}
