/*
 * Shows the signed-in user's chat conversations in a list that is filled page by page from a
 * server message-board endpoint. A pull-down refresh empties the list and requests page 1, and a
 * pull-up load-more requests the next page until the page counter passes the server's page total.
 * Each successful response is parsed into ChatRecord objects that are appended to the list the
 * adapter displays, and refreshDS ends both pull gestures and redraws the list on every outcome.
 * Tapping a row opens ChatDetailActivity for the other party in that conversation.
 */
package sources.main.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import sources.main.adapter.ChatListAdapter;
import sources.main.entity.ChatRecord;
import sources.main.global.Predefine;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

@ContentView(R.layout.activity_chat_list)
public class ChatListActivity extends SFBasicActivity{
    @InjectView(R.id.listView) ListView listView;
    @InjectView(R.id.txtViewTitle) TextView txtViewTitle;
    @InjectView(R.id.btnLeft) ImageButton btnLeft;
    @InjectView(R.id.btnRight) ImageButton btnRight;
    @InjectView(R.id.pullToRefreshLayout) PullToRefreshLayout pullToRefreshLayout;

    /**
     * The same list object is handed to the adapter, and the code changes it in place and then
     * calls notifyDataSetChanged instead of giving the adapter a new list.
     */
    ArrayList<ChatRecord> dsChats;
    ChatListAdapter dsAdapter;
    ImageLoader imageLoader;
    /**
     * Half of the list icon dimension in pixels, passed to the adapter.
     */
    float imgRoundPx;

    /**
     * page is the next page to request, starting at 1, and totalpage is 0 until the first response
     * arrives. For example, after page 1 of 3 loads, page is 2 and totalpage is 3. Pages 2 and 3
     * then load, page becomes 4, and later load-more calls stop at once.
     */
    int page, totalpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Data setup must come first because initListView builds the adapter from dsChats and
        // imgRoundPx.
        initDataSource();
        initUserInterface();
        // Logs an analytics event each time the screen is created.
        FlurryAgent.logEvent("消息中心");
    }

    @Override
    public void initDataSource(){
        super.initDataSource();
        dsChats = new ArrayList<ChatRecord>();

        page = 1;
        totalpage = 0;

        // getDimension already converts the dimension to pixels.
        imgRoundPx = this.getResources().getDimension(R.dimen.fd_list_icon_h) / 2.0f;
    }

    @Override
    public void initUserInterface(){
        super.initUserInterface();

        initNavBar();

        // The loader is fetched before initListView because the adapter takes it as a constructor
        // argument.
        imageLoader = ImageLoader.getInstance();

        initListView();

        initPullToRefresh();
    }

    @Override
    public void initNavBar(){
        txtViewTitle.setText(R.string.me_news_center);
        btnLeft.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                finish();
            }
        });
        btnRight.setVisibility(View.INVISIBLE);
    }

    private void initListView(){
        dsAdapter = new ChatListAdapter(this, dsChats, imageLoader, imgRoundPx);
        listView.setAdapter(dsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                ChatRecord cr = dsChats.get(position);
                Intent intent = new Intent();
                intent.setClass(ChatListActivity.this, ChatDetailActivity.class);
                intent.putExtra("chatName", cr.getName());
                // Picks the other party: if the current user sent the record, the title and
                // receiverName come from the receiver fields; otherwise they come from the sender
                // fields.
                intent.putExtra("titleStr",
                        SFConfigure.getInstance().user.getUsername().equals(cr.getSender())?
                                cr.getReceivernickname():
                                cr.getSendernickname());
                intent.putExtra("receiverName",
                        SFConfigure.getInstance().user.getUsername().equals(cr.getSender())?
                                cr.getReceiver():
                                cr.getSender());
                startActivity(intent);
            }
        });
    }

    @Override
    public void updateDS(){
        // Starts the pull-to-refresh animation, which leads to onRefresh and a reload from page 1.
        pullToRefreshLayout.autoRefresh();
    }

    private void initPullToRefresh(){
        pullToRefreshLayout.setOnRefreshListener(new PullToRefreshListener());
    }

    class PullToRefreshListener implements PullToRefreshLayout.OnRefreshListener{
        @Override
        public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
            // The list is cleared and redrawn before the request, so old rows disappear right away
            // and the new page 1 is not appended after stale records.
            dsChats.clear();
            dsAdapter.notifyDataSetChanged();

            page = 1;
            totalpage = 0;
            pullToRefreshUpdateDS();
        }

        @Override
        public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
            // Past the last page there is nothing more to ask for.
            if (page > totalpage) pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            else pullToRefreshUpdateDS();
        }
    }

    public void pullToRefreshUpdateDS(){
        if(SFHelper.isNetworkAvailable(this)) {
            RequestParams params = new RequestParams();
            params.put("sid", SFConfigure.getInstance().sid);
            params.put("p", page);
            params.put("pp", Predefine.per_page);

            SFDataUpdater.post("?m=Msgboard&a=List&os=android", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {

                        // An empty "Error" string marks success, and any non-empty value is
                        // treated as an error key. getString throws JSONException when the key is
                        // absent, handled below as a failed update.
                        if ((response.getString("Error") != null) && StringUtils.isEmpty(response.getString("Error"))) {
                            JSONArray cArray = response.getJSONArray("Data");

                            String lastChatMsgId = "";

                            for (int i = 0; i < cArray.length(); i++) {
                                JSONObject object = cArray.getJSONObject(i);

                                Gson gson = new Gson();
                                Type cType = new TypeToken<ChatRecord>() {
                                }.getType();
                                ChatRecord cr = gson.fromJson(object.toString(), cType);

                                cr.handleChatTime();
                                cr.setSelfIsSender(cr.getSender().equals(SFConfigure.getInstance().user.getUsername()));
                                dsChats.add(cr);

                                // Builds the ids with a trailing underscore after each one, so ids
                                // 5 and 9 give "5_9_".
                                lastChatMsgId += cr.getMsgid() + "_";
                            }

                            // This overwrites the stored value on every successful page, so it
                            // holds only the ids from the most recently loaded page. A page with
                            // no records stores an empty string.
                            SharedPreferences preferences = getSharedPreferences("SFPF", Context.MODE_PRIVATE);
                            preferences.edit()
                                    .putString("lastChatMsgId", lastChatMsgId)
                                    .commit();

                            // The counter advances only on success, so after an error or a failed
                            // request the next load-more asks for the same page again.
                            page++;

                            // Load-more stops once page is past totalpage.
                            totalpage = SFDataUpdater.getTotalPage(response);
                        } else {
                            // The error value is lowercased and used as a key to look up a
                            // localized message through SFHelper.
                            String noticeString = response.getString("Error");
                            Toast.makeText(ChatListActivity.this,
                                    SFHelper.getStringByKey(ChatListActivity.this, noticeString.toLowerCase().toString()),
                                    Toast.LENGTH_LONG).show();
                        }

                        // Called on both the success branch and the error branch, so the pull
                        // indicators always stop.
                        refreshDS();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ChatListActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                        refreshDS();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Toast.makeText(ChatListActivity.this, getString(R.string.info_update_fail), Toast.LENGTH_SHORT).show();
                    refreshDS();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.please_online), Toast.LENGTH_LONG).show();
            refreshDS();
        }
    }

    @Override
    public void refreshDS(){
        super.refreshDS();
        pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
        dsAdapter.notifyDataSetChanged();
        if(dsChats.size() == 0){
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume after creation runs checkUserSession once and clears isFirstLoad so
        // later resumes skip this block.
        if(isFirstLoad){
            isFirstLoad = false;
            checkUserSession();
        }

        // The shared flag is cleared before the call so one request runs only one check. While
        // isLoading is true the flag stays set, and the check happens on a later resume.
        if(SFConfigure.getInstance().needUpdateChatList && !isLoading){
            SFConfigure.getInstance().needUpdateChatList = false;
            checkUserSession();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (imageLoader != null) {
            // ImageLoader.getInstance returns a single shared loader, so clearing its memory cache
            // also clears images cached for other screens.
            imageLoader.clearMemoryCache();
        }
    }
}
