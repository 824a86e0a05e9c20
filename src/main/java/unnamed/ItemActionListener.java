package unnamed;

import android.view.View;

/**
 * Listener which fires when an item is clicked or its overflow (context action) button is clicked.
 */
public interface ItemActionListener
{
    void onItemClick(View view, int position);
    /**
     * Called when the item's overflow button is clicked, not the item itself.
     */
    void onItemOverflowClick(View view, int position);
}
