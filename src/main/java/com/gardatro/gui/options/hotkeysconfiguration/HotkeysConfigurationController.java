/*
 * Lets the user bind the pending action to a key plus a click type, and records that binding.
 * onCreate builds a KeyActionListView over a KeyActions model and prepares a four-entry click-type
 * dialog. Tapping a list row stores its index, then either assigns the key at once or opens that
 * dialog, whose choice reaches onClick and then assignHotkey. saveHotkeyAction checks for a
 * conflict, appends the binding through ButtonBinder and updates the two shared ActionProcessor
 * maps. A conflict is settled later by calling assignHotkey again with ignoreConflict set, so the
 * context must implement ClickTypeListener.
 */
package com.gardatro.gui.options.hotkeysconfiguration;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.gardatro.AstroPlayerActivity;
import com.gardatro.Strings;
import com.gardatro.actions.Action;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.util.HashMap;

import unnamed.ButtonBinder;
import unnamed.ClickTypeListener;
import unnamed.DialogUtils;
import unnamed.DialogUtils2;
import unnamed.ExceptionLogger;
import unnamed.KeyActionListView;
import unnamed.KeyActions;
import unnamed.StringUtils;

/**
 * Controller for the user interaction involved in setting actions to keys
 */
public class HotkeysConfigurationController extends AstroPlayerActivity implements DialogInterface.OnClickListener, ClickTypeListener {
	KeyActionListView	hotkeysView;

	KeyActions			hotkeyModel;
	/**
	 * Row index in the list, also used as an ordinal into KeyActions.KeyAction.values(); it must
	 * be set before assignHotkey runs.
	 */
	int					selectedClickIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.HOTKEYS_AND_ACTIONS);
		// controlador atrela o modelo aos dados.
		hotkeyModel = new KeyActions();
		// controlador pede ao viewmanager pra construir a view
		hotkeysView = new KeyActionListView(this, hotkeyModel);
		// controlador atrela pra view no contexto.
		setContentView(hotkeysView);
		// controlador pede para o gerenciador da view instancia um dialog
		// escolhendo os cliques
		final String[] clickTypes = new String[4];
		// The order here must match the switch in onClick: 0 double, 1 long, 2 single, 3 triple.
		clickTypes[0] = getString(R.string.DOUBLE_CLICK);
		clickTypes[1] = getString(R.string.LONG_CLICK);
		clickTypes[2] = getString(R.string.SINGLE_CLICK);
		clickTypes[3] = Strings.getResource(getString(R.string.TRIPLE_CLICK));
		hotkeysView.showDialog(getString(R.string.CHOOSE_THE_TYPE_OF_CLICK), clickTypes, this);
		hotkeysView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				selectedClickIndex = position;
				// When isSupported accepts the row's KeyAction, the key is bound with no
				// click-type suffix; otherwise the click-type dialog is shown and its answer comes
				// back through onClick.
				if (KeyActions.isSupported(KeyActions.KeyAction.values()[selectedClickIndex])) {
					assignHotkey("", false);
				} else {
					DialogUtils.showDialog(hotkeysView.getDialog());
				}
			}
		});
	}

	@Override
	public void assignHotkey(String key, boolean ignoreConflict) {
		String prefix = KeyActions.KeyAction.values()[selectedClickIndex].name();
		// Without the conflict override, the key is built as the selected constant's name followed
		// by the suffix, so the suffix "Long" gives name + "Long". The override path receives a
		// key that the earlier call already prefixed, and prefixing it again would produce a
		// different key. The activity closes only when the binding was saved.
		if (saveHotkeyAction(ignoreConflict, ignoreConflict ? key : prefix + key, ActionProcessor.keyActionNames,
				ActionProcessor.keyActionClasses, this)) {
			finish();
		}
	}

	public static boolean saveHotkeyAction(boolean ignoreConflict, String key, HashMap<String, String> keyActionNames,
			HashMap<String, Class> keyActionsClass, final Context context) {
		boolean result = false;
		// When the key is taken, isHotkeyFree returns false and the save is retried later through
		// assignHotkey, so this call returns false.
		if (ignoreConflict || isHotkeyFree(key, context, keyActionsClass)) {
			String bindName = ButtonBinder.getBindingName(key);
			// A key currently bound to ActionUnlock is not rebound when countBindings reports at
			// most one such binding; the user gets a toast and false is returned.
			if (bindName.equals("ActionUnlock") && ButtonBinder.countBindings(bindName) <= 1) {
				DialogUtils2.postToast(R.string.CAN_NOT_REMOVE_CURRENT, context);
			} else {
				ButtonBinder.appendAction(context, key);
				String hostyLabel = KeyActions.getKeyLabel(key);
				String action = ButtonBinder.lastAction;
				String actionDescription = keyActionNames.get(action);
				// Puts the key label in front of the action's trimmed description: label "K" with
				// description " Play " gives "K Play". An empty description leaves just the label.
				keyActionNames.put(action,
						StringUtils.isEmpty(actionDescription) ? hostyLabel : hostyLabel + " " + actionDescription.trim());
				try {
					keyActionsClass.put(key, ActionProcessor.loadActionClass(action));
				} catch (ClassNotFoundException e) {
					ExceptionLogger.logException(e);
				}
				result = true;
			}
		}
		return result;
	}

	private static boolean isHotkeyFree(final String key, final Context context, HashMap<String, Class> keyActionsClass) {
		boolean keyAvalilable = true;
		if (keyActionsClass.get(key) != null) {
			keyAvalilable = false;
			if (Options.skipHotkeyConflictConfirmation) {
				((ClickTypeListener) context).assignHotkey(key, true);
			} else {
				DialogUtils2
						.createOptionCheckboxDialog(context, context.getString(R.string.HOTKEY_IN_USE),
								context.getString(R.string.HOTKEY_IN_USE_DESCRIPTION) + ":\n"
										+ Action.getActionName(keyActionsClass.get(key)),
								context.getString(R.string.DONT_ASK_AGAIN), Options.skipHotkeyConflictConfirmation, new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialoginterface, int i) {
										((ClickTypeListener) context).assignHotkey(key, true);
									}
								}, "skipHotkeyConflictConfirmation").show();
			}
		}
		return keyAvalilable;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case 0: // Double
			assignHotkey("Double", false);
			break;
		case 1: // Long
			assignHotkey("Long", false);
			break;
		case 2: // PRessed
			assignHotkey("", false);
			break;
		case 3: // Triple
			assignHotkey("Triple", false);
			break;
		}
	}
}
