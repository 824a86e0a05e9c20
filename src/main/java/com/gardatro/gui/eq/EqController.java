/*
 * Runs the equalizer screen and stores equalizer presets as text files. On each resume
 * rebuildPanel creates fresh EqualizerSettings and picks a panel view by equalizer mode and band
 * count, then routes the panel's boxes and sliders back to this activity. Slider gains go to the
 * player service as they move, and panel values are copied into the settings on save-and-exit,
 * reset and onPause. The nested PresetStorage writes the built-in presets into presetsDir, saves
 * and loads .eq files of '#' lines and one integer per band, and builds the preset dialog labels
 * whose indexes onClick decodes.
 */
package com.gardatro.gui.eq;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.components.options.Options;
import com.gardatro.gui.mediabrowser.filebrowser.FileListActivity;
import com.gardatro.gui.options.equalizer.EqSettingsController;
import com.gardatro.gui.options.playbackspeed.PlaybackSpeedOptions;
import com.astroplayerdarfm.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.DeviceInfo;
import unnamed.EqualizerSettings;
import unnamed.EqualizerView;
import unnamed.EqualizerView2;
import unnamed.ExceptionLogger;
import unnamed.ExperimentalEqualizerView;
import unnamed.FileTypeUtils;
import unnamed.FileUtils;
import unnamed.FileUtils2;
import unnamed.DialogUtils2;
import unnamed.OptionsStore;
import unnamed.PlayerServiceClient;
import unnamed.StandardEqualizerView;
import unnamed.StringUtils;
import unnamed.VersionedFile;

public class EqController extends AstroPlayerActivity implements DialogInterface.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	/*
	 * PUBLIC DATA
	 */
	/** Reads, writes and lists the equalizer preset files. */
	public static class PresetStorage {

		/**
		 * Built-in preset read from a raw resource; its resolvePath maps a preset name to
		 * presetsDir/<name>.eq, so writeIfOutdated targets the presets folder.
		 */
		static class BuiltInPreset extends VersionedFile {
			public BuiltInPreset(int rawResId, String presetName) {
				super(rawResId, presetName);
			}
			
			@Override
			public String resolvePath(String filename) {
				return presetFilePath(filename);
			}
		}
		// pre-loaded built-in presets
		public static final BuiltInPreset[] builtInPresets = {
			new BuiltInPreset(R.raw.bass, "Bass"),
			new BuiltInPreset(R.raw.rock, "Rock"),
			new BuiltInPreset(R.raw.pop, "Pop"),
			new BuiltInPreset(R.raw.wolfhd, "WolfHD")
		};
		
		/**
		 * Installs all built-in presets
		 */
		public static void installBuiltInPresets(Context context) {
			writeBuiltInPresets(context);
		}

		/**
		 * Writes all built-in presets to disk.
		 */
		private static void writeBuiltInPresets(Context context) {
			// recursively create dir
			new File(presetsDir).mkdirs();
			// write all preset files (built-in)
			for (BuiltInPreset preset : builtInPresets) {
				preset.writeIfOutdated( context );
			}
		}
		
		/**
		 * Joins presetsDir, the platform separator, the name and '.eq' without checking for an
		 * existing extension, so 'Rock' gives presetsDir/Rock.eq.
		 */
		private static String presetFilePath(String presetName) {
			return presetsDir + File.separator + presetName + ".eq";
		}

		/**
		 * Absolute paths keep their directory. Any other value gets presetsDir prepended. Every
		 * path gets ".eq" appended where missing, so "Rock" becomes presetsDir/Rock.eq.
		 */
		private static String resolvePresetPath(String path) {
			if (path == null || !(new File(path).getAbsolutePath().equals(path))) {
				if (!path.startsWith( presetsDir )) {
					path = presetsDir + "/" + path;
				}
			}
			// The suffix check is case-sensitive, so 'Rock.EQ' becomes 'Rock.EQ.eq'.
			if (!path.endsWith( ".eq" )) {
				path = path + ".eq";
			}
			return path;
		}
		
		/**
		 * Reverses the prefixing in resolvePresetPath by dropping presetsDir plus the one
		 * separator after it, then cutting at the first '.eq', so presetsDir/Rock.eq gives 'Rock';
		 * a path elsewhere keeps its directory and loses only the extension.
		 */
		private static String presetNameFromPath(String filePath) {
			StringBuffer str = new StringBuffer( filePath );
			if (filePath.startsWith( presetsDir )) {
				str.delete( 0, presetsDir.length() + 1 );
			}
			int extStart = str.indexOf( ".eq" );
			if (extStart > 0) {
				str.delete(extStart, str.length());
			}
			return str.toString();
		}

		private static void savePresetFile(int values[], String filePath) {
			// we need external storage to write to
			if (FileUtils2.isExternalStorageMounted()) {
				// A blank name saves to presetsDir/default.eq, the same file loadPresetValues
				// reads for a blank path.
				if (StringUtils.isBlank( filePath )) {
					filePath = "default";
				}
				File outFile = new File( resolvePresetPath( filePath ) );
				if (!outFile.exists()) {
					// recursively create dir
					new File( presetsDir ).mkdirs();
				}
				try {
					if (!outFile.exists()) {
						outFile.createNewFile();
					}
					BufferedWriter writer = new BufferedWriter(new FileWriter(outFile), 512);
					try {
						// The header string holds two '#' lines, which loadPresetValues skips;
						// after it comes one integer per value, in array order.
						FileUtils.writeLine( "#You can modify this file at your own risk\n#VERSION: 1", writer );
						for (int v: values) {
							FileUtils.writeLine( Integer.toString( v ), writer );
						}
					} finally {
						writer.close();
					}
				} catch (IOException e) {
					ExceptionLogger.logException( e );
				}
			}
		}
		
		public static int[] loadPresetValues(String filePath) {
			// The band count only sets the starting capacity; the returned array has one entry per
			// number line in the file.
			ArrayList<Integer> bands = new ArrayList<Integer>( EqualizerSettings.getBandCount() );
			try {
				// The path is cut down to a name and resolved again, so a file in presetsDir and
				// its bare name read the same file, while an absolute path outside it keeps its
				// directory.
				filePath = presetNameFromPath( filePath );
				if (StringUtils.isBlank( filePath )) {
					filePath = "default";
				}
				BufferedReader reader = new BufferedReader(new FileReader(resolvePresetPath( filePath )), 512);
				try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					// skip empty lines and comments
					if (line.startsWith( "#" ) || StringUtils.isBlank( line )) {
						continue;
					}
					try {
						// Integer.decode also accepts hex such as 0x1F; a line that fails to parse
						// still fills its slot with 50, so later band positions do not shift.
						int value = Integer.decode( line );
						bands.add( value );
					} catch (NumberFormatException e) {
						ExceptionLogger.logException( e );
						// fall back to a level of 50
						bands.add( 50 );
					}
				}
				} finally {
					reader.close();
				}
			} catch (IOException e) {
				ExceptionLogger.logException( e );
			}
			int[] values = new int[ bands.size() ];
			for (int i = 0; i < values.length; i++) {
				values[i] = bands.get( i );
			}
			return values;
		}
		
		/**
		 * Builds the list of menu item labels
		 */
		public static String[] buildPresetMenuItems(Context context) {
			// The custom entry appears only when a custom name is stored, so the array has 4
			// entries without it and 5 with it; onClick depends on this layout.
			boolean emptyCustom = StringUtils.isBlank( customPresetName() );
			int customEntries = (emptyCustom ? 0 : 1);
			
			String data[] = new String[ 3 + customEntries + 1 ];
			
			int i = 0;
			data[i++] = context.getString( R.string.EQUALIZER_BASS );
			data[i++] = context.getString( R.string.EQUALIZER_NORMAL );
			data[i++] = context.getString( R.string.EQUALIZER_INSTRUMENTAL );
			if (!emptyCustom) {
				// the entries below are custom, act as following:
				// empty => shows only the file chooser
				// filled => shows label, plus the file chooser
				data[i++] = "Custom: " + customPresetName();
			}
			// The file chooser entry is always last: index 3 without a custom name, index 4 with
			// one.
			data[i++] = context.getString( R.string.EQUALIZER_SELECT_CUSTOM );
			return data;
		}
		
		private static String customPresetName() {
			// Strips directory and extension from the stored value in case it holds a full path.
			return presetNameFromPath( Options.eqCustomPresetName );
		}
	}

	/*
	 * PRIVATE DATA
	 */
	/** folder holding the preset files */
	private static final String presetsDir = AppConfig.appDir + "/presets";

	/** current ui state*/
	private EqualizerView equalizerPanel;

	/** current state */
	private EqualizerSettings equalizerState;
	
	/**
	 * Set in onCreate; from SDK 9 the effect toggles call the player directly, while older devices
	 * are first switched to the experimental player mode.
	 */
	private boolean isSdkAtLeast9 = false;

	/*
	 * PUBLIC METHODS
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.EQUALIZER);
		isSdkAtLeast9 = (DeviceInfo.sdkVersion >= 9);
	}

	@Override
	protected void onResume() {
		super.onResume();
		rebuildPanel();
	}

	/**
	 * Runs on every resume, so the view and settings are rebuilt from stored options each time the
	 * screen returns; the mpg123 mode wins over the band count, and any count other than 5 gets
	 * EqualizerView2.
	 */
	void rebuildPanel() {
		equalizerState = new EqualizerSettings();
		if (Options.equalizerMode.equals( "mpg123" )) {
			equalizerPanel = new ExperimentalEqualizerView(this, equalizerState.preampLevel, equalizerState.getBandLevels(), Options.isEqualizerEnabled);
		} else if (EqualizerSettings.getBandCount() == 5) {
			equalizerPanel = new StandardEqualizerView(this, equalizerState.preampLevel, equalizerState.getBandLevels(), Options.isEqualizerEnabled, Options.isBassBoostEnabled, Options.isVirtualizerEnabled);
		} else {
			equalizerPanel = new EqualizerView2(this, equalizerState.preampLevel, equalizerState.getBandLevels(), Options.isEqualizerEnabled, Options.isBassBoostEnabled, Options.isVirtualizerEnabled);
		}
		bindPanelListeners(equalizerPanel);
		setContentView(equalizerPanel);
	}

	private void bindPanelListeners(EqualizerView panel) {
		// bind panel events
		panel.firstCheckBox.setOnCheckedChangeListener( this );
		// Only firstCheckBox is used without a check; the other boxes and the preamp slider depend
		// on the view type.
		if (panel.secondCheckBox != null) {
			panel.secondCheckBox.setOnCheckedChangeListener( this );
		}
		if (panel.thirdCheckBox != null) {
			panel.thirdCheckBox.setOnCheckedChangeListener( this );
		}
		if (panel.preampSlider != null) {
			panel.preampSlider.setOnSeekBarChangeListener( this );
		}
		for (int i = 0; i < panel.bandSliders.length; ++i) {
			SeekBar band = panel.bandSliders[i];
			// The band index is kept as the slider's tag, and onProgressChanged reads it back as
			// an Integer to name the band sent to the player.
			band.setTag( i );
			band.setOnSeekBarChangeListener( this );
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every prepare so that the settings item follows the
		// current player mode; the ids are the cases in onMenuItemSelected, and id 3 is unused.
		menu.clear();
		
		menu.add( 0, 0, 0, R.string.EQ_SAVE_AND_EXIT ).setIcon( android.R.drawable.ic_menu_save );
		
		// RESET
		menu.add( 0, 1, 0, R.string.RESET ).setIcon( android.R.drawable.ic_menu_revert );

		// PRESETS
		// save
		menu.add( 0, 2, 0, R.string.SAVE_AS ).setIcon( android.R.drawable.ic_menu_save );
		// pick
		menu.add( 0, 4, 0, R.string.EQ_PRESETS ).setIcon( android.R.drawable.ic_menu_rotate );

		// PLAYER MODE
		menu.add( 0, 5, 0, R.string.SELECT_PLAYER_MODE ).setIcon( android.R.drawable.ic_menu_preferences );
		
		// EQ SETTINGS
		if (Options.useExperimentalPlayerMode) {
			menu.add( 0, 6, 0, R.string.EQUALIZER_SETTINGS ).setIcon( android.R.drawable.ic_menu_preferences );
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		// RESET
		case 1:
			resetEqualizer();
			break;
		// PRESETS
		case 2:
			showSavePresetDialog();
			break;
		case 4:
			showPresetsDialog();
			break;
		// PLAYER MODE
		case 5:
			showPlayerModeDialog();
			break;
		// EQUALIZER SETTINGS
		case 6:
			openEqSettings();
			break;
		// EXIT
		case 0:
			// Copies the panel into the settings before finishing; onPause then saves once more.
			saveEqualizer();
			finish();
			break;
		default:
			handled = super.onMenuItemSelected(featureId, item);
			break;
		}
		return handled;
	}

	/**
	 * Shows a dialog with the available players.
	 */
	private void showPlayerModeDialog() {
		String playerModes[] = {
			getString( R.string.STANDARD_PLAYER ),
			getString( R.string.ADVANCED_PLAYER )
		};
		
		new AlertDialog.Builder( this )
		.setSingleChoiceItems( playerModes, (Options.useExperimentalPlayerMode ? 1 : 0), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Index 1 is the advanced entry, matching the preselected index; picking the
				// current mode only dismisses the dialog.
				boolean onlyAdvanced = which == 1;
				if (Options.useExperimentalPlayerMode != onlyAdvanced) {
					Options.useExperimentalPlayerMode = onlyAdvanced;
					if (Options.useExperimentalPlayerMode) {
						// the experimental mode uses the mpg123 equalizer
						Options.equalizerMode = "mpg123";
					}
					else {
						// the standard mode uses the android equalizer
						Options.equalizerMode = "android";
					}
					// save settings
					OptionsStore.saveSettings( EqController.this );
					// refresh ui
					rebuildPanel();
					// reset current track
					PlayerServiceClient.resetCurrentTrack();
					// re-enables/disables the equalizer
					updateEqualizerEnabled();
				}
				dialog.dismiss();
			}
		})
		.setNegativeButton( getString( R.string.CANCEL ), null )
		.show();
	}

	/**
	 * Edit experimental player mode settings
	 */
	private void openEqSettings() {
		startActivity(new Intent( this, EqSettingsController.class ));
	}
	
	/**
	 * Resets the equalizer to its default levels
	 */
	private void resetEqualizer() {
		// clear player settings
		PlayerServiceClient.resetEqualizer();
		PlayerServiceClient.resetCurrentTrack();
		// set default values
		equalizerState.setLevels(1.0f, equalizerState.defaultGains());
		// update state
		updatePanelFromState();
		// The panel is refreshed from the reset state first because saveEqualizer copies panel
		// values back into the state; saving earlier would overwrite the defaults with the old
		// slider positions.
		saveEqualizer();
	}

	/**
	 * Builds a dialog that lists all built-in and custom equalizer presets.
	 */
	private void showPresetsDialog() {
		String items[] = PresetStorage.buildPresetMenuItems( this );

		DialogUtils2.createListDialog(this, null, items, this).show();
	}
	
	/**
	 * Saves equalizer settings: panel control data to model, then applies them
	 */
	private void saveEqualizer() {
		// The view is the source here: band and preamp levels go from the panel into
		// equalizerState before the player is updated.
		equalizerState.setBandLevels(equalizerPanel.getValues());
		equalizerState.setPreampLevel(equalizerPanel.getPreamp());
		// apply to player
		EqualizerSettings.applyPlayerModeOne(this);
	}

	private void applyBassBoost() {
		EqualizerSettings.applyPlayerModeTwo(this);
	}

	/**
	 * Shows a dialog that allows you to save a custom set to a file.
	 */
	private void showSavePresetDialog() {
		final EditText presetName = new EditText( this );
		presetName.setText( "new" );
		DialogUtils2.createViewDialog(this, getString( R.string.EQ_PRESET_NAME ), presetName, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = presetName.getText().toString();
				// Only the panel's band values are written, not the preamp, and the name goes
				// through resolvePresetPath, so 'new' lands in presetsDir/new.eq.
				PresetStorage.savePresetFile( equalizerPanel.getValues(), text );
			}
		}).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// save the equalizer, when we finish
		saveEqualizer();
	}

	/*
	 * EVENT HANDLERS
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each box stores its option flag before acting, so the apply and reset calls see the new
		// state; a toast appears only when a box is turned on.
		if (buttonView == equalizerPanel.firstCheckBox) {
			if (isChecked) {				
				DialogUtils2.postToast( R.string.ENABLE_EQUALIZER, this);
			}
			Options.isEqualizerEnabled = isChecked;
			updateEqualizerEnabled();
		}
		else if (buttonView == equalizerPanel.secondCheckBox) {
			if (isChecked) {				
				DialogUtils2.postToast( R.string.BASS_BOOST, this);
			}			
			Options.isBassBoostEnabled = isChecked;
			if (isSdkAtLeast9) {
				if (Options.isBassBoostEnabled) {
					applyBassBoost();
				}
				else {
					PlayerServiceClient.resetBassBoost();
				}
			}
			// older devices need the experimental player mode
			else if (Options.isBassBoostEnabled) {
				// Before SDK 9, turning bass boost on also switches on the experimental player
				// mode and resets the playback speed if that mode was off; turning it off only
				// resets the effect.
				if (!Options.useExperimentalPlayerMode) {
					// switch to experimental player mode if the user activates bass boost
					Options.useExperimentalPlayerMode = true;
					PlaybackSpeedOptions.resetPlaybackSpeed(this);
				}
				applyBassBoost();
			}
			else {
				PlayerServiceClient.resetBassBoost();
			}
		}
		else if (buttonView == equalizerPanel.thirdCheckBox) {
			if (isChecked) {				
				DialogUtils2.postToast( R.string.VIRTUALIZER, this);
			}
			Options.isVirtualizerEnabled = isChecked;
			if (isSdkAtLeast9) {
				if (Options.isVirtualizerEnabled) {
					applyVirtualizer();
				}
				else {
					PlayerServiceClient.resetVirtualizer();
				}
			}
			// older devices need the experimental player mode
			else if (Options.isVirtualizerEnabled) {
				// Same rule as bass boost: on an older device, enabling the virtualizer forces the
				// experimental mode first.
				if (!Options.useExperimentalPlayerMode) {
					// switch to experimental player mode if the user activates virtualizer
					Options.useExperimentalPlayerMode = true;
					PlaybackSpeedOptions.resetPlaybackSpeed(this);
				}
				applyVirtualizer();
			}
			else {
				PlayerServiceClient.resetVirtualizer();
			}
		}
	}

	private void applyVirtualizer() {
		EqualizerSettings.applyPlayerModeThree(this);
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Slider moves reach the player only while the equalizer is enabled; band levels reach
		// equalizerState only when saveEqualizer copies them from the panel.
		if (Options.isEqualizerEnabled) {
			if (seekBar == equalizerPanel.preampSlider) {
				// The preamp is stored first so the loop uses the new level, and a preamp change
				// resends every band.
				equalizerState.preampLevel = progress;
				for (SeekBar band : equalizerPanel.bandSliders) {
					float gain = EqualizerSettings.levelToGain( band.getProgress() ) + EqualizerSettings.levelToGain( equalizerState.preampLevel );
					// Each band gain is the mean of its own gain and the preamp gain, so gains of
					// 1.2 and 0.8 send 1.0.
					gain *= .5f;
					PlayerServiceClient.setEqualizer( (Integer) band.getTag(), gain );
				}
			}
			else {
				float gain = EqualizerSettings.levelToGain( progress ) + EqualizerSettings.levelToGain( equalizerState.preampLevel );
				gain *= .5f;
				PlayerServiceClient.setEqualizer( (Integer) seekBar.getTag(), gain );
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Indexes 0 to 2 are the built-in entries and map to the first three builtInPresets by
		// position, read from the folder BuiltInPreset.resolvePath targets.
		if (which >= 0 && which < 3) {
			// built-ins
			String path = PresetStorage.presetFilePath( PresetStorage.builtInPresets[ which ].rawPath );
			if (!(new File( path ).exists())) {
				// just in case
				DialogUtils2.postToast(getString(R.string.CANNOT_FIND_FILE) + path, this);
			}
			else {
				// load
				loadPreset( path );
			}
		}
		else {
			// customs
			if (StringUtils.isEmpty( Options.eqCustomPresetName )) {
				// Without a stored custom name the list has no custom entry and the file chooser
				// sits at index 3; shifting which to 4 lets both layouts share the checks below.
				which++;
			}
			if (which == 3) {
				loadPreset( PresetStorage.customPresetName() );
			}
			if (which == 4) {
				// load from file
				openPresetFilePicker();
			}
		}
	}

	/**
	 * Load and apply a new preset.
	 */
	private void loadPreset(String filePath) {
		// Only band levels change here; the preamp keeps its value, and updatePanelFromState sends
		// both to the panel and the player.
		equalizerState.setBandLevels( PresetStorage.loadPresetValues( filePath ) );
		// update ui state
		updatePanelFromState();
	}
	
	/**
	 * Controls the enable/disable state of the equalizer
	 */
	private void updateEqualizerEnabled() {
		// From SDK 9, enabling just saves and applies the current levels; on older devices it may
		// first switch on the experimental player mode, as the effect boxes do.
		if (isSdkAtLeast9) {
			if (Options.isEqualizerEnabled) {
				saveEqualizer();
			}
			else {
				PlayerServiceClient.resetEqualizer();
			}
		}
		else if (Options.isEqualizerEnabled) {
			if (!Options.useExperimentalPlayerMode) {
				// switch to experimental player mode if the user activates eq
				Options.useExperimentalPlayerMode = true;
				PlaybackSpeedOptions.resetPlaybackSpeed(this);
			}
			saveEqualizer();
		}
		else {
			PlayerServiceClient.resetEqualizer();
		}
	}

	/**
	 * Updates the ui from the current state
	 */
	private void updatePanelFromState() {
		equalizerPanel.setValues( equalizerState.preampLevel, equalizerState.getBandLevels() );
		// apply to player
		EqualizerSettings.applyPlayerModeOne(this);
	}

	public void openPresetFilePicker() {
		// Request code 0 and the 'resultFilePath' extra pair with onActivityResult; the picker
		// opens in presetsDir and lists only eq extensions.
		startActivityForResult(new Intent(
				FileListActivity.PICK_FILE,
				null,
				EqController.this,
				FileListActivity.class).putExtra("fileFilter", FileTypeUtils.eqExtensions).putExtra("currentFolder", presetsDir), 0);
	}

	/*
	 * HANDLE RESULTS FROM FILE_LIST
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				String filePath = data.getStringExtra("resultFilePath");
				if (filePath != null) {
					// save the preset path
					Options.eqCustomPresetName = PresetStorage.presetNameFromPath( filePath );
					// load prefs
					equalizerState.setBandLevels(PresetStorage.loadPresetValues( PresetStorage.presetNameFromPath( filePath ) ));
					updatePanelFromState();
				}
			}
			break;
		}
		// The superclass sees every result, whether handled here or not.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
