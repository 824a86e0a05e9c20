/*
 * Loads a java.util.Properties set from a private app file named by a StoreKey label when the
 * store is built. It then serves and changes it in memory and writes it back only when save is
 * called.
 */
package unnamed;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Key/value properties kept in a private application file.
 */
public class PropertyStore {

	// NEVER DELETE ANY ITEM BELOW !!!
	public enum StoreKey {
	    TEST("TEST"),
	    UPDATE_SERVICE("UPDATE_SERVICE"),
		ASTRO_PLAYER_INITIALIZER("ASTRO_PLAYER_INITIALIZER"),
		FILE_LIST_FRAGMENT("FILE_LIST_FRAGMENT"),
		ASTRO_LICENSE_CHECKER("ASTRO_LICENSE_CHECKER"),
		PROGRAM_STATUS("PROGRAM_STATUS"),
		DARFM("DARFM");
	    
	    /**
	     * Used as the file name for both openFileInput and openFileOutput, so changing a label
	     * orphans data that is already stored.
	     */
	    String label;

		private StoreKey(String label) {
			this.label = label;
		}
	}
	
	private final Properties properties = new Properties();
	private final String fileName;
	private final Context context;

	/**
	 * Construct a property store.
	 * 
	 * @param context
	 * @param storeKey (declared above)
	 */
	public PropertyStore(Context context, StoreKey storeKey) {
		// A missing file just leaves the store empty; other read errors are logged and whatever
		// loaded is kept.
		this.context = context;
		this.fileName = storeKey.label;
		    
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(this.fileName);
			properties.load(fis);
		} catch (FileNotFoundException e) {
			// nothing stored yet
		} catch (IOException e) {
			ExceptionLogger.logException(e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					ExceptionLogger.logException(e);
				}
			}
		}
	}

	/**
	 * The second argument is the default returned when the key is absent.
	 */
	public String getProperty(String key, String value) {
		return properties.getProperty(key, value);
	}

	/**
	 * The change stays in memory until save.
	 */
	public void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public void save() {
		// An empty store writes nothing, so no file exists until some property has been set and
		// saved.
		if (!properties.isEmpty()) {
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE replaces the whole file with the current properties.
				fos = context.openFileOutput(this.fileName, Context.MODE_PRIVATE);
				properties.store(fos, null);
			} catch (FileNotFoundException e) {
				ExceptionLogger.logException(e);
			} catch (IOException e) {
				ExceptionLogger.logException(e);
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						ExceptionLogger.logException(e);
					}
				}
			}
		}
	}
}
