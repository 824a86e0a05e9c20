/*
 * Checked exception raised when a skin folder's structure is rejected.
 */
package com.gardatro.gui.skin;

public class SkinStructureException extends Exception {

	public SkinStructureException(String message) {
		super(message);
	}
	
	public SkinStructureException(Throwable e) {
		super(e);
	}
	
}
