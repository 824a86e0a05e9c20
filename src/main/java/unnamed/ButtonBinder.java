/*
 * Edits action-to-control bindings held in three places: space-separated string fields of Options
 * reached by reflection, the name and class maps in ActionProcessor, and skin properties files on
 * disk. removeAction strips one key or button string from the Options field of the action it is
 * bound to and from the matching label in the names map, then drops it from both class maps and
 * saves settings in the background. appendAction calls removeAction first and then appends the
 * string to the field named by lastAction, while clearActionBinding and removeSkinButton add
 * skin-file edits and countBindings and getBindingName read the maps back.
 */
package unnamed;

import android.content.Context;

import com.gardatro.MainActivity;
import com.gardatro.actions.Action;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Properties;

public class ButtonBinder {

	static Field optionField;
	/**
	 * Names the action that appendAction binds to; it is decapitalized to find the Options field.
	 */
	public static String lastAction = "";

	public static void appendAction(Context activity, String actionStr) {
		try {
			String lastActionString = lastAction;
			// The string is removed from any earlier binding before it is appended, so it is not
			// listed under two actions; the append adds one space, e.g. field "keyA" plus "keyB"
			// gives "keyA keyB".
			removeAction(activity, actionStr);
			optionField = Options.class.getField(StringUtils.decapitalize(lastActionString));
			// For a static field, Field.get and Field.set ignore their object argument.
			String defaltValue = (String) optionField.get(optionField);

			optionField.set(optionField, defaltValue + " " + actionStr);

		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
		// Runs even when the reflection above fails, so settings are saved in either case.
		OptionsStore.saveSettingsInBackground(activity);
	}

	public static void removeAction(Context activity, String actionStr) {
		// Key bindings are looked up first; only a string absent from keyActionClasses is treated
		// as a button.
		Class<? extends Action> actionClass = ActionProcessor.keyActionClasses.get(actionStr);
		boolean isButton = false;
		if (null == actionClass) {
			isButton = true;
			actionClass = ActionProcessor.buttonActionClasses.get(actionStr);
		}
		if (actionClass != null) {

			try {
				String actionName = StringUtils.decapitalize(Action.getActionName(actionClass));
				optionField = Options.class.getField(actionName);
				optionField.set(optionField, stripAction(actionStr, (String) optionField.get(optionField)));

				// The names maps hold display labels from KeyActions.getKeyLabel, not raw strings,
				// so the label is what gets stripped from the entry for the capitalized action
				// name.
				String label = KeyActions.getKeyLabel(actionStr);
				actionName = StringUtils.capitalize(actionName);
				if (isButton) {
					String ls = StringUtils.capitalize(actionName);
					ActionProcessor.buttonActionNames.put(actionName, stripAction(label, ActionProcessor.buttonActionNames.get(ls)));
				} else {
					ActionProcessor.keyActionNames.put(actionName, stripAction(label, ActionProcessor.keyActionNames.get(StringUtils.capitalize(actionName))));
				}

			} catch (Exception e) {
				ExceptionLogger.logException(e);
			}
		}
		// Both class maps lose the string, and settings are saved, even when no class was found or
		// the reflection failed.
		ActionProcessor.keyActionClasses.remove(actionStr);
		ActionProcessor.buttonActionClasses.remove(actionStr);
		OptionsStore.saveSettingsInBackground(activity);
	}

	/**
	 * Removes the bindings of an action and clears it from the skin's button properties.
	 * 
	 * @param action
	 *            The action to unbind.
	 * @param optionButton
	 *            The skin to unbind the action from, or null.
	 */
	public static void clearActionBinding(Context activity, String action, String optionButton) {
		removeAction(activity, action);
		if (optionButton != null) {

			removeFromSkinProperties(optionButton, action);
			BaseController activeScreen = MainActivity.getActiveScreen();
			
			if (!action.contains("Long") && activeScreen != null)
			{
			activeScreen.setStatusText(action);
			}
		}
	}

	/**
	 * Sets every property keyed by the action to ActionEmpty in the skin's action buttons file.
	 */
	private static void removeFromSkinProperties(String optionButton, String action) {
		String skinButtonsPath = FileUtils2.getSkinActionButtonsPath(optionButton);

		if (FileUtils2.fileExists(skinButtonsPath)) {
			Properties prop = FileUtils2.loadProperties(skinButtonsPath);

			Object[] buttonActionArray = prop.keySet().toArray();
			if (buttonActionArray != null && buttonActionArray.length > 0) {
				String currentButton = null;
				// Every key equal to action is rewritten to ActionEmpty rather than removed, and
				// the file is saved even when nothing matched.
				for (Object elem : buttonActionArray) {
					currentButton = elem.toString();
					if (currentButton != null && currentButton.equals(action)) {
						prop.put(elem, "ActionEmpty");
					}

				}
			}
			FileUtils2.saveProperties(skinButtonsPath, prop);
		}
	}

	public static void removeSkinButton(String action, String button) {
		if (action == null || button == null)
			return;

		// The skin's action-buttons file first gets ActionEmpty for the key, then the key is
		// deleted from the imagesbuttons.properties path built by getSkinButtonsFile.
		removeFromSkinProperties(button, action);
		removeSkinProperty(button, action);

	}

	private static void removeSkinProperty(String button, String action) {
		String skinButtonsFilePath = getSkinButtonsFile(button);

		if (FileUtils2.fileExists(skinButtonsFilePath)) {
			Properties prop = FileUtils2.loadProperties(skinButtonsFilePath);

			if (action != null && prop.containsKey(action)) {
				try {
					prop.remove(action);
					FileUtils2.saveProperties(skinButtonsFilePath, prop);
				} catch (Exception e) {
					ExceptionLogger.logException(e);
				}
			}
		}
	}

	private static String getSkinButtonsFile(String button) {
		// Mixes "/" and File.separator; on Android both are "/", giving
		// appDir/skins/<button>/imagesbuttons.properties.
		return AppConfig.appDir + "/skins" + File.separator + button + "/imagesbuttons.properties";
	}

	/**
	 * Removes only the first whole-word occurrence, then collapses double spaces. Example:
	 * ("keyB", "keyA keyB keyC") gives "keyA  keyC", then "keyA keyC". Empty or null input returns
	 * bindings unchanged.
	 */
	private static String stripAction(String action, String bindings) {

		if (StringUtils.isEmpty(bindings) || StringUtils.isEmpty(action)) {
			return bindings;
		}

		String padded = " " + bindings + " ";
		int index = padded.indexOf(" " + action + " ");
		if (index >= 0) {
			// With action "keyB" and padded " keyA keyB keyC ", index is 5: the prefix up to index
			// 6 is " keyA " and the suffix from 10 is " keyC ", joined as " keyA  keyC " before
			// the outer spaces are trimmed.
			String result = padded.substring(0, index + 1) + padded.substring(index + 1 + action.length());
			return result.substring(1, result.length() - 1).replaceAll("  ", " ");
		}
		return bindings;
	}

	/**
	 * Counts non-empty space-separated entries in the button and key name maps for the action,
	 * e.g. "A  B" splits into "A", "", "B" and counts 2; when Options.astroUnlockHomeButton is
	 * set, one more is added for any action.
	 */
	public static int countBindings(String action) {
		int count = 0;
		if (ActionProcessor.buttonActionNames.containsKey(action)) {
			String buttonsLabel = ActionProcessor.buttonActionNames.get(action);
			if (!buttonsLabel.equals("")) {
				String[] strings = buttonsLabel.split(" ");

				for (String s : strings) {
					if (!s.equals(""))
						count++;
				}
			}
		}

		if (ActionProcessor.keyActionNames.containsKey(action)) {
			String keysLabel = ActionProcessor.keyActionNames.get(action);

			if (!keysLabel.equals("")) {

				for (String s : keysLabel.split(" "))
					if (!s.equals(""))
						count++;
			}
		}
		if (Options.astroUnlockHomeButton)
			count++;
		return count;
	}

	public static String getBindingName(String actionKey) {
		Class<? extends Action> actionClass = null;
		if (actionKey.startsWith("key"))
			actionClass = ActionProcessor.keyActionClasses.get(actionKey);
		else if (actionKey.startsWith("button"))
			actionClass = ActionProcessor.buttonActionClasses.get(actionKey);

		// Class.toString gives "class " plus the binary name, so for a nested class the text after
		// "$" is its simple name; without "$", indexOf returns -1 and the whole "class ..." text
		// comes back. An unknown prefix or key gives "".
		return (actionClass != null) ? actionClass.toString().substring(actionClass.toString().indexOf("$") + 1) : "";
	}

	/**
	 * Enum equals is identity, so only the ExtendedButton constants themselves match; a String
	 * with the same name does not.
	 */
	public static boolean isLockScreenButton(Object actionKey) {
		return (ButtonNames.ExtendedButton.buttonLockScreenLeft.equals(actionKey) || ButtonNames.ExtendedButton.buttonLockScreenRight.equals(actionKey)
				|| ButtonNames.ExtendedButton.buttonLockScreenUp.equals(actionKey) || ButtonNames.ExtendedButton.buttonLockScreenDown.equals(actionKey));
	}
}
