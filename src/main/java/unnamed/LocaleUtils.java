/*
 * Keeps the supported languages as a code-to-name map, the reverse name-to-code map and an ordered
 * list of names. It applies the language stored in Options to the JVM default locale and to the
 * app resources. updateLocaleIfNeeded compares the stored display name with the name for the
 * configuration's current language and replaces a stored name that nameToCode does not know. It
 * then calls setLocale and passes the code to PlayerServiceClient when that is connected.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

import com.gardatro.components.options.Options;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocaleUtils {
	
	/**
	 * Keys are the codes handed to new Locale, and values are the names stored in
	 * Options.language. Each pair needs a swapped twin in nameToCode, or updateLocaleIfNeeded
	 * cannot turn that name back into a code.
	 */
	public final static HashMap<String, String> codeToName = new HashMap<String, String>();
	public final static HashMap<String, String> nameToCode; 
	
	/**
	 * Same names as the maps, but in a fixed order, which the HashMaps do not keep.
	 */
	public final static ArrayList<String> languageNames;

	static {
		codeToName.put("cn", "\u4e2d\u56fd\u7684 (partial)");
		codeToName.put("nl", "Nederlandse (partial)");
		codeToName.put("en", "English");
		codeToName.put("de", "Deutsch (partial)");
		codeToName.put("it", "Italiano (partial)");
		codeToName.put("pl", "Polski (partial)");
		codeToName.put("ru", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
		codeToName.put("es", "Espa\u00f1ol (partial)");
		codeToName.put("se", "Svenska (partial)");
		codeToName.put("zh", "\u4e2d\u570b\u50b3\u7d71 (partial)");
		codeToName.put("uk", "\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439");
		codeToName.put("be", "\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0456 (partial)");
		codeToName.put("fr", "Fran\u00e7ais (partial)");
		codeToName.put("ja", "\u65e5\u672c\u306e (partial)");

		nameToCode = new HashMap<String, String>();
		
		nameToCode.put("\u4e2d\u56fd\u7684 (partial)", "cn");
		nameToCode.put("Nederlandse (partial)", "nl");
		nameToCode.put("English", "en");
		nameToCode.put("Deutsch (partial)", "de");
		nameToCode.put("Italiano (partial)", "it");
		nameToCode.put("Polski (partial)", "pl");
		nameToCode.put("\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "ru");
		nameToCode.put("Espa\u00f1ol (partial)", "es");
		nameToCode.put("Svenska (partial)", "se");
		nameToCode.put("\u4e2d\u570b\u50b3\u7d71 (partial)", "zh");
		nameToCode.put("\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439", "uk");
		nameToCode.put("\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0456 (partial)", "be");
		nameToCode.put("Fran\u00e7ais (partial)", "fr");
		nameToCode.put("\u65e5\u672c\u306e (partial)", "ja");
		
		languageNames = new ArrayList<String>();
		
		languageNames.add("\u0411\u0435\u043b\u0430\u0440\u0443\u0441\u043a\u0456 (partial)");
		languageNames.add("\u4e2d\u56fd\u7684 (partial)");
		languageNames.add("Nederlandse (partial)");
		languageNames.add("English");
		languageNames.add("Fran\u00e7ais (partial)");
		languageNames.add("Deutsch (partial)");
		languageNames.add("Italiano (partial)");
		languageNames.add("\u65e5\u672c\u306e (partial)");
		languageNames.add("Polski (partial)");
		languageNames.add("\u0420\u0443\u0441\u0441\u043a\u0438\u0439");
		languageNames.add("Espa\u00f1ol (partial)");
		languageNames.add("Svenska (partial)");
		languageNames.add("\u4e2d\u570b\u50b3\u7d71 (partial)");
		languageNames.add("\u0423\u043a\u0440\u0430\u0457\u043d\u0441\u044c\u043a\u0438\u0439");
	}
	
	/**
	 * Update locale if changed.
	 * 
	 * @param context
	 * @param configuration
	 */
	public static void updateLocaleIfNeeded(Context context, Configuration configuration) {
		try {
			// Options.language holds a display name, not a code. A device language with no entry
			// makes get return null, which never matches, so the chosen language is applied.
			if (Options.language == null || !Options.language.equals(codeToName.get(configuration.locale.getLanguage()))) {
					
				// A null or unknown name is replaced by the "ru" name when the default locale's
				// language is "ru", and by the "en" name otherwise, so the later nameToCode
				// lookups find a code. HashMap returns null for a null key.
				if (nameToCode.get(Options.language) == null) {
					String ll = Locale.getDefault().getLanguage();
					if (ll != null && ll.toLowerCase().equals("ru")) {
						Options.language = codeToName.get("ru");
					} else {
						Options.language = codeToName.get("en");
					}
				}
				
				// Example: with the stored name "English" and a device reporting "fr",
				// codeToName.get("fr") gives a different name, so this applies "en".
				LocaleUtils.setLocale(context, nameToCode.get(Options.language));
					
				// update player service 
				if (PlayerServiceClient.isServiceConnected()) {
				    PlayerServiceClient.setLanguage(nameToCode.get(Options.language));
				}
			}
		} catch (Exception e) {
			// Failures are only logged as a warning, so this method never throws.
			Log.w("ASTROPLAYER", "Nothing critical: setUpLocaleFromOptionsIfNeeded failed", e);
		}
	}
	
	/**
	 * Set the locale.
	 * 
	 * @param context
	 * @param lang
	 */
	public static void setLocale(Context context, String lang) {
		// The new Configuration carries nothing but the locale, and null display metrics are
		// passed along with it.
		Locale locale = new Locale(lang);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
	    context.getResources().updateConfiguration(config, null);
	}
	
	/**
	 * Return available locales.
	 * 
	 * @return
	 */
	public static List<Locale> getAvailableLocales() {
		List<Locale> locales = new ArrayList<Locale>();
		// HashMap iteration has no defined order, so the locales come back in no particular order.
		for (Map.Entry<String,String> entry1 : codeToName.entrySet()) {
			if (entry1.getKey() != null) {
				locales.add(new Locale(entry1.getKey()));
			}
		}
		return locales;
	}
}
