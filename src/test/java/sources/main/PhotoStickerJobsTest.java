/*
 * Drives the sticker screens in Robolectric against the shared test server, using the setup and
 * helpers from PhotoShareJobsTest (prepare, click, started, toast, waitFor). Downloaded files, the
 * media-scan broadcast and toasts are asserted. Adding a pack to WhatsApp is exercised twice:
 * first with no WhatsApp package, then with a fake package whose whitelist-check provider is the
 * one-row OneRow provider. Its static row is switched between 0 and 1 to move the app from
 * starting the enable intent to only toasting. The pack is then read back through the app's own
 * sticker provider, and the flow ends on the author page.
 */
package sources.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static sources.main.PhotoShareJobsTest.click;
import static sources.main.PhotoShareJobsTest.started;
import static sources.main.PhotoShareJobsTest.toast;
import static sources.main.PhotoShareJobsTest.waitFor;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import sources.main.PhotoShareJobsTest.OneRow;
import sources.main.global.SFDataUpdater;
import sources.main.imageEdit.activity.StickerActivity;
import sources.main.imageEdit.activity.StickerAuthorActivity;
import sources.main.imageEdit.entity.ImageSticker;
import sources.main.imageEdit.entity.ImageStickerCategory;
import sources.main.utils.FileUtils;

/** Job 33: sticker packs, their download to the album, WhatsApp, an author's page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoStickerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        PhotoShareJobsTest.prepare();
    }

    /**
     * Fakes an installed WhatsApp: a package with one provider at the whitelist-check authority,
     * backed by OneRow. OneRow's columns and row are static, so the single "result" row it answers
     * with can be changed later without building the provider again. Here 0 makes the app start
     * the enable intent.
     */
    private void installWhatsApp() {
        ProviderInfo whitelist = new ProviderInfo();
        whitelist.authority = "com.whatsapp.provider.sticker_whitelist_check";
        whitelist.packageName = "com.whatsapp";
        whitelist.name = OneRow.class.getName();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.whatsapp";
        info.providers = new ProviderInfo[]{whitelist};
        // Until this package is installed, the add button shows the error toast (asserted before
        // this method is called).
        shadowOf(app.getPackageManager()).installPackage(info);
        OneRow.columns = new String[]{"result"};
        OneRow.row = new Object[]{0};
        // Building and creating the provider with this ProviderInfo registers it under the
        // whitelist authority, so the app's query reaches OneRow.
        Robolectric.buildContentProvider(OneRow.class).create(whitelist);
    }

    /** A sticker file that is no picture is passed by; the pack's next sticker still comes down. */
    @Test
    public void stickerThatIsNoPictureIsPassedBy() {
        // With invalid data disallowed, bytes that are not an image fail to decode instead of
        // yielding a fake bitmap, so the first sticker really counts as no picture.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android decodes
        ImageStickerCategory pack = new ImageStickerCategory();
        for (String image : new String[]{"missing.png", "sticker1.png"}) {
            ImageSticker sticker = new ImageSticker();
            // IDs come from the list size before adding, so the two stickers get 90 and 91.
            sticker.setID(90 + pack.getImageStickers().size());
            sticker.setImage(TestServer.get().domain() + "/files/" + image);
            pack.getImageStickers().add(sticker);
        }
        // The assertions follow directly, with no waitFor, so the download is expected to be
        // finished when this call returns.
        SFDataUpdater.downloadImageStickerCategory(pack, Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(pack.getImageStickers().get(0).getLocalImageWebp().exists());
        assertTrue(pack.getImageStickers().get(1).getLocalImageWebp().length() > 0);
    }

    @Test
    public void job33StickerPacks() throws Exception {
        StickerActivity st = Robolectric.buildActivity(StickerActivity.class, new Intent().setClass(app, StickerActivity.class)).setup().get();
        RecyclerView categories = st.findViewById(R.id.categoryList);
        ViewGroup grid = st.findViewById(R.id.stickerList);
        TextView title = st.findViewById(R.id.category_title);
        // The grid fills asynchronously; counts and the title are only read once it has rows.
        waitFor(() -> grid.getChildCount() > 0);
        assertEquals(2, categories.getAdapter().getItemCount()); // the pack with no stickers is left out
        assertEquals("Shapes", title.getText().toString());

        // Picking the second pack downloads it (and adds it to the album) and shows its stickers.
        categories.getChildAt(1).performClick();
        // Clicking the second pack's row switches the title when its stickers are shown.
        waitFor(() -> title.getText().toString().equals("Nature"));
        assertEquals(2, grid.getChildCount());
        assertTrue(new File(FileUtils.getStickerFolder(), "sticker3.png").length() > 0);
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertTrue(new File(pictures, "4.webp").length() > 0);
        // Any broadcast qualifies if it is a scan-file request for a path ending in sticker4.png;
        // the OR keeps a match once found.
        boolean scanned = false;
        for (Intent b : shadowOf(app).getBroadcastIntents()) {
            scanned |= Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(b.getAction()) && b.getData().getPath().endsWith("sticker4.png");
        }
        assertTrue(scanned);
        click(st, R.id.download);
        waitFor(() -> st.getString(R.string.download_to_album).equals(toast()));

        click(st, R.id.add_to_whatsapp);
        assertEquals(st.getString(R.string.error_adding_sticker_pack), toast());
        installWhatsApp();
        click(st, R.id.add_to_whatsapp);
        // getNextStartedActivity removes the intent from the queue, which is what lets the null
        // check after the third click prove that no new intent was started.
        Intent enable = shadowOf(st).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", enable.getAction());
        assertEquals("com.whatsapp", enable.getPackage());
        assertEquals("StudentBlog2", enable.getStringExtra("sticker_pack_id"));
        assertEquals("Nature", enable.getStringExtra("sticker_pack_name"));
        // The authority the app hands WhatsApp is used as-is to query the app's own provider.
        String authority = enable.getStringExtra("sticker_pack_authority");

        // WhatsApp reads the pack through the app's provider.
        ContentResolver cr = app.getContentResolver();
        Uri base = Uri.parse("content://" + authority);
        // The metadata path takes the pack id; the pack name and icon file must match what the
        // enable intent carried.
        try (Cursor meta = cr.query(Uri.withAppendedPath(base, "metadata/StudentBlog2"), null, null, null, null)) {
            assertTrue(meta.moveToFirst());
            assertEquals("Nature", meta.getString(meta.getColumnIndexOrThrow("sticker_pack_name")));
            assertEquals("c4.webp", meta.getString(meta.getColumnIndexOrThrow("sticker_pack_icon")));
        }
        // Two rows, one per sticker in the pack; column 0 of the last row is the second sticker's
        // file name.
        try (Cursor list = cr.query(Uri.withAppendedPath(base, "stickers/StudentBlog2"), null, null, null, null)) {
            assertEquals(2, list.getCount());
            list.moveToLast();
            assertEquals("4.webp", list.getString(0));
        }
        // Reads one byte from the icon and from a sticker asset; read() returns -1 only at end of
        // stream, so >= 0 means the file has content.
        for (String f : new String[]{"c4.webp", "3.webp"}) {
            // (left open: closing a descriptor under Robolectric needs java.io opened to it)
            AssetFileDescriptor fd = cr.openAssetFileDescriptor(Uri.withAppendedPath(base, "stickers_asset/StudentBlog2/" + f), "r");
            assertTrue(fd.createInputStream().read() >= 0);
        }
        // Once WhatsApp has the pack, adding it again only says so.
        OneRow.row = new Object[]{1};
        // With OneRow now answering 1, the click toasts instead of starting an activity.
        click(st, R.id.add_to_whatsapp);
        assertEquals(st.getString(R.string.tips_sticker_pack_added), toast());
        assertNull(shadowOf(st).getNextStartedActivity());

        click(st, R.id.see_author);
        // The author id is passed as a String extra, so "2" is compared as text.
        Intent author = started(st);
        assertEquals("2", author.getStringExtra("authorID"));
        StickerAuthorActivity page = Robolectric.buildActivity(StickerAuthorActivity.class, author).setup().get();
        ViewGroup packs = page.findViewById(R.id.categorys_view);
        // The author page loads its packs asynchronously; waits for the first row before checking
        // the name and the first pack.
        waitFor(() -> packs.getChildCount() > 0);
        assertEquals("Sea Breeze Studio", ((TextView) page.findViewById(R.id.author_name)).getText());
        assertEquals("Nature", ((TextView) packs.getChildAt(0).findViewById(R.id.title)).getText());
    }
}
