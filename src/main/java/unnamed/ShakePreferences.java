/*
 * Builds the shake settings screen in code: an on/off checkbox, an action list and a nested
 * sensitivity screen. The constructor creates all four preference objects, then adds the three
 * entries to rootScreen in that order. They are public fields, so callers can attach keys, entries
 * or click handling afterwards.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.astroplayerdarfm.R;

public class ShakePreferences
{
    public PreferenceScreen rootScreen;
    public CheckBoxPreference activatePreference;
    public ListPreference actionPreference;
    public PreferenceScreen sensitivityPreference;

    private Context context;
    private PreferenceManager preferenceManager;

    public ShakePreferences(Context context, PreferenceManager preferenceManager)
    {
        this.context = context;
        this.preferenceManager = preferenceManager;
        init();
    }

    private void init()
    {
        createPreferences();
        addPreferencesToScreen();
    }

    private void createPreferences()
    {
        // rootScreen has to exist before addPreferencesToScreen adds to it, which is why init
        // creates first and adds second.
        rootScreen = preferenceManager.createPreferenceScreen(context);

        activatePreference = new CheckBoxPreference(context);
        activatePreference.setLayoutResource(R.layout.preference);
        activatePreference.setTitle(R.string.ACTIVATE_SHAKE);

        actionPreference = new ListPreference(context);
        actionPreference.setLayoutResource(R.layout.preference);
        actionPreference.setTitle(R.string.SETUP_SHAKE_ACTION);
        // This summary is set as an already resolved string, while the sensitivity summary below
        // passes a resource id.
        actionPreference.setSummary(context.getString(R.string.SETUP_SHAKE_ACTION_DESCRIPTION));

        // Sensitivity is a nested PreferenceScreen rather than a value preference. It stores no
        // value itself and acts as an entry that opens further content.
        sensitivityPreference = preferenceManager.createPreferenceScreen(context);
        sensitivityPreference.setLayoutResource(R.layout.preference);
        sensitivityPreference.setTitle(R.string.SHAKE_SENSITIVITY);
        sensitivityPreference.setSummary(R.string.SHAKE_SENSITIVITY_DESCRIPTION);

    }

    private void addPreferencesToScreen()
    {
        rootScreen.addPreference(activatePreference);
        rootScreen.addPreference(actionPreference);
        rootScreen.addPreference(sensitivityPreference);
    }

}
