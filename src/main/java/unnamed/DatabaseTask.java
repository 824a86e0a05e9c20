package unnamed;

import android.database.sqlite.SQLiteDatabase;

/**
 * Something to run inside the database class.<br>
 * <p/>
 * This gives the place where to run the task as the database is opened with a reference to it.
 */
public interface DatabaseTask {
    /**
     * Runs the task.
     *
     * @param database  The database on which the task is run.
     * @return  Any data that will be used as is.
     */
    public Object run(SQLiteDatabase database);
}
