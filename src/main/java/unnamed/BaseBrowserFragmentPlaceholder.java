package unnamed;

import android.support.v4.app.ListFragment;

/**
 * The list fragment the browser lists are built on.
 */
public class BaseBrowserFragmentPlaceholder extends ListFragment {
}
