/*
 * Shows the device's push-notification subscriptions as a list under a header that holds a master
 * push switch. initPrepare wires the title bar and reads the saved push state, initView attaches
 * the header to the ListView, and initData binds the adapter, loads the list and hooks up the
 * switch. Loading and switching both make network calls on background threads and pass results
 * back through runOnUiThread. mBeanList is cleared and refilled in place, and the adapter picks up
 * the change through notifyDataSetChanged.
 */
package sources.main.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bj.utls.CodeUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.img.android.custom.util.NetUtil;

import org.json.JSONObject;

import sources.main.R;
import sources.main.adapter.SubscribedAdapter;
import sources.main.entity.Subscribed;
import sources.main.global.Predefine;
import sources.main.utility.SFHelper;

public class SubscribedActivity extends SFBasicActivity {

	private SubscribedAdapter mAdapter;
	TextView txt_title;
	ImageButton btn_right;
	ImageButton btn_title_back;
	private ListView mListView;
	/**
	 * The list the adapter was built with; refreshData replaces its contents, not the list object.
	 */
	private List<Subscribed> mBeanList;
	String isEnabledPush;
	TextView tv_open_push;
	CheckBox cb_open_push;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_subscribed);
		initPrepare();
		initView();
		initData();
	}

	private void initPrepare() {
		txt_title = (TextView) findViewById(R.id.txtViewTitle);
		txt_title.setText(getResources().getString(R.string.menu_push_message_subscriptions));
		btn_title_back = (ImageButton) findViewById(R.id.btnLeft);
		btn_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_right = (ImageButton) findViewById(R.id.btnRight);
		btn_right.setVisibility(View.GONE);

		// Any stored push state other than "on" or "off" is treated as "off".
		isEnabledPush = (SFHelper.getPushState(this).equals("on") || SFHelper.getPushState(this).equals("off")) ? SFHelper.getPushState(this) : "off";
	}

	private void initView() {
		View mHeaderView = LayoutInflater.from(this).inflate(R.layout.view_list_header_subscribed, null);
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(R.dimen.item_list_subscribed_height)));
		tv_open_push = (TextView) mHeaderView.findViewById(R.id.tv_open_push);
		cb_open_push = (CheckBox) mHeaderView.findViewById(R.id.checkBox);
		mListView = (ListView) findViewById(R.id.listView);
		// initView runs before initData, so the header is attached before setAdapter is called.
		mListView.addHeaderView(mHeaderView);
	}

	private void initData() {
		mBeanList = new ArrayList<Subscribed>();
		mAdapter = new SubscribedAdapter(SubscribedActivity.this, mBeanList);
		mListView.setAdapter(mAdapter);

		refreshData();

		cb_open_push.setChecked(isEnabledPush.endsWith("on"));
		isEnabledPush.equals("on");

		cb_open_push.setOnClickListener(new View.OnClickListener() {
			/**
			 * SubscribeAll:訂閱全部 UnsubscribeAll:取消訂閱全部
			 */
			String status = "";

			@Override
			public void onClick(View view) {
				// Checking sends SubscribeAll and unlocks the per-item checks; unchecking sends
				// UnsubscribeAll and locks them.
				if (cb_open_push.isChecked()) {
					isEnabledPush = "on";
					mAdapter.setLockCheck(false);
					status = "SubscribeAll";
				} else {
					isEnabledPush = "off";
					mAdapter.setLockCheck(true);
					status = "UnsubscribeAll";
				}
				pushSwitch(status);
				// The new state is saved locally right away, without waiting for the server call
				// to finish.
				SFHelper.setPushState(SubscribedActivity.this, isEnabledPush);
			}
		});
	}

	private void pushSwitch(final String pushStatus) {
		final String deviceId = SFHelper.getDeviceIdKey(this);
		// With an empty device ID, nothing is sent and no progress dialog is shown.
		if (!"".equals(deviceId)) {
			SFHelper.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Map<String, String> submitMap = new HashMap<String, String>();
						submitMap.put("m", "PushCategory");
						submitMap.put("a", pushStatus);
						submitMap.put("DeviceID", deviceId);
						// A blocking form post, run on this worker thread so it stays off the UI
						// thread.
						NetUtil.syncPostForm(Predefine.sb_API, submitMap);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On success the list is reloaded; refreshData shows and dismisses
								// its own progress dialog.
								refreshData();
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
						SFHelper.dismissProgressDialog();
					}
				}
			}).start();
		}
	}

	private void refreshData() {
		// The dialog is dismissed either in the worker's finally block or, when there is no device
		// ID, in the else branch.
		SFHelper.showProgressDialog(SubscribedActivity.this);

		if (!"".equals(SFHelper.getDeviceIdKey(SubscribedActivity.this))) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String deviceId = SFHelper.getDeviceIdKey(SubscribedActivity.this);
						String url = Predefine.push_category_list_url + deviceId;
						Log.i("Student Blog", "SubscribedActivity push_category_list_url: " + url);
						String result = CodeUtils.getUrl(url, 10000, 10000);
						JSONObject jObject = new JSONObject(result);

						GsonBuilder gsonb = new GsonBuilder();
						// Only fields marked @Expose on Subscribed are read from the JSON.
						gsonb.excludeFieldsWithoutExposeAnnotation();
						Gson gson = gsonb.create();
						List<Subscribed> temp = gson.fromJson(jObject.getJSONArray("Data").toString(), new TypeToken<List<Subscribed>>() {
						}.getType());
						// Rows are regrouped by key substring: Event keys, then focus keys, then a
						// placeholder, then infoType keys. For example, keys [infoType_A, Event_B,
						// focus_C] become [Event_B, focus_C, placeholder, infoType_A]. A key that
						// matches several patterns is added once per match, and a key that matches
						// none is dropped.
						final List<Subscribed> list = new ArrayList<Subscribed>();
						/**
						 * 第一步:把包含Event的摘出來
						 */
						for (Subscribed bean : temp) {
							if (bean.getKey().contains("Event")) {
								list.add(bean);
							}
						}
						/**
						 * 第二步:把包含focus的摘出來
						 */
						for (Subscribed bean : temp) {
							if (bean.getKey().contains("focus")) {
								list.add(bean);
							}
						}
						/**
						 * 第三步:塞入一個欄位
						 */
						Subscribed sub = new Subscribed();
						// A bean with only its key set, placed between the focus and infoType
						// groups.
						sub.setKey("SUBSCRIBED_PLACE_HOLDER_BAR");
						list.add(sub);
						/**
						 * 第四步:把包含infoType的摘出來
						 */
						for (Subscribed bean : temp) {
							if (bean.getKey().contains("infoType")) {
								list.add(bean);
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The shared list is swapped on the UI thread, which is where the
								// adapter reads it.
								mBeanList.clear();
								mBeanList.addAll(list);
								mAdapter.notifyDataSetChanged();
							}
						});
					} catch (Exception e) {
						// Any failure, whether network, JSON or parsing, shows the same timed-out
						// message.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(SubscribedActivity.this, SubscribedActivity.this.getString(R.string.read_timed_out), Toast.LENGTH_LONG).show();
							}
						});
						e.printStackTrace();
					} finally {
						SFHelper.dismissProgressDialog();
					}
				}
			}).start();
		} else {
			Toast.makeText(SubscribedActivity.this, getString(R.string.push_service_unavailable), Toast.LENGTH_SHORT).show();
			SFHelper.dismissProgressDialog();
		}

	}
}
