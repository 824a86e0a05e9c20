/*
 * Configures the playback speed menu. The list edits MenuRegistry.playbackSpeedMenuItems directly,
 * and reset rebuilds that list. On stop, the list's serialized order is stored in
 * Options.menuPlaybackSpeedOrder before the base class saves the settings.
 */
package com.gardatro.gui.options.menuplaybackspeedconfiguration;

import android.content.Intent;
import android.os.Bundle;

import com.gardatro.components.options.Options;
import com.gardatro.gui.options.OptionsController;
import com.gardatro.gui.options.menuconfiguration.MenuConfigurationController;
import com.astroplayerdarfm.R;

import unnamed.AppConfig;
import unnamed.CheckableReorderList;
import unnamed.MenuRegistry;

public class MenuPlaybackSpeedConfigurationController extends MenuConfigurationController {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if(AppConfig.isDarVersion()){
			getSupportActionBar().setIcon(R.drawable.icondarfmnew);
		}
	}

	@Override
	public void initMenuView() {
		setTitle(R.string.PLAYBACK_SPEED_MENU_CONFIGURATION_DESCRIPTION);
		menuView = new CheckableReorderList(this, MenuRegistry.playbackSpeedMenuItems);
	}

	@Override
	public void resetMenu() {
		MenuRegistry.buildPlaybackSpeedMenu(this);
		// The list shows the registry items, so it only needs redrawing after they are rebuilt.
		menuView.invalidateViews();
	}

	@Override
	public Intent getSupportParentActivityIntent() {
		Intent result = new Intent(this, OptionsController.class);
		// Up navigation returns to the options screen and clears any activities above it.
		result.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return result;
	}

	@Override
	public void saveMenu() {
		Options.menuPlaybackSpeedOrder = MenuRegistry.serializeOrder(MenuRegistry.playbackSpeedMenuItems);
	}
}
