/*
 * Shows the news screen as six swipeable tabs, each a NewsFragment, plus a search box whose
 * keyword is shared with those tabs. onCreate fills the parallel titles and fragments lists, and
 * the pager adapter reads tab labels and pages from them by the same index. A search or a clear
 * stores the keyword in searchKey, which getSearch returns, and then calls refresh on the fragment
 * of the tab now selected.
 */
package sources.main.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import roboguice.inject.InjectView;

import sources.main.R;
import sources.main.fragment.NewsFragment;
import sources.main.utility.SFHelper;

public class NewsActivity extends SFBasicActivity {

	@InjectView(R.id.txtViewTitle)
	TextView txtViewTitle;

	@InjectView(R.id.btnLeft)
	ImageButton btnLeft;

	@InjectView(R.id.btnRight1)
	ImageButton btnRight1;

	@InjectView(R.id.btnRight2)
	ImageButton btnRight2;

	@InjectView(R.id.viewPager)
	ViewPager viewPager;

	@InjectView(R.id.tabLayout)
	TabLayout tabLayout;

	@InjectView(R.id.btnSearch)
	ImageButton btnSearch;

	@InjectView(R.id.editTxtKeys)
	EditText editTxtKeys;

	@InjectView(R.id.clear)
	ImageView clear;

	/**
	 * Tab labels, kept index-aligned with fragments; getPageTitle reads from this list.
	 */
	List<String> titles = new ArrayList<String>();
	/**
	 * One entry per tab. Entries are replaced in instantiateItem, so this list always holds the
	 * instances the pager currently shows.
	 */
	List<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * Current search keyword: starts empty, is set by search() and is reset by the clear icon.
	 */
	String searchKey = "";

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The listeners below rely on the injected views, which exist only once this layout is
		// set.
		setContentView(R.layout.activity_news);

		btnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btnRight1.setVisibility(View.GONE);
		btnRight2.setVisibility(View.GONE);
		txtViewTitle.setText(R.string.menu_news_subscribe_header);


		titles.add(getString(R.string.subscribe_all));
		// Replaces the first space with a line break, so a two-word label wraps onto two lines in
		// its tab.
		titles.add(getString(R.string.menu_news_in).replaceFirst(" ", "\n"));
		titles.add(getString(R.string.menu_news_news).replaceFirst(" ", "\n"));
		titles.add(getString(R.string.menu_news_channel));
		titles.add(getString(R.string.menu_news_econ).replaceFirst(" ", "\n"));
		titles.add(getString(R.string.menu_news_others).replaceFirst(" ", "\n"));
		// Fragment order must match the titles list, e.g. index 1 pairs the second label with the
		// fragment built with 2. The second argument is passed through as it stands.
		fragments.add(new NewsFragment(getString(R.string.subscribe_all), 0));
		fragments.add(new NewsFragment(getString(R.string.menu_news_in), 2));
		fragments.add(new NewsFragment(getString(R.string.menu_news_news), 5));
		fragments.add(new NewsFragment(getString(R.string.menu_news_channel), 1));
		fragments.add(new NewsFragment(getString(R.string.menu_news_econ), 3));
		fragments.add(new NewsFragment(getString(R.string.menu_news_others), 4));
		// A limit of 6 covers all six tabs, so the pager keeps every page instead of discarding
		// distant ones.
		viewPager.setOffscreenPageLimit(6);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				System.out.println("onPageSelected:"+position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
		});
		viewPager.setAdapter(new FragmentStatePagerAdapter(
				getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			// After a recreation the pager shows the fragments the system restored, not the ones
			// made above, so the list takes whichever instance the pager shows at each position.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				Fragment fragment = (Fragment) super.instantiateItem(container, position);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				super.destroyItem(container, position, object);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles.get(position);
			}
		});
		// Builds one tab per adapter page and labels it from getPageTitle.
		tabLayout.setupWithViewPager(viewPager);
		
		this.editTxtKeys.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false when the text is blank leaves the key event unconsumed, so the
				// keyboard's default action still runs.
				return search();
			}
		});

		this.btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				search();
			}
		});
		editTxtKeys.addTextChangedListener(new TextWatcher() {
			@Override
      public void afterTextChanged(Editable s) {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text counts as blank, so the clear icon shows only when there is real
        // text.
        clear.setVisibility(StringUtils.isBlank(s) ? View.GONE : View.VISIBLE);
      }
		});
    clear.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        editTxtKeys.setText("");
        // Only the selected tab's fragment is refreshed after the keyword is emptied.
        searchKey = "";
        ((NewsFragment) fragments.get(viewPager.getCurrentItem())).refresh();
      }
    });
	}

	public String getSearch() {
		return searchKey;
	}

	/**
	 * Trims the typed text and ignores blank input, returning false. Otherwise it hides the
	 * keyboard, stores the keyword and refreshes the current tab's fragment, returning true so the
	 * editor action counts as handled.
	 */
	public boolean search() {
		String text = this.editTxtKeys.getText().toString().trim();
		if (StringUtils.isBlank(text)) {
			return false;
		}
		SFHelper.hideKeyboard(NewsActivity.this);
		searchKey = text;
		((NewsFragment) fragments.get(viewPager.getCurrentItem())).refresh();
		return true;
	}
}
