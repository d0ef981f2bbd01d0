/*
 * Serves in-memory sticker packs to WhatsApp through a content provider. addStickerPack puts a
 * pack in a static map shared by every call. query picks a branch from the URI's shape through
 * MATCHER and builds MatrixCursors of pack metadata or sticker file names. openAssetFile turns a
 * pack identifier and file name into the local webp file and opens it read-only. Nothing is
 * persisted, and insert, delete and update are refused.
 */
package sources.main.imageEdit.shareSticker;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import sources.main.R;
import sources.main.global.Predefine;
import sources.main.imageEdit.entity.ImageSticker;
import sources.main.imageEdit.entity.ImageStickerCategory;
import sources.main.imageEdit.entity.StickerAuthor;

/**
 * Serves the sticker packs added with {@link #addStickerPack} to WhatsApp, following WhatsApp's
 * sticker provider contract: metadata (all packs or one), the sticker list of a pack, and the
 * sticker and tray files. Packs live in memory only, for the life of the process.
 */
public class StickerContentProvider extends ContentProvider {

    /**
     * The authority this provider answers under; WhitelistCheck passes it to WhatsApp to name
     * where the pack comes from.
     */
    public static final String AUTHORITY = "sources.main.stickercontentprovider";

    static final String METADATA = "metadata";
    static final String STICKERS = "stickers";
    static final String STICKERS_ASSET = "stickers_asset";

    /**
     * These column names form the cursor contract the consumer reads, so each must stay exactly as
     * written.
     */
    static final String STICKER_PACK_IDENTIFIER_IN_QUERY = "sticker_pack_identifier";
    static final String STICKER_PACK_NAME_IN_QUERY = "sticker_pack_name";
    static final String STICKER_PACK_PUBLISHER_IN_QUERY = "sticker_pack_publisher";
    static final String STICKER_PACK_ICON_IN_QUERY = "sticker_pack_icon";
    static final String ANDROID_APP_DOWNLOAD_LINK_IN_QUERY = "android_play_store_link";
    static final String IOS_APP_DOWNLOAD_LINK_IN_QUERY = "ios_app_download_link";
    static final String PUBLISHER_EMAIL = "sticker_pack_publisher_email";
    static final String PUBLISHER_WEBSITE = "sticker_pack_publisher_website";
    static final String PRIVACY_POLICY_WEBSITE = "sticker_pack_privacy_policy_website";
    static final String LICENSE_AGREEMENT_WEBSITE = "sticker_pack_license_agreement_website";
    static final String IMAGE_DATA_VERSION = "image_data_version";
    static final String AVOID_CACHE = "whatsapp_will_not_cache_stickers";
    static final String ANIMATED_STICKER_PACK = "animated_sticker_pack";

    static final String STICKER_FILE_NAME_IN_QUERY = "sticker_file_name";
    static final String STICKER_FILE_EMOJI_IN_QUERY = "sticker_emoji";

    /**
     * Codes returned by MATCHER; each one selects a branch in query, getType or openAssetFile.
     */
    private static final int METADATA_CODE = 1;
    private static final int METADATA_CODE_FOR_SINGLE_PACK = 2;
    private static final int STICKERS_CODE = 3;
    private static final int STICKERS_ASSET_CODE = 4;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, METADATA, METADATA_CODE);
        MATCHER.addURI(AUTHORITY, METADATA + "/*", METADATA_CODE_FOR_SINGLE_PACK);
        MATCHER.addURI(AUTHORITY, STICKERS + "/*", STICKERS_CODE);
        MATCHER.addURI(AUTHORITY, STICKERS_ASSET + "/*/*", STICKERS_ASSET_CODE);
    }

    /**
     * Packs by identifier (ImageStickerCategory.getIdentifier()).
     */
    private static final Map<String, ImageStickerCategory> packs = new LinkedHashMap<>();

    /**
     * Makes the category available to WhatsApp, replacing an earlier pack with the same identifier.
     */
    public static void addStickerPack(ImageStickerCategory category) {
        // Every access to packs holds its monitor, because provider calls can arrive on binder
        // threads while app code calls addStickerPack.
        synchronized (packs) {
            // LinkedHashMap keeps a key's first insertion position when it is replaced, so a
            // re-added pack keeps its place in the metadata order.
            packs.put(category.getIdentifier(), category);
        }
    }

    private static List<ImageStickerCategory> allPacks() {
        synchronized (packs) {
            // The snapshot lets the cursor be built after the lock is released, without a
            // concurrent add disturbing the iteration.
            return new ArrayList<>(packs.values());
        }
    }

    private static ImageStickerCategory findPack(String identifier) {
        synchronized (packs) {
            // Null when no pack has that identifier; callers turn this into an empty cursor or a
            // FileNotFoundException.
            return packs.get(identifier);
        }
    }

    @Override
    public boolean onCreate() {
        // Packs are static and filled by addStickerPack, so there is nothing to set up here.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order are ignored; the URI alone decides the result.
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return metadataCursor(allPacks());
            case METADATA_CODE_FOR_SINGLE_PACK: {
                List<ImageStickerCategory> list = new ArrayList<>();
                // An unknown identifier gives a metadata cursor with no rows, not an error.
                ImageStickerCategory pack = findPack(uri.getLastPathSegment());
                if (pack != null) {
                    list.add(pack);
                }
                return metadataCursor(list);
            }
            case STICKERS_CODE:
                // findPack may return null here; stickersCursor then returns the columns with no
                // rows.
                return stickersCursor(findPack(uri.getLastPathSegment()));
            // STICKERS_ASSET URIs are served by openAssetFile, so query rejects them along with
            // any path that does not match.
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private Cursor metadataCursor(List<ImageStickerCategory> list) {
        // The order of these columns must match the order of values in each addRow below.
        MatrixCursor cursor = new MatrixCursor(new String[]{
                STICKER_PACK_IDENTIFIER_IN_QUERY, STICKER_PACK_NAME_IN_QUERY, STICKER_PACK_PUBLISHER_IN_QUERY,
                STICKER_PACK_ICON_IN_QUERY, ANDROID_APP_DOWNLOAD_LINK_IN_QUERY, IOS_APP_DOWNLOAD_LINK_IN_QUERY,
                PUBLISHER_EMAIL, PUBLISHER_WEBSITE, PRIVACY_POLICY_WEBSITE, LICENSE_AGREEMENT_WEBSITE,
                IMAGE_DATA_VERSION, AVOID_CACHE, ANIMATED_STICKER_PACK});
        for (ImageStickerCategory pack : list) {
            ImageSticker cover = pack.getImageSticker();
            StickerAuthor author = pack.getStickerAuthor();
            // The publisher is the author's English name; when there is no author or no such name,
            // the app name is used.
            String publisher = author != null && author.getName_en() != null ? author.getName_en()
                    : getContext().getString(R.string.app_name);
            // The cover's last-modified text becomes image_data_version, so the version changes
            // whenever that timestamp does; with no cover or no timestamp, "1" is sent.
            String version = cover != null && cover.getLastModified() != null ? cover.getLastModified() : "1";
            // The tray icon is the cover's webp file name, which openAssetFile later resolves
            // through packFile; the iOS link, privacy and licence URLs are empty, and the cache
            // and animated flags are 0.
            cursor.addRow(new Object[]{
                    pack.getIdentifier(),
                    pack.getName_en(),
                    publisher,
                    cover != null ? cover.getImageCategoryeWebpeName() : "",
                    Predefine.app_download_link,
                    "",
                    Predefine.contact_email,
                    Predefine.contact_web,
                    "",
                    "",
                    version,
                    0,
                    0});
        }
        return cursor;
    }

    private Cursor stickersCursor(ImageStickerCategory pack) {
        // Each row holds a sticker's webp file name, which is later fetched as
        // stickers_asset/<pack>/<name>; the emoji column is left empty.
        MatrixCursor cursor = new MatrixCursor(new String[]{STICKER_FILE_NAME_IN_QUERY, STICKER_FILE_EMOJI_IN_QUERY});
        if (pack != null) {
            for (ImageSticker sticker : pack.getImageStickers()) {
                cursor.addRow(new Object[]{sticker.getImageWebpeName(), ""});
            }
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET_CODE) {
            throw new FileNotFoundException("Unknown URI: " + uri);
        }
        // Segments are [stickers_asset, id, file]: for example, stickers_asset/pack1/s1.webp gives
        // pack pack1 and file s1.webp.
        List<String> segments = uri.getPathSegments();
        ImageStickerCategory pack = findPack(segments.get(1));
        File file = pack != null ? packFile(pack, segments.get(2)) : null;
        // An unknown pack, an unknown name and a file not yet on disk all end in
        // FileNotFoundException.
        if (file == null || !file.exists()) {
            throw new FileNotFoundException("No sticker file for " + uri);
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        // Covers the whole file from offset 0 with unknown length; the caller owns the returned
        // descriptor and closes it.
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    /**
     * The pack's tray icon or one of its stickers named fileName; null for any other name.
     */
    private static File packFile(ImageStickerCategory pack, String fileName) {
        ImageSticker cover = pack.getImageSticker();
        // The tray icon is checked before the stickers, so a sticker with the cover's file name
        // would get the cover file.
        if (cover != null && cover.getImageCategoryeWebpeName().equals(fileName)) {
            return cover.getLocalCategoryeWebp();
        }
        for (ImageSticker sticker : pack.getImageStickers()) {
            if (sticker.getImageWebpeName().equals(fileName)) {
                return sticker.getLocalImageWebp();
            }
        }
        return null;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + METADATA;
            case METADATA_CODE_FOR_SINGLE_PACK:
                return "vnd.android.cursor.item/vnd." + AUTHORITY + "." + METADATA;
            case STICKERS_CODE:
                return "vnd.android.cursor.dir/vnd." + AUTHORITY + "." + STICKERS;
            case STICKERS_ASSET_CODE:
                // The type follows the file name's extension: .png gives image/png, and anything
                // else gives image/webp.
                return uri.getLastPathSegment().endsWith(".png") ? "image/png" : "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Packs come only from addStickerPack; all writes through the provider are refused.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
