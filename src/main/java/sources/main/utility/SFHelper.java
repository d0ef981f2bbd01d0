package sources.main.utility;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import sources.main.R;
import sources.main.activity.WebActivity;
import sources.main.entity.PushNews;
import sources.main.global.Predefine;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;

/**
 * Static helpers shared by the screens: preferences, dates, resources, dialogs and navigation.
 */
public class SFHelper {

    private static final String TAG = "SFHelper";
    private static final String PREFS = "SFPF";
    private static final String RED_POINT_STATE_KEY = "redPointState";
    private static final String PUSH_STATE_KEY = "pushState";
    private static final String IS_FINISH_KEY = "isFinish";

    /**
     * Volatile because dismissProgressDialog reads it from any thread.
     */
    private static volatile ProgressDialog progressDialog;

    // ---- network, resources, keyboard ----

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The string resource named key (e.g. a lower-cased server error code), or key itself when the
     * app has no such string.
     */
    public static String getStringByKey(Context context, String key) {
        if (key == null) {
            return "";
        }
        // getIdentifier returns 0 when no string has that name; the key must already be in
        // resource-name form, such as lower case.
        int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : key;
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falls back to the decor view so the keyboard can still be hidden when no view has
            // focus.
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static float calculateDpToPx(Context context, float dp) {
        // Example: 16 dp at density 2.0 gives 32 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static Bitmap getBitmapByResourcesId(Resources res, int resId) {
        return BitmapFactory.decodeResource(res, resId);
    }

    /**
     * Detaches the image from the view and frees its bitmap.
     */
    public static void recycleImageView(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // The image is detached before recycling, so the view never draws a recycled bitmap.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    // ---- entity values ----

    /**
     * Reads field stem + "_cn", "_en" or "_pt" of obj according to the app language, or the bare
     * stem when the class has no such field. Fields may be private and declared in a superclass.
     * A missing field or a null value gives "".
     */
    public static String getObjectLocaleValue(Object obj, String stem) {
        if (obj == null) {
            return "";
        }
        String language = SFConfigure.getInstance().language;
        // Any language other than "cn" or "pt", including null, reads the "_en" field.
        String suffix = "cn".equals(language) ? "_cn" : "pt".equals(language) ? "_pt" : "_en";
        // Example: stem "name" with language "pt" reads name_pt, then name if name_pt is absent.
        Field field = findField(obj.getClass(), stem + suffix);
        if (field == null) {
            field = findField(obj.getClass(), stem);
        }
        if (field == null) {
            return "";
        }
        try {
            // Needed because the fields are usually private.
            field.setAccessible(true);
            Object value = field.get(obj);
            return value != null ? value.toString() : "";
        } catch (IllegalAccessException e) {
            Log.w(TAG, "cannot read " + field.getName(), e);
            return "";
        }
    }

    private static Field findField(Class<?> clazz, String name) {
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                // The nearest class declaring the name wins, so a subclass field hides a
                // superclass field.
                return c.getDeclaredField(name);
            } catch (NoSuchFieldException ignored) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * Puts key at position index of the map's order (moving it there if already present). An
     * index beyond the end appends.
     */
    public static void add(LinkedHashMap<String, String> map, int index, String key, String value) {
        LinkedHashMap<String, String> copy = new LinkedHashMap<>(map);
        // Removed before counting, so index refers to the order without key. For example, add(map,
        // 0, "c", v) on a, b, c gives c, a, b.
        copy.remove(key);
        // Rebuilt in place so that callers holding this map see the new order. For example, index
        // 1 on a, b, c gives a, key, b, c.
        map.clear();
        int i = 0;
        for (Map.Entry<String, String> entry : copy.entrySet()) {
            if (i == index) {
                map.put(key, value);
            }
            map.put(entry.getKey(), entry.getValue());
            i++;
        }
        // Covers an index at or beyond the end, a negative index and an empty map: all of these
        // append.
        if (!map.containsKey(key)) {
            map.put(key, value);
        }
    }

    public static boolean validEmail(String email) {
        // Null is reported as invalid rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    // ---- dates ----

    /**
     * Reformats date from fromPattern to toPattern. Null gives ""; text that does not parse is
     * returned unchanged.
     */
    public static String parseDate(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return "";
        }
        try {
            // Locale.US keeps the output independent of the device locale; both formatters use the
            // default zone, so the wall-clock time is unchanged.
            Date d = new SimpleDateFormat(fromPattern, Locale.US).parse(date);
            return new SimpleDateFormat(toPattern, Locale.US).format(d);
        } catch (ParseException e) {
            // On failure the input comes back as it was, which cannot be told apart from a
            // successful reformat.
            return date;
        }
    }

    /**
     * Null when date is null or does not parse.
     */
    public static Date getDateByDateStr(String date, String pattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    // ---- preferences ----

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * "show" while there is an unread push, "" otherwise.
     */
    public static String getRedPointState(Context context) {
        return prefs(context).getString(RED_POINT_STATE_KEY, "");
    }

    public static void setRedPointState(Context context, String state) {
        // Null is stored as "", which the getter reads as no unread push.
        prefs(context).edit().putString(RED_POINT_STATE_KEY, state == null ? "" : state).apply();
    }

    /**
     * "on" or "off"; "on" until the user turns push off, matching the server, which subscribes a
     * newly registered device.
     */
    public static String getPushState(Context context) {
        return prefs(context).getString(PUSH_STATE_KEY, "on");
    }

    public static void setPushState(Context context, String state) {
        // A null state removes the key, so getPushState goes back to "on".
        prefs(context).edit().putString(PUSH_STATE_KEY, state).apply();
    }

    /**
     * The push device id ("" when the device is not registered), as SFConfigure.getDeviceId reads
     * it.
     */
    public static String getDeviceIdKey(Context context) {
        return SFConfigure.getDeviceId(context);
    }

    public static void setIsFinish(Context context, String isFinish) {
        // A null value removes the key, so getIsFinish then returns "".
        prefs(context).edit().putString(IS_FINISH_KEY, isFinish).apply();
    }

    public static String getIsFinish(Context context) {
        return prefs(context).getString(IS_FINISH_KEY, "");
    }

    // ---- encryption of stored session data ----

    public static String encryptionString(String plain) {
        if (TextUtils.isEmpty(plain)) {
            return "";
        }
        try {
            // A fresh random IV for each call, so the same text encrypts differently each time;
            // the IV is kept in front of the ciphertext.
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            // The transformation must match decryptionString exactly, or stored values cannot be
            // read.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // Layout is Base64(IV, then ciphertext). For example, 5 bytes of text pad to 16, plus
            // the 16-byte IV gives 32 bytes, or 44 Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e(TAG, "encryption failed", e);
            // A failure returns "", which is the same result as empty input.
            return "";
        }
    }

    /**
     * Reverses encryptionString; "" when the text cannot be decrypted.
     */
    public static String decryptionString(String encoded) {
        if (TextUtils.isEmpty(encoded)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            // 16 bytes or fewer is only an IV with no ciphertext.
            if (in.length <= 16) {
                return "";
            }
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is the first 16 bytes, as written by encryptionString.
            cipher.init(Cipher.DECRYPT_MODE, secretKey(), new IvParameterSpec(in, 0, 16));
            // A wrong key or altered data usually fails the padding check and ends in the catch
            // below.
            byte[] plain = cipher.doFinal(in, 16, in.length - 16);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e(TAG, "decryption failed", e);
            return "";
        }
    }

    private static SecretKeySpec secretKey() throws Exception {
        // AES-128 key: the first 16 bytes of SHA-256 of Predefine.privatePwd. Changing privatePwd
        // makes every stored value decrypt to "".
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(Predefine.privatePwd.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    // ---- app info, mail, phone ----

    public static String getAppVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A null versionName gives "".
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * versionCode is deprecated, but is still read here as an int.
     */
    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static void sendEmail(Context context, String[] to, String subject) {
        // Recipients go both in the mailto URI and in EXTRA_EMAIL, so mail apps that read either
        // one see them; a null to throws.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + TextUtils.join(",", to)));
        intent.putExtra(Intent.EXTRA_EMAIL, to);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        Intent chooser = Intent.createChooser(intent, null);
        // A context that is not an Activity needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public static void callPhoneNumber(Context context, String phoneNumber) {
        // ACTION_DIAL only fills in the dialer, so no call permission is needed; fromParts encodes
        // the number.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- bitmaps ----

    /**
     * Saves the calendar background as Predefine.calendarBGName (PNG data) in the app's private
     * folder Predefine.calendarBGFolder and returns that folder's path, which loadImageFromStorage
     * takes; "" when it cannot be written.
     */
    public static String saveToInternalSorage(Bitmap bitmap, Context context) {
        File directory = new ContextWrapper(context).getDir(Predefine.calendarBGFolder, Context.MODE_PRIVATE);
        // A fixed file name, so each save replaces the previous background.
        File file = new File(directory, Predefine.calendarBGName);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e(TAG, "cannot save " + file, e);
            return "";
        }
        // Returns the folder, not the file; loadImageFromStorage appends the file name itself.
        return directory.getAbsolutePath();
    }

    /**
     * Loads the background saved by saveToInternalSorage from the folder path; null when absent.
     */
    public static Bitmap loadImageFromStorage(String path) {
        File file = new File(path, Predefine.calendarBGName);
        // decodeFile can still return null for a file that exists but cannot be decoded.
        return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    /**
     * The centre of the bitmap cropped to a circle, scaled to width x height.
     */
    public static Bitmap getRoundedShape(Bitmap source, int width, int height) {
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        Path path = new Path();
        // The radius is half the shorter side, so a non-square target gets a centred circle with
        // transparent corners.
        path.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CCW);
        canvas.clipPath(path);
        // Example: a 300x200 source gives side 200, left 50, top 0; that square is then stretched
        // to width x height.
        int side = Math.min(source.getWidth(), source.getHeight());
        int left = (source.getWidth() - side) / 2;
        int top = (source.getHeight() - side) / 2;
        canvas.drawBitmap(source, new Rect(left, top, left + side, top + side), new Rect(0, 0, width, height), null);
        return target;
    }

    // ---- HTML for the detail web views ----

    /**
     * A whole page: optional title and date, then detail (already HTML).
     */
    public static String getGeneralHtmlDetail(String title, String date, String detail) {
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">")
                .append("<style>body{margin:12px;font-size:16px;line-height:1.5;word-wrap:break-word;}")
                .append("img{max-width:100%;height:auto;}h3{margin:0 0 6px 0;}.date{color:#888888;font-size:13px;margin:0 0 12px 0;}</style>")
                .append("</head><body>");
        if (!TextUtils.isEmpty(title)) {
            // Title and date are escaped; detail is appended raw because it is already HTML.
            sb.append("<h3>").append(TextUtils.htmlEncode(title)).append("</h3>");
        }
        if (!TextUtils.isEmpty(date)) {
            sb.append("<p class=\"date\">").append(TextUtils.htmlEncode(date)).append("</p>");
        }
        if (detail != null) {
            sb.append(detail);
        }
        sb.append("</body></html>");
        return sb.toString();
    }

    /**
     * An HTML block with a full-width image and, when given, a caption.
     */
    public static String getImageWithTitleHTML(String title, String imageUrl) {
        StringBuilder sb = new StringBuilder("<div>");
        // The URL is escaped for the attribute; a null URL gives an empty src.
        sb.append("<img src=\"").append(TextUtils.htmlEncode(imageUrl == null ? "" : imageUrl))
                .append("\" style=\"width:100%;height:auto;\"/>");
        if (!TextUtils.isEmpty(title)) {
            sb.append("<p>").append(TextUtils.htmlEncode(title)).append("</p>");
        }
        sb.append("</div>");
        return sb.toString();
    }

    // ---- progress dialog shared by the screens that have none of their own ----

    public static void showProgressDialog(Context context) {
        ProgressDialog old = progressDialog;
        // Only one dialog is tracked; a dialog still showing is dismissed before it is replaced.
        if (old != null && old.isShowing()) {
            dismissQuietly(old);
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancellable: only dismissProgressDialog closes it.
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(R.string.loading));
        // Set before show() so that a dismiss arriving from another thread targets this dialog.
        progressDialog = dialog;
        dialog.show();
    }

    /**
     * May be called from any thread: dismisses, on the main thread, the dialog shown at the time of
     * the call.
     */
    public static void dismissProgressDialog() {
        // Read once, so this call never dismisses a dialog shown after it.
        final ProgressDialog dialog = progressDialog;
        if (dialog == null) {
            return;
        }
        ThreadUtils.post(() -> {
            dismissQuietly(dialog);
            // Cleared only if no newer dialog replaced it in the meantime.
            if (progressDialog == dialog) {
                progressDialog = null;
            }
        });
    }

    private static void dismissQuietly(ProgressDialog dialog) {
        try {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the activity's window is already gone
            Log.w(TAG, "dialog window gone", e);
        }
    }

    // ---- navigation ----

    /**
     * Opens url in WebActivity with sharing on (share URL = url).
     */
    public static void openWebActivity(Activity activity, String title, String url, String shareTitle) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("titleStr", title);
        intent.putExtra("url", url);
        intent.putExtra("canShare", true);
        intent.putExtra("shareTitle", shareTitle);
        // The shared link is always the page URL itself.
        intent.putExtra("shareUrl", url);
        activity.startActivity(intent);
    }

    public static void openWebActivity(Activity activity, String title, String url, boolean isSyncLogin, boolean trySyncLogin) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("titleStr", title);
        intent.putExtra("url", url);
        intent.putExtra("isSyncLogin", isSyncLogin);
        intent.putExtra("trySyncLogin", trySyncLogin);
        // Sharing is on for every page opened this way.
        intent.putExtra("canShare", true);
        intent.putExtra("shareUrl", url);
        activity.startActivity(intent);
    }

    /**
     * Shows the push as a news item in NewsDetailActivity, as MainActivity does for a "newsType"
     * push.
     */
    public static void openPushDetailActivity(Activity activity, PushNews pushNews, String id) {
        activity.startActivity(SFApplication.getIntent(pushNews, id));
    }

    public static void openPushDetailActivityWithTitleName(Activity activity, PushNews pushNews, String id, String titleName) {
        Intent intent = SFApplication.getIntent(pushNews, id);
        intent.putExtra("titleStr", titleName);
        activity.startActivity(intent);
    }
}
