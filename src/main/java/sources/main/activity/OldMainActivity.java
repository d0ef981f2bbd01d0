/*
 * Hosts the app's home screen: a main content fragment with a left sliding menu whose item clicks
 * come back to onSelectItem. When the launch intent marks a push-notification open, initDataSource
 * stores the push target and onResume routes to the matching screen, only once. After the window
 * attaches, the activity fetches a version document and, if its Android version number is above
 * the installed version code, shows an update prompt that may be mandatory. It also opens the
 * tutorial on the first run. A single spinner dialog is shown while the version check runs and is
 * closed on every outcome.
 */
package sources.main.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.lang.reflect.Field;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import sources.main.R;
import sources.main.entity.PushNews;
import sources.main.fragment.MainFragment;
import sources.main.fragment.MenuFragment;
import sources.main.global.SFApplication;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

public class OldMainActivity extends SlidingFragmentActivity implements MenuFragment.OnMenuListOnItemClickListener {

    /**
     * Sliding menu obtained from the base activity in initSideMenu; onBackPressed reads it to
     * close an open menu before leaving.
     */
    private SlidingMenu sideMenu;
    /**
     * Spinner built in initUserInterface; it must exist before onAttachedToWindow runs
     * checkNeedUpdateApp, which shows it.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the update prompt so onDestroy can cancel it if it is still on screen.
     */
    private AlertDialog alertDialog;

    MenuFragment menuFragment;
    MainFragment mainFragment;

    /**
     * Set only by initDataSource from the launch intent, and cleared in onResume after the first
     * routing so later resumes do not reopen the same target.
     */
    boolean isOpenByPush;
    /**
     * target is the routing key taken from the push intent; eventId is derived from it in onResume
     * for event targets.
     */
    String target, eventId;
    /**
     * Defaults to an empty PushNews so non-push launches still hold an object; replaced by the
     * serialized extra on push launches.
     */
    PushNews pushNews;

    public interface OpenImgLyCameraListener {
        void openImgLyCamera();
    }

    /**
     * Requests the CAMERA permission when called; only the denial branch does anything, showing a
     * notice.
     */
    OpenImgLyCameraListener openImgLyCameraListener = new OpenImgLyCameraListener() {
        @Override
        public void openImgLyCamera() {
            performCodeWithPermission("", new PermissionCallback() {
                @Override
                public void hasPermission() {

                }

                @Override
                public void noPermission() {
                    Log.i("---------- ", "Build.VERSION_CODES.M noPermission()");
                    // The notice cannot be dismissed with back or an outside tap, and its OK
                    // button only closes it.
                    new AlertDialog.Builder(OldMainActivity.this)
                            .setTitle(getResources().getString(R.string.permission_camera))
                            .setCancelable(false)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            },Manifest.permission.CAMERA);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_main);

        // Runs before the data and UI setup.
        SFConfigure.initUserLanguage(getApplicationContext());

        initDataSource();
        initUserInterface();

        FlurryAgent.logEvent("主頁");

        // Asks for storage and calendar write permissions together at startup.
        performCodeWithPermission("", new PermissionCallback() {
            @Override
            public void hasPermission() {

            }

            @Override
            public void noPermission() {

            }
        }, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.WRITE_CALENDAR);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume also runs after returning from the opened screen, so the flag is cleared first
        // to keep the push routing to one time.
        if(isOpenByPush) {
            isOpenByPush = false;
            Intent intent = null;
            // Branches are checked in order with contains, so the first matching key wins; a
            // target matching none leaves intent null and nothing starts.
            if (target.contains("Event/")) {
                // For example "Event/42" gives eventId "42"; the flag passed on tells the detail
                // screen it was opened from a push.
                eventId = target.replace("Event/", "");
                intent = new Intent(OldMainActivity.this, EventDetailActivity.class);
                intent.putExtra("titleStr", getString(R.string.event_detail));
                intent.putExtra("eventId", eventId);
                intent.putExtra("isOpenByPush", true);
            } else if (target.contains("newsType")) {
                // News targets are opened through SFApplication using the push item's numeric id
                // as a string.
                String iid = String.valueOf(pushNews.getNewsId());
                intent = SFApplication.getIntent(pushNews, iid);
            } else if (target.contains("infoType1")) {
                FlurryAgent.logEvent("升學頻道");
                intent = SFApplication.getIntent(getString(R.string.menu_news_channel), pushNews);
            } else if (target.contains("infoType2")) {
                FlurryAgent.logEvent("至IN活動");
                intent = SFApplication.getIntent(getString(R.string.menu_news_in), pushNews);
            } else if (target.contains("infoType3")) {
                FlurryAgent.logEvent("經濟就業快訊");
                intent = SFApplication.getIntent(getString(R.string.menu_news_econ), pushNews);
            } else if (target.contains("infoType4")) {
                FlurryAgent.logEvent("其他資訊");
                intent = SFApplication.getIntent(getString(R.string.menu_news_others), pushNews);
            } else if (target.contains("infoType5")) {
                FlurryAgent.logEvent("時人時事");
                intent = SFApplication.getIntent(getString(R.string.menu_news_news), pushNews);
            } else if (target.contains("focus1")) {
                FlurryAgent.logEvent("升學諮詢站");
                // Focus targets open fixed web pages without sharing, each with the current
                // language key appended as the l query parameter.
                intent = SFApplication.getIntentNoShare(getString(R.string.menu_up), "https://portal.example/Main/UniversityMap.aspx?l=" + SFConfigure.getUrlLangKey());
            } else if (target.contains("focus2")) {
                FlurryAgent.logEvent("網上對話活動");
                intent = SFApplication.getIntentNoShare(getString(R.string.menu_session), "https://portal.example/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=" + SFConfigure.getUrlLangKey());
            } else if (target.contains("focus3")) {
                FlurryAgent.logEvent("活動報名");
                intent = SFApplication.getIntentNoShare(getString(R.string.menu_activity), "https://portal.example/StudyInfo.aspx?l=" + SFConfigure.getUrlLangKey());
            }
            // Guards the case where no branch matched the target.
            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    public void initDataSource() {
        pushNews = new PushNews();
        // Push extras are read only when the isOpenByPush flag is true; a missing flag defaults to
        // false and leaves the defaults in place.
        if (getIntent().getBooleanExtra("isOpenByPush", false)) {
            isOpenByPush = true;
            pushNews = (PushNews) getIntent().getExtras().getSerializable("pushNews");
            target = getIntent().getStringExtra("target");
        }
    }

    public void initUserInterface() {
        initSideMenu();

        // Non-cancelable, so the user cannot dismiss the spinner while the version check is
        // running.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.loading));
    }

    /**
     * Puts the menu fragment behind the content and the main fragment in front; the listener is
     * attached before the transaction commits, so menu clicks reach onSelectItem.
     */
    private void initSideMenu() {
        setBehindContentView(R.layout.fragement_menu);
        sideMenu = getSlidingMenu();
        sideMenu.setMode(SlidingMenu.LEFT);
        sideMenu.setShadowWidthRes(R.dimen.shadow_width);
        sideMenu.setShadowDrawable(R.drawable.shadow);
        sideMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        // Menu content fades by 0.35 as it slides.
        sideMenu.setFadeDegree(0.35f);

        menuFragment = new MenuFragment();
        menuFragment.setOnMenuListOnItemClickListener(this);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragement_menu, menuFragment).commit();

        mainFragment = new MainFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.fragement_main, mainFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // The first back press closes an open menu instead of leaving the activity.
        if (sideMenu.isMenuShowing()) {
            sideMenu.showContent();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showSecondaryMenu() {
        // Hides the keyboard first so it is not left open over the menu.
        SFHelper.hideKeyboard(this);
        getSlidingMenu().showSecondaryMenu();
    }

    @Override
    public void onSelectItem(int index, String title) {
        // Only indices 2 to 6 are handled here; any other index does nothing in this activity.
        if (index == 2) {
            Intent intent = new Intent();
            intent.setClass(OldMainActivity.this, SubscribedActivity.class);
            startActivity(intent);
        }else if(index == 3){
            Intent intent = new Intent();
            intent.setClass(OldMainActivity.this, PushNewsListActivity.class);
            intent.putExtra("titleStr", getString(R.string.menu_latest_push_news));
            startActivity(intent);
            // Opening the push list clears the unread red-point marker by storing an empty state.
            SFHelper.setRedPointState(this,"");
        }else if(index == 4){
            Intent intent = new Intent();
            intent.setClass(OldMainActivity.this, TutorialActivity.class);
            startActivity(intent);
        }else if(index == 5){
            Intent intent = new Intent();
            intent.setClass(OldMainActivity.this, HtmlActivity.class);
            intent.putExtra("titleStr", title);
            // The page path uses the current language code twice, as folder and file suffix; for
            // example language "en" gives folder "en" and file condition_en.html.
            intent.putExtra("url", "http://portal.example/doc/privacy_and_terms/" + SFConfigure.getInstance().language + "/condition_" + SFConfigure.getInstance().language + ".html");
            startActivity(intent);
        }else if(index == 6){
            Intent intent = new Intent();
            intent.setClass(OldMainActivity.this, HtmlActivity.class);
            intent.putExtra("titleStr", title);
            // Same pattern as the terms page, with the privacy file name instead.
            intent.putExtra("url", "http://portal.example/doc/privacy_and_terms/" + SFConfigure.getInstance().language + "/privacy_" + SFConfigure.getInstance().language + ".html");
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes dialogs still attached to this window as the activity is destroyed.
        if(progressDialog != null && progressDialog.isShowing())
            progressDialog.cancel();
        if(alertDialog != null && alertDialog.isShowing())
            alertDialog.cancel();
    }

    /**
     * Runs once the window is attached, so the spinner and any update dialog have a window to show
     * in.
     */
    @Override
    public void onAttachedToWindow(){
        super.onAttachedToWindow();

        //檢查是否需要更新版本
        checkNeedUpdateApp();

        // The tutorial flag is saved with commit before the tutorial starts, so it shows only on
        // the first run.
        SharedPreferences sharedPreferences = getSharedPreferences("SFPF",MODE_PRIVATE);
        if(!sharedPreferences.getBoolean("isReadTutorial",false)){
            sharedPreferences.edit().putBoolean("isReadTutorial",true).commit();
            startActivity(new Intent(OldMainActivity.this, TutorialActivity.class));
        }
    }

    /**
     * Does nothing when offline, so the spinner is shown only when a request is actually sent.
     */
    public void checkNeedUpdateApp(){
        if(SFHelper.isNetworkAvailable(this)){
            progressDialog.show();
            SFDataUpdater.get("https://portal.example/doc/version.json", null, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        if (response.getJSONObject("Data") != null) {
                            JSONObject dataJSONObject = response.getJSONObject("Data");
                            // Compares the published number with the installed version code; for
                            // example a published value of 12 against an installed 10 gives 12 >
                            // 10, so the prompt is shown.
                            int latest_version=Integer.valueOf(dataJSONObject.get("Android_Version").toString());
                            int current_version=SFHelper.getAppVersionCode(OldMainActivity.this);
                            if (latest_version>current_version){
                                showUpdateDialog(dataJSONObject.get("Android_ForceUpdate").toString(),dataJSONObject.get("Android_Link").toString());
                            } else {
                                // When the installed version is current or newer, only the spinner
                                // is closed.
                                runOnUiThreadCloseDialog();
                            }
                        } else {
                            runOnUiThreadCloseDialog();
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is logged and the spinner still closes, so it never stays
                        // up.
                        e.printStackTrace();
                        runOnUiThreadCloseDialog();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                    runOnUiThreadCloseDialog();
                }
            });
        }
    }

    /**
     * Posts the cancel to the UI thread, so it can be called from whichever thread runs the
     * response callback.
     */
    public void runOnUiThreadCloseDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();
            }
        });
    }

    /**
     * The force flag and store link come from the version JSON as strings; the flag is a mandatory
     * update only when it equals "1".
     */
    public void showUpdateDialog(final String Android_ForceUpdate, final String Android_Link){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The spinner is closed before the prompt, so only one dialog is on screen.
                if(progressDialog != null && progressDialog.isShowing())
                    progressDialog.cancel();

                final AlertDialog.Builder builder = new AlertDialog.Builder(OldMainActivity.this);
                // This message is replaced by one of the two setMessage calls below, chosen by the
                // force flag.
                builder.setMessage(R.string.force_update_app);
                builder.setCancelable(false);

                // The dialog is not cancelable, so a single back press (repeat count 0) finishes
                // the activity instead; returning false lets the key continue normally.
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if ((keyCode ==  KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)) {
                            finish();
                        }
                        return false;
                    }
                });

                // The OK button opens the store link; the dialog is not closed.
                builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Sets the private mShowing field of the Dialog superclass to false,
                            // so the automatic dismiss after the click does nothing and the prompt
                            // stays up when the user comes back.
                            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                            field.setAccessible(true);
                            field.set(dialog, false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Uri uri=Uri.parse(Android_Link);
                        Intent intent=new Intent(Intent.ACTION_VIEW,uri);
                        startActivity(intent);
                    }
                });

                // A mandatory update offers only the OK button, so the user can leave only through
                // the store link or back.
                if("1".equals(Android_ForceUpdate)){
                    builder.setMessage(R.string.force_update_app);
                }else{
                    builder.setMessage(R.string.need_app_version);
                    // An optional update adds a cancel button that closes the dialog normally.
                    builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Sets mShowing back to true so the automatic dismiss actually
                                // closes the dialog, even after OK was tapped earlier.
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                field.set(dialog, true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                // Kept in the field so onDestroy can cancel it.
                alertDialog = builder.create();
                alertDialog.show();
            }
        });
    }
}
