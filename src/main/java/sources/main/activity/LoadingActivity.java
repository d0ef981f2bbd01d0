/*
 * Shows a splash screen that, after a short countdown, opens MainActivity and finishes.
 * refreshData hands its work to ThreadUtils.execute. That work first schedules the countdown with
 * a 1 s delay, then fetches popup data from Predefine.POPUP_URL for the user's language. If an
 * entry exists, its image is loaded into the splash view and a tap on it opens MainActivity with
 * the entry's title and URL. mTimer is shared by the countdown, the skip text, the image tap and
 * onDestroy, which cancel it so MainActivity is not opened twice.
 */
package sources.main.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import ly.img.android.custom.util.NetUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import sources.main.R;
import sources.main.base.BaseActivity;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.utility.ThreadUtils;

public class LoadingActivity extends BaseActivity {

    private ImageView mSplashIv;
    private TextView  mPassTv;

    private CountDownTimer mTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 內容延伸至狀態列下方
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.loading);
        // The language is set up before initData because the popup request and the choice of
        // fields read it.
        SFConfigure.initUserLanguage(getApplicationContext());

        initView();
        initData();
    }

    private void initView() {
        mSplashIv = findViewById(R.id.iv_splash);
        mPassTv = findViewById(R.id.tv_pass);
    }
    private void initData() {
        refreshData();
    }

    private void refreshData() {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {

                // Scheduled before the network call, so the countdown starts about 1 s after
                // launch whatever the request does, even if it fails.
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The user may have left (Back or a popup tap) before this runs; no
                        // countdown is started for a splash that is finishing or gone.
                        if (isFinishing() || isDestroyed()) return;

                        // A 3.5 s countdown with 1 s ticks. Integer division truncates, so 3500 ms
                        // left shows 3 and 2500 ms shows 2.
                        mTimer = new CountDownTimer(3500, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                long second = millisUntilFinished / 1000;
                                mPassTv.setText(String.format("%d " + getString(R.string.pass), second));
                            }

                            @Override
                            public void onFinish() {
                                mPassTv.setVisibility(View.GONE);
                                getWindow().setBackgroundDrawable(null);
                                jumpActivity(null, null);

                            }
                        };
                        // Skip: cancelling first stops the timer from calling onFinish on its own,
                        // then onFinish is called directly to hide the text and open MainActivity
                        // without a popup link.
                        mPassTv.setOnClickListener(view -> {
                            mTimer.cancel();
                            mTimer.onFinish();
                        });
                        mTimer.start();
                    }
                }, 1000);


                try {

                    String url = Predefine.POPUP_URL + SFConfigure.getUrlLangKey();

                    String result = NetUtil.syncGet(url);

                    JSONObject jsonObject = new JSONObject(result);

                    JSONArray jsonArray = jsonObject.getJSONArray("Data");
                    // Only the first entry of Data is used; an empty array leaves the splash
                    // without an image or link.
                    if (jsonArray.length() > 0) {
                        jsonObject = jsonArray.getJSONObject(0);
                        // The builders are final references that the switch fills and the posted
                        // runnable and click handler read later. For a language other than cn, en
                        // or pt no case matches and they stay empty.
                        StringBuilder nameBuilder = new StringBuilder();
                        StringBuilder urlBuilder = new StringBuilder();
                        StringBuilder imgUrlBuilder = new StringBuilder();
                        switch (SFConfigure.getUserLanguage(LoadingActivity.this)) {
                            // 繁體
                            case "cn":
                                nameBuilder.append(jsonObject.getString("Name"));
                                urlBuilder.append(jsonObject.getString("URL"));
                                imgUrlBuilder.append(jsonObject.getString("ImageURL"));
                                break;
                            // 英文
                            case "en":
                                nameBuilder.append(jsonObject.getString("Name_en"));
                                urlBuilder.append(jsonObject.getString("URL_en"));
                                imgUrlBuilder.append(jsonObject.getString("ImageURL_en"));
                                break;
                            // 葡文
                            case "pt":
                                nameBuilder.append(jsonObject.getString("Name_pt"));
                                urlBuilder.append(jsonObject.getString("URL_pt"));
                                imgUrlBuilder.append(jsonObject.getString("ImageURL_pt"));
                                break;

                        }
                        ThreadUtils.post(new Runnable() {
                            @Override
                            public void run() {
                                // The fetch can finish after the activity is gone, and Glide.with
                                // rejects a destroyed activity.
                                if (isDestroyed()) return;
                                Glide.with(LoadingActivity.this).load(imgUrlBuilder.toString()).into(new SimpleTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                                        mSplashIv.setImageDrawable(resource);
                                        // The skip text is made visible only once the popup image
                                        // is shown.
                                        mPassTv.setVisibility(View.VISIBLE);
                                    }
                                });

                                mSplashIv.setOnClickListener(view -> {
                                    // The countdown is created 1 s after start, so a tap can
                                    // come before it exists.
                                    if (mTimer != null) {
                                        mTimer.cancel();
                                    }
                                    jumpActivity(nameBuilder.toString(), urlBuilder.toString());

                                });
                            }
                        });
                    }
                } catch (Exception ex) {
                    // Any failure in the request or JSON parsing is only logged. The countdown was
                    // already scheduled, so the app still moves on.
                    ex.printStackTrace();
                }


            }
        });
    }

    /**
     * Opens MainActivity with title and url extras only when url is non-null, which is the case
     * when the popup image is tapped. It then finishes so Back does not return to the splash.
     */
    public void jumpActivity(String name, String url) {
        // 內容延伸至狀態列下方
        this.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Intent intent = new Intent(this, MainActivity.class);
        if (url != null) {
            intent.putExtra("title",name);
            intent.putExtra("url",url);
        }
        startActivity(intent);
        finish();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops a pending countdown so onFinish cannot open MainActivity after the splash is gone.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
