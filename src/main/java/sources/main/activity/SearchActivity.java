/*
 * Builds a search screen with two panels that swap visibility: a filter panel (search_layout) with
 * history, top-level category and time-range toggle buttons, and a results list. Categories come
 * from SFDataUpdater.getCategory into the categories field, which search() later reads to expand
 * each checked category into its child IDs. search() gathers the trimmed keyword, those IDs and
 * the cutoff Date of the checked time button, then hides the panel and calls
 * SFDataUpdater.getSearch. On success it records the keyword in the "searchHistory" list kept by
 * SPUtils and refills dsResults, the list shared with SearchAdapter. The back button first returns
 * from the results to the panel, and only then closes the screen.
 */
package sources.main.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;
import com.google.android.flexbox.FlexboxLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.adapter.SearchAdapter;
import sources.main.entity.Category;
import sources.main.entity.Event;
import sources.main.entity.GovNews;
import sources.main.entity.InfoLink;
import sources.main.global.SFDataUpdater;
import sources.main.global.SFObject;
import sources.main.utility.SFHelper;
import sources.main.utils.net.SimpleCallback;
import sources.main.utils.sp.SPUtils;

@ContentView(R.layout.activity_search)
public class SearchActivity extends SFBasicActivity {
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

    @InjectView(R.id.search_layout)
    LinearLayout search_layout;
    @InjectView(R.id.historyLayout)
    FlexboxLayout historyLayout;
    @InjectView(R.id.categoryLayout)
    FlexboxLayout categoryLayout;
    @InjectView(R.id.searchTimeLayout)
    FlexboxLayout searchTimeLayout;
    @InjectView(R.id.clear)
    ImageView clear;
    @InjectView(R.id.historyText)
    TextView historyText;
    @InjectView(R.id.clear_history)
    TextView clear_history;

    /**
     * Bound to dsResults; created in initListView, which initUserInterface runs during onCreate.
     */
    SearchAdapter dsAdapter;

    /**
     * Result rows shared with dsAdapter. Each successful search replaces them in place, and the
     * back button clears them.
     */
    ArrayList<SFObject> dsResults = new ArrayList<>();
    /**
     * Every category from the server, children included. Only those with PID 0 get buttons; the
     * rest let search() expand a checked parent.
     */
    List<Category> categories = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUserInterface();
        FlurryAgent.logEvent("搜索");
    }

    /**
     * Inflates one toggle with the layout as parent but not attached, so it gets that layout's
     * params, then adds it explicitly. The label is set as the text, on-text and off-text, so
     * checking it does not change what it shows. The tag carries the value read back later: a
     * Category, a Date or the keyword String.
     */
    public void initToggleButton(FlexboxLayout flexboxLayout, String tag, Object value, CompoundButton.OnCheckedChangeListener changeListener) {
        ToggleButton btn = (ToggleButton) LayoutInflater.from(this).inflate(R.layout.activity_search_button, flexboxLayout, false);
        btn.setText(tag);
        btn.setTextOff(tag);
        btn.setTextOn(tag);
        btn.setTag(value);
        btn.setAllCaps(false);
        if (changeListener != null)
            btn.setOnCheckedChangeListener(changeListener);
        flexboxLayout.addView(btn);
    }

    public void initCategory(List<Category> category) {
        for (int i = 0; i < category.size(); i++) {
            // PID 0 marks a top-level category; child categories are reached through their parent
            // in search().
            if (category.get(i).getPID() == 0) {
                initToggleButton(categoryLayout, category.get(i).getTName(), category.get(i), null);
            }
        }
    }

    public void initSearchTime() {
        // Makes the time buttons a single choice: checking one unchecks every other one, matched
        // by hashCode. Unchecking the checked button leaves none checked, and search() then passes
        // a null time.
        CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> {
            if (isChecked) {
                for (int i = 0; i < searchTimeLayout.getChildCount(); i++) {
                    ToggleButton button = ((ToggleButton) searchTimeLayout.getChildAt(i));
                    if (button.hashCode() != buttonView.hashCode()) {
                        button.setChecked(false);
                    }
                }
            }
        };
        // Each tag is a fixed cutoff computed when the screen is built, not when the search runs.
        // Calendar.add with MONTH keeps the day of the month where it exists and otherwise clamps
        // it to that month's last day.
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DATE, -7);
        initToggleButton(searchTimeLayout, getString(R.string.search_week), week.getTime(), changeListener);
        Calendar half_a_month = Calendar.getInstance();
        half_a_month.add(Calendar.DATE, -15);
        initToggleButton(searchTimeLayout, getString(R.string.search_half_a_month), half_a_month.getTime(), changeListener);
        Calendar a_month = Calendar.getInstance();
        a_month.add(Calendar.MONTH, -1);
        initToggleButton(searchTimeLayout, getString(R.string.search_a_month), a_month.getTime(), changeListener);
        Calendar three_months = Calendar.getInstance();
        three_months.add(Calendar.MONTH, -3);
        initToggleButton(searchTimeLayout, getString(R.string.search_three_months), three_months.getTime(), changeListener);
        Calendar half_a_year = Calendar.getInstance();
        half_a_year.add(Calendar.MONTH, -6);
        initToggleButton(searchTimeLayout, getString(R.string.search_half_a_year), half_a_year.getTime(), changeListener);
        Calendar a_year = Calendar.getInstance();
        a_year.add(Calendar.YEAR, -1);
        initToggleButton(searchTimeLayout, getString(R.string.search_a_year), a_year.getTime(), changeListener);
    }

    @Override
    public void initUserInterface() {
        super.initUserInterface();
        initNavBar();
        initSearchBar();
        initListView();
        initSearchLayout();
    }

    public void initSearchHistory() {
        // Falls back to an empty list when nothing is stored yet. The cast relies on the key
        // holding an ArrayList of Strings, as written by search() and by clear_history.
        ArrayList<String> history = (ArrayList<String>) SPUtils.newInstance().
                getSerializable("searchHistory", new ArrayList<String>());
        // Rebuilds the buttons from scratch, since this runs again after every keyword search and
        // after clearing.
        if (historyLayout.getChildCount() > 0) {
            historyLayout.removeAllViews();
        }
        if (CollectionUtils.isNotEmpty(history)) {
            // History buttons act as one-shot taps: the button unchecks itself, its tag keyword
            // goes into the field, and search() runs with whatever category and time filters are
            // checked.
            CompoundButton.OnCheckedChangeListener changeListener = (buttonView, isChecked) -> {
                buttonView.setChecked(false);
                editTxtKeys.setText((String) buttonView.getTag());
                search();
            };
            // The header and the clear link appear only when there is history; an empty list hides
            // both.
            historyText.setVisibility(View.VISIBLE);
            clear_history.setVisibility(View.VISIBLE);
            for (int i = 0; i < history.size(); i++) {
                initToggleButton(historyLayout, history.get(i), history.get(i), changeListener);
            }
        } else {
            historyText.setVisibility(View.GONE);
            clear_history.setVisibility(View.GONE);
        }
    }

    public void initSearchLayout() {
        initSearchTime();
        initSearchHistory();
        // The dialog covers the category fetch, and onFinally dismisses it whether or not
        // categories arrive.
        showProgressDialog();
        SFDataUpdater.getCategory(new SimpleCallback<List<Category>>(this) {
            @Override
            public void onSuccess(String code, List<Category> data) {
                // With empty or null data no category buttons are made, and search() then relies
                // on the keyword alone.
                if (CollectionUtils.isNotEmpty(data)) {
                    categories.addAll(data);
                    initCategory(data);
                }
            }

            @Override
            public void onFinally() {
                dismissProgressDialog();
            }
        });
        clear_history.setOnClickListener((v) -> {
            // Saving an empty list keeps the stored value an ArrayList, which initSearchHistory
            // then shows as no history.
            ArrayList<String> history = new ArrayList<>();
            SPUtils.newInstance().save("searchHistory", history);
            initSearchHistory();
        });
    }

    public void initSearchBar() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.this.search();
            }
        });
        editTxtKeys.getText().clear();
        editTxtKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // Returns search()'s result, so a blank keyword with no checked category reports
                // the action as not handled. Any editor action triggers this, not only the search
                // key.
                return search();
            }
        });
        editTxtKeys.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon shows only while the text has a non-whitespace character.
                clear.setVisibility(StringUtils.isBlank(s) ? View.GONE : View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Clearing empties the field and returns to the filter panel, but leaves dsResults as they
        // are.
        clear.setOnClickListener((v) -> {
            editTxtKeys.setText("");
            search_layout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        });
    }

    @Override
    public void initNavBar() {
        txtViewTitle.setText(R.string.search);
        btnLeft.setOnClickListener((v) -> {
            // A visible search_layout means the filter panel is showing, so back leaves the
            // screen. Otherwise results are showing, and back clears them and shows the panel
            // again.
            if (search_layout.getVisibility() == View.VISIBLE) {
                SearchActivity.this.finish();
            } else {
                search_layout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                dsResults.clear();
                if (dsAdapter != null) {
                    dsAdapter.notifyDataSetChanged();
                }
            }
        });

        btnRight.setVisibility(View.INVISIBLE);
    }

    private void initListView() {
        dsAdapter = new SearchAdapter(this, dsResults);
        listView.setAdapter(dsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Dispatches on the runtime type; an SFObject that is none of the three types
                // opens nothing.
                SFObject sfObject = dsResults.get(position);

                if (sfObject instanceof GovNews) {
                    showGovNewsDetail((GovNews) sfObject);
                } else if (sfObject instanceof InfoLink) {
                    showInfoLinkDetail((InfoLink) sfObject);
                } else if (sfObject instanceof Event) {
                    showEventDetail((Event) sfObject);
                }
            }

            public void showEventDetail(Event sfObject) {

                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, EventDetailActivity.class);
                intent.putExtra("titleStr", getString(R.string.event_detail));
                intent.putExtra("event", sfObject);
                SearchActivity.this.startActivity(intent);
            }

            public void showInfoLinkDetail(InfoLink sfObject) {
                // The InfoType code becomes the page title. The link and description are read in
                // the current locale, and the link serves as both the page url and the share url.
                String infoType = InfoLink.getTypeByInfoType(SearchActivity.this, sfObject.getInfoType());
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, WebActivity.class);
                intent.putExtra("titleStr", infoType);
                intent.putExtra("url", SFHelper.getObjectLocaleValue(sfObject, "infoLink"));
                intent.putExtra("canShare", true);
                intent.putExtra("shareTitle", SFHelper.getObjectLocaleValue(sfObject, "infoDesc"));
                intent.putExtra("shareUrl", SFHelper.getObjectLocaleValue(sfObject, "infoLink"));
                SearchActivity.this.startActivity(intent);
            }

            public void showGovNewsDetail(GovNews sfObject) {
                Intent intent = new Intent();
                intent.setClass(SearchActivity.this, NewsDetailActivity.class);
                intent.putExtra("titleStr", getString(R.string.menu_news_news));
                intent.putExtra("govNews", sfObject);
                SearchActivity.this.startActivity(intent);
            }

        });
    }

    public boolean search() {
        List<String> cates = new ArrayList<>();
        for (int i = 0; i < categoryLayout.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) categoryLayout.getChildAt(i);
            if (button.isChecked()) {
                Category category = (Category) button.getTag();
                for (int j = 0; j < categories.size(); j++) {
                    // Adds the checked category and its direct children. The checked one also
                    // matches its own ID here, and the add after this loop adds it again, so its ID appears
                    // twice.
                    if (categories.get(j).getID() == category.getID() ||
                            categories.get(j).getPID() == category.getID()) {
                        cates.add("" + categories.get(j).getID());
                    }
                }
                cates.add("" + category.getID());
            }
        }
        final String searchKey = editTxtKeys.getText().toString().trim();
        // Stops when there is neither a non-blank keyword nor a checked category; a time range
        // alone is not enough. No request is made and the panel stays visible.
        if (StringUtils.isBlank(searchKey) && cates.isEmpty()) {
            return false;
        }
        Date time = null;
        // If several buttons were checked the last would win; the single-choice listener keeps it
        // to one.
        for (int i = 0; i < searchTimeLayout.getChildCount(); i++) {
            ToggleButton button = (ToggleButton) searchTimeLayout.getChildAt(i);
            if (button.isChecked()) {
                time = (Date) button.getTag();
            }
        }
        SFHelper.hideKeyboard(this);
        showProgressDialog();
        // Switches to the results panel before the response arrives, so the old or empty list
        // shows while loading.
        search_layout.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        SFDataUpdater.getSearch(searchKey, cates, time, new SimpleCallback<ArrayList<SFObject>>(this) {
            @Override
            public void onSuccess(String code, ArrayList<SFObject> data) {
                dsResults.clear();
                // Only a non-empty keyword enters history, so category-only searches leave it
                // unchanged. Removing the keyword and then inserting it at index 0 moves a repeat
                // to the front instead of duplicating it: history [b, a] followed by a search for
                // "a" becomes [a, b].
                if (StringUtils.isNotEmpty(searchKey)) {
                    ArrayList<String> history = (ArrayList<String>) SPUtils.newInstance().
                            getSerializable("searchHistory", new ArrayList<String>());
                    history.remove(searchKey);
                    history.add(0, searchKey);
                    SPUtils.newInstance().save("searchHistory", history);
                    initSearchHistory();
                }
                // A null or empty response still clears the old results, and refreshDS then shows
                // the no-data toast.
                if (CollectionUtils.isNotEmpty(data)) {
                    dsResults.addAll(data);
                }
                refreshDS();
            }

            @Override
            public void onFinally() {
                dismissProgressDialog();
            }
        });
        return true;
    }

    @Override
    public void refreshDS() {
        dsAdapter.refreshDS(dsResults);
        if (dsResults.size() == 0) {
            Toast.makeText(this, getString(R.string.no_related_data), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isFirstLoad, inherited from SFBasicActivity, limits updateDS to the first resume.
        if (isFirstLoad) {
            isFirstLoad = false;
            updateDS();
        }
    }
}
