package com.evvovik.hepipay;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evvovik.hepipay.function.Pref;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;
import server.HepiPayServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server, started fresh for each test on the
 * port of the app's base_url setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Application app;
    protected HepiPayServer server;
    /** The activity that the launcher opened last, or the launcher itself. */
    protected ActivityController<? extends Activity> launched;
    private final Thread.UncaughtExceptionHandler crashes = Thread.currentThread().getUncaughtExceptionHandler();

    @Before
    public void startServer() throws IOException {
        app = RuntimeEnvironment.getApplication();
        server = HepiPayServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
    }

    @After
    public void stopServer() {
        server.stop();
        RxJavaHooks.reset();
        Thread.currentThread().setUncaughtExceptionHandler(crashes);
    }

    /**
     * Makes the app's requests run at once on the thread that starts them, so that their answers
     * wait in the main looper until it runs: a page can then be left while its request is out.
     * A callback that then throws fails the test, as it would crash the app.
     */
    protected static void answersWait() {
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> {
            throw new AssertionError(e);
        });
    }

    /** Runs the main looper, with its clock moving, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    /**
     * Starts the app at its launcher with the stored email and password and follows it on to the
     * activity it opens; gives that activity's controller, or the launcher's if it opens none.
     */
    protected ActivityController<? extends Activity> start(String email, String password) {
        Pref.saveString(app, Pref.EMAIL, email);
        Pref.saveString(app, Pref.PASS, password);
        Dialog before = ShadowDialog.getLatestDialog();
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class).setup();
        waitUntil(() -> shadowOf(splash.get()).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != before);
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        launched = next == null ? splash : Robolectric.buildActivity(MainActivity.class, next).setup();
        return launched;
    }

    protected Activity launch(String email, String password) {
        return start(email, password).get();
    }

    /** The signed-in home of the seed's user Budi, reached through the launcher. */
    protected MainActivity signedIn() {
        final MainActivity main = (MainActivity) launch("budi@hepipay.test", "rahasia1");
        waitUntil(() -> shown(main, "homeafterlogin"));
        return main;
    }

    protected static boolean shown(FragmentActivity activity, String tag) {
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null;
    }

    /** The number of rows a list holds (shown or not). */
    protected static int rows(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The row at a position of a list, scrolled into view. */
    protected static View row(final RecyclerView list, final int position) {
        waitUntil(() -> rows(list) > position);
        waitUntil(() -> {
            if (list.findViewHolderForAdapterPosition(position) != null) {
                return true;
            }
            list.scrollToPosition(position); // again, if a late page scrolled the list away
            return false;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The back-stack name of the page on top, which is its fragment's tag. */
    protected static String topPage(FragmentActivity activity) {
        int count = activity.getSupportFragmentManager().getBackStackEntryCount();
        return count == 0 ? "" : activity.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
    }

    /** The view of the page (fragment) with this tag. */
    protected static View page(FragmentActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static View view(FragmentActivity activity, String tag, int id) {
        return page(activity, tag).findViewById(id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the newest dialog's tvKet, once a dialog that has one is up. */
    protected static String dialogText() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tvKet) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvKet)).getText().toString();
    }

    protected static void clickInDialog(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    /** The user goes back, and then the answers that were held arrive. */
    protected static void goBack(FragmentActivity activity) {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity is left and destroyed, and then the answers that were held arrive. */
    protected static void leave(ActivityController<?> controller) {
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
