/*
 * Shows a news menu whose buttons each open a list screen for one category, and logs an analytics
 * event when the screen opens and on each tap. @ContentView sets the layout before onCreate runs.
 * onCreate calls initUserInterface, which first sets up the nav bar and then wires the five
 * category buttons. Four buttons open InfoLinksListActivity with a numeric infoType and a title,
 * and the news button opens GovNewsListActivity with a title only.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;

@ContentView(R.layout.activity_news_categ)
public class NewsCategActivity extends SFBasicActivity{
	
	@InjectView(R.id.btnLeft) 
	ImageButton btnLeft;
	
	@InjectView(R.id.btnRight) 
	ImageButton btnRight;
	
	@InjectView(R.id.txtViewTitle)
	TextView txtViewTitle;

	@InjectView(R.id.btnIN)
	ImageButton btnIN;

	@InjectView(R.id.btnEncom)
	ImageButton btnEncom;
	
	@InjectView(R.id.btnNews)
	ImageButton btnNews;

	@InjectView(R.id.btnChannel)
	ImageButton btnChannel;
	
	@InjectView(R.id.btnOthers)
	ImageButton btnOthers;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initUserInterface();
		FlurryAgent.logEvent("最新消息"); 
	}
	
	@Override
	public void initUserInterface() {
		super.initUserInterface();
		initNavBar();
		
		btnEncom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("經濟就業快訊"); 
				Intent intent = new Intent();
				intent.setClass(NewsCategActivity.this, InfoLinksListActivity.class);
				// The infoType values 3, 1, 2 and 4 are the same numbers NewsActivity passes to
				// NewsFragment for these categories.
				intent.putExtra("infoType", 3);
				intent.putExtra("titleStr", getString(R.string.menu_news_econ));
				startActivity(intent);
			}
		});

		btnChannel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("升學頻道"); 
				Intent intent = new Intent();
				intent.setClass(NewsCategActivity.this, InfoLinksListActivity.class);
				intent.putExtra("infoType", 1);
				// Removes line breaks from this label so the list screen's title shows on one
				// line.
				intent.putExtra("titleStr", getString(R.string.menu_news_channel).replaceAll("\n", ""));
				startActivity(intent);
			}
		});

		btnNews.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("時人時事"); 
				Intent intent = new Intent();
				// Unlike the other buttons, this one passes no infoType because it targets a
				// separate list activity.
				intent.setClass(NewsCategActivity.this, GovNewsListActivity.class);
				intent.putExtra("titleStr", getString(R.string.menu_news_news));
				startActivity(intent);
			}
		});
		
		btnIN.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("至IN活動"); 
				Intent intent = new Intent();
				intent.setClass(NewsCategActivity.this, InfoLinksListActivity.class);
				intent.putExtra("infoType", 2);
				intent.putExtra("titleStr", getString(R.string.menu_news_in));
				startActivity(intent);
			}
		});
		btnOthers.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				FlurryAgent.logEvent("其他資訊"); 
				Intent intent = new Intent();
				intent.setClass(NewsCategActivity.this, InfoLinksListActivity.class);
				intent.putExtra("infoType", 4);
				intent.putExtra("titleStr", getString(R.string.menu_news_others));
				startActivity(intent);
			}
		});
	}
	
	@Override
	public void initNavBar() {
		txtViewTitle.setText(R.string.menu_news);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// INVISIBLE rather than GONE keeps the button's space, so the title does not shift.
		btnRight.setVisibility(View.INVISIBLE);
	}

}
