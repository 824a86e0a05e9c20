/*
 * Media helpers for downscaling bitmaps, finding a video's MediaStore id by file path, loading a
 * cover from a video thumbnail or an ID3 cover-art frame, listing image files and directories,
 * joining arrays, and emptying the cover cache directory. For videos, loadCover chains findVideoId
 * and VideoThumbnails. For audio files it reads the tag with Id3Reader and then decodes the frame
 * in memory, shrinking it with scaleBitmap, or reads it from the file through CoverArt. The
 * listing methods build their results with concatArrays.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.lang.reflect.Array;

public class MediaUtils2
{
	/** Scale the bitmap to in width/height. Recycling the old bitmap. */
	public static Bitmap scaleBitmap(Bitmap oldBitmap, int inWidth, int inHeight)
	{
		Bitmap newBitmap = null;
		int oldWidth = oldBitmap.getWidth();
		int oldHeight = oldBitmap.getHeight();
		// A bitmap already within both limits is returned as it is and is not recycled, so scaling
		// only ever shrinks.
		if (oldWidth <= inWidth && oldHeight <= inHeight) {
			newBitmap = oldBitmap;
		} else {
			int newWidth = inWidth;
			int newHeight = inHeight;
			// The ratios are compared as doubles. Example: 800x400 into 200x200 gives 4 > 2, so the
			// width binds: scale 0.25 gives 200x100.
			if ((double) oldWidth / inWidth > (double) oldHeight / inHeight) {
				double scale = ((double)inWidth) / ((double)oldWidth);
				newHeight = (int) (scale * oldHeight);
			} else {
				double scale = ((double)inHeight) / ((double)oldHeight);
				newWidth = (int) (scale * oldWidth);
			}
			// The truncated side can reach 0 for very thin images. For example, 1000x2 into
			// 100x100 gives a height of 0.2, so the height becomes 1.
			if (newWidth < 1) newWidth = 1;
			if (newHeight < 1) newHeight = 1;
			newBitmap = Bitmap.createScaledBitmap(oldBitmap, newWidth, newHeight, false);
		}
		// The input is recycled only when a new bitmap was made, so callers must not use the
		// bitmap they passed in unless it is the one returned.
		if (oldBitmap != newBitmap) {
			oldBitmap.recycle();  // TODO: Take care to not recycle bitmaps that were not created by us.
		}
		return newBitmap;
	}

	public static int findVideoId(Context context, String videoFilePath)
	{
		int videoId = -1;
		String selection = MediaStore.Video.Media.DATA + " = ?";
		// The path is matched exactly against the DATA column of external video media;
		// String.valueOf turns a null path into the text "null".
		String[] selectionArgs = {String.valueOf(videoFilePath)};
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME};
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, null);
		if (cursor != null)
		{
			// The result stays -1 when no row matches or the query returns no cursor.
			if (cursor.moveToFirst()) videoId = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
			cursor.close();
		}
		return videoId;
	}

	public static Bitmap loadCover(Context context, File file, int in_width)
	{
		Bitmap coverBitmap = null;
		if (FileTypeUtils.isVideoFile(file.getPath()))
		{
			ContentResolver contentResolver = context.getContentResolver();
			BitmapFactory.Options videoThumbnailOptions = new BitmapFactory.Options();
			// inSampleSize 1 decodes the thumbnail without subsampling.
			videoThumbnailOptions.inSampleSize = 1;
			int videoId = findVideoId(context, file.getPath());
			// Only positive ids are looked up, so the -1 "not found" result skips the thumbnail
			// call.
			if (videoId > 0)
			{
				try
				{
					coverBitmap = VideoThumbnails.getVideoThumbnail(contentResolver, videoId, videoThumbnailOptions);
				}
				catch (LinkageError le)
				{
					ExceptionLogger.logException(le);
					coverBitmap = null;
				}
				catch (RuntimeException re)
				{
					ExceptionLogger.logException(re);
					coverBitmap = null;
				}
			}
			else
				coverBitmap = null;
		}
		else
		{
			Id3Reader reader = null;
			
			try
			{
				reader = new Id3Reader(file, LoadMode.LOAD_HEAVY_DATA_IF_UNSYN);
				AudioTags tags = reader.getTag();
				if (tags != null)
				{
					CoverArtFrame coverFrame = (CoverArtFrame) tags.getFrame(FrameId.COVER_ART);

					if (coverFrame != null)
					{
						// Unsynchronised frames are decoded from memory. Otherwise the image is read
						// straight from the file at the frame's offset and length.
						if (coverFrame.isUnsynchronised())
						{
							BitmapFactory.Options opt = new DecodeOptions();

							if (in_width > 0)
								opt.outWidth = in_width;

							byte[] decodedData = coverFrame.getImageData();

							coverBitmap = BitmapFactory.decodeByteArray(decodedData, 0, decodedData.length, opt);

							// Decoded images wider than in_width are shrunk with the height limit
							// set to Integer.MAX_VALUE, so only the width binds; 600x600 with
							// in_width 300 gives 300x300.
							if (coverBitmap != null && in_width > 0)
							{
								if (coverBitmap.getWidth() > in_width)
								{
									coverBitmap = MediaUtils2.scaleBitmap(coverBitmap, in_width, Integer.MAX_VALUE);
								}
							}
						}
						else
						{
							coverBitmap = CoverArt.decodeCoverFile(file, in_width, -1, coverFrame.getImageDataPosition(), coverFrame.getImageDataSize());
						}
					}
				}
			}
			catch (IOException ioe)
			{
				ExceptionLogger.logException(ioe);
			}
			catch (OutOfMemoryError oome)
			{
			}
		}
		return coverBitmap;
	}

	public static File[] listMediaFiles(File dir, boolean recursive)
	{
		// An empty array, not null, is returned for a null argument or a path that is not a
		// directory.
		File[] result = new File[0];
		if (dir != null && dir.isDirectory())
		{
			if (recursive)
			{
				// Passing true returns only the immediate subdirectories, and recursing through
				// listMediaFiles covers the deeper levels. Files from subdirectories come before
				// this directory's own files.
				File[] subdirs = MediaUtils2.listDirectories(dir, true);
				if (subdirs != null)
				{
					for (File f : subdirs)
					{
						File[] directoryList = MediaUtils2.listMediaFiles(f, recursive);
						result = (File[]) MediaUtils2.concatArrays(result, directoryList);
					}
				}
			}
			File[] mediaFiles = dir.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					boolean result = false;
					// Keeps files whose lowercased name ends with any entry of
					// AppConfig.imageExtensions.
					String fileName = f.getName().toLowerCase();
					String[] imageExtensions = AppConfig.imageExtensions;
					for (String extension : imageExtensions)
					{
						result = fileName.endsWith(extension);
						if (result) break;
					}
					return result;
				}
			});
			// If listFiles returned null, concatArrays hands back the result collected so far
			// unchanged.
			result = (File[]) concatArrays(result, mediaFiles);
		}
		return result;
	}

	/** Lists the subdirectories of dir (or of its parent if dir is a file); descends into them unless topLevelOnly is set. */
	public static File[] listDirectories(File dir, boolean topLevelOnly)
	{
		File[] result = new File[0];
		if (dir != null && dir.exists())
		{
			// For a file path, its parent directory is scanned instead.
			if (!dir.isDirectory()) dir = dir.getParentFile();
			File[] subdirs = dir.listFiles(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.isDirectory();
				}
			});
			if (subdirs != null)
			{
				if (!topLevelOnly)
				{
					for (File f : subdirs)
					{
						File[] directoryList = listDirectories(f, topLevelOnly);
						result = (File[]) concatArrays(result, directoryList);
					}
				}
				// Deeper directories come before the immediate ones; for a/b/c, listing a gives
				// [a/b/c, a/b].
				result = (File[]) concatArrays(result, subdirs);
			}
		}
		return result;
	}
	public static Object concatArrays(Object list0, Object list1)
	{
		// A null argument returns the other argument itself, not a copy. Otherwise a new array of
		// the shared component type holds list0 followed by list1. Component types must match
		// exactly, so File[] with Object[] throws IllegalArgumentException.
		Object result;
		if (list1 == null) result = list0;
		else if (list0 == null) result = list1;
		else
		{
			Class<?> c0 = list0.getClass();
			if (!c0.isArray()) throw new IllegalArgumentException();
			Class<?> cc = c0.getComponentType();
			Class<?> c1 = list1.getClass();
			if (!c1.isArray()) throw new IllegalArgumentException();
			Class<?> cc1 = c1.getComponentType();
			if (!cc.equals(cc1)) throw new IllegalArgumentException();
			int size0 = Array.getLength(list0);
			int size1 = Array.getLength(list1);
			result = Array.newInstance(cc, size0 + size1);
			System.arraycopy(list0, 0, result, 0, size0);
			System.arraycopy(list1, 0, result, size0, size1);
		}
		return result;
	}

	/** Deletes all files in the cover art cache directory. */
	public static boolean clearCacheDirectory()
	{
		boolean success = false;
		File directory = new File(AppConfig.coverArtsDir);
		if (directory.isDirectory())
		{
			// The result of each delete is ignored; true only means the path was a directory, not
			// that every entry was removed.
			for (String fileName : directory.list())
			{
				new File(directory, fileName).delete();
			}
			success = true;
		}
		return success;
	}
}
