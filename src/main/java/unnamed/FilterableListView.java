/*
 * A ListView that can add a search bar to its parent view. Typing in the bar refilters the
 * adapter, which must be a FilterableListAdapter, and the close button removes the bar and shows
 * the full list again. A null searchEdit means no bar is showing, and showSearchBar uses that to
 * avoid building a second bar. Subclasses decide where the bar goes in attachSearchBar, and can
 * reach the parent through getParentLayout.
 */
package unnamed;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.astroplayerdarfm.R;

public abstract class FilterableListView extends ListView implements View.OnLongClickListener {

    private LinearLayout searchBar;
    private EditText searchEdit;
    private ViewGroup parentLayout;

    public FilterableListView(final Context context) {
        super(context);
    }

    protected abstract void attachSearchBar(final LinearLayout searchBar);

    /**
     * filter("") keeps every entry, because each string contains the empty string. Setting
     * searchEdit to null lets showSearchBar build a new bar.
     */
    protected void clearSearch() {
        if (parentLayout != null) {
            parentLayout.removeView(searchBar);
        }
        ((FilterableListAdapter) this.getAdapter()).filter("");
        searchEdit = null;
    }

    /**
     * Does nothing when the view has no parent yet or a bar is already showing.
     */
    public void showSearchBar() {
        parentLayout = (ViewGroup) getParent();
        if (parentLayout != null && searchEdit == null) {
            searchBar = ViewFactory.createLinearLayout(getContext());
            searchBar.setOrientation(LinearLayout.HORIZONTAL);
            // The bar is attached while still empty; the edit field and close button are added to
            // it afterwards.
            attachSearchBar(searchBar);

            searchEdit = ViewFactory.createContextMenuEditText(getContext());
            searchEdit.setOnLongClickListener(this);
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    FilterableListAdapter adapter = (FilterableListAdapter) FilterableListView.this.getAdapter();
                    adapter.filter(searchEdit.getText().toString());
                }
            });
            // Width 0 with weight 1 lets the edit field take the width left over beside the close
            // button.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            params.gravity = Gravity.CENTER;
            searchBar.addView(searchEdit, params);

            ImageButton closeButton = ViewFactory.createImageButton(getContext());
            closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
            closeButton.setBackgroundResource(R.drawable.btn_default);
            closeButton.setScaleType(ImageView.ScaleType.FIT_END);
            closeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    clearSearch();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(FilterableListView.this.getWindowToken(), 0); //hide the virtual keyboard
                }
            });
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER_VERTICAL;
            searchBar.addView(closeButton, params2);

            searchEdit.requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Opens the soft keyboard for the field that just got focus.
            imm.toggleSoftInput(0, 0);
        }
    }

    @Override
    public boolean onLongClick(final View v) {
        return true;
    }

    protected ViewGroup getParentLayout() {
        return parentLayout;
    }

    public EditText getSearchEdit() {
        return searchEdit;
    }
}
