/*
 * Edits the controls bound to one action, whose name is held in the static ButtonBinder.lastAction
 * and set from the intent extra when one is given. buildPreferences rebuilds the whole screen: one
 * row per assigned button, hotkey and per-skin button, each keyed so the removal code can tell
 * them apart. Clicking a binding stores it in selectedPreference and opens dialog 2, whose remove
 * choice either removes at once or goes through the confirmation dialog 1; each removal is
 * followed by a rebuild. The two sub-screens open the button and hotkey configurators, and any
 * result from them finishes this activity.
 */
package com.gardatro.gui.options.actionoptions;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import com.gardatro.AstroPlayerPreferenceActivity;
import com.gardatro.actions.ActionContainer;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.gardatro.gui.options.buttonsconfiguration.ButtonsConfigurationController;
import com.gardatro.gui.options.hotkeysconfiguration.HotkeysConfigurationController;
import com.astroplayerdarfm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import unnamed.AppConfig;
import unnamed.ButtonBinder;
import unnamed.ButtonsPreferences;
import unnamed.DialogUtils2;
import unnamed.SkinCatalog;
import unnamed.StringUtils;

public class ActionsController extends AstroPlayerPreferenceActivity implements Preference.OnPreferenceClickListener
{
	/**
	 * Static, so it is shared by all instances; bindClickListeners resets it to null on every
	 * rebuild, and dialog 1 returns null while nothing is selected.
	 */
	static Preference selectedPreference=null;

	private ButtonsPreferences preferenceScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent=this.getIntent();
		
		// Without the extra, the previous value of lastAction stays in effect.
		if(intent.hasExtra(AppConfig.selectedActionsKey))
			ButtonBinder.lastAction=intent.getStringExtra(AppConfig.selectedActionsKey);

		buildPreferences();
	}

	private void buildPreferences()
	{
		preferenceScreen=new ButtonsPreferences(this, getPreferenceManager());

		// Both lookups are read by addAssignedPreference as space-separated lists of controls, or
		// as blank when nothing is bound.
		String nativeBinding=ActionProcessor.buttonActionNames.get(ButtonBinder.lastAction);
		String key=ActionProcessor.keyActionNames.get(ButtonBinder.lastAction);

		HashMap<Object, String> skinButtons=
			SkinCatalog.getSkinStrings(ButtonBinder.lastAction);

		preferenceScreen.addCategories();
		addAssignedPreference(nativeBinding, "button");
		addAssignedPreference(key, "hotkey");
		Set<String> skins=SkinCatalog.getSkinNames();

		// skinButtons maps a skin name to its space-separated buttons for this action; only skins
		// with an entry get rows.
		if(skinButtons!=null)
			for(Object s : skins)
			{
				String button=skinButtons.get(s);
				if(button!=null)
					addButtonPreferences((String)s, button);
			}
		setPreferenceScreen(preferenceScreen.rootScreen);
		bindClickListeners();
		setTitle("Edit: "+ButtonBinder.lastAction);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		switch(id)
		{
			case 1:
				if(selectedPreference==null)
					return null;
				// Per-skin keys lose any "other_Skin" text before being shown in the confirmation
				// message.
				String name=selectedPreference.getKey();
				String message=
					String.format(
						getString(R.string.DELETE_CONTROL_CONFIRMATION),
						name.replace("other_Skin", ""));
				Dialog d=
					DialogUtils2.createOptionCheckboxDialog(
						this, 
						getString(R.string.DELETE), 
						message,
						getString(R.string.DONT_ASK_AGAIN), 
						Options.skipDeleteControlConfirmation, 
						new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Per-skin keys look like "dark buttonPlay": they contain "button"
							// without starting with it and split into skin "dark" and button
							// "buttonPlay". Plain keys such as "buttonPlay" or "keyA" go to
							// removeAction instead.
							if(selectedPreference.getKey().contains("button") && !selectedPreference.getKey().startsWith("button"))
							{
								String[] parts=selectedPreference.getKey().split(" ");
								
								if(parts!=null && parts.length==2)
								{
									String skin=selectedPreference.getKey().split(" ")[0];
									String button=selectedPreference.getKey().split(" ")[1];
									
									// Case is ignored because keys hold the lowercased skin name;
									// the current skin's binding goes through clearActionBinding,
									// other skins only drop their skin button entry.
									if(skin.toLowerCase().equals(SkinCatalog.getCurrentSkin().toLowerCase()))
										ButtonBinder.clearActionBinding(ActionsController.this, button, skin);
									else
										ButtonBinder.removeSkinButton(button, skin);

									refreshActionList();
								}
							}
							else
								ButtonBinder.removeAction(ActionsController.this, selectedPreference.getKey());
							buildPreferences();
						}
					}, 
						"skipDeleteControlConfirmation")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
				
				return d;
			case 2:
				Dialog d2=
					DialogUtils2.createListDialog(
						this,
						null, 
						new Integer[]{
							R.string.REMOVE_CURRENT
						}, 
						new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							// With confirmation skipped the binding goes at once; otherwise
							// removeDialog(1) discards the cached dialog so onCreateDialog builds
							// it again with the current selection's name.
							if(Options.skipDeleteControlConfirmation)
							{
								removeSelectedBinding();
								buildPreferences();
							}
							else
							{
								removeDialog(1);
								showDialog(1);
							}
						}
					});

				return d2;
		}

		return super.onCreateDialog(id);
	}

	private void removeSelectedBinding()
	{
		String key=selectedPreference.getKey();
		// Same key split as dialog 1's confirm handler, run without asking.
		if(key.contains("button") && !key.startsWith("button"))
		{
			String[] parts=key.split(" ");
			if(parts.length==2)
			{
				if(parts[0].toLowerCase().equals(SkinCatalog.getCurrentSkin().toLowerCase()))
					ButtonBinder.clearActionBinding(this, parts[1], parts[0]);
				else
					ButtonBinder.removeSkinButton(parts[1], parts[0]);
				refreshActionList();
			}
		}
		else
			ButtonBinder.removeAction(this, key);
	}

	/**
	 * Gathers every name in ActionContainer.allActionNames and hands the list to
	 * SkinCatalog.loadSkins after a skin binding changes.
	 */
	private void refreshActionList()
	{
		ArrayList<String> actions=new ArrayList<String>();
		Collections.addAll(actions, ActionContainer.allActionNames);
		SkinCatalog.loadSkins(actions);
	}

	private void addAssignedPreference(String value, String type)
	{
		// A blank list yields a single keyless "Assigned ...s:" row showing NO_CONTROL; since it
		// has no key, clicking it selects nothing.
		if(StringUtils.isBlank(value))
		{
			Preference preference=new Preference(this);
			preference.setLayoutResource(R.layout.preference);
			preference.setTitle("Assigned "+type+"s:");
			preference.setSummary(getString(R.string.NO_CONTROL));
			preferenceScreen.rootScreen.addPreference(preference);

			preference.setOnPreferenceClickListener(this);
		}
		else
		{
			// Each non-blank name gets its own row, so repeated spaces give no empty rows; for
			// example value "A B" with type "hotkey" gives keys "keyA" and "keyB", and with type
			// "button" gives "buttonA" and "buttonB".
			String[] values=value.split(" ");

			for(String v : values)
			{
				if(!StringUtils.isBlank(v))
				{
					Preference preference=new Preference(this);

					preference.setLayoutResource(R.layout.preference);
					preference.setTitle(type+": "+v);
					preference.setSummary(v);

					preference.setKey(getKeyPrefix(type)+v);
					preference.setOnPreferenceClickListener(this);
					preferenceScreen.rootScreen.addPreference(preference);
				}
			}
		}
	}

	private void addButtonPreferences(String skin, String value)
	{
		String[] values=value.split(" ");
		Preference preference;

		if(values!=null)
			for(String val : values)
			{
				preference=new Preference(this);
				preference.setLayoutResource(R.layout.preference);

				// Rows for the skin currently in use get a yellow title.
				if(skin.toLowerCase().equals(SkinCatalog.getCurrentSkin().toLowerCase()))
				{
					Spannable span=new SpannableString("button ("+skin.toLowerCase()+"): "+val);
					span.setSpan(new ForegroundColorSpan(Color.YELLOW), 0, span.length(), 0);
					preference.setTitle(span);
					preference.setKey(skin.toLowerCase() + " " + getKeyPrefix("button") + val + " ");
				}
				else
					preference.setTitle("button ("+skin.toLowerCase()+"): "+val);

				preference.setSummary(val);
				// The key is the lowercased skin, a space, then "button" and the name, e.g. "dark
				// buttonPlay", the form the removal code splits on.
				preference.setKey(skin.toLowerCase()+" "+getKeyPrefix("button") + val);
				preference.setOnPreferenceClickListener(this);
				preferenceScreen.rootScreen.addPreference(preference);
			}
	}

	private void bindClickListeners()
	{
		selectedPreference=null;
		preferenceScreen.buttonsScreen.setOnPreferenceClickListener(this);
		preferenceScreen.hotkeysScreen.setOnPreferenceClickListener(this);
	}

	@Override
	public boolean onPreferenceClick(Preference pref)
	{
		// The two sub-screen rows return true; binding rows return false.
		if(pref==preferenceScreen.hotkeysScreen)
		{
			startActivityForResult(new Intent(this, HotkeysConfigurationController.class), 1);
		}
		else if(pref==preferenceScreen.buttonsScreen)
		{
			Intent intent=new Intent(this, ButtonsConfigurationController.class);
			intent.putExtra(AppConfig.selectedActionsKey, ButtonBinder.lastAction);
			startActivityForResult(intent, 1);
		}
		else
		{
			if(pref.getKey()!=null)
			{
				selectedPreference=pref;
				String bindingName=ButtonBinder.getBindingName(selectedPreference.getKey());
				
				// The last remaining ActionUnlock binding cannot be removed; a toast appears
				// instead of the removal dialog.
				if(bindingName.equals("ActionUnlock") && ButtonBinder.countBindings(bindingName)<=1)
					DialogUtils2.postToast(R.string.CAN_NOT_REMOVE_CURRENT, ActionsController.this);
				else
				{
					// removeDialog(2) makes the list dialog be built again for this selection
					// rather than reused from the cache.
					removeDialog(2);
					showDialog(2);
				}
			}
			return false;
		}

		return true;
	}

	private String getKeyPrefix(String type)
	{
		// "hotkey" maps to "key"; any other type is returned unchanged, so "button" stays
		// "button".
		return "hotkey".equals(type) ? "key" : type;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the configurators return, this editor closes, so the user lands back on the
		// screen that opened it.
		finish();
	}
}
