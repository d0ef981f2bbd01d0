/*
 * Shows the friends returned for the current session in a paged list with pull-to-refresh and
 * load-more. A pull clears the list and resets paging. pullToRefreshUpdateDS then posts the
 * session id, page and page size to the friend list endpoint, appends the parsed Friend entries to
 * dsFriends and advances the page. refreshDS closes the pull indicators and redraws the shared
 * adapter on every outcome. Tapping an approved friend opens a chat, and any other entry opens
 * that user's profile.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.FriendAdapter;
import sources.main.entity.Friend;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_friend_list)
public class FriendListActivity extends SFBasicActivity {

	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.btnRight) ImageButton btnRight;
	@InjectView(R.id.listView) ListView listView;
	
	/**
	 * Backing list shared with dsAdapter and changed in place (cleared on refresh, appended per
	 * page), so the adapter only needs notifyDataSetChanged to show it.
	 */
	ArrayList<Friend> dsFriends;
	FriendAdapter dsAdapter;
	/**
	 * Next page to request, starting at 1. Example: with totalpage 3 from the server, successful
	 * loads move page 1→2→3→4, and at 4 onLoadMore stops requesting. A failed request leaves page
	 * unchanged, so the same page is asked for again.
	 */
	int page;
	/**
	 * Set from each successful response; load-more stops once page is past it.
	 */
	int totalpage;
	
	ImageLoader imageLoader;
	float imgRoundPx;

	@InjectView(R.id.pullToRefreshLayout) PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataSource();
		initUserInterface();
		FlurryAgent.logEvent("我的好友");
	}

	@Override
	public void initDataSource() {
		super.initDataSource();
		dsFriends = new ArrayList<Friend>();
		page = 1;
		totalpage = 0;
		
		// Half of the list icon height, handed to the adapter together with the image loader.
		imgRoundPx = getResources().getDimension(R.dimen.fd_list_icon_h) / 2;
	}

	@Override
	public void initUserInterface() {
		super.initUserInterface();
		initNavBar();
		imageLoader = ImageLoader.getInstance();
		initListView();
		initPullToRefresh();
	}

	@Override
	public void initNavBar() {
		txtViewTitle.setText(R.string.me_my_friend);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight.setVisibility(View.INVISIBLE);
	}
	
	private void initListView() {
		dsAdapter = new FriendAdapter(FriendListActivity.this, dsFriends, imageLoader, imgRoundPx);
		listView.setAdapter(dsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				Friend thisFriend = dsFriends.get(position);
				// Only the exact string "true" counts as approved; null, empty or any other value
				// falls through to the profile screen.
				if (StringUtils.isNotEmpty(thisFriend.getApproved()) && thisFriend.getApproved().equals("true")) { //是好友
					Intent intent = new Intent();
	                intent.setClass(FriendListActivity.this, ChatDetailActivity.class);
	                // The chat name puts the friend's username first and the current user's
	                // username second, separated by a double slash.
	                intent.putExtra("chatName", String.format("%s//%s", thisFriend.getUsername(),  SFConfigure.getInstance().user.getUsername()));
	                intent.putExtra("titleStr", thisFriend.getNickname());
	                intent.putExtra("receiverName", thisFriend.getUsername());
	                startActivity(intent);
				} else {

					Intent intent = new Intent();
					intent.setClass(FriendListActivity.this, FriendInfoActivity.class);
					intent.putExtra("fdUserName", thisFriend.getUsername());
					startActivity(intent);
				}
			}
		});
	}
	
	@Override
	public void updateDS() {
		// Goes through the refresh listener below, so a programmatic update takes the same
		// reset-and-fetch path as a manual pull.
		pullToRefreshLayout.autoRefresh();
	}
	
	private void initPullToRefresh() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// The list is emptied and redrawn before the request, so old rows disappear even
				// if the fetch fails. The page counters are reset so that page 1 is fetched again.
				dsFriends.clear();
				dsAdapter.notifyDataSetChanged();
				
				page = 1;
				totalpage = 0;
				pullToRefreshUpdateDS();
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Past the last page there is nothing more to ask for.
				if (page > totalpage) pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
				else pullToRefreshUpdateDS();
			}
		});
	}
	
	public void pullToRefreshUpdateDS() {
		if (SFHelper.isNetworkAvailable(FriendListActivity.this)) {
			RequestParams params = new RequestParams();
			params.put("sid", SFConfigure.getInstance().sid);
			params.put("p", page);
			params.put("pp", Predefine.per_page);
			
			// An empty Error string means success, and Data entries are appended after the
			// existing rows. A missing Error or Data key throws JSONException, which is caught
			// below and shown as a failed update.
			SFDataUpdater.post("?m=Friend&a=List&os=android", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,	JSONObject response) {
					
					try {
						if (response.getString("Error")!= null && StringUtils.isEmpty(response.getString("Error"))) {
							JSONArray responseJSONArray = response.getJSONArray("Data");
							for (int i=0; i<responseJSONArray.length(); i++) {
								JSONObject thisJSONObject = responseJSONArray.getJSONObject(i);
								Gson gson = new Gson();
								Friend friend = gson.fromJson(thisJSONObject.toString(), new TypeToken<Friend>() {}.getType());
								dsFriends.add(friend);
							}
							page++;
							// Read after the increment; the value comes from
							// SFDataUpdater.getTotalPage on the same response.
							totalpage =  SFDataUpdater.getTotalPage(response);
							
						} else {
							String errorkey = response.getString("Error");
							// The error key is lowercased before it is used to look up the message
							// text.
							Toast.makeText(FriendListActivity.this, 
									SFHelper.getStringByKey(FriendListActivity.this , errorkey.toLowerCase().toString()) , Toast.LENGTH_LONG).show();
						}
						
						// refreshDS is reached on every branch, including the catch, failure and
						// offline paths, so the pull indicator is always closed.
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FriendListActivity.this, FriendListActivity.this.getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
						refreshDS();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(FriendListActivity.this, FriendListActivity.this.getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
					refreshDS();
				}
			});
			
		} else {
			Toast.makeText(FriendListActivity.this, 
					getString(R.string.please_online),
					Toast.LENGTH_LONG)
					.show();
			
			refreshDS();
		}
	}
	
	@Override
	public void refreshDS() {
		super.refreshDS();
		// Both indicators are finished whichever one started, because this one method ends both
		// refresh and load-more.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		dsAdapter.notifyDataSetChanged();
		if (dsFriends.size() == 0)  Toast.makeText(FriendListActivity.this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// ImageLoader.getInstance returns a shared singleton; only its memory cache is dropped
		// when this screen goes away.
		if (imageLoader != null) imageLoader.clearMemoryCache();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The session check runs only on the first resume; isFirstLoad is state inherited from the
		// base activity.
		if (isFirstLoad ) {
			isFirstLoad = false;
			checkUserSession();
		}
	}	
}
