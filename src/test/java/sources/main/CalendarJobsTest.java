/*
 * Robolectric tests that drive the app's calendar screens end to end. The calendar is opened from
 * the hub and checked against data served by the shared TestServer over HTTP. Before each test,
 * setUp waits for the app to store a device id in its preferences and then removes it. Most tests
 * open the calendar through openCalendar, then follow each started activity by taking its intent
 * from next and building the target activity by hand. waitFor and waitLoaded run the main looper
 * while background requests finish. DeviceCalendar answers the device calendar authority from an
 * in-memory SQLite database so that events written there can be read back.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.haibin.calendarview.CalendarView;
import com.marcohc.robotocalendar.RobotoCalendarView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import sources.main.activity.AddEventActivity;
import sources.main.activity.CalendarActivity;
import sources.main.activity.EventDetailActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.SearchActivity;
import sources.main.activity.SubscribeActivity;
import sources.main.activity.YearsActivity;
import sources.main.entity.Event;
import sources.main.entity.PushNews;
import sources.main.entity.University;
import sources.main.global.SFConfigure;
import sources.main.share.ShareActivity;

/** Jobs 16-20: the calendar from the hub, the year view, personal events, event detail, event categories. */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * Obtains the shared TestServer once, before any test in the class runs.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.get();
    }

    /** The app registers its device for push at start; these tests take the calendar of a device
     *  without an id (Event/List), and job 20 registers a fresh one. */
    @Before
    public void setUp() {
        // Waits first and only then removes the key: if it were removed before the app wrote it,
        // the late write would put it back during the test. Times out after 15 seconds.
        waitFor(() -> !prefs().getString("deviceIdKey", "").isEmpty());
        // commit writes synchronously, so the calendar load that follows already sees no device
        // id.
        prefs().edit().remove("deviceIdKey").commit();
    }

    // ---- job 16 ----

    @Test
    public void job16_monthCalendarWithEventsHolidaysBackgroundAndOfflineCache() {
        University university = new University(); // profiles' lookup table: a calendar load leaves it alone
        SFConfigure.getInstance().universityArray.add(university);
        CalendarActivity cal = openCalendar().get();
        // remove returns true only if the element is still in the list, so this fails if opening
        // the calendar emptied or rebuilt the list without it.
        assertTrue(SFConfigure.getInstance().universityArray.remove(university));
        ListView list = cal.findViewById(R.id.listView);
        // Today's list holds one server event, shown as title and time range.
        assertEquals(List.of("Study abroad talk|14:00 - 16:00"), rows(list));
        // The stored value is written asynchronously after the load, so it is polled rather than
        // read once.
        waitFor(() -> "2024-06-01T00:00:00".equals(prefs().getString("calendarBGLastModifiedKey", "")));

        // The holiday three days ahead, in its month (forward if needed), then back to this month.
        Calendar holiday = day(3);
        // day(3) can cross a month boundary, for example when today is the 29th of a 30-day month,
        // the holiday is on the 2nd of the next month; the calendar then has to go forward once.
        boolean nextMonth = holiday.get(Calendar.MONTH) != day(0).get(Calendar.MONTH);
        if (nextMonth) header(cal, 2).performClick();
        // Checks that the header title matches the holiday's month before a day is clicked, so the
        // click lands in the right month.
        assertEquals(monthTitle(holiday), ((TextView) header(cal, 1)).getText().toString());
        clickDay(cal, holiday.get(Calendar.DAY_OF_MONTH));
        // A holiday row shows its date as yyyy-MM-dd in place of a time.
        assertEquals(List.of("School holiday|" + ymd(holiday)), rows(list));
        // Going back once returns to the current month if the calendar had moved forward;
        // otherwise it lands on the previous month.
        header(cal, 0).performClick();
        // Only in the case where back went to the previous month does one step forward return to
        // the current month.
        if (!nextMonth) header(cal, 2).performClick();
        assertEquals(monthTitle(day(0)), ((TextView) header(cal, 1)).getText().toString());

        // Offline: the cached server data of the last load is shown.
        shadowOf((ConnectivityManager) cal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // A new calendar built after the active network is cleared must fall back to what the
        // first load stored.
        CalendarActivity offline = Robolectric.buildActivity(CalendarActivity.class, new Intent(cal, CalendarActivity.class)).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_online), ShadowToast.getTextOfLatestToast());
        // The same server row as the online load appears, so it comes from the cache.
        assertEquals(List.of("Study abroad talk|14:00 - 16:00"), rows(offline.findViewById(R.id.listView)));
    }

    // ---- job 17 ----

    @Test
    public void job17_yearOverviewJumpsToAMonth() {
        // The controller is kept because the calendar has to stay alive to receive the year view's
        // result later.
        ActivityController<CalendarActivity> c = openCalendar();
        CalendarActivity cal = c.get();
        // Tapping the month title opens the year overview.
        header(cal, 1).performClick();
        Intent yearsIntent = next(cal, YearsActivity.class);
        // The dates are passed as one string with a comma before each date, so searching for ","
        // plus the date avoids a match inside another entry.
        assertTrue(yearsIntent.getStringExtra("holidayDate").contains("," + ymd(day(3))));
        assertTrue(yearsIntent.getStringExtra("eventDate").contains("," + ymd(day(0))));

        // YearsActivity is built from the exact intent the calendar started, extras included.
        YearsActivity years = Robolectric.buildActivity(YearsActivity.class, yearsIntent).setup().get();
        CalendarView view = years.findViewById(R.id.calendarView);
        int month = day(0).get(Calendar.MONTH);
        // Today's month cell text is a Spanned whose spans mark the days that carry data.
        Spanned cell = (Spanned) monthCell(view, month).getText();
        boolean blue = false;
        for (BackgroundColorSpan span : cell.getSpans(0, cell.length(), BackgroundColorSpan.class)) {
            // At least one background span of this exact colour must be present; the other spans
            // are ignored.
            blue |= span.getBackgroundColor() == Color.rgb(0x15, 0x00, 0xF5);
        }
        assertTrue(blue);

        // Next year, March.
        int year = day(0).get(Calendar.YEAR) + 1;
        ((ViewGroup) view.getChildAt(0)).getChildAt(2).performClick();
        // The year view's title shows just the year after tapping child 2 of its first row.
        assertEquals(String.valueOf(year), ((TextView) years.findViewById(R.id.txtViewTitle)).getText().toString());
        // monthCell maps March (index 2) to row 1 and column 2.
        monthCell(view, Calendar.MARCH).performClick();
        // Choosing a month closes the year view with a result rather than starting a new screen.
        assertTrue(years.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(years).getResultCode());
        Intent result = shadowOf(years).getResultIntent();
        assertEquals(year, result.getIntExtra("YEAR", 0));
        // The MONTH extra is one-based: March is 3 here, while Calendar.MARCH is 2.
        assertEquals(3, result.getIntExtra("MONTH", 0));

        // Robolectric does not return results by itself, so the year view's result is handed to
        // the calendar with yearsIntent as the request.
        shadowOf(cal).receiveResult(yearsIntent, Activity.RESULT_OK, result);
        Calendar march = Calendar.getInstance();
        // Only the month and year are used, because the title formats just those two; day 1 keeps
        // the other fields fixed.
        march.set(year, Calendar.MARCH, 1);
        assertEquals(monthTitle(march), ((TextView) header(cal, 1)).getText().toString());
    }

    // ---- job 18 ----

    @Test
    public void job18_addEditAndDeleteAPersonalEvent() {
        ActivityController<CalendarActivity> c = openCalendar();
        CalendarActivity cal = c.get();
        // btnRight1 on the calendar opens the form for a new personal event.
        cal.findViewById(R.id.btnRight1).performClick();
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, next(cal, AddEventActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.editTxtName)).setText("Study group");
        ((EditText) add.findViewById(R.id.editTxtContent)).setText("Library room 1");
        // Start today and end tomorrow, both set through the date picker dialog.
        pickDate(add, R.id.editTxtDateStart, day(0));
        pickDate(add, R.id.editTxtDateEnd, day(1));
        ((EditText) add.findViewById(R.id.editTxtTimeStart)).setText("18:00");
        // The save button; the activity finishing means every validation rule passed.
        add.findViewById(R.id.btnRight).performClick();
        assertTrue(add.isFinishing());

        // The calendar reloads on resume, which brings the new personal event into today's list.
        c.pause().resume();
        waitLoaded();
        ListView list = cal.findViewById(R.id.listView);
        // The server event comes first and the personal event second; the personal row shows only
        // its start time.
        assertEquals(List.of("Study abroad talk|14:00 - 16:00", "Study group|18:00"), rows(list));

        // Edit from the event's detail screen.
        list.performItemClick(null, 1, 1);
        // Position 1 is the personal event; its detail screen is built from the started intent.
        ActivityController<EventDetailActivity> dc = Robolectric.buildActivity(EventDetailActivity.class, next(cal, EventDetailActivity.class)).setup();
        EventDetailActivity detail = dc.get();
        // For a personal event the device-calendar button is hidden, unlike the server event in
        // job 19.
        assertEquals(View.GONE, detail.findViewById(R.id.btnRight1).getVisibility());
        // openMore taps btnRight2 and returns the popup that it opens.
        PopupWindow popup = openMore(detail);
        popup.getContentView().findViewById(R.id.imgBtnEdit).performClick();
        Intent editIntent = next(detail, AddEventActivity.class);
        // The edit screen is the same AddEventActivity, told apart by the isEditMode extra.
        assertTrue(editIntent.getBooleanExtra("isEditMode", false));
        AddEventActivity edit = Robolectric.buildActivity(AddEventActivity.class, editIntent).setup().get();
        EditText content = edit.findViewById(R.id.editTxtContent);
        // The edit form is prefilled with the saved content.
        assertEquals("Library room 1", content.getText().toString());
        content.setText("Library room 2");
        edit.findViewById(R.id.btnRight).performClick();
        assertTrue(edit.isFinishing());
        // The detail screen re-renders its web view on resume, showing the edited text.
        dc.pause().resume();
        assertTrue(html(detail).contains("Library room 2"));

        // Delete, confirmed.
        openMore(detail).getContentView().findViewById(R.id.imgBtnDelete).performClick();
        // Confirms the delete dialog with its positive button.
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.isFinishing());
        // Personal events are kept as a JSON object in the preferences; deleting the only one
        // leaves an empty object.
        assertEquals("{}", prefs().getString("userEventDataDic", ""));
        c.pause().resume();
        waitLoaded();
        assertEquals(List.of("Study abroad talk|14:00 - 16:00"), rows(list));
    }

    @Test
    public void addEventValidationShowsEveryFailedRuleInOneMessage() {
        // isEditMode is set to false explicitly, so the form starts empty in add mode.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddEventActivity.class).putExtra("isEditMode", false);
        AddEventActivity add = Robolectric.buildActivity(AddEventActivity.class, intent).setup().get();
        View save = add.findViewById(R.id.btnRight);
        ((EditText) add.findViewById(R.id.editTxtName)).setText("   ");
        // A name of only spaces counts as empty. All three failures are joined with newlines in
        // the order name, start, end.
        save.performClick();
        assertEquals(add.getString(R.string.please_input_event_name) + "\n" + add.getString(R.string.please_input_event_datestart)
                + "\n" + add.getString(R.string.please_input_event_dateend), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.editTxtName)).setText("Trip");
        // A date typed in another form is asked for again.
        ((EditText) add.findViewById(R.id.editTxtDateStart)).setText("2024/05/01");
        ((EditText) add.findViewById(R.id.editTxtDateEnd)).setText("2024-05-01");
        // The start date uses slashes and is rejected; the end date uses dashes and is accepted.
        save.performClick();
        // Only the start-date message remains, so each rule is reported on its own.
        assertEquals(add.getString(R.string.please_input_event_datestart), ShadowToast.getTextOfLatestToast());
        // Start two days ahead and end one day ahead, so the end falls before the start.
        pickDate(add, R.id.editTxtDateStart, day(2));
        pickDate(add, R.id.editTxtDateEnd, day(1));
        save.performClick();
        assertEquals(add.getString(R.string.date_end_must_bigger_date_start), ShadowToast.getTextOfLatestToast());
        // A failed save keeps the form open.
        assertFalse(add.isFinishing());

        // The same day for start and end is allowed.
        pickDate(add, R.id.editTxtDateEnd, day(2));
        // With start and end on the same day, the save goes through.
        save.performClick();
        assertTrue(add.isFinishing());
    }

    // ---- job 19 ----

    @Test
    public void job19_eventDetailDeviceCalendarShareFromCalendarSearchAndPush() throws Exception {
        // Registers DeviceCalendar for the authority that the app's device-calendar writes go to.
        Robolectric.setupContentProvider(DeviceCalendar.class, "com.android.calendar");
        ContentValues untitled = new ContentValues(); // an entry of the phone's own, without a title
        // 3 is the id of the only calendar row that DeviceCalendar creates.
        untitled.put("calendar_id", 3);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), untitled);
        CalendarActivity cal = openCalendar().get();
        ((ListView) cal.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Position 0 is the server event.
        EventDetailActivity detail = Robolectric.buildActivity(EventDetailActivity.class, next(cal, EventDetailActivity.class)).setup().get();
        String html = html(detail);
        // The detail HTML references the event's image by this path.
        assertTrue(html.contains("/files/event1.png"));

        // To the device calendar without a reminder, then again with one (the first entry is replaced).
        detail.findViewById(R.id.btnRight1).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(detail.getString(R.string.add_success), ShadowToast.getTextOfLatestToast());
        // calendarRow reads the last row, which is the entry just written.
        String[] row = calendarRow("events", "title, dtstart, calendar_id, description");
        assertEquals("Study abroad talk", row[0]);
        // dtstart is today's midnight plus 86,340,000 ms, which is 23 h 59 min.
        assertEquals(String.valueOf(day(0).getTimeInMillis() + 86340000L), row[1]);
        assertEquals("3", row[2]);
        // The description carries the event's web address.
        assertTrue(row[3].contains("https://portal.example/event/311"));

        detail.findViewById(R.id.btnRight1).performClick();
        click(DialogInterface.BUTTON_POSITIVE);
        // This time the reminder is accepted, which shows a dialog with a time picker.
        click(DialogInterface.BUTTON_POSITIVE);
        TimePicker time = ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.timePicker);
        time.setHour(20);
        time.setMinute(30);
        // Choosing 20:30 for a start at 23:59 gives 3 h 29 min, which is 209 minutes before the
        // start.
        click(DialogInterface.BUTTON_POSITIVE);
        // The first copy of this event was replaced, not duplicated, so only two rows remain.
        assertEquals(2, calendarCount("events")); // the untitled entry and this event's
        // A reminder's minutes are counted back from dtstart: 23:59 minus 20:30 is 209.
        assertEquals("209", calendarRow("reminders", "minutes")[0]);

        // Share.
        detail.findViewById(R.id.btnRight2).performClick();
        // The share intent carries the event's title and address as extras.
        Intent share = next(detail, ShareActivity.class);
        assertEquals("Study abroad talk", share.getStringExtra("shareTitle"));
        assertEquals("https://portal.example/event/311", share.getStringExtra("shareUrl"));

        // From search.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, new Intent(cal, SearchActivity.class)).setup().get();
        ((EditText) search.findViewById(R.id.editTxtKeys)).setText("Entrance");
        search.findViewById(R.id.btnSearch).performClick();
        ListView results = search.findViewById(R.id.listView);
        waitFor(() -> results.getAdapter().getCount() > 0);
        // Only Event items are clicked and any other kind of row is skipped; next then takes the
        // first detail intent started.
        for (int i = 0; i < results.getAdapter().getCount(); i++) {
            if (results.getAdapter().getItem(i) instanceof Event) results.performItemClick(null, i, i);
        }
        // The detail is opened with the chosen Event passed as a serializable extra.
        assertEquals("312", ((Event) next(search, EventDetailActivity.class).getSerializableExtra("event")).getID());

        // From a push: the hub routes the event target, the detail asks Event/Select.
        Intent push = new Intent(cal, MainActivity.class).putExtra("isOpenByPush", true)
                .putExtra("target", "Event/313").putExtra("pushNews", new PushNews());
        // The hub is built with push extras and routes the Event/313 target to the detail screen.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, push).setup().get();
        EventDetailActivity pushed = Robolectric.buildActivity(EventDetailActivity.class, next(hub, EventDetailActivity.class)).setup().get();
        // The pushed detail loads its event from the server, so the test waits for that load to
        // finish.
        waitLoaded();
        assertTrue(html(pushed).contains("Five kilometres around the campus."));
        pushed.findViewById(R.id.btnRight2).performClick();
        // The share title comes from the loaded event, not from the push.
        assertEquals("Campus fun run", next(pushed, ShareActivity.class).getStringExtra("shareTitle"));
    }

    // ---- job 20 ----

    @Test
    public void job20_subscribeAndUnsubscribeEventCategoriesTheCalendarFollows() throws Exception {
        // A freshly registered id replaces the one setUp removed, so the calendar loads as a
        // device with no subscriptions yet.
        prefs().edit().putString("deviceIdKey", registerDevice()).commit();
        ActivityController<CalendarActivity> c = openCalendar();
        CalendarActivity cal = c.get();
        ListView list = cal.findViewById(R.id.listView);
        // With nothing subscribed, today's list is empty.
        assertEquals(List.of(), rows(list));

        // The first open offers the subscriptions.
        SubscribeActivity sub = Robolectric.buildActivity(SubscribeActivity.class, next(cal, SubscribeActivity.class)).setup().get();
        // The subscription screen loads its categories from the server.
        waitLoaded();
        ExpandableListView groups = sub.findViewById(R.id.expListView);
        assertEquals("Academic", groupName(groups, 0));
        // Child 0 is the group's "All" row; toggle waits for the server's answer.
        toggle(groups, 0, 0);
        assertTrue(cell(groups, 0, 0).isChecked());
        // While "All" is subscribed, the other rows of the group are hidden but still present.
        assertEquals(View.INVISIBLE, cell(groups, 0, 1).getVisibility());
        toggle(groups, 0, 1); // ignored while "All" is subscribed
        assertFalse(cell(groups, 0, 1).isChecked());
        sub.finish();

        // Resuming reloads the calendar with the new subscription, and the event appears.
        c.pause().resume();
        waitLoaded();
        assertEquals(List.of("Study abroad talk|14:00 - 16:00"), rows(list));

        // btnRight2 on the calendar reopens the subscriptions.
        cal.findViewById(R.id.btnRight2).performClick();
        sub = Robolectric.buildActivity(SubscribeActivity.class, next(cal, SubscribeActivity.class)).setup().get();
        waitLoaded();
        groups = sub.findViewById(R.id.expListView);
        // Unsubscribing from "All" empties the list again after the next reload.
        toggle(groups, 0, 0);
        assertFalse(cell(groups, 0, 0).isChecked());
        c.pause().resume();
        waitLoaded();
        assertEquals(List.of(), rows(list));
    }

    // ---- helpers ----

    /** The hub's calendar button opens the calendar; returns it after its first load. */
    private static ActivityController<CalendarActivity> openCalendar() {
        // Builds the hub fresh each time; idling runs the work it posted before the button is
        // used.
        MainActivity hub = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        hub.findViewById(R.id.btnCalendar).performClick();
        // The calendar is built from the intent that the hub's button started.
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class, next(hub, CalendarActivity.class)).setup();
        waitLoaded();
        return c;
    }

    /**
     * Drains the queue of started activities and returns the first intent whose component class is
     * the target. Intents of other classes, and intents without a component, are consumed along
     * the way and lost.
     */
    private static Intent next(Activity from, Class<?> target) {
        Intent i;
        while ((i = shadowOf(from).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) return i;
        }
        fail("no " + target.getSimpleName() + " started");
        // fail throws an AssertionError, so this line is never reached.
        return null;
    }

    /**
     * Polls every 10 ms until the condition holds, and fails after 15 s. Each round idles the main
     * looper, so callbacks posted by background requests run before the condition is checked.
     */
    private static void waitFor(BooleanSupplier ok) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ok.getAsBoolean()) return;
            // The condition is checked once more after the deadline passes, before the test fails.
            if (System.currentTimeMillis() > end) fail("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the progress dialog of the load just started is gone. */
    private static void waitLoaded() {
        // Holds when no dialog has ever been shown or when the latest one is hidden; only the most
        // recent dialog is looked at.
        waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d == null || !d.isShowing();
        });
    }

    private static void click(int button) {
        // The latest dialog must be an AlertDialog, or the cast fails. Idling afterwards runs the
        // work its listener posted.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static SharedPreferences prefs() {
        // All app preferences used here live in the private file SFPF.
        return RuntimeEnvironment.getApplication().getSharedPreferences("SFPF", Context.MODE_PRIVATE);
    }

    /** Title|time of each row of the day's list. */
    private static List<String> rows(ListView list) {
        // Each row view is built fresh from the adapter with no view to reuse, so the text
        // reflects the adapter's data even for rows off screen.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            out.add(((TextView) row.findViewById(R.id.txtViewTitle)).getText() + "|" + ((TextView) row.findViewById(R.id.txtViewTime)).getText());
        }
        return out;
    }

    /**
     * Midnight of today plus offset days in the default time zone; add rolls over month and year
     * ends.
     */
    private static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    private static String ymd(Calendar c) {
        // Locale.US keeps the digits and separators fixed whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    private static String monthTitle(Calendar c) {
        // Uses the default locale, like the calendar header: the full month name followed by the
        // four-digit year.
        return new SimpleDateFormat("MMMM yyyy", Locale.getDefault()).format(c.getTime());
    }

    /** The month view's header: 0 back, 1 month title, 2 forward. */
    private static View header(CalendarActivity cal, int i) {
        // The first child of the month view is its header row.
        RobotoCalendarView v = cal.findViewById(R.id.robotoCalendarView);
        return ((ViewGroup) v.getChildAt(0)).getChildAt(i);
    }

    /**
     * Searches the week rows from child 2 onward for an enabled cell whose text is the day number.
     * A disabled cell with the same number is passed over. Fails if no such day is found.
     */
    private static void clickDay(CalendarActivity cal, int dayOfMonth) {
        RobotoCalendarView v = cal.findViewById(R.id.robotoCalendarView);
        for (int w = 2; w < v.getChildCount(); w++) {
            ViewGroup week = (ViewGroup) v.getChildAt(w);
            for (int d = 0; d < week.getChildCount(); d++) {
                TextView t = (TextView) ((ViewGroup) week.getChildAt(d)).getChildAt(0);
                if (t.isEnabled() && t.getText().toString().equals(String.valueOf(dayOfMonth))) {
                    t.performClick();
                    return;
                }
            }
        }
        fail("no day " + dayOfMonth);
    }

    private static TextView monthCell(CalendarView view, int month) {
        // Child 0 is the header, and each following row holds three months: March (2) gives row 1,
        // column 2, and December (11) gives row 4, column 2.
        return (TextView) ((LinearLayout) view.getChildAt(1 + month / 3)).getChildAt(month % 3);
    }

    /**
     * Clicking the field opens a DatePickerDialog. Calendar's zero-based month is passed straight
     * to updateDate, which uses the same base.
     */
    private static void pickDate(Activity a, int field, Calendar date) {
        a.findViewById(field).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String html(Activity a) {
        // Returns the HTML that the activity last passed to loadDataWithBaseURL.
        return shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    private static PopupWindow openMore(EventDetailActivity detail) {
        detail.findViewById(R.id.btnRight2).performClick();
        // Takes the most recent popup the application opened and asserts that one exists.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(p);
        return p;
    }

    private static String groupName(ExpandableListView v, int group) {
        // Builds a fresh group view from the adapter to read its section name.
        View g = v.getExpandableListAdapter().getGroupView(group, false, null, v);
        return ((TextView) g.findViewById(R.id.txtViewSection)).getText().toString();
    }

    private static CheckBox cell(ExpandableListView v, int group, int child) {
        // A fresh child view from the adapter, so isChecked and visibility reflect the current
        // data.
        View cell = v.getExpandableListAdapter().getChildView(group, child, false, null, v);
        return cell.findViewById(R.id.chkBxSubscribe);
    }

    /** Taps a child row of the expanded group and waits for the server's answer. */
    private static void toggle(ExpandableListView v, int group, int child) {
        // The group must be expanded first, or the child has no flat list position to click.
        v.expandGroup(group);
        int flat = v.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        // The click passes the child's view and flat position, with the child index as the id.
        v.performItemClick(cell(v, group, child), flat, child);
        waitLoaded();
    }

    private static String registerDevice() throws Exception {
        // Posts a form to the registration endpoint at the base address from the netlib.domain
        // system property.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("netlib.domain") + "/API/?m=PushDevice&a=Register").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            // nanoTime makes the token unique, so each call registers a new device.
            out.write(("Token=t" + System.nanoTime() + "&ln=en-GB").getBytes(StandardCharsets.UTF_8));
        }
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The id is read from the first element of the response's Data array.
        return new JSONObject(body).getJSONArray("Data").getJSONObject(0).getString("DeviceID");
    }

    /**
     * Columns are split on a comma followed by a space, so callers must write the list in exactly
     * that form.
     */
    private static Cursor calendarQuery(String table, String columns) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.android.calendar/" + table), columns.split(", "), null, null, null);
    }

    private static String[] calendarRow(String table, String columns) {
        try (Cursor cur = calendarQuery(table, columns)) {
            // Asserts the table has a row and reads the last one in the database's order.
            assertTrue(cur.moveToLast());
            String[] out = new String[cur.getColumnCount()];
            for (int i = 0; i < out.length; i++) out[i] = cur.getString(i);
            return out;
        }
    }

    private static int calendarCount(String table) {
        // Counts every row of the table through the _id column.
        try (Cursor cur = calendarQuery(table, "_id")) {
            return cur.getCount();
        }
    }

    /** The device's calendar provider (CalendarContract): one calendar, its events and reminders. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * A database that exists only while the provider does, so each provider setup starts
         * empty.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database; the schema holds the columns the tests
            // write or read.
            db = SQLiteDatabase.create(null);
            db.execSQL("create table calendars(_id integer primary key, name text)");
            db.execSQL("create table events(_id integer primary key, calendar_id integer, title text, description text, dtstart integer, dtend integer, eventTimezone text, hasAlarm integer)");
            db.execSQL("create table reminders(_id integer primary key, event_id integer, method integer, minutes integer)");
            // The only calendar has id 3, which the test entries refer to.
            db.execSQL("insert into calendars(_id, name) values(3, 'Phone')");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query(uri.getPathSegments().get(0), projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the URI with the new row id appended; SQLite's insert returns -1 on failure,
            // and that becomes the appended id.
            return ContentUris.withAppendedId(uri, db.insert(uri.getPathSegments().get(0), null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes from the named table with the caller's selection.
            return db.delete(uri.getPathSegments().get(0), selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // Reports zero rows changed without touching the database.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            // Declares no MIME type for any URI.
            return null;
        }
    }
}
