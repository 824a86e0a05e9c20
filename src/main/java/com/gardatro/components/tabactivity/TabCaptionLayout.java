package com.gardatro.components.tabactivity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import unnamed.TabView;

/**
 * Row of TabView captions, one per page. Clicking a caption highlights it and moves the ViewPager
 * to the same index.
 */
class TabCaptionLayout extends LinearLayout implements View.OnClickListener {

	/* Tabs views */
	private ArrayList<TabView> tabs = new ArrayList<TabView>();

	/* Fields */
	private int tabCount = 0;

	/* Window size fields */
	private int screenWidth;
	private int tabWidth;
	private int tabHeight;

	/* Other */
	private ViewPager viewPager;

	TabCaptionLayout(Context context, int tabCount, ViewPager viewPager)
	{
		super(context);

		/* Set fields */
		this.tabCount = tabCount;
		this.viewPager = viewPager;

		/* Horisontally centered */
		setGravity(Gravity.CENTER_HORIZONTAL);

		/* Set layout params */
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		/* Populate tabs */
		populateTabs();
	}

	/**
	 * This constructor builds no tabs. setTabCount and setViewPager must both be called before
	 * captions show or clicks move a page.
	 */
	public TabCaptionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void populateTabs()
	{
		/* Compute width and height for all tabs */
		computeTabSizes();

		for (int i = 0; i < tabCount; i++) {
			/* Create a tab */
			TabView tabView = new TabView(getContext(), i);
			tabView.setOnClickListener(this);

			/* Set widths */
			tabView.setWidths(tabWidth, tabHeight);

			/* Add tab to the list  */
			tabs.add(tabView);

			/* Add view to the bar */
			addView(tabView);
		}

		// Position 0 starts highlighted after each populate.
		selectTab(0);
	}

	void setTabCount(int tabCount)
	{
		this.tabCount = tabCount;
		populateTabs();
	}

	void setViewPager(ViewPager viewPager)
	{
		this.viewPager = viewPager;
	}

	void setCaptions(String[] captions)
	{
		// If the array length differs from the number of tabs, the whole array is ignored rather
		// than applied partly.
		if (captions.length == tabs.size()) {
			for (int i = 0; i < tabs.size(); i++) {
				tabs.get(i).setCaption(captions[i]);
			}
		}
	}

	void setCaptionIds(int[] ids)
	{
		if (ids.length == tabs.size()) {
			for (int i = 0; i < tabs.size(); i++) {
				tabs.get(i).setIconResource(ids[i]);
			}
		}
	}

	void selectTab(int pos)
	{
		// A pos that matches no tab leaves every tab unselected.
		for (TabView tabView : tabs) {
			if (pos == tabView.getPosition())
				tabView.setSelected(true);
			else
				tabView.setSelected(false);
		}
	}

	private void computeTabSizes()
	{
		screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// With 1080 px and 3 tabs: width 1080/4+20 = 290, height 1080-580 = 500. With 4 tabs:
		// width 216, height 432. The +1 means a tabCount of 0 never divides by zero.
		if (tabCount == 3) {
			/* Special case */
			tabWidth = screenWidth / (tabCount + 1) + 20;
			tabHeight = screenWidth - tabWidth * 2;
		} else {
			/* All other cases */
			tabWidth = screenWidth / (tabCount + 1);
			tabHeight = tabWidth * 2;
		}
	}

	/*
	 * Recompute sizes and apply them to all tabs
	 */
	void refreshLayout()
	{
		/* Compute size of tabs */
		computeTabSizes();

		/* Set the default width for all tabs */
		for (TabView tabView : tabs) {
			tabView.setWidths(tabWidth, tabHeight);
		}
	}

	@Override
	public void onClick(View v) {
		if (v instanceof TabView) {
			final int pos = ((TabView) v).getPosition();
			selectTab(pos);

			/* Set current view */
			viewPager.setCurrentItem(pos);
		}
	}
}
