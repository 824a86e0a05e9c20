package unnamed;

import android.content.Context;

/**
 * Makes the items of a pie menu, each with the icon of a drawable resource and a label.
 */
public class ItemFactory {

    private final Context context;
    private final PieMenu pieMenu;

    public ItemFactory(Context context, PieMenu pieMenu) {
        this.context = context;
        this.pieMenu = pieMenu;
    }

    public AnimatedItem createItem(int drawableRes, String title, int level) {
        return new AnimatedItem(context.getResources().getDrawable(drawableRes), title, level);
    }
}
