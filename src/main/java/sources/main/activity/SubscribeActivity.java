/*
 * Lets the user subscribe to or unsubscribe from event categories shown in a two-level expandable
 * list. onCreate builds empty section and cell collections, the navigation bar and the adapter.
 * The first onResume posts a category list request, and its JSON fills those collections before
 * refreshDS notifies the adapter. Tapping a row posts Subscribe or Unsubscribe for that row's
 * category ID; on success it flips the row's local IsSubscribed flag and marks the calendar as
 * needing an update. Rows inside a group can only be toggled while the group's leading All row is
 * not subscribed.
 */
package sources.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.ExpandableListAdapter;
import sources.main.entity.EventCategory;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_subscribe)
public class SubscribeActivity extends SFBasicActivity
{
	/**
	 * Top-level categories (PID "0"), one per expandable group, in the order the server returned
	 * them.
	 */
	ArrayList<EventCategory> dsSection;
	/**
	 * Rows of each group, keyed by the top-level category ID; each list starts with a synthetic
	 * All row, followed by that category's children.
	 */
	HashMap<String, ArrayList<EventCategory>> dsCell;
	ExpandableListAdapter expandableListAdapter;

	// 導覽列
	@InjectView(R.id.txtViewTitle) TextView txtViewTitle;
	@InjectView(R.id.btnLeft) ImageButton btnLeft;
	@InjectView(R.id.btnRight) ImageButton btnRight;
	@InjectView(R.id.expListView) ExpandableListView expListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before initExpandListView, because the adapter is built from dsSection and
		// dsCell; updateDS later fills these same collections in place.
		initDataSource();
		initUserInterface();
		FlurryAgent.logEvent("訂閱管理");
		initExpandListView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// isFirstLoad is inherited; it limits the server load to the first resume, so returning to
		// this screen does not re-request the list.
		if (isFirstLoad) {
			updateDS();
			isFirstLoad = false;
		}
	}

	// 初始化 ExpandListView
	private void initExpandListView()
	{
		this.expListView.setGroupIndicator(null);
		this.expandableListAdapter = new ExpandableListAdapter(this, dsSection, dsCell);
		this.expListView.setAdapter(expandableListAdapter);
		// 回傳false以保留預設的展開行為
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return false; // 需回應false
			}
		});
		// group展開事件
		expListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});
		// group折疊事件
		expListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
			}
		});
		// cell點擊事件
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id)
			{
				// Group and child positions index straight into dsSection and the matching dsCell
				// list, mirroring the layout built in updateDS.
				EventCategory eventCategory = dsSection.get(groupPosition);
				ArrayList<EventCategory> a_eventCategory = dsCell.get(eventCategory.getID());
				// Row 0 is the All row, which can always be toggled; other rows are toggled only
				// while All reads "0".
				if (childPosition > 0) {
					String isSubcribe_all = a_eventCategory.get(0).getIsSubscribed();
					if (isSubcribe_all.equals("0"))     // 未訂閱全部時才可切換個別項目
						subscribeEventCateg(groupPosition, childPosition);
				} else
					subscribeEventCateg(groupPosition, childPosition);
				return false;   // 需回應false
			}
		});
	}

	@Override
	public void initDataSource()
	{
		super.initDataSource();
		this.dsSection = new ArrayList<EventCategory>();
		this.dsCell = new HashMap<String, ArrayList<EventCategory>>();
	}

	@Override
	public void initUserInterface()
	{
		super.initUserInterface();
		initNavBar();
	}

	@Override
	public void initNavBar()
	{
		// The left button closes the screen, and the right button is hidden but still takes up its
		// space.
		this.txtViewTitle.setText(R.string.calendar_subscribe);
		this.btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		this.btnRight.setVisibility(View.INVISIBLE);
	}

	@Override
	public void updateDS()
	{
		if (SFHelper.isNetworkAvailable(this)) {
			// 加入POST參數
			RequestParams params = new RequestParams();
			// The request carries the URL language key and this device's ID, so the server can
			// report per-device IsSubscribed values.
			params.put("ln", SFConfigure.getUrlLangKey());
			params.put("DeviceID", SFConfigure.getDeviceId(this));
			// 動態網址
			String actionName = "?m=Category&a=List&os=android";
			showProgressDialog();
			// A-更新DS
			SFDataUpdater.post(actionName, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					try {
						// Error為空字串時表示成功
						String error = response.getString("Error");
						// getString throws JSONException when Error is absent, so that case lands
						// in the catch, and refreshDS is then not reached.
						if (error != null && StringUtils.isEmpty(error)) {
							String categoryID = "";
							ArrayList<EventCategory> eventCategoryArray;
							// 回應字串
							JSONArray jsonArray = response.getJSONArray("Data");
							// Section
							for (int i=0; i<jsonArray.length(); i++)
							{
								JSONObject obj = jsonArray.getJSONObject(i);
								Gson gson = new Gson();
								// Each Data object is deserialised into an EventCategory so that
								// its PID can be tested.
								EventCategory eventCategory = gson.fromJson(obj.toString(), new TypeToken<EventCategory>(){}.getType());
								// 頂層節點
								if (eventCategory.getPID().equals("0")) {
									// Cell
									eventCategoryArray = new ArrayList<EventCategory>();
									// The All row copies the parent's ID, PID and flags, so
									// toggling it sends the parent category ID and shows the
									// parent's subscription state, with labels in three languages.
									EventCategory new_eventCategory = new EventCategory();
									new_eventCategory.setName("全部");
									new_eventCategory.setName_en("All");
									new_eventCategory.setName_pt("Tudo");
									new_eventCategory.setIsSubscribed(eventCategory.getIsSubscribed());
									new_eventCategory.setID(eventCategory.getID());
									new_eventCategory.setPID(eventCategory.getPID());
									new_eventCategory.setIsDeleted(eventCategory.getIsDeleted());
									eventCategoryArray.add(new_eventCategory);
									dsCell.put(eventCategory.getID(), eventCategoryArray);
									dsSection.add(eventCategory);
								}
							}
							// Second pass: each child is appended to the list of the group whose
							// ID equals its PID. For example, Data [{ID "3", PID "0"}, {ID "7",
							// PID "3"}] gives dsSection [3] and dsCell {"3": [All(ID 3), 7]}.
							for (int j=0; j<jsonArray.length(); j++) {
								JSONObject obj = jsonArray.getJSONObject(j);
								Gson gson = new Gson();
								EventCategory eventCategory = gson.fromJson(obj.toString(), new TypeToken<EventCategory>(){}.getType());
								// 子節點
								if (!eventCategory.getPID().equals("0")) {
									categoryID = eventCategory.getPID();
									eventCategoryArray = dsCell.get(categoryID);
									eventCategoryArray.add(eventCategory);
									dsCell.put(eventCategory.getPID(), eventCategoryArray);
								}
							}
						} else {
							// A non-empty Error is lowercased and used as a string key, so the
							// toast shows the localised message for that code.
							String errorStr = response.getString("Error");
							// 顯示錯誤訊息
							Toast.makeText(SubscribeActivity.this,
									SFHelper.getStringByKey(SubscribeActivity.this, errorStr.toLowerCase().toString()),
									Toast.LENGTH_LONG).show();
						}
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response)
				{
					// Network or HTTP failure still calls refreshDS, so the list is redrawn with
					// whatever data it already holds.
					Toast.makeText(SubscribeActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
					refreshDS();
				}
			});
		} else
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
	}

	@Override
	public void refreshDS()
	{
		super.refreshDS();
		this.expandableListAdapter.notifyDataSetChanged();	// 更新畫面
	}

	private void subscribeEventCateg(final int groupPosition, final int childPosition)
	{
		if (SFHelper.isNetworkAvailable(this)) {
			EventCategory eventCategory = dsSection.get(groupPosition);
			ArrayList<EventCategory> a_eventCategory = dsCell.get(eventCategory.getID());
			EventCategory sub_EventCategory = a_eventCategory.get(childPosition);
			// Only "1" counts as subscribed; "0" or any other value leads to a Subscribe request.
			final boolean isSubcribed = sub_EventCategory.getIsSubscribed().equals("1") ? true : false;
			// For example, a row whose flag is "1" builds "?m=Category&a=Unsubscribe&os=android".
			final String actionName = "?m=Category&a=" + ((isSubcribed) ? "Unsubscribe" : "Subscribe") + "&os=android";
			// 加入POST參數
			RequestParams params = new RequestParams();
			// The clicked row's own ID is sent; for the All row this is the parent category's ID.
			params.put("CategoryID", sub_EventCategory.getID());
			params.put("DeviceID", SFConfigure.getDeviceId(this));
			params.put("ln", SFConfigure.getUrlLangKey());
			showProgressDialog();
			// A-更新DS
			SFDataUpdater.post(actionName, params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response)
				{
					try {
						// Error為空字串時表示成功
						String error = response.getString("Error");
						if (error != null && StringUtils.isEmpty(error)) {
							// The local flag changes only after the server reports an empty Error,
							// so a failed request leaves the row as it was.
							updateCategSubscribeItem(isSubcribed, groupPosition, childPosition);
							// 標記行事曆需要更新
							SFConfigure.getInstance().needUpdateCalendar = true;
						} else {
							String errorStr = response.getString("Error");
							// 顯示錯誤訊息
							Toast.makeText(SubscribeActivity.this,
									SFHelper.getStringByKey(SubscribeActivity.this, errorStr.toLowerCase().toString()),
									Toast.LENGTH_LONG).show();
						}
						// Called on both success and server error, so the row redraws with the
						// current flag.
						refreshDS();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response)
				{
					Toast.makeText(SubscribeActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
					refreshDS();
				}
			});
		} else
			Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
	}

	// 改變指定項目Items的訂閱狀態
	private void updateCategSubscribeItem(boolean isSubcribed, int groupPosition, int childPosition)
	{
		EventCategory eventCategory = dsSection.get(groupPosition);
		ArrayList<EventCategory> a_eventCategory = dsCell.get(eventCategory.getID());
		EventCategory sub_EventCategory = a_eventCategory.get(childPosition);
		// Flips only the clicked row's flag, for example "1" to "0" after an Unsubscribe; the
		// other rows in the group keep their own values.
		sub_EventCategory.setIsSubscribed(isSubcribed ? "0" : "1");
	}
}
