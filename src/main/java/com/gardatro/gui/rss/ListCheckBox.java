/*
 * A CheckBox that remembers which list position it belongs to. setupComponent sets that index and
 * the checked state together, and the index stays -1 until then.
 */
package com.gardatro.gui.rss;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class ListCheckBox extends CheckBox {

    public int listIndex = -1;
    
    public ListCheckBox(Context context) {
        super(context);
    
    }
    
    public ListCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListCheckBox(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }
    
    public void setupComponent(boolean isChecked, int listIndex) {
        this.listIndex = listIndex;
        setChecked(isChecked);
    }
}
