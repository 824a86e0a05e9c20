package com.gardatro.gui.options.actionslist;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.gardatro.AstroPlayerActionBarActivity;
import com.astroplayerdarfm.R;

import unnamed.ActionListView;

public class ActionsListController extends AstroPlayerActionBarActivity
{
	protected ActionListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.HOTKEYS_AND_ACTIONS);
		initContent();
	}
	
	/**
	 * Subclasses build the view here and must assign listView. onResume and the search item
	 * dereference it.
	 */
	protected void initContent()
	{
	}

	@Override
	protected void onResume()
	{
		// Refreshed on every resume so bindings changed in child screens show up.
		super.onResume();
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one matched in onOptionsItemSelected.
		menu.add(0, 0, 0, R.string.SEARCH).setIcon(android.R.drawable.ic_search_category_default);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 0:
				listView.showSearchBar();
				return true;
		}
		
		return false;
	}
}
