/*
 * Creates the T_PROPERTY name/value table and a unique index on NAME, so a name can appear at most
 * once. Both statements use IF NOT EXISTS and do nothing on a database that already has them.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;

public class PropertySchema {
    public static void createPropertyTable(SQLiteDatabase db) {
        // The property table.
        String sql = "CREATE TABLE IF NOT EXISTS T_PROPERTY"
                + " ("
                + "ID INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "NAME TEXT DEFAULT '' NOT NULL, "
                + "VALUE TEXT DEFAULT '' NOT NULL"
                + ");";

        // Executing it!
        db.execSQL(sql);

        // property table name index
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS T_PROPERTY_IDX ON T_PROPERTY (NAME);";
        db.execSQL(sql);
    }
}
