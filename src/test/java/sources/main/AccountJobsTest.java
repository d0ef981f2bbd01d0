/*
 * Drives the app's account screens end to end under Robolectric against the local TestServer:
 * logging in and keeping the session, the three sign-up forms, resetting a password, the profile
 * with badges and picture, editing it, and logging out. Network replies land on the main looper,
 * so the helpers pump it with waitFor and read results from toasts, dialogs and the intents that
 * each screen starts. The form helpers read the step map of the InputFieldAdapter and treat its
 * key order as row positions. Accounts are created directly through api with unique names, and
 * their passwords are read from the mail that the server records. SFConfigure's singleton holds
 * the logged-in user and session, which several tests read or reset.
 */
package sources.main;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import sources.main.activity.ForgetPwdActivity;
import sources.main.activity.HtmlActivity;
import sources.main.activity.InfoType1Activity;
import sources.main.activity.InfoType2Activity;
import sources.main.activity.InfoType3Activity;
import sources.main.activity.LoginActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.MeActivity;
import sources.main.activity.SignUpTypeActivity;
import sources.main.adapter.InputFieldAdapter;
import sources.main.entity.User;
import sources.main.global.SFConfigure;

/** Jobs 21-25: log in, sign up, reset a password, my profile, edit it, my picture, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A counter appended to generated names, so two names made within the same microsecond still
     * differ.
     */
    private static int seq;

    // ---- running the app ----

    /** Runs the main looper (where network replies land) until cond holds, for at most 30 s. */
    static void waitFor(BooleanSupplier cond) {
        // The condition is checked before the timeout, so a condition that holds at the last
        // moment still passes. Each round idles the main looper first so that queued replies run,
        // then sleeps 10 ms to let the network threads move on.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** Runs r and returns the text of the toast it shows (at once or after a reply). */
    static String toast(Runnable r) {
        // Counting first means only a toast shown after r counts, even when its text matches an
        // earlier one.
        int shown = ShadowToast.shownToastCount();
        r.run();
        waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Joins the strings with \n, the way the screens list several missing fields in one toast.
     */
    static String lines(Activity a, int... ids) {
        List<String> out = new ArrayList<>();
        for (int id : ids) out.add(a.getString(id));
        return String.join("\n", out);
    }

    static <T extends Activity> ActivityController<T> start(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, so each started activity can be
        // followed only once. Building from that same intent keeps its extras, and setup runs
        // create, start and resume.
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** Builds the activity that from started last, checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> cls) { return start(from, cls).get(); }

    /** The hub as the splash opens it, with its drawer row at pos tapped. */
    static MainActivity hubRow(int pos) {
        // Makes sure the server is running before the hub starts any request.
        TestServer.get();
        MainActivity hub = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        // The tutorial intent is dropped here, so the next read of started activities sees the one
        // opened from the drawer.
        shadowOf(hub).getNextStartedActivity(); // the tutorial, on first run
        ListView menu = hub.getSupportFragmentManager().findFragmentById(R.id.fragment_menu).getView().findViewById(R.id.listView);
        // Row 15 opens the login screen when nobody is logged in and the profile once someone is,
        // as the tests below use it.
        menu.performItemClick(null, pos, pos);
        return hub;
    }

    static void click(Activity a, int id) { a.findViewById(id).performClick(); }

    static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    static void pickDate(View field, int y, int m, int d) {
        field.performClick();
        // DatePickerDialog months count from zero, so pickDate(…, 2001, 1, 3) chooses 3 February
        // 2001, which later reads 2001-02-03.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(y, m, d);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
    }

    /** A dialog button's action runs through the main looper. */
    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The button's handler is posted as a message, so the looper must be idled before its
        // effect can be seen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static AlertDialog dialogSaying(Activity a, int text) {
        // A lambda can only capture an effectively final variable, so the one-element array
        // carries the found dialog out of it. The wait holds until the latest dialog is showing
        // and its message matches.
        AlertDialog[] d = new AlertDialog[1];
        waitFor(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && d[0].isShowing()
                && a.getString(text).equals(String.valueOf(shadowOf(d[0]).getMessage())));
        return d[0];
    }

    /** Logs in on the login screen; it closes on success. */
    static void logInWith(LoginActivity login, String name, String pwd) {
        type(login, R.id.editTxtUsrName, name);
        type(login, R.id.editTxtPwd, pwd);
        // A successful log-in needs both the success toast and the login screen finishing.
        assertEquals(login.getString(R.string.success_login), toast(() -> click(login, R.id.btnLogin)));
        assertTrue(login.isFinishing());
    }

    /** My profile from the drawer, loaded (reference lists, badges). */
    static ActivityController<MeActivity> profile() {
        MainActivity hub = hubRow(15);
        ActivityController<MeActivity> me = start(hub, MeActivity.class);
        // The profile counts as loaded once the name has text and the screen has not closed
        // itself.
        waitFor(() -> ((TextView) me.get().findViewById(R.id.txtViewName)).length() > 0 && !me.get().isFinishing());
        return me;
    }

    // ---- the sign-up form (a list of key rows and a footer with Next) ----

    /** The sign-up form of a type: log-in screen, terms, type choice. */
    static <T extends Activity> T signUp(int typeButton, Class<T> cls) {
        // The path to a form runs from the login screen through sign-up, the terms page with its
        // agreement shown, then agreeing, which closes the terms and opens the type chooser.
        LoginActivity login = next(hubRow(15), LoginActivity.class);
        click(login, R.id.btnSignup);
        HtmlActivity terms = next(login, HtmlActivity.class);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.llAgreement).getVisibility());
        click(terms, R.id.btnAgree);
        assertTrue(terms.isFinishing());
        SignUpTypeActivity types = next(terms, SignUpTypeActivity.class);
        click(types, typeButton);
        return form(types, cls);
    }

    static <T extends Activity> T form(Activity from, Class<T> cls) {
        T form = next(from, cls);
        // The form fills its list only after its reference lists load, so callers wait for an
        // adapter.
        waitFor(() -> ((ListView) form.findViewById(R.id.listView)).getAdapter() != null);
        return form;
    }

    static Map<String, String> rows(Activity form) {
        ListView list = form.findViewById(R.id.listView);
        // A list with a footer wraps its adapter in a HeaderViewListAdapter; unwrapping reaches
        // the InputFieldAdapter, whose dsStep maps each row key of the current step to its value.
        return ((InputFieldAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).dsStep;
    }

    static EditText field(Activity form, String key) {
        ListView list = form.findViewById(R.id.listView);
        // The key's place in dsStep's key order is used as the row position; the assertion names
        // any key the step lacks.
        int pos = new ArrayList<>(rows(form).keySet()).indexOf(key);
        assertTrue(key, pos >= 0);
        // With no recycled view the row is built afresh, and its EditText is the one that callers
        // set or click.
        return list.getAdapter().getView(pos, null, list).findViewById(R.id.editTxtValue);
    }

    static void fill(Activity form, String... kv) {
        // Arguments alternate key and value; an odd count throws on the missing value.
        for (int i = 0; i < kv.length; i += 2) field(form, kv[i]).setText(kv[i + 1]);
    }

    /** Opens the picker of a row and chooses its item-th entry. */
    static void pick(Activity form, String key, int item) {
        field(form, key).performClick();
        // Clicking the row opens a chooser whose own listView holds the entries, counted from
        // zero.
        ListView choices = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.listView);
        choices.performItemClick(null, item, item);
    }

    static Button nextButton(Activity form) {
        ListView list = form.findViewById(R.id.listView);
        ListAdapter a = list.getAdapter();
        // The footer holding Next is the last position, because the wrapping adapter counts it.
        return a.getView(a.getCount() - 1, null, list).findViewById(R.id.btnNext);
    }

    /** Next on step 1: the name check on the server, then the step's own checks, then the next step. */
    static void nextAfterNameCheck(Activity form) {
        // A new step brings a new map, so the wait compares references, not contents, to tell that
        // the step changed.
        Map<String, String> step = rows(form);
        nextButton(form).performClick();
        waitFor(() -> rows(form) != step);
    }

    /** Sends the form from its summary; returns the log-in screen it opens. */
    static Intent send(Activity form) {
        Button send = nextButton(form);
        assertEquals(form.getString(R.string.send_signup), send.getText().toString());
        // Sending passes only if the button reads send_signup, the done toast appears, and the
        // login screen opens with FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(form.getString(R.string.signup_done), toast(send::performClick));
        Intent login = shadowOf(form).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        return login;
    }

    // ---- accounts set up on the server for a job ----

    static JsonObject api(String module, String action, String... kv) throws IOException {
        StringBuilder body = new StringBuilder();
        // The body is a list of &key=value pairs with each value URL-encoded in UTF-8. Module and
        // action go in the query, and enabling output makes the request a POST.
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], UTF_8));
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().domain() + "/API/?m=" + module + "&a=" + action).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(UTF_8));
        try (InputStream in = c.getInputStream()) {
            // The reply is parsed as one JSON object; callers read Error, SID or Data from it.
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }

    /**
     * Microseconds of nanoTime modulo 10^9, followed by the counter, keep names unique within a
     * run.
     */
    static String newName() { return "acc" + (System.nanoTime() / 1000 % 1000000000L) + seq++; }

    static String mailedPassword(String email) {
        String mail = TestServer.get().lastMail(email);
        // Everything after "Password: " (10 characters) to the end of the latest mail is taken as
        // the password.
        return mail.substring(mail.indexOf("Password: ") + 10);
    }

    /** Registers an account of the given type; returns {username, password, email}. */
    static String[] newUser(String type, String... extra) throws IOException {
        String name = newName(), email = name + "@mail.example";
        // Extra pairs go after these defaults, and the tests rely on a later pair overriding an
        // earlier one with the same key, such as uid 100002.
        List<String> kv = new ArrayList<>(Arrays.asList("username", name, "nickname", "Nick " + name, "email", email,
                "birthday", "2000-02-03", "fullname_en", "Test User", "contactno_macau", "66001234", "sex", "M",
                "usertype", type, "countrycode", "MAC", "uid", "100001", "studylevelid", "1", "majorareaid", "1",
                "majorarea2id", "11", "coursename", "Maths", "cansupport", "1", "sendmail", "1"));
        kv.addAll(Arrays.asList(extra));
        // An empty Error string means the registration succeeded.
        assertEquals("", api("User", "Register", kv.toArray(new String[0])).get("Error").getAsString());
        return new String[]{name, mailedPassword(email), email};
    }

    static String sid(String[] user) throws IOException {
        // Logs in through the API only, to get a session id for the server calls below.
        return api("User", "Login", "username", user[0], "password", user[1]).get("SID").getAsString();
    }

    static int drawableRes(Activity a, int id) {
        // The shadow reports which drawable resource the image was created from.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // ---- the jobs ----

    @Test
    public void job21_logInKeepsAndRenewsTheSession() throws Exception {
        String[] u = newUser("1");
        LoginActivity login = next(hubRow(15), LoginActivity.class);
        // With both fields empty the toast lists two lines; with only the name filled it asks for
        // the password; a wrong password gives login_failed and the screen stays open.
        assertEquals(lines(login, R.string.input_username, R.string.input_pwd), toast(() -> click(login, R.id.btnLogin)));
        type(login, R.id.editTxtUsrName, u[0]);
        assertEquals(login.getString(R.string.input_pwd), toast(() -> click(login, R.id.btnLogin)));
        type(login, R.id.editTxtPwd, "wrong-password");
        assertEquals(login.getString(R.string.login_failed), toast(() -> click(login, R.id.btnLogin)));
        assertFalse(login.isFinishing());
        logInWith(login, u[0], u[1]);
        String sid = SFConfigure.getInstance().sid;

        // kept encrypted in the prefs, and read back at the next start
        SharedPreferences pf = login.getSharedPreferences("SFPF", 0);
        // The stored session value must be present but must not contain the raw sid.
        assertFalse(pf.getString("sessionIdKey", "").isEmpty() || pf.getString("sessionIdKey", "").contains(sid));
        // Clearing the singleton stands for a fresh start; retrievalUserInfo must restore the same
        // sid from the preferences.
        SFConfigure.getInstance().sid = "";
        SFConfigure.getInstance().user = new User();
        SFConfigure.retrievalUserInfo(login);
        assertEquals(sid, SFConfigure.getInstance().sid);
        assertTrue(SFConfigure.isUserLogin());

        // after 30 minutes my profile logs in again with the stored name and password
        pf.edit().putLong("sessionIdLastUpdate", System.currentTimeMillis() / 1000 - 1801).commit();
        // A last update 1801 s ago, one second past 30 minutes, makes opening the profile log in
        // again, which yields a new sid that is then valid.
        profile();
        assertNotEquals(sid, SFConfigure.getInstance().sid);
        assertTrue(SFConfigure.isSessionIdValid(login));
    }

    @Test
    public void job22_signUpAsType1() throws Exception {
        InfoType1Activity form = signUp(R.id.btnType1, InfoType1Activity.class);
        fill(form, "username", "alice");
        // Next runs the server's name check first; alice already exists there, so the toast
        // reports the taken name.
        assertEquals(form.getString(R.string.username_exists), toast(nextButton(form)::performClick));
        String name = newName(), email = name + "@mail.example";
        fill(form, "username", name, "nickname", "Newbie", "email", email, "confirmemail", email,
                "fullname_en", "New Bie", "contactno_macau", "66009999");
        pickDate(field(form, "birthday"), 2001, 1, 3);
        // Choice 1 for sex shows up as F in the saved user.
        pick(form, "sex", 1);
        nextAfterNameCheck(form);
        pick(form, "country_name", 1);  // Portugal, with its first university
        pick(form, "studylevel", 1);
        pick(form, "majorarea", 1);     // Business, then its second field
        pick(form, "majorarea2", 1);
        fill(form, "coursename", "Marketing");
        nextButton(form).performClick();
        pick(form, "cansupport", 0);
        nextButton(form).performClick();
        // The summary shows the university that the country choice brought in.
        assertEquals("University of Lisbon", rows(form).get("university_name")); // the summary
        Intent login = send(form);
        // The login screen is built from the intent that send returned, and the password is the
        // one mailed at sign-up.
        logInWith(Robolectric.buildActivity(LoginActivity.class, login).setup().get(), name, mailedPassword(email));
        User me = SFConfigure.getInstance().user;
        // The picks map to ids: country 1 gives PRT with uid 200001, study level 1 gives 2, major
        // area 1 gives 2, and its field 1 gives 22; cansupport choice 0 is stored as true.
        assertEquals(Arrays.asList("1", "Newbie", "2001-02-03", "F", "PRT", "200001", "2", "2", "22", "Marketing", "true", "false"),
                Arrays.asList(me.getUsertype(), me.getNickname(), me.getBirthday(), me.getSex(), me.getCountrycode(), me.getUid(),
                        me.getStudylevelid(), me.getMajorareaid(), me.getMajorarea2id(), me.getCoursename(), me.getCansupport(), me.getSendmail()));
    }

    @Test
    public void job22_signUpAsType2AndType3() throws Exception {
        InfoType2Activity type2 = signUp(R.id.btnType2, InfoType2Activity.class);
        String name2 = newName(), email2 = name2 + "@mail.example";
        fill(type2, "username", name2, "nickname", "Two", "email", email2, "confirmemail", email2, "fullname_en", "Type Two",
                "birthday", "2002-03-04", "contactno_macau", "66002222", "coursename", "Law");
        // On the type 2 form the university is picked on the first step; choice 1 is stored as uid
        // 100002.
        pick(type2, "university_name", 1);
        nextAfterNameCheck(type2);
        pick(type2, "sendmail", 0);
        nextButton(type2).performClick();
        send(type2);
        // The saved row is read back through User/Select; sendmail choice 0 is stored as 1.
        JsonObject row2 = api("User", "Select", "username", name2).getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals("2|100002|Law|1", row2.get("usertype").getAsString() + "|" + row2.get("uid").getAsString() + "|"
                + row2.get("coursename").getAsString() + "|" + row2.get("sendmail").getAsString());

        InfoType3Activity type3 = signUp(R.id.btnType3, InfoType3Activity.class);
        String name3 = newName(), email3 = name3 + "@mail.example";
        // Choice 2 lets the school be typed in; the saved row holds the id 999 with the typed
        // name.
        pick(type3, "schoolName", 2);  // another school: typed in
        fill(type3, "username", name3, "nickname", "Three", "email", email3, "confirmemail", email3, "fullname_en", "Type Three",
                "birthday", "2007-08-09", "contactno_macau", "66003333", "middleschoolname", "Harbour Night School");
        nextAfterNameCheck(type3);
        assertEquals("Harbour Night School", rows(type3).get("middleschoolname")); // the summary
        send(type3);
        JsonObject row3 = api("User", "Select", "username", name3).getAsJsonArray("Data").get(0).getAsJsonObject();
        assertEquals("3|999|Harbour Night School", row3.get("usertype").getAsString() + "|"
                + row3.get("middleschool").getAsString() + "|" + row3.get("middleschoolname").getAsString());
    }

    @Test
    public void signUpStepsShowTheirValidationMessages() {
        InfoType1Activity form = signUp(R.id.btnType1, InfoType1Activity.class);
        Button next = nextButton(form);
        // Each press shows the first failing check: empty name, then a name that is too short,
        // then every missing field of the step on its own line.
        assertEquals(form.getString(R.string.please_input_username), toast(next::performClick));
        fill(form, "username", "abc");
        assertEquals(form.getString(R.string.username_format_notvalid), toast(next::performClick));
        fill(form, "username", newName());
        assertEquals(lines(form, R.string.please_input_nickname, R.string.please_input_email, R.string.please_input_fullname_en,
                R.string.please_input_birthday, R.string.please_input_contactno_macau), toast(next::performClick));
        fill(form, "nickname", "N", "email", "bad@", "fullname_en", "F", "birthday", "2000-01-01", "contactno_macau", "1");
        assertEquals(form.getString(R.string.email_format_notvalid), toast(next::performClick));
        // A confirmation that does not match asks for the confirmation email again.
        fill(form, "email", "good@mail.example", "confirmemail", "other@mail.example");
        assertEquals(form.getString(R.string.please_input_confirmemail), toast(next::performClick));
        fill(form, "confirmemail", "good@mail.example");
        nextAfterNameCheck(form);
        pick(form, "country_name", 3);  // another country: country and university typed in
        // With another country chosen, the typed country, university and course are all required.
        assertEquals(lines(form, R.string.please_input_countryname, R.string.please_input_uname, R.string.please_input_coursename),
                toast(nextButton(form)::performClick));
        fill(form, "countryname", "Atlantis", "uname", "Atlantis University", "coursename", "Law");
        nextButton(form).performClick();
        // The step passed once the support question appears.
        assertTrue(rows(form).containsKey("cansupport"));

        InfoType3Activity type3 = signUp(R.id.btnType3, InfoType3Activity.class);
        fill(type3, "username", newName());
        pick(type3, "schoolName", 2);
        // The type 3 toast ends with the typed school's message, after any earlier ones.
        assertTrue(toast(nextButton(type3)::performClick).endsWith(form.getString(R.string.please_input_middleschoolname)));
    }

    @Test
    public void signUpStepTabsRunTheNameCheckAndEachStepsChecks() throws Exception {
        InfoType1Activity form = signUp(R.id.btnType1, InfoType1Activity.class);
        // The birthday row is filled only from the date picker, so it cannot take focus.
        assertFalse(field(form, "birthday").isFocusable()); // picked, not typed
        fill(form, "username", "alice");
        // Jumping to a later step tab still runs the name check first.
        assertEquals(form.getString(R.string.username_exists), toast(() -> click(form, R.id.btnStep4)));
        String name = newName(), email = name + "@mail.example";
        fill(form, "username", name, "nickname", "N", "email", email, "confirmemail", email, "fullname_en", "F",
                "birthday", "2000-01-01", "contactno_macau", "1");
        Map<String, String> step1 = rows(form);
        click(form, R.id.btnStep3); // the name check, then step 2
        waitFor(() -> rows(form) != step1);
        // Jumping from step 2 to step 4 runs step 2's own checks, which stop at the missing
        // course.
        assertEquals(form.getString(R.string.please_input_coursename), toast(() -> click(form, R.id.btnStep4)));
        pick(form, "country_name", 3);  // another country: its name typed in, and kept
        fill(form, "countryname", "Atlantis", "uname", "Atlantis University", "coursename", "Law");
        click(form, R.id.btnStep4);
        send(form);
        // The typed country name is what the server stores.
        assertEquals("Atlantis", api("User", "Select", "username", name).getAsJsonArray("Data").get(0).getAsJsonObject()
                .get("countryname").getAsString());

        for (Class<? extends Activity> cls : Arrays.asList(InfoType2Activity.class, InfoType3Activity.class)) {
            Activity other = signUp(cls == InfoType2Activity.class ? R.id.btnType2 : R.id.btnType3, cls);
            fill(other, "username", "alice");
            // The type 2 and type 3 forms run the same name check on a tab jump.
            assertEquals(other.getString(R.string.username_exists), toast(() -> click(other, R.id.btnStep4)));
        }
    }

    @Test
    public void editFormsShowMyOwnUniversity() throws Exception {
        for (Class<? extends Activity> cls : Arrays.asList(InfoType1Activity.class, InfoType2Activity.class)) {
            // Both account types register with the second Macao university; only the type number
            // changes.
            String[] u = newUser(cls == InfoType1Activity.class ? "1" : "2", "uid", "100002"); // Macao's second
            logInWith(Robolectric.buildActivity(LoginActivity.class).setup().get(), u[0], u[1]);
            // The isEditMode extra opens the form for the logged-in user. On the type 1 form the
            // university row sits on the second step, so Next is pressed only there.
            Activity edit = Robolectric.buildActivity(cls, new Intent().putExtra("isEditMode", true)).setup().get();
            waitFor(() -> ((ListView) edit.findViewById(R.id.listView)).getAdapter() != null);
            if (cls == InfoType1Activity.class) nextButton(edit).performClick();
            assertEquals("Macao Polytechnic University", rows(edit).get("university_name"));
        }
    }

    @Test
    public void job23_resetAPassword() throws Exception {
        String[] u = newUser("1");
        LoginActivity login = next(hubRow(15), LoginActivity.class);
        click(login, R.id.btnForgetPwd);
        ForgetPwdActivity reset = next(login, ForgetPwdActivity.class);
        // Both fields empty give two lines; a bad address gives the format message; the registered
        // birthday is 2000-02-03, so 4 February does not match.
        assertEquals(lines(reset, R.string.please_input_email, R.string.please_input_birthday), toast(() -> click(reset, R.id.btnReset)));
        type(reset, R.id.editTxtEmail, "no-address");
        pickDate(reset.findViewById(R.id.editTxtBirthday), 2000, 1, 4);
        assertEquals(reset.getString(R.string.email_format_notvalid), toast(() -> click(reset, R.id.btnReset)));
        type(reset, R.id.editTxtEmail, u[2]);
        assertEquals(reset.getString(R.string.email_birthday_not_match), toast(() -> click(reset, R.id.btnReset)));
        pickDate(reset.findViewById(R.id.editTxtBirthday), 2000, 1, 3);
        assertEquals("2000-02-03", ((TextView) reset.findViewById(R.id.editTxtBirthday)).getText().toString());
        click(reset, R.id.btnReset);
        // A successful reset shows a dialog whose positive button closes the screen.
        press(dialogSaying(reset, R.string.retrieve_pwd_done), DialogInterface.BUTTON_POSITIVE);
        assertTrue(reset.isFinishing());

        String mailed = mailedPassword(u[2]);
        // The latest mail now carries a new password, and the login screen that is still open
        // accepts it.
        assertNotEquals(u[1], mailed);
        logInWith(login, u[0], mailed);
    }

    @Test
    public void job24_myProfileWithBadgesAndPicture() throws Exception {
        // A type 3 account with no country or university and a typed school.
        String[] me = newUser("3", "countrycode", "", "uid", "", "middleschool", "999", "middleschoolname", "Harbour Night School");
        String[] inviter = newUser("1"), friend = newUser("1");
        String mySid = sid(me), friendSid = sid(friend);
        api("Friend", "Invite", "sid", sid(inviter), "username", me[0]);
        api("Friend", "Invite", "sid", friendSid, "username", me[0]);
        api("Friend", "Invite", "sid", mySid, "username", friend[0]);
        assertEquals("", api("Msgboard", "Add", "sid", friendSid, "receiver", me[0], "msg", "Hi").get("Error").getAsString());

        logInWith(next(hubRow(15), LoginActivity.class), me[0], me[1]);
        MeActivity profile = profile().get();
        assertEquals(profile.getString(R.string.menu_me), ((TextView) profile.findViewById(R.id.txtViewTitle)).getText().toString());
        assertEquals("Nick " + me[0], ((TextView) profile.findViewById(R.id.txtViewName)).getText().toString());
        assertEquals("Harbour Night School", ((TextView) profile.findViewById(R.id.txtViewEducation)).getText().toString());
        assertEquals(R.drawable.gaes_49, drawableRes(profile, R.id.imgViewFriendRequest));
        assertEquals(R.drawable.gaes_48, drawableRes(profile, R.id.imgViewMsg));
        // the picture comes from a fixed outside host, which is not reached here
        assertEquals(R.drawable.img_user, drawableRes(profile, R.id.imgViewUser));
    }

    @Test
    public void job25_editMyProfileChangeMyPictureLogOut() throws Exception {
        String[] u = newUser("2", "countrycode", ""); // as the type-2 form sends: a university, no country
        logInWith(next(hubRow(15), LoginActivity.class), u[0], u[1]);
        ActivityController<MeActivity> meCtl = profile();
        MeActivity me = meCtl.get();
        // The education text lists, line by line, the place, university, area, field, course and
        // level.
        assertEquals("Macao\nUniversity of Macao\nEngineering\nCivil engineering\nMaths\nBachelor",
                ((TextView) me.findViewById(R.id.txtViewEducation)).getText().toString());

        click(me, R.id.btnRight1);
        InfoType2Activity edit = form(me, InfoType2Activity.class);
        // The edit form has no username row and starts with the stored university.
        assertFalse(rows(edit).containsKey("username"));
        assertEquals("University of Macao", rows(edit).get("university_name"));
        fill(edit, "nickname", "Renamed", "coursename", "Physics");
        nextButton(edit).performClick();
        // The stored sendmail value is shown as the yes answer.
        assertEquals(edit.getString(R.string.answer_yes), rows(edit).get("sendmail"));
        nextButton(edit).performClick();
        Button save = nextButton(edit);
        assertEquals(edit.getString(R.string.save), save.getText().toString());
        save.performClick();
        waitFor(edit::isFinishing);
        // Pausing and resuming makes the profile reload its data.
        meCtl.pause().resume();
        waitFor(() -> "Renamed".equals(((TextView) me.findViewById(R.id.txtViewName)).getText().toString()));
        assertEquals("Physics", SFConfigure.getInstance().user.getCoursename());

        // a new picture from the camera goes up to the server, which serves it
        click(me, R.id.imgViewUser);
        // Entry 0 takes a photo; the camera intent carries the file path where the picture must be
        // written.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadowOf(me).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        photo.getParentFile().mkdirs();
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), jpeg);
        // A successful result uploads the file; polling the server's picture URL until it returns
        // the same seven bytes shows that the upload finished.
        shadowOf(me).receiveResult(camera, Activity.RESULT_OK, null);
        String picture = TestServer.get().domain() + "/profilepic/" + u[0] + ".jpg";
        waitFor(() -> {
            try (InputStream in = new URL(picture).openStream()) { return Arrays.equals(jpeg, in.readAllBytes()); }
            catch (IOException e) { return false; }
        });

        // a picture from a provider with no file path is refused with a message
        click(me, R.id.imgViewUser);
        // Entry 1 picks from the gallery; a content URI with no file path ends in the
        // update-failed toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(me).getNextStartedActivityForResult().intent;
        shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://docs.example/image/1")));
        assertEquals(me.getString(R.string.info_update_fail), ShadowToast.getTextOfLatestToast());

        click(me, R.id.btnRight2);
        // Confirming the logout closes the profile, logs the user out, empties the stored session,
        // and makes the drawer open the login screen again.
        press(dialogSaying(me, R.string.confirm_logout), DialogInterface.BUTTON_POSITIVE);
        waitFor(me::isFinishing);
        assertFalse(SFConfigure.isUserLogin());
        assertEquals("", me.getSharedPreferences("SFPF", 0).getString("sessionIdKey", null));
        next(hubRow(15), LoginActivity.class);
    }
}
