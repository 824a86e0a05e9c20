/*
 * Vertical scroll container holding one text view inside a linear layout, so long text can scroll;
 * setText passes the text to that view.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class TextScrollView extends ScrollView {

    private TextView t;

    public TextScrollView(Context context) {
        super(context);
        t = ViewFactory.createTextView(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        LinearLayout ll = ViewFactory.createLinearLayout(context);
        ll.setLayoutParams(params);
        addView(ll);
        ll.addView(t);
        // The text view only gets params when it is added to the layout, so they are read and set
        // to fill the layout afterwards.
        ViewGroup.LayoutParams textParams = t.getLayoutParams();

        textParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        textParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public void setText(String text) {
        t.setText(text);
    }
}
