/*
 * Drives the app's first six hub jobs under Robolectric, each test starting from the launcher as a
 * real start would. The static helpers build on each other: splash() starts the server and runs
 * LoadingActivity until its skip label shows, hub() taps that label and builds MainActivity from
 * the intent the splash started, and row() opens the drawer and taps one position. Started
 * activities are recorded by Robolectric rather than launched. started() drains that record, so a
 * test drains it before an action, and whatever it finds afterwards comes from that action.
 * StartApp reuses waitFor.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import sources.main.activity.HtmlActivity;
import sources.main.activity.LoadingActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.TutorialActivity;
import sources.main.activity.WebActivity;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

/** Jobs 1-6: splash and popup, version check, tutorial, language, terms/privacy, feedback. */
@RunWith(RobolectricTestRunner.class)
public class StartHubJobsTest {

    /** Runs the main looper until cond holds (worker threads and the server answer meanwhile). */
    static void waitFor(BooleanSupplier cond) {
        // Twenty seconds is the limit, so a condition that never holds fails the test instead of
        // hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            // idle() runs only the main-looper work already due and does not move the clock. The
            // 10 ms sleep gives worker threads and the server time to answer between passes.
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** The launcher's splash, run until the day's popup is shown (its skip label appears). */
    static LoadingActivity splash() {
        // Makes sure the server is up before the splash asks it for the day's popup.
        TestServer.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("sources.main");
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the countdown starts after 1 s
        TextView pass = splash.findViewById(R.id.tv_pass);
        waitFor(pass::isShown);
        return splash;
    }

    /** Every activity started since the last call, oldest first. */
    static List<Intent> started() {
        List<Intent> out = new ArrayList<>();
        // Inserting each intent at index 0 reverses the order in which the shadow returns them.
        // The loop stops at the first null, which leaves the record empty for the next call.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) out.add(0, i);
        return out;
    }

    static Intent started(Class<?> screen) {
        // Because started() drains everything, the intents that do not match are dropped as well,
        // and a second call made straight after returns null. Intents without a component, such as
        // a chooser or a view action, are skipped.
        for (Intent i : started()) if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** Splash skipped: the hub as the splash starts it. */
    static MainActivity hub() {
        // Tapping the skip label leaves the splash without the popup's link, which is why the hub
        // intent must carry no url extra.
        splash().findViewById(R.id.tv_pass).performClick();
        Intent hub = started(MainActivity.class);
        assertFalse(hub.hasExtra("url"));
        // Setting up the hub runs its start work, which the tests below observe: the version
        // check's progress dialog and, on a first start, the tutorial.
        return Robolectric.buildActivity(MainActivity.class, hub).setup().get();
    }

    /** Opens the drawer with the hub's settings button and taps the row at this position. */
    static void row(MainActivity main, int position) {
        main.findViewById(R.id.btnSetting).performClick();
        // The shadow delivers a click at this adapter position. The tests use these positions: 1
        // language, 4 tutorial, 5 terms, 6 privacy, 8 and 9 feedback, 10 contact.
        shadowOf(drawer(main)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ListView drawer(MainActivity main) {
        // Goes through the menu fragment's view, so the fragment must already have created its
        // view.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView().findViewById(R.id.listView);
    }

    /**
     * Strings resolve through the application's resources, so they follow the locale the
     * application context carries.
     */
    static String s(int id) { return RuntimeEnvironment.getApplication().getString(id); }

    @Test
    public void job1_splashShowsTheDaysPopupAndItsTapOpensTheLinkOverTheHub() {
        LoadingActivity splash = splash();
        // The label reads "3 " followed by the pass string, which shows no second of the countdown
        // has yet gone by.
        assertEquals("3 " + s(R.string.pass), ((TextView) splash.findViewById(R.id.tv_pass)).getText().toString());
        // Tapping the popup image instead of the label finishes the splash and passes the popup's
        // title on to the hub.
        splash.findViewById(R.id.iv_splash).performClick();
        assertTrue(splash.isFinishing());
        Intent hub = started(MainActivity.class);
        assertEquals("Study fair of the new year", hub.getStringExtra("title"));

        // The hub built from that intent starts WebActivity itself, with the link in its url
        // extra, so the page opens over the hub.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, hub).setup().get();
        assertTrue(main.findViewById(R.id.btnCalendar).isShown());
        Intent web = started(WebActivity.class);
        assertEquals("https://portal.example/StudyInfo.aspx?l=en-GB", web.getStringExtra("url"));
        WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
        assertEquals("Study fair of the new year", ((TextView) page.findViewById(R.id.txtViewTitle)).getText().toString());
        // The page shows the popup's title and loads exactly the url it was given.
        assertEquals(web.getStringExtra("url"), shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void splashCountdownEndsInThePlainHub() {
        LoadingActivity splash = splash();
        // Four more seconds on top of the first one carry the three-step countdown to its end. The
        // label then hides, and the hub it starts carries no link.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertFalse(splash.findViewById(R.id.tv_pass).isShown());
        Intent hub = started(MainActivity.class);
        assertNotNull(hub);
        assertFalse(hub.hasExtra("url"));
    }

    @Test
    public void splashTappedOrLeftBeforeTheCountdownStartsOpensTheHubOnlyOnTap() {
        TestServer.get();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("sources.main");
        // The same launch intent is used twice: once the popup is tapped, once the splash is left
        // with Back before the countdown starts.
        for (boolean tap : new boolean[] {true, false}) {
            ActivityController<LoadingActivity> c = Robolectric.buildActivity(LoadingActivity.class, launch).setup();
            View popup = c.get().findViewById(R.id.iv_splash);
            waitFor(popup::hasOnClickListeners); // the popup is in, the countdown's 1 s not yet gone
            if (tap) popup.performClick(); else c.get().finish(); // Back
            c.pause().stop().destroy();
            // After the activity is destroyed, five seconds of clock let any pending countdown
            // callback fire. Only the tap may produce a hub, so a countdown left running after
            // Back must not start one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            int hubs = 0;
            // started() drains the record, so the second pass counts only its own hubs.
            for (Intent i : started()) if (i.getComponent().getClassName().equals(MainActivity.class.getName())) hubs++;
            assertEquals(tap ? 1 : 0, hubs);
        }
    }

    @Test
    public void job2_versionCheckFailsQuietlyAndDismissesItsProgress() {
        MainActivity main = hub();
        // The version check answers off the main thread, so the test polls until its progress
        // dialog is hidden again.
        waitFor(() -> !main.progressDialog.isShowing());
        // The latest dialog is still the progress one, which shows the failed check opened no
        // dialog of its own.
        assertSame(main.progressDialog, ShadowDialog.getLatestDialog()); // shown, then dismissed; no update dialog
    }

    @Test
    public void updateDialogIsForcedOnlyWhenTheServerSaysSo() {
        MainActivity main = hub();
        // Called directly with the flag "1" so the forced branch runs without server help.
        main.showUpdateDialog("1", "https://store.example/app");
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.force_update_app), shadowOf(forced).getMessage().toString());
        // The forced dialog hides its positive button, so it cannot simply be dismissed.
        assertFalse(forced.getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        // Drains the intents from the hub's start, such as the tutorial, so get(0) below is the
        // store intent.
        started();
        forced.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = started().get(0);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://store.example/app", store.getDataString());

        // With "0" the optional dialog is shown, and its positive button only closes it.
        main.showUpdateDialog("0", "https://store.example/app");
        AlertDialog optional = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(s(R.string.need_app_version), shadowOf(optional).getMessage().toString());
        optional.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(optional.isShowing());
    }

    @Test
    public void job3_tutorialOnFirstStartAndFromTheDrawer() {
        MainActivity main = hub();
        Intent first = started(TutorialActivity.class);
        assertNotNull(first);
        // The hub records in the SFPF preferences that the tutorial has been shown.
        assertTrue(main.getSharedPreferences("SFPF", Context.MODE_PRIVATE).getBoolean("isReadTutorial", false));
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, first).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        assertEquals(5, pager.getAdapter().getCount());
        pager.setCurrentItem(4);
        // With the pager on its last page, index 4, pageContent holds five children.
        assertEquals(5, ((android.view.ViewGroup) tutorial.findViewById(R.id.pageContent)).getChildCount());
        tutorial.findViewById(R.id.txtViewSkip).performClick();
        assertTrue(tutorial.isFinishing());

        // A second hub in the same app finds the flag set and does not start the tutorial again;
        // row 4 of the drawer still opens it.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(started(TutorialActivity.class)); // once only
        row(main, 4);
        assertNotNull(started(TutorialActivity.class));
    }

    @Test
    public void job4_languageFromTheDrawerIsKeptAndTheHubRestartsInIt() {
        MainActivity main = hub();
        row(main, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView choices = dialog.getListView();
        assertEquals(3, choices.getCount());
        assertEquals(1, choices.getCheckedItemPosition()); // English, the device's language
        // The first choice stores "cn" as the user's language, and the hub restarts in it.
        shadowOf(choices).performItemClick(0);
        assertEquals("cn", SFConfigure.getUserLanguage(main));
        MainActivity chinese = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup().get();
        assertEquals("\u8a9e\u8a00", drawer(chinese).getAdapter().getItem(1)); // the Language row in Chinese
        row(chinese, 1);
        // The third choice stores "pt", and the URL language key follows it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(2);

        assertEquals("pt", SFConfigure.getUserLanguage(main));
        assertEquals("pt", SFConfigure.getUrlLangKey());
        Intent restart = started(MainActivity.class);
        // The restart clears the task and starts a new one. Masking with the two flags ignores any
        // others the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                restart.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The restarted hub's resources carry the chosen locale.
        assertEquals("pt", again.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Idioma", drawer(again).getAdapter().getItem(1));

        // The next start asks the server in Portuguese and shows the popup's Portuguese fields.
        splash().findViewById(R.id.iv_splash).performClick();
        Intent hub = started(MainActivity.class);
        assertEquals("Feira de estudos do novo ano", hub.getStringExtra("title"));
        assertEquals("https://portal.example/StudyInfo.aspx?l=pt", hub.getStringExtra("url"));
    }

    @Test
    public void job5_termsAndPrivacyFromTheDrawer() {
        MainActivity main = hub();
        // Row 6 opens privacy and row 5 opens terms, both as HtmlActivity. Their urls end in the
        // English documents because the language is still the device's.
        row(main, 6);
        Intent privacy = started(HtmlActivity.class);
        assertEquals(s(R.string.menu_s0_3), privacy.getStringExtra("titleStr"));
        assertTrue(privacy.getStringExtra("url").endsWith("/doc/privacy_and_terms/en/privacy_en.html"));
        row(main, 5);
        Intent terms = started(HtmlActivity.class);
        String url = terms.getStringExtra("url");
        assertTrue(url.endsWith("/doc/privacy_and_terms/en/condition_en.html"));

        HtmlActivity page = Robolectric.buildActivity(HtmlActivity.class, terms).setup().get();
        assertEquals(s(R.string.menu_s0_2), ((TextView) page.findViewById(R.id.txtViewTitle)).getText().toString());
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        // Opened from the drawer, the page keeps its agreement area hidden, and its left button
        // only finishes it.
        assertFalse(page.findViewById(R.id.llAgreement).isShown());
        page.findViewById(R.id.btnLeft).performClick();
        assertTrue(page.isFinishing());
    }

    static void assertMail(String subjectEnd) {
        // Takes the oldest intent since the last drain and drains the rest, so each call must
        // follow exactly one mail action.
        Intent chooser = started().get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());
        // The subject is the app name, " Android App v", the version name, a colon and the tapped
        // row's title.
        assertEquals(s(R.string.app_name) + " Android App v" + SFHelper.getAppVersionName(RuntimeEnvironment.getApplication())
                + ":" + subjectEnd, mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void job6_feedbackRowsAndTheContactDialogWriteMail() {
        MainActivity main = hub();
        // Clears the intents from the hub's start so the first mail check sees only row 8's
        // chooser.
        started();
        row(main, 8);
        assertMail(s(R.string.menu_s1_0));
        row(main, 9);
        assertMail(s(R.string.menu_s1_1));
        row(main, 10);
        // Row 10 opens a contact dialog with a single email row. Tapping that row writes the same
        // kind of mail and closes the dialog.
        AlertDialog contact = ShadowAlertDialog.getLatestAlertDialog();
        ListView lv = contact.findViewById(R.id.listView);
        assertEquals(1, lv.getCount());
        assertEquals(s(R.string.setting_email) + ": feedback@mail.example", lv.getAdapter().getItem(0));
        shadowOf(lv).performItemClick(0);
        assertMail(s(R.string.menu_s1_2));
        assertFalse(contact.isShowing());
    }
}
