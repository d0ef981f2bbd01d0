/*
 * Sets up app-wide services when the process starts and offers static helpers that build
 * notifications and intents from anywhere. onCreate stores the application context in a static
 * field first, because the SFConfigure language and session calls and every static helper here
 * read it through getContext. On the push path, sendNotification fetches a PushNews with
 * getUrlByTarget and hands it to MainActivity through intent extras. attachBaseContext runs before
 * onCreate and sets the localization default, and onConfigurationChanged applies the saved
 * language again after system changes.
 */
package sources.main.global;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.akexorcist.localizationactivity.core.LocalizationApplicationDelegate;
import com.bj.utls.CodeUtils;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AuthInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import sources.main.R;
import sources.main.activity.MainActivity;
import sources.main.activity.NewsDetailActivity;
import sources.main.activity.WebActivity;
import sources.main.entity.GovNews;
import sources.main.entity.ImageFrame;
import sources.main.entity.PushNews;
import sources.main.utility.SFHelper;
import sources.main.utility.SFImageUtil;
import sources.main.utils.ContextUtils;
import sources.main.utils.ScreenUtils;

public class SFApplication extends MultiDexApplication {

    /**
     * Set once in onCreate and null before it; the static helpers and SFConfigure.updateLanguage
     * read it, so they must not run before onCreate.
     */
    private static Context context;
    /**
     * Wraps the base context with the chosen locale in attachBaseContext.
     */
    private final LocalizationApplicationDelegate localizationDelegate = new LocalizationApplicationDelegate();

    //ImageLoader
    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static String ANALYTICS_TRACK_ID = "";

    @Override
    public void onCreate() {
        super.onCreate();

        ContextUtils.init(this);
        ScreenUtils.init(this);
        // Stored before the SFConfigure calls below, because updateLanguage reaches resources
        // through getContext and would get a null context otherwise.
        SFApplication.context = getApplicationContext();

        //language
        SFConfigure.initUserLanguage(SFApplication.context);

        //retrieval user info
        SFConfigure.retrievalUserInfo(SFApplication.context);

        //register push notification service
        SFConfigure.registerPushNotificationService(SFApplication.context);

        //Flurry
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");

        //ImageLoader
        initImageLoader(this);

        //Weibo
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "https://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write," +
                        "friendships_groups_read,friendships_groups_write,statuses_to_me_read," +
                        "follow_app_official_microblog," + "invitation_write");

        // Registers the Weibo SDK with the auth info built above, which holds the redirect URL and
        // the requested scopes.
        WbSdk.install(this, authInfo);

        // Runs last, after all SDK setup; any reflection failure is only printed, so startup
        // continues.
        closeAndroidPDialog();
    }

    //Suppresses the hidden API warning dialog
    private void closeAndroidPDialog() {
        // Only makes the hidden PackageParser$Package constructor accessible; this block changes
        // no other state.
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Sets the mHiddenApiWarningShown flag on the current ActivityThread object, so the
            // platform treats the hidden-API warning as already shown; a missing class, method or
            // field only prints the exception.
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    /**
     * Downloads the frame list on a background thread and saves each frame's image and thumbnail
     * locally under names built from Name_en; it does nothing without a network. For a frame whose
     * Name_en is gold, the files frame_gold and frame_preview_gold are saved.
     */
    private void initImgLyFrame() {
        if (SFHelper.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Log.i("Student Blog", "frame url: " + Predefine.frame_url);
                        // Passes timeouts of 20000 ms; the response must be a JSON object holding
                        // a Data array.
                        String httpUrl = CodeUtils.getUrl(Predefine.frame_url, 20000, 20000);
                        JSONObject object = new JSONObject(httpUrl);

                        // Only fields of ImageFrame marked with @Expose are filled.
                        Gson gson = new GsonBuilder().
                                excludeFieldsWithoutExposeAnnotation().create();
                        String data = object.getJSONArray("Data").toString();
                        List<ImageFrame> frameList = gson.fromJson(data,
                                new TypeToken<List<ImageFrame>>() {
                                }.getType());
                        for (ImageFrame frame : frameList) {
                            final String id = frame.Name_en;
                            final String thumbUrl = frame.Thumbnail;
                            final String imgUrl = frame.Image;
                            SFImageUtil.loadImgSaveToLocal("frame_" + id, imgUrl);
                            SFImageUtil.loadImgSaveToLocal("frame_preview_" + id, thumbUrl);
                        }

                        frameList.clear();
                    } catch (Exception e) {
                        // A network or parse failure stops the loop with a printed trace; frames
                        // saved before it stay on disk.
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Posts a notification that opens MainActivity. With a non-empty target it first fetches the
     * matching PushNews through getUrlByTarget and attaches it, so the calling thread blocks on
     * that network request.
     */
    public static void sendNotification(String title, String messageBody, String target) {
        Intent intent = new Intent(context, MainActivity.class);
        if (StringUtils.isNotEmpty(target)) {
            PushNews news = getUrlByTarget(target);
            intent.putExtra("isOpenByPush", true);
            intent.putExtra("target", target);
            intent.putExtra("pushNews", news);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // The request code is the current time in whole seconds, so 5,999 ms gives 5. Two
        // notifications sent within the same second share one PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces its extras with the later ones.
        int requestCode = (int) (new Date().getTime() / 1000);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(StringUtils.isNotEmpty(title) ? title : context.getString(R.string.app_name))
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Because the id is fixed at 0, each new notification replaces the one still shown.
        notificationManager.notify(0, notificationBuilder.build());

        Log.v("notification message",messageBody);
    }

    /**
     * Builds the detail URL from the stored device id and the target, fetches it and returns the
     * first item of the Data array. On an empty list or any failure it returns a new empty
     * PushNews, never null.
     */
    public static PushNews getUrlByTarget(String target) {
        PushNews news = new PushNews();
        String deviceId = SFConfigure.getDeviceId(context);

        String urlStr = String.format(Predefine.push_message_info_type_detail_url, deviceId, target);
        Log.i("Student Blog", urlStr);
        try {
            String httpUrl = CodeUtils.getUrl(urlStr);
            JSONObject object = new JSONObject(httpUrl);

            Gson gson = new GsonBuilder().
                    excludeFieldsWithoutExposeAnnotation().create();
            String data = object.getJSONArray("Data").toString();
            List<PushNews> newsList = gson.fromJson(data, new TypeToken<List<PushNews>>() { }.getType());
            if (newsList.size() > 0) {
                news = newsList.get(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return news;
    }

    /**
     * Web view intent for a push link: button becomes the screen title, and the news URL and title
     * are used both for loading and for sharing.
     */
    public static Intent getIntent(String button, PushNews news) {
        String url = news.getURL();
        String title = news.getTitle();

        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("titleStr", button);
        intent.putExtra("url", url);
        intent.putExtra("canShare", true);
        intent.putExtra("shareTitle", title);
        intent.putExtra("shareUrl", url);

        Log.i("Student Blog", button + " WebView url: " + url);
        return intent;
    }

    /**
     * Turns a push message into a GovNews with the given id. It copies the single title and detail
     * into all three language fields, so NewsDetailActivity shows the same text whatever the
     * language.
     */
    public static Intent getIntent(PushNews news, String id) {
        GovNews govNews = new GovNews();
        govNews.setNewsid(id);
        // Shows '-' when the send time is null or empty; otherwise a value in the
        // yyyy-MM-dd'T'HH:mm:ss form is cut down to its yyyy-MM-dd part.
        String dateStr = "-";
        if (news.getSendTime() != null &&
                !news.getSendTime().equalsIgnoreCase("")) {
            dateStr = SFHelper.parseDate(news.getSendTime(),
                    "yyyy-MM-dd'T'HH:mm:ss",
                    "yyyy-MM-dd");
        }
        govNews.setNewsDate(dateStr);
        govNews.setNewsTitle_cn(news.getTitle());
        govNews.setNewsTitle_en(news.getTitle());
        govNews.setNewsTitle_pt(news.getTitle());
        govNews.setNewsDetail_cn(news.getDetail());
        govNews.setNewsDetail_en(news.getDetail());
        govNews.setNewsDetail_pt(news.getDetail());

        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("titleStr", context.getString(R.string.menu_news_news));
        intent.putExtra("govNews", govNews);

        return intent;
    }

    /**
     * Like the push web intent, but it takes an explicit title and URL, turns both sync-login
     * flags off and sets no share title.
     */
    public static Intent getIntentNoShare(String titleStr, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("titleStr", titleStr);
        intent.putExtra("url", url);
        intent.putExtra("isSyncLogin", false);
        intent.putExtra("trySyncLogin", false);
        intent.putExtra("canShare", true);
        intent.putExtra("shareUrl", url);

        Log.i("Student Blog", titleStr + " WebView url: " + url);
        return intent;
    }

    /**
     * Configures the global ImageLoader singleton, which must be initialised before any image is
     * displayed through it.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        // Priority 3 (5 minus 2) keeps loader threads below normal work.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // LIFO loads the most recently requested images first, such as the rows that just scrolled
        // into view.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        ImageLoader.getInstance().init(config.build());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The default language is set on the delegate before it wraps base, and super receives the
        // wrapped context.
        localizationDelegate.setDefaultLanguage(base, SFConfigure.getAppDefaultLocale(base));
        super.attachBaseContext(localizationDelegate.attachBaseContext(base));
        // Runs after super, once the application has its base context.
        MultiDex.install(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A system change such as rotation or a new device locale can reset the resource
        // configuration, so the saved app language is applied again.
        SFConfigure.initUserLanguage(SFApplication.this);
    }

}
