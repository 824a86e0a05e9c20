package unnamed;

import android.content.Context;

import com.astroplayerdarfm.R;

/**
 * Display names and stored values of the scrobbler choices
 */
public class ScrobblerOptions {
	public String[] displayNames;
	public String[] valueNames;

	public ScrobblerOptions(Context context){
		displayNames = new String[]{context.getString(R.string.INTERNAL_SCROBBLER_OPTION), context.getString(R.string.EXTERNAL_SCROBBLER_OPTION)};
		// Parallel arrays: displayNames[i] is shown for the stored value valueNames[i].
		valueNames = new String[]{"internal", "external"};		
	}
}
