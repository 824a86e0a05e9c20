/*
 * Base for actions that change visibility. It holds the column to read and the target Visibility,
 * and toInt maps that Visibility to the integer passed to the DAO calls.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

public abstract class VisibilityAction extends Action2 {
	
	public enum Visibility {
		VISIBLE, INVISIBLE
	}
	
	/**
	 * INVISIBLE maps to 0 and VISIBLE to 1. A null argument throws NullPointerException from
	 * equals before any branch is taken.
	 */
	protected int toInt(Visibility visibility) {
		int value;
		if (visibility.equals(Visibility.INVISIBLE)) {
			value = 0;
		} else if (visibility.equals(Visibility.VISIBLE)) {
			value = 1;
		} else {
			throw new IllegalArgumentException();
		}
		return value;
	}
	
	private String columnName;
	
	private Visibility visibility;
	
	public VisibilityAction(long actionId, Cursor cursor, Context context, String columnName, Visibility visibility) {
		super(actionId, cursor, context);
		this.columnName = columnName;
		this.visibility = visibility;
	}
	
	protected String getColumnName() {
		return columnName;
	}
	
	protected Visibility getVisibility() {
		return visibility;
	}
	
}
