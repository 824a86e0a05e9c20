/*
 * Base for jobs that work on an array of ids off the main thread and then report back. execute
 * starts a new thread that calls processIds, and once it returns, the listener is called on the
 * thread that built the task.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;

public abstract class BackgroundArticleTask {
    private Handler handler;
    private FinishedListener listener;
    protected Context context;

    public BackgroundArticleTask(Context context) {
        DatabaseManager.initialize(context);
        // The no-argument Handler binds to the constructing thread's Looper, so the task must be
        // created on a thread that has one.
        handler = new Handler();
        this.context = context;
    }

    public void setListener(FinishedListener listener) {
        this.listener = listener;
    }

    public void execute(final long[] ids) {
        new Thread() {
            @Override
            public void run() {
                // If processIds throws, the thread ends and onFinished is never posted.
                processIds(ids);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onFinished();
                        }
                    }
                });
            }
        }.start();
    }

    protected abstract void processIds(long[] ids);

    public static interface FinishedListener {
        public void onFinished();
    }
}
