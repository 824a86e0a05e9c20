package com.gardatro.actions;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * An abstract class that represents an operation happening in the app, such as playing, deleting a
 * mediaItem etc. <br>
 * In order to create a new action, you only need to extend this class and implement the
 * {@link #perform} method.
 * 
 */
public abstract class Action {

    /**
     * Returns the class name without the action package prefix.
     */
    public static String getActionName(Class actionClass) {
        // The class name must start with ActionProcessor.actionClassPrefix; a shorter name makes
        // substring throw.
        return actionClass.getName().substring(ActionProcessor.actionClassPrefix.length());
    }

    /**
     * Converts a camelCase name to UPPER_SNAKE_CASE, used as the string resource name.
     */
    private static String camelToUpperSnake(String str) {
        // An underscore goes before each later uppercase letter, e.g. "PlaySong" gives
        // "PLAY_SONG". The first character is kept as is, so "playSong" gives "pLAY_SONG".
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            if (!Character.isUpperCase(ch) && i != 0) {
                ch = Character.toUpperCase(ch);
            } else if (i != 0) {
                buf.append('_');
            }
            buf.append(ch);
        }
        return buf.toString();
    }

    public static String getLocalizedString(String resString, Context context) {
        String result = null;
        try {
            Log.v("ASTROPLAYER", "ResStrings: " + resString
                    + " "
                    + context.getResources().getIdentifier(camelToUpperSnake(resString), "string", context.getPackageName()));
            // getIdentifier returns 0 when no string matches, and getString(0) throws
            // NotFoundException, so the method returns null.
            result = context.getString(context.getResources().getIdentifier(camelToUpperSnake(resString),
                    "string", context.getPackageName()));
        } catch (Resources.NotFoundException e) {
            // do nothing....
        }
        return result;
    }

    /**
     * Performs the action.
     * 
     * @param context
     *            the context from which the calling intent comes.
     * @param params
     *            any number of params (Required Objects) that are used by the action class
     */
    public abstract void perform(Context context, Object... params);
}
