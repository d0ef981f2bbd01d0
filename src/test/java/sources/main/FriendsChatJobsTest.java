/*
 * Drives the friends and chat screens end to end under Robolectric, starting each flow from
 * MeActivity and checking both the views and what the server stored. Each test logs a user in with
 * me, clicks a button or row, and picks up the intent that click started with started; start then
 * builds the next activity from that intent. Replies arrive on other threads, so every check on
 * list contents goes through waitFor or waitRow, which idle the main looper until the condition
 * holds. The call helper posts forms straight to the API, both to seed data such as invites and
 * messages and to check what a screen's actions saved. SFConfigure's singleton sid and user form
 * the session that me sets and the screens read.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mct.lib.NetLib;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import sources.main.activity.ChatDetailActivity;
import sources.main.activity.ChatListActivity;
import sources.main.activity.FriendInfoActivity;
import sources.main.activity.FriendListActivity;
import sources.main.activity.FriendRequestActivity;
import sources.main.activity.FriendSuggestActivity;
import sources.main.activity.MeActivity;
import sources.main.adapter.ChatListAdapter;
import sources.main.adapter.FriendAdapter;
import sources.main.adapter.FriendSuggestAdapter;
import sources.main.entity.ChatRecord;
import sources.main.entity.Friend;
import sources.main.entity.User;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;

/** Jobs 26-30: friends, requests, suggestions, a person's profile, conversations and a chat, from MeActivity. */
@RunWith(RobolectricTestRunner.class)
public class FriendsChatJobsTest {

    @Before
    public void startServer() {
        // Obtained before every test, ahead of any login or call the test makes; the returned
        // instance is not kept.
        TestServer.get();
    }

    @Test
    public void job26_myFriendsOpenAChatOrAProfile() throws Exception {
        FriendListActivity friends = open(me("alice"), R.id.btnFriends, FriendListActivity.class).get();
        ListView list = friends.findViewById(R.id.listView);
        // waitRow keeps the last matching index, so each name must appear once in the list for
        // these positions to be right.
        int brian = waitRow(list, "Brian"), david = waitRow(list, "David");
        // The test expects Brian's action button hidden and David's button showing the
        // waiting-for-approval label.
        assertEquals(View.INVISIBLE, row(list, brian).findViewById(R.id.btnAction).getVisibility());
        assertEquals(friends.getString(R.string.friend_wait_approve), text(row(list, david), R.id.btnAction));

        tap(list, brian);
        Intent chat = started(friends, ChatDetailActivity.class);
        // For alice tapping Brian the chat name puts the other person first, brian//alice; job30
        // later reads the same thread from brian's side as alice//brian.
        assertEquals("brian//alice", chat.getStringExtra("chatName"));
        assertEquals("Brian", chat.getStringExtra("titleStr"));
        assertEquals("brian", chat.getStringExtra("receiverName"));
        // Tapping David opens the profile screen instead of a chat, and the intent carries only
        // the username.
        tap(list, david);
        assertEquals("david", started(friends, FriendInfoActivity.class).getStringExtra("fdUserName"));
    }

    @Test
    public void job27_approveAndRejectRequests() throws Exception {
        // Emily invites alice first, so the request list holds a second row for the reject case.
        call("Friend/Invite", "sid=" + sid("emily") + "&username=alice");
        FriendRequestActivity requests = open(me("alice"), R.id.btnFriendRequest, FriendRequestActivity.class).get();
        ListView list = requests.findViewById(R.id.listView);
        int carol = waitRow(list, "Carol"), emily = waitRow(list, "Emily");
        assertEquals(requests.getString(R.string.friend_approve), text(row(list, carol), R.id.btnAccept));

        row(list, carol).findViewById(R.id.btnAccept).performClick();
        // The label changes only after the server answers, so the test polls instead of checking
        // right after the click.
        waitFor("approved", () -> text(row(list, carol), R.id.btnAccept).equals(requests.getString(R.string.friend_approved)));
        row(list, emily).findViewById(R.id.btnReject).performClick();
        waitFor("rejected", () -> text(row(list, emily), R.id.btnReject).equals(requests.getString(R.string.friend_rejected)));

        // This is the sid that me stored, so the checks below run as alice.
        String sid = SFConfigure.getInstance().sid;
        // After one approval and one rejection, no pending requests may remain.
        assertEquals(0, call("Friend/Request", "sid=" + sid).getAsJsonArray("Data").size());
        JsonObject mine = call("Friend/List", "sid=" + sid);
        // Approving leaves a carol row with approved "true"; rejecting leaves no emily row at all,
        // so approved returns null.
        assertEquals("true", approved(mine, "carol"));
        assertEquals(null, approved(mine, "emily"));
        // A second click on the decided labels must not bring up a dialog showing.
        row(list, carol).findViewById(R.id.btnAccept).performClick();
        row(list, emily).findViewById(R.id.btnReject).performClick();
        assertFalse("a decided request's label sends nothing", ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void job28_findPeopleAndInviteOne() throws Exception {
        FriendSuggestActivity suggest = open(me("emily"), R.id.btnFriendSuggest, FriendSuggestActivity.class).get();
        ListView list = suggest.findViewById(R.id.listView);
        // The first suggestions must load before the search, so the count check below sees the
        // search reply and not the first load.
        waitRow(list, "Alice");
        ((TextView) suggest.findViewById(R.id.editTxtKeys)).setText("dav");
        suggest.findViewById(R.id.btnSearch).performClick();
        // The keyword dav must narrow the list to exactly one row, David.
        waitFor("search", () -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.txtViewName).equals("David"));

        assertEquals(suggest.getString(R.string.friend_invite), text(row(list, 0), R.id.btnAction));
        row(list, 0).findViewById(R.id.btnAction).performClick();
        waitFor("invited", () -> text(row(list, 0), R.id.btnAction).equals(suggest.getString(R.string.friend_invited)));
        // The invite is checked from David's side: his pending requests hold emily with approved
        // "false".
        assertEquals("false", approved(call("Friend/Request", "sid=" + sid("david")), "emily"));
        row(list, 0).findViewById(R.id.btnAction).performClick();
        assertFalse("an invited row sends nothing", ShadowDialog.getLatestDialog().isShowing());
        ((FriendSuggestAdapter) list.getAdapter()).setActionButtonListener(position -> fail("the invited label passed a tap on"));
        row(list, 0).findViewById(R.id.btnAction).performClick();
    }

    @Test
    public void aRecycledRowWithoutAPictureDropsTheLoadStillRunning() throws Exception {
        ImageLoader loader = ImageLoader.getInstance();
        // A quoted JSON string literal, spliced into the entity JSON below.
        String pic = "\"" + NetLib.DOMAIN + "/files/avatar_brian.png\"";
        Context app = RuntimeEnvironment.getApplication();
        // Each adapter gets two items: the first with a picture URL, the second a default entity
        // with none.
        BaseAdapter[] adapters = {
                new ChatListAdapter(app, new ArrayList<>(List.of(new Gson().fromJson("{\"senderImage\":" + pic + "}", ChatRecord.class), new ChatRecord())), loader, 10),
                new FriendAdapter(app, new ArrayList<>(List.of(new Gson().fromJson("{\"Image\":" + pic + "}", Friend.class), new Friend())), loader, 10)};
        for (BaseAdapter adapter : adapters) {
            // With the memory cache empty the first picture must load in the background, so a load
            // is still running when the row is reused.
            loader.clearMemoryCache();
            View row = adapter.getView(0, null, null);
            ImageView picture = row.findViewById(R.id.imgViewUser);
            adapter.getView(1, row, null); // scrolled on: the row now shows someone without a picture
            // Polling stops once the loader no longer ties any URI to this ImageView.
            waitFor("the loader done with the row", () -> loader.getLoadingUriForView(picture) == null);
            // A rounded drawable here would mean the earlier load for the first item landed on the
            // reused view.
            assertFalse("the first person's picture painted over the placeholder", picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
        }
    }

    @Test
    public void job29_aPersonsProfileWithTheEducationLine() throws Exception {
        MeActivity me = me("alice");
        // Waiting for alice's own name makes sure MeActivity has loaded before the test leaves it.
        waitFor("my page", () -> text(me.getWindow().getDecorView(), R.id.txtViewName).equals("Alice"));
        FriendListActivity friends = open(me, R.id.btnFriends, FriendListActivity.class).get();
        ListView list = friends.findViewById(R.id.listView);
        tap(list, waitRow(list, "David"));
        FriendInfoActivity info = start(friends, FriendInfoActivity.class).get();
        waitFor("profile", () -> text(info.getWindow().getDecorView(), R.id.txtViewName).equals("David"));
        assertEquals(info.getString(R.string.detail_info), text(info.getWindow().getDecorView(), R.id.txtViewTitle));
        // The expected education text is six values joined by newlines, in this order.
        assertEquals("United Kingdom\nUniversity of London\nEngineering\nCivil engineering\nCivil Engineering\nMaster",
                text(info.getWindow().getDecorView(), R.id.txtViewEducation));
    }

    @Test
    public void searchNeedsAKeywordAndAPupilsProfileShowsTheSchool() throws Exception {
        MeActivity me = me("emily");
        waitFor("my page", () -> text(me.getWindow().getDecorView(), R.id.txtViewName).equals("Emily"));
        FriendSuggestActivity suggest = open(me, R.id.btnFriendSuggest, FriendSuggestActivity.class).get();
        ListView list = suggest.findViewById(R.id.listView);
        int carol = waitRow(list, "Carol"), rows = list.getAdapter().getCount();
        suggest.findViewById(R.id.btnSearch).performClick();
        // With an empty keyword the row count must stay the same, meaning no search reply replaced
        // the list.
        assertEquals("no search without a keyword", rows, list.getAdapter().getCount());

        tap(list, carol);
        FriendInfoActivity info = start(suggest, FriendInfoActivity.class).get();
        waitFor("profile", () -> text(info.getWindow().getDecorView(), R.id.txtViewName).equals("Carol"));
        // For a pupil the education line is a single school name with no newlines.
        assertEquals("Seaview Secondary School", text(info.getWindow().getDecorView(), R.id.txtViewEducation));
    }

    @Test
    public void job30_conversationsAndAChat() throws Exception {
        String brianSid = sid("brian");
        // Brian posts twenty notes to alice so the chat history spans more than one page.
        for (int i = 1; i <= 20; i++) call("Msgboard/Add", "sid=" + brianSid + "&receiver=alice&msg=note+" + i);
        ActivityController<ChatListActivity> chats = open(me("alice"), R.id.btnMsg, ChatListActivity.class);
        ListView list = chats.get().findViewById(R.id.listView);
        int brian = waitRow(list, "Brian");
        assertEquals("note 20", text(row(list, brian), R.id.txtViewDesc));
        // The date column holds a four-digit year, month and day, then a newline, then hours and
        // minutes.
        assertTrue(text(row(list, brian), R.id.txtViewDate).matches("\\d{4}-\\d\\d-\\d\\d\n\\d\\d:\\d\\d"));

        tap(list, brian);
        ChatDetailActivity chat = start(chats.get(), ChatDetailActivity.class).get();
        ListView history = chat.findViewById(R.id.listView);
        // The first page shows the 20 newest messages, with note 20 last at position 19.
        waitFor("history", () -> history.getAdapter().getCount() == 20);
        assertEquals("note 20", text(row(history, 19), R.id.txtViewDesc));
        history.setSelection(0); // scrolled up to the oldest message, then pulled down
        // Idling lets the list settle at the top before the drag starts.
        shadowOf(Looper.getMainLooper()).idle();
        pullDown(chat.findViewById(R.id.pullToRefreshLayout));
        // The pull adds five older messages, 20 becoming 25, and the oldest loaded, Hi Brian!,
        // moves to position 0.
        waitFor("older page", () -> history.getAdapter().getCount() == 25);
        assertEquals("Hi Brian!", text(row(history, 0), R.id.txtViewDesc));

        TextView input = chat.findViewById(R.id.editTxtMsg);
        chat.findViewById(R.id.btnSend).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // An empty input must not start a send; either no dialog or a hidden one passes.
        assertTrue("empty message refused", dialog == null || !dialog.isShowing());
        input.setText("On my way");
        chat.findViewById(R.id.btnSend).performClick();
        waitFor("sent", () -> history.getAdapter().getCount() == 26);
        assertEquals("On my way", text(row(history, 25), R.id.txtViewDesc));
        // A sent message is appended as row 25 and the input is cleared.
        assertEquals("", input.getText().toString());

        // Pausing and resuming the list screen must reload it, leaving one conversation whose last
        // message is the one just sent.
        chats.pause().resume();
        waitFor("list reloaded", () -> list.getAdapter().getCount() == 1 && text(row(list, 0), R.id.txtViewDesc).equals("On my way"));
        // From brian's side the thread now counts 26 messages: the 25 loaded plus the new one.
        assertEquals(26, call("Msgboard/Detail", "sid=" + brianSid + "&name=alice//brian").getAsJsonObject("Pages").get("Total").getAsInt());
    }

    // ---- helpers ----

    /** Logs in through the server and keeps the session as LoginActivity does, then opens MeActivity as the drawer does. */
    private static MeActivity me(String name) throws Exception {
        // Each test user's password is the username followed by 1234.
        JsonObject r = call("User/Login", "username=" + name + "&password=" + name + "1234");
        // The session goes into the singleton the activities read, and saveUserInfo then persists
        // it.
        SFConfigure.getInstance().sid = r.get("SID").getAsString();
        SFConfigure.getInstance().user = new Gson().fromJson(r.getAsJsonArray("Data").get(0), User.class);
        SFConfigure.saveUserInfo(RuntimeEnvironment.getApplication());
        // setup takes the activity through create, start and resume, so its buttons are ready to
        // click.
        return Robolectric.buildActivity(MeActivity.class, new Intent(RuntimeEnvironment.getApplication(), MeActivity.class)).setup().get();
    }

    private static String sid(String name) throws Exception {
        // Logs in without touching SFConfigure, so another user's sid is available while the
        // session user stays the same.
        return call("User/Login", "username=" + name + "&password=" + name + "1234").get("SID").getAsString();
    }

    /** One call to the stand-in server, for setting up and checking its state. */
    private static JsonObject call(String moduleAction, String form) throws Exception {
        // Friend/List, for example, becomes m=Friend&a=List in the query.
        String[] ma = moduleAction.split("/");
        HttpURLConnection c = (HttpURLConnection) new URL(Predefine.sb_API + "?m=" + ma[0] + "&a=" + ma[1] + "&os=android").openConnection();
        // Enabling output makes the connection send a POST with the form as its body.
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            JsonObject o = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            // A non-empty Error field fails the test with the moduleAction as its message, so
            // every setup and check call must succeed.
            assertEquals(moduleAction, "", o.get("Error").getAsString());
            return o;
        }
    }

    /** The approved field of this user's row in a Friend reply, null without a row. */
    private static String approved(JsonObject reply, String username) {
        for (JsonElement e : reply.getAsJsonArray("Data")) {
            // Returns the first matching row's approved value as a string.
            if (e.getAsJsonObject().get("username").getAsString().equals(username)) return e.getAsJsonObject().get("approved").getAsString();
        }
        return null;
    }

    private static <T extends Activity> ActivityController<T> open(Activity from, int button, Class<T> screen) {
        // Robolectric records the startActivity call the click makes instead of launching the
        // screen.
        from.findViewById(button).performClick();
        return start(from, screen);
    }

    private static <T extends Activity> ActivityController<T> start(Activity from, Class<T> screen) {
        // Building from the exact started intent lets its extras reach the new activity's
        // onCreate.
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // Takes the oldest recorded start off the queue, so each started call uses one intent, in
        // click order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails if the click opened a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static View row(ListView list, int position) {
        // A fresh view with no convertView reflects the adapter's current data, not whatever the
        // list has on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static void tap(ListView list, int position) {
        // The position also serves as the row id.
        list.performItemClick(row(list, position), position, position);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The position of the row showing this name, once the list holds it. */
    private static int waitRow(ListView list, String name) throws InterruptedException {
        // A one-element array lets the lambda write the result.
        int[] found = {-1};
        waitFor(name, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // There is no break, so a later row with the same name overwrites an earlier
                // match.
                if (text(row(list, i), R.id.txtViewName).equals(name)) found[0] = i;
            }
            return found[0] >= 0;
        });
        return found[0];
    }

    /** A finger dragging down over the layout. */
    private static void pullDown(View layout) {
        // Every event shares one timestamp; the finger goes down at y 10, makes ten moves from 30
        // to 300 in steps of 30, then lifts at 300.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        for (int y = 30; y <= 300; y += 30) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    /** Runs the main looper until the condition holds (the network answers on other threads). */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Gives up after 15 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Idling first runs posted work, such as adapter updates from replies, before the
            // condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            // The short sleep gives background threads time to progress between polls.
            Thread.sleep(5);
        }
    }
}
