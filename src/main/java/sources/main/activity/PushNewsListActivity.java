/*
 * Shows a paged list of push messages for this device, loaded from the server page by page with
 * pull-to-refresh and load-more gestures. Each request posts the language, page number and page
 * size; rows from a successful response are appended to the list, the page counter advances, and
 * refreshDS stops both gesture indicators. A refresh clears the list and starts again at page 1,
 * while load-more asks for the current page. Tapping a row routes on the message's target string
 * to an event detail, a news detail, a web page or a generic push detail screen. The first load
 * starts automatically the first time the window gains focus.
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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.PushNewsAdapter;
import sources.main.entity.PushNews;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * The layout is set from ContentView, and the fields below are bound to its views by RoboGuice.
 */
@ContentView(R.layout.activity_news_list)
public class PushNewsListActivity extends SFBasicActivity {

    @InjectView(R.id.txtViewTitle) TextView txtViewTitle;
    @InjectView(R.id.btnLeft) ImageButton btnLeft;
    @InjectView(R.id.btnRight) ImageButton btnRight;
    @InjectView(R.id.listView) ListView listView;
    @InjectView(R.id.pullToRefreshLayout) PullToRefreshLayout pullToRefreshLayout;

    /**
     * The adapter wraps pushNewsArrayList itself, so changes to the list appear after
     * notifyDataSetChanged.
     */
    PushNewsAdapter dsAdapter;
    ArrayList<PushNews> pushNewsArrayList;
    String titleStr;

    /**
     * page is the next page to request and rises by one only after a successful response;
     * totalpage stores the count parsed from the last response.
     */
    int page, totalpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDataSource();
        initUserInterface();
    }

    /**
     * Page 1 and an empty list are the starting state; onRefresh resets to the same values.
     */
    @Override
    public void initDataSource() {
        super.initDataSource();

        titleStr = getIntent().getStringExtra("titleStr");
        pushNewsArrayList = new ArrayList<>();

        page = 1;
        totalpage = 0;
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();

        initNavBar();
        initListView();
        initPullToRefresh();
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
        // The right button is hidden but still takes its space in the bar.
        btnRight.setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        dsAdapter = new PushNewsAdapter(this, pushNewsArrayList);
        listView.setAdapter(dsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same list the adapter shows.
                PushNews pushNews = pushNewsArrayList.get(position);
                String target = pushNews.getTarget();
                String title = pushNews.getTitle();
                // Event targets are matched with contains, while the focus targets further down
                // need an exact equals match.
                if (target.contains("Event")) {
                    // Takes the text after the first slash, so "Event/42" gives "42"; with no
                    // slash, indexOf returns -1 and the whole target is kept.
                    String eventId = target.substring(target.indexOf("/") + 1, target.length());
                    Intent intent = new Intent();
                    intent.setClass(PushNewsListActivity.this, EventDetailActivity.class);
                    intent.putExtra("titleStr", getString(R.string.event_detail));
                    intent.putExtra("eventId", eventId);
                    intent.putExtra("isOpenByPush",true);
                    startActivity(intent);
                } else if (target.contains("newsType")) {
                    // The news id is passed as a string along with the message.
                    String iid = String.valueOf(pushNews.getNewsId());
                    SFHelper.openPushDetailActivity(PushNewsListActivity.this, pushNews, iid);
                } else if (target.contains("infoType1")) {
                    FlurryAgent.logEvent("升學頻道");
                    // Line breaks are removed from this channel title before use as the web page
                    // title.
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_news_channel).replaceAll("\n",""), pushNews.getURL(),title);
                } else if (target.contains("infoType2")) {
                    FlurryAgent.logEvent("至IN活動");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_news_in), pushNews.getURL(),title);
                } else if (target.contains("infoType3")) {
                    FlurryAgent.logEvent("經濟就業快訊");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_news_econ), pushNews.getURL(),title);
                } else if (target.contains("infoType4")) {
                    FlurryAgent.logEvent("其他資訊");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_news_others), pushNews.getURL(),title);
                } else if (target.contains("infoType5")) {
                    FlurryAgent.logEvent("時人時事");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_news_news), pushNews.getURL(),title);
                } else if (target.equals("focus1")) {
                    // Focus pages get the current language key appended and open with both boolean
                    // options off.
                    FlurryAgent.logEvent("升學諮詢站");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_up), "https://portal.example/Main/UniversityMap.aspx?l=" + SFConfigure.getUrlLangKey(),false, false);
                } else if (target.equals("focus2")) {
                    FlurryAgent.logEvent("網上對話活動");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_session), "https://portal.example/chatroom/chatroom_mobile/loginchatroom_mobile.aspx?l=" + SFConfigure.getUrlLangKey(),false, false);
                } else if (target.equals("focus3")) {
                    FlurryAgent.logEvent("活動報名");
                    SFHelper.openWebActivity(PushNewsListActivity.this, getString(R.string.menu_activity), "https://portal.example/StudyInfo.aspx?l=" + SFConfigure.getUrlLangKey(),false, false);
                } else {
                    // Targets that match no branch open the generic push detail screen with the
                    // push message title.
                    SFHelper.openPushDetailActivityWithTitleName(PushNewsListActivity.this, pushNews,"", getResources().getString(R.string.menu_push_msg));
                }
            }
        });
    }

    private void initPullToRefresh() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The list is cleared and the adapter notified at once, so old rows are gone
                // before the first page arrives.
                pushNewsArrayList.clear();
                dsAdapter.notifyDataSetChanged();

                page = 1;
                totalpage = 0;
                updateDS();
            }

            // Load-more does not clear anything; it requests the current page value and appends
            // the results.
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                updateDS();
            }
        });
    }

    /**
     * Sends one page request when online; every path except a JSON parse failure ends in
     * refreshDS, which stops the gesture indicators.
     */
    @Override
    public void updateDS() {
        if (SFHelper.isNetworkAvailable(this)) {
            // The device id key is appended to the endpoint, so messages are fetched for this
            // device.
            String url = Predefine.push_message_url + SFHelper.getDeviceIdKey(this);
            RequestParams params = new RequestParams();
            params.put("ln", SFConfigure.getUrlLangKey());
            params.put("p", page);
            params.put("pp", Predefine.per_page);     //每頁內容數量
            SFDataUpdater.post(url, params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // Success means the Error field is present and empty; any non-empty value
                        // is shown as an error instead.
                        if (response.getString("Error") != null && (StringUtils.isEmpty(response.getString("Error")))) {
                            JSONArray jsonArray = response.getJSONArray("Data");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only fields marked with the Gson Expose annotation are read into
                                // PushNews.
                                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                                PushNews pushNews = gson.fromJson(jsonObject.toString(), new TypeToken<PushNews>() {
                                }.getType());
                                // Rewrites the send time from the server's T-separated form into a
                                // space-separated date and time for display.
                                pushNews.setSendTime(SFHelper.parseDate(pushNews.getSendTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
                                pushNewsArrayList.add(pushNews);
                            }
                            // The counter advances only here, so a failed load-more asks for the
                            // same page again.
                            page++;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        } else {
                            // The lowercased error text is used as a key to look up a localized
                            // message.
                            String errStr = response.getString("Error");
                            Toast.makeText(PushNewsListActivity.this, SFHelper.getStringByKey(PushNewsListActivity.this, errStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }
                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject response) {
                    // Network or server failures show a short toast and still stop the indicators.
                    Toast.makeText(PushNewsListActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                    refreshDS();
                }
            });
        } else {
            // Offline, no request is sent; the indicators are stopped so the gesture does not keep
            // spinning.
            Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS() {
        // Both indicators are finished whichever gesture started the load, since refreshDS does
        // not know which one it was.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();
        // An empty list after any load, including a failed one, shows a no-data notice.
        if (pushNewsArrayList.size() == 0) {
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On the first focus, autoRefresh starts the refresh path, which loads page 1; the
        // inherited flag keeps later focus changes from reloading.
        if (hasFocus && isFirstLoad) {
            pullToRefreshLayout.autoRefresh();
            isFirstLoad = false;
        }
    }
}
