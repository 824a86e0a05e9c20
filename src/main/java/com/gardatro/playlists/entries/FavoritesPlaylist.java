/*
 * A user playlist named after the Favorites category, whose created date is pinned to one fixed
 * value shared by every instance.
 */
package com.gardatro.playlists.entries;

import unnamed.FavoritesHelper;

public class FavoritesPlaylist extends UserPlaylist {
    
    public static long defaultCreatedDate = 64060488000000L;
    
    public FavoritesPlaylist() {
        super(FavoritesHelper.PlaylistCategory.Favorites.toString());
        this.createdDate = defaultCreatedDate;
    }

}
