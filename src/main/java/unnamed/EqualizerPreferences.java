/*
 * Builds the equalizer settings screen from a list for choosing the equalizer engine, a list for
 * the number of bounds and a stereo-to-mono checkbox; only some of them are added to the screen,
 * depending on Options.
 */
package unnamed;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.Strings;
import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

public class EqualizerPreferences {

    public PreferenceScreen equalizerScreen;

    public ListPreference equalizerPref;

    public ListPreference boundsPref;

    public CheckBoxPreference stereoPref;
    
    PreferenceManager preferenceManager;
    
    Context context;

    public EqualizerPreferences(PreferenceManager preferenceManager, Context context) {
        this.context = context;
        this.preferenceManager = preferenceManager;
        initPreferences();
    }

    private void initPreferences() {
        equalizerPref = new StyledListPreference(context);
        equalizerPref.setLayoutResource(R.layout.preference);
        equalizerPref.setTitle(R.string.EQUALIZER_SELECT);
        
        String[] equalizerValues = new String[]{"android", "mpg123"};
        String[] equalizerLabels = new String[]{context.getString(R.string.EQUALIZER_ANDROID), context.getString(R.string.EQUALIZER_MPG123)};
        
        // Values and labels match by index: "android" shows EQUALIZER_ANDROID and "mpg123" shows
        // EQUALIZER_MPG123.
        equalizerPref.setEntryValues(equalizerValues);
        equalizerPref.setEntries(equalizerLabels);
        
        boundsPref = new StyledListPreference(context);
        boundsPref.setLayoutResource(R.layout.preference);
        boundsPref.setTitle(Strings.getResource(context.getString(R.string.SELECT_NUMBER_OF_BOUNDS)));
        
        String[] bounds = new String[]{"5", "10", "18"};
        
        // The same strings serve as both the stored values and the shown labels.
        boundsPref.setEntryValues(bounds);
        boundsPref.setEntries(bounds);
        
        stereoPref = new CheckBoxPreference(context);
        stereoPref.setLayoutResource(R.layout.preference);
        stereoPref.setTitle(Strings.getResource(context.getString(R.string.STEREO_TO_MONO)));
        
        equalizerScreen = preferenceManager.createPreferenceScreen(context);
        
        // Decided once here: with experimental player mode off the screen stays empty, and the
        // bounds list is added only when equalizerMode is exactly "android"; later option changes
        // do not alter the screen.
        if (Options.useExperimentalPlayerMode) {
            equalizerScreen.addPreference(equalizerPref);
            equalizerScreen.addPreference(stereoPref);
            
            if (Options.equalizerMode.equals("android")) {
                equalizerScreen.addPreference(boundsPref);
            }
        }
    }
}
