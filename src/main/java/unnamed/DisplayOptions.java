/*
 * Builds fixed option lists: text encodings, image sample sizes, rating display modes, custom
 * cover modes, rotation periods and three families of font sizes. Every map is a LinkedHashMap, so
 * iterating it returns entries in the order they are put here. Labels from string resources are
 * resolved once, through the Context given to the constructor. They keep the locale of that moment
 * and do not follow later locale changes.
 */
package unnamed;

import android.content.Context;

import com.astroplayerdarfm.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class DisplayOptions {
    /**
     * Keyed by the stored mode code, with the localized label as value. This is the reverse of
     * ratingModes.
     */
    public Map<String, String> customCoverModes;
    /**
     * Maps a display label to a charset name. Only this field is filled at declaration; all others
     * are set in the constructor. Several labels share one charset name: both "Western
     * (ISO-8859-15)" and "Celtic (ISO-8859-15)" give "ISO-8859-15". A lookup by value therefore
     * finds the first of them in insertion order.
     */
    public Map<String, String> encodings = new LinkedHashMap();
    /**
     * Keyed by size number as a string ("12", "14", "20"), with the shared small, medium and big
     * labels as values.
     */
    public Map<String, String> lyricSizes;
    /**
     * Keyed by the localized label, with the stored code ("editable", "indicator", "none") as
     * value.
     */
    public Map<String, String> ratingModes;
    /**
     * Eight sizes from "300" to "1000" in steps of 100, stored as strings.
     */
    public String[] sampleSizes;
    /**
     * Keyed by the number of days as a string ("2", "7", "30"), with a localized label as value.
     */
    public Map<String, String> rotationDays;
    public Map<String, String> textSizes;
    public Map<String, String> titleSizes;

    /**
     * Needs the Context only to resolve string resources; the encodings and sample sizes do not
     * depend on it.
     */
    public DisplayOptions(Context context) {
        // The "Default" entry maps to an empty string rather than a charset name.
        this.encodings.put("Default", "");
        this.encodings.put("Western (cp-1252)", "Windows-1252");
        this.encodings.put("Western (ISO-8859-1)", "ISO-8859-1");
        this.encodings.put("Western (ISO-8859-15)", "ISO-8859-15");
        this.encodings.put("Western (MavRoman)", "MacRoman");
        this.encodings.put("Western (IBM-850)", "IBM-850");
        this.encodings.put("Celtic (ISO-8859-15)", "ISO-8859-15");
        this.encodings.put("Greek (ISO-8859-7)", "ISO-8859-7");
        this.encodings.put("Greek (MacGreek)", "MacGreek");
        this.encodings.put("Greek (Windows-1253)", "Windows-1253");
        this.encodings.put("Icelandic (MacIcelandic)", "MacIcelandic");
        this.encodings.put("Nordic (ISO-8859-10)", "ISO-8859-10");
        this.encodings.put("South European (ISO-8859-3)", "ISO-8859-3");
        this.encodings.put("Baltic (ISO-8859-4)", "ISO-8859-4");
        this.encodings.put("Baltic (ISO-8859-13)", "ISO-8859-13");
        this.encodings.put("Baltic (Windows-1257)", "Windows-1257");
        this.encodings.put("Central European (IBM-852)", "IBM-852");
        this.encodings.put("Central European (ISO-8859-2)", "ISO-8859-2");
        this.encodings.put("Central European (MacCE)", "MacCE");
        this.encodings.put("Central European (Windows-1250)", "Windows-1250");
        this.encodings.put("Croatian (MacCroatian)", "MacCroatian");
        this.encodings.put("Cyrillic (Windows-1251)", "Windows-1251");
        this.encodings.put("Cyrillic (IBM-855)", "IBM-855");
        this.encodings.put("Cyrillic (ISO-8859-5)", "ISO-8859-5");
        this.encodings.put("Cyrillic (ISO-IR-111)", "ISO-IR-111");
        this.encodings.put("Cyrillic (KOI8-R)", "KOI8-R");
        this.encodings.put("Cyrillic (MacCyrillic)", "MacCyrillic");
        this.encodings.put("Cyrillic (cp-866)", "cp-866");
        this.encodings.put("Cyrillic (KOI8-U)", "KOI8-U");
        this.encodings.put("Romanian (ISO-8859-16)", "ISO-8859-16");
        this.encodings.put("Romanian (MacRomanian)", "MacRomanian");
        this.encodings.put("Chinese Simplified (GB2312)", "GB2312");
        this.encodings.put("Chinese Simplified (GBK)", "GBK");
        this.encodings.put("Chinese Simplified (GB18030)", "GB18030");
        this.encodings.put("Chinese Simplified (HZ)", "HZ");
        this.encodings.put("Chinese Simplified (ISO-2022-CN)", "ISO-2022-CN");
        this.encodings.put("Chinese Traditional (Big5)", "Big5");
        this.encodings.put("Chinese Traditional (Big5-HKSCS)", "Big5-HKSCS");
        this.encodings.put("Chinese Traditional (EUC-TW)", "EUC-TW");
        this.encodings.put("Japanese (ISO-2022-JP)", "ISO-2022-JP");
        this.encodings.put("Japanese (SHIFT-JIS)", "SHIFT-JIS");
        this.encodings.put("Japanese (EUC-JP)", "EUC-JP");
        this.encodings.put("Korean( EUC-KR)", "EUC-KR");
        this.encodings.put("Korean (MS949)", "MS949");
        this.encodings.put("Korean (UHC)", "UHC");
        this.encodings.put("Korean (JOHAB)", "JOHAB");
        this.encodings.put("Korean (ISO-2022-KR)", "ISO-2022-KR");
        this.encodings.put("Armenian (ARMSCII-8)", "ARMSCII-8");
        this.encodings.put("Georgia (GEOSTD8)", "GEOSTD8");
        this.encodings.put("THAI (TIS-620)", "TIS-620");
        this.encodings.put("THAI (ISO-8859-11)", "ISO-8859-11");
        this.encodings.put("THAI (Windows-874)", "Windows-874");
        this.encodings.put("Turkish (Windows-1254)", "Windows-1254");
        this.encodings.put("Turkish (IBM-857)", "IBM-857");
        this.encodings.put("Turkish (MacTurkish)", "MacTurkish");
        this.encodings.put("Turkish (ISO-8859-9)", "ISO-8859-9");
        this.encodings.put("Vietnamese (TCVN)", "TCVN");
        this.encodings.put("Vietnamese (VISCII)", "VISCII");
        this.encodings.put("Vietnamese (VPS)", "VPS");
        this.encodings.put("Vietnamese (Windows-1258)", "Windows-1258");
        this.encodings.put("Hindi (MacHindi)", "MacHindi");
        this.encodings.put("Gujarati (MacGujarati)", "MacGujarati");
        this.encodings.put("Gurmukhi (MacHindi)", "MacHindi");
        this.encodings.put("Arabic (cp-1256)", "Windows-1256");
        this.encodings.put("Arabic (ISO-8859-6)", "ISO-8859-6");
        this.encodings.put("Arabic (IBM-864)", "IBM-864");
        this.encodings.put("Hebrew (ISO-8859-8-I)", "ISO-8859-8-I");
        this.encodings.put("Hebrew (Windows-1255)", "Windows-1255");
        this.encodings.put("Hebrew Visual (ISO-8859-8)", "ISO-8859-8");
        this.encodings.put("Hebrew (IBM-862)", "IBM-862");
        this.encodings.put("Hebrew (MacHebrew)", "MacHebrew");
        this.sampleSizes = new String[8];
        for (int i = 0; i < this.sampleSizes.length; i++) {
            // Value is i * 100 + 300, so i = 0 gives "300" and i = 7 gives "1000".
            this.sampleSizes[i] = Integer.toString((i * 100) + 300);
        }
        this.ratingModes = new LinkedHashMap();
        // Labels are the keys here, so two resources with the same text would collapse into one
        // entry.
        this.ratingModes.put(context.getString(R.string.RATING_SHOW_EDITABLE), "editable");
        this.ratingModes.put(context.getString(R.string.RATING_SHOW_INDICATOR), "indicator");
        this.ratingModes.put(context.getString(R.string.RATING_SHOW_NONE), "none");
        this.customCoverModes = new LinkedHashMap();
        // Unlike ratingModes, the code is the key and the label the value.
        this.customCoverModes.put("no_custom", context.getString(R.string.CUSTOM_COVER_SETTING_DO_NOT_USE));
        this.customCoverModes.put("custom_nocover", context.getString(R.string.CUSTOM_COVER_SETTING_IF_NO_COVER_ART));
        this.customCoverModes.put("custom_all", context.getString(R.string.CUSTOM_COVER_SETTING_ALWAYS_USE));
        this.rotationDays = new LinkedHashMap();
        this.rotationDays.put(Integer.toString(2), context.getString(R.string.TWO_DAY_ROTATION));
        this.rotationDays.put(Integer.toString(7), context.getString(R.string.WEEKLY_ROTATION));
        this.rotationDays.put(Integer.toString(30), context.getString(R.string.MONTHLY_ROTATION));
        this.textSizes = new LinkedHashMap();
        // The same three labels are reused by textSizes, titleSizes and lyricSizes; only the
        // numeric keys differ. In each map the keys grow from small to big.
        this.textSizes.put(Integer.toString(14), context.getString(R.string.FONT_SIZE_SMALL));
        this.textSizes.put(Integer.toString(18), context.getString(R.string.FONT_SIZE_MEDIUM));
        this.textSizes.put(Integer.toString(26), context.getString(R.string.FONT_SIZE_BIG));
        this.titleSizes = new LinkedHashMap();
        // Title sizes sit above text sizes: the small title size equals the big text size (26).
        this.titleSizes.put(Integer.toString(26), context.getString(R.string.FONT_SIZE_SMALL));
        this.titleSizes.put(Integer.toString(34), context.getString(R.string.FONT_SIZE_MEDIUM));
        this.titleSizes.put(Integer.toString(42), context.getString(R.string.FONT_SIZE_BIG));
        this.lyricSizes = new LinkedHashMap();
        // Lyric sizes are the smallest family; the medium lyric size equals the small text size
        // (14).
        this.lyricSizes.put(Integer.toString(12), context.getString(R.string.FONT_SIZE_SMALL));
        this.lyricSizes.put(Integer.toString(14), context.getString(R.string.FONT_SIZE_MEDIUM));
        this.lyricSizes.put(Integer.toString(20), context.getString(R.string.FONT_SIZE_BIG));
    }
}
