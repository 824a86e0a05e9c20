/*
 * Lists button names from ExtendedButton or BasicButton, chosen once by the constructor's extended
 * flag, and each row shows the label KeyActions gives for the constant's name; it also keeps the
 * last list dialog built by showDialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.astroplayerdarfm.R;

public class ButtonListView extends ListView {
	
	private Context context;
	
	Dialog dialog;
	
	public void showDialog(String prompt, String[] choices, DialogInterface.OnClickListener listener) {
		// Stores the dialog from DialogUtils2; getDialog returns null until this has been called.
		dialog = DialogUtils2.createListDialog(context, prompt, choices, listener);
	}
	
	public Dialog getDialog() {
		return dialog;
	}
	
	public ButtonListView(Context context, final boolean extended) {
		super(context);
		this.context = context;
		setAdapter(new BaseAdapter() {
			
			@Override
			public int getCount() {
				// Row positions follow enum declaration order, since getItem and getView index
				// values() by position.
				return (extended) ? ButtonNames.ExtendedButton.values().length : ButtonNames.BasicButton.values().length;
			}
			
			@Override
			public Object getItem(int position) {
				if (extended) {
					return ButtonNames.ExtendedButton.values()[position].toString();
				} else {
					return ButtonNames.BasicButton.values()[position].toString();
				}
			}
			
			@Override
			public long getItemId(int position) {
				return position;
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Builds a new TextView for every row instead of reusing convertView; each is full
				// width, ScreenMetrics.defaultSize tall and has 10-pixel padding.
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, ScreenMetrics.defaultSize);
				TextView button = ViewFactory.createTextView(context);
				button.setLayoutParams(params);
				button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				button.setPadding(10, 10, 10, 10);
				if (extended) {
					button.setText(KeyActions.getKeyLabel(ButtonNames.ExtendedButton.values()[position].toString()));
				} else {
					button.setText(KeyActions.getKeyLabel(ButtonNames.BasicButton.values()[position].toString()));
				}
				button.setTextAppearance(context, R.style.VegaPreferenceTextMediumStyle);
				return button;
			}
		});
	}
}
