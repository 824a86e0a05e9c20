/*
 * Contract for a parcelable object, passed by intent, that fills MenuActivity's pie menu.
 */
package com.gardatro.components.menu;

import android.os.Parcelable;

import unnamed.ItemFactory;
import unnamed.PieMenu;

public interface MenuBuilder extends Parcelable {
	public void fillMenu(PieMenu pieMenu, ItemFactory itemFactory, MenuActivity activity);
}
