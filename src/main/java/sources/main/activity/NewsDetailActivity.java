/*
 * Shows one GovNews item as HTML in a WebView and routes every link the user taps away from that
 * WebView. onCreate must run initDataSource before initUserInterface, because the nav bar and the
 * web view both read govNews and titleStr from the launching Intent. Document links (.pdf, .doc,
 * .docx) go to an external viewer via ACTION_VIEW, and any other link opens in WebActivity. The
 * right nav button shares the item's localized title and a URL built from its newsid through
 * ShareActivity.
 */
package sources.main.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.entity.GovNews;
import sources.main.share.ShareActivity;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_news_detail)
public class NewsDetailActivity extends SFBasicActivity {

	@InjectView(R.id.txtViewTitle)
	TextView txtViewTitle;

	@InjectView(R.id.btnLeft)
	ImageButton btnLeft;

	@InjectView(R.id.btnRight)
	ImageButton btnRight;

	@InjectView(R.id.webView)
	WebView webView;

	String titleStr;
	GovNews govNews;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initDataSource();
		initUserInterface();
		FlurryAgent.logEvent("新聞詳情"); 
	}

	@Override
	public void initDataSource() {
		super.initDataSource();
		titleStr = getIntent().getStringExtra("titleStr");
		// Assumes the launching Intent carries a serialized GovNews under "govNews". Later steps
		// dereference it without a null check.
		govNews = (GovNews) getIntent().getExtras().getSerializable("govNews");

		SFHelper.setRedPointState(this, "");
	}

	@Override
	public void initUserInterface() {
		super.initUserInterface();
		initNavBar();
		initWebView();
	}

	private void initWebView() {
		// Builds the page from the localized title, the news date and the localized body, using
		// SFHelper's HTML template.
		String htmlStr = SFHelper.getGeneralHtmlDetail(SFHelper.getObjectLocaleValue(govNews, "newsTitle"), govNews.getNewsDate(), SFHelper.getObjectLocaleValue(govNews, "newsDetail"));
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		try {
			webView.loadDataWithBaseURL("", htmlStr, "text/html", "UTF-8", "");
		} catch (Exception e) {
			e.printStackTrace();
		}

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The suffix test is case-sensitive, so a link ending in ".PDF" falls through to
				// WebActivity instead of an external viewer.
				if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx")) {
					Uri uri = Uri.parse(url);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					try {
						startActivity(it);
					} catch (ActivityNotFoundException e) {
						// If no installed app can open the document, the exception is only printed
						// and the tap does nothing.
						e.printStackTrace();
					}
				} else {
					Intent intent = new Intent();
					intent.setClass(NewsDetailActivity.this, WebActivity.class);
					intent.putExtra("titleStr", "");
					intent.putExtra("url", url);
					startActivity(intent);
				}
				// Returning true in every case stops this WebView from ever navigating, so the
				// detail page stays loaded.
				return true;
			}
		});
	}

	@Override
	public void initNavBar() {
		txtViewTitle.setText(titleStr);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsDetailActivity.this.finish();
			}
		});
		btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NewsDetailActivity.this, ShareActivity.class);
				intent.putExtra("shareTitle", SFHelper.getObjectLocaleValue(govNews, "newsTitle"));
				// The share link is rebuilt from newsid and does not come from the page content.
				intent.putExtra("shareUrl",
						"http://news.example/ShowGovNews.aspx?newsid=" + govNews.getNewsid());
				startActivity(intent);
				// Plays a slide-up entry animation for the share screen in place of the default
				// transition.
				NewsDetailActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_empty);
				Log.i("Student Blog", "share url: http://news.example/ShowGovNews.aspx?newsid=" + govNews.getNewsid());
			}
		});
	}

}
