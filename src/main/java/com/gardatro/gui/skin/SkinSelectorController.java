/*
 * Lists the available skins and lets the user apply one or mark a custom one as favorite. A tap
 * applies the skin and caches it in a static field. It then re-registers actions, saves settings,
 * clears the active screen and relaunches MainActivity. A long press on a custom skin stores its
 * top-level folder as the favorite and redraws the list. The static getCurrentSkin returns the
 * cached skin, or builds one from the options through findSkin. The inner adapter draws rows from
 * the shared SkinSelectorModel and shows the model's Vega index as a disabled header.
 */
package com.gardatro.gui.skin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.io.File;
import java.util.List;

import unnamed.ExceptionLogger;
import unnamed.OptionsStore;
import unnamed.ScreenMetrics;
import unnamed.Skin;
import unnamed.SkinSelectorModel;
import unnamed.StringUtils;
import unnamed.DialogUtils2;

public class SkinSelectorController extends AstroPlayerActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private unnamed.SkinSelectorModel skinManager;
	private ListView listView;
    /**
     * Static, so it is shared by every instance and outlives the activity; onItemClick sets it,
     * and so does the custom-folder branch of findSkin.
     */
    private static Skin currentSkin;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// we want the model to have the AstroPlayer application context
		skinManager = new SkinSelectorModel(this.getApplicationContext());
		
		listView = new ListView(this);
		// The adapter reads the same model the click handlers use, so a list position maps
		// straight to a model index.
		listView.setAdapter(new SkinListAdapter(skinManager));
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);

		setContentView(listView);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		Skin skin = skinManager.getSkin(index);
		// The skin is applied and cached before actions are re-registered and settings saved, so
		// both steps see the new skin.
		skin.apply(this);
		SkinSelectorController.setCurrentSkin(skin);
		
		ActionProcessor.registerAllActions();
		OptionsStore.saveSettings(this);
		
		MainActivity.clearActiveScreen();
		
		Intent tracksActivity = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes any activities above an existing MainActivity, including this
        // selector, so going back does not return to the list.
        tracksActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(tracksActivity);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int index,
			long id) {
		Skin skin = skinManager.getSkin(index);
		// Only custom skins can become the favorite. Returning true for every row consumes the
		// long press, so no click follows it.
		if (skin.isCustom()) {
	    	// The portrait file must lie under customViewsFolder with at least one more folder
	    	// level, or indexOf gives -1 and substring throws. Example: folder "/sd/skins" and
	    	// file "/sd/skins/Dark/hdpi/p.xml" give "Dark/hdpi/p.xml", then "Dark", so
	    	// favoriteSkin becomes "/sd/skins/Dark".
	    	String favoritePath = skin.getPortraitFile().getPath().substring(Options.customViewsFolder.length()+1); 
	    	favoritePath = favoritePath.substring(0, favoritePath.indexOf("/"));
	        Options.favoriteSkin = Options.customViewsFolder+File.separator+favoritePath;
			OptionsStore.saveSettingsInBackground(this);
			skinManager.selectSkin(skin);
			((SkinListAdapter)listView.getAdapter()).notifyDataSetChanged();
			DialogUtils2.postToast(skin.getName() + " " + getString(R.string.SET_AS_FAVORITE), this);
		}
		return true;
	}
	
	public static void setCurrentSkin(Skin currSkin){
		currentSkin = currSkin;
	}
	
    public static Skin getCurrentSkin(Context context){
    	// The slow path runs only while nothing is cached; the Vega branches of findSkin do not
    	// cache, so those skins are rebuilt on each call.
    	return currentSkin == null ? findSkin(context) : currentSkin;
    }    
    
	/**
	 * Builds a skin from the options: an external or built-in Vega skin when the new Vega view is
	 * on, otherwise a custom skin from the orientation's view file. Returns null if that file or
	 * its folder is missing, or if the skin structure is rejected.
	 */
	private static Skin findSkin(Context context) {
		Skin customSkin = null;
		
		if (Options.newVegaViewEnabled){
			if (Options.externalVegaView){
		    	//List all applications and check if it contains packageName of the view
			    List<ApplicationInfo> installedApps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA );
			    ApplicationInfo vegaViewApp = null;
			    for (ApplicationInfo app : installedApps) {
					Bundle metadata = app.metaData;
			    	if (metadata != null && metadata.getBoolean("Skin") && app.packageName.equals(Options.externalVegaViewName)){
			    		vegaViewApp = app;
			    	}
				}
		    	customSkin = Skin.createExternal(context, vegaViewApp);
			}else{
		    	customSkin = Skin.createBuiltIn(context, "Vega", R.raw.vega_preview);
			}
		}else{
			
			// Orientation 0 selects the landscape file; any other value selects the portrait file.
			File skinFile = MainActivity.getOrientation() == 0 ? new File(Options.customViewFileNameLandscape) : new File (Options.customViewFileNamePortrait);
			try {
				//Skin in external folder
				if (skinFile.exists()){
					String parentPath = skinFile.getParent();
					// Density subfolders are stepped over, so "/sd/skins/Dark/hdpi/view.xml"
					// resolves to the skin folder "/sd/skins/Dark". Because "xhdpi" ends with
					// "hdpi", it is stepped over too.
					if (parentPath != null && (parentPath.endsWith("hdpi") || parentPath.endsWith("mdpi"))){
						 parentPath = new File(parentPath).getParent();
					}
					if (parentPath != null){
						File parentFile = new File(parentPath);
						if (parentFile.exists()){
							customSkin = Skin.createCustom(parentFile);
							setCurrentSkin(customSkin);
						}
					}
				}
			}catch(SkinStructureException ssException){
				ExceptionLogger.logException(ssException);
			}
		}
		return customSkin;
	}

	/**
	 * Inner class, so it can build views with the activity as context and read its string
	 * resources.
	 */
	class SkinListAdapter extends BaseAdapter {

		private SkinSelectorModel skinList;

		public SkinListAdapter(SkinSelectorModel model) {
			this.skinList = model;
		}

		public int getCount() {
			return skinList.getSkinCount();
		}

		public Object getItem(int position) {
			return skinList.getSkin(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id, because rows have no other stable key.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// The model's Vega index is drawn as the "custom skins" header instead of a skin row.
			if (skinList.isVegaIndex(position)) {
				view = this.createCustomHeader();
			} else {
				Skin skin = skinList.getSkin(position);

				// Title and description each get half the default row height, and the icon gets 40
				// by 60 density-scaled pixels.
				LayoutParams layoutParamsMatchParent = new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT,
						ScreenMetrics.defaultSize / 2);

				LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
						(int) (40 * ScreenMetrics.density),
						(int) (60 * ScreenMetrics.density));

				LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, ScreenMetrics
								.defaultSize);
				// An icon weight of 0 keeps its fixed width, so the text column takes the
				// remaining space.
				iconLayoutParams.weight = 0.0f;
				iconLayoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				textLayoutParams.weight = 0.9f;

				TextView titleTextView = new TextView(SkinSelectorController.this);
				
				titleTextView.setTextAppearance(SkinSelectorController.this,
						R.style.VegaPreferenceTextMediumStyle);
				titleTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				if (skin.isFavorite()) {
					titleTextView
							.setText(getString(R.string.FAVORITE) + skin.getName());
				} else {
					titleTextView.setText(skin.getName());
				}

				TextView descriptionTextView = new TextView(SkinSelectorController.this);
				
				descriptionTextView.setTextAppearance(SkinSelectorController.this,
						R.style.VegaTextViewStyle);
				descriptionTextView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				if (!StringUtils.isBlank(skin.getAuthor())) {
					descriptionTextView.setText(getString(R.string.AUTHOR) + ": "
							+ skin.getAuthor());
				} else {
					descriptionTextView.setText("");
				}

				ImageView iconView = new ImageView(SkinSelectorController.this);
				// A preview file that exists on disk comes first, then the skin's own icon, then
				// the bundled placeholder.
				if (!StringUtils.isBlank(skin.getPreviewPath())
						&& new File(skin.getPreviewPath()).exists()) {
					iconView.setImageURI(Uri.parse(skin.getPreviewPath()));
				} else {
					if (skin.getIcon() != null) {
						iconView.setImageDrawable(skin.getIcon());
					} else {
						iconView.setImageResource(R.raw.place_holder_preview);
					}
				}
				iconView.setLayoutParams(iconLayoutParams);

				LinearLayout outerLayout = new LinearLayout(SkinSelectorController.this);
				// Every call builds a new row; convertView is never reused.
				view = outerLayout;
				LinearLayout innerLayout = new LinearLayout(SkinSelectorController.this);
				innerLayout.setLayoutParams(textLayoutParams);
				innerLayout.setOrientation(LinearLayout.VERTICAL);
				innerLayout.setPadding(5, 0, 0, 5);
				outerLayout.setPadding(3, 0, 0, 0);
				outerLayout.setOrientation(LinearLayout.HORIZONTAL);
				innerLayout.addView(titleTextView, layoutParamsMatchParent);
				innerLayout.addView(descriptionTextView,
						layoutParamsMatchParent);
				outerLayout.addView(iconView);
				outerLayout.addView(innerLayout);

			}

			return view;
		}

		private View createCustomHeader() {
			TextView separator = new TextView(SkinSelectorController.this);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, ScreenMetrics.defaultSize);
			separator.setLayoutParams(layoutParams);
			separator.setLayoutParams(new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT));
			separator.setBackgroundColor(0xFF888888);
			separator.setTextColor(0xFFFFFFFF);
			separator.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			separator
					.setTextAppearance(SkinSelectorController.this, R.style.VegaPreferenceTextMediumStyle);
			separator.setPadding(10, 0, 0, 0);
			separator.setText(R.string.CUSTOM_SKINS);
			return separator;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disabling the header row keeps it from reaching onItemClick or onItemLongClick.
			return !skinList.isVegaIndex(position);
		}

	}
}
