package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads a cursor off the main thread: loadData() runs in the background each time the loader
 * starts.
 */
public abstract class BackgroundLoader extends AsyncTaskLoader<Cursor> {

    public BackgroundLoader(Context context) {
        super(context);
    }

    public abstract Object loadData();

    public abstract Cursor loadCursor();

    @Override
    public Cursor loadInBackground() {
        return (Cursor) loadData();
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
