/*
 * Builds a preference screen for headset button actions. It has a wired category with single,
 * double and triple click entries, and a Bluetooth category with the same three click counts for
 * each of play/pause, next and previous. The constructor runs creation and then arrangement, and
 * arrangement needs every field that creation sets. Each entry is a ListPreference with only a
 * layout and a title set here, and the public fields give code holding this object each entry and
 * the finished screen.
 */
package unnamed;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.astroplayerdarfm.R;

public class HeadsetButtonPreferences {
	/**
	 * Root of the hierarchy; it is created by the PreferenceManager passed in, and both categories
	 * hang from it.
	 */
	public PreferenceScreen screen;
	private PreferenceManager preferenceManager;
	private Context context;
	
	/**
	 * Group headings titled with the wired and Bluetooth headset strings; each of the twelve click
	 * entries sits inside one of them.
	 */
	PreferenceCategory wiredCategory;
	PreferenceCategory bluetoothCategory;
	
	public ListPreference wiredSingleClick;
	public ListPreference wiredDoubleClick;
	public ListPreference wiredTripleClick;
	
	public ListPreference bluetoothPlayPauseSingle;
	public ListPreference bluetoothPlayPauseDouble;
	public ListPreference bluetoothPlayPauseTriple;
	
	public ListPreference bluetoothNextSingle;
	public ListPreference bluetoothNextDouble;
	public ListPreference bluetoothNextTriple;	

	public ListPreference bluetoothPreviousSingle;
	public ListPreference bluetoothPreviousDouble;
	public ListPreference bluetoothPreviousTriple;	

	public HeadsetButtonPreferences(Context context,PreferenceManager preferenceManager) {
		this.context = context;
		this.preferenceManager = preferenceManager;
		initPreferences();
	}
	
	private void initPreferences() {		
		// Creation must run first, because arrangement adds these objects to the screen and would
		// otherwise work on null fields.
		createPreferenceItems();
		arrangePreferenceHierarchy();
	}

	private void createPreferenceItems() {
		// Recreated on each call, so the fields point at a fresh, empty hierarchy until
		// arrangement fills it.
		screen = preferenceManager.createPreferenceScreen(context);		
		
		wiredCategory = new PreferenceCategory(context);
		
		wiredCategory.setTitle(context.getString(R.string.WIRED_HEDSET));
		
		bluetoothCategory = new PreferenceCategory(context);
		
		bluetoothCategory.setTitle(context.getString(R.string.BLUETOOTH_HEDSET));
		
		wiredSingleClick = new ListPreference(context);
		// Every entry uses the app's own preference row layout instead of the platform default.
		wiredSingleClick.setLayoutResource(R.layout.preference);
		wiredSingleClick.setTitle(R.string.SINGLE_CLICK);	
		
		wiredDoubleClick = new ListPreference(context);
		wiredDoubleClick.setLayoutResource(R.layout.preference);
		wiredDoubleClick.setTitle(R.string.DOUBLE_CLICK);		
		
		wiredTripleClick = new ListPreference(context);	
		wiredTripleClick.setLayoutResource(R.layout.preference);
		wiredTripleClick.setTitle(R.string.TRIPLE_CLICK);			
		
		bluetoothPlayPauseSingle = new ListPreference(context);
		bluetoothPlayPauseSingle.setLayoutResource(R.layout.preference);
		bluetoothPlayPauseSingle.setTitle(R.string.BLUETOOTH_PLAY_PAUSE_SINGLE);	
		
		bluetoothPlayPauseDouble = new ListPreference(context);
		bluetoothPlayPauseDouble.setLayoutResource(R.layout.preference);
		bluetoothPlayPauseDouble.setTitle(R.string.BLUETOOTH_PLAY_PAUSE_DOUBLE);	
		
		bluetoothPlayPauseTriple = new ListPreference(context);
		bluetoothPlayPauseTriple.setLayoutResource(R.layout.preference);
		bluetoothPlayPauseTriple.setTitle(R.string.BLUETOOTH_PLAY_PAUSE_TRIPLE);	
		
		
		bluetoothNextSingle = new ListPreference(context);
		bluetoothNextSingle.setLayoutResource(R.layout.preference);
		bluetoothNextSingle.setTitle(R.string.BLUETOOTH_NEXT_SINGLE);	
		
		bluetoothNextDouble = new ListPreference(context);
		bluetoothNextDouble.setLayoutResource(R.layout.preference);
		bluetoothNextDouble.setTitle(R.string.BLUETOOTH_NEXT_DOUBLE);	
		
		bluetoothNextTriple = new ListPreference(context);
		bluetoothNextTriple.setLayoutResource(R.layout.preference);
		bluetoothNextTriple.setTitle(R.string.BLUETOOTH_NEXT_TRIPLE);	
		

		bluetoothPreviousSingle = new ListPreference(context);
		bluetoothPreviousSingle.setLayoutResource(R.layout.preference);
		bluetoothPreviousSingle.setTitle(R.string.BLUETOOTH_PREVIOUS_SINGLE);	
		
		bluetoothPreviousDouble = new ListPreference(context);
		bluetoothPreviousDouble.setLayoutResource(R.layout.preference);
		bluetoothPreviousDouble.setTitle(R.string.BLUETOOTH_PREVIOUS_DOUBLE);	
		
		bluetoothPreviousTriple = new ListPreference(context);
		bluetoothPreviousTriple.setLayoutResource(R.layout.preference);
		bluetoothPreviousTriple.setTitle(R.string.BLUETOOTH_PREVIOUS_TRIPLE);	

	}
	
	private void arrangePreferenceHierarchy() {
		
		
		// Each category joins the screen before it receives children, so the children are added to
		// a group that already belongs to the screen.
		screen.addPreference(wiredCategory);
	
		wiredCategory.addPreference(wiredSingleClick);
		
		wiredCategory.addPreference(wiredDoubleClick);
		
		wiredCategory.addPreference(wiredTripleClick);
		
		
		screen.addPreference(bluetoothCategory);
		
		// Entries appear in add order: the three play/pause click counts, then next, then
		// previous.
		bluetoothCategory.addPreference(bluetoothPlayPauseSingle);
		
		bluetoothCategory.addPreference(bluetoothPlayPauseDouble);
		
		bluetoothCategory.addPreference(bluetoothPlayPauseTriple);
		
		bluetoothCategory.addPreference(bluetoothNextSingle);
		
		bluetoothCategory.addPreference(bluetoothNextDouble);
		
		bluetoothCategory.addPreference(bluetoothNextTriple);
		
		bluetoothCategory.addPreference(bluetoothPreviousSingle);
		
		bluetoothCategory.addPreference(bluetoothPreviousDouble);
		
		bluetoothCategory.addPreference(bluetoothPreviousTriple);		
		
	}
}
