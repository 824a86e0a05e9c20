/*
 * Maps button tags and key names to ActionContainer classes and runs them. registerAllActions
 * clears every map, then handles each name in ActionContainer.allActionNames. For each name it
 * reads a space-separated token string from a public static field of Options and loads the nested
 * class. It files tokens that start with button or key into the class and label maps, and finally
 * overlays per-button bindings saved in a properties file. Dispatch looks up a class, makes a
 * fresh instance through its no-arg constructor and calls perform with the active screen first.
 * All maps are static and shared, so dispatch finds only what registerAllActions or bindAction has
 * put there.
 */
package com.gardatro.actions;

import android.content.Context;
import android.view.View;

import com.gardatro.MainActivity;
import com.gardatro.components.options.Options;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;

import unnamed.ButtonBinder;
import unnamed.ExceptionLogger;
import unnamed.FileUtils2;
import unnamed.KeyActions;
import unnamed.StringUtils;

public class ActionProcessor {

    /**
     * Binary-name prefix for nested classes, so ActionStop loads as
     * com.gardatro.actions.ActionContainer$ActionStop.
     */
    public static final String actionClassPrefix = ActionContainer.class.getName() + "$";
    public static final HashMap<String, Class> buttonActionClasses = new HashMap<String, Class>();
    public static final HashMap<String, Class> keyActionClasses = new HashMap<String, Class>();
    /**
     * Keyed by action name; each value is the space-joined labels of that action's tokens.
     */
    public static final HashMap<String, String> buttonActionNames = new HashMap<String, String>();
    public static final HashMap<String, String> keyActionNames = new HashMap<String, String>();
    /**
     * Filled only by registerAllActions, so it keeps the Options-defined button mapping, while
     * buttonActionClasses also takes saved and newly bound overrides.
     */
    public static final HashMap<String, Class> buttonActionClassesByName = new HashMap<String, Class>();

    public static boolean dispatchViewAction(Context context, View view, String additionalAction) {
        try {
            if (view == null || view.getTag() == null) {
                return false;
            }
            // The lookup key is the tag text followed by additionalAction, so one button can carry
            // several actions under different suffixes.
            Class clazz = buttonActionClasses.get(view.getTag().toString() + additionalAction);
            // With no class, no suffix and a button that is not on the lock screen, ActionEmpty
            // runs with only the controller, and execution falls through to return false.
            if (clazz == null && StringUtils.isBlank(additionalAction) && !ButtonBinder.isLockScreenButton(view.getTag())) {
                Action action = new ActionContainer.ActionEmpty();
                action.perform(context, MainActivity.getActiveScreen());
            }
            if (clazz != null) {
                // A new instance per press means instance fields never carry over between presses.
                // A class without an accessible no-arg constructor makes newInstance throw, and
                // the error is logged.
                Object instance = clazz.newInstance();
                if (instance == null) {
                    return false;
                } else {
                    Action action = (Action) instance;
                    // The View goes along as the second argument; every path of this method
                    // returns false, whether or not an action ran.
                    action.perform(context, MainActivity.getActiveScreen(), view);
                    return false;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
        return false;
    }

    /**
     * Returns true only when a class was found and its perform returned without throwing.
     */
    public static boolean dispatchKeyAction(Context context, KeyActions.KeyAction keyAction, String appendix) {
        try {
            Class clazz = findKeyAction(keyAction, appendix);
            if (clazz != null) {
                Object instance = clazz.newInstance();
                if (instance != null) {
                    Action action = (Action) instance;
                    action.perform(context, MainActivity.getActiveScreen());
                    return true;
                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e, true);
        }
        return false;
    }

    public static Class findKeyAction(KeyActions.KeyAction keyAction, String appendix) {
        return keyActionClasses.get(keyAction.toString() + appendix);
    }

    public static void registerAllActions() {
        String[] actionNames = ActionContainer.allActionNames;
        clearMaps();
        // A name whose Options field or class is missing is logged and skipped, and the remaining
        // names still register.
        for (String actionName : actionNames) {
            String[] tokens;
            Class actionClass;
            try {
                tokens = readActionTokens(actionName);
                actionClass = loadActionClass(actionName);
            } catch (Exception e) {
                ExceptionLogger.logException(e);
                continue;
            }
            // Tokens starting with neither prefix, such as empty ones from doubled spaces, are
            // ignored. A token claimed by two names keeps the class of the name processed later.
            for (String token : tokens) {
                if (token.startsWith("button")) {
                    buttonActionClasses.put(token, actionClass);
                    buttonActionClassesByName.put(token, actionClass);
                    appendMapping(buttonActionNames, actionName, token);
                } else if (token.startsWith("key")) {
                    keyActionClasses.put(token, actionClass);
                    appendMapping(keyActionNames, actionName, token);
                }
            }
        }
        // Saved bindings are applied last, so they override the Options mapping in
        // buttonActionClasses.
        loadBindings();
    }

    private static void clearMaps() {
        buttonActionClasses.clear();
        keyActionClasses.clear();
        buttonActionNames.clear();
        keyActionNames.clear();
        buttonActionClassesByName.clear();
    }

    private static String[] readActionTokens(String actionName) throws IllegalAccessException, NoSuchFieldException {
        Field field = getOptionsField(actionName);
        // Field.get ignores its argument for a static field; the value is trimmed and split on
        // single spaces.
        return ((String) field.get(field)).trim().split(" ");
    }

    private static Field getOptionsField(String actionName) throws NoSuchFieldException {
        return Options.class.getField(StringUtils.decapitalize(actionName));
    }

    public static Class loadActionClass(String actionName) throws ClassNotFoundException {
        return Class.forName(actionClassPrefix + actionName);
    }

    /**
     * The first token stores its label, and later tokens append theirs after a space; labels A
     * then B give the value A B.
     */
    private static void appendMapping(HashMap<String, String> map, String key, String token) {
        String existing = map.get(key);
        if (existing == null) {
            map.put(key, KeyActions.getKeyLabel(token));
        } else {
            map.put(key, existing + " " + KeyActions.getKeyLabel(token));
        }
    }

    /**
     * The binding takes effect in memory at once, but reaches disk only when the bindings file
     * already exists.
     */
    public static void bindAction(String buttonId, String actionName) {
        try {
            Class actionClass = loadActionClass(actionName);
            buttonActionClasses.put(buttonId, actionClass);
            saveBinding(buttonId);
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    private static void saveBinding(String buttonId) {
        String path = FileUtils2.getActionButtonsPath();
        if (FileUtils2.fileExists(path)) {
            Properties properties = FileUtils2.loadProperties(path);
            Object[] keys = properties.keySet().toArray();
            if (!properties.keySet().contains(buttonId)) {
                Class actionClass = buttonActionClasses.get(buttonId);
                if (actionClass != null) {
                    // Class.toString() stores the word class followed by the binary name, the form
                    // loadBinding strips when reading back.
                    properties.put(buttonId, actionClass.toString());
                }
            } else if (keys != null && keys.length > 0) {
                for (Object key : keys) {
                    String keyString = key.toString();
                    if (keyString != null && keyString.equals(buttonId)) {
                        Class actionClass = buttonActionClasses.get(keyString);
                        if (actionClass != null) {
                            properties.put(key, actionClass.toString());
                        }
                    }
                }
            }
            FileUtils2.saveProperties(FileUtils2.getActionButtonsPath(), properties);
        }
    }

    private static void loadBindings() {
        String path = FileUtils2.getActionButtonsPath();
        if (FileUtils2.fileExists(path)) {
            Properties properties = FileUtils2.loadProperties(path);
            Object[] keys = properties.keySet().toArray();
            for (Object key1 : keys) {
                String key = (String) key1;
                // Entries whose value is ActionEmpty and lock-screen buttons are skipped, so they
                // keep the mapping from registerAllActions.
                if (key != null && !properties.getProperty(key).equals("ActionEmpty") && !ButtonBinder.isLockScreenButton(key)) {
                    loadBinding(properties, key);
                }
            }
        }
    }

    private static void loadBinding(Properties properties, String key) {
        // Stored values come from Class.toString(), so skip the leading "class " prefix.
        String className = properties.getProperty(key).substring(6);
        try {
            // On a bad class name the failure is logged, and the button keeps its earlier mapping.
            buttonActionClasses.put(key, Class.forName(className));
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }
}
