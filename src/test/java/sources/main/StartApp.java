/*
 * Runs the app end to end under Robolectric and prints what each screen shows. It starts the API
 * server, builds the launcher activity from the package's launch intent, and moves the main
 * looper's clock so the splash's popup and then its countdown finish. It then builds the hub from
 * the intent the splash started and prints the hub's view tree. Last, it opens the drawer, prints
 * its rows and lists any other activities the hub started. Delayed work on the main looper runs
 * only when the test idles it, so each idle call here stands for time passing.
 */
package sources.main;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import sources.main.activity.LoadingActivity;
import sources.main.activity.MainActivity;

/**
 * The start command (README, "Run the app"): mvn -B test -Dtest=StartApp. Starts the stand-in API
 * server, launches the app as Android would (SFApplication, the launcher's LoadingActivity, the
 * splash run to its end, then MainActivity) and prints what the hub shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void runTheApp() {
        // Calling get() starts the server on first use, so it answers the app's requests from here
        // on.
        System.out.println("API server (stand-in): " + TestServer.get().domain());
        System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
        // The launch intent is resolved from the package, so the activity built next is whichever
        // one the app declares as its launcher, which StartTest checks is LoadingActivity.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("sources.main");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        System.out.println("Launcher: " + splash.getClass().getName());
        // One second lets the splash begin. The popup arrives from the server off the main thread,
        // so waitFor polls for the skip label instead of idling for a fixed time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView pass = splash.findViewById(R.id.tv_pass);
        StartHubJobsTest.waitFor(pass::isShown);
        System.out.println("Splash: the day's popup is shown, skip label \"" + pass.getText() + "\"");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the countdown runs to its end
        assertTrue(splash.isFinishing());

        // Robolectric records the intent the splash started instead of launching it, so the test
        // builds MainActivity from that intent itself.
        Intent hub = shadowOf(splash).getNextStartedActivity();
        assertNotNull(hub);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
        // Runs whatever the hub posted during setup before its buttons are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btnCalendar).isShown());
        System.out.println("\n== Hub (" + main.getClass().getSimpleName() + ") ==");
        // Prints from the main fragment's view down, all at the same two-space indent.
        print(main.findViewById(R.id.fragement_main), "  ");

        main.findViewById(R.id.btnSetting).performClick();
        // The settings button opens the drawer; one second of clock passes before the drawer's
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View menu = main.findViewById(R.id.fragment_menu);
        System.out.println("\n== Drawer: " + ((TextView) menu.findViewById(R.id.txtViewTitle)).getText() + " ==");
        ListAdapter rows = ((ListView) menu.findViewById(R.id.listView)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            String row = String.valueOf(rows.getItem(i));
            // A row whose text is empty prints as a line of dashes.
            System.out.println(row.isEmpty() ? "  ----" : "  " + row);
        }
        // Each getNextStartedActivity call hands out one recorded intent and returns null once
        // none are left, so this lists every other activity the hub started.
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            System.out.println("\nThe hub also opened: " + next.getComponent().getShortClassName());
        }
    }

    /** The texts of the visible views (buttons without text by their description), in layout order. */
    private static void print(View v, String indent) {
        // A view that is not visible prints nothing, and the recursion below is skipped too, so
        // none of its children print.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        } else if (v.getContentDescription() != null) {
            System.out.println(indent + "[" + v.getContentDescription() + "]");
        }
        if (v instanceof ViewGroup) {
            // Children are visited in index order with the same indent, so the output is a flat
            // list rather than a nested one.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent);
        }
    }
}
