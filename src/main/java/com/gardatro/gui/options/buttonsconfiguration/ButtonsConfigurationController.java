/*
 * Lets the user bind a button and click type to the action named in the intent extra. The list
 * shows extended buttons only when that action is among ActionContainer.extendedActionNames.
 * Tapping a row records its index, then either asks for the click type or, for the four lock
 * screen buttons, binds the plain press at once. The chosen type becomes a suffix on the button
 * name, saved through HotkeysConfigurationController.saveHotkeyAction, and the screen closes when
 * the save succeeds.
 */
package com.gardatro.gui.options.buttonsconfiguration;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.Strings;
import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.gui.options.hotkeysconfiguration.HotkeysConfigurationController;
import com.astroplayerdarfm.R;

import java.util.Arrays;

import unnamed.AppConfig;
import unnamed.ButtonListView;
import unnamed.ButtonNames;
import unnamed.ClickTypeListener;
import unnamed.DialogUtils;

public class ButtonsConfigurationController extends AstroPlayerActivity implements DialogInterface.OnClickListener, ClickTypeListener
{
	ButtonNames clickTypeConfig;
	ButtonListView buttonsView;
	private int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(R.string.BUTTONS);

		Intent intent=getIntent();
		
		// False when the extra is absent; true only when the action name appears in the extended
		// list.
		boolean extended=intent.hasExtra(AppConfig.selectedActionsKey) ? Arrays.asList(ActionContainer.extendedActionNames).contains(intent.getStringExtra(AppConfig.selectedActionsKey))
		: false;
		
		clickTypeConfig=new ButtonNames();
		buttonsView=new ButtonListView(this, extended);
		setContentView(buttonsView);
		
		// Choices appear as double, long, single, triple; onClick's which values 0 to 3 follow the
		// same order.
		buttonsView.showDialog(getString(R.string.CHOOSE_THE_TYPE_OF_CLICK), new String[]{
				getString(R.string.DOUBLE_CLICK),
				getString(R.string.LONG_CLICK),
				getString(R.string.SINGLE_CLICK),
				Strings.getResource(getString(R.string.TRIPLE_CLICK))
			}, this);

		buttonsView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stored before the dialog opens, because assignHotkey reads the row back from
				// this index when the choice arrives.
				selectedIndex=position;
				
				if(isLockScreenClick())
					assignHotkey("", false);
				else
					DialogUtils.show(buttonsView.getDialog());
			}
		});
	}
	
	private boolean isLockScreenClick()
	{
		// The row's own name: the list shows either the basic or the extended buttons.
		String name=(String)buttonsView.getAdapter().getItem(selectedIndex);
		// Lock screen rows skip the click type dialog and are bound with no suffix.
		return name.equals(ButtonNames.ExtendedButton.buttonLockScreenLeft.name())
			|| name.equals(ButtonNames.ExtendedButton.buttonLockScreenRight.name())
			|| name.equals(ButtonNames.ExtendedButton.buttonLockScreenUp.name())
			|| name.equals(ButtonNames.ExtendedButton.buttonLockScreenDown.name());
	}
	
	@Override
	public void assignHotkey(String extension, boolean isHot)
	{
		String name=(String)buttonsView.getAdapter().getItem(selectedIndex);
		
		// For a row named "X", a long click saves "XLong" and a single click plain "X"; when isHot
		// is true the extension alone is saved. The activity finishes only if the save reports
		// success.
		if(
			HotkeysConfigurationController.saveHotkeyAction(
				isHot, isHot ? extension : name+extension, 
				ActionProcessor.buttonActionNames, ActionProcessor.buttonActionClasses, 
				this))
			finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
			case 0:
				assignHotkey("Double", false);
				break;
			case 1:
				assignHotkey("Long", false);
				break;
			case 2:
				assignHotkey("", false);
				break;
			case 3:
				assignHotkey("Triple", false);
				break;
		}
	}
}
