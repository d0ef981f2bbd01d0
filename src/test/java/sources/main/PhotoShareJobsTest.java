/*
 * Robolectric tests for the photo frame screen, editing a picture from the hub, the screen shown
 * after saving, and the share sheet for news, events, web pages and images. prepare() runs before
 * each test and resets the server, permissions and two static caches, so each test starts as a
 * fresh install. Other apps are imitated: picture() writes the photo a camera would leave, OneRow
 * answers gallery queries, and install() registers packages with given signing certificates. A
 * typical step clicks a view, takes the started intent, builds the target screen from it or writes
 * its output, then hands that screen's result back with receiveResult.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.bj.utls.CodeUtils;
import com.xinlan.imageeditlibrary.editimage.EditImageActivity;
import com.xinlan.imageeditlibrary.picchooser.SelectPictureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import sources.main.activity.CameraIndexActivity;
import sources.main.activity.EventDetailActivity;
import sources.main.activity.MainActivity;
import sources.main.activity.NewsDetailActivity;
import sources.main.activity.SaveToAlbumActivity;
import sources.main.activity.WebActivity;
import sources.main.global.SFDataUpdater;
import sources.main.entity.Event;
import sources.main.entity.GovNews;
import sources.main.entity.ImageFrame;
import sources.main.imageEdit.activity.StickerActivity;
import sources.main.share.ShareActivity;

/** Jobs 31, 32, 34 and 35: the photo frame, editing from the hub, after saving, sharing. */
@RunWith(RobolectricTestRunner.class)
public class PhotoShareJobsTest {
    /**
     * The application every test uses for preferences, broadcasts and the package manager.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Runs prepare() before each test.
        prepare();
    }

    /** The server up, INTERNET granted as at install, FileProvider's roots and the sticker cache forgotten. */
    static void prepare() throws Exception {
        TestServer.get();
        // INTERNET is granted in code because Robolectric does not grant manifest permissions by
        // itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        // FileProvider keeps its roots in a static map; each test has new storage folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reflection opens the private static field; once cleared, the next FileProvider lookup
        // reads its paths again for this test's folders.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The sticker lists are kept for the process; a new test is a new install whose first
        // sticker screen downloads the first pack again.
        Field stickers = SFDataUpdater.class.getDeclaredField("cacheCategories");
        // Clearing this list makes the sticker screen fetch its first pack from the server again.
        stickers.setAccessible(true);
        ((List<?>) stickers.get(null)).clear();
    }

    static void waitFor(BooleanSupplier done) {
        // Waits up to 20 seconds, idling the main looper before each check so answers posted from
        // other threads are handled.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            // Throws AssertionError, so a timeout shows up as a test failure.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static File picture(File f) throws Exception {
        // The parent folders are created first, so writing to a new storage path does not fail.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            // An 80 by 60 bitmap compressed as JPEG at quality 90 gives a real, decodable picture
            // file.
            Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** WeChat's public signing certificate, which the WeChat SDK checks before it talks to the app. */
    static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Registers a package with the shadow package manager, signed by the given hex certificates,
     * so the app's checks for installed apps find it; with no certificates the signatures array is
     * empty.
     */
    static void install(String pkg, String... certs) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[certs.length];
        // Each Signature is built from hex text.
        for (int i = 0; i < certs.length; i++) info.signatures[i] = new Signature(certs[i]);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static String toast() {
        // Null when no toast has been shown yet.
        return ShadowToast.getTextOfLatestToast();
    }

    static Intent started(Activity a) {
        // Waits because the start can come after background work; the intent is then taken from
        // the queue.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling right after the click runs the work the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Another app's content provider (the gallery, WhatsApp's whitelist): one row for any query. */
    public static class OneRow extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; tests set columns and row
         * before building it.
         */
        static String[] columns;
        static Object[] row;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query returns this one row, whatever its arguments; row must match columns in
            // length, or MatrixCursor.addRow throws IllegalArgumentException.
            MatrixCursor c = new MatrixCursor(columns);
            c.addRow(row);
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The other operations do nothing; the tests only query.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The hub, with the tutorial it opens on first run set aside. */
    private MainActivity hub() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears every queued start, so the tutorial does not come back from
        // getNextStartedActivity.
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    /** The hub's drawer row 16 opens the photo frames; they and the chooser appear. */
    private ActivityController<CameraIndexActivity> openPhotoFrame() {
        MainActivity main = hub();
        ListView menu = main.findViewById(R.id.fragment_menu).findViewById(R.id.listView);
        // Checks that row 16 is the photo frame entry, so a changed menu fails here rather than
        // opening another screen.
        assertEquals(main.getString(R.string.menu_photo_frame), menu.getAdapter().getItem(16));
        // Clicks position 16 with no view and an id of 16.
        menu.performItemClick(null, 16, 16);
        Intent open = started(main);
        assertEquals(CameraIndexActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<CameraIndexActivity> cc = Robolectric.buildActivity(CameraIndexActivity.class, open).setup();
        LinearLayout categs = cc.get().findViewById(R.id.horizontalLinearLayoutCateg);
        // Ready once the server's categories are shown and the camera-or-album chooser dialog is
        // up.
        waitFor(() -> categs.getChildCount() > 0 && ShadowAlertDialog.getLatestAlertDialog() != null);
        return cc;
    }

    /** Camera chosen in the chooser; the camera app writes its photo where asked. */
    private static void takePhoto(CameraIndexActivity cam) throws Exception {
        // Item 0 of the chooser is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent shot = shadowOf(cam).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
        // Writes a JPEG where the capture intent's EXTRA_OUTPUT points, as the camera app would.
        picture(new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // RESULT_OK with null data: the screen reads the photo from the file it asked for.
        shadowOf(cam).receiveResult(shot, Activity.RESULT_OK, null);
    }

    @Test
    public void job31PhotoFrame() throws Exception {
        CameraIndexActivity cam = openPhotoFrame().get();
        assertEquals(cam.getString(R.string.menu_photo_frame), ((TextView) cam.findViewById(R.id.txtViewTitle)).getText());
        LinearLayout frames = cam.findViewById(R.id.horizontalLinearLayout);
        LinearLayout categs = cam.findViewById(R.id.horizontalLinearLayoutCateg);
        // Two frames in three categories; the third category below filters down to one frame and
        // the first shows both again.
        assertEquals(2, frames.getChildCount());
        assertEquals(3, categs.getChildCount());
        assertEquals("節日", ((TextView) categs.getChildAt(2)).getText());
        categs.getChildAt(2).performClick();
        assertEquals(1, frames.getChildCount());
        categs.getChildAt(0).performClick();
        assertEquals(2, frames.getChildCount());
        // Saving stays off until there is a photo.
        assertFalse(cam.findViewById(R.id.btnSaveFile).isEnabled());

        takePhoto(cam);
        GestureImageView photo = cam.findViewById(R.id.gestureImageView);
        assertNotNull(photo.getDrawable());
        assertTrue(cam.findViewById(R.id.btnSaveFile).isEnabled());
        // Back with the unsaved photo asks first; "no" stays.
        cam.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(cam.getString(R.string.not_save_photo_back), shadowOf(ask).getMessage());
        // The negative button keeps the screen open with the photo.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(cam.isFinishing());

        click(cam, R.id.img_photo_frame);
        assertEquals(View.VISIBLE, cam.findViewById(R.id.rl_show_categ).getVisibility());
        View first = frames.getChildAt(0);
        // The first frame still carries its "new" badge before it is tapped.
        assertEquals(View.VISIBLE, first.findViewById(R.id.img_new).getVisibility());
        first.performClick();
        // The progress bar going invisible marks the frame image as loaded.
        waitFor(() -> cam.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertNotNull(((ImageView) cam.findViewById(R.id.image_frame)).getDrawable());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.img_new).getVisibility());
        frames.getChildAt(1).performClick(); // a second new frame: both stay seen
        waitFor(() -> cam.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        // Reads the frame list the screen keeps in the CAMERA_SHARE preferences; tapping both
        // frames set both badge flags to "false".
        ArrayList<ImageFrame> seen = (ArrayList<ImageFrame>) CodeUtils.getSerializable(app.getSharedPreferences("CAMERA_SHARE", 0), "imageFrameList");
        assertEquals("false false", seen.get(0).isShowThumbnail + " " + seen.get(1).isShowThumbnail);
        click(cam, R.id.btn_categ_ok);
        assertEquals(View.GONE, cam.findViewById(R.id.rl_show_categ).getVisibility());

        click(cam, R.id.right);
        // Two seconds of idling let the rotation finish; one tap on right turns the photo 90
        // degrees, checked within one degree.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(90f, photo.getController().getState().getRotation(), 1f);

        click(cam, R.id.btnSaveFile);
        // Saving starts SaveToAlbumActivity with the saved file's path in saveImg.
        Intent saved = started(cam);
        assertEquals(SaveToAlbumActivity.class.getName(), saved.getComponent().getClassName());
        File jpg = new File(saved.getStringExtra("saveImg"));
        assertTrue(jpg.length() > 0);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The latest broadcast carries the saved file's URI, which has the media scanner add it to
        // the album.
        assertEquals(Uri.fromFile(jpg), sent.get(sent.size() - 1).getData()); // the media scanner adds it to the album
        cam.onBackPressed();
        // Once the photo is saved, back closes the screen without asking.
        assertTrue(cam.isFinishing());
    }

    /** A tapped frame stays without its "new" badge while the server's count is unchanged; a new count brings the badges back. */
    @Test
    public void frameBadgesFollowTheCache() {
        // The test server's address, used to build the cached frames' image URLs.
        String host = TestServer.get().domain();
        // Two rounds: a cache of two frames, then a cache of one.
        for (int kept : new int[]{2, 1}) {
            ArrayList<ImageFrame> cache = new ArrayList<>();
            for (int i = 0; i < kept; i++) {
                ImageFrame f = new ImageFrame();
                f.ID = String.valueOf(65 + i);
                f.Image = host + "/files/frame" + (i + 1) + ".png";
                f.Category = i == 0 ? "校園" : "節日";
                // The first cached frame is marked seen and the second is not.
                f.isShowThumbnail = i == 0 ? "false" : "true";
                cache.add(f);
            }
            CodeUtils.putSerializable(app.getSharedPreferences("CAMERA_SHARE", 0), "imageFrameList", cache);
            CameraIndexActivity cam = Robolectric.buildActivity(CameraIndexActivity.class).setup().get();
            LinearLayout frames = cam.findViewById(R.id.horizontalLinearLayout);
            waitFor(() -> frames.getChildCount() > 0);
            // The server has two frames; a cache of two matches that count, so the seen first
            // frame stays unbadged, while a cache of one differs and the first badge returns.
            assertEquals(kept == 2 ? View.INVISIBLE : View.VISIBLE, frames.getChildAt(0).findViewById(R.id.img_new).getVisibility());
            // The second frame shows its badge in both rounds.
            assertEquals(View.VISIBLE, frames.getChildAt(1).findViewById(R.id.img_new).getVisibility());
        }
    }

    /** The camera's photo, as the camera app leaves it. */
    private static void shoot(CameraIndexActivity cam, byte[] photo) throws Exception {
        // This button starts the camera directly, without the chooser.
        click(cam, R.id.show_camera);
        Intent shot = shadowOf(cam).getNextStartedActivity();
        File out = new File(((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // With null a real JPEG is written; otherwise the given bytes, which need not be a
        // picture.
        if (photo == null) picture(out); else Files.write(out.toPath(), photo);
        shadowOf(cam).receiveResult(shot, Activity.RESULT_OK, null);
    }

    /** A picked picture without a path, a photo that is no picture and a save that cannot be written are told. */
    @Test
    public void photoFrameTellsWhatItCannotUseOrSave() throws Exception {
        // Invalid bytes now decode to null, as on a device, instead of a placeholder bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android decodes
        CameraIndexActivity cam = openPhotoFrame().get();
        // Item 1 of the chooser is the album.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(cam).getNextStartedActivity();
        OneRow.columns = new String[]{MediaStore.Images.Media.DATA};
        // The gallery row carries a null file path.
        OneRow.row = new Object[]{null};
        // Registers OneRow under the media authority, so the screen's lookup of the picked URI
        // reaches it.
        Robolectric.buildContentProvider(OneRow.class).create(MediaStore.AUTHORITY);
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertEquals(cam.getString(R.string.pictures_fail_to_load), toast());
        // Bytes that are not a picture leave saving off.
        shoot(cam, "no picture".getBytes());
        assertFalse(cam.findViewById(R.id.btnSaveFile).isEnabled());

        File folder = new File(Environment.getExternalStorageDirectory(), cam.getPackageName() + "/StudentBlog");
        // The folder is removed and a plain file takes its name, so saving cannot create it; both
        // steps must succeed.
        assertTrue(folder.delete() && folder.createNewFile()); // storage where the folder should be is taken
        shoot(cam, null);
        click(cam, R.id.btnSaveFile);
        waitFor(() -> cam.getString(R.string.save_to_album_fail).equals(toast()));
        // A failed save starts no screen.
        assertNull(shadowOf(cam).getNextStartedActivity());
    }

    @Test
    public void job32EditFromHub() throws Exception {
        MainActivity main = hub();
        click(main, R.id.btnMe);
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // The hub asks for its permissions with request code 1001 before opening the chooser.
        assertEquals(1001, ask.requestCode);
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // The zeros in the results array equal PERMISSION_GRANTED, so every permission counts as
        // granted.
        main.onRequestPermissionsResult(1001, ask.requestedPermissions, new int[ask.requestedPermissions.length]);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The picture must be in DCIM before the chooser screen is built, so it appears in the
        // list.
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "p.jpg"));
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectPictureActivity.class.getName(), pick.getComponent().getClassName());
        Activity chooser = Robolectric.buildActivity(SelectPictureActivity.class, pick).setup().get();
        // The chooser's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) chooser.findViewById(android.R.id.content)).getChildAt(0);
        list.performItemClick(null, 0, 0);
        // The chooser's result goes back to the hub, which then starts the editor.
        shadowOf(main).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(EditImageActivity.class, edit).setup().get();
        // The editor's bar is the second child of its root layout; its first button opens stickers
        // and its second ends the edit.
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        bar.getChildAt(0).performClick();
        Intent pickSticker = shadowOf(editor).getNextStartedActivity();
        assertEquals(StickerActivity.class.getName(), pickSticker.getComponent().getClassName());
        StickerActivity stickers = Robolectric.buildActivity(StickerActivity.class, pickSticker).setup().get();
        ViewGroup grid = stickers.findViewById(R.id.stickerList);
        // Stickers appear once the first pack has been downloaded.
        waitFor(() -> grid.getChildCount() > 0);
        grid.getChildAt(0).performClick();
        // The sticker's local file path comes back in the filepath extra.
        String sticker = shadowOf(stickers).getResultIntent().getStringExtra("filepath");
        assertTrue(new File(sticker).exists());
        shadowOf(editor).receiveResult(pickSticker, shadowOf(stickers).getResultCode(), shadowOf(stickers).getResultIntent());
        bar.getChildAt(1).performClick();
        // The editor's result goes back to the hub, which then starts the save screen.
        shadowOf(main).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        Intent save = shadowOf(main).getNextStartedActivity();
        assertEquals(SaveToAlbumActivity.class.getName(), save.getComponent().getClassName());
        assertTrue(new File(save.getStringExtra("saveImg")).length() > 0);
        // "Edit the next one" from the hub's editor opens the camera-or-album choice again.
        shadowOf(main).receiveResult(save, Activity.RESULT_OK, new Intent());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again.isShowing());
        shadowOf(again).clickOnItem(0);
        Intent camera = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera is given a content URI for its output rather than a file path.
        assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
    }

    @Test
    public void job34AfterSaving() throws Exception {
        ActivityController<CameraIndexActivity> cc = openPhotoFrame();
        CameraIndexActivity cam = cc.get();
        // A photo picked in the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent pick = shadowOf(cam).getNextStartedActivity();
        // The gallery pick is an ACTION_PICK intent wrapped in a chooser intent.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        OneRow.columns = new String[]{MediaStore.Images.Media.DATA};
        // This time the gallery row points at a real picture file.
        OneRow.row = new Object[]{picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "g.jpg")).getPath()};
        Robolectric.buildContentProvider(OneRow.class).create(MediaStore.AUTHORITY);
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        assertNotNull(((GestureImageView) cam.findViewById(R.id.gestureImageView)).getDrawable());
        click(cam, R.id.btnSaveFile);
        Intent saved = started(cam);

        // The package is installed before the save screen is built, so the share check finds it.
        install("com.whatsapp");
        SaveToAlbumActivity album = Robolectric.buildActivity(SaveToAlbumActivity.class, saved).setup().get();
        assertNotNull(album.shareImage);
        click(album, R.id.whatsapp);
        // The share goes through a chooser that wraps the targeted send intent.
        Intent send = shadowOf(album).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals(album.shareImgUri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        // The shared image goes out as a content URI.
        assertEquals("content", album.shareImgUri.getScheme());
        // A second save screen built from the same intent, for the "next" button.
        SaveToAlbumActivity next = Robolectric.buildActivity(SaveToAlbumActivity.class, saved).setup().get();
        click(next, R.id.btn_beautify_next);
        assertTrue(next.isFinishing());
        // Pausing, delivering the result and resuming mirror the photo frame coming back to the
        // front.
        cc.pause();
        shadowOf(cam).receiveResult(saved, shadowOf(next).getResultCode(), shadowOf(next).getResultIntent());
        cc.resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After "next" the photo is cleared, saving is off and the camera-or-album chooser shows
        // again.
        assertNull(((GestureImageView) cam.findViewById(R.id.gestureImageView)).getDrawable());
        assertFalse(cam.findViewById(R.id.btnSaveFile).isEnabled());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // Home: the photo frames close as they come back to the front, so the hub shows.
        click(album, R.id.tv_home);
        assertTrue(album.isFinishing());
        // The photo frame closes when it resumes after home.
        cc.pause().resume();
        assertTrue(cam.isFinishing());
        // home at the end of the hub's own flow leaves no flag that closes the photo frames
        click(Robolectric.buildActivity(SaveToAlbumActivity.class, saved).setup().get(), R.id.tv_home);
        // A new photo frame opened after this second home click stays open.
        assertFalse(openPhotoFrame().get().isFinishing());
    }

    /** The share sheet a sender's share button opens. */
    private static ShareActivity sheet(Activity sender, int button) {
        // The sheet is built from the intent the sender's share button starts.
        click(sender, button);
        return Robolectric.buildActivity(ShareActivity.class, started(sender)).setup().get();
    }

    @Test
    public void job35ShareToNetworks() throws Exception {
        GovNews news = new GovNews();
        news.setNewsid("7");
        news.setNewsTitle_cn("News");
        news.setNewsTitle_en("News");
        news.setNewsTitle_pt("News");
        news.setNewsDate("2024-01-01");
        Intent open = new Intent(app, NewsDetailActivity.class).putExtra("govNews", news);
        ShareActivity share = sheet(Robolectric.buildActivity(NewsDetailActivity.class, open).setup().get(), R.id.btnRight);
        // Expected share text: the title, " - ", then the news address built from newsid 7.
        String text = "News - http://news.example/ShowGovNews.aspx?newsid=7";

        // Missing apps
        click(share, R.id.twitter);
        // With none of these apps installed, each share button shows an install prompt.
        assertEquals(share.getString(R.string.install_twitter), toast());
        click(share, R.id.whatsapp);
        assertEquals(share.getString(R.string.install_whatsapp), toast());
        click(share, R.id.wechat);
        assertEquals(share.getString(R.string.install_wechat), toast());
        // Weibo: its sign-in service is not here, so its failure is shown.
        click(share, R.id.weibo);
        // The toast text is written out here, not read from a string resource.
        assertEquals("Weibo sign-in is not available", toast());

        install("com.twitter.android");
        install("com.whatsapp");
        // The messaging package is installed with its signing certificate so its SDK accepts it.
        install("com.tencent.mm", WECHAT_CERT);
        click(share, R.id.twitter);
        Intent tw = shadowOf(share).getNextStartedActivity();
        assertEquals("com.twitter.android", tw.getPackage());
        assertEquals(text, tw.getStringExtra(Intent.EXTRA_TEXT));
        click(share, R.id.whatsapp);
        // This share is wrapped in a chooser intent, as in the image share above.
        Intent wa = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", wa.getPackage());
        assertEquals(text, wa.getStringExtra(Intent.EXTRA_TEXT));
        click(share, R.id.googleplus);
        // Google+ starts without any check here, since checkActivities is still off.
        Intent gp = shadowOf(share).getNextStartedActivity();
        assertEquals("com.google.android.apps.plus", gp.getPackage());
        assertEquals(text, gp.getStringExtra(Intent.EXTRA_TEXT));
        click(share, R.id.facebook);
        Intent fb = shadowOf(share).getNextStartedActivity();
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        click(share, R.id.wechat);
        AlertDialog scenes = ShadowAlertDialog.getLatestAlertDialog();
        // Two scenes are offered: item 0 sends with scene 0, and item 1, used below, with scene 1.
        assertEquals(2, scenes.getListView().getCount());
        shadowOf(scenes).clickOnItem(0);
        Intent wx = shadowOf(share).getNextStartedActivity();
        assertEquals("com.tencent.mm", wx.getComponent().getPackageName());
        assertEquals(0, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals(text, wx.getStringExtra("_wxobject_title"));

        Event event = new Event();
        event.setType("Event");
        event.setName("升學講座");
        event.setURL("https://portal.example/event/301");
        open = new Intent(app, EventDetailActivity.class).putExtra("event", event);
        // The event screen's share button is btnRight2; its text is the event name and its URL.
        share = sheet(Robolectric.buildActivity(EventDetailActivity.class, open).setup().get(), R.id.btnRight2);
        click(share, R.id.twitter);
        assertEquals("升學講座 - https://portal.example/event/301",
                shadowOf(share).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // The web screen shares only with canShare set; shareTitle and shareUrl make up the text.
        open = new Intent(app, WebActivity.class).putExtra("url", "https://portal.example/")
                .putExtra("canShare", true).putExtra("shareTitle", "Portal").putExtra("shareUrl", "https://portal.example/");
        share = sheet(Robolectric.buildActivity(WebActivity.class, open).setup().get(), R.id.btnRight);
        click(share, R.id.whatsapp);
        assertEquals("Portal - https://portal.example/", ((Intent) shadowOf(share).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        click(share, R.id.txtViewCancel);
        // Cancel closes the sheet.
        assertTrue(share.isFinishing());

        // An image (the sheet after saving): its file goes with it.
        File img = picture(new File(Environment.getExternalStorageDirectory(), "sources.main/StudentBlog/1.jpg"));
        open = new Intent(app, SaveToAlbumActivity.class).putExtra("saveImg", img.getPath());
        share = Robolectric.buildActivity(SaveToAlbumActivity.class, open).setup().get();
        click(share, R.id.twitter);
        Intent tweet = shadowOf(share).getNextStartedActivity();
        assertEquals("image/*", tweet.getType());
        assertEquals(share.shareImgUri, tweet.getParcelableExtra(Intent.EXTRA_STREAM));
        click(share, R.id.wechat);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        wx = shadowOf(share).getNextStartedActivity();
        assertEquals(1, wx.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        // An image is sent as an image object, not as text.
        assertTrue(wx.getStringExtra("_wxobject_identifier_").endsWith("WXImageObject"));
        // Google+ is not on this device.
        shadowOf(app).checkActivities(true);
        click(share, R.id.googleplus);
        assertEquals(share.getString(R.string.please_install_gs), toast());
    }
}
