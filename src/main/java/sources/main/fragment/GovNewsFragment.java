/*
 * Shows a paged list of news items fetched from the server, with pull-to-refresh and load-more.
 * onViewCreated binds the list and refresh layout, and the first onResume calls autoRefresh. The
 * refresh callback clears the list, resets page to 1 and calls updateDS. _updateDS posts the page
 * number and page size. On success it parses the items with Gson, shortens their dates, appends
 * them and advances page, and the success, failure and offline paths then call refreshDS to stop
 * both indicators and redraw. Tapping a row opens a web screen for "InfoLink" items and a detail
 * screen for the rest.
 */
package sources.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

import sources.main.R;
import sources.main.activity.NewsDetailActivity;
import sources.main.activity.WebActivity;
import sources.main.adapter.GovNewsAdapter;
import sources.main.entity.GovNews;
import sources.main.global.Predefine;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

public class GovNewsFragment extends Fragment {

    //combine datasource and adapter
    //Data Source
    ListView listView;
    /**
     * The adapter shows this same list. Each fetched page is appended to it, and only onRefresh
     * clears it, so the rows build up page by page.
     */
    ArrayList<GovNews> dsGovNewses = new ArrayList<>();
    GovNewsAdapter dsAdapter;
    PullToRefreshLayout pullToRefreshLayout;
    /**
     * The next page number to request. It is set to 1 on refresh and incremented after each
     * successful page, so load-more needs no page argument.
     */
    int page;
    /**
     * The page count taken from the last successful response. Only the refresh reset and the
     * success handler write it.
     */
    int totalpage;

    /**
     * Lets onResume load only on the first resume, so coming back from a detail screen keeps the
     * pages already loaded.
     */
    boolean isFirstLoad = true;
    /**
     * The title passed on to whichever screen a row opens.
     */
    String titleStr="";

    /**
     * The title is also kept in the arguments, from which onCreate takes it again when the system
     * recreates the fragment with the no-argument constructor.
     */
    public GovNewsFragment(String titleStr){
        this.titleStr = titleStr;
        Bundle args = new Bundle();
        args.putString("titleStr", titleStr);
        setArguments(args);
    }

    /**
     * Used when the system recreates the fragment; onCreate then restores titleStr from the
     * arguments.
     */
    public GovNewsFragment(){
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // If the key is absent, the value already in the field is kept.
            this.titleStr = getArguments().getString("titleStr", titleStr);
        }
    }
    /*****************************************************************************
     * Fragment LifeCycle
     *****************************************************************************/
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater
                .inflate(R.layout.fragment_news, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);
        // Both must run before onResume, because autoRefresh there relies on the listener and the
        // adapter being set.
        initListView();
        initPullToRefresh();
    }

    /*****************************************************************************
     * Helper Function
     *****************************************************************************/
    private void initListView(){
        dsAdapter = new GovNewsAdapter(getContext(), dsGovNewses);
        listView.setAdapter(dsAdapter);
        // The row index i indexes dsGovNewses directly, which works because the adapter was given
        // that same list.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            //pass parameter to detail
            GovNews govNews = dsGovNewses.get(i);
            Intent intent = new Intent();
            // InfoLink items open in WebActivity with sharing on, and the infoLink value serves as
            // both url and share url. Other items go to NewsDetailActivity with the whole GovNews
            // as an extra, so GovNews must be Serializable or Parcelable.
            if(govNews.getType().equals("InfoLink")){
                //open new activity for web view
                intent.setClass(getContext(), WebActivity.class);
                intent.putExtra("titleStr",titleStr);
                intent.putExtra("url",SFHelper.getObjectLocaleValue(govNews,"infoLink"));
                intent.putExtra("canShare",true);
                intent.putExtra("shareTitle",SFHelper.getObjectLocaleValue(govNews,"infoDesc"));
                intent.putExtra("shareUrl",SFHelper.getObjectLocaleValue(govNews,"infoLink"));
            } else {
                intent.setClass(getContext(), NewsDetailActivity.class);
                intent.putExtra("titleStr",titleStr);
                intent.putExtra("govNews", govNews);
            }
            startActivity(intent);
        });
    }
    private void initPullToRefresh(){
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Clearing and notifying first removes the stale rows at once. page is then set
                // back to 1, so the reload starts from the first page.
                dsGovNewses.clear();
                dsAdapter.notifyDataSetChanged();
                page = 1;
                totalpage = 0;
                updateDS();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Requests whatever page holds, which the last success already advanced.
                updateDS();
            }
        });
        page = 1;
        totalpage = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isFirstLoad){
            // The first load goes through the refresh path rather than calling updateDS directly,
            // and the flag is cleared so that later resumes don't reload.
            pullToRefreshLayout.autoRefresh();
            isFirstLoad = false;
        }
    }

    /*****************************************************************************
     * Data Handler
     *****************************************************************************/
    public void updateDS(){
        // Exceptions are printed and swallowed so they don't propagate into the refresh listener.
        try{
            _updateDS();
        } catch (Exception exception){
            exception.printStackTrace();
        }
    }
    public void _updateDS() {
        // With no context or no network, nothing is sent, and the toast and refreshDS still stop
        // the indicators.
        if(getContext() != null && SFHelper.isNetworkAvailable(getContext())) {
            RequestParams params = new RequestParams();
            params.put("m", "News");
            params.put("a", "List");
            params.put("p", page);
            params.put("pp", Predefine.per_page);

            SFDataUpdater.post("", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The user may have left the screen while the request ran.
                    if (!isAdded()) return;
                    try {
                        // An empty "Error" string means success, and any other value is treated as
                        // an error code. If a key is missing, getString throws JSONException,
                        // which goes to the catch without reaching refreshDS.
                        if (response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))) {
                            //process ds
                            List<GovNews> res = new Gson().fromJson(response.getString("Data"), new TypeToken<List<GovNews>>() {
                            }.getType());
                            //process date
                            for(int i=0; i<res.size(); i++){
                                // InfoLink items have their postTime reformatted and the others
                                // their newsDate, from yyyy-MM-dd'T'HH:mm:ss to yyyy-MM-dd, which
                                // drops the time part.
                                if(res.get(i).getType().equals("InfoLink")){
                                    res.get(i).setPostTime(SFHelper.parseDate(res.get(i).getPostTime(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
                                }  else {
                                    res.get(i).setNewsDate(SFHelper.parseDate(res.get(i).getNewsDate(),"yyyy-MM-dd'T'HH:mm:ss","yyyy-MM-dd"));
                                }
                            };
                            // page is advanced only here, on success, so a failed load-more asks
                            // for the same page again.
                            dsGovNewses.addAll(res);
                            page++;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        } else {
                            String errCode = response.getString("Error");
                            // The error code is lowercased and used as the key of a localized
                            // string to show.
                            Toast.makeText(getContext(), SFHelper.getStringByKey(getContext(),errCode.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }
                        // Reached after both the success branch and the error branch.
                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    // Repeated here because getString and the toast need the fragment to still be
                    // attached.
                    if (!isAdded()) return;
                    Toast.makeText(getContext(), getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                    refreshDS();
                }
            });
        }else{
            Toast.makeText(getContext(), getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    /**
     * Both indicators are finished because this code does not track whether a refresh or a
     * load-more started the request. SUCCEED is passed to each.
     */
    public void refreshDS(){
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();
        // This also fires after a failed refresh, because onRefresh has already cleared the list.
        if(dsGovNewses.size() == 0){
            Toast.makeText(getContext(), getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

}
