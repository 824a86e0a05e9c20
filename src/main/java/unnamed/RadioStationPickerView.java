/*
 * Picker screen listing radio stations above a URL entry field and an OK button, stacked
 * vertically and aligned to the bottom. The list is filled by a RadioStationAdapter that creates
 * or reuses RadioStationItemView rows. updateList swaps in a new adapter and moves the selection.
 * The URL field and button are created lazily by their getters during construction, so
 * setButtonListener and getSelectedUrl depend on initLayout having run.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gardatro.gui.radio.RadioStation;
import com.astroplayerdarfm.R;

import java.util.List;

public class RadioStationPickerView extends LinearLayout
{
    private ListView list;
    private UrlHistoryView urlInput;
    private Button okButton;

    /**
     * Start value for the URL field, replaced with the caller's URL in initLayout before the field
     * is first built.
     */
    private String initialUrl = "";
    private BaseAdapter adapter;

    public RadioStationPickerView(Context context, List<RadioStation> radioStations, String initialRadioStationUrl){
        super(context);
        initLayout(radioStations, initialRadioStationUrl);
    }

    private void initLayout(List<RadioStation> radioStations, String initialRadioStationUrl)
    {
        setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(3, 0, 3, 0);

        adapter = createAdapter(radioStations);
        list = new ListView(getContext());
        list.setAdapter(adapter);
        list.setLayoutParams(p);

        // Once added, the list gets weight 1 so it takes the space left over by the URL field and
        // button below it.
        addView(list);
        ((LinearLayout.LayoutParams) list.getLayoutParams()).weight = 1.0f;

        // Must be assigned before getUrlInputComponent, which reads initialUrl only when it first
        // creates the field.
        initialUrl = initialRadioStationUrl;
        addView(getUrlInputComponent());
        addView(getOkButton());
        setGravity(Gravity.BOTTOM);
    }

    public ListView getList()
    {
        return list;
    }

    /**
     * Created once and reused, so later calls return the same instance even if initialUrl changes.
     */
    public UrlHistoryView getUrlInputComponent()
    {
        if (urlInput == null) {
            urlInput = new UrlHistoryView(getContext(), initialUrl);
        }
        return urlInput;
    }

    public Button getOkButton()
    {
        if (okButton == null) {
            okButton = new Button(getContext());
            okButton.setText("OK");
        }
        return okButton;
    }

    public String getSelectedUrl()
    {
        // The text is returned as entered, path case kept.
        return urlInput.getText();
    }

    public void setButtonListener(View.OnClickListener listener)
    {
        okButton.setOnClickListener(listener);
    }

    /**
     * Replaces the adapter rather than changing the old one. An out-of-range index falls back to
     * row 0, whether it is negative or past the end. For example, with 5 stations, index 7 selects
     * row 0.
     */
    public synchronized void updateList(List<RadioStation> radioStations, int selectionIdx)
    {
        adapter = createAdapter(radioStations);
        list.setAdapter(adapter);

        if (selectionIdx >= 0 && selectionIdx < radioStations.size()){
            list.setSelection(selectionIdx);
        } else {
            list.setSelection(0);
        }
    }

    private BaseAdapter createAdapter(List<RadioStation> radioStations)
    {
        // The empty braces make an anonymous subclass that adds nothing to RadioStationAdapter.
        return new RadioStationAdapter(radioStations)
        {
        };
    }

    /**
     * Keeps a reference to the caller's list rather than a copy.
     */
    class RadioStationAdapter extends BaseAdapter
	{
		List<RadioStation> e;

		public RadioStationAdapter(List<RadioStation> e)
		{
			super();
			this.e = e;
		}

		@Override
		public int getCount()
		{
			return e.size();
		}

		@Override
		public Object getItem(int position)
		{
			// An id of Integer.MIN_VALUE marks a position past the end; for it the "no items"
			// string is returned instead of a station.
			return getItemId(position) == Integer.MIN_VALUE ? getContext().getString(R.string.NO_ITEMS) :  e.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Positions at or past getCount map to Integer.MIN_VALUE, the marker getItem checks.
			// In range, the id is the station's radio station id.
			return position < getCount() ? e.get(position).getRadioStationId() : Integer.MIN_VALUE;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new RadioStationItemView is built only when the list passes no row to reuse.
			if (convertView == null)
			{
				convertView = new RadioStationItemView(getContext());
			}
			// Out-of-range positions and null entries leave the row showing whatever it held
			// before.
			if(e != null && position < e.size()){
				RadioStation radioStationEntry = e.get(position);
				if (radioStationEntry != null)
				{
					((RadioStationItemView) convertView).bind(radioStationEntry, position);
				}
			}
			return convertView;
		}
	}
}
