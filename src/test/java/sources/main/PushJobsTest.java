/*
 * Tests push features in Robolectric against the TestServer's ApiServer, which records device
 * languages and subscriptions and accepts pushes to a device id. The device id comes from the
 * app's own registration at start, which deviceId() polls for. Most tests need that id before the
 * server will deliver anything. Asynchronous results are waited for with await, which idles the
 * main looper between polls. The app's SharedPreferences file "SFPF" is shared state: each test
 * sets the tutorial flag there, and some write event data or the stored device id directly. The
 * remaining tests cover notification delivery through GCMIntentService, the paged push list,
 * category switches and how the hub routes a push by its target.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import java.util.function.Predicate;
import java.util.function.Supplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;
import sources.main.activity.EventDetailActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.NewsDetailActivity;
import sources.main.activity.PushNewsListActivity;
import sources.main.activity.SubscribedActivity;
import sources.main.activity.WebActivity;
import sources.main.entity.GovNews;
import sources.main.entity.PushNews;
import sources.main.entity.Subscribed;
import sources.main.global.SFConfigure;
import sources.main.utility.SFHelper;

/** Jobs 7 to 10: push registration, a push arriving, the latest push messages, push categories. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer server;

    /** Up before the app starts, so its registration at start reaches it. */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    @Before
    public void setUp() {
        server = TestServer.get();
        // commit() writes synchronously, so the flag is in place before any activity in the test
        // is built.
        app.getSharedPreferences("SFPF", Context.MODE_PRIVATE).edit().putBoolean("isReadTutorial", true).commit();
    }

    /** Runs the main looper until the value passes (20 s at most) and returns it. */
    private static <T> T await(Supplier<T> value, Predicate<T> ok) {
        // The deadline is fixed once; each loop checks it after testing the value, so a passing
        // value is still returned on the last poll.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs the callbacks that background work has posted to the main thread, so
            // results delivered there become visible to the supplier.
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (ok.test(v)) return v;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out; last value: " + v);
            try {
                // The short sleep gives background threads time to progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The device id the app's registration at start stored. */
    private String deviceId() {
        // Polls until the stored id is non-empty, i.e. until registration at start has stored one.
        return await(() -> SFConfigure.getDeviceId(app), id -> !id.isEmpty());
    }

    private static ListView menu(MainActivity hub) {
        // The drawer's list sits inside the menu fragment's view, so it is looked up through
        // fragment_menu.
        return hub.findViewById(R.id.fragment_menu).findViewById(R.id.listView);
    }

    /** The screen a drawer row of the hub starts. */
    private static Intent drawerRow(int position) {
        // A fresh hub for each call; the position is passed as both position and row id.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(hub).performItemClick(null, position, position);
        return shadowOf(hub).getNextStartedActivity();
    }

    /** The hub opened as a push notification opens it; returns the screen it routes to. */
    private static Intent routed(Intent push) {
        // Returns null when the hub starts no other screen.
        return shadowOf(Robolectric.buildActivity(MainActivity.class, push).setup().get()).getNextStartedActivity();
    }

    @Test
    public void job7_registersForPushAtStartAndOnLanguageChange() {
        String id = deviceId();
        // The server keeps the language each device registered with; at start it must be the app's
        // current URL language key.
        assertEquals(SFConfigure.getUrlLangKey(), server.deviceLanguage(id));

        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drawer row 1 opens a choice dialog; picking its item at index 2 must re-register the
        // device with "pt".
        menu(hub).performItemClick(null, 1, 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        await(() -> server.deviceLanguage(id), "pt"::equals);
        // Changing the language re-registers under the same id rather than creating a new one.
        assertEquals(id, SFConfigure.getDeviceId(app));
    }

    @Test
    public void job8_pushShowsNotificationAndRedDotAndOpensItsTarget() {
        // push returns whether the server sent the message to the device; "Event/301" is an event
        // target.
        assertTrue(server.push(deviceId(), "Event/301", "Talk today", ""));
        // The push reaches the app as a started service intent; the test runs that service itself
        // with flags 0 and start id 1.
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildService(GCMIntentService.class, delivered).create().startCommand(0, 1);

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is posted asynchronously under id 0.
        Notification shown = await(() -> shadowOf(nm).getNotification(0), n -> n != null);
        assertEquals("Talk today", shadowOf(shown).getContentText());
        assertEquals("show", SFHelper.getRedPointState(app));

        // Tapping the notification is simulated by launching the hub with the intent saved in its
        // PendingIntent.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        ActivityController<MainActivity> hub = Robolectric.buildActivity(MainActivity.class, tap).setup();
        assertEquals(View.VISIBLE, hub.get().findViewById(R.id.iv_red_point).getVisibility());
        Intent target = shadowOf(hub.get()).getNextStartedActivity();
        assertEquals(EventDetailActivity.class.getName(), target.getComponent().getClassName());
        // The event id is the part of the target after "Event/".
        assertEquals("301", target.getStringExtra("eventId"));
    }

    @Test
    public void job9_latestPushMessagesArePagedAndEachOpensItsTarget() {
        String id = deviceId();
        // Twenty pushes, exactly the first page checked below.
        for (int i = 0; i < 20; i++) server.push(id, "infoType2", "Notice " + i, "https://portal.example/info/" + i);
        // Opening drawer row 3 must clear the red point state to "".
        SFHelper.setRedPointState(app, "show");
        Intent open = drawerRow(3);
        assertEquals("", SFHelper.getRedPointState(app));

        ActivityController<PushNewsListActivity> c = Robolectric.buildActivity(PushNewsListActivity.class, open).setup();
        c.windowFocusChanged(true);
        ListView rows = c.get().findViewById(R.id.listView);
        await(() -> rows.getAdapter().getCount(), n -> n == 20);
        PullToRefreshLayout pull = c.get().findViewById(R.id.pullToRefreshLayout);
        // A press at y=400 released at y=100 is an upward drag, which asks the pull layout for the
        // next page. The count must then pass 20.
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 400, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100, 0));
        int total = await(() -> rows.getAdapter().getCount(), n -> n > 20);

        // Each row's target decides the screen: a target starting with "Event/" goes to the event
        // detail, exactly "newsType" to the news detail, anything else (e.g. "infoType2") to the
        // web screen. The target is used as the assertion message.
        for (int i = 0; i < total; i++) {
            String target = ((PushNews) rows.getAdapter().getItem(i)).getTarget();
            rows.performItemClick(null, i, i);
            Class<?> screen = target.startsWith("Event/") ? EventDetailActivity.class
                    : target.equals("newsType") ? NewsDetailActivity.class : WebActivity.class;
            assertEquals(target, screen.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** A pushed event the server no longer has: the detail stays open, and its buttons and an edit elsewhere pass it by. */
    @Test
    public void pushedEventTheServerCannotGive() {
        // An empty personal event map, so the detail has no local copy of event 999 either.
        app.getSharedPreferences("SFPF", Context.MODE_PRIVATE).edit().putString("userEventDataDic", "{}").commit();
        Intent open = new Intent(app, EventDetailActivity.class).putExtra("isOpenByPush", true).putExtra("eventId", "999");
        ActivityController<EventDetailActivity> c = Robolectric.buildActivity(EventDetailActivity.class, open).setup();
        // Waits for the toast the screen shows when the server cannot give the event.
        await(ShadowToast::shownToastCount, n -> n > 0);
        Dialog shown = ShadowDialog.getLatestDialog();
        c.get().findViewById(R.id.btnRight1).performClick();
        c.get().findViewById(R.id.btnRight2).performClick();
        // Neither right button may open a new dialog or start a screen.
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        SFConfigure.getInstance().needUpdateEventDetail = true; // a personal event was edited
        c.pause().resume();
        // After a resume with needUpdateEventDetail set, the screen must still be open.
        assertFalse(c.get().isFinishing());
    }

    /** The categories as the screen lists them: 1/0 subscribed, "|" the bar between the groups. */
    private static String states(ListView list) {
        StringBuilder s = new StringBuilder();
        // Starts at 1 because row 0 is the overall push switch, not a category.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Subscribed row = (Subscribed) list.getAdapter().getItem(i);
            s.append(row.getKey().equals("SUBSCRIBED_PLACE_HOLDER_BAR") ? "|" : String.valueOf(row.getIsSubscribed()));
        }
        return s.toString();
    }

    /** Opens the categories screen, waits until it shows the server's list and returns that list. */
    private static ListView categories(Intent open) {
        ListView list = Robolectric.buildActivity(SubscribedActivity.class, open).setup().get().findViewById(R.id.listView);
        // Ten characters means the whole list has arrived: nine categories and the bar, e.g.
        // "1111|11111".
        await(() -> states(list), s -> s.length() == 10);
        return list;
    }

    private static CheckBox checkBox(ListView list, int position) {
        // Getting the view with no convertView builds a fresh row from the adapter's current data.
        // Its check box therefore shows the stored state, and clicking it runs that row's
        // listener.
        return list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox);
    }

    @Test
    public void job10_pushCategoriesShowTheServerStateAndSwitch() {
        String id = deviceId();
        Intent open = drawerRow(2);
        assertEquals(SubscribedActivity.class.getName(), open.getComponent().getClassName());
        ListView list = categories(open);
        CheckBox push = checkBox(list, 0);
        // Push starts switched on.
        assertTrue(push.isChecked());

        // Switching push off must clear every category, store "off", disable row 7 and make the
        // server refuse pushes (push returns false).
        push.performClick();
        await(() -> states(list), "0000|00000"::equals);
        assertEquals("off", SFHelper.getPushState(app));
        assertFalse(checkBox(list, 7).isEnabled());
        assertFalse(server.push(id, "infoType2", "Off", ""));
        push.performClick();
        await(() -> states(list), "1111|11111"::equals);
        assertEquals("on", SFHelper.getPushState(app));
        assertTrue(checkBox(list, 7).isEnabled());

        // Row 7 is the second row after the bar, i.e. the seventh character of the state string,
        // the 0 in "1111|10111".
        checkBox(list, 7).performClick(); // infoType2 off
        assertFalse(checkBox(list, 7).isChecked()); // and so when the row is bound again
        // A new screen is opened on every poll, so the state checked is what the server holds, not
        // what the open screen remembers.
        await(() -> states(categories(open)), "1111|10111"::equals);
        checkBox(categories(open), 7).performClick(); // and on again
        await(() -> states(categories(open)), "1111|11111"::equals);
    }

    private static String date(GovNews news) {
        // For news whose details are missing this yields "- null": a "-" date and a null English
        // title.
        return news.getNewsDate() + " " + news.getNewsTitle_en();
    }

    @Test
    public void hubRoutesAPushByItsTarget() {
        String[][] table = { // target, screen, title string, what the screen is given
                {"Event/301", "EventDetailActivity", "event_detail", "301"},
                {"newsType", "NewsDetailActivity", "menu_news_news", "2024-05-02 Grants open"},
                {"infoType1", "WebActivity", "menu_news_channel", "https://portal.example/info/1"},
                {"infoType2", "WebActivity", "menu_news_in", "https://portal.example/info/1"},
                {"infoType3", "WebActivity", "menu_news_econ", "https://portal.example/info/1"},
                {"infoType4", "WebActivity", "menu_news_others", "https://portal.example/info/1"},
                {"infoType5", "WebActivity", "menu_news_news", "https://portal.example/info/1"},
                {"focus1", "WebActivity", "menu_up", "UniversityMap.aspx?l=en-GB"},
                {"focus2", "WebActivity", "menu_session", "loginchatroom_mobile.aspx?l=en-GB"},
                {"focus3", "WebActivity", "menu_activity", "StudyInfo.aspx?l=en-GB"},
        };
        for (String[] row : table) {
            PushNews news = new PushNews();
            news.setTitle("Grants open");
            news.setURL("https://portal.example/info/1");
            news.setNewsId(501);
            // The expected news detail text is the date part of this send time followed by the
            // title.
            news.setSendTime("2024-05-02T16:00:00");
            Intent push = new Intent(app, MainActivity.class).putExtra("isOpenByPush", true)
                    .putExtra("target", row[0]).putExtra("pushNews", news);
            Intent shown = routed(push);
            assertEquals(row[0], "sources.main.activity." + row[1], shown.getComponent().getClassName());
            // Titles are compared with line breaks removed, since the string resource may contain
            // them.
            String title = SFHelper.getStringByKey(app, row[2]).replaceAll("\n", "");
            assertEquals(row[0], title, shown.getStringExtra("titleStr"));
            // What is compared depends on the target: the event id, the news date and title, or
            // the URL.
            String given = row[0].startsWith("Event/") ? shown.getStringExtra("eventId")
                    : row[0].equals("newsType") ? date((GovNews) shown.getSerializableExtra("govNews"))
                    : shown.getStringExtra("url");
            assertTrue(row[0] + ": " + given, given.endsWith(row[3]));
            assertTrue(row[0] + ": " + given, !row[1].equals("WebActivity") || given.startsWith("https://"));
        }
        // a target the hub has no screen for: it stays on the hub
        assertNull(routed(new Intent(app, MainActivity.class).putExtra("isOpenByPush", true)
                .putExtra("target", "Event").putExtra("pushNews", new PushNews())));
        // a push whose details could not be fetched: no send time
        GovNews gov = (GovNews) routed(new Intent(app, MainActivity.class).putExtra("isOpenByPush", true)
                .putExtra("target", "newsType").putExtra("pushNews", new PushNews())).getSerializableExtra("govNews");
        // A bare PushNews has no send time or title, so the GovNews handed on gets the "-" date
        // and a null title.
        assertEquals("- null", date(gov));
    }

    @Test
    public void pushScreensTellWhenTheDeviceIsUnknownToTheServer() {
        // Waits for the start-up registration before replacing the stored id.
        deviceId();
        // An id the server has no record of.
        app.getSharedPreferences("SFPF", Context.MODE_PRIVATE).edit().putString("deviceIdKey", "D0").commit();
        ActivityController<PushNewsListActivity> c = Robolectric.buildActivity(PushNewsListActivity.class,
                new Intent(app, PushNewsListActivity.class).putExtra("titleStr", "x")).setup();
        c.windowFocusChanged(true);
        // The list screen must report the unknown device with a toast.
        await(() -> ShadowToast.showedToast(app.getString(R.string.device_not_registered)), shown -> shown);

        // With no id stored at all, the categories screen must toast at once, during setup,
        // without waiting.
        app.getSharedPreferences("SFPF", Context.MODE_PRIVATE).edit().putString("deviceIdKey", "").commit();
        Robolectric.buildActivity(SubscribedActivity.class).setup();
        assertTrue(ShadowToast.showedToast(app.getString(R.string.push_service_unavailable)));
    }
}
