/*
 * Hosts a single file-list fragment in the fragment_content container and picks its kind from the
 * launching intent's action. onCreate either adds a new fragment or reuses the one the fragment
 * manager already holds, and keeps it in fileFragment so back presses reach it first. When the
 * intent carries a parentTag extra, the up action goes to the media browser tab activity with that
 * tag.
 */
package com.gardatro.gui.mediabrowser.filebrowser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.mediabrowser.MiniPlayerActionBarActivity;
import com.astroplayerdarfm.R;

import unnamed.FileListFragment;
import unnamed.FileSelectFragment;
import unnamed.HomeBrowserFragment;

public class FileListActivity extends MiniPlayerActionBarActivity
{
	public static final String PICK_FILE=FileListActivity.class.getName()+".PICK_FILE";
	public static final String PICK_FOLDER=FileListActivity.class.getName()+".PICK_FOLDER";
	public static final String PICK_MEDIA=FileListActivity.class.getName()+".PICK_MEDIA";
	// picking media for a playlist is selecting files: one action
	public static final String ACTION_SELECT_FILES=PICK_MEDIA;
	private FileListFragment fileFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_layout);

		FragmentManager fm=getFragmentManagerCompat();
		Fragment fragment=fm.findFragmentById(R.id.fragment_content);
		
		// A null result means no fragment was restored from saved state; adding one only then
		// avoids stacking a second fragment on each recreation.
		if(fragment==null)
		{
			fileFragment=createFragment(getIntent().getAction());
			fm.beginTransaction().add(R.id.fragment_content, fileFragment).commit();
		}
		else
			fileFragment=(FileListFragment)fragment;
	}
	
	private FileListFragment createFragment(String action)
	{
		// PICK_FOLDER gets a FileSelectFragment and PICK_FILE a HomeBrowserFragment; PICK_MEDIA,
		// any other action or a null action falls through to a plain FileListFragment.
		return PICK_FOLDER.equals(action) ? new FileSelectFragment()
		: PICK_FILE.equals(action) ? new HomeBrowserFragment()
		: new FileListFragment();
	}
	
	@Override
	public Intent getUpIntent()
	{
		Intent upIntent=super.getUpIntent();
		//when opened from the media browser, go up to its tab activity
		if(getIntent().hasExtra("parentTag"))
		{
			upIntent=new Intent(this, MediaBrowserTabActivity.class);
			// CLEAR_TOP clears any activities above an existing tab activity in the task instead
			// of stacking another copy of it.
			upIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			upIntent.putExtra("parentTag", getIntent().getStringExtra("parentTag"));
		}
	    return upIntent;
	}

	@Override
	public boolean handleBack()
	{
		// goUp consumes back while the fragment can still move up a level; only when it returns
		// false does the default back handling run.
		return fileFragment.goUp() ? true : super.handleBack();
	}
}
