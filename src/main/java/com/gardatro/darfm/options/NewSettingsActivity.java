/*
 * Shows one of five settings screens in a single activity, choosing it by the integer
 * "settings_type" intent extra. onCreate reads the type once and uses it to pick both the action
 * bar title and the fragment that fills the content view. Up navigation goes back from the root
 * screen; from a sub-screen it relaunches this activity with the parent's type, using clear-top
 * and single-top flags, and then finishes.
 */
package com.gardatro.darfm.options;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.astroplayerdarfm.R;

import unnamed.AutoDownloadSettingsFragment;
import unnamed.HeadsetHotkeysSettingsFragment;
import unnamed.HeadsetSettingsFragment;
import unnamed.AutoDownloadSettingsFragment2;
import unnamed.ShakeSettingsFragment;

@TargetApi(14)
public class NewSettingsActivity extends Activity {

    /**
     * 0 is the root screen and 1 to 4 are sub-screens. Any other value makes the three switch
     * methods throw IllegalArgumentException, so onCreate fails on an unknown extra.
     */
    protected int settingsType;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // A missing extra defaults to 0, the root screen.
        settingsType = getIntent().getIntExtra("settings_type", 0);

        // The action bar can be null, for example under a theme without one. The fragment is still
        // shown in that case, just without title or icon.
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
            getActionBar().setTitle(getTitleResId());
            getActionBar().setIcon(R.drawable.icondarfmnew);
        }
        // Replacing android.R.id.content makes the chosen fragment fill the whole window, with no
        // layout of its own.
        getFragmentManager().beginTransaction().replace(android.R.id.content, createFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The root screen has no parent type, so plain back navigation is used.
            if (settingsType == 0) {
                onBackPressed();
            } else {
                Intent intent = new Intent(this, NewSettingsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("settings_type", getParentSettingsType());
                this.startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a sub-screen to the screen it was opened from. Type 3 (headset hotkeys) returns 2
     * (headset), and types 1, 2 and 4 return 0. It is only called when settingsType is not 0,
     * since 0 would throw.
     */
    private int getParentSettingsType() {
        switch (settingsType) {
            case 1:
            case 2:
            case 4:
                return 0;
            case 3:
                return 2;
        }
        throw new IllegalArgumentException();
    }

    private Fragment createFragment() {
        switch (settingsType) {
            case 0:
                return new AutoDownloadSettingsFragment2();
            case 1:
                return new AutoDownloadSettingsFragment();
            case 2:
                return new HeadsetSettingsFragment();
            case 3:
                return new HeadsetHotkeysSettingsFragment();
            case 4:
                return new ShakeSettingsFragment();
        }
        throw new IllegalArgumentException();
    }

    private int getTitleResId() {
        switch (settingsType) {
            case 0:
                return R.string.SETTINGS;
            case 1:
                return R.string.DARFM_AUTO_DOWNLOAD;
            case 2:
                return R.string.HEADSET_TITLE;
            case 3:
                return R.string.HEADSET_HOTKEYS_TITLE;
            case 4:
                return R.string.SHAKE_OPTIONS;
        }
        throw new IllegalArgumentException();
    }
}
