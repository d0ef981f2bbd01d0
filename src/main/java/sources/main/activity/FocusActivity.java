/*
 * Shows a focus menu screen with a back button, five buttons and an auto-playing image banner.
 * Each button logs an analytics event, then opens NewsActivity or opens WebActivity with a page
 * address tagged by language. The banner list is fetched on a background thread and parsed from
 * the Data field of a JSON reply. It is then reversed, given per-language image and link URLs, and
 * handed to the banner on the UI thread. mBeanList is shared between that handoff and the banner
 * click listener, which indexes it by position. Auto-play runs only between onResume and onPause.
 */
package sources.main.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ly.img.android.custom.util.NetUtil;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.BannerItem;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.helper.GlideBannerImageloader;
import sources.main.helper.ViewHelper;
import sources.main.utility.ThreadUtils;

/**
 * 焦点
 *
 */
@ContentView(R.layout.activity_focus)
public class FocusActivity extends SFBasicActivity {

    @InjectView(R.id.btnNews)
    ImageButton btnNews;
    @InjectView(R.id.btnUp)
    ImageButton btnUp;
    @InjectView(R.id.btnSession)
    ImageButton btnSession;
    @InjectView(R.id.btnActivity)
    ImageButton btnActivity;
    @InjectView(R.id.btnPoints)
    ImageButton btnPoints;

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.btnRight)
    ImageButton btnRight;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.banner)
    Banner mBanner;
    /**
     * Banner entries in the order the banner shows them. Only the UI-thread handoff in
     * refreshBannerData fills it, and the click listener reads it by banner position, so its order
     * must match what mBanner.update received.
     */
    List<BannerItem> mBeanList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The banner fetch starts from inside this call, so it runs once each time the activity is
        // created.
        initUserInterface();
        FlurryAgent.logEvent("焦點");
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        initButtons();
    }

    private void initButtons() {

        btnNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("最新消息");
                Intent intent = new Intent();
                intent.setClass(FocusActivity.this, NewsActivity.class);
                startActivity(intent);
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("升學諮詢站");
                // The l parameter appends SFConfigure's URL language key, so each web button asks
                // for the page in the app's current language.
                String webUrlStr = "https://studentblog.portal.example/Main/UniversityMap.aspx?l=" + SFConfigure.getUrlLangKey();
                openWebActivity(webUrlStr, getString(R.string.menu_up), false, false);
            }
        });

        btnSession.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("網上對話活動");
                String webUrlStr = "https://studentblog.portal.example/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=" + SFConfigure.getUrlLangKey();
                openWebActivity(webUrlStr, getString(R.string.menu_session), false, false);
            }
        });

        btnActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("活動報名");
                String webUrlStr = "https://studentblog.portal.example/StudyInfo.aspx?l=" + SFConfigure.getUrlLangKey();
                openWebActivity(webUrlStr, getString(R.string.menu_activity), false, false);
            }
        });

        btnPoints.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FlurryAgent.logEvent("查詢積分");
                String webUrlStr = "https://studentblog.portal.example/points/PointMain.aspx?l=" + SFConfigure.getUrlLangKey();
                // Points is the only button that passes isSyncLogin as true; trySyncLogin stays
                // false for all four web buttons.
                openWebActivity(webUrlStr, getString(R.string.menu_points), true, false);
            }
        });

        // The banner height is computed by ViewHelper from the screen width in pixels and written
        // into the existing layout params before any items are loaded.
        mBanner.getLayoutParams().height = ViewHelper.getBannerFormatHeight(getResources().getDisplayMetrics().widthPixels);
        mBanner.setImageLoader(new GlideBannerImageloader() {
            @Override
            public void displayImage(Context context, Object path, ImageView imageView) {
                // Each path handed back here is one of the BannerItem objects given to
                // mBanner.update, so the cast holds; its per-language image URL was set in
                // refreshBannerData.
                BannerItem bannerItem = (BannerItem) path;
                Glide.with(context).load(bannerItem.getImageUrlForLan()).apply(new RequestOptions().placeholder(R.color.gray)).into(imageView);
            }
        });
        mBanner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // position indexes mBeanList, which holds the same items in the same order the
                // banner received; an empty title is passed to WebActivity.start.
                WebActivity.start(FocusActivity.this, "", mBeanList.get(position).getUrlForLan());
            }
        });
        mBanner.setBannerStyle(1);

        // The list is created before the fetch starts, so the UI-thread handoff can clear and fill
        // it without a null check.
        mBeanList = new ArrayList<>();
        refreshBannerData();
    }

    private void refreshBannerData() {
        // The network call and the JSON parsing run on a ThreadUtils worker; only the final list
        // swap is posted back to the UI thread.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = Predefine.BANNER_URL + SFConfigure.getUrlLangKey();
                    // syncGet blocks this worker until the reply arrives. Any failure here, or in
                    // parsing, or a missing Data key, jumps to the catch below and leaves the
                    // banner as it was.
                    JSONObject obj = new JSONObject(NetUtil.syncGet(url));
                    String dataJson = obj.getString("Data");
                    BannerItem[] array = new Gson().fromJson(dataJson, BannerItem[].class);
                    // Arrays.asList wraps the parsed array as a fixed-size list, so reverse works
                    // in place. For a reply of [A, B, C], the banner shows C, B, A.
                    final List<BannerItem> beanList = Arrays.asList(array);
                    Collections.reverse(beanList);
                    // The language is read once per fetch, and every item then takes its image and
                    // link from the cn, en or pt fields.
                    String language = SFConfigure.getUserLanguage(FocusActivity.this);
                    for (BannerItem bannerItem : beanList) {
                        // items of any other language are left without localized URLs
                        switch (language) {
                            case "cn":
                                // One host name in the stored image URL is replaced by another
                                // before it becomes the localized image URL; the link URL is
                                // copied as it is.
                                bannerItem.setImageUrlForLan(StringUtils.replace(bannerItem.getImageURL(), "legacy.example", "portal.example"));
                                bannerItem.setUrlForLan(bannerItem.getURL());
                                break;
                            case "en":
                                bannerItem.setImageUrlForLan(StringUtils.replace(bannerItem.getImageURL_en(), "legacy.example", "portal.example"));
                                bannerItem.setUrlForLan(bannerItem.getURL_en());
                                break;
                            case "pt":
                                bannerItem.setImageUrlForLan(StringUtils.replace(bannerItem.getImageURL_pt(), "legacy.example", "portal.example"));
                                bannerItem.setUrlForLan(bannerItem.getURL_pt());
                                break;
                        }
                    }
                    // Posting keeps every change to mBeanList and the banner update on the UI
                    // thread. beanList is final so this Runnable can capture it.
                    ThreadUtils.post(new Runnable() {
                        @Override
                        public void run() {
                            mBeanList.clear();
                            mBeanList.addAll(beanList);
                            mBanner.update(mBeanList);
                        }
                    });
                } catch (Exception e) {
                    // Errors are only printed, so the banner keeps its earlier items, or stays
                    // empty on first load.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Extras go under fixed string keys that the receiving activity must read by the same names.
     * Sharing is always turned on, and the page URL doubles as the share URL.
     */
    private void openWebActivity(String webUrlStr, String titleStr, boolean isSyncLogin, boolean trySyncLogin) {
        Intent intent = new Intent();
        intent.setClass(FocusActivity.this, WebActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("titleStr", titleStr);
        bundle.putString("url", webUrlStr);
        bundle.putBoolean("isSyncLogin", isSyncLogin);
        bundle.putBoolean("trySyncLogin", trySyncLogin);
        bundle.putBoolean("canShare", true);
        bundle.putString("shareUrl", webUrlStr);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(R.string.menu_focus);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FocusActivity.this.finish();
            }
        });
        // INVISIBLE rather than GONE keeps the button's layout space, so the title stays where it
        // would be with the button shown.
        btnRight.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopAutoPlay in onPause, so the banner only rotates while this screen is in
        // front.
        mBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mBanner.stopAutoPlay();
    }
}
