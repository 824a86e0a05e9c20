package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.preference.ListPreference;
import android.widget.ArrayAdapter;

import com.astroplayerdarfm.R;

public class StyledListPreference extends ListPreference {
	
	public StyledListPreference(Context context) {
		super(context);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		int resid = Build.VERSION.SDK_INT < 11 ? R.layout.list_preference_item : android.R.layout.simple_list_item_single_choice;		
		// Rows come from getEntries, the readable labels. The click listener does nothing, and
		// super's setup runs afterwards on the same builder.
		builder.setAdapter(new ArrayAdapter<CharSequence>(getContext(), resid, getEntries()), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing to do.
			}
		});
		super.onPrepareDialogBuilder(builder);
	}
}
