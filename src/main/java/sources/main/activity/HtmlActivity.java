/*
 * Shows a titled web page, loaded from the "url" extra, inside a WebView. Links followed in the
 * page load in the same WebView. When the "isRegPrivacy" extra is true, an agree/disagree bar is
 * shown: agreeing opens SignUpTypeActivity and closes this screen, and disagreeing just closes it.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;

@ContentView(R.layout.activity_html)
public class HtmlActivity extends SFBasicActivity {
    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;
    @InjectView(R.id.btnRight)
    ImageButton btnRight;
    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    @InjectView(R.id.webView)
    WebView webView;
    @InjectView(R.id.llAgreement)
    LinearLayout llAgreement;
    @InjectView(R.id.btnAgree)
    Button btnAgree;
    @InjectView(R.id.btnDisagree)
    Button btnDisagree;

    String titleStr;
    String url;
    /**
     * Defaults to false when the extra is absent, which hides the agreement bar.
     */
    boolean isRegPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataSource();
        initUserInterface();
    }

    @Override
    public void initDataSource() {
        super.initDataSource();

        titleStr = getIntent().getStringExtra("titleStr");
        url = getIntent().getStringExtra("url");
        isRegPrivacy = getIntent().getBooleanExtra("isRegPrivacy", false);
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();

        initNavBar();
        initWebView();
    }

    private void initWebView() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // A missing or empty URL leaves the WebView blank.
        if(StringUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(titleStr);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnRight.setVisibility(View.INVISIBLE);

        // In registration-privacy mode the agreement bar is shown. Otherwise it is GONE, so it
        // takes no layout space.
        if(isRegPrivacy) {
            llAgreement.setVisibility(View.VISIBLE);

            btnAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    intent.setClass(HtmlActivity.this, SignUpTypeActivity.class);
                    startActivity(intent);

                    // This screen is closed after sign-up starts, so pressing back from sign-up
                    // does not return to the agreement.
                    finish();
                }
            });

            btnDisagree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } else {
            llAgreement.setVisibility(View.GONE);
        }
    }
}
