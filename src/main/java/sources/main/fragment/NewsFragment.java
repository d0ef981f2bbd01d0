/*
 * Shows a pull-to-refresh list of info links that are fetched page by page from the server and
 * filtered by infoType and by the search text of the host NewsActivity; tapping a row opens it in
 * WebActivity. Requests are sent only from the layout's onRefresh and onLoadMore callbacks,
 * through updateDS and _updateDS, and each response is appended to dsInfoLinks, which the adapter
 * displays. refreshDS then stops the spinners and redraws. onResume calls refresh() on the first
 * show, and again whenever the activity's search text differs from the text sent with the last
 * request.
 */
package sources.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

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

import sources.main.R;
import sources.main.activity.NewsActivity;
import sources.main.activity.WebActivity;
import sources.main.adapter.InfoLinkAdapter;
import sources.main.entity.InfoLink;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

public class NewsFragment  extends Fragment {

    //UI Object
    ListView listView;
    /**
     * Found in onViewCreated, so refreshDS and refresh only work once the view exists.
     */
    PullToRefreshLayout pullToRefreshLayout;

    //InfoType
    int infoType = 1;

    //Data Source
    ArrayList<InfoLink> dsInfoLinks = new ArrayList<>();
    /**
     * Built over the same dsInfoLinks object, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    InfoLinkAdapter dsAdapter;

    //page control
    int page, totalpage;
    /**
     * Lets onResume load data once on the first show without waiting for a change in the search
     * text.
     */
    public boolean isFirstLoad = true;
    /**
     * Search text that went with the most recent request, which onResume compares against the
     * activity's current text.
     */
    public String searchParam = "";
    String titleStr = "";

    /**
     * An infoType of 0 sends no infoType parameter, so the request is not narrowed to one type.
     * Both values are also kept in the arguments, from which onCreate takes them again when the
     * system recreates the fragment with the no-argument constructor.
     */
    public NewsFragment(String _titleStr, int _infoType) {
        super();
        this.infoType = _infoType;
        this.titleStr = _titleStr;
        Bundle args = new Bundle();
        args.putString("titleStr", _titleStr);
        args.putInt("infoType", _infoType);
        setArguments(args);
    }

    /**
     * Without arguments, infoType stays 1 and titleStr stays empty.
     */
    public NewsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key keeps the value the field already has.
            this.infoType = getArguments().getInt("infoType", infoType);
            this.titleStr = getArguments().getString("titleStr", titleStr);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        System.out.println("onCreateView");
        return inflater.inflate(R.layout.fragment_news, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        System.out.println("onViewCreated");
        listView = (ListView) view.findViewById(R.id.listView);
        pullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.pullToRefreshLayout);


        // The adapter has to exist before any refresh callback calls notifyDataSetChanged on it.
        initListView();
        initPullToRefresh();
    }

    private void initListView() {
        //listView init
        dsAdapter = new InfoLinkAdapter(getContext(), dsInfoLinks);
        listView.setAdapter(dsAdapter);

        //listView onClickListener
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes dsInfoLinks directly, which works because the adapter wraps
                // this same list and the list view has no header rows here.
                InfoLink item = dsInfoLinks.get(position);

                Intent intent = new Intent();
                intent.setClass(getContext(), WebActivity.class);
                intent.putExtra("titleStr",  titleStr);
                // url and shareUrl are filled from the same infoLink value.
                intent.putExtra("url", SFHelper.getObjectLocaleValue(item, "infoLink"));
                intent.putExtra("canShare", true);
                intent.putExtra("shareTitle", SFHelper.getObjectLocaleValue(item, "infoDesc"));
                intent.putExtra("shareUrl", SFHelper.getObjectLocaleValue(item, "infoLink"));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        System.out.println("onAttach");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        System.out.println("setUserVisibleHint:"+isVisibleToUser);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        System.out.println("onHiddenChanged:"+hidden);
    }

    /**
     * Init Pull To Refresh
     */
    private void initPullToRefresh() {
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
                // Clears the old rows first so they are not shown together with page 1 of the new
                // results.
                dsInfoLinks.clear();
                dsAdapter.notifyDataSetChanged();
                page = 1;
                totalpage = 0;
                updateDS();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Asks for the current page, which was advanced after the last successful load, so
                // a failed page is asked for again.
                updateDS();
            }
        });

        //page init
        page = 1;
        totalpage = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // StringUtils.equals treats two nulls as equal, so a null search on both sides causes no
        // reload. For example, if searchParam is "" and the activity now returns "abc", the
        // fragment reloads from page 1.
        if (isFirstLoad) {
            isFirstLoad = false;
            refresh();
        } else if(!StringUtils.equals(((NewsActivity)getActivity()).getSearch(),this.searchParam)) {
            refresh();
        }
        System.out.println("onResume");
    }

    public void updateDS(){

        try {
            // Any exception thrown while the request is built or sent is printed here and does not
            // reach the layout callback.
            _updateDS();
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    public void _updateDS() {
        // With no context or no network nothing is sent, so page and the list stay unchanged; the
        // refresh spinner is finished at once.
        if (getContext() != null && SFHelper.isNetworkAvailable(getContext())) {

            RequestParams params = new RequestParams();
            if(this.infoType != 0){
                params.put("infoType", this.infoType);
            }

            // Recorded when the request is sent, so onResume compares against what was actually
            // asked for. The cast requires the host to be a NewsActivity.
            searchParam = ((NewsActivity)getActivity()).getSearch();

            // Blank or whitespace-only text sends no Keyword.
            if(StringUtils.isNotBlank(searchParam)){
                params.put("Keyword", searchParam);
            }

            params.put("ln",SFConfigure.getUrlLangKey());
            params.put("p", page);
            params.put("pp", Predefine.per_page);

            //update
            SFDataUpdater.post("?m=InfoLink&a=List&os=android", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    // The user may have left the screen while the request ran.
                    if (!isAdded()) return;
                    JSONArray arr = null;
                    try {
                        // An empty Error string marks success. A non-empty one is lowercased and
                        // used as a string-resource key for the toast.
                        if(response.getString("Error") == null || !StringUtils.isEmpty(response.getString("Error")) ){
                            String error = response.getString("Error");
                            Toast.makeText(getContext(), SFHelper.getStringByKey(getContext(),error.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }
                        else {
                            arr = response.getJSONArray("Data");
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject jsonObj = arr.getJSONObject(i);
                                InfoLink item = new Gson().fromJson(jsonObj.toString(), new TypeToken<InfoLink>() {}.getType());
                                // Keeps only the date part of a timestamp that also carries a
                                // time.
                                item.setPostTime(SFHelper.parseDate(item.getPostTime(), "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
                                dsInfoLinks.add(item);
                            }
                            // Advanced only on success, so after page 1 loads the next onLoadMore
                            // sends p=2.
                            page++;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        }
                        // Called on both the error and the data branches, so the spinner stops
                        // either way.
                        refreshDS();
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject error) {
                    if (!isAdded()) return;
                    // The list and page stay as they are, so pulling again retries the same page.
                    Toast.makeText(getContext(), getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                    refreshDS();
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    public void refreshDS(){
        // Both are finished because this one method ends a load started by either a refresh or a
        // load-more gesture.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();

        // Also fires when an error or an offline attempt leaves an empty list.
        if(dsInfoLinks.size() == 0){
            Toast.makeText(getContext(), getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    public void refresh(){
        dsInfoLinks.clear();
        dsAdapter.notifyDataSetChanged();
        page = 1;
        totalpage = 0;
        // Sends no request itself; the load depends on autoRefresh leading to the layout's
        // onRefresh callback, which resets the list and calls updateDS.
        pullToRefreshLayout.autoRefresh();
    }
}
