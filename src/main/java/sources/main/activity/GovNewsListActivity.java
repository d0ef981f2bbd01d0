/*
 * Shows a paged news list loaded from the server. Each item opens either a web page or a native
 * detail screen, depending on its type. The first load starts when the window first gains focus,
 * through the pull-to-refresh layout's auto refresh. onRefresh clears the list and resets paging
 * before calling updateDS, and onLoadMore calls updateDS for the current page. updateDS parses the
 * page, reformats its dates, appends the items and advances the page; refreshDS then stops both
 * indicators and redraws.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.GovNewsAdapter;
import sources.main.entity.GovNews;
import sources.main.global.Predefine;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_news_list)
public class GovNewsListActivity extends SFBasicActivity {

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;
    @InjectView(R.id.btnRight)
    ImageButton btnRight;
    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    GovNewsAdapter dsAdapter;
    ArrayList<GovNews> dsGovNewses;
    /**
     * Title passed in by the caller. It is shown in the nav bar and forwarded to whichever screen
     * an item opens.
     */
    String titleStr;
    /**
     * The next 1-based page to request; it advances only after a successful response.
     */
    int page;
    int totalpage;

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
        dsGovNewses = new ArrayList<>();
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
            public void onClick(View view) {
                finish();
            }
        });

        btnRight.setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        dsAdapter = new GovNewsAdapter(this, dsGovNewses);
        listView.setAdapter(dsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GovNews govNews = dsGovNewses.get(position);

                Intent intent = new Intent();
                // Items of type "InfoLink" open in WebActivity, with their URL and share title
                // read by field name through SFHelper.getObjectLocaleValue. Any other type sends
                // the whole GovNews object as an extra to NewsDetailActivity.
                if(govNews.getType().equals("InfoLink")) {
                    intent.setClass(GovNewsListActivity.this, WebActivity.class);
                    intent.putExtra("titleStr", titleStr);
                    intent.putExtra("url", SFHelper.getObjectLocaleValue(govNews, "infoLink"));
                    // Sharing is enabled, and the shared URL is the same link that is loaded.
                    intent.putExtra("canShare", true);
                    intent.putExtra("shareTitle", SFHelper.getObjectLocaleValue(govNews, "infoDesc"));
                    intent.putExtra("shareUrl", SFHelper.getObjectLocaleValue(govNews, "infoLink"));
                } else {
                    intent.setClass(GovNewsListActivity.this, NewsDetailActivity.class);
                    intent.putExtra("titleStr", titleStr);
                    intent.putExtra("govNews", govNews);
                }
                startActivity(intent);
            }
        });
    }

    private void initPullToRefresh(){
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // The list is emptied and notified before the request, so the old rows are gone
                // while the first page loads.
                dsGovNewses.clear();
                dsAdapter.notifyDataSetChanged();
                page = 1;
                totalpage = 0;
                updateDS();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout layout){
                // This requests whatever page currently holds, with no check against totalpage.
                updateDS();
            }
        });
    }

    @Override
    public void updateDS() {
        if (SFHelper.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();

            // Module and action are sent as form parameters with an empty path, so the request
            // goes to the updater's base address.
            params.put("m", "News");
            params.put("a", "List");
            params.put("p", page);
            params.put("pp", Predefine.per_page);

            SFDataUpdater.post("", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        if (response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))) {
                            // The whole Data array is parsed into a typed list in one step.
                            List<GovNews> dsList = new Gson().fromJson(response.getString("Data"), new TypeToken<List<GovNews>>() {
                            }.getType());

                            // Link items carry their date in postTime, other items in newsDate.
                            // Either one is reformatted from "yyyy-MM-dd'T'HH:mm:ss" to
                            // "yyyy-MM-dd", which drops the time of day.
                            for(int i = 0; i < dsList.size(); i++) {
                                if(dsList.get(i).getType().equals("InfoLink")){
                                    dsList.get(i).setPostTime(SFHelper.parseDate(dsList.get(i).getPostTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                                } else {
                                    dsList.get(i).setNewsDate(SFHelper.parseDate(dsList.get(i).getNewsDate(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                                }
                            }

                            dsGovNewses.addAll(dsList);
                            // The page advances only after a successful parse, so a failed
                            // load-more asks for the same page again.
                            page++;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        } else {
                            // The server's error code is lowercased and looked up as a localized
                            // string key.
                            String error = response.getString("Error");
                            Toast.makeText(GovNewsListActivity.this, SFHelper.getStringByKey(GovNewsListActivity.this, error.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }

                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(GovNewsListActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                    refreshDS();
                }
            });
        } else {
            Toast.makeText(GovNewsListActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS() {
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();

        // An empty list after any request, whether successful, failed or offline, shows the
        // no-data toast.
        if(dsGovNewses.size() == 0){
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first load waits until the window is shown. Clearing isFirstLoad keeps later focus
        // changes, such as returning from a detail screen, from reloading the list.
        if(hasFocus) {
            if (isFirstLoad) {
                pullToRefreshLayout.autoRefresh();
                isFirstLoad = false;
            }
        }
    }
}
