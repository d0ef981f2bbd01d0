/*
 * Exercises the com.bj helper library under Robolectric: HTTP fetching through CodeUtils against a
 * loopback HttpServer, language-key mapping in LanguageUtils, conversion of iOS string tables and
 * image folders, the time-window checks in com.bj.Test, and the Android unit, resource, bitmap,
 * recycle and widget helpers. Each test builds its own fixtures from the local server, the tmp
 * folder and Robolectric's application. Anything global that a test changes, such as the static
 * HTTP driver setting or the JVM default locale, is put back in a finally block so later tests see
 * the usual state.
 */
package com.bj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.bj.android.AnimateFirstDisplayListener;
import com.bj.android.MarqueeTextView;
import com.bj.exception.DownloadException;
import com.bj.utls.CodeUtils;
import com.bj.utls.DateHelper;
import com.bj.utls.LanguageUtils;
import com.bj.utls.UiUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Jobs 43-47: the com.bj library's HTTP, language, iOS conversion, time-window and Android helpers. */
@RunWith(RobolectricTestRunner.class)
public class LibraryToolsJobsTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the multipart
     * upload file, the .strings files and the image folders never leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A length of -1 tells HttpServer that no body follows, while 0 would mean a chunked body, so
     * the empty 404 reply really has no body. Closing the stream ends the exchange.
     */
    private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** A small local server: /echo tells what it got, /gz answers gzip when asked, /img is a 4x3 PNG. */
    private static HttpServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, which the test reads back from getAddress(); a
        // backlog of 0 means the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Replies with three lines: the method, the X-Token header and the raw body. A missing
        // header becomes the text "null" through string concatenation, so a GET with X-Token t1
        // and no body echoes "GET\nt1\n".
        server.createContext("/echo", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            reply(ex, 200, (ex.getRequestMethod() + "\n" + ex.getRequestHeaders().getFirst("X-Token") + "\n" + body)
                    .getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/gz", ex -> {
            // String.valueOf turns an absent header into "null", so the contains check below
            // cannot throw.
            String accept = String.valueOf(ex.getRequestHeaders().getFirst("Accept-Encoding"));
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // Closing the gzip stream writes its trailer, which must happen before toByteArray is
            // read.
            try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                gz.write("zipped 中文".getBytes(StandardCharsets.UTF_8));
            }
            // The compressed body is sent only when the client asks for gzip; otherwise the reply
            // is "plain". Getting "zipped 中文" back therefore shows that the client both asked for
            // gzip and decompressed the reply.
            if (accept.contains("gzip")) {
                ex.getResponseHeaders().add("Content-Encoding", "gzip");
                reply(ex, 200, zipped.toByteArray());
            } else {
                reply(ex, 200, "plain".getBytes(StandardCharsets.UTF_8));
            }
        });
        server.createContext("/img", ex -> {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A blank 4x3 ARGB image encoded as PNG; only its size is checked later.
            ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_ARGB), "png", png);
            reply(ex, 200, png.toByteArray());
        });
        server.createContext("/missing", ex -> reply(ex, 404, new byte[0]));
        // The server handles requests on its own threads until stop is called, which the test does
        // in a finally block.
        server.start();
        return server;
    }

    @Test
    public void httpGetPostMultipartGzipAndPrefs() throws Exception {
        HttpServer server = startServer();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            Map<String, String> headers = new HashMap<String, String>();
            headers.put("X-Token", "t1");
            // With null params and a header map, getUrl sends a GET; the echo shows that the
            // header arrived and that the body was empty.
            assertEquals("GET\nt1\n", CodeUtils.getUrl(base + "/echo", null, headers, 3000, 3000));
            Map<String, String> params = new HashMap<String, String>();
            params.put("q", "a b&中");
            // With params and the default driver the request becomes a form POST. The space
            // becomes '+', '&' becomes %26, and 中 becomes its three UTF-8 bytes percent-encoded.
            // The second line reads "null" because this overload sent no X-Token.
            assertEquals("POST\nnull\nq=a+b%26%E4%B8%AD", CodeUtils.getUrl(base + "/echo", params, 3000, 3000));

            File photo = tmp.newFile("photo.txt");
            FileUtils.writeStringToFile(photo, "file body", "utf-8");
            Map<String, File> files = new HashMap<String, File>();
            files.put("photo", photo);
            // The multipart body carries a random boundary, so only its parts are checked: the
            // file part with its name and filename, the file text, and the q field with its raw,
            // unencoded value.
            String multipart = CodeUtils.getUrlByHttpClient(base + "/echo", params, null, files, "utf-8", 3000, 3000);
            assertTrue(multipart, multipart.startsWith("POST\n")
                    && multipart.contains("name=\"photo\"; filename=\"photo.txt\"") && multipart.contains("file body")
                    && multipart.contains("name=\"q\"") && multipart.contains("a b&中"));

            assertEquals("zipped 中文", CodeUtils.getUrl(base + "/gz", 3000, 3000));
            // Under the default driver a 404 yields an empty string rather than an exception; the
            // HttpURLConnection branch below expects a DownloadException instead.
            assertEquals("", CodeUtils.getUrl(base + "/missing", 3000, 3000));

            // GET_HTML_DRIVE is static, so it is switched only inside this try and set back to
            // HttpClient in finally; the other tests assume HttpClient.
            CodeUtils.GET_HTML_DRIVE = CodeUtils.HTML_DRIVE.HttpURLConnection;
            try {
                // Under this driver the expected text has the echoed lines joined with no line
                // breaks and the form value arriving as q=a b&中.
                assertEquals("POSTnullq=a b&中", CodeUtils.getUrl(base + "/echo", params, 3000, 3000));
                CodeUtils.getUrl(base + "/missing", 3000, 3000);
                // fail() is reached only when the 404 did not throw. The empty catch is the
                // passing path.
                fail();
            } catch (DownloadException expected) {
            } finally {
                CodeUtils.GET_HTML_DRIVE = CodeUtils.HTML_DRIVE.HttpClient;
            }

            // The PNG served by /img must decode to a bitmap of the same 4x3 size.
            Bitmap bitmap = CodeUtils.getBitmapByUrl(base + "/img");
            assertEquals(4, bitmap.getWidth());
            assertEquals(3, bitmap.getHeight());
        } finally {
            // stop(0) shuts down at once without waiting for open exchanges.
            server.stop(0);
        }

        int closedPort;
        // Binding and then closing a socket yields a loopback port with no listener, so connecting
        // to it is refused quickly instead of timing out.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        try {
            CodeUtils.getUrl("http://127.0.0.1:" + closedPort + "/", 2000, 2000);
            fail();
        } catch (DownloadException e) {
            // The refusal must surface as a DownloadException whose cause is the original
            // ConnectException.
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof ConnectException);
        }
        try {
            CodeUtils.getBitmapByUrl("http://127.0.0.1:" + closedPort + "/img", 2000, 2000);
            fail();
        } catch (DownloadException e) {
            // The bitmap overload that takes timeouts reports the same failure with the fixed
            // message "Download Error".
            assertEquals("Download Error", e.getMessage());
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // An ArrayList round-trips through preferences to an equal list, and a key that was never
        // stored reads back as null.
        CodeUtils.putSerializable(sp, "cities", new ArrayList<String>(Arrays.asList("Macau", "Taipa")));
        assertEquals(Arrays.asList("Macau", "Taipa"), CodeUtils.getSerializable(sp, "cities"));
        assertNull(CodeUtils.getSerializable(sp, "nothing"));
    }

    @Test
    public void languageKeysAndLocales() {
        Application app = RuntimeEnvironment.getApplication();
        // changeAppLanguage changes the JVM-wide default locale, so the locale is saved here and
        // restored in finally.
        Locale before = Locale.getDefault();
        try {
            // Each inner pair is a language key and whether it is enabled. The expectations show
            // that zh-TW and zh-HK map to tc, zh-CN and zh-SG map to sc, and pt-PT maps to en
            // because pt is disabled. France and a null locale also fall back to en.
            LanguageUtils.initLanguage(new Object[]{new Object[]{"sc", true}, new Object[]{"tc", true},
                    new Object[]{"pt", false}, new Object[]{"en", true}}, "en", "sc");
            assertEquals("tc", LanguageUtils.getKeyByLocale(Locale.TAIWAN));
            assertEquals("tc", LanguageUtils.getKeyByLocale(new Locale("zh", "HK")));
            assertEquals("sc", LanguageUtils.getKeyByLocale(Locale.SIMPLIFIED_CHINESE));
            assertEquals("sc", LanguageUtils.getKeyByLocale(new Locale("zh", "SG")));
            assertEquals("en", LanguageUtils.getKeyByLocale(Locale.UK));
            assertEquals("en", LanguageUtils.getKeyByLocale(new Locale("pt", "PT")));
            assertEquals("en", LanguageUtils.getKeyByLocale(Locale.FRANCE));
            assertEquals("en", LanguageUtils.getKeyByLocale(null));
            assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtils.getLanguageByKey("tc"));
            // A disabled key maps to English, just as an unknown locale maps to the en key above.
            assertEquals(Locale.ENGLISH, LanguageUtils.getLanguageByKey("pt"));

            // No key has been stored yet, so the stored key is null and the content language is
            // English; after setLanguageKey("tc") both follow the stored key.
            assertNull(LanguageUtils.getLanguageKey(app));
            assertEquals(Locale.ENGLISH, LanguageUtils.getLanguageByContent(app));
            LanguageUtils.setLanguageKey(app, "tc");
            assertEquals("tc", LanguageUtils.getLanguageKey(app));
            assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtils.getLanguageByContent(app));

            // One call updates three places: the JVM default locale, the resources configuration
            // and the static LanguageKey.
            LanguageUtils.changeAppLanguage("sc", app);
            assertEquals(Locale.SIMPLIFIED_CHINESE, Locale.getDefault());
            assertEquals(Locale.SIMPLIFIED_CHINESE, app.getResources().getConfiguration().locale);
            assertEquals("sc", LanguageUtils.LanguageKey);

            // In this overload the number picks the default by position, so index 1 makes tc the
            // default, and the unknown key xx then maps to Traditional Chinese.
            LanguageUtils.initLanguage(new Object[]{new Object[]{"sc", true}, new Object[]{"tc", true}}, 1);
            assertEquals("tc", LanguageUtils.defaultLanguage);
            assertEquals(Locale.TRADITIONAL_CHINESE, LanguageUtils.getLanguageByKey("xx"));
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void iosStringsAndImagesToAndroid() throws Exception {
        File strings = tmp.newFile("zh-Hant.strings");
        // The block comment and the blank line produce no output; each entry becomes a newline
        // followed by a string element, in file order.
        FileUtils.writeStringToFile(strings, "/* greetings */\n\"hello\" = \"你好\";\n\n\"bye\" = \"再見\";\n", "utf-8");
        String entries = "\n<string name=\"hello\">你好</string>\n<string name=\"bye\">再見</string>";
        // The three converters in com.bj.Test, UiUtils and CodeUtils must give identical output
        // for the same input.
        assertEquals(entries, com.bj.Test.iosStringToAndroid(strings.getPath()));
        File plain = tmp.newFile("plain.strings");
        FileUtils.writeStringToFile(plain, "\"hello\" = \"你好\";\n\"bye\" = \"再見\";\n", "utf-8");
        assertEquals(entries, UiUtils.iosStringToAndroid(plain.getPath()));
        assertEquals(entries, CodeUtils.iosStringToAndroid(plain.getPath()));
        File mixed = tmp.newFile("mixed.strings");
        // A value that itself contains '=' must come through whole as a=b, for each of the three
        // converters.
        FileUtils.writeStringToFile(mixed, "/* links */\n\"link\" = \"a=b\";\n", "utf-8");
        for (String got : new String[]{com.bj.Test.iosStringToAndroid(mixed.getPath()),
                UiUtils.iosStringToAndroid(mixed.getPath()), CodeUtils.iosStringToAndroid(mixed.getPath())}) {
            assertEquals("\n<string name=\"link\">a=b</string>", got);
        }

        // Each capital letter becomes '_' plus its lower case and '@' becomes '_', so iconBack@2x
        // becomes icon_back_2x; in x.PNG each capital of the extension is treated the same way,
        // giving x._p_n_g.
        assertEquals("icon_back_2x", UiUtils.sb("iconBack@2x"));
        assertEquals("x._p_n_g", UiUtils.sb("x.PNG"));
        for (String tool : new String[]{"ui", "code"}) {
            // Each tool gets its own fresh folder, so the two sets of outputs cannot mix.
            File dir = tmp.newFolder(tool);
            FileUtils.writeStringToFile(new File(dir, "iconBack@2x.png"), "png", "utf-8");
            FileUtils.writeStringToFile(new File(dir, "btn-ok.png"), "png", "utf-8");
            // The subfolder must not show up in the android output, which is expected to hold only
            // the two renamed images.
            new File(dir, "sub").mkdir();
            if (tool.equals("ui")) {
                UiUtils.iosImageToAndroid(dir.getPath());
                UiUtils.createImageBG(new File(dir, "btn-ok.png").getPath());
            } else {
                CodeUtils.iosImageToAndroid(dir.getPath());
                CodeUtils.createImageBG(new File(dir, "btn-ok.png").getPath());
            }
            String[] converted = new File(dir, "android").list();
            // File.list gives no fixed order, so the names are sorted before they are compared.
            Arrays.sort(converted);
            // The hyphen in btn-ok becomes an underscore in the android copy, and iconBack@2x is
            // renamed the same way as sb above.
            assertArrayEquals(new String[]{"btn_ok.png", "icon_back_2x.png"}, converted);
            // createImageBG writes two XML files beside the image, named from its base name with
            // the hyphen kept: a layer-list that stacks the image over @color/bg, and a selector
            // that uses that layer-list for the pressed and focused states.
            assertEquals("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
                    + "<layer-list xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                    + "    <item android:drawable=\"@drawable/btn-ok\"  />\n"
                    + "    <item android:drawable=\"@color/bg\" />\n"
                    + "</layer-list>", FileUtils.readFileToString(new File(dir, "btn-ok_preessed.xml"), "utf-8"));
            assertEquals("<selector xmlns:android=\"http://schemas.android.com/apk/res/android\">\n"
                    + "    <item android:drawable=\"@drawable/btn-ok_preessed\" android:state_pressed=\"true\"/>\n"
                    + "    <item android:drawable=\"@drawable/btn-ok_preessed\" android:state_focused=\"true\"/>\n"
                    + "    <item android:drawable=\"@drawable/btn-ok\"/>\n"
                    + "</selector>", FileUtils.readFileToString(new File(dir, "btn-ok_xml.xml"), "utf-8"));
        }
    }

    private static Date at(String text) {
        // Parses a full date and time in the one pattern that every window test uses.
        return DateHelper.parseDate(text, "yyyy/MM/dd HH:mm:ss");
    }

    @Test
    public void timeWindowChecks() {
        // Both ends of the common window count: exactly 08:00:00 and 18:00:00 pass, while one
        // second outside either end fails.
        assertTrue(com.bj.Test.commonCheckInDate(at("2030/03/02 08:00:00"), "08:00:00", "18:00:00"));
        assertTrue(com.bj.Test.commonCheckInDate(at("2030/03/02 18:00:00"), "08:00:00", "18:00:00"));
        assertFalse(com.bj.Test.commonCheckInDate(at("2030/03/02 18:00:01"), "08:00:00", "18:00:00"));
        assertFalse(com.bj.Test.commonCheckInDate(at("2030/03/02 07:59:59"), "08:00:00", "18:00:00"));

        // The special window runs from its start for the given number of hours. With 22:00 and 4
        // hours, 23:59 on the same day passes and 21:59 fails.
        assertTrue(com.bj.Test.specialCheckInDate(at("2030/03/02 22:00:00"), "22:00", 4));
        assertTrue(com.bj.Test.specialCheckInDate(at("2030/03/02 23:59:00"), "22:00", 4));
        assertFalse(com.bj.Test.specialCheckInDate(at("2030/03/02 21:59:00"), "22:00", 4));
        // With 10:00 and 3 hours the window ends at 13:00; 12:30 passes but 13:00 fails, so the
        // end is excluded.
        assertTrue(com.bj.Test.specialCheckInDate(at("2030/03/02 12:30:00"), "10:00", 3));
        assertFalse(com.bj.Test.specialCheckInDate(at("2030/03/02 13:00:00"), "10:00", 3));

        // Special period 1 to 10 July of any year: 20:00 for 6 hours; otherwise 09:00-18:00.
        String[] rule = {"2024/07/01", "2024/07/10", "20:00", "6", "09:00:00", "18:00:00"};
        // The year of the rule dates is ignored: 2030/07/05 falls within 1 to 10 July. On such a
        // day 21:00 lies inside the 20:00-plus-6-hours window, and 10:00 fails because the special
        // window replaces the common one.
        assertTrue(check(at("2030/07/05 21:00:00"), rule));
        assertFalse(check(at("2030/07/05 10:00:00"), rule));
        // Outside the period the common 09:00 to 18:00 hours apply, both in August and on 11 July.
        assertTrue(check(at("2030/08/05 10:00:00"), rule));
        assertFalse(check(at("2030/08/05 21:00:00"), rule));
        assertTrue(check(at("2030/07/11 10:00:00"), rule));
        assertFalse(check(at("2030/07/11 19:00:00"), rule));
        // With an empty start date no special period applies, so 10:00 on 5 July passes under the
        // common hours.
        assertTrue(com.bj.Test.checkInDate(at("2030/07/05 10:00:00"), "", "2024/07/10", "20:00", "6", "09:00:00", "18:00:00"));
        // With the hour count null, 21:00 on 5 July is not accepted.
        assertFalse(com.bj.Test.checkInDate(at("2030/07/05 21:00:00"), "2024/07/01", "2024/07/10", "20:00", null, "09:00:00", "18:00:00"));
        // A null date must not throw; its result is not checked.
        com.bj.Test.checkInDate(null, "2024/07/01", "2024/07/10", "20:00", "6", "09:00:00", "18:00:00");
    }

    private static boolean check(Date date, String[] r) {
        // The rule array holds, in order, start date, end date, special start time, special hours,
        // common start and common end.
        return com.bj.Test.checkInDate(date, r[0], r[1], r[2], r[3], r[4], r[5]);
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void resourceBitmapUnitAndDistanceHelpersAndWidgets() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        assertEquals(15, CodeUtils.getPxByDip(app, 10));
        assertEquals(16, CodeUtils.getPxByDip(app, 10.4f));
        assertEquals(10, CodeUtils.getDipByPx(app, 15));
        assertTrue(CodeUtils.getTagHeight(app) > 0);
        assertTrue(CodeUtils.isConnecting(app));
        // Identifiers are looked up by name in the app package and must equal the generated R
        // constants; an unknown name gives 0.
        assertEquals(sources.main.R.drawable.gaes_46, CodeUtils.getDrawableIdentifier(app, "gaes_46"));
        assertEquals(sources.main.R.string.app_name, CodeUtils.getStringIdentifier(app, "app_name"));
        assertEquals(0, CodeUtils.getStringIdentifier(app, "no_such_string"));

        // The framework's own raw resource serves as sample text; the expected reading is the raw
        // bytes as UTF-8 with every newline removed.
        int raw = res.getIdentifier("fallback_categories", "raw", "android");
        byte[] rawBytes = res.openRawResource(raw).readAllBytes();
        String text = CodeUtils.readResources(res, raw, "utf-8").toString();
        assertEquals(new String(rawBytes, StandardCharsets.UTF_8).replace("\n", ""), text);
        assertEquals(text, CodeUtils.getStringBufferByResources(res, raw, "utf-8").toString());
        File copy = new File(app.getFilesDir(), "copy.db");
        // The copy must be byte for byte the same as the raw resource.
        CodeUtils.copyResourcesToDB(app, raw, copy.getPath());
        assertArrayEquals(rawBytes, Files.readAllBytes(copy.toPath()));
        // The later copy overwrites the earlier one, so the file ends up holding only the three
        // new bytes.
        CodeUtils.copyInputStreamToFile(new ByteArrayInputStream(new byte[]{1, 2, 3}), copy);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(copy.toPath()));

        Bitmap icon = CodeUtils.getBitmapByResources(res, sources.main.R.drawable.gaes_46);
        assertTrue(icon.getWidth() > 0 && icon.getHeight() > 0);
        // createPhoto scales to exactly the size requested, whatever the source's aspect ratio,
        // and createFramedPhoto turns a 400x200 source into the requested 100x100.
        Bitmap stretched = CodeUtils.createPhoto(20, 10, icon);
        assertEquals(20, stretched.getWidth());
        assertEquals(10, stretched.getHeight());
        Bitmap framed = CodeUtils.createFramedPhoto(100, 100, Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888));
        assertEquals(100, framed.getWidth());
        assertEquals(100, framed.getHeight());

        CodeUtils.recycle(stretched);
        assertTrue(stretched.isRecycled());
        ImageView image = new ImageView(app);
        Bitmap shown = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        image.setImageDrawable(new BitmapDrawable(res, shown));
        // Recycling an ImageView clears its drawable and recycles the bitmap behind it; for a View
        // the same happens to a bitmap background.
        CodeUtils.recycle(image);
        assertNull(image.getDrawable());
        assertTrue(shown.isRecycled());
        View view = new View(app);
        Bitmap back = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        view.setBackground(new BitmapDrawable(res, back));
        CodeUtils.recycle(view);
        assertNull(view.getBackground());
        assertTrue(back.isRecycled());
        view.setBackgroundColor(0xffff0000);
        // A plain colour background is left in place, since it has no bitmap to recycle.
        CodeUtils.recycle(view);
        assertNotNull(view.getBackground());
        List<Bitmap> bitmaps = new ArrayList<Bitmap>(Collections.singletonList(framed));
        // The list form recycles each bitmap and empties the list.
        CodeUtils.recycle(bitmaps);
        assertTrue(bitmaps.isEmpty() && framed.isRecycled());

        // Coordinates are in millionths of a degree, so 1000000 is one degree. One degree at the
        // origin is about 111319.5 m, which is 6378137 m times π/180; identical points give
        // exactly 0.
        assertEquals(111319.5, CodeUtils.getDistance(0, 0, 0, 1000000), 1);
        assertEquals(0, CodeUtils.getDistance(22198745, 113543873, 22198745, 113543873), 0);

        MarqueeTextView marquee = new MarqueeTextView(app, Robolectric.buildAttributeSet().build());
        marquee.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // The marquee view reports itself focused, although hasFocus shows that it never really
        // got focus.
        assertTrue(marquee.isFocused());
        assertFalse(marquee.hasFocus());

        AnimateFirstDisplayListener listener = new AnimateFirstDisplayListener();
        ImageView target = new ImageView(app);
        // A null bitmap starts no animation.
        listener.onLoadingComplete("http://img/none", target, null);
        assertNull(target.getAnimation());
        // The first completed load of a URL fades in with a 500 ms AlphaAnimation.
        listener.onLoadingComplete("http://img/a", target, icon);
        assertTrue(target.getAnimation() instanceof AlphaAnimation);
        assertEquals(500, target.getAnimation().getDuration());
        // Clearing the animation lets the next null check reflect only the following call.
        target.clearAnimation();
        // The same listener given the same URL again does not animate.
        listener.onLoadingComplete("http://img/a", target, icon);
        assertNull(target.getAnimation());
        // A fresh listener animates a URL that has not yet come through it with a bitmap.
        new AnimateFirstDisplayListener().onLoadingComplete("http://img/none", target, icon);
        assertNotNull(target.getAnimation());
    }
}
