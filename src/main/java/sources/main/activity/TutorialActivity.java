/*
 * Runs a skippable tutorial: a ViewPager shows five tutorial images, one per page, and a row of
 * indicator views beneath it marks the current page. ImagePagerAdapter inflates a page and decodes
 * its bitmap when the pager asks for one. When the pager destroys a page, the adapter calls
 * removeImageView, which recycles that bitmap and removes the page. Tapping skip finishes the
 * activity, and onDestroy runs the same removal over every page still attached.
 */
package sources.main.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import sources.main.R;
import sources.main.utility.SFHelper;

public class TutorialActivity extends SFBasicActivity
{
	private int[] images = {R.drawable.tutorial_1, R.drawable.tutorial_2, R.drawable.tutorial_3, R.drawable.tutorial_4, R.drawable.tutorial_5};	// 圖片Array
	ViewPager viewPager;
	LinearLayout pageContent;
	TextView txtViewSkip;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tutorial);
		initUserInterface();
	}

	@Override
	public void initUserInterface()
	{
		super.initUserInterface();
		this.pageContent = (LinearLayout) findViewById(R.id.pageContent);
		this.txtViewSkip = (TextView) findViewById(R.id.txtViewSkip);
		this.viewPager = (ViewPager) findViewById(R.id.viewPager);
		this.viewPager.setVisibility(View.VISIBLE);
		this.viewPager.requestLayout();
		this.viewPager.setAdapter(new ImagePagerAdapter(this.images));
		viewPager.setCurrentItem(0);
		// With the limit equal to the page count, all five pages stay alive, so their bitmaps are
		// released only through onDestroy.
		viewPager.setOffscreenPageLimit(this.images.length);
		this.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{

			}

			@Override
			public void onPageSelected(int position)
			{
				setPageContent(images.length, position);
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{

			}
		});
		// Draws the indicator for the first page, since onPageSelected does not fire for the
		// initial position.
		setPageContent(this.images.length, 0);
		this.txtViewSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	public void setPageContent(int count, int selectedIndex)
	{
		// With fewer than two pages, no indicator is drawn.
		if(count < 2)
			return;
		// The row is rebuilt on each call. For example, count 5 and selectedIndex 2 inflate
		// image_view_select for the third dot and image_view for the other four.
		this.pageContent.removeAllViews();
		for (int i = 0; i < count; i++)
		{
			LinearLayout imageView = null;
			if (selectedIndex == i)
				imageView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_view_select, null);
			else
				imageView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.image_view, null);
			this.pageContent.addView(imageView);
		}
	}

	// ImagePagerAdapter
	private class ImagePagerAdapter extends PagerAdapter
	{
		/**
		 * Drawable resource IDs, indexed by page position.
		 */
		private int[] images;

		ImagePagerAdapter(int[] images)
		{
			this.images = images;
		}

		@Override
		public void destroyItem(ViewGroup view, int position, Object object)
		{
			removeImageView(view, (ViewGroup) object);
		}

		@Override
		public int getCount()
		{
			return this.images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position)
		{
			LinearLayout layoutContainer = (LinearLayout) LayoutInflater.from(TutorialActivity.this).inflate(R.layout.pager_item_tutorial, null);
			ImageView imgViewTutorial = (ImageView) layoutContainer.findViewById(R.id.imgViewTutorial);
			imgViewTutorial.setImageBitmap(SFHelper.getBitmapByResourcesId(TutorialActivity.this.getResources(), this.images[position]));
			// The page container itself is returned as the key object, which isViewFromObject then
			// compares against the pager's child views.
			view.addView(layoutContainer, 0);
			return layoutContainer;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}
	}

	public void removeImageView(ViewGroup viewPager, ViewGroup view)
	{
		ImageView imgViewTutorial = (ImageView) view.findViewById(R.id.imgViewTutorial);
		// The cast relies on the drawable coming from setImageBitmap in instantiateItem; the
		// bitmap is recycled before the page is detached.
		if (imgViewTutorial != null && ((BitmapDrawable) imgViewTutorial.getDrawable()).getBitmap() != null)
			SFHelper.recycleImageView(imgViewTutorial);
		viewPager.removeView(view);
	}

	public void clearViewPagerImage(ViewPager viewPager)
	{
		if(viewPager != null)
		{
			// Runs from the last child down, so removing a child shifts none still to be visited.
			for (int i = viewPager.getChildCount() - 1; i >= 0; i--)
				removeImageView(viewPager, (ViewGroup) viewPager.getChildAt(i));
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Runs after super.onDestroy and releases the bitmaps of any pages still attached, then
		// asks for a garbage collection.
		clearViewPagerImage(this.viewPager);
		System.gc();
		Runtime.getRuntime().gc();
	}
}
