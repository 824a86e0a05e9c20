/*
 * Binds track rows from a cursor and highlights the row at playingPosition with bold text, the
 * scheme's selected colors and a live progress bar in place of the stored one. getView remembers
 * that row's ViewHolder, so updateProgress can refresh its bar without rebinding the list. Other
 * rows show the PROGRESS_INFO value of their cursor row. Colors come from the params when they are
 * an ItemSource, otherwise from a default ColorScheme.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.astroplayerdarfm.R;

/**
 * Handles the files/tracks list.
 */
public class TrackListAdapter extends CursorListAdapter {

    /**
     * Only stored and returned here; highlighting uses playingPosition.
     */
    private long playingId;
    private int playingPosition;
    /**
     * Holder of the row last bound as the playing one. Views are recycled, so it can refer to a
     * view that now shows another position until that view is bound again.
     */
    private ViewHolder holder;

    /**
     * Kept in the row's tag so each row view looks up its children only once.
     */
    static class ViewHolder {
        TextView nameView;
        TextView durationView;
        LinearLayout itemLayout;
        ProgressBar progressView;
        ProgressBar currentProgressView;

        private ViewHolder() {}
    }

    private ColorScheme colorScheme;

    public long getPlayingId() {
        return playingId;
    }

    public void setPlayingId(long playingId) {
        this.playingId = playingId;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    // updates the progress bar of the playing row with the current playback percentage
    public void updateProgress() {
        if (holder != null && holder.currentProgressView != null) {
            // Position and duration come from PlayerServiceClient; a duration of 0 or less sets
            // the bar to 0.
            holder.currentProgressView.setProgress(percentOf(PlayerServiceClient.getCurrentTrackProgress(), PlayerServiceClient.getDuration()));
        }
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {

        // The superclass binds the columns first; then PROGRESS_INFO is read as text and parsed.
        super.bindView(v, context, c);

        ProgressBar progressV = (ProgressBar) v.findViewById(R.id.progress);
        int pi = c.getColumnIndex("PROGRESS_INFO");
        String progress = c.getString(pi);
        bindProgress(progressV, progress);
    }

    public void bindProgress(ProgressBar v, String progress) {
        // The column must hold a decimal integer; null or other text throws NumberFormatException.
        int p = Integer.parseInt(progress);
        v.setProgress(p);
    }

    public TrackListAdapter(Context context, ListAdapterParams params) {
        super(context, params.getCount(), params.getCursor(), params.getColumnNames(), params.getColumnTypes(), params.getPosition());

        if (params instanceof ItemSource) {
            colorScheme = ((ItemSource) params).getColorScheme();
        } else {
            colorScheme = new ColorScheme();
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View rowView = super.getView(position, convertView, parent);

        assert rowView != null;
        // A view without a tag is new, so its children are looked up and cached; a recycled view
        // reuses its cached holder.
        if (rowView.getTag() == null) {
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView) rowView.findViewById(R.id.name);
            viewHolder.durationView = (TextView) rowView.findViewById(R.id.duration);
            viewHolder.itemLayout = (LinearLayout) rowView.findViewById(R.id.list_item);
            viewHolder.progressView = (ProgressBar) rowView.findViewById(R.id.progress);
            viewHolder.currentProgressView = (ProgressBar) rowView.findViewById(R.id.current_progress);
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) rowView.getTag();
        }


        TextView nameView = viewHolder.nameView;
        TextView durationView = viewHolder.durationView;
        LinearLayout itemLayout = viewHolder.itemLayout;

        // Both branches set every styled property, so a recycled view never keeps the previous
        // row's look.
        if (position == playingPosition) {
            itemLayout.setBackgroundColor(colorScheme.selectedBackground);
            nameView.setTextColor(colorScheme.selectedText);
            nameView.setTypeface((Typeface.DEFAULT_BOLD));
            durationView.setTextColor(colorScheme.selectedText);
            durationView.setTypeface((Typeface.DEFAULT_BOLD));
            viewHolder.progressView.setVisibility(View.GONE);
            viewHolder.currentProgressView.setVisibility(View.VISIBLE);
            // Remembered so updateProgress can reach this row's live bar.
            holder = viewHolder;
            // otherwise restore the defaults
        } else {
            itemLayout.setBackgroundColor(colorScheme.background);
            nameView.setTextColor(colorScheme.text);
            nameView.setTypeface(Typeface.DEFAULT);
            durationView.setTextColor(colorScheme.text);
            durationView.setTypeface(Typeface.DEFAULT);
            viewHolder.progressView.setVisibility(View.VISIBLE);
            viewHolder.currentProgressView.setVisibility(View.GONE);
        }


        return rowView;
    }


    /**
     * Returns 0 when overall is not positive or num is 0, and truncates otherwise: 45000 of 180000
     * gives 25. num * 100 is computed as a long, so large positions do not overflow.
     */
    public int percentOf(int num, int overall) {

        if (overall <= 0 || num == 0) {
            return 0;
        }
        int percentage = (int) ((num * 100L) / overall);
        return percentage;
    }

}
