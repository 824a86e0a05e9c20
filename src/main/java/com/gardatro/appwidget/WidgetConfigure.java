/*
 * Lets the user choose which parts an app widget shows, and keeps those choices per widget id,
 * both in a properties file named from AppConfig.widgetPropertiesFile plus the id and in an
 * in-memory cache. onCreate reads the widget id from the launching intent and sets up the check
 * boxes. The save listener turns the boxes into a boolean array, writes it with saveOptions, asks
 * WidgetUpdater to build the widget and returns the id. The providers read the same array through
 * loadOptions and drop it through deleteOptions. The array layout is index 0 cover, 1 previous, 2
 * next, then 3 transparency in the DAR variant, or 3 bookmark and 4 transparency otherwise.
 */
package com.gardatro.appwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.gardatro.AstroPlayerActivity;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.IOException;
import java.util.Properties;
import java.util.WeakHashMap;

import unnamed.AppConfig;
import unnamed.ExceptionLogger;
import unnamed.FileUtils2;
import unnamed.WidgetUpdater;

public class WidgetConfigure extends AstroPlayerActivity {
    /**
     * Static and shared: onCreate sets it to the screen being created.
     */
    public static Context configContext = null;
    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries EXTRA_APPWIDGET_ID, and
     * onCreate finishes at once in that case.
     */
    int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    CheckBox coverCheck, previousCheck, nextCheck, bookmarkCheck, transparentCheck;

    /**
     * Shared empty marker that is cached for ids with no saved options; callers test for it by
     * identity (!=), not by content, so it must be this very instance.
     */
    static final boolean[] noOptions = new boolean[0];
    /**
     * Keyed by boxed widget id; as a WeakHashMap, an entry may be dropped once its Integer key is
     * no longer strongly held elsewhere, after which loadOptions rereads the file.
     */
    static final WeakHashMap<Integer, boolean[]> optionsCache = new WeakHashMap<Integer, boolean[]>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configContext = this;

        // Set before anything else so that backing out or finishing early reports cancel to the
        // widget host, which then does not add the widget; only the save listener replaces it with
        // RESULT_OK.
        setResult(RESULT_CANCELED);

        setContentView(R.layout.appwidget_configure);

        //get the widget id
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Without a valid id there is nothing to configure, so the screen closes with the cancel
        // result set above.
        if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            //bad ID. Exit here
            finish();
        } else {

            coverCheck = (CheckBox) findViewById(R.id.widget_check_cover);
            previousCheck = (CheckBox) findViewById(R.id.widget_check_previous_button);
            nextCheck = (CheckBox) findViewById(R.id.widget_check_next_button);
            bookmarkCheck = (CheckBox) findViewById(R.id.widget_check_bookmark_button);
            transparentCheck = (CheckBox)findViewById(R.id.widget_trans);

            //attach save button handle
            Button save = (Button) findViewById(R.id.save_button);
            save.setText(R.string.OK);
            save.setOnClickListener(saveListener);

            coverCheck.setText(R.string.ALBUM_ART);
            previousCheck.setText(R.string.PREVIOUS_TRACK_BUTTON);
            nextCheck.setText(R.string.NEXT_TRACK_BUTTON);
            bookmarkCheck.setText(R.string.ADD_BOOKMARK_BUTTON);
            transparentCheck.setText(R.string.WIDGET_TRANSPARENCY);

            //remove bookmark for DAR
            if (AppConfig.isDarVersion()) {
                // The box stays in the layout but hidden, and the save listener never reads it in
                // this variant.
                bookmarkCheck.setVisibility(View.GONE);
            }

            Log.d("ASTROPLAYER", "Creating widget, ID is: " + widgetId);

            AppWidgetManager awm = AppWidgetManager.getInstance(this);
            AppWidgetProviderInfo info = awm.getAppWidgetInfo(widgetId);

            //remove unneeded options from the vertical widget
            if (info != null && info.provider != null && info.provider.getClassName().equals(WidgetProviderVertical.class.getName())) {
                // Only for the vertical provider's widgets: cover and transparency are forced off
                // and the transparency box is hidden, so saving stores false for both.
                coverCheck.setChecked( false );
                transparentCheck.setChecked( false );
                transparentCheck.setVisibility(View.GONE);
            }





        }


    }

    View.OnClickListener saveListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //save options
            boolean[] options = AppConfig.isDarVersion() ? new boolean[4] : new boolean[5];

            // Indexes follow the layout that loadOptions and the providers expect; a non-DAR save
            // with cover, next and transparency ticked gives {true, false, true, false, true}.
            options[0] = coverCheck.isChecked();
            options[1] = previousCheck.isChecked();
            options[2] = nextCheck.isChecked();

            if (AppConfig.isDarVersion())
                options[3] = transparentCheck.isChecked();
            else {
                options[3] = bookmarkCheck.isChecked(); 
                options[4] = transparentCheck.isChecked();
            }

            // Saved first, so the array is cached under widgetId by the time the widget is built.
            saveOptions(options, widgetId);

            //build the widget
            WidgetUpdater.getInstance().initWidget(getApplicationContext(), widgetId);

            //return widget id
            Intent resultValue = new Intent();
            // The host expects the same widget id back in the OK result.
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_OK, resultValue);

            finish();
        }
    };

    /**
     * Creates the file if it is missing (a failure is only logged), caches the array, then writes
     * each flag as the text true or false under the keys cover, prev, next, then bookmark and
     * transp, or only transp in the DAR variant. The array must have at least 4 entries in DAR and
     * 5 otherwise.
     */
    static void saveOptions(boolean[] options, int id) {
        File f = new File(AppConfig.widgetPropertiesFile + id);
        if (!f.exists()) {
            try {
                //noinspection ResultOfMethodCallIgnored
                f.createNewFile();
            } catch (IOException e) {
                ExceptionLogger.logException(e);
            }
        }

        // Cached before the write, so readers see the new choices even if writing the file fails.
        optionsCache.put(id, options);

        Properties values = new Properties();

        values.put("cover", "" + options[0]);
        values.put("prev", "" + options[1]);
        values.put("next", "" + options[2]);

        if (AppConfig.isDarVersion())
            values.put("transp", "" + options[3]);
        else  {
            values.put("bookmark", "" + options[3]);
            values.put("transp", "" + options[4]);
        }
        FileUtils2.saveProperties(AppConfig.widgetPropertiesFile + id, values);

    }

    /**
     * Removes both the stored file and the cached entry for one widget; errors are logged, not
     * thrown.
     */
    static void deleteOptions(int id) {
        File f = new File(AppConfig.widgetPropertiesFile + id);
        try {
            f.delete();
            optionsCache.remove(id);
        } catch (Exception ex) {
            ExceptionLogger.logException(ex);
        }
    }

    /**
     * Returns the cached array when there is one, which may be the empty noOptions marker. On a
     * miss it loads the file: a null or empty result, or id 0, gives null, and noOptions is cached
     * only while external storage is mounted, so an unmounted card leads to a fresh read next
     * time. Otherwise each key goes through Boolean.parseBoolean, where a missing key reads as
     * false, and the result is cached. Any exception is logged rather than thrown.
     */
    static boolean[] loadOptions(int id) {
        boolean[] result = optionsCache.get(id);
        if (result == null) {
            try {
                Properties values = FileUtils2.loadProperties(AppConfig.widgetPropertiesFile + id);

                // Id 0 counts as having no options even if a file exists for it.
                if (values == null || values.isEmpty() || id == 0) {

                    if (FileUtils2.isExternalStorageMounted()) {
                        optionsCache.put(id, noOptions);
                    }

                } else {

                    result = AppConfig.isDarVersion() ? new boolean[4] : new boolean[5];

                    result[0] = Boolean.parseBoolean((String) values.get("cover"));
                    result[1] = Boolean.parseBoolean((String) values.get("prev"));
                    result[2] = Boolean.parseBoolean((String) values.get("next"));

                    if (AppConfig.isDarVersion())
                        result[3] = Boolean.parseBoolean((String) values.get("transp"));
                    else {
                        result[3] = Boolean.parseBoolean((String) values.get("bookmark"));
                        result[4] = Boolean.parseBoolean((String) values.get("transp"));
                    }

                    optionsCache.put(id, result);
                }


            } catch (Exception ex) {
                ExceptionLogger.logException(ex);
            }
        }
        return result;
    }
}
