/*
 * List preference for the language. When a choice is confirmed it sets
 * OptionsController.languageChanged and restarts MediaBrowserTabActivity with an
 * OPTIONS_LANGUAGE_CHANGED extra set to true.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.gardatro.gui.mediabrowser.MediaBrowserTabActivity;
import com.gardatro.gui.options.OptionsController;

public class LanguagePreference extends StyledListPreference {
	
	Context context;
	
	public LanguagePreference(Context context) {
		super(context);
		this.context = context;
	}

	
	@Override
	protected void onDialogClosed(boolean positiveResult) {
	    // super runs first so the chosen value is stored before the activity restarts.
	    super.onDialogClosed(positiveResult);
	    if(positiveResult){
	    	
	    	OptionsController.languageChanged = true;
	    	
	    	Intent intent = new Intent(getContext(), MediaBrowserTabActivity.class);
	    	// NEW_TASK allows the start from a non-activity context, and CLEAR_TOP removes
	    	// activities above an existing instance.
	    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    	intent.putExtra("OPTIONS_LANGUAGE_CHANGED", true);
	    	getContext().startActivity(intent);
	    }
	}
}
