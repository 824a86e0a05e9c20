/*
 * Lists every KeyActions.KeyAction value as a row of text, and can build a list dialog that it
 * keeps for later retrieval. Each row shows the enum name passed through KeyActions.getKeyLabel,
 * so keyShake reads as Shake.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class KeyActionListView extends ListView {	
	
	Dialog dialog;
	
	private Context context;
	public void showDialog(final String title,
			final String[] lables,
			final DialogInterface.OnClickListener listener) {
				// The dialog is only built and stored here; getDialog returns it, or null before
				// the first call.
				dialog = DialogUtils2.createListDialog(context, title, lables, listener);							
	}
	public Dialog getDialog() {
		return dialog;
	}
	public KeyActionListView(final Context context, final KeyActions keyActions) {
		super(context, null);
		this.context = context;
		
		BaseAdapter adapter = new BaseAdapter() {

			final LayoutInflater inflater = (LayoutInflater)context.getSystemService
					(Context.LAYOUT_INFLATER_SERVICE);

			public int getCount() {				
				// One row per enum constant, in declaration order, whether or not
				// KeyActions.isSupported accepts it.
				return KeyActions.KeyAction.values().length;
			}

			public Object getItem(int position) {
				return KeyActions.KeyAction.values()[position];
			}

			public long getItemId(int position) {				
				return position;
			}

			public View getView(int position, View cached,
					ViewGroup parent) {
				// A new TextView is built on every call and the recycled view is ignored; each row
				// fills the width and takes ScreenMetrics.defaultSize as its height.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,ScreenMetrics.defaultSize);
				TextView view = ViewFactory.createTextView(context);
				view.setLayoutParams(params);
				view.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
				view.setPadding(10, 10, 10, 10);
				String keyActionLabel = KeyActions.getKeyLabel(getItem(position).toString());
				view.setText(keyActionLabel);
				view.setTextAppearance(context, R.style.VegaPreferenceTextMediumStyle);
				return view;				
			}		
		};				
		
		setAdapter(adapter);
	}

}
