/*
 * Keeps the static fields of Options in step with a properties file, matching each property key to
 * the field of the same name through reflection. Loading reads the file if it exists, writes
 * matching values into the fields and registers actions. Saving reads the fields back into a fresh
 * Properties, writes it, broadcasts a change and reloads player options. One lock guards loading
 * and saving, and the loaded flag decides whether a save writes the file or loads it first. The
 * remaining helpers treat String options as space-separated lists of key-action tokens.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Properties;

/**
 * Loads and saves the static fields of class Options through reflection.
 * Also this class contains additional methods, which are needed for manipulating with options.
 */
public class OptionsStore
{
    /**
     * Set only in loadSettings; ensureLoaded reads it once outside the lock as a fast path and
     * again inside.
     */
    public static boolean loaded;
    /**
     * Built once from every declared field of Options, keyed by name, so applySettings skips
     * property keys with no matching field.
     */
    private static HashMap<String, Field> optionFields = new HashMap<String, Field>();
    private static Properties settings;
    private static final Object lock = new Object();

    static
    {
        for (Field field : Options.class.getDeclaredFields())
            optionFields.put(field.getName(), field);
    }

    public static void ensureLoaded()
    {
        if (!loaded)
            synchronized (lock)
            {
                // The check under the lock stops two threads that both saw false from loading
                // twice.
                if (!loaded)
                    loadSettings();
            }
    }

    public static void loadSettings()
    {
        synchronized (lock)
        {
            // Without a file the fields keep their defaults, yet loaded still becomes true and
            // actions are still registered.
            if (new File(AppConfig.propertiesFile).exists())
            {
                settings = FileUtils2.loadProperties(AppConfig.propertiesFile);
                applySettings();
            }
            loaded = true;
            ActionProcessor.registerAllActions();
        }
    }

    public static void saveSettings(Context context)
    {
        synchronized (lock)
        {
            // Before anything is loaded, a save loads the file instead of writing the current
            // fields, then calls onStart on the active screen, if there is one, so it picks up the
            // values.
            if (loaded)
            {
                collectSettings();
                FileUtils2.saveProperties(AppConfig.propertiesFile, settings);
            }
            else
            {
                loadSettings();
                BaseController activity = MainActivity.getActiveScreen();
                if (activity != null)
                    activity.onStart();
            }
            if (context != null)
                context.sendBroadcast(new Intent("astro.player.options.changed"));
            else
                Log.e("ASTROPLAYER", "Context is null! ", new RuntimeException("Context is null! "));
            // Runs in both branches, after the broadcast.
            PlayerServiceClient.reloadOptions();
        }
    }

    public static void saveSettingsInBackground(final Context c)
    {
        // The lock is held only while the thread starts; saveSettings takes it again inside the
        // thread.
        synchronized (lock)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    saveSettings(c);
                }
            }).start();
        }
    }

    public static void loadSettingsInBackground()
    {
        synchronized (lock)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    loadSettings();
                }
            }).start();
        }
    }

    public static void applySettings()
    {
        // Only keys naming an Options field are applied; a value that does not parse for a numeric
        // field throws NumberFormatException, which setFieldValue does not catch.
        for (Object keyObject : settings.keySet())
        {
            String key = keyObject.toString();
            Field field = optionFields.get(key);
            if (field != null)
            {
                setFieldValue(field, settings.get(key).toString());
            }
        }
    }

    private static void collectSettings()
    {
        // A new Properties each time, so keys whose values are not collected now are dropped from
        // the saved file.
        settings = new Properties();
        for (Field field : Options.class.getDeclaredFields())
        {
            String key = field.getName();
            if (key != null)
            {
                String value = fieldToString(field);
                if (value != null)
                    settings.put(key, value);
            }
        }
    }

    public static String fieldToString(Field field)
    {
        try
        {
            Class<?> type = field.getType();

            // Only String, boolean, int, float and long are converted, and other types or access
            // failures give an empty string. A String field holding null returns null, which the
            // callers skip.
            if (type == String.class)
                return (String) field.get(Options.class);
            else if (type == boolean.class)
                return Boolean.toString(field.getBoolean(Options.class));
            else if (type == int.class)
                return Integer.toString(field.getInt(Options.class));
            else if (type == float.class)
                return Float.toString(field.getFloat(Options.class));
            else if (type == long.class)
                return Long.toString(field.getLong(Options.class));

        }
        catch (IllegalAccessException e)
        {
            ExceptionLogger.logException(e);
        }
        return "";
    }

    public static void setFieldValue(Field f, String value)
    {
        try
        {
            // Null becomes empty text: a String option is cleared and a boolean becomes false,
            // while the numeric parses of empty text throw NumberFormatException.
            if (value == null)
                value = "";

            Class<?> type = f.getType();

            if (type == boolean.class)
                f.setBoolean(Options.class, Boolean.parseBoolean(value));
            else if (type == int.class)
                f.setInt(Options.class, Integer.parseInt(value));
            else if (type == float.class)
                f.setFloat(Options.class, Float.parseFloat(value));
            else if (type == long.class)
                f.setLong(Options.class, Long.parseLong(value));
            else
                // any other type is treated as a String
                f.set(Options.class, value);
        }
        catch (IllegalAccessException e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public static void removeOption(KeyActions.KeyAction key, String restOfName)
    {
        try
        {
            // For every field, the text is split on single spaces, tokens equal to the key name
            // plus restOfName are dropped, and the rest are written back joined by spaces.
            // Example: with text "A1 B1", key B and suffix 1, the field becomes "A1". Non-String
            // fields are written back with their own text.
            for (Field field : Options.class.getDeclaredFields())
            {
                String name = field.getName();
                if (name == null)
                    continue;

                String optionValue = fieldToString(field);
                if (optionValue == null)
                    continue;

                String[] options = optionValue.split(" ");
                StringBuilder result = new StringBuilder();
                for (String option : options)
                {
                    if (option.equals(key.name() + restOfName))
                        continue;
                    result.append(option).append(" ");
                }

                setFieldValue(field, result.toString().trim());
            }
        }
        catch (Exception e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public static void addOption(String enumName, KeyActions.KeyAction key, String restOfName)
    {
        try
        {
            // The field name is enumName passed through StringUtils.decapitalize; getField finds
            // public fields only, and a missing field is logged and ignored.
            Field field2 = Options.class.getField(StringUtils.decapitalize(enumName));
            String optionValue = (String) field2.get(field2);
            String [] options = optionValue.split(" ");
            // An existing token returns early, so the same key is not added twice; otherwise it is
            // appended after a space.
            for (String option : options)
                if (option.equals(key.name() + restOfName))
                    return;
            setFieldValue(field2, optionValue + " " + key.name() + restOfName);
        }
        catch (Exception e)
        {
            ExceptionLogger.logException(e);
        }
    }

    public static String[] getOptionValues(String enumName) throws IllegalAccessException, NoSuchFieldException
    {
        Field field2 = Options.class.getField(StringUtils.decapitalize(enumName));
        String optionValue = (String) field2.get(field2);
        // Trimming avoids a leading empty entry, but an empty value still yields one empty string.
        String [] options = optionValue.trim().split(" ");
        return options;
    }
}
