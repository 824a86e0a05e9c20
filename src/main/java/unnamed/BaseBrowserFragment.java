/*
 * Shared base for media browser lists: menu items go to ActivityNavigator, empty texts read
 * "<unknown>", and image paths pass through unchanged.
 */
package unnamed;

import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class BaseBrowserFragment extends BaseListFragment {

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Once detached there is no activity to navigate from, so the item is reported as handled
        // without any action.
        return isAdded() ? ActivityNavigator.handleMenuAction(getActivity(), item.getItemId()) : true;
    }

    @Override
    public String beforeSetViewText(TextView view, String text) {
        // Null or empty text shows "<unknown>" before the encoding repair.
        return MediaUtils.fixEncoding(TextUtils.isEmpty(text) ? "<unknown>" : text);
    }

    @Override
    public String beforeSetViewImage(ImageView view, String imagePath) {
        return imagePath;
    }
}
