/*
 * Base screen for checking and reordering menu entries, with a Reset options item. Subclasses
 * supply initMenuView, which must assign menuView before onCreate sets it as the content view,
 * plus resetMenu and saveMenu.
 */
package com.gardatro.gui.options.menuconfiguration;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.gardatro.AstroPlayerActionBarActivity;

import unnamed.CheckableReorderList;
import unnamed.OptionsStore;

public abstract class MenuConfigurationController extends AstroPlayerActionBarActivity {

	protected CheckableReorderList	menuView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMenuView();
		this.setContentView(menuView);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 0 is the one onOptionsItemSelected maps to resetMenu.
		menu.add(0, 0, 0, "Reset").setIcon(android.R.drawable.ic_menu_revert);
		return true;
	}

	@Override
	protected void onStop() {
		// saveMenu must run first so the order it writes into Options is included when the
		// settings are persisted.
		saveMenu();
		OptionsStore.saveSettingsInBackground(this);
		super.onStop();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case 0:
			resetMenu();
			break;
		default:
			consumed = false;
		}
		return consumed;
	}

	public abstract void resetMenu();

	public abstract void initMenuView();

	public abstract void saveMenu();
}
