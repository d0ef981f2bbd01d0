/*
 * Shows a paged, pull-to-refresh list of info links of one type fetched from the server, and opens
 * a tapped link in WebActivity. onCreate reads the type and title from the launching intent, then
 * wires up the list, nav bar and refresh layout. The first window focus starts an auto refresh.
 * Each fetch in updateDS posts the current page, appends the parsed items to dsInfoLinks (the list
 * the adapter shows), advances page and stores the total page count. Every path then ends in
 * refreshDS, which stops the spinners and redraws the list.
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

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.InfoLinkAdapter;
import sources.main.entity.InfoLink;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_news_list)
public class InfoLinksListActivity extends SFBasicActivity {

    @InjectView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;

    @InjectView(R.id.btnRight)
    ImageButton btnRight;

    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;

    @InjectView(R.id.listView)
    ListView listView;

    InfoLinkAdapter dsAdapter;
    /**
     * The adapter is given this exact list object, so it is only cleared and appended, never
     * reassigned; a new list would leave the adapter showing the old one.
     */
    ArrayList<InfoLink> dsInfoLinks;
    String titleStr;
    int infoType;

    /**
     * page is the next page to request, starting at 1. totalpage stays 0 until a response reports
     * it, so before the first successful load onLoadMore sees 1 > 0 and finishes without fetching.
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

        // infoType falls back to 1 when the intent has no such extra.
        infoType = getIntent().getIntExtra("infoType", 1);
        titleStr = getIntent().getStringExtra("titleStr");

        dsInfoLinks = new ArrayList<InfoLink>();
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

    private void initPullToRefresh() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // The rows are cleared and the adapter notified before paging is reset, so stale
                // rows are not shown while the first page loads.
                dsInfoLinks.clear();
                dsAdapter.notifyDataSetChanged();

                page = 1;
                totalpage = 0;

                updateDS();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Past the last page there is nothing more to ask for.
                if (page > totalpage) pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                else updateDS();
            }
        });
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

        // INVISIBLE hides the button but keeps its layout space.
        btnRight.setVisibility(View.INVISIBLE);
    }

    private void initListView() {

        dsAdapter = new InfoLinkAdapter(this, dsInfoLinks);
        listView.setAdapter(dsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes dsInfoLinks directly because the adapter renders this same list
                // in order.
                InfoLink infoLink = dsInfoLinks.get(position);

                Intent intent = new Intent();
                intent.setClass(InfoLinksListActivity.this, WebActivity.class);

                intent.putExtra("titleStr", titleStr);
                // The same locale-specific link value is both the page to open and the shared URL;
                // the description becomes the share title.
                intent.putExtra("url", SFHelper.getObjectLocaleValue(infoLink, "infoLink"));

                intent.putExtra("canShare", true);
                intent.putExtra("shareTitle", SFHelper.getObjectLocaleValue(infoLink, "infoDesc"));
                intent.putExtra("shareUrl", SFHelper.getObjectLocaleValue(infoLink, "infoLink"));

                startActivity(intent);
            }
        });
    }

    @Override
    public void updateDS() {
        // When offline no request is sent, but refreshDS still runs so any running refresh or
        // load-more animation is ended.
        if (SFHelper.isNetworkAvailable(InfoLinksListActivity.this)) {

            RequestParams params = new RequestParams();
            params.put("infoType", infoType);
            params.put("ln", SFConfigure.getUrlLangKey());
            params.put("p", page);
            params.put("pp", Predefine.per_page);

            SFDataUpdater.post("?m=InfoLink&a=List&os=android", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // A response counts as successful only when its Error string is empty.
                        // Otherwise that string is lowercased and used as a resource key for the
                        // toast, so "NoData" would be looked up as "nodata".
                        if (response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))) {
                            JSONArray jsonArr = response.getJSONArray("Data");
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject jsonObj = jsonArr.getJSONObject(i);
                                InfoLink infoLink = new Gson().fromJson(jsonObj.toString(), new TypeToken<InfoLink>() {
                                }.getType());

                                // The post time is rewritten from the full timestamp format to the
                                // date-only "yyyy-MM-dd" form before it is stored.
                                infoLink.setPostTime(SFHelper.parseDate(infoLink.getPostTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));

                                dsInfoLinks.add(infoLink);
                            }

                            // page advances only after a successful parse, so a failed or error
                            // response makes the next load ask for the same page again.
                            page = page + 1;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        }
                        else {
                            String errorStr = response.getString("Error");
                            Toast.makeText(InfoLinksListActivity.this, SFHelper.getStringByKey(InfoLinksListActivity.this, errorStr.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }

                        // refreshDS runs after both the success and the error branch, so the
                        // spinner stops either way.
                        refreshDS();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(InfoLinksListActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                    refreshDS();
                }
            });
        }
        else {
            Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS() {
        super.refreshDS();

        // Both finish calls run because refreshDS cannot tell whether a refresh or a load-more
        // started the fetch.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();

        // The empty-list toast also appears after an offline or failed first load, since the list
        // is still empty then.
        if (dsInfoLinks.size() == 0) {
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // isFirstLoad comes from the base class. autoRefresh goes through onRefresh, which
            // performs the initial load; later focus changes do not reload.
            if (isFirstLoad) {
                pullToRefreshLayout.autoRefresh();
                isFirstLoad = false;
            }
        }
    }

}
