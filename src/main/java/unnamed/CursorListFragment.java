/*
 * Shows the rows of an SQL query in a list, through loader 0 of the support LoaderManager.
 * onActivityCreated builds the adapter from the cursor type and the subclass's getAdapterParams.
 * onCreateLoader runs getQuery on a background CursorLoader, and onLoadFinished swaps the cursor
 * in and reveals the list. Each resume rebuilds the loader, and notifyDataSetChanged restarts it
 * to pick up new data.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class CursorListFragment extends SelectingListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private CursorListAdapter adapter;
    private ViewBinderFactory.CursorType cursorType;

    public CursorListFragment(ViewBinderFactory.CursorType cursorType) {
        this.cursorType = cursorType;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory wraps this fragment, so its beforeSetView hooks filter every bound text and
        // image.
        adapter = ViewBinderFactory.createBinder(cursorType, this, getAdapterParams());
        setHasOptionsMenu(true);
        setListAdapter(adapter);
        // Hidden until the first cursor arrives in onLoadFinished.
        setListShown(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Dropping and re-creating loader 0 makes every resume run the query afresh instead of
        // reusing the last cursor.
        if (getLoaderManager().hasRunningLoaders()) {
            getLoaderManager().getLoader(0).reset();
        }
        getLoaderManager().destroyLoader(0);
        getLoaderManager().initLoader(0, null, this);
    }

    public abstract String beforeSetViewText(TextView view, String text);

    public String beforeSetViewImage(ImageView view, String imagePath) {
        return imagePath;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // getQuery is read here, so its value at load time decides what is shown.
        return new CursorLoader(getActivity(), getQuery());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        adapter.changeCursor(cursor);
        if (getActivity() != null) {
            // Animated reveal only while resumed; otherwise the list appears at once.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        setListShown(true);
                    } else {
                        setListShownNoAnimation(true);
                    }
                }
            });
        }
        // One-shot: the flag is cleared before scrolling, so later reloads keep the user's
        // position.
        if (isSelectCurrentPosition()) {
            setSelectCurrentPosition(false);
            selectCurrentlyPlaying();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Detaches the adapter from the cursor when the loader is reset.
        adapter.changeCursor(null);
    }

    public void notifyDataSetChanged() {
        if (isAdded()) {
            // Restarting reruns getQuery and replaces the cursor; nothing happens while the
            // fragment is not added.
            getLoaderManager().restartLoader(0, null, this);
        }
    }


    protected CursorListAdapter getAdapter() {
        return adapter;
    }

    protected abstract String getQuery();

    protected abstract ListAdapterParams getAdapterParams();

    public static class CursorLoader extends BackgroundLoader {

        private String query;

        @Override
        public Object loadData() {
            return loadCursor();
        }

        public CursorLoader(Context context, String query) {
            super(context);
            this.query = query;
        }


        @Override
        public Cursor loadCursor() {
            // Initializes the database manager on first use if nothing else has done so.
            if (DatabaseManager.peekInstance() == null) {
                DatabaseManager.initialize(getContext());
            }
            return (Cursor) DatabaseManager.peekInstance().execute(createQueryOperation(), true);
        }

        private DatabaseTask createQueryOperation() {
            return new DatabaseTask() {
                @Override
                public Object run(SQLiteDatabase db) {
                    // A null query yields a null cursor, which onLoadFinished passes to the
                    // adapter.
                    return query != null ? db.rawQuery(query, null) : null;
                }
            };
        }
    }

}
