/*
 * Robolectric tests that walk the hub (MainActivity) into the Focus screen, the news tabs, the
 * news categories, the web screen and search, all answered by TestServer, and check lists, started
 * intents, toasts and WebView loads. Each step clicks a view on one screen, then next() or
 * controller() takes the intent that click queued, checks its target class and builds that screen
 * from it, so every step must come right after a click that started something. waitFor idles the
 * main looper while the server's answers arrive on other threads. rows() turns list rows into
 * comparable text, and PostingWebView records what a page posts so the points login can be
 * replayed.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.jingchen.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import sources.main.activity.EventDetailActivity;
import sources.main.activity.FocusActivity;
import sources.main.activity.GovNewsListActivity;
import sources.main.activity.InfoLinksListActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.NewsActivity;
import sources.main.activity.NewsCategActivity;
import sources.main.activity.NewsDetailActivity;
import sources.main.activity.SearchActivity;
import sources.main.activity.WebActivity;
import sources.main.entity.Event;
import sources.main.fragment.GovNewsFragment;
import sources.main.global.SFConfigure;
import sources.main.share.ShareActivity;
import sources.main.utility.SFHelper;

/** Jobs 11-15: the Focus hub, news tabs, news categories, the web screen and search (language en). */
@RunWith(RobolectricTestRunner.class)
public class NewsJobsTest {

    /** Idles the main looper until done holds (the server answers on other threads). */
    static void waitFor(BooleanSupplier done) {
        // The deadline is 60 seconds; each pass first runs whatever the server threads posted to
        // the main looper, then tests the condition.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // The condition is tested before the deadline, so a condition met on the last pass
            // still passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The 20 ms pause gives the server threads time between idles.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static MainActivity hub() {
        // Makes sure the shared test server is running before the hub is created.
        TestServer.get();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the tutorial intent out of the started-activity queue, so the next
        // getNextStartedActivity returns what the test clicked.
        shadowOf(hub).getNextStartedActivity(); // the tutorial, shown on first start
        return hub;
    }

    /** Starts the screen that `from` asked for last (of the given class), as the app would. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // setup() runs create, start, postCreate, resume and visible in order.
        return controller(from, type).setup().get();
    }

    static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> type) {
        // This takes the intent out of the queue; if nothing was started it is null, and
        // getComponent then throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once when the click opened a different screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building from the same intent hands the new screen its extras, as a real start would.
        return Robolectric.buildActivity(type, intent);
    }

    static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Peek leaves the intent queued, so next() or controller() can still take it; the result
        // is null when the click started nothing.
        return shadowOf(a).peekNextStartedActivity();
    }

    /** Title and date of each row. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        // A null convertView makes the adapter inflate a fresh row each time, so no row is reused.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            // Only the date's length goes into the text, so expected strings do not depend on the
            // date's format: "Graduate job fair (10)" is that title with a ten-character date.
            sb.append(((TextView) v.findViewById(R.id.txtViewTitle)).getText()).append(" (")
                    .append(((TextView) v.findViewById(R.id.txtViewDate)).getText().length()).append(")\n");
        }
        return sb.toString();
    }

    static ListView waitRows(View root) {
        ListView list = root.findViewById(R.id.listView);
        // Waits for at least one row, not for a given count.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** Keeps what a page was posted (the framework's WebView posts nowhere here). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Null until the page posts; tests poll postData to know the post happened.
         */
        String postUrl;
        byte[] postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postUrl = url;
            postData = data;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void focusHubBannerAndWebServices() throws Exception {
        MainActivity hub = hub();
        // Starts logged out, so the points login below has to happen again.
        SFConfigure.setUserLogout(hub);
        click(hub, R.id.btnFocus);
        FocusActivity focus = next(hub, FocusActivity.class);
        ViewGroup banner = focus.findViewById(R.id.banner);
        // Four children means the three slides plus the dot row have been added.
        waitFor(() -> banner.getChildCount() == 4); // three slides and the dot row
        banner.getChildAt(0).performClick(); // the server's last banner comes first
        WebActivity slide = next(focus, WebActivity.class);
        // The slide's address carries the en-GB language code.
        assertEquals("https://portal.example/points?l=en-GB", shadowOf((WebView) slide.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.INVISIBLE, slide.findViewById(R.id.btnRight).getVisibility()); // no share for slides

        // click() returns the peeked intent, so its url extra is read before next() takes it.
        Intent up = click(focus, R.id.btnUp);
        assertEquals("https://studentblog.portal.example/Main/UniversityMap.aspx?l=en-GB", up.getStringExtra("url"));
        assertEquals("Study Enquiry Desk", next(focus, WebActivity.class).<TextView>findViewById(R.id.txtViewTitle).getText());

        // The points page with a stored user whose session has run out: log in again, then the remote login.
        SFConfigure.getInstance().user.setUsername("alice");
        // Credentials are stored but the user is logged out, so the points screen must log in
        // first.
        SFConfigure.getInstance().user.setPassword("alice1234");
        click(focus, R.id.btnPoints);
        PostingWebView page = Shadow.extract(next(focus, WebActivity.class).findViewById(R.id.webView));
        // The post comes only after the new login, so this wait covers both.
        waitFor(() -> page.postData != null);
        assertTrue(SFConfigure.isUserLogin());
        assertFalse(page.postUrl.contains("alice1234")); // the credentials go in the body, not the address
        // Replays the captured form post to the test server; redirects are not followed, so the
        // 302 and its Location header can be checked.
        HttpURLConnection c = (HttpURLConnection) new URL(page.postUrl).openConnection();
        c.setInstanceFollowRedirects(false);
        c.setDoOutput(true);
        c.getOutputStream().write(page.postData);
        assertEquals(302, c.getResponseCode());
        assertEquals("https://studentblog.portal.example/points/PointMain.aspx?l=en-GB", c.getHeaderField("Location"));
    }

    @Test
    public void pointsPageWithNobodyLoggedInLoadsNothing() {
        MainActivity hub = hub();
        SFConfigure.setUserLogout(hub);
        click(hub, R.id.btnFocus);
        FocusActivity focus = next(hub, FocusActivity.class);
        click(focus, R.id.btnPoints);
        WebActivity page = next(focus, WebActivity.class);
        // The expected toast is read from the app's strings by key, so the check holds whatever
        // the wording is.
        String refused = SFHelper.getStringByKey(page, "login_failed");
        waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
        // A null last URL means the WebView was never asked to load anything.
        assertNull(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        assertFalse(SFConfigure.isUserLogin());
    }

    @Test
    public void newsTabsWithKeyword() {
        MainActivity hub = hub();
        click(hub, R.id.btnFocus);
        FocusActivity focus = next(hub, FocusActivity.class);
        click(focus, R.id.btnNews);
        NewsActivity news = next(focus, NewsActivity.class);
        ViewPager pager = news.findViewById(R.id.viewPager);
        // Expected row counts per tab index, from the server's data: 8 rows in the first tab, then
        // 2, 1, 3, 1 and 1.
        int[] perTab = {8, 2, 1, 3, 1, 1}; // all, then infoType 2, 5, 1, 3, 4
        for (int tab = 0; tab < perTab.length; tab++) {
            pager.setCurrentItem(tab);
            int expected = perTab[tab];
            // The list inside the tab page at this pager index.
            ListView rows = pager.getChildAt(tab).findViewById(R.id.listView);
            // expected is copied per pass because the lambda needs an effectively final value.
            waitFor(() -> rows.getAdapter().getCount() == expected);
        }

        // The keyword refreshes the tab shown (no match in "others"); the channel tab takes it up on its next resume.
        ((EditText) news.findViewById(R.id.editTxtKeys)).setText(" exam ");
        news.findViewById(R.id.btnSearch).performClick();
        String none = news.getString(R.string.no_related_data);
        // The loop left the last tab shown, which has no match, hence the no-data toast.
        waitFor(() -> none.equals(ShadowToast.getTextOfLatestToast()));
        pager.setCurrentItem(3);
        ListView channel = pager.getChildAt(3).findViewById(R.id.listView);
        // Tab 3 applies the keyword when it is shown again and keeps one of its three rows.
        waitFor(() -> channel.getAdapter().getCount() == 1);
        assertEquals("University entrance exam registration (10)\n", rows(channel));
        shadowOf(channel).performItemClick(0);
        WebActivity web = next(news, WebActivity.class);
        assertEquals("https://portal.example/info/102?l=en", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
        // The web screen takes the channel's menu name as its title.
        assertEquals(news.getString(R.string.menu_news_channel), ((TextView) web.findViewById(R.id.txtViewTitle)).getText().toString());
        assertEquals("University entrance exam registration", web.getIntent().getStringExtra("shareTitle"));

        // Clearing the keyword brings tab 3 back to its three rows.
        news.findViewById(R.id.clear).performClick();
        waitFor(() -> channel.getAdapter().getCount() == 3);
    }

    @Test
    public void newsCategoriesListsAndDetail() {
        MainActivity hub = hub();
        ListView drawer = hub.findViewById(R.id.fragment_menu).findViewById(R.id.listView);
        // Drawer row 14 opens the news categories.
        shadowOf(drawer).performItemClick(14);
        NewsCategActivity categ = next(hub, NewsCategActivity.class);
        assertEquals("News", ((TextView) categ.findViewById(R.id.txtViewTitle)).getText());

        click(categ, R.id.btnEncom);
        ActivityController<InfoLinksListActivity> econ = controller(categ, InfoLinksListActivity.class).setup();
        // Window focus is given as the system would after showing the screen; the rows are awaited
        // after it.
        econ.windowFocusChanged(true);
        ListView links = waitRows(econ.get().getWindow().getDecorView());
        assertEquals("Graduate job fair (10)\n", rows(links));
        shadowOf(links).performItemClick(0);
        assertEquals("https://portal.example/info/105?l=en", next(econ.get(), WebActivity.class).getIntent().getStringExtra("url"));

        click(categ, R.id.btnNews);
        ActivityController<GovNewsListActivity> gov = controller(categ, GovNewsListActivity.class).setup();
        gov.windowFocusChanged(true);
        ListView newsList = waitRows(gov.get().getWindow().getDecorView());
        // 11 rows: three news items and eight links merged, newest first.
        assertEquals(11, newsList.getAdapter().getCount()); // three news and eight links, newest first
        assertTrue(rows(newsList).startsWith("Tertiary student grants open (10)\nStudy abroad information day (10)\n"));
        shadowOf(newsList).performItemClick(1);
        // Row 1 is a link and opens WebActivity; its intent is taken here so next() below sees the
        // detail screen.
        assertEquals(WebActivity.class.getName(), shadowOf(gov.get()).getNextStartedActivity().getComponent().getClassName());
        shadowOf(newsList).performItemClick(0);
        NewsDetailActivity detail = next(gov.get(), NewsDetailActivity.class);
        // The detail shows the news body through loadDataWithBaseURL, not by loading a URL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data
                .contains("Applications for grants open today."));
        Intent share = click(detail, R.id.btnRight);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("Tertiary student grants open", share.getStringExtra("shareTitle"));
        assertEquals("http://news.example/ShowGovNews.aspx?newsid=501", share.getStringExtra("shareUrl"));

        // A document link with no app here to view it: the detail stays.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WebView body = detail.findViewById(R.id.webView);
        // true means the WebView does not load the link itself and the detail stays on screen.
        assertTrue(shadowOf(body).getWebViewClient().shouldOverrideUrlLoading(body, "https://portal.example/guide.pdf"));
    }

    @Test
    public void newsTabsAfterRecreationAndWhenLeftBeforeTheAnswer() {
        MainActivity hub = hub();
        click(hub, R.id.btnFocus);
        FocusActivity focus = next(hub, FocusActivity.class);
        click(focus, R.id.btnNews);
        ActivityController<NewsActivity> c = controller(focus, NewsActivity.class).setup();
        waitRows(c.get().getWindow().getDecorView());
        // recreate() destroys the screen and builds it again from its saved state.
        c.recreate(); // as after a rotation: the system brings the tabs back
        NewsActivity news = c.get();
        ListView all = ((ViewPager) news.findViewById(R.id.viewPager)).getChildAt(0).findViewById(R.id.listView);
        waitFor(() -> all.getAdapter().getCount() == 8);
        ((EditText) news.findViewById(R.id.editTxtKeys)).setText("exam");
        news.findViewById(R.id.btnSearch).performClick();
        // After the search the first tab keeps only the one matching row.
        waitFor(() -> all.getAdapter().getCount() == 1);

        // A search that finds nothing, and the screen closed before its answer arrives: no crash.
        ((EditText) news.findViewById(R.id.editTxtKeys)).setText("nothing like this");
        news.findViewById(R.id.btnSearch).performClick();
        // The screen is destroyed while the search is still waiting for its answer.
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 3000;
        // Keeps idling for three seconds so the late answer reaches the destroyed screen; the test
        // passes if nothing throws.
        waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void newsListsEndTheirRefreshOfflineAndGovNewsSurvivesRecreation() {
        TestServer.get();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network so it can be restored after the offline start.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network means both lists are created offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<InfoLinksListActivity> links = Robolectric.buildActivity(InfoLinksListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InfoLinksListActivity.class).putExtra("infoType", 3)).setup();
        links.windowFocusChanged(true);
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow attaches the fragment at once, so its views exist for the pull below.
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new GovNewsFragment("News")).commitNow();

        shadowOf(cm).setActiveNetworkInfo(online); // back online: a pull refreshes
        // waitRows right after each pull shows the refresh fetched data once back online.
        pullDown(links.get().getWindow().getDecorView());
        waitRows(links.get().getWindow().getDecorView());
        pullDown(host.get().getWindow().getDecorView());
        waitRows(host.get().getWindow().getDecorView());
        // After recreation the system restores the fragment, and waitRows finds its list filled
        // again.
        host.recreate(); // the system brings the fragment back, and it loads again
        waitRows(host.get().getWindow().getDecorView());
    }

    static void pullDown(View root) {
        PullToRefreshLayout pull = root.findViewById(R.id.pullToRefreshLayout);
        // A press at y 100 and a release at y 400 make a 300-pixel downward drag, which the tests
        // rely on to start a refresh.
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        pull.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 400, 0));
    }

    @Test
    public void webScreenButtons() {
        MainActivity hub = hub();
        click(hub, R.id.btnFocus);
        FocusActivity focus = next(hub, FocusActivity.class);
        click(focus, R.id.btnSession);
        // Only create() runs now, so the shadow's page callbacks and history can be set before the
        // page starts.
        ActivityController<WebActivity> controller = controller(focus, WebActivity.class).create();
        WebActivity web = controller.get();
        WebView view = web.findViewById(R.id.webView);
        // From here, loads call the client's page started and finished callbacks.
        shadowOf(view).performSuccessfulPageLoadClientCallbacks(); // pages load and finish
        String first = "https://studentblog.portal.example/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=en-GB";
        // The first address goes into the shadow's history so the back and forward state has an
        // entry to read.
        shadowOf(view).pushEntryToHistory(first);
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(first, shadowOf(view).getLastLoadedUrl());
        View back = web.findViewById(R.id.but_web_after), forward = web.findViewById(R.id.but_web_before);
        // With a single history entry there is nowhere to go back to.
        assertFalse(back.isEnabled());

        // A link: loads in place; back, then forward.
        shadowOf(view).pushEntryToHistory("https://portal.example/page2");
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://portal.example/page2");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(back.isEnabled());
        back.performClick();
        assertEquals(first, view.getOriginalUrl());
        // onPageFinished is called by hand so the screen updates its buttons for the page shown
        // after going back.
        shadowOf(view).getWebViewClient().onPageFinished(view, first);
        assertTrue(forward.isEnabled());
        forward.performClick();
        // Only the call count is checked, since the shadow WebView does not move through history
        // itself.
        assertEquals(1, shadowOf(view).getGoForwardInvocations());
        web.findViewById(R.id.but_web_refresh).performClick();
        assertEquals(1, shadowOf(view).getReloadInvocations());

        web.findViewById(R.id.but_web_open).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(web.getString(R.string.open_in_safari), shadowOf(confirm).getMessage());
        // Confirming opens the current page, page2, in a browser via ACTION_VIEW.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/page2", browser.getDataString());

        // A document link goes to a viewer app instead.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://portal.example/guide.pdf");
        // The document goes out as a VIEW intent while the WebView stays on page2.
        assertEquals("https://portal.example/guide.pdf", shadowOf(web).getNextStartedActivity().getDataString());
        assertEquals("https://portal.example/page2", shadowOf(view).getLastLoadedUrl());

        click(web, R.id.btnRight);
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share address is the page the screen opened with, not page2 it moved to.
        assertEquals(first, share.getStringExtra("shareUrl"));
    }

    @Test
    public void searchByKeywordCategoryAndTime() {
        MainActivity hub = hub();
        click(hub, R.id.llSearchBar);
        SearchActivity search = next(hub, SearchActivity.class);
        ViewGroup categories = search.findViewById(R.id.categoryLayout), times = search.findViewById(R.id.searchTimeLayout);
        // Only the two top categories become toggles.
        waitFor(() -> categories.getChildCount() == 2); // the top categories only
        ListView results = search.findViewById(R.id.listView);

        // Time alone is refused: the filters stay.
        ((ToggleButton) times.getChildAt(0)).setChecked(true);
        search.findViewById(R.id.btnSearch).performClick();
        // A search with only a time filter is refused, so the results list stays hidden.
        assertEquals(View.GONE, results.getVisibility());

        ((EditText) search.findViewById(R.id.editTxtKeys)).setText("stud");
        ((ToggleButton) times.getChildAt(0)).setChecked(false);
        search.findViewById(R.id.btnSearch).performClick();
        waitRows(search.getWindow().getDecorView());
        // The keyword "stud" matches 7 rows across news, links and events.
        assertEquals(7, results.getAdapter().getCount()); // news, links and events, newest first
        assertTrue(rows(results).startsWith("Tertiary student grants open (10)\nStudy abroad information day (10)\nStudy abroad talk (10)\n"));
        shadowOf(results).performItemClick(0);
        // Row 0 is news and opens the news detail; row 1 a link opening WebActivity; row 2 an
        // event.
        NewsDetailActivity news = next(search, NewsDetailActivity.class);
        assertEquals(search.getString(R.string.menu_news_news), ((TextView) news.findViewById(R.id.txtViewTitle)).getText());
        shadowOf(results).performItemClick(1);
        WebActivity link = next(search, WebActivity.class);
        assertEquals("https://portal.example/info/101?l=en", shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
        shadowOf(results).performItemClick(2);
        EventDetailActivity event = next(search, EventDetailActivity.class);
        assertEquals(search.getString(R.string.event_detail), ((TextView) event.findViewById(R.id.txtViewTitle)).getText());
        assertEquals("Study abroad talk", ((Event) event.getIntent().getSerializableExtra("event")).getName());
        ViewGroup history = search.findViewById(R.id.historyLayout);
        // The keyword search added one history entry.
        assertEquals(1, history.getChildCount());

        search.findViewById(R.id.btnLeft).performClick(); // back to the filters
        ((EditText) search.findViewById(R.id.editTxtKeys)).setText("");
        ((ToggleButton) categories.getChildAt(0)).setChecked(true);
        ((ToggleButton) times.getChildAt(0)).setChecked(true);
        // Category and time with no keyword find only the event.
        search.findViewById(R.id.btnSearch).performClick();
        waitRows(search.getWindow().getDecorView());
        assertEquals("Study abroad talk (10)\n", rows(results));

        // A new search screen from the same intent shows the history kept by the first one, with
        // "stud" first.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        ViewGroup kept = again.findViewById(R.id.historyLayout);
        ToggleButton chip = (ToggleButton) kept.getChildAt(0);
        assertEquals("stud", chip.getText());
        chip.performClick(); // searches it again
        ListView repeated = waitRows(again.getWindow().getDecorView());
        assertEquals(7, repeated.getAdapter().getCount());
        // Clearing empties the history shown.
        again.findViewById(R.id.clear_history).performClick();
        assertEquals(0, kept.getChildCount());
    }
}
