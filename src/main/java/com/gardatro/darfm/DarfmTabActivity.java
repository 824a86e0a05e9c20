/*
 * Main DAR.fm screen: two pages, the player and the podcast list, in a ViewPager that is mirrored
 * by action bar tabs. Selecting a page selects the matching tab, and selecting a tab moves the
 * pager. onCreate bootstraps the app, starts the player service and Synchronizer, and records the
 * started status. Each onResume shows a login prompt while DAR.fm use is off and registers a toast
 * receiver that onPause unregisters. The back key opens an exit dialog instead of finishing the
 * activity.
 */
package com.gardatro.darfm;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.widget.Toast;

import com.gardatro.AstroPlayerActionBarActivity;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import unnamed.ActivityNavigator;
import unnamed.AppBootstrap;
import unnamed.DefaultAppConfig;
import unnamed.MainPagerAdapter;
import unnamed.PlayerFragment;
import unnamed.PlayerServiceClient;
import unnamed.PodcastListFragment2;
import unnamed.PropertyStore;
import unnamed.RatePrompt;
import unnamed.Synchronizer;

public class DarfmTabActivity extends AstroPlayerActionBarActivity {
	/**
	 * Package-visible and reused across resumes; onDestroy dismisses it if it is still showing.
	 */
	AlertDialog loginDialog;

	private ViewPager viewPager;
	private MainPagerAdapter pagerAdapter;

	/** get sent messages */
	private final BroadcastReceiver toastReceiver = new BroadcastReceiver() {

		// The filter registered in onResume already limits the actions, but the action is checked
		// again here. Toasts are shown on the UI thread, and an intent without a resId extra
		// (default -1) shows nothing.
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null || intent.getAction() == null) {
				return;
			}

			if (intent.getAction().equals("ServicesHelper.TOAST_BROADCAST")) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int resId = intent.getIntExtra("resId", -1);
						if (resId != -1) {
							Toast.makeText(DarfmTabActivity.this, resId, Toast.LENGTH_LONG).show();
						}
					}

				});
			}
		}
	};

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppBootstrap.init(this, new DefaultAppConfig());
		setContentView(R.layout.darfm_browser);
		PlayerServiceClient.startPlayerService(this.getApplicationContext(), this, true);

		pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);

		// Each page change selects the matching action bar tab and clears any action mode the
		// adapter holds.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i1) {
			}

			@Override
			public void onPageSelected(int i) {
				// This calls onTabSelected, which skips setCurrentItem because the pager is
				// already on that page, so the two listeners do not loop.
				getSupportActionBar().setSelectedNavigationItem(i);
				pagerAdapter.clearActiveActionMode();
			}

			@Override
			public void onPageScrollStateChanged(int i) {
			}
		});

		final ActionBar actionBar = this.getSupportActionBar();
		actionBar.setTitle(this.getString(R.string.DAR_FM));
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setIcon(R.drawable.icondarfmnew);

		// Tab positions map straight to pager pages, so this order must match the adapter: 0 is
		// the player, 1 the podcasts, the index DarfmEpisodeListActivity requests.
		addTab(actionBar, getString(R.string.PLAYER), PlayerFragment.class);
		addTab(actionBar, getString(R.string.DARFM_PODCASTS_SCREEN_TITLE), PodcastListFragment2.class);

		Intent intent = getIntent();
		if (intent != null && intent.hasExtra("selectedTabIndex")) {
			int i = intent.getIntExtra("selectedTabIndex", 0);
			// Indices that are not below actionBar.getNavigationItemCount() are ignored.
			if (i < actionBar.getNavigationItemCount()) {
				actionBar.setSelectedNavigationItem(i);
			}
		}
		Synchronizer.start();
		// The broadcast and the "astro.status" property mark the program as started; the store is
		// saved right away.
		sendBroadcast(new Intent("astro.started"));
		PropertyStore store = new PropertyStore(this, PropertyStore.StoreKey.PROGRAM_STATUS);
		store.setProperty("astro.status", "true");
		store.save();
		RatePrompt.maybeShowRatePrompt(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Shown on resume while Options.darFmUse is false and none is already showing. It cannot be cancelled, so the
        // user must either log in or exit. loginDialog holds only the most recent one.
        if (!Options.darFmUse && (loginDialog == null || !loginDialog.isShowing())) {
			loginDialog = new AlertDialog.Builder(this).setCancelable(false).setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.DARFM_LOGIN_CONFIRMATION_TITLE)
					.setMessage(R.string.DARFM_LOGIN_CONFIRMATION_MESSAGE)
					.setPositiveButton(R.string.LOG_IN, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Only the login screen is opened; this activity stays underneath, and
                            // the prompt appears again on the next resume if DAR.fm use is still
                            // off.
                            startActivity(new Intent(DarfmTabActivity.this, LoginActivity.class));
                        }

                    }).setNegativeButton(R.string.EXIT, new DialogInterface.OnClickListener() {

						@Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
							// Exit stops the player service started in onCreate before the
							// activity finishes.
							PlayerServiceClient.stopPlayerService(getApplicationContext());
                            finish();
                        }

                    }).show();
        }

        final IntentFilter filter = new IntentFilter();
        filter.addAction("ServicesHelper.TOAST_BROADCAST");

        // Registered on every resume and unregistered on every pause, so toasts arrive only while
        // the activity is in the foreground; the two calls must stay paired.
        registerReceiver(toastReceiver, filter);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(toastReceiver);
    }

    @Override
    protected void onDestroy() {
		// Stops the Synchronizer started in onCreate, and dismisses a visible prompt so it does
		// not stay attached to the window of a destroyed activity.
		Synchronizer.stop();
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
        super.onDestroy();
    }

    /**
     * The type parameter is used only for the tab tag, the simple class name. The listener maps
     * each tab's position to a pager page.
     */
    private <T extends Fragment> void addTab(ActionBar actionBar, String title, Class<T> fragmentClass) {
        actionBar.addTab(actionBar.newTab().setTabListener(new ActionBar.TabListener() {
            @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
                // setCurrentItem is called only when the pager is on a different page than
                // tab.getPosition().
                if (viewPager.getCurrentItem() != tab.getPosition()) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Do nothing
            }

            @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
                // Do nothing
            }
        }).setTag((Object) fragmentClass.getSimpleName()).setText(title));
    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// onRestoreInstanceState runs after onCreate, so the saved index overrides any
		// selectedTabIndex from the intent; a missing key restores to 0.
		outState.putInt("selectedTabIndex", getSupportActionBar().getSelectedNavigationIndex());
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		int i = savedInstanceState.getInt("selectedTabIndex");
		getSupportActionBar().setSelectedNavigationItem(i);
	}

	public void selectFirstTab() {
		if (viewPager != null) {
			// Only the pager moves; its page listener then selects the first action bar tab.
			viewPager.setCurrentItem(0);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, KeyEvent event) {
		final boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ActivityNavigator.showExitDialogOnUiThread(this);
			// Returning true consumes the back key, so the default handling that finishes the
			// activity does not run; leaving goes through the exit dialog.
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
