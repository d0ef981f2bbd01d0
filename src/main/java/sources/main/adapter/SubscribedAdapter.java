/*
 * Lists push notification categories with a checkbox each, interleaved with placeholder bar rows,
 * and sends a subscribe or unsubscribe request whenever a box is toggled. getItemViewType splits
 * rows into bar rows (key equal to ITEM_TYPE_BAR) and category rows, and getView inflates a
 * different layout for each. A category row's label follows the configured language and its box
 * mirrors the bean's isSubscribed flag. The box is disabled while push is locked, as read from
 * SFHelper.getPushState or set through setLockCheck. The toggle listener updates the bean first,
 * then posts through SFDataUpdater, logging the reply or showing a toast on failure.
 */
package sources.main.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

import sources.main.R;
import sources.main.entity.Subscribed;
import sources.main.global.SFConfigure;
import sources.main.global.SFDataUpdater;
import sources.main.utility.SFHelper;

public class SubscribedAdapter extends BaseAdapter {

    private List<Subscribed> mBeanList;
    private Context mContext;

    /**
     * Marks a bean as a bar row; getItemViewType compares each bean's key against it with equals.
     */
    public final String ITEM_TYPE_BAR = "SUBSCRIBED_PLACE_HOLDER_BAR";
    /**
     * Language index from getLanguage: 0 for "cn" or an unset language, 1 for "en", 2 for any
     * other code. It is refreshed on every category row bind.
     */
    private int mLocale = 0;

    private boolean mIsLockCheck = true;// true when push notifications are off
    /**
     * Only stores the flag. Rows already on screen keep their enabled state until they are bound
     * again.
     */
    public void setLockCheck(boolean isLockCheck){
        mIsLockCheck = isLockCheck;
    }

    public SubscribedAdapter(Context context, List<Subscribed> beanList) {
        this.mContext = context;
        this.mBeanList = beanList;
        // Reads the stored push state once at construction; any value other than "off" unlocks the
        // checkboxes.
        mIsLockCheck = SFHelper.getPushState(context).equals("off") ? true:false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to 1 (category row); only an exact key match with ITEM_TYPE_BAR gives 0.
        int ret = 1;
        Subscribed subscribed = mBeanList.get(position);
        if (subscribed.getKey().equals(ITEM_TYPE_BAR)) {
            ret = 0;
        }
        return ret;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows.
        return mBeanList == null ? 0 : mBeanList.size();
    }

    @Override
    public Object getItem(int position) {
        return mBeanList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        if (type == 1) {
            final ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.adapter_subscribed_list_item, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String title = "";
            mLocale = getLanguage();
            // Picks the name field matching the language index; with "en" configured, index 1
            // reads getName_en.
            switch (mLocale){
                case 0:
                    title = mBeanList.get(position).getName();
                    break;
                case 1:
                    title = mBeanList.get(position).getName_en();
                    break;
                case 2:
                    title = mBeanList.get(position).getName_pt();
                    break;
            }
            viewHolder.nameTv.setText(title);
            // detach the recycled row's listener so restoring the state sends no request
            viewHolder.checkBox.setOnCheckedChangeListener(null);
            viewHolder.checkBox.setChecked(mBeanList.get(position).getIsSubscribed() == 1);
            // rows can be ticked only while push is on
            viewHolder.checkBox.setEnabled(!mIsLockCheck);
            // Keys containing "infoType" get white and all others transparent. Setting both keeps
            // a recycled row from carrying its old colour.
            if (mBeanList.get(position).getKey().contains("infoType")) {
                viewHolder.itemLlyt.setBackgroundColor(mContext.getResources().getColor(
                        android.R.color.white));
            } else {
                viewHolder.itemLlyt.setBackgroundColor(mContext.getResources().getColor(
                        android.R.color.transparent));
            }


            // The listener captures this row's position and holder. Because it is replaced on
            // every bind, a recycled row always reports the position it now shows.
            viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    String action = "";
                    if (viewHolder.checkBox.isChecked()) {
                        action = "Subscribe";
                    } else {
                        action = "Unsubscribe";
                    }

                    // The category key is sent as CategoryKey together with the device id. The
                    // empty path given to post leaves the endpoint choice to SFDataUpdater.
                    String key = mBeanList.get(position).getKey();
                    // the row keeps its new state when it is bound again
                    mBeanList.get(position).setIsSubscribed(b ? 1 : 0);
                    // Copied to a final local so the anonymous response handler can read the
                    // action.
                    final String finalAction = action;
                    RequestParams requestParams = new RequestParams();
                    requestParams.put("m", "PushCategory");
                    requestParams.put("a", action);
                    requestParams.put("CategoryKey", key);
                    requestParams.put("DeviceID", SFHelper.getDeviceIdKey(mContext));

                    SFDataUpdater.post("", requestParams, new JsonHttpResponseHandler() {
                        public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                            try {
                                Log.i("StudentBlog", "push response " + jsonObject.toString() );

                                // A non-empty Error value is lowercased, used as a key for
                                // SFHelper.getStringByKey and logged. An empty value counts as
                                // success and logs a message chosen by the action.
                                if (jsonObject.getString("Error") == null || !jsonObject.getString("Error").isEmpty()) {
                                    String errorMsg = jsonObject.getString("Error");
                                    errorMsg  = SFHelper.getStringByKey(mContext, errorMsg.toLowerCase().toString());
                                    Log.i("Student Blog", errorMsg);
                                }
                                else {
                                    if (finalAction.equals("Subscribe")) {
                                        Log.i("Student Blog", "\u8ba2\u9605\u6210\u529f");
                                    }
                                    else
                                        Log.i("Student Blog", "\u53d6\u6d88\u8ba2\u9605\u6210\u529f");
                                }
                            } catch (JSONException e) {
                                // A reply without an Error field makes getString throw
                                // JSONException, which is only printed; no toast is shown.
                                e.printStackTrace();
                            }
                        }

                        public void onFailure(int i, Header[] headers, Throwable throwable, JSONObject jsonObject) {
                            // Any failure shows the read-timeout message whatever the cause, and
                            // the bean keeps the state it was toggled to.
                            Toast.makeText(mContext, mContext.getString(R.string.read_timed_out),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
        } else {
            // Bar rows are inflated fresh on every call. They are given an explicit height because
            // inflating with a null parent drops the root's own layout params.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.view_list_holder_bar_subscribed, null);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    mContext.getResources().getDimensionPixelSize(R.dimen.item_list_subscribed_height)));
        }
        return convertView;
    }

    private int getLanguage(){
        SFConfigure sfConfigure = SFConfigure.getInstance();
        String language = sfConfigure.language;
        int l = 0;
        if (language == null || language.equals("cn")) {
            l = 0;
        }
        else if (language.equals("en")){
            l = 1;
        }else {
            l = 2;
        }
        return l;
    }

    /**
     * Inner class holding the three child views found once per inflated category row.
     */
    class ViewHolder {
        private TextView nameTv;
        private CheckBox checkBox;
        private LinearLayout itemLlyt;


        ViewHolder(final View convertView) {
            nameTv = (TextView) convertView.findViewById(R.id.nameTv);
            checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
            itemLlyt = (LinearLayout) convertView.findViewById(R.id.llyt_item);
        }

    }
}
