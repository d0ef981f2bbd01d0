/*
 * Robolectric tests of the com.bj library, each building its own data and asserting results. Two
 * annotation-driven SQLite mappers are covered: BJSQLiteOpenHelper with
 * @DatabaseTable/@DatabaseField, and BasisService with @DBTable/@DBField, using separate files
 * notes.db and memos.db. The other tests cover JSON↔bean and JSON↔map conversion, reflective
 * sorting by a named property, page-window arithmetic, a non-repeating Random, and the
 * ValidateUtils/CodeUtils checks and converters.
 */
package com.bj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bj.database.BJSQLiteOpenHelper;
import com.bj.database.DAOUtils;
import com.bj.database.DatabaseField;
import com.bj.database.DatabaseTable;
import com.bj.db.BasisService;
import com.bj.db.DBField;
import com.bj.db.DBTable;
import com.bj.json.JsonField;
import com.bj.json.JsonTools;
import com.bj.json.JsonUtils;
import com.bj.sort.MyObject;
import com.bj.sort.PropertyComparator;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.bj.utls.PageList;
import com.bj.utls.Random;
import com.bj.utls.ValidateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 36-42: the com.bj library's data jobs (SQLite mapping, JSON, sorting, paging, random, checks). */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {

    @DatabaseTable(name = "note")
    public static class Note {
        @DatabaseField(name = "_id", primaryKey = true, fieldType = DatabaseField.INTEGER_LONG)
        public long id;
        @DatabaseField(name = "title", fieldType = DatabaseField.TEXT)
        public String title;
        @DatabaseField(name = "star_count", fieldType = DatabaseField.INTEGER_INT)
        public int stars;
        @DatabaseField(name = "made", fieldType = DatabaseField.DATE)
        public Date made;
    }

    /**
     * Version 1 never changes in the test, so onUpgrade has nothing to do.
     */
    static class NoteDb extends BJSQLiteOpenHelper {
        NoteDb(Context context) {
            super(context, "notes.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Without AUTOINCREMENT, SQLite still hands out rowids 1, 2, … to new rows, and the
            // test expects save to write that key back into id.
            db.execSQL("CREATE TABLE note (_id INTEGER PRIMARY KEY, title TEXT, star_count INTEGER, made INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Test
    public void annotatedClassSavedFoundUpdatedDeletedAndCounted() {
        NoteDb db = new NoteDb(RuntimeEnvironment.getApplication());
        Note a = new Note();
        a.title = "first";
        a.stars = 3;
        a.made = new Date(1700000000000L);
        // save returns 1 for the inserted row and sets a.id to 1; b is saved second and so gets 2.
        assertEquals(1, db.save(a));
        assertEquals(1, a.id);
        Note b = new Note();
        b.title = "second";
        // b keeps stars at 0 and made at null, so reading it back checks how a null date is
        // mapped.
        db.save(b);
        assertEquals(2, b.id);

        Note found = db.findById(Note.class, 1L);
        assertEquals("first", found.title);
        assertEquals(3, found.stars);
        assertEquals(a.made, found.made);
        // An id with no row yields null, not an exception.
        assertNull(db.findById(Note.class, 9L));
        // Rows come back in insertion order here, so index 1 is b, whose date stayed null.
        assertNull(db.findList(Note.class).get(1).made);

        found.stars = 5;
        assertEquals(1, db.update(found));
        // The where clause is raw SQL, so it names the column star_count, not the field stars.
        assertEquals("first", db.findByWhere(Note.class, "star_count = 5").title);
        assertEquals(1, db.findListByWhere(Note.class, "star_count > 4").size());
        assertEquals(2, db.findCount(Note.class));
        assertEquals(1, DAOUtils.findCountBySql(db.getReadableDatabase(), "SELECT count(1) FROM note WHERE title = 'second'"));

        assertEquals(1, db.delete(Note.class, 1L));
        // A second delete of the same id returns 0 rows, not an error.
        assertEquals(0, db.delete(Note.class, 1L));
        assertEquals(1, db.findCount(Note.class));
        // Only b is left, so deleteAll reports 1.
        assertEquals(1, db.deleteAll(Note.class));
        assertEquals(0, DAOUtils.findList(db.getReadableDatabase(), Note.class).size());
        db.close();
    }

    /**
     * Boxed Long and Double let absent values read back as null; the boolean done is held in an
     * INTEGER column.
     */
    @DBTable(name = "memo")
    public static class Memo {
        @DBField(name = "ID", type = DBField.Type.INTEGER, primaryKey = true)
        public Long id;
        @DBField(name = "BODY", type = DBField.Type.TEXT)
        public String body;
        @DBField(name = "DUE", type = DBField.Type.DATE)
        public Date due;
        @DBField(name = "DONE", type = DBField.Type.INTEGER)
        public boolean done;
        @DBField(name = "PRICE", type = DBField.Type.DOUBLE)
        public Double price;
    }

    @Test
    public void basisServiceSavesFindsUpdatesAndDeletes() {
        SQLiteOpenHelper helper = new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "memos.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Here the table is made by a plain SQLiteOpenHelper, which BasisService then
                // receives along with the entity class.
                db.execSQL("CREATE TABLE memo (ID INTEGER PRIMARY KEY AUTOINCREMENT, BODY TEXT, DUE INTEGER, DONE INTEGER, PRICE REAL)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        BasisService<Memo> service = new BasisService<Memo>(RuntimeEnvironment.getApplication(), helper, Memo.class);
        Memo m = new Memo();
        m.body = "buy milk";
        m.due = new Date(1700000000000L);
        m.price = 2.5;
        service.save(m);
        // As with Note, save writes the generated key into the boxed id.
        assertEquals(Long.valueOf(1), m.id);
        Memo n = new Memo();
        n.body = "call";
        service.save(n);
        assertEquals(Long.valueOf(2), n.id);

        Memo found = service.findById(1L);
        assertEquals("buy milk", found.body);
        assertEquals(m.due, found.due);
        assertEquals(2.5, found.price, 0);
        assertFalse(found.done);
        // n never set a price, and the boxed Double lets the missing value come back as null, not
        // 0.
        assertNull(service.findById(2L).price);
        assertNull(service.findById(7L));

        found.done = true;
        found.body = "bought milk";
        service.update(found);
        // Only BODY and DONE are selected, so just those fields are filled and id stays null.
        Memo again = service.findAllBySql("SELECT BODY, DONE FROM memo WHERE DONE = 1").get(0);
        assertEquals("bought milk", again.body);
        assertTrue(again.done);
        assertNull(again.id);
        assertEquals(2, service.findAll().size());

        // Removing memo 1 leaves only "call"; the no-argument delete then empties the table.
        service.delete(1L);
        assertEquals("call", service.findAll().get(0).body);
        service.delete();
        assertEquals(0, service.findAll().size());
        service.close();
    }

    /**
     * JsonField names differ from the field names (user_name → name), so mapping goes by
     * annotation, not by field name.
     */
    public static class Person {
        @JsonField(name = "user_name")
        public String name;
        @JsonField(name = "birthday")
        public Date birthday;
        @JsonField(name = "age")
        public Integer age;

        public String getName() {
            return name;
        }

        public Date getBirthday() {
            return birthday;
        }

        public Integer getAge() {
            return age;
        }
    }

    @Test
    public void jsonArraysToBeansAndBackAndToMaps() throws Exception {
        // Three rows: well-formed values, unusable ones (empty name, all-zero date, non-numeric
        // age), and one with no age key.
        JSONArray in = new JSONArray("[{\"user_name\":\"Ann\",\"birthday\":\"2001-3-5\",\"age\":\"23\"},"
                + "{\"user_name\":\"\",\"birthday\":\"0000-00-00 00:00:00\",\"age\":\"x\"},"
                + "{\"user_name\":\"Bo\",\"birthday\":\"2002-04-06 07:08:09\"}]");
        List<Person> people = JsonUtils.getListByJSONArray(in, Person.class);
        assertEquals(3, people.size());
        assertEquals("Ann", people.get(0).name);
        // "2001-3-5" is accepted with single-digit month and day and equals 2001-03-05.
        assertEquals(DateHelper.parseDate("2001-03-05", "yyyy-MM-dd"), people.get(0).birthday);
        assertEquals(Integer.valueOf(23), people.get(0).age);
        // The empty name, the zero date and the non-numeric age each map to null, with no
        // exception.
        assertNull(people.get(1).name);
        assertNull(people.get(1).birthday);
        assertNull(people.get(1).age);
        assertEquals("2002-04-06 07:08:09", DateHelper.formatDate(people.get(2).birthday));
        assertNull(people.get(2).age);

        // On the way back out, null name and date are written as "" and "0000-00-00 00:00:00", and
        // dates use the yyyy-MM-dd HH:mm:ss form.
        JSONArray out = JsonUtils.getJSONArrayByList(people);
        assertEquals("Ann", out.getJSONObject(0).getString("user_name"));
        assertEquals("2001-03-05 00:00:00", out.getJSONObject(0).getString("birthday"));
        assertEquals(23, out.getJSONObject(0).getInt("age"));
        assertEquals("", out.getJSONObject(1).getString("user_name"));
        assertEquals("0000-00-00 00:00:00", out.getJSONObject(1).getString("birthday"));
        // Round trip: the age written as a JSON number parses back to 23.
        assertEquals(Integer.valueOf(23), ((Person) JsonUtils.getListByJSONArray(out, Person.class).get(0)).age);
        assertEquals(0, JsonUtils.getJSONArrayByList(new ArrayList()).length());

        JSONArray rows = new JSONArray("[{\"a\":1,\"b\":null},{\"a\":\"x\"}]");
        // JsonUtils keeps a JSON null as a null map value, while JsonTools leaves such keys out;
        // keys missing from a row are left out by both.
        assertEquals("[{a=1, b=null}, {a=x}]", JsonUtils.getListByJSONArray(rows, new String[]{"a", "b"}).toString());
        assertEquals("[{a=1}, {a=x}]", JsonTools.getListByJSONArray(rows, new String[]{"a", "b"}).toString());
        List<Map> mine = new ArrayList<Map>(JsonTools.getListByJSONArray(rows, new String[]{"a"}));
        // The three-argument overload appends to the given list: 2 existing maps + 2 new ones = 4.
        JsonTools.getListByJSONArray(rows, new String[]{"a"}, mine);
        assertEquals(4, mine.size());
        JSONObject o = new JSONObject("{\"list\":[1],\"empty\":[],\"n\":5}");
        // isEmptyJSONArray returns the array only when it is present and non-empty; an empty array
        // or a missing key gives null.
        assertEquals(1, JsonTools.isEmptyJSONArray(o, "list").length());
        assertNull(JsonTools.isEmptyJSONArray(o, "empty"));
        assertNull(JsonUtils.isEmptyJSONArray(o, "none"));
        // isEmptyString returns the number 5 as the string "5", and null for a missing key.
        assertEquals("5", JsonUtils.isEmptyString(o, "n"));
        assertNull(JsonUtils.isEmptyString(o, "none"));
    }

    @Test
    public void sortsByAProperty() {
        // o3's integer_arge is never set, and the expected order still puts it first.
        List<MyObject> list = new ArrayList<MyObject>();
        for (String name : new String[]{"o1", "o2", "o3", "o4"}) {
            list.add(new MyObject(name));
        }
        list.get(0).integer_arge = 4;
        list.get(1).integer_arge = 3;
        list.get(3).integer_arge = 2;
        list.get(0).double_arge = 4.3;
        list.get(1).double_arge = 4.01;
        list.get(2).double_arge = 4.2;
        list.get(3).double_arge = -1;
        Collections.sort(list, new PropertyComparator(MyObject.class, "integer_arge"));
        assertEquals("o3 o4 o2 o1", names(list));
        // Ascending doubles -1, 4.01, 4.2, 4.3 give o4 o2 o3 o1, so values compare as numbers, not
        // as text.
        Collections.sort(list, new PropertyComparator(MyObject.class, "double_arge"));
        assertEquals("o4 o2 o3 o1", names(list));
        Collections.sort(list, Collections.reverseOrder(new PropertyComparator(MyObject.class, "double_arge")));
        assertEquals("o1 o3 o2 o4", names(list));
    }

    /**
     * Joins the names with single spaces, with no space in front of the first one.
     */
    private static String names(List<MyObject> list) {
        StringBuilder sb = new StringBuilder();
        for (MyObject o : list) {
            sb.append(sb.length() == 0 ? "" : " ").append(o.name);
        }
        return sb.toString();
    }

    @Test
    public void pagesAList() {
        // 200 items / 10 per page = 20 pages. The window runs from 3 to 13 around page 8, and
        // neither end reaches 1 or 20, so header and footer are both true.
        PageList middle = new PageList(8, 10, 200);
        assertEquals(20, middle.pageCount);
        assertEquals(3, middle.start);
        assertEquals(13, middle.end);
        assertTrue(middle.header);
        assertTrue(middle.footer);
        assertEquals(9, middle.getNextPage());
        assertEquals(7, middle.getPreviousPage());

        // 25 items at 10 per page gives 3 pages. The window 1–3 covers them all, so there is no
        // header or footer, and page 3 being last keeps the next page at 3.
        PageList last = new PageList(Arrays.asList("u", "v", "w", "x", "y"), 3, 10, 25);
        assertEquals(5, last.size());
        assertEquals(3, last.pageCount);
        assertEquals(1, last.start);
        assertEquals(3, last.end);
        assertFalse(last.header);
        assertFalse(last.footer);
        assertEquals(3, last.getNextPage());
        assertEquals(2, last.getPreviousPage());

        // With width 4 at page 19 of 20, the window would run past the last page, so end stops at
        // 20 and start is pulled back to 16.
        PageList nearEnd = new PageList(new ArrayList(), 19, 10, 200, 4);
        assertEquals(16, nearEnd.start);
        assertEquals(20, nearEnd.end);
        assertTrue(nearEnd.header);
        assertFalse(nearEnd.footer);

        // With zero items there is still one page, and the current page, start and end are all 1.
        PageList empty = new PageList(0, 0, 0);
        assertEquals(1, empty.pageCount);
        assertEquals(1, empty.currentPage);
        assertEquals(1, empty.start);
        assertEquals(1, empty.end);
        // validate clamps the page into 1..pageCount: 9 → 3 (for 25 items, 10 per page), -2 → 1,
        // and 2 stays 2.
        assertEquals(3, PageList.validate(9, 10, 25));
        assertEquals(1, PageList.validate(-2, 10, 25));
        assertEquals(2, PageList.validate(2, 10, 25));
    }

    @Test
    public void randomNumbersDoNotRepeatUntilAllAreUsed() {
        // Random(5) yields each of 0..4 exactly once per five calls, then starts a new round;
        // refresh(3) narrows the range to 0..2, and a bound of 0 throws IllegalArgumentException.
        Random random = new Random(5);
        for (int round = 0; round < 2; round++) {
            Set<Integer> seen = new HashSet<Integer>();
            for (int i = 0; i < 5; i++) {
                seen.add(random.nextInt());
            }
            assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)), seen);
        }
        random.refresh(3);
        Set<Integer> seen = new HashSet<Integer>();
        for (int i = 0; i < 3; i++) {
            seen.add(random.nextInt());
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2)), seen);
        try {
            new Random(0).nextInt();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void validatesAndConverts() {
        // An address needs a local part and a dotted domain, so "a@b" fails.
        assertTrue(ValidateUtils.isEmail("user88@21cn.com"));
        assertTrue(ValidateUtils.isEmail("a.b@qq.com.cn"));
        assertFalse(ValidateUtils.isEmail("@qq.com"));
        assertFalse(ValidateUtils.isEmail("a@b"));
        assertFalse(ValidateUtils.isEmail(" "));
        // Both isNumber implementations must agree: an optional leading minus, optional integer
        // digits, and digits after any dot. A trailing dot, plus sign, exponent, empty string or
        // null are all rejected.
        for (String n : new String[]{"12", "-1.5", ".5", "0"}) {
            assertTrue(n, ValidateUtils.isNumber(n) && CodeUtils.isNumber(n));
        }
        for (String n : new String[]{"1.", "+1", "1e5", "a", "", null}) {
            assertFalse(n, ValidateUtils.isNumber(n) || CodeUtils.isNumber(n));
        }

        // Whitespace-only counts as empty, but an array holding one "" does not; Long 0 counts as
        // empty, and isEmptyNull also treats " NULL " as empty.
        assertTrue(CodeUtils.isEmpty(" ") && CodeUtils.isEmpty((String) null) && CodeUtils.isNotEmpty("a"));
        assertTrue(CodeUtils.isEmpty(new String[0]) && CodeUtils.isNotEmpty(new String[]{""}));
        assertTrue(CodeUtils.isEmpty(Collections.emptyMap()) && CodeUtils.isNotEmpty(Arrays.asList(1)));
        assertTrue(CodeUtils.isEmpty(0L) && CodeUtils.isNotEmpty(3L) && CodeUtils.isEmpty((Long) null));
        assertTrue(CodeUtils.isEmptyNull(" NULL ") && !CodeUtils.isEmptyNull("x"));

        assertEquals(5, CodeUtils.toInt("5", 0));
        // The leading space is not trimmed, so parsing fails and the default -1 comes back;
        // likewise 70000 is beyond short range and gives the default 4.
        assertEquals(-1, CodeUtils.toInt(" 5", -1));
        assertEquals(Integer.valueOf(7), CodeUtils.toInteger(null, 7));
        assertEquals(9L, CodeUtils.toLong("9", 0L));
        assertEquals(1.5f, CodeUtils.toFloat("1.5", 0f), 0);
        assertEquals(Double.valueOf(2.0), CodeUtils.toDouble("x", Double.valueOf(2.0)));
        assertEquals(3, CodeUtils.toByte("3", (byte) 0));
        assertEquals(4, CodeUtils.toShort("70000", (short) 4));
        assertEquals("1,234.50", CodeUtils.formatNumber(1234.5, "#,##0.00"));
        // formatNumber accepts numeric strings as well as numbers; "3.14159" with "0.0" gives
        // "3.1".
        assertEquals("3.1", CodeUtils.formatNumber("3.14159", "0.0"));
        // firstLetterCapitalized also lowercases the rest, while getFunName only capitalises the
        // first letter.
        assertEquals("Hello", CodeUtils.firstLetterCapitalized("hELLO"));
        assertEquals("UserName", CodeUtils.getFunName("userName"));
        // &nbsp; decodes to a plain space.
        assertEquals("<a href=\"x\">'&' </a>",
                CodeUtils.htmlDecode("&lt;a href=&quot;x&quot;&gt;&apos;&amp;&apos;&nbsp;&lt;/a&gt;"));
        // Space becomes %20, & becomes %26, + is kept, and the non-ASCII character becomes its
        // UTF-8 bytes; decoding leaves + as +.
        assertEquals("a%20b+c%26%E4%B8%AD", CodeUtils.encodeURIComponent("a b+c&中"));
        assertEquals("a b+c&中", CodeUtils.decodeURIComponent("a%20b+c%26%E4%B8%AD"));
        // A %u-style escape is removed entirely, giving "ab".
        assertEquals("ab", CodeUtils.decodeURIComponent("a%u4E2Db"));
    }
}
