/*
 * Shows a paged list of suggested friends fetched from the server, optionally filtered by a typed
 * keyword, and lets the user send a friend invitation from a row's button. A search only calls
 * updateDS, which starts the pull-to-refresh layout's refresh. Its onRefresh clears the list,
 * resets paging and calls pullToRefreshUpdateDS; onLoadMore asks for the next page until page
 * passes totalpage. Every request path, including offline, failure and parse errors, ends in
 * refreshDS, which stops both indicators and redraws the adapter. The dsResults list handed to the
 * adapter is only ever cleared or appended to afterwards.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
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

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.FriendSuggestAdapter;
import sources.main.entity.FriendRequest;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

/**
 * Implements the adapter's button callback so that a tap on a row's action button comes back to
 * onButtonClickListner with that row's position.
 */
@ContentView(R.layout.activity_friend_suggest)
public class FriendSuggestActivity extends SFBasicActivity implements FriendSuggestAdapter.ActionButtonListener {

    @InjectView(R.id.btnLeft)
    ImageButton btnLeft;
    @InjectView(R.id.btnRight)
    ImageButton btnRight;
    @InjectView(R.id.txtViewTitle)
    TextView txtViewTitle;
    @InjectView(R.id.btnSearch)
    ImageButton btnSearch;
    @InjectView(R.id.editTxtKeys)
    EditText editTxtKeys;
    @InjectView(R.id.listView)
    ListView listView;
    @InjectView(R.id.pullToRefreshLayout)
    PullToRefreshLayout pullToRefreshLayout;

    FriendSuggestAdapter dsAdapter;
    ArrayList<FriendRequest> dsResults;
    /**
     * The next 1-based page to request; it moves forward only after a successful response.
     */
    int page;
    /**
     * Total page count reported by the server, 0 before any response. For example, after page 1
     * arrives with a total of 3, page is 2, and load-more fetches pages 2 and 3. Once page is 4 it
     * is past the total, and load-more just closes its indicator.
     */
    int totalpage;
    ImageLoader imageLoader;
    /**
     * Half the list icon height in pixels, computed once and passed to the adapter.
     */
    float imgRoundPx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list and the radius must exist before initUserInterface builds the adapter from
        // them.
        initDataSource();
        initUserInterface();
        FlurryAgent.logEvent("好友推薦");
    }

    @Override
    public void initDataSource() {
        super.initDataSource();

        dsResults = new ArrayList<>();
        page = 1;
        totalpage = 0;
        // getDimension already converts the dimension to pixels.
        imgRoundPx = getResources().getDimension(R.dimen.fd_list_icon_h) / 2;
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();

        initNavBar();
        // Obtained before initListView, because the adapter is constructed with this loader.
        imageLoader = ImageLoader.getInstance();
        initSearchBar();
        initListView();
        initPullToRefresh();
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(R.string.me_friend_suggestion);

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnRight.setVisibility(View.INVISIBLE);
    }

    public void initSearchBar() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field does nothing, so a search always carries a Keyword parameter.
                if (!editTxtKeys.getText().toString().equals("")) {
                    updateDS();
                }
            }
        });

        // The field starts empty, so a pull-down before any search fetches suggestions without a
        // keyword.
        editTxtKeys.getText().clear();
        editTxtKeys.append("");

        editTxtKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!editTxtKeys.getText().toString().equals("")) {
                    updateDS();
                    // Returning true consumes the editor action; with empty text, false leaves the
                    // key to its default handling.
                    return true;
                }
                return false;
            }
        });
    }

    private void initListView() {
        dsAdapter = new FriendSuggestAdapter(this, dsResults, imageLoader, imgRoundPx);
        dsAdapter.setActionButtonListener(this);

        listView.setAdapter(dsAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FriendRequest suggestResult = dsResults.get(position);
                Intent intent = new Intent();
                intent.setClass(FriendSuggestActivity.this, FriendInfoActivity.class);
                // The friend screen receives only the username, under the extra key "fdUserName".
                intent.putExtra("fdUserName", suggestResult.getUsername());
                startActivity(intent);
            }
        });
    }

    @Override
    public void updateDS() {
        // Instead of fetching directly, this goes through the layout's refresh, so a search takes
        // the same reset-then-fetch path as a pull-down.
        pullToRefreshLayout.autoRefresh();
    }

    private void initPullToRefresh(){
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // Earlier results and paging are dropped before the fetch, so a new keyword's
                // pages never mix with the old ones. Notifying right away stops the list from
                // showing stale rows while the request runs.
                dsResults.clear();
                dsAdapter.notifyDataSetChanged();
                page = 1;
                totalpage = 0;
                pullToRefreshUpdateDS();
            }
            @Override
            public void onLoadMore(PullToRefreshLayout layout){
                // Past the last page there is nothing more to ask for.
                if (page > totalpage) layout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                else pullToRefreshUpdateDS();
            }
        });
    }

    public void pullToRefreshUpdateDS() {

        // When offline, refreshDS is still called so that the running refresh or load-more
        // indicator stops.
        if (SFHelper.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();

            params.put("sid", SFConfigure.getInstance().sid);
            // p is the page number and pp the page size taken from Predefine.per_page.
            params.put("p", page);
            params.put("pp", Predefine.per_page);
            // The Keyword parameter is sent only when the field has text.
            if(StringUtils.isNotEmpty(editTxtKeys.getText().toString())){
                params.put("Keyword", editTxtKeys.getText().toString());
            }
            // The server action is chosen by the query string in the path, and the parameters go
            // in the POST body.
            SFDataUpdater.post("?m=Friend&a=Suggest&os=android", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        // The server reports success as an empty "Error" string. A missing "Error"
                        // key throws JSONException, handled below as a failed update.
                        if (response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))) {
                            JSONArray dsArray = response.getJSONArray("Data");
                            for (int i = 0; i < dsArray.length(); i++) {
                                JSONObject dsObject = dsArray.getJSONObject(i);
                                // Each array element is turned back into a JSON string and parsed
                                // on its own into a FriendRequest.
                                FriendRequest friendRequest = new Gson().fromJson(dsObject.toString(), new TypeToken<FriendRequest>() {
                                }.getType());
                                dsResults.add(friendRequest);
                            }

                            // Paging advances only here, so a failed or rejected load-more asks
                            // for the same page again.
                            page++;
                            totalpage = SFDataUpdater.getTotalPage(response);
                        } else {
                            // A non-empty Error is lowercased and used as a key to look up a
                            // localized message through SFHelper.getStringByKey.
                            String error = response.getString("Error");
                            Toast.makeText(FriendSuggestActivity.this, SFHelper.getStringByKey(FriendSuggestActivity.this, error.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }

                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FriendSuggestActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                        refreshDS();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(FriendSuggestActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_LONG).show();
                    refreshDS();
                }
            });
        } else {
            Toast.makeText(FriendSuggestActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS() {
        super.refreshDS();

        // Both indicators are finished because either a pull-down or a load-more may have started
        // the request.
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();

        // This also fires after an offline or failed request when nothing has been loaded yet.
        if(dsResults.size() == 0){
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The session check runs only on the first resume of this activity instance.
        if (isFirstLoad) {
            isFirstLoad = false;
            checkUserSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            imageLoader.clearMemoryCache();
        }
    }

    @Override
    public void onButtonClickListner(int position) {
        FriendRequest suggest = dsResults.get(position);
        if(StringUtils.isEmpty(suggest.getApproved())) {
            sendInvitation(suggest);
        }
    }

    private void sendInvitation(final FriendRequest friendRequest) {
        if (SFHelper.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();

            params.put("sid", SFConfigure.getInstance().sid);
            params.put("username", friendRequest.getUsername());
            // The progress dialog is shown and isLoading is set before the invite request is
            // posted.
            showProgressDialog();
            isLoading = true;

            SFDataUpdater.post("?m=Friend&a=Invite&os=android", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                    try {
                        if (response.getString("Error") != null && StringUtils.isEmpty(response.getString("Error"))) {
                            // The row is marked locally as pending with "0", without reloading the
                            // list. The refreshDS that follows redraws it.
                            friendRequest.setApproved("0");
                        } else {
                            String error = response.getString("Error");
                            Toast.makeText(FriendSuggestActivity.this, SFHelper.getStringByKey(FriendSuggestActivity.this, error.toLowerCase().toString()), Toast.LENGTH_LONG).show();
                        }

                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(FriendSuggestActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                        refreshDS();
                    }
                }


                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(FriendSuggestActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                    refreshDS();
                }
            });
        } else {
            Toast.makeText(FriendSuggestActivity.this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }
}
