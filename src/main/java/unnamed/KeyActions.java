/*
 * Turns key action names into display labels and reports which actions count as supported, which
 * is only keyShake.
 */
package unnamed;

public class KeyActions {
	public static enum KeyAction {
		keyShake,
		keyHeadset,
		keyBluetoothPlayPause,
		keyBluetoothNext,
		keyBluetoothPrevious
	};	
	private static final int keyPrefixLength = "key".length();
	private static KeyAction supportedKeys[] = new KeyAction[] {KeyAction.keyShake};
	public static String getKeyLabel(String rawLabel) {
		String label = "";
		
		// Names starting with key lose those three letters, so keyBluetoothNext becomes
		// BluetoothNext; other names go to ButtonNames.stripButtonPrefix.
		if  (rawLabel.startsWith("key"))
			label = rawLabel.substring(keyPrefixLength);
		else
			label = ButtonNames.stripButtonPrefix(rawLabel);
			
		return label;
	}
	public static boolean isSupported(KeyAction action) {
		boolean retval = false;		
		for (KeyAction check : supportedKeys) {
			if (action == check) {
				retval = true;
				break;
			}
		}		
		return retval;
	}
}
