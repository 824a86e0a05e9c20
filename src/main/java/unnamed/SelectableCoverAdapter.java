/*
 * Adds multi-selection and row click callbacks to the cover art adapter. Selection is a set of row
 * positions that getView reads on every bind to show the selection background and hide the overlay
 * views, or the reverse. newView caches the row's subviews in a ViewHolder tag that getView relies
 * on. moveItem shifts the stored positions so a selection follows the moved item.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SelectableCoverAdapter extends CoverArtCursorAdapter {

  private Set<Integer> selectedPositions;
  private ItemActionListener clickListener;
  private ItemViewParams config;

  public SelectableCoverAdapter(Context context, ListAdapterParams params) {
    super(context, params);

    // config stays null for other params types, yet newView uses it, so this adapter needs
    // ItemViewParams.
    if (params instanceof ItemViewParams) {
      this.config = (ItemViewParams) params;
    }

    this.selectedPositions = new HashSet<Integer>();
  }

  public void setItemActionListener(ItemActionListener li) {
    clickListener = li;
  }

  @Override
  public void moveItem(int from, int to) {
    /**
     * Adjust selection to make it about the item moved, not the position.
     */
    if (from != to) {
      // Moving down: with from 1, to 3 and {1, 3} selected, 1 is dropped, 3 shifts to 2, then 3 is
      // re-added, giving {2, 3}.
      if (from < to) {
        boolean fromWasSelected = false;
        if (selectedPositions.contains(from)) {
          selectedPositions.remove(from);
          fromWasSelected = true;
        }
        // Ascending order matters: each i moves into i - 1, already vacated, so no shifted entry
        // collides with one not yet visited.
        for (int i = from + 1; i < to + 1; i++) {
          if (selectedPositions.contains(i)) {
            selectedPositions.remove(i);
            selectedPositions.add(i - 1);
          }
        }
        if (fromWasSelected)
          selectedPositions.add(to);
      } else {
        boolean fromWasSelected = false;
        if (selectedPositions.contains(from)) {
          selectedPositions.remove(from);
          fromWasSelected = true;
        }
        // Mirrors the case above in descending order: from 3 to 1 with {1, 3} gives {1, 2}.
        for (int i = from - 1; i > to - 1; i--) {
          if (selectedPositions.contains(i)) {
            selectedPositions.remove(i);
            selectedPositions.add(i + 1);
          }
        }
        if (fromWasSelected)
          selectedPositions.add(to);
      }
    }
    super.moveItem(from, to);
  }

  @Override
  public View newView(Context context, Cursor cursor, ViewGroup parent) {
    View ret = super.newView(context, cursor, parent);
    ViewHolder holder = new ViewHolder();
    holder.contentLayout = (RelativeLayout) ret.findViewById(config.getContentLayoutId());
    holder.selectionBackground = (ImageView) ret.findViewById(config.getSelectionBackgroundId());
    // -1 means keep the layout's own background colour.
    if (config.getSelectedColor() != -1)
      holder.selectionBackground.setBackgroundColor(config.getSelectedColor());
    holder.overflowButton = (ImageView) ret.findViewById(config.getOverflowButtonId());
    // One holder slot per configured overlay id, in the same order.
    final int overlayCount = config.getOverlayViewIds().length;
    holder.overlayViews = new View[overlayCount];
    for (int i = 0; i < overlayCount; ++i) {
      holder.overlayViews[i] = ret.findViewById(config.getOverlayViewIds()[i]);
    }

    ret.setTag(holder);

    return ret;
  }

  public static class ViewHolder {
    public RelativeLayout contentLayout;
    public ImageView selectionBackground;
    public ImageView overflowButton;
    public View[] overlayViews;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final View itemView = super.getView(position, convertView, parent);
    // The holder comes from the tag set in newView.
    final ViewHolder holder = (ViewHolder) itemView.getTag();

    // Set states in a usable manner after the view is loaded
    if ((holder.selectionBackground != null) && (holder.overlayViews != null)) {
      // Selected rows show the background and hide overlays as INVISIBLE, so they keep their
      // layout space.
      if (selectedPositions.contains(position)) {
        holder.selectionBackground.setVisibility(View.VISIBLE);
        holder.selectionBackground.setBackgroundColor(config.getSelectedColor());
        for (View view : holder.overlayViews) {
          view.setVisibility(View.INVISIBLE);
        }
      } else {
        holder.selectionBackground.setVisibility(View.INVISIBLE);
        for (View view : holder.overlayViews) {
          view.setVisibility(View.VISIBLE);
        }
      }
    }

    if (holder.contentLayout != null) {
      // Listeners are rebuilt on each bind so a recycled row reports its current position;
      // clickListener is read at click time, so it may be set after binding.
      holder.contentLayout.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onItemClick(itemView, position);
          }
        }
      });
    }
    if (holder.overflowButton != null)
      holder.overflowButton.setOnClickListener(new View.OnClickListener() {
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.onItemOverflowClick(itemView, position);
          }
        }
      });

    return itemView;
  }

  public void setPositionSelected(int position, boolean selected) {
    // Only the set changes; rows show the new state the next time getView binds them.
    if (selected) {
      selectedPositions.add(position);
    } else {
      if (selectedPositions.contains(position))
        selectedPositions.remove(position);
    }
  }

  public int getSelectedColor() {
    return config.getSelectedColor();
  }

  public void clearSelection() {
    selectedPositions.clear();
  }

  public int getSelectionCount() {
    return selectedPositions.size();
  }

  public int[] getSelectedPositions() {
    // Positions come out in HashSet iteration order, not sorted.
    int[] returnValue = new int[selectedPositions.size()];
    Iterator<Integer> iterator = selectedPositions.iterator();
    int i = 0;
    while (iterator.hasNext()) {
      returnValue[i] = iterator.next().intValue();
      ++i;
    }
    return returnValue;
  }

  public boolean isSelected(int position) {
    return selectedPositions.contains(position);
  }
}
