/*
 * Shows the message thread with one user, loads pages of older messages from the server through
 * pull-down refresh, and sends new messages. Loaded pages are put in front of dsChats and sent
 * messages are added at its end. Both paths end in refreshDS, which stops the refresh animations,
 * redraws the list and scrolls to lastStartIndex. The first onResume and the refresh button call
 * the inherited checkUserSession. updateDS resets paging to page 1 and starts an automatic
 * pull-down, and canPullDown decides whether a pull-down fetches at all.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.ChatDetailAdapter;
import sources.main.entity.ChatRecord;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_chat_detail)
public class ChatDetailActivity extends SFBasicActivity{
	
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.btnRight1) ImageButton btnRight1;
	@InjectView(R.id.btnRight2) ImageButton btnRight2;
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.pullToRefreshLayout) PullToRefreshLayout pullToRefreshLayout;
	@InjectView(R.id.listView) ListView listView;
	
	@InjectView(R.id.editTxtMsg) EditText editTxtMsg;
	@InjectView(R.id.btnSend) Button btnSend;
	
	/* Chat Detail */
	ArrayList<ChatRecord> dsChats;
	/**
	 * Holds dsChats itself, so list changes show after notifyDataSetChanged.
	 */
	ChatDetailAdapter dsAdapter;
	/**
	 * Sent as "name" when a page of the thread is loaded; receiverName is used for sending and for
	 * the friend info screen.
	 */
	String chatName;
	
	/* Title */
	String titleStr;
	String receiverName;
	
	/* Photo Loader */
	ImageLoader imageLoader;
	/**
	 * Corner radius passed to the adapter, half of the value computed from the icon height
	 * dimension.
	 */
	float imgRoundPx;
	
	/**
	 * False by default, so a pull-down does nothing until updateDS or a loaded page sets it.
	 */
	boolean canPullDown;
	/* Pagination */
	int page;
	/**
	 * Set from each loaded response and compared with page to decide whether more pages remain.
	 */
	int totalpage;
	/**
	 * Row selected after each refreshDS, so the view stays near the rows just added.
	 */
	int lastStartIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initDataSource();
		initUserInterface();
		
		FlurryAgent.logEvent("消息中心");
	}
	
	@Override
	public void initDataSource() {
		super.initDataSource();
		chatName = getIntent().getStringExtra("chatName");
		titleStr = getIntent().getStringExtra("titleStr");
		receiverName = getIntent().getStringExtra("receiverName");
		
		dsChats = new ArrayList<ChatRecord>();
		// Page numbers start at 1 and go up by one after each loaded page.
		page = 1;
		totalpage = 0;
		
		/* Calculate Image Corner */
		imgRoundPx = SFHelper.calculateDpToPx(this, getResources().getDimension(R.dimen.fd_list_icon_h)) / 2;
		
		/* Init LastStartIndex */
		lastStartIndex = 0;
	}
	
	
	@Override
	public void initUserInterface() {
		super.initUserInterface();
		initNavBar();
		
		/* Photo Loader */
		imageLoader = ImageLoader.getInstance();
		
		initListView();
		
		/* Pull To Refresh */
		initPullToRefresh();
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (StringUtils.isNotEmpty(editTxtMsg.getText().toString()))
					sendMsg();
			}
		});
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
		
		/* User Info */
		btnRight1.setImageResource(R.drawable.img_userinfo);
		btnRight1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ChatDetailActivity.this, FriendInfoActivity.class);
				intent.putExtra("fdUserName", receiverName);
				startActivity(intent);
			}
		});
		
		/* Refresh */
		btnRight2.setImageResource(R.drawable.img_refresh);
		btnRight2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is emptied first, so the next load starts from no rows. page is not
				// reset here, only in updateDS.
				dsChats.clear();
				dsAdapter.notifyDataSetChanged();
				
				checkUserSession();
			}
		});
	}
	
	private void initListView() {
		dsAdapter = new ChatDetailAdapter(ChatDetailActivity.this, dsChats, imageLoader, imgRoundPx);
		listView.setAdapter(dsAdapter);
	}
	
	
	@Override
	public void updateDS() {
		page = 1;
		totalpage = 0;
		canPullDown = true;
		// The layout's refresh calls onRefresh below, which fetches because canPullDown was just
		// set.
		pullToRefreshLayout.autoRefresh();
	}

	//PullToRefreshLayout
	private void initPullToRefresh() {
		pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				// With no pages left, the pull ends at once with no request.
				if (canPullDown)
					pullToRefreshUpdateDS();
				else
					pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
			}

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				// Loading more from the bottom is not used; it ends at once.
				pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
			}
		});
	}
	
	/* Updates Of PullToRefresh */
	private void pullToRefreshUpdateDS() {
		if (SFHelper.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.put("name", chatName);
			params.put("sid", SFConfigure.getInstance().sid);
			// "p" is the page number and "pp" the page size from Predefine.per_page.
			params.put("p", page);
			params.put("pp", Predefine.per_page);
			SFDataUpdater.post("?m=Msgboard&a=Detail&os=android", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						JSONArray chatArray;
						/* Check Error */
						if ((response.getString("Error") != null) && (StringUtils.isEmpty(response.getString("Error")))) {
							chatArray = response.getJSONArray("Data");
							
							/* Previous Datasource Size */
							int preDsSize = dsChats.size();
							for (int i = 0;i < chatArray.length();i++) {
								JSONObject chatObject = chatArray.getJSONObject(i);
								Gson gson = new Gson();
								Type type = new TypeToken<ChatRecord>(){}.getType();
								ChatRecord chatRecord = gson.fromJson(chatObject.toString(), type);
								/* Handle Time */
								chatRecord.handleChatTime();
								/* Is Self Message */
								chatRecord.setSelfIsSender(chatRecord.getSender().equals(SFConfigure.getInstance().user.getUsername()));
								// Each record goes to index 0, so an array [a, b, c] ends up as c,
								// b, a above the rows already shown.
								dsChats.add(0, chatRecord);
							}
							
							/* List Position Offset */
							int aftDsSize = dsChats.size();
							// Index of the last row just added. With 10 rows before and 20 after,
							// it is 9, the row just above the older messages.
							lastStartIndex = aftDsSize - preDsSize - 1;
							page++;
							totalpage = SFDataUpdater.getTotalPage(response);
							// With totalpage 3, loading page 3 moves page to 4, so canPullDown
							// becomes false.
							if (page <= totalpage)
								canPullDown = true;
							else
								canPullDown = false;
							
						}else
							Toast.makeText(ChatDetailActivity.this, SFHelper.getStringByKey(ChatDetailActivity.this, response.getString("Error").toLowerCase().toString()),Toast.LENGTH_LONG).show();
						// Runs for a good response and for a server error, so the refresh spinner
						// stops either way.
						refreshDS();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errResponse) {
					Toast.makeText(ChatDetailActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
					refreshDS();
				}
			});
		}else {
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
			refreshDS();
		}
	}
	
	/* Send Message Request */
	private void sendMsg() {
		if (SFHelper.isNetworkAvailable(this)) {
			RequestParams params = new RequestParams();
			params.put("receiver", receiverName);
			params.put("sid", SFConfigure.getInstance().sid);
			params.put("msg", editTxtMsg.getText().toString());
			
			// isLoading and the progress dialog are inherited; refreshDS, reached in the callbacks
			// below, calls the inherited refreshDS.
			isLoading = true;
			showProgressDialog();
			SFDataUpdater.post("?m=Msgboard&a=Add&os=android", params, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					try {
						JSONArray chatArray;
						/* Check Error */
						if ((response.getString("Error") != null) && (StringUtils.isEmpty(response.getString("Error")))) {
							chatArray = response.getJSONArray("Data");
							for (int i = 0;i < chatArray.length();i++) {
								JSONObject chatObject = chatArray.getJSONObject(i);
								Gson gson = new Gson();
								Type type = new TypeToken<ChatRecord>(){}.getType();
								ChatRecord chatRecord = gson.fromJson(chatObject.toString(), type);

								/* Handle Time */
								chatRecord.handleChatTime();
								/* Is Self Message */
								chatRecord.setSelfIsSender(chatRecord.getSender().equals(SFConfigure.getInstance().user.getUsername()));
								// Sent records are added at the end in array order.
								dsChats.add(dsChats.size(), chatRecord);
							}
							
							/* Update ChatList */
							SFConfigure.getInstance().needUpdateChatList = true;
							
							/* List Position Offset */
							lastStartIndex = dsChats.size();
						}else
							Toast.makeText(ChatDetailActivity.this, SFHelper.getStringByKey(ChatDetailActivity.this, response.getString("Error").toLowerCase().toString()),Toast.LENGTH_LONG).show();
						// The field is cleared after a good response and after a server error, but
						// not on a network failure, so the text can be sent again.
						editTxtMsg.setText("");
						refreshDS();

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable error, JSONObject errResponse) {
					Toast.makeText(ChatDetailActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
					refreshDS();
				}
			});
		}else {
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
			refreshDS();
		}
	}
	
	@Override
	public void refreshDS() {
		super.refreshDS();
		
		// Both animations are ended, because refreshDS is called after pull-downs and after
		// sending alike.
		pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
		pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
		dsAdapter.notifyDataSetChanged();
		// Moves the list to the position set by the last load or send.
		listView.setSelection(lastStartIndex);
	}
	
	/* Lifecycles */
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the first resume checks the session; later resumes, such as returning from the
		// friend info screen, keep the current list.
		if (isFirstLoad) {
			isFirstLoad = false;
			checkUserSession();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// ImageLoader.getInstance returns a shared instance, so this clears its memory cache for
		// every screen that uses it.
		if (imageLoader != null)
			imageLoader.clearMemoryCache();
	}
}
