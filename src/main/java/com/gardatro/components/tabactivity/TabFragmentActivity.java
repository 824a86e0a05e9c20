/*
 * Abstract base activity that inflates a layout holding a caption strip, a ViewPager and a bottom
 * bar, and fills the pager with fragments that the subclass supplies through getTabFragment. The
 * subclass must implement getTabCount and getTabFragment, and may override getTabCaptions,
 * getTabIcons and getBottomBarView, which return null here. The caption strip and the pager stay
 * in step: clicking a caption sets the pager item, and selecting a page highlights its caption and
 * records it in currentTab.
 */
package com.gardatro.components.tabactivity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.astroplayerdarfm.R;

import unnamed.LocaleUtils;

public abstract class TabFragmentActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
	protected ViewPager viewPager;
	protected LinearLayout bottomBar;
	protected TabCaptionLayout tabCaptionLayout;
	/**
	 * Static, so one value is shared by every instance of every subclass; it is written only in
	 * onPageSelected.
	 */
	protected static int currentTab;

	private int tabCount = 0;

	/**
	 * Read only once, in onCreate, before the adapter is set, so a subclass has to set it before
	 * that point.
	 */
	protected int offscreenPageLimit = 2;

	protected TabPagerAdapter pagerAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Read first because the validation below and the adapter's getCount depend on it. Null
		// caption or icon arrays skip validation; a non-null array of the wrong length throws, for
		// example 3 tabs with 2 captions.
		tabCount = getTabCount();

		/* Captions */
		final String[] captions = getTabCaptions();

		/* Images */
		final int[] imagesIds = getTabIcons();

		/* Check tab captions and images */
		if ((captions != null && (tabCount != captions.length)) ||
			(imagesIds != null && (tabCount != imagesIds.length)))
			throw new RuntimeException("Wrong Tab initialisation");

		/* Layout */
		RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.vega_tab_fragments_activity, null);

		/* TabCaptionLayout */
		tabCaptionLayout = (TabCaptionLayout) layout.findViewById(R.id.tab_caption);

		/* Bottom bar */
		bottomBar = (LinearLayout) layout.findViewById(R.id.tab_bottom_bar);

		/* ViewPager */
		viewPager = (ViewPager) layout.findViewById(R.id.tab_pager);
		viewPager.setOffscreenPageLimit(offscreenPageLimit);

		/* Create and set pager adapter */
		pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		/* Add page listener */
		viewPager.setOnPageChangeListener(this);

		// Builds the TabViews and must come before setCaptionIds and setCaptions, because they
		// silently ignore arrays whose length differs from the number of tabs built.
		tabCaptionLayout.setTabCount(tabCount);
		tabCaptionLayout.setViewPager(viewPager);

		/* Set images for tabs */
		if (imagesIds != null)
			tabCaptionLayout.setCaptionIds(imagesIds);

		/* Set captions for tabs */
		if (captions != null)
			tabCaptionLayout.setCaptions(captions);

		/* Add bottom bar view */
		View bottomBarView = getBottomBarView();
		if (bottomBarView != null)
			bottomBar.addView(bottomBarView);
		
		setContentView(layout);
	}

	public String[] getTabCaptions()
	{
		return null;
	}

	protected int[] getTabIcons()
	{
		return null;
	}

	protected View getBottomBarView()
	{
		return null;
	}

	/**
	 * Only landscape or portrait changes recompute the caption widths from the current screen
	 * width; the locale is updated after every configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		/* Refresh TabCaptionLayout */
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
			newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			tabCaptionLayout.refreshLayout();

		LocaleUtils.updateLocaleIfNeeded(getApplicationContext(), getResources().getConfiguration());
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		/* Do nothing */
	}

	@Override
	public void onPageSelected(int position) {
		/* Select new tab */
		tabCaptionLayout.selectTab(position);
		currentTab = position;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		/* Do nothing */
	}

	/**
	 * Indices outside 0..tabCount-1 are ignored. Only the caption highlight changes; the pager
	 * page stays where it is.
	 */
	public void selectTab(int tabIndex)
	{
		if (tabIndex >= 0 && tabIndex < tabCount)
			tabCaptionLayout.selectTab(tabIndex);
	}

	/**
	 * FragmentPagerAdapter calls getItem only for a position that has no fragment in the fragment
	 * manager yet, so getTabFragment is not called again for a page it already created.
	 */
	class TabPagerAdapter extends FragmentPagerAdapter {

		public TabPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public int getCount()
		{
			return tabCount;
		}

		@Override
		public Fragment getItem(int position) {
			return getTabFragment(position);
		}
	}

	/**
	 * Need to get fragment for tab[i]
	 * */
	public abstract Fragment getTabFragment(int pos);

	/**
	 * Returns number of tabs
	 * Tabs indexes will be from [0:N-1]
	 * */
	public abstract int getTabCount();
}
