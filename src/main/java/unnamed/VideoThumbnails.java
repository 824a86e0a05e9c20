/*
 * Wraps MediaStore's video thumbnail lookup, requesting the MINI_KIND thumbnail for the given
 * video id with the caller's decode options; MediaUtils2.loadCover calls it with ids from
 * findVideoId.
 */
package unnamed;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

public class VideoThumbnails
{
	public static Bitmap getVideoThumbnail(final ContentResolver contentResolver,
										   final int videoId,
										   final BitmapFactory.Options options)
	{
		return MediaStore.Video.Thumbnails.getThumbnail(contentResolver, 
						videoId, MediaStore.Video.Thumbnails.MINI_KIND, options);
	}
}
