/*
 * Creates the playlist entry table with its two lookup indexes and, during migration, removes
 * entries that belong to playlists whose TYPE is not 'USER'. Each migration statement goes through
 * execMigration, which logs the SQL before running it.
 */
package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class EntryTable {

    public static void createEntryTable(final SQLiteDatabase db) {
        db.execSQL(
             "CREATE TABLE IF NOT EXISTS T_ENTRY ("  
                 + "ID INTEGER PRIMARY KEY AUTOINCREMENT,"  
                 + " PLAYLISTID INTEGER DEFAULT 0 NOT NULL,"
                 + " MEDIAID INTEGER DEFAULT 0 NOT NULL,"
                 + " POSITION INTEGER DEFAULT 0 NOT NULL,"
                 + " FOREIGN KEY (PLAYLISTID)REFERENCES T_PLAYLIST(ID) ON DELETE CASCADE , FOREIGN KEY (MEDIAID)REFERENCES T_PLAYLIST(ID) ON DELETE CASCADE"
              +");"
          );
        // The MEDIAID and PLAYLISTID indexes serve lookups that join entries to media and
        // playlists, such as the bookmark entry-id fill that matches on both columns.
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS MEDIAIDINDEX"
            +" ON T_ENTRY ("
            +"MEDIAID"
            +");"
        );
        db.execSQL(
            "CREATE INDEX IF NOT EXISTS PLAYLISTIDINDEX"
                +" ON T_ENTRY ("
                +"PLAYLISTID"
                +");"
        );
    }
    
    
    public static void deleteNonUserEntries(final SQLiteDatabase db) {
        // The subquery finds entry ids by joining to T_PLAYLIST, so an entry whose PLAYLISTID
        // matches no playlist row is not deleted.
        execMigration(db, 
            "delete from t_entry where ID in ( "
            +"select e.id"
            +" from t_entry e, t_playlist p where p.TYPE != 'USER' and p.ID = e.PLAYLISTID"
            +" )"
        );
    }
    
    
    private static void execMigration(final SQLiteDatabase db, final String sql) {
        Log.v("ASTROPLAYER", "migration: " + sql);
        db.execSQL(sql);
    }
    
    
}
