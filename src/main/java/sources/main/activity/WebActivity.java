/*
 * Shows one web page in an embedded WebView, taking the address, title and share options from the
 * launching Intent. onCreate reads the extras, then builds the nav bar, the
 * back/forward/refresh/open buttons and the WebView clients. The first onResume loads the page in
 * one of three ways: by calling the inherited checkUserSession when isSyncLogin is set, by a POST
 * to the RemoteLogin endpoint with the stored credentials, or by a plain load. updateDS posts the
 * same login form. The WebViewClient keeps the toolbar buttons in step with page loads.
 */
package sources.main.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.share.ShareActivity;
import sources.main.utility.SFHelper;

/**
 * The layout comes from this annotation; no setContentView call appears in this class.
 */
@ContentView(R.layout.activity_web)
public class WebActivity extends SFBasicActivity {

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.btnRight)
    ImageButton btnRight;

    @InjectView(R.id.but_web_open)
    ImageButton but_web_open;

    @InjectView(R.id.but_web_after)
    ImageButton but_web_after;

    @InjectView(R.id.but_web_before)
    ImageButton but_web_before;

    @InjectView(R.id.but_web_refresh)
    ImageButton but_web_refresh;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.webView)
    WebView webView;

    /**
     * Every one of these is filled from Intent extras in initDataSource. A null or empty url
     * leaves initWebView with nothing to configure.
     */
    String url;
    String titleStr;
    /**
     * When the extra is null or empty, this is later filled from the loaded page's title, so the
     * share screen still gets a title.
     */
    String shareTitle;
    String shareUrl;
    boolean canShare;
    /**
     * isSyncLogin is checked first in onResume. trySyncLogin only has an effect when isSyncLogin
     * is false and SFConfigure reports a logged-in user.
     */
    boolean isSyncLogin;
    boolean trySyncLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before the UI is built, because initNavBar and initWebView read
        // titleStr, canShare and url.
        initDataSource();
        initUserInterface();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // isFirstLoad is inherited. Clearing it means the page is loaded once, not again each time
        // the activity comes back to the front.
        if (isFirstLoad)
        {
            isFirstLoad = false;


            if( isSyncLogin )
            {
                this.checkUserSession();
            }
            else
            {
                if( trySyncLogin && SFConfigure.isUserLogin() )
                {
                    // The target url travels URL-encoded in the r parameter, and the form fields
                    // are encoded too. For example, a password "a&b" is sent as "a%26b", so it
                    // cannot split into an extra field.
                    webView.postUrl(String.format("%s/?m=RemoteLogin&r=%s", Predefine.sb_API, encodeParam(this.url)),
                            String.format("username=%s&password=%s",
                                    encodeParam(SFConfigure.getInstance().user.getUsername()),
                                    encodeParam(SFConfigure.getInstance().user.getPassword())).getBytes());
                }
                else
                {
                    webView.loadUrl(url);
                }
            }
        }

        SFHelper.setRedPointState(this, "");
    }

    @Override
    public void initDataSource() {
        super.initDataSource();
        titleStr = getIntent().getStringExtra("titleStr");
        url = getIntent().getStringExtra("url");
        canShare = getIntent().getBooleanExtra("canShare", false);
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");
        isSyncLogin = getIntent().getBooleanExtra("isSyncLogin", false);
        trySyncLogin = getIntent().getBooleanExtra("trySyncLogin", false);
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        initWebBtns();
        initWebView();
    }

    private void initWebBtns() {
        //设置按钮
        but_web_after.setEnabled(false);
        // All four buttons start disabled; onPageFinished enables them once a page has loaded.
        but_web_before.setEnabled(false);
        but_web_refresh.setEnabled(false);
        but_web_open.setEnabled(false);

        //在浏览器打开
        but_web_open.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                // getOriginalUrl is null before any page has loaded, so the confirm dialog only
                // appears once there is a page to hand to an external app.
                if(but_web_open.isEnabled() && webView.getOriginalUrl() != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(WebActivity.this);
                    dialog.setMessage(R.string.open_in_safari)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent intent = new Intent();
                                    intent.setAction(Intent.ACTION_VIEW);
                                    // Uses the URL first requested for the current page, not the
                                    // one after redirects, as the ACTION_VIEW target.
                                    Uri content_url = Uri.parse(webView.getOriginalUrl());
                                    intent.setData(content_url);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).create().show();
                }
            }
        });

        //前一页
        but_web_after.setOnClickListener(new View.OnClickListener(){

            public void onClick(View v){
                // Steps back in history. The listener below steps forward, and onPageFinished
                // disables each button when its direction has no history.
                if(but_web_after.isEnabled()){
                    if(webView.canGoBack()){
                        webView.goBack();
                    }
                }
            }
        });

        //后一页
        but_web_before.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(but_web_before.isEnabled()){
                    if(webView.canGoForward()){
                        webView.goForward();
                    }
                }
            }
        });

        //刷新
        but_web_refresh.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                if(but_web_refresh.isEnabled())
                    webView.reload();
            }
        });
    }

    private void initWebView() {
        // With no url, none of the settings or clients below are applied.
        if( StringUtils.isNotEmpty(url) ) {
            // The value 25 means 25 percent. Together with the wide viewport, the page starts
            // zoomed out and can be zoomed through the built-in controls.
            webView.setInitialScale(25);//为25%
            webView.getSettings().setJavaScriptEnabled(true);//设置WebView属性，能够执行Javascript脚本
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);

            webView.setWebChromeClient(new MyWebChromeClient());

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Back and forward keep their previous state while a page loads; only open and
                    // refresh are disabled until onPageFinished.
                    but_web_open.setEnabled(false);
                    but_web_refresh.setEnabled(false);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Button states are recomputed from WebView history after every finished load.
                    but_web_after.setEnabled(webView.canGoBack());
                    but_web_before.setEnabled(webView.canGoForward());
                    but_web_open.setEnabled(true);
                    but_web_refresh.setEnabled(true);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Log.v("testLog","url = "+url);
                    // The suffix check is case-sensitive and looks at the whole URL. So "a.pdf"
                    // goes to an external viewer, but "a.PDF" or "a.pdf?x=1" loads in this
                    // WebView. If no app handles the document, the exception is printed and the
                    // current page stays.
                    if(url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx"))
                    {
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        view.loadUrl(url);
                    }
                    // Returning true in both branches tells WebView that this code handled the
                    // navigation itself.
                    return true;//消费者 不往下传递
                }

            });
            // Fills shareTitle from the page only while it is null or empty. After a non-empty
            // title is taken, later pages leave it unchanged.
            WebChromeClient wvcc = new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    if( shareTitle == null || shareTitle.equalsIgnoreCase("") )
                        shareTitle = view.getTitle();
                }
            };
            webView.setWebChromeClient(wvcc);
        }
    }

    @Override
    public void initNavBar() {

        txtViewTitle.setText(titleStr);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Without canShare, the button is made INVISIBLE, so it keeps its space in the nav bar but
        // cannot be seen or tapped.
        if( canShare ) {
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(WebActivity.this, ShareActivity.class);
                    // Sends the current shareTitle, which may be the page title picked up by
                    // onReceivedTitle.
                    intent.putExtra("shareTitle", shareTitle);
                    intent.putExtra("shareUrl", shareUrl);
                    startActivity(intent);
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
                    Log.i("Student Blog", "share url: " + shareUrl);
                }
            });
        }
        else
        {
            btnRight.setVisibility(View.INVISIBLE);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * Puts only the title and url in the Intent, so canShare, isSyncLogin and trySyncLogin default
     * to false and the page loads directly.
     */
    public static void start(Context context, String titleStr, String url) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("titleStr", titleStr);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void updateDS() {
        // Dismisses the inherited progress dialog only if it exists and is showing, then posts the
        // RemoteLogin form with url as its r parameter.
        if( pDialog != null && pDialog.isShowing() )
        {
            pDialog.dismiss();
        }

        webView.postUrl(String.format("%s/?m=RemoteLogin&r=%s", Predefine.sb_API, encodeParam(this.url)),
                String.format("username=%s&password=%s",
                        encodeParam(SFConfigure.getInstance().user.getUsername()),
                        encodeParam(SFConfigure.getInstance().user.getPassword())).getBytes());
    }

    /**
     * Form-encodes in UTF-8, so "a b&c" becomes "a+b%26c". Null returns null, which String.format
     * writes as the text "null". UTF-8 is required on every Java platform, so the fallback branch
     * that returns the raw value does not run.
     */
    private static String encodeParam(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
