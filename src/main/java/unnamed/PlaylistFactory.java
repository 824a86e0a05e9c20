/*
 * Builds Playlist objects of the right subclass from three sources: a Parcel, a database Cursor
 * row, or an existing Playlist to copy. Each method gets a PlaylistType and switches on it to the
 * matching subclass constructor, so the type tag alone decides the class. A new kind of playlist
 * needs an enum constant and a case in all three switches.
 */
package unnamed;

import android.database.Cursor;
import android.os.Parcel;

import com.gardatro.playlists.entries.AlbumPlaylist;
import com.gardatro.playlists.entries.AllPlaylist;
import com.gardatro.playlists.entries.ArtistPlaylist;
import com.gardatro.playlists.entries.DarfmPlaylist;
import com.gardatro.playlists.entries.FolderPlaylist;
import com.gardatro.playlists.entries.GenrePlaylist;
import com.gardatro.playlists.entries.Playlist;
import com.gardatro.playlists.entries.PodcastPlaylist;
import com.gardatro.playlists.entries.UserPlaylist;

public class PlaylistFactory {

    /**
     * Parcels and cursor rows store the tag by its name, which fromParcel and fromCursor read back
     * with valueOf. Renaming a constant therefore makes previously stored names fail to resolve.
     */
    public static enum PlaylistType {
        USER,
        ALL,
        ARTIST,
        ALBUM,
        GENRE,
        FOLDER,
        PODCAST,
        DARFM
    }

    /**
     * The first string in the parcel must be the type name. The same parcel, now positioned after
     * that name, goes to the subclass constructor, which reads the rest. An unknown name makes
     * valueOf throw IllegalArgumentException, and a null name makes it throw NullPointerException,
     * before the switch is reached.
     */
    public static Playlist fromParcel(Parcel parcel) {
        PlaylistType type = PlaylistType.valueOf(parcel.readString());
        Playlist playlist;
        switch (type) {
            case USER:
                playlist = new UserPlaylist(parcel);
                break;
            case ALL:
                playlist = new AllPlaylist(parcel);
                break;
            case ARTIST:
                playlist = new ArtistPlaylist(parcel);
                break;
            case ALBUM:
                playlist = new AlbumPlaylist(parcel);
                break;
            case GENRE:
                playlist = new GenrePlaylist(parcel);
                break;
            case FOLDER:
                playlist = new FolderPlaylist(parcel);
                break;
            case PODCAST:
                playlist = new PodcastPlaylist(parcel);
                break;
            case DARFM:
                playlist = new DarfmPlaylist(parcel);
                break;
            // Unreachable while every constant has a case; it also lets the compiler treat
            // playlist as definitely assigned.
            default:
                throw new IllegalArgumentException("Wrong type!");

        }
        return playlist;
    }

    /**
     * The cursor must already sit on a row whose TYPE column holds a constant name. The subclass
     * constructor then reads its other columns from that same row.
     */
    public static Playlist fromCursor(Cursor cursor) {
        PlaylistType type = PlaylistType.valueOf(cursor.getString(cursor.getColumnIndex("TYPE")));
        Playlist playlist;
        switch (type) {
            case USER:
                playlist = new UserPlaylist(cursor);
                break;
            case ALL:
                playlist = new AllPlaylist(cursor);
                break;
            case ARTIST:
                playlist = new ArtistPlaylist(cursor);
                break;
            case ALBUM:
                playlist = new AlbumPlaylist(cursor);
                break;
            case GENRE:
                playlist = new GenrePlaylist(cursor);
                break;
            case FOLDER:
                playlist = new FolderPlaylist(cursor);
                break;
            case PODCAST:
                playlist = new PodcastPlaylist(cursor);
                break;
            case DARFM:
                playlist = new DarfmPlaylist(cursor);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");

        }
        return playlist;
    }

    /**
     * Switches on the source's own getType() and passes the whole playlist to the subclass copy
     * constructor. How deep the copy goes depends on those constructors.
     */
    public static Playlist copy(Playlist playlist) {
        Playlist copy;
        PlaylistType type = playlist.getType();
        switch (type) {
            case USER:
                copy = new UserPlaylist(playlist);
                break;
            case ALL:
                copy = new AllPlaylist(playlist);
                break;
            case ARTIST:
                copy = new ArtistPlaylist(playlist);
                break;
            case ALBUM:
                copy = new AlbumPlaylist(playlist);
                break;
            case GENRE:
                copy = new GenrePlaylist(playlist);
                break;
            case FOLDER:
                copy = new FolderPlaylist(playlist);
                break;
            case PODCAST:
                copy = new PodcastPlaylist(playlist);
                break;
            case DARFM:
                copy = new DarfmPlaylist(playlist);
                break;
            default:
                throw new IllegalArgumentException("Wrong type!");

        }
        return copy;
    }


}
