package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps a country (ISO 3166 two-letter code) to the legacy charset its old tags are usually
 * written in. The charset names are values of DisplayOptions.encodings. Countries whose tags are
 * plain Latin-1 are not supported, so they keep the system charset.
 */
public class CharsetResolver {

	private static final Map<String, String> countryCharsets = new HashMap<String, String>();

	static {
		put("Windows-1251", "RU", "UA", "BY", "BG", "KZ", "KG", "TJ", "UZ", "MN", "RS", "MK");
		put("Windows-1250", "PL", "CZ", "SK", "HU", "SI", "HR", "BA", "RO", "AL");
		put("Windows-1253", "GR", "CY");
		put("Windows-1254", "TR", "AZ");
		put("Windows-1255", "IL");
		put("Windows-1256", "SA", "EG", "AE", "IQ", "IR", "JO", "KW", "LB", "LY", "MA", "DZ", "TN", "SY", "QA",
				"BH", "OM", "YE");
		put("Windows-1257", "LT", "LV", "EE");
		put("Windows-1258", "VN");
		put("Windows-874", "TH");
		put("GBK", "CN");
		put("Big5", "TW", "HK");
		put("SHIFT-JIS", "JP");
		put("EUC-KR", "KR");
	}

	private static void put(String charset, String... countries) {
		for (String country : countries) {
			countryCharsets.put(country, charset);
		}
	}

	public boolean isCountrySupported(String country) {
		return country != null && countryCharsets.containsKey(country.toUpperCase());
	}

	/**
	 * @return the charset name, or null for a country that is not supported
	 */
	public String getCharsetForCountry(String country) {
		return country == null ? null : countryCharsets.get(country.toUpperCase());
	}
}
