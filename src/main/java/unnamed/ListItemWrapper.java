package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A list row that holds the item view as its first child.
 */
public class ListItemWrapper extends FrameLayout {

    public ListItemWrapper(Context context) {
        super(context);
    }
}
