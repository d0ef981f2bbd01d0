/*
 * Lists incoming friend requests with pull-to-refresh paging and lets the user approve or reject
 * each one. Refresh resets page and totalpage, and each successful fetch appends FriendRequest
 * entries to dsResults. The usernames from each fetched page are also saved to shared preferences.
 * The adapter reports button taps through onButtonClickListner, which chooses the Approve or
 * RequestDelete action for approveOreRejectRequest. On success that request's approved value is
 * updated in place and the list is redrawn, while tapping a row opens the requester's profile.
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
import sources.main.adapter.FriendRequestAdapter;
import sources.main.entity.FriendRequest;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_friend_request)
public class FriendRequestActivity extends SFBasicActivity implements FriendRequestAdapter.ApproveRejectButtonListener {
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.btnRight) ImageButton btnRight;
	@InjectView(R.id.listView) ListView listView;
	
	/**
	 * Shared with dsAdapter; both row taps and approve/reject buttons use positions that index
	 * into this list.
	 */
	ArrayList<FriendRequest> dsResults;
	FriendRequestAdapter dsAdapter;
	/**
	 * Next page to request. It starts at 1 and rises only after a successful parse, so a failed
	 * page is asked for again on the next load-more.
	 */
	int page;
	/**
	 * Stored from each response; load-more stops once page is past it.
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
		
		FlurryAgent.logEvent("好友請求");
	}

	@Override
	public void initDataSource() {
		super.initDataSource();
		dsResults = new ArrayList<FriendRequest>();
		page = 1;
		totalpage = 0;
		
		// Half of the list icon height, passed to the adapter along with the image loader.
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
		txtViewTitle.setText(R.string.me_friend_request);
		btnLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight.setVisibility(View.INVISIBLE);
	}
	
	private void initListView() {
		dsAdapter = new FriendRequestAdapter(FriendRequestActivity.this, dsResults, imageLoader, imgRoundPx);
		// Routes the adapter's approve and reject button taps to onButtonClickListner in this
		// activity.
		dsAdapter.setApproveRejectButtonListener(FriendRequestActivity.this);
		listView.setAdapter(dsAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				FriendRequest thisRequest  = dsResults.get(position);
				
				Intent intent = new Intent();
				intent.setClass(FriendRequestActivity.this, FriendInfoActivity.class);
				intent.putExtra("fdUserName", thisRequest.getUsername());
				startActivity(intent);
			}
		});
	}
	

	@Override
	public void updateDS() {
		// Goes through the refresh listener, so a programmatic update clears the list and starts
		// again from page 1.
		pullToRefreshLayout.autoRefresh();
	}
	
	private void initPullToRefresh() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Rows are cleared and redrawn before the request, so stale requests disappear
				// even if the fetch fails.
				dsResults.clear();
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
		if (SFHelper.isNetworkAvailable(FriendRequestActivity.this)) {
			RequestParams params = new RequestParams();
			params.put("sid", SFConfigure.getInstance().sid);
			params.put("p", page);
			params.put("pp", Predefine.per_page);
			SFDataUpdater.post("?m=Friend&a=Request&os=android", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				
					try {
						// An empty Error string means success. A missing key throws JSONException,
						// handled below as a failed update.
						if (response.getString("Error")!= null && StringUtils.isEmpty(response.getString("Error"))) {
							JSONArray responseJSONArray = response.getJSONArray("Data");
							// Collects this page's usernames, each followed by an underscore; for
							// example, requests from a and b give "a_b_".
							String saveStr = "";
							for (int i=0; i<responseJSONArray.length(); i++) {
								JSONObject thisJSONObject = responseJSONArray.getJSONObject(i);
								Gson gson = new Gson();
								FriendRequest friendRequest = gson.fromJson(thisJSONObject.toString(), new TypeToken<FriendRequest>() {}.getType());
								dsResults.add(friendRequest);
								
								saveStr += (friendRequest.getUsername() + "_");
							}
							// Written under key fdRequest in the private SFPF preferences after
							// the loop. Each successful page replaces the earlier value, so it
							// holds only the most recently loaded page's usernames, and a page
							// with no entries stores an empty string.
							getSharedPreferences("SFPF", MODE_PRIVATE).edit().putString("fdRequest", saveStr).commit();
							page++;
							// Read after the increment; onLoadMore compares page against this
							// value to decide whether to fetch again.
							totalpage =  SFDataUpdater.getTotalPage(response);
							
						} else {
							String errorkey = response.getString("Error");
							Toast.makeText(FriendRequestActivity.this, 
									SFHelper.getStringByKey(FriendRequestActivity.this , errorkey.toLowerCase().toString()) , Toast.LENGTH_LONG).show();
						}
						// Reached on every branch, including the catch, failure and offline paths,
						// so the pull indicator always closes.
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FriendRequestActivity.this, FriendRequestActivity.this.getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
						refreshDS();
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(FriendRequestActivity.this, FriendRequestActivity.this.getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
					refreshDS();
				}
			});
			
		} else {
			Toast.makeText(FriendRequestActivity.this, 
					getString(R.string.please_online),
					Toast.LENGTH_LONG)
					.show();
			
			refreshDS();
		}
	}
	
	@Override
	public void refreshDS() {
		super.refreshDS();
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		// Both indicators are finished on every call, because refreshDS also ends approve and
		// reject requests.
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		dsAdapter.notifyDataSetChanged();
		if (dsResults.size() == 0)  Toast.makeText(FriendRequestActivity.this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirstLoad ) {
			isFirstLoad = false;
			// The session check happens only on the first resume; isFirstLoad is state inherited
			// from the base activity.
			checkUserSession();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the memory cache of the shared ImageLoader singleton is cleared here.
		if (imageLoader != null) imageLoader.clearMemoryCache();
	}

	/**
	 * Posts one action for one request: controller becomes the action in the query string and the
	 * requester's username is sent as a parameter. newApproved is applied to the local entry only
	 * when the server returns an empty Error, so a rejected or failed call leaves the row as it
	 * was. refreshDS redraws the list on every path.
	 */
	private void approveOreRejectRequest(final FriendRequest friendrequest, String controller, final String newApproved) {
		if (SFHelper.isNetworkAvailable(FriendRequestActivity.this)) {
			String url = String.format("?m=Friend&a=%s&os=android", controller);
			
			RequestParams params = new RequestParams();
			params.put("sid", SFConfigure.getInstance().sid);
			params.put("username", friendrequest.getUsername());
			
			showProgressDialog();
			isLoading = true;
			
			SFDataUpdater.post(url, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

					try {
						if (response.getString("Error")!= null && StringUtils.isEmpty(response.getString("Error"))) {
							// Changes the entry held in dsResults itself, so the adapter shows the
							// new state without a refetch and the row stays in the list.
							friendrequest.setApproved(newApproved);
						} else {
							  String errorkey = response.getString("Error");
							  Toast.makeText(FriendRequestActivity.this,
									  SFHelper.getStringByKey(FriendRequestActivity.this , errorkey.toLowerCase().toString()) , Toast.LENGTH_LONG).show();
						}
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(FriendRequestActivity.this, FriendRequestActivity.this.getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
						refreshDS();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					Toast.makeText(FriendRequestActivity.this,
							FriendRequestActivity.this
							.getString(R.string.info_update_fail),
							Toast.LENGTH_SHORT).show();
					refreshDS();
				}
			});
		} else {
			Toast.makeText(FriendRequestActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
			refreshDS();
		}
	}	
	
	@Override
	public void onButtonClickListner(int position, boolean approved) {
		// position indexes dsResults, the same list the adapter was built on. approved true sends
		// Approve and marks the entry "1"; false sends RequestDelete and marks it "-1".
		FriendRequest thisRequest = dsResults.get(position); 
		if (approved) {
			approveOreRejectRequest(thisRequest, "Approve", "1");
		} else {
			approveOreRejectRequest(thisRequest, "RequestDelete", "-1");
		}
	}
}
