package com.gardatro.gui.customizablebuttons;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.gardatro.MainActivity;
import com.gardatro.gui.options.actionslist.ActionsListController;
import com.astroplayerdarfm.R;

import unnamed.ActionListView;

/**
 * targetButton must be set before this activity starts. Picking a row gives that button the row's
 * position and trimmed text as its action, then returns to the previous screen.
 */
public class CustomActionButtonsController extends ActionsListController {

    /*
     * PUBLIC DATA
     */
	public static ImageButton targetButton;
	public static String pendingAction;
	
	
    /*
     * PUBLIC METHODS
     */
    @Override
	protected void initContent() {
		listView = new ActionListView(this);
		// listen to item selections
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> list, View view, int index, long id) {
				String title = listView.getAdapter().getItem(index).toString().trim();

				if (title != null) {
					// set the view's button to the current selection
					MainActivity.getActiveScreen().setButtonAction(targetButton, index, title);
				}
				// back to last view on selection
				finish();
			}
		});
		setTitle( R.string.ACTIONS );
		setContentView(listView);
    }
}
