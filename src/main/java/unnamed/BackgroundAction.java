/*
 * Runs runInBackground on a new thread, then posts notifyComplete to the thread that called
 * execute, so the listener runs there.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

public abstract class BackgroundAction extends Action2 {
	
	public BackgroundAction(long actionId, Cursor cursor, Context context) {
		super(actionId, cursor, context);
	}

	@Override
	public void execute() {
		// The Handler is created on the calling thread, so that thread needs a looper, such as the
		// UI thread has.
		final Handler handler = new Handler();
		new Thread() {
			
			@Override
			public void run() {
				BackgroundAction.this.runInBackground();
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						notifyComplete();
					}
				});
			}
			
		}.start();
	}
	
	protected abstract void runInBackground();
	
}
