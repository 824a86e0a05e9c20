/*
 * Lists all actions in an ActionListView; tapping one opens ActionsController with that row's
 * action name in the selectedActionsKey extra. The adapter is told to refresh on every resume, so
 * changes made in the editor show on return, and a search menu item opens the list's search bar.
 */
package com.gardatro.gui.options.actionslist;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.gardatro.AstroPlayerActionBarActivity;
import com.gardatro.gui.options.actionoptions.ActionsController;
import com.astroplayerdarfm.R;

import unnamed.ActionListView;
import unnamed.AppConfig;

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
	 * Builds listView, which onResume and the search item dereference. Picking an action opens
	 * its binding editor. Subclasses may build another list here.
	 */
	protected void initContent()
	{
		listView=new ActionListView(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> list, View view, int index, long id)
			{
				Intent intent=new Intent(ActionsListController.this, ActionsController.class);
				// The adapter item at the tapped index is taken as the action name string.
				intent.putExtra(AppConfig.selectedActionsKey, (String)listView.getAdapter().getItem(index));
				startActivity(intent);
			}
		});
		setContentView(listView);
	}

	@Override
	protected void onResume()
	{
		// After the base resume, notifyDataSetChanged makes the rows redraw from current data once
		// an editor started from here returns.
		super.onResume();
		((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one onOptionsItemSelected maps to the search bar; any other id returns
		// false there.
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
