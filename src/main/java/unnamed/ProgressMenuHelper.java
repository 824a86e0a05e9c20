/*
 * Swaps a menu item's action view for a progress layout while loading and clears it afterwards; a
 * null item is ignored.
 */
package unnamed;

import android.support.v4.view.MenuItemCompat;
import android.view.MenuItem;
import android.view.View;

import com.astroplayerdarfm.R;

public class ProgressMenuHelper {
    public static void setProgressVisible(boolean isLoading, MenuItem menuItem) {
        if (menuItem != null) {
            if (isLoading) {
                MenuItemCompat.setActionView(menuItem, R.layout.action_bar_progress);
            } else {
                MenuItemCompat.setActionView(menuItem, (View) null);
            }
        }
    }
}
