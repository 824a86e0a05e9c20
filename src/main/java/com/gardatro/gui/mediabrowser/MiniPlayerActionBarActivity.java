package com.gardatro.gui.mediabrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.gardatro.AstroPlayerActionBarActivity;

import unnamed.PlayerServiceClient;

/**
 * Base of the media browser screens: connects to the player service, gives access to their
 * fragments, goes up with the action bar's home button and lets a screen handle the back key
 * first.
 */
public abstract class MiniPlayerActionBarActivity extends AstroPlayerActionBarActivity {

    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the lists play through the player service, so it runs while they are shown
        PlayerServiceClient.startPlayerService(getApplicationContext(), this, true);
    }

    public FragmentManager getFragmentRegistry() {
        return getSupportFragmentManager();
    }

    public FragmentManager getFragmentManagerCompat() {
        return getSupportFragmentManager();
    }

    /**
     * The screen that the home button goes up to: the media browser.
     */
    public Intent getUpIntent() {
        Intent upIntent = new Intent(this, MediaBrowserTabActivity.class);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return upIntent;
    }

    /**
     * Shows or hides a spinner over the screen while work runs in the background.
     */
    public void setProgressVisible(boolean visible) {
        if (progressBar == null) {
            progressBar = new ProgressBar(this);
            addContentView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns true when the screen has used the back key itself.
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        startActivity(getUpIntent());
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        if (!handleBack()) {
            super.onBackPressed();
        }
    }
}
