/*
 * Asks WhatsApp's own whitelist provider whether a given pack from StickerContentProvider has been
 * added. First the install is checked, then the provider is resolved, then a single result row is
 * read; if any of these steps finds nothing, the answer is false.
 */
package sources.main.imageEdit.shareSticker;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp whether it is installed and whether it already holds one of our sticker packs.
 */
public class WhitelistCheck {

    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";

    private static final String WHITELIST_PROVIDER = ".provider.sticker_whitelist_check";
    private static final String QUERY_PATH = "is_whitelisted";
    private static final String AUTHORITY_QUERY_PARAM = "authority";
    private static final String IDENTIFIER_QUERY_PARAM = "identifier";
    private static final String QUERY_RESULT_COLUMN_NAME = "result";

    public static boolean isWhatsAppConsumerAppInstalled(PackageManager packageManager) {
        try {
            PackageInfo info = packageManager.getPackageInfo(CONSUMER_WHATSAPP_PACKAGE_NAME, 0);
            // A disabled install counts as not installed; a missing applicationInfo is treated as
            // enabled.
            return info.applicationInfo == null || info.applicationInfo.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when WhatsApp reports the pack with this identifier (served by
     * StickerContentProvider.AUTHORITY) as added; false when WhatsApp or its whitelist provider is
     * absent.
     */
    public static boolean isStickerPackWhitelistedInWhatsAppConsumer(Context context, String identifier) {
        PackageManager packageManager = context.getPackageManager();
        if (!isWhatsAppConsumerAppInstalled(packageManager)) {
            return false;
        }
        String providerAuthority = CONSUMER_WHATSAPP_PACKAGE_NAME + WHITELIST_PROVIDER;
        // Resolving first avoids querying an authority that does not exist, for example when the
        // installed WhatsApp has no such provider.
        ProviderInfo providerInfo = packageManager.resolveContentProvider(providerAuthority, PackageManager.GET_META_DATA);
        if (providerInfo == null) {
            return false;
        }
        Uri queryUri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                .authority(providerAuthority)
                .appendPath(QUERY_PATH)
                .appendQueryParameter(AUTHORITY_QUERY_PARAM, StickerContentProvider.AUTHORITY)
                .appendQueryParameter(IDENTIFIER_QUERY_PARAM, identifier)
                .build();
        // try-with-resources closes the cursor; a null cursor is allowed there and skipped.
        try (Cursor cursor = context.getContentResolver().query(queryUri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only a result of 1 means added; any other value, or no row, gives false, and a
                // missing result column throws IllegalArgumentException.
                return cursor.getInt(cursor.getColumnIndexOrThrow(QUERY_RESULT_COLUMN_NAME)) == 1;
            }
        }
        return false;
    }
}
