/*
 * An EditText that gives the input method a hint when its own EditorInfo carries none, borrowing
 * the hint of the nearest enclosing TextInputLayout; everything else behaves as in
 * AppCompatEditText.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

public class HintInputEditText extends AppCompatEditText {

    protected HintInputEditText() {

        super(null, null);
    }

    public HintInputEditText(Context context) {
        super(context);
    }

    public HintInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HintInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        // Nothing is filled in when no connection was created or a hint is already present.
        if (inputConnection != null && outAttrs.hintText == null) {
            // If we don't have a hint and our parent is a TextInputLayout, use its hint for the
            // EditorInfo.
            ViewParent parent = getParent();
            // The walk climbs through View ancestors only, stopping at the first TextInputLayout
            // or at a parent that is not a View; if none is found the hint stays null.
            while (parent instanceof View) {
                if (parent instanceof TextInputLayout) {
                    outAttrs.hintText = ((TextInputLayout) parent).getHint();
                    break;
                }
                parent = parent.getParent();
            }
        }
        return inputConnection;
    }
}
