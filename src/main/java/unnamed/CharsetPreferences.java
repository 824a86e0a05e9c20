/*
 * Builds a preference tree for text encodings: a root screen holding three title-only entries
 * (selected encoding, default UTF-8, locale), followed by one sub-screen per group name that lists
 * that group's charset labels. The constructor builds every Preference first and attaches them
 * second, so the public fields are complete once it returns. The entries get only titles and a
 * layout; the shown code sets no keys, values or click handling on them.
 */
package unnamed;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.gardatro.components.options.Options;
import com.astroplayerdarfm.R;

import java.util.ArrayList;

public class CharsetPreferences {

    public PreferenceScreen rootScreen;

    public Preference selectedPref;

    public Preference defaultPref;

    public Preference localePref;

    /**
     * Parallel to groupedPrefs and groupNames: index i of each belongs to the same group.
     */
    public ArrayList<PreferenceScreen> groupScreens;

    public ArrayList<ArrayList<Preference>> groupedPrefs;

    /**
     * Row i of charsetNames lists the charsets of group i, so both arrays need the same length; a
     * group name with no matching row makes createPreferences throw
     * ArrayIndexOutOfBoundsException.
     */
    private String[] groupNames = {"West European", "East European", "East Asian", "SE & SW Asian", "Middle Eastern"};

    private String[][] charsetNames = {{"Western (cp-1252)", "Western (ISO-8859-1)", "Western (ISO-8859-15)", "Western (MavRoman)",
        "Western (IBM-850)", "Celtic (ISO-8859-15)", "Greek (ISO-8859-7)", "Greek (MacGreek)",
        "Greek (Windows-1253)", "Icelandic (MacIcelandic)", "Nordic (ISO-8859-10)", "South European (ISO-8859-3)"},
        {"Baltic (ISO-8859-4)", "Baltic (ISO-8859-13)", "Baltic (Windows-1257)", "Central European (IBM-852)",
            "Central European (ISO-8859-2)", "Central European (MacCE)", "Central European (Windows-1250)",
            "Croatian (MacCroatian)", "Cyrillic (Windows-1251)", "Cyrillic (IBM-855)", "Cyrillic (ISO-8859-5)",
            "Cyrillic (ISO-IR-111)", "Cyrillic (KOI8-R)", "Cyrillic (MacCyrillic)", "Cyrillic (cp-866)",
            "Cyrillic (KOI8-U)", "Romanian (ISO-8859-16)", "Romanian (MacRomanian)"},
        {"Chinese Simplified (GBK)", "Chinese Simplified (GB18030)", "Chinese Simplified (HZ)",
            "Chinese Simplified (ISO-2022-CN)", "Chinese Simplified (GB2312)", "Chinese Simplified (GB2312)",
            "Chinese Traditional (Big5)", "Chinese Traditional (Big5-HKSCS)", "Chinese Traditional (EUC-TW)",
            "Japanese (ISO-2022-JP)", "Japanese (SHIFT-JIS)", "Japanese (EUC-JP)", "Korean( EUC-KR)", "Korean (MS949)",
            "Korean (UHC)", "Korean (JOHAB)", "Korean (ISO-2022-KR)"},
        {"Armenian (ARMSCII-8)", "Georgia (GEOSTD8)", "THAI (TIS-620)", "THAI (ISO-8859-11)", "THAI (Windows-874)",
            "Turkish (Windows-1254)", "Turkish (IBM-857)", "Turkish (MacTurkish)", "Turkish (ISO-8859-9)",
            "Vietnamese (TCVN)", "Vietnamese (VISCII)", "Vietnamese (VPS)", "Vietnamese (Windows-1258)",
            "Hindi (MacHindi)", "Gujarati (MacGujarati)", "Gurmukhi (MacHindi)"},
        {"Arabic (cp-1256)", "Arabic (ISO-8859-6)", "Arabic (IBM-864)", "Hebrew (ISO-8859-8-I)",
            "Hebrew (Windows-1255)", "Hebrew Visual (ISO-8859-8)", "Hebrew (IBM-862)", "Hebrew (MacHebrew)"}};
    
    public Context context;

    private PreferenceManager preferenceManager;

    private String locale;

    public CharsetPreferences(PreferenceManager preferenceManager, Context context, String locale) {
        // Created here because createPreferences appends to it, while groupedPrefs is created
        // inside createPreferences.
        this.groupScreens = new ArrayList<PreferenceScreen>();
        this.context = context;
        this.preferenceManager = preferenceManager;
        this.locale = locale;
        // Order matters: addPreferences reads rootScreen and every list that createPreferences
        // fills.
        createPreferences();
        addPreferences();
    }

    private void addPreferences() {
        // The three info entries come first, then the group screens in groupNames order.
        rootScreen.addPreference(selectedPref);
        rootScreen.addPreference(defaultPref);
        rootScreen.addPreference(localePref);
        
        for (int i = 0; i < groupScreens.size(); i++) {
            PreferenceScreen ps = groupScreens.get(i);
            
            for (Preference pref : groupedPrefs.get(i)) {
                ps.addPreference(pref);
            }
            
            rootScreen.addPreference(ps);
        }
    }

    private void createPreferences() {
        rootScreen = preferenceManager.createPreferenceScreen(context);
        
        selectedPref = new Preference(context);
        selectedPref.setLayoutResource(R.layout.preference);
        // Computed once at construction; a later change to the Options encoding fields does not
        // update this title.
        selectedPref.setTitle(("Selected: " + getSelectedEncoding()));
        
        defaultPref = new Preference(context);
        defaultPref.setLayoutResource(R.layout.preference);
        defaultPref.setTitle("Default: UTF-8");
        
        localePref = new Preference(context);
        localePref.setLayoutResource(R.layout.preference);
        localePref.setTitle("Locale: " + locale);
        
        groupedPrefs = new ArrayList<ArrayList<Preference>>();
        
        for (int i = 0; i < groupNames.length; i++) {
            PreferenceScreen ps = preferenceManager.createPreferenceScreen(context);
            ps.setLayoutResource(R.layout.preference);
            ps.setTitle(groupNames[i]);
            groupScreens.add(ps);
            
            ArrayList<Preference> prefs = new ArrayList<Preference>();
            
            for (String str : charsetNames[i]) {
                Preference pref = new Preference(context);
                pref.setLayoutResource(R.layout.preference);
                pref.setTitle(str);
                prefs.add(pref);
            }
            
            groupedPrefs.add(prefs);
        }
    }

    /**
     * Returns UTF-8 when the system-encoding flag is set, otherwise the user's chosen encoding,
     * e.g. useSystemCharsetEncoding false and userCharsetEncoding "KOI8-R" gives "KOI8-R".
     */
    public String getSelectedEncoding() {
        return Options.useSystemCharsetEncoding ? "UTF-8" : Options.userCharsetEncoding;
    }
}
