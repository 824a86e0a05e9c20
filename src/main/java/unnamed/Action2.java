/*
 * Base for list context-menu actions. Each one holds the list's cursor and a context, is given the
 * selected cursor positions, does its work in execute, and reports its id to an optional listener
 * through notifyComplete.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;

/**
 * selectedPositions is null until setSelectedPositions is called, and subclasses read it in
 * execute, so set it first.
 */
public abstract class Action2 {
	
	/**
	 * This id is passed back unchanged to the listener, so the caller can tell which action
	 * finished.
	 */
	private long actionId;
	
	protected Cursor cursor;
	
	protected Context context;
	
	protected int[] selectedPositions;
	
	private OnActionCompleteListener listener;
	
	public Action2(long actionId, Cursor cursor, Context context) {
		this.cursor = cursor;
		this.context = context;
		this.actionId = actionId;
	}
	
	public void notifyComplete() {
		if (listener != null) {
			listener.onActionComplete(actionId);
		}
	}
	
	public void setSelectedPositions(int[] selectedPositions) {
		this.selectedPositions = selectedPositions;
	}
	
	public void setOnActionCompleteListener(OnActionCompleteListener listener) {
		this.listener = listener;
	}
	
	public interface OnActionCompleteListener {
		
		public void onActionComplete(long actionId);
		
	}
	
	public abstract void execute();

}
