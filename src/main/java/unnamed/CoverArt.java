/*
 * Finds, decodes, styles and stores cover images for tracks. Lookups go through loadCover or
 * loadCoverAsync: a stored cover file named by one of the track's tags is tried first, then the
 * cover read from the media file, then picture files in the same folder. A cover from the media
 * file is written under AppConfig.coverArtsDir, and a cover from either source has its path
 * recorded in the T_MEDIA table. The static weak cachedBitmap holds the custom or default cover
 * that getCachedCover shares and recycleIfUnused must leave alone. applyVisualEffects turns a
 * decoded bitmap into an edge-faded image with a mirrored reflection below it.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.TypedValue;

import com.gardatro.components.options.Options;
import com.gardatro.playback.PlayerService;
import com.astroplayerdarfm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CoverArt {
    /**
     * Weak so the shared cover can be collected under memory pressure; getCachedCover reloads it
     * when the referent is gone or recycled.
     */
    private static WeakReference<Bitmap> cachedBitmap = null;
    /**
     * Returns null instead of throwing when memory runs out, so every caller checks the result and
     * falls back to the last good bitmap.
     */
    private static Bitmap newBitmap(int width, int height, Bitmap.Config config) {
		Bitmap tmp = null;
		try {
			tmp = Bitmap.createBitmap(width, height, config);
		} catch (OutOfMemoryError oome) {
			ExceptionLogger.logException(oome, true, "Unable to create bitmap - out of memory");
		}
		return tmp;
	}
	/**
	 * Scales srcbmp to fit the desired box, masks it with alpha gradients and appends a reflection
	 * one third of its height below it, recycling each intermediate unless it is the cached cover.
	 * Callers should use only the returned bitmap afterwards, since the source may have been
	 * recycled. Each allocation failure returns the most finished bitmap so far instead of null.
	 */
	public static Bitmap applyVisualEffects(Bitmap srcbmp, double desiredwidth, double desiredheight) {
		final int w = srcbmp.getWidth();
		final int h = srcbmp.getHeight();
		
		Bitmap scaledbmp = srcbmp;
		
		try {

		
			// Compares aspect ratios with the height grown by a third, the room the reflection
			// takes, and fits to width when the image is relatively wider. Example: 300x300 into
			// 200x400 gives 1.5 > 400 / 400 = 1.0, so it is scaled to 200x200 and the final result
			// is 200x266.
			if (w / desiredwidth > (h + h / 3) / desiredheight) {			
				scaledbmp = Bitmap.createScaledBitmap(srcbmp, (int)desiredwidth, (int)(desiredwidth / w * h), false);
				recycleIfUnused(srcbmp);
			}
			else {
				scaledbmp = Bitmap.createScaledBitmap(srcbmp, (int)(desiredheight / h * w), (int)desiredheight, false);
				recycleIfUnused(srcbmp);
			}
			
		} catch (OutOfMemoryError e) {
			// On failure scaledbmp is still srcbmp, so the effects below are drawn at the original
			// size.
			ExceptionLogger.logException(e, true, "Couldn't scale bitmap - OutOfMemory.\n bitmap width: " + srcbmp.getWidth() + "\n bitmap height: " + srcbmp.getHeight());
		}
		
		final int gw = scaledbmp.getWidth();
		final int gh = scaledbmp.getHeight();

		Bitmap out = newBitmap(gw, gh, Bitmap.Config.ARGB_8888);
		
		if (out == null) {
			return scaledbmp;
		}
		
		Canvas cnv = new Canvas(out);
		cnv.drawBitmap(scaledbmp, 0.0f, 0.0f, null);
		
		recycleIfUnused(scaledbmp);
		
		
		Paint cpaint = new Paint();
		
		
		// Example: for a 200x200 image this is (10000 + 40000) / 200 = 250, so the gradient centre
		// sits at (-50, 0) with radius 480.
		final float cradius = ((float)gw*gw/4 + (float)gh*gh) / gw;

		final int colors[] = new int[4];
		
		if (Options.showDefaultMusicColor) {
			colors[0] = 0xffffffff;
			colors[1] = 0xffffffff;
			colors[2] = 0xb0c0c0c0;
			colors[3] = 0xb0c0c0c0;
			
			// Stops are fractions of the radius: pixels are fully kept up to 0.499, then keep
			// about 0.69 of their alpha (0xb0 of 0xff) from 0.511 outward, leaving a narrow curved
			// edge between a bright and a dimmed region.
			final float offsets[] = new float[] {0.0f, 0.499f, 0.511f, 1f};

			
			cpaint.setShader(new RadialGradient(gw - cradius, 0, 
											(int)(cradius*1.92), 
											colors, 
											offsets, 
											Shader.TileMode.CLAMP));
			
			// DST_IN keeps the existing pixels and multiplies their alpha by the shader's alpha;
			// the shader colours themselves are not drawn.
			cpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			
			cnv.drawRect(0, 0, gw, gh, cpaint);
		}
		
		// Only alpha matters under DST_IN: 0xffffff has alpha 0, so the mask runs transparent,
		// opaque from 3% to 97%, then transparent again, fading a 3% band at each edge.
		final int gcolors[] = new int[] {0xffffff, 0xffffffff, 0xff000000, 0};
		final float goffsets[] = new float[] {0,0.03f,0.97f,1f};

		
		// Fades the top and bottom edges; the same mask drawn horizontally below fades the left
		// and right edges.
		cpaint.setShader(new LinearGradient(0, 0, 0, gh, gcolors, goffsets, Shader.TileMode.CLAMP));
		cpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		cnv.drawRect(0, 0, gw, gh, cpaint);
		
		cpaint.setShader(new LinearGradient(0, 0, gw, 0, gcolors, goffsets, Shader.TileMode.CLAMP));
		cpaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		cnv.drawRect(0, 0, gw, gh, cpaint);

		// Adds a third of the height below the image for the reflection; for gh 200 that is 200 +
		// 66 = 266 rows.
		Bitmap dest = newBitmap(gw, gh + (gh / 3), Bitmap.Config.ARGB_8888);
		
		if (dest == null) return out;
		
		Canvas reflectCanvas = new Canvas(dest);
		reflectCanvas.drawBitmap(out, 0.0f, 0.0f, null);

		Matrix matrix = new Matrix();
        matrix.preScale(1.0f, -1.0f);
		
		int reflectHeight = gh / 3;
		
		// createBitmap rejects a zero width or height, so images with no width or under three rows
		// tall skip the reflection.
		if (gw > 0 && reflectHeight > 0)
		{
			// The copied strip is the bottom third of out; for gh 200 it starts at row 133 and
			// spans 66 rows, flipped by the negative y scale.
			int offsetY = gh * 2 / 3;
		
			
			Bitmap dest2 = null;
			
			try {
				dest2 = Bitmap.createBitmap(out,0,offsetY,gw, reflectHeight,matrix,false);
			} catch(OutOfMemoryError e) {
				ExceptionLogger.logException(e, false, "OutOfMemoryError: createBitmap: applyVisualEffects");
				// The reflection area of dest stays transparent in this case.
				return dest;
			} catch(NullPointerException npe) {
				ExceptionLogger.logException(npe, false, "NullPointerException: createBitmap: applyVisualEffects");
				return dest;
			}
				
			reflectCanvas.drawBitmap(dest2, 0f, gh, null);
			recycleIfUnused(dest2);
		}
		
		recycleIfUnused(out);
		
		Paint paint = new Paint();
		
		// Fades the reflection from 0xc0 alpha at its top to fully transparent at its bottom; the
		// part of the rectangle past the bitmap is clipped by the canvas.
		paint.setShader(new LinearGradient(0,gh,0,gh+(gh / 3),0xc0ffffff,0x00ffffff,Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		reflectCanvas.drawRect(0, gh, gw, gh + dest.getHeight(), paint);
		return dest;
	}
	/**
	 * Releases bmp's pixels unless it is the bitmap held by cachedBitmap, which other callers may
	 * still draw, or is already recycled. bmp must not be null.
	 */
	public static void recycleIfUnused(Bitmap bmp) {
		if ((cachedBitmap == null || cachedBitmap.get() != bmp) && !bmp.isRecycled()) bmp.recycle();
	}
	

	/**
	 * Maps a tag index to a file of that name in AppConfig.coverArtsDir; returns null when the
	 * index is out of range, which includes any index for a track with no tags, or when the file
	 * does not exist.
	 */
	public static File getCoverFile(final Track track, int coverIndex) {
		File coverFile = null;
        final String[] coverTags = track.getTags();
        if (coverIndex >= 0 && coverIndex < coverTags.length) {
        	coverFile = new File(AppConfig.coverArtsDir, coverTags[coverIndex]);
        }
        if (coverFile == null || !coverFile.exists()) {
        	coverFile = null;
        }
        return coverFile;
	}



	/**
	 * Load bitmap from a stored cover file or, failing that, from the track's media.
	 * Returns NULL if unable to load a bitmap
	 * 
	 * @param context this context from where the method is called
	 * @param coverIndex index into the track's cover tags
	 * @param track track from where we get the information about file path
	 * @param desiredwidth the desired width of bitmap
	 * @param desiredheight the desired height of bitmap
	 */
    public static Bitmap loadCover(final Context context, int coverIndex, final Track track, int desiredwidth, int desiredheight, StoppableTask task) {
		Bitmap coverBmp = null;
        if (track != null) {
        	// In "custom_all" mode no stored file is read, and loadCoverFromTrack returns null in
        	// that mode too, so loadCover gives null.
        	if (!Options.customCoverMode.equals("custom_all")) {
        		File coverFile = getCoverFile(track, coverIndex);	        	
	            if (coverFile != null && !task.isStopped()) {
	        	    coverBmp = CoverArt.decodeCoverFile(coverFile, desiredwidth, desiredheight, -1, -1);
	            }
        	}
        }
        
        // A stopped task also reaches this call with no bitmap; loadCoverFromTrack then returns
        // null at once.
        if (coverBmp == null) {
            coverBmp = CoverArt.loadCoverFromTrack(context, track, desiredwidth, task);
        }
        return coverBmp;
	}
	

	
	
	/**
	 * Returns the custom or built-in cover, memoised in cachedBitmap so repeated calls share one
	 * bitmap; desiredwidth -1 forces the built-in cover.
	 */
	public static Bitmap getCachedCover(int desiredwidth, int desiredheight, Context context) {
		Bitmap ret = null;
		try {
			// trying to get cached cover bitmap
			ret = cachedBitmap != null ? cachedBitmap.get() : null;
			
			if (ret != null && ret.isRecycled()) {
				cachedBitmap = null;
				ret = null;
			}
			
			if (ret == null) {
				// load bitmap
				if (desiredwidth != -1 && FileUtils2.isExternalStorageMounted() && (!Options.newVegaViewEnabled || !Options.customCoverPath.equals(AppConfig.noCoverCustomFile))) {
					ret = CoverArt.decodeCoverFile(new File(Options.customCoverPath), desiredwidth, desiredheight, -1, -1);
				} else {
					ret = loadDefaultCover(context);
				}
				// A null result is cached too; get() then returns null, so the next call tries
				// loading again.
				cachedBitmap = new WeakReference<Bitmap>(ret);
			}
		} catch (OutOfMemoryError oome) {
			ExceptionLogger.logException(oome, true, "couldn't scale bitmap - OutOfMemory");
		}
		
		// Covers a failed custom decode and an out-of-memory error during loading; this default is
		// not cached.
		if (ret == null) return loadDefaultCover(context);
		
		return ret;
	}
	
	private static Bitmap loadDefaultCover(Context context) {
		Bitmap defaultCoverBitmap;
		BitmapFactory.Options options = new DecodeOptions();
		int defCoverId = AppConfig.isDarVersion() ? R.drawable.darlogo : (Options.newVegaViewEnabled ? R.drawable.des_cover_planet : R.drawable.nocover_custom_m);
		defaultCoverBitmap = BitmapFactory.decodeResource(context.getResources(), defCoverId, options);
		return defaultCoverBitmap;
	}
	
	/**
	 * Unlike loadDefaultCover, chooses only by Options.newVegaViewEnabled and passes the requested
	 * size to ResourceBitmaps.decodeScaled.
	 */
	public static Bitmap getDefaultCover(Context context, int desiredwidth, int desiredheight) {
		int defCoverId = Options.newVegaViewEnabled ? R.drawable.des_cover_planet : R.drawable.nocover_custom_m;		
		return ResourceBitmaps.decodeScaled(context.getResources(), defCoverId, desiredwidth, desiredheight);
	}
    

	/**
	 * Picks BitmapFactory.inSampleSize as the larger shrink ratio, truncated; a requested side
	 * below 1, such as -1, leaves its ratio 0. Example: 1000x800 into 300x-1 gives 3.33 and 0, so
	 * 3. When the request exceeds the source on both sides it returns 0, which the decoder treats
	 * as 1.
	 */
	private static int calcSampleSize(int o_width, int o_height, int r_width, int r_height) {
		int req_width = r_width;
        int req_height = r_height;

        double diff_w = 0;
        double diff_h = 0;
        
    	if (req_width > o_width && req_height > o_height) {
    		return 0;
    	}
        
        if (req_width - 1 >= 0) {
        	diff_w = (double)o_width / (double)req_width;
        }
        
    	if (req_height - 1 >= 0) {
        	diff_h = (double)o_height / (double)req_height;
    	}
    
        // Negative ratios arise when the bounds pass failed and left outWidth or outHeight at -1;
        // they are clamped to 0.
        if (diff_w < 0) diff_w = 0;
        if (diff_h < 0) diff_h = 0;
        
        return (diff_w > diff_h) ? (int)diff_w : (int)diff_h;
	}
	
	/**
	 * Skips offset bytes only when both offset and pool are positive, otherwise reading starts at
	 * byte 0. Returns null if the file cannot be opened.
	 */
	private static FileInputStream openStream(File f, long offset, int pool) {
        FileInputStream fis = null;
        try {
	        fis = new FileInputStream(f);
	        if (offset > 0 && pool > 0) {
	        	fis.skip(offset);
	        	fis.mark(pool);
	        }
        } catch (IOException e) {
        	ExceptionLogger.logException(e);
        }
        return fis;
	}
	
	/**
	 * Width-only decode: height, offset and mark are all -1, so there is no height limit and
	 * reading starts at byte 0.
	 */
	public static Bitmap loadCoverFile(File file, int desiredWidth) {
		return decodeCoverFile(file, desiredWidth, -1, -1, -1);
    }
    
	
	/**
	 * Load bitmap from an file
	 * Might return NULL if unable to load a bitmap
	 * 
	 * @param file any file
	 * @param desiredWidth the desired width of bitmap
	 */
	public synchronized static Bitmap decodeCoverFile(File file, int desiredWidth, int desiredHeight, long offset, int markReset) {
		// Being static synchronized, the method locks CoverArt.class, so only one decodeCoverFile
		// call runs at a time across threads.
		Bitmap dbg = null;
		if (file != null) {

	        //source bitmap stream
	        if (file.isDirectory()) return null;
	        
			FileInputStream fis = null;
	        try
	        {
				BitmapFactory.Options opts = new DecodeOptions();
				fis = openStream(file, offset, markReset);

				// decode bitmap - only for calc size
		        opts.inJustDecodeBounds = true;
				// Reads only the header into opts.outWidth and opts.outHeight; this consumes the
				// stream, which is why the file is reopened for the real decode.
				BitmapFactory.decodeStream(fis, null, opts);
				FileUtils.closeQuietly(fis);

				opts.inJustDecodeBounds = false;
				// Subsamples toward the requested size so a large image is not decoded at full
				// resolution first.
				opts.inSampleSize = calcSampleSize(opts.outWidth, opts.outHeight, desiredWidth, desiredHeight);

				fis = openStream(file, offset, markReset);
		        dbg = BitmapFactory.decodeStream(fis, null, opts);
		        
		        // scale down when the decoded bitmap is still wider than requested
		        if (dbg != null && desiredWidth > 0 && dbg.getWidth() > desiredWidth) {
		        	dbg = MediaUtils2.scaleBitmap(dbg, desiredWidth, Integer.MAX_VALUE);
		        }
			}
			catch (OutOfMemoryError e) {
		        // Only out-of-memory is caught; the method then returns null, or the unscaled
		        // decode if the scaling step ran out of memory.
		        ExceptionLogger.logDecodeFailure(file.getPath(), e);
			}
			finally {
				FileUtils.closeQuietly(fis);
			}
		}
		
		return dbg;
	}
	
	/**
	 * Get a (new) path to thumbnail file. This method return
	 * path to real file in folder. If thumbnail in folder don't
	 * exists, draw thumbnail and return the path.
	 * 
	 * @return a path to thumbnail file
	 */
	public static String getCoverArtPath(Context context, String mediaPath, int size) {
		String coverPath = "no_cover_art";
		
		// Converts size from dp to pixels for the current display; for example 48 dp at density 2
		// gives 96 px.
		int imageSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
		
		if (mediaPath != null) {
			final File mediaFile = new File(mediaPath);
			
			 Bitmap art = MediaUtils2.loadCover(context, mediaFile, imageSize);
			
	        if (art == null) {
	             // The first decodable picture in the same folder is returned by its own path, and
	             // no copy is written.
	             final File picFiles[] = MediaUtils2.listMediaFiles(mediaFile.getParentFile(), false);
	         	 for (File f : picFiles) {
	         		 art = loadCoverFile(f, imageSize);
	         		 if (art != null) {
	         			 return f.getAbsolutePath();
	         		 }
	         	 }
	        } else {
            	// Names the copy in app-private storage after the media path's hash code, so the
            	// same path reuses and overwrites the same file.
            	String thumbName = "ica_" + mediaPath.hashCode();
            	writeBitmapInternal(context, thumbName, art);

            	coverPath = context.getFileStreamPath(thumbName).getAbsolutePath();
	        }
		}
		
		return coverPath;
	}
	
	/**
	 * Load bitmap from the track's media file or pictures in its folder,
	 * and save it to the cover arts directory.
	 * 
	 * @param context this context from where the method is called
	 * @param track track from where we get the information about file path
	 */
	private static Bitmap loadCoverFromTrack(final Context context, final Track track, int desiredWidth, StoppableTask task) {
		Bitmap coverBmp = null;
		
       	if (track == null) return coverBmp;
       	if (Options.customCoverMode.equals("custom_all") || task.isStopped()) {
       		return coverBmp;
       	}
       	
	    File mediaFile = new File(track.getPath());
	    if (!mediaFile.exists()) return coverBmp;

	    // The media file's own cover is tried first; folder pictures are scanned only when it
	    // yields nothing and the task is still running.
	    coverBmp = MediaUtils2.loadCover(context, mediaFile, desiredWidth);
	    if (coverBmp == null && !task.isStopped()) {
	         final File picFiles[] = MediaUtils2.listMediaFiles(mediaFile.getParentFile(), false);
	         for (final File f : picFiles) {
	        	 if ((coverBmp = loadCoverFile(f, desiredWidth)) != null) {
	        		 // With no DatabaseManager instance, the found picture is returned without its
	        		 // path being recorded.
	        		 if (DatabaseManager.peekInstance() != null) {
	        			 // The DatabaseTask sets ANDROID_COVERART_PATH to the picture's path on
	        			 // the T_MEDIA row whose ID is the track's media id.
	        			 DatabaseManager.peekInstance().execute(new DatabaseTask() {
							
							@Override
							public Object run(SQLiteDatabase database) {
			        			 ContentValues saveCoverArtPathValues = new ContentValues();
			        			 saveCoverArtPathValues.put("ANDROID_COVERART_PATH", f.getAbsolutePath());
								 database.update("T_MEDIA", saveCoverArtPathValues, "ID=?",
										 new String[] { track.getMediaId() + "" });
								return null;
							}
						}, false);
	        		 }
	        		 return coverBmp;
	        	 }
	         }
	         return coverBmp;
	    }

        // Saves the embedded cover as a PNG named from its hash code, with "(2)", "(3)" and so on
        // added while that name is taken, and stores its path for the track.
        if (coverBmp != null) {
	        int fileNameCtr = 1; 
	        do
	        {   
	            //create and save cover arts
	            String coverName = Integer.toString(coverBmp.hashCode());	            
	            if (fileNameCtr > 1)
	            {
	                coverName += "(" + fileNameCtr + ")";
	            }
	            
	            File image = new File(AppConfig.coverArtsDir, coverName);
	            // Advanced before the existence check, so a taken name moves the next attempt on
	            // to the next suffix.
	            fileNameCtr++;
	            if (!image.exists())
	            {
	                // The loop ends at the first free name even if writing fails, since
	                // writeBitmapFile only logs its errors.
	                CoverArt.writeBitmapFile(image, coverBmp);
	         	  	if (DatabaseManager.peekInstance() != null) {
	         	  		DatabaseManager.peekInstance().execute(new DatabaseTask() {
						@Override
						public Object run(SQLiteDatabase database) {
		         	  		ContentValues coverArtPathValues = new ContentValues();
		         	  		coverArtPathValues.put("ANDROID_COVERART_PATH", image.getAbsolutePath());
		         	  		database.update("T_MEDIA", coverArtPathValues, "ID=?",
		         	  				new String[] { track.getMediaId() + "" });
							return null;
		         	  		}
	         	  		}, false);
	         	  	}
	                break;
	            }
	        } while(true);
        }

		return coverBmp; 
    }
	
	/**
	 * Cut the extension of media file form the file title
	 */
    private static String stripExtension(String filename) {
    	// Cuts at the last dot: "song.mp3" becomes "song", "a.b.c" becomes "a.b" and ".hidden"
    	// becomes an empty string; a name without a dot, or one StringUtils.isBlank accepts, comes
    	// back unchanged.
    	int extPos = !StringUtils.isBlank(filename) ? filename.lastIndexOf(".") : -1;
    	int defaultPos = -1;
    	
    	if (extPos != defaultPos)
            filename = filename.substring(0, extPos);
        return filename;
    }
	/**
	 * Writes coverBmp as PNG, replacing any existing file content; PNG is lossless, so the quality
	 * value 80 has no effect. A null bitmap writes nothing and creates no file.
	 */
	private static void writeBitmapFile(File file, Bitmap coverBmp) {
		FileOutputStream fos = null;
		if (coverBmp != null) {
			try {
				fos = new FileOutputStream(file);
				coverBmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			} catch (FileNotFoundException e) {
				ExceptionLogger.logException(e);
			} finally {
				FileUtils.closeQuietly(fos);
			}
		}
	}
	
	/**
	 * Like writeBitmapFile, but into the app's private files directory under name, replacing an
	 * earlier file of that name.
	 */
	private static void writeBitmapInternal(Context context, String name, Bitmap bmp) {
		FileOutputStream fos = null;
		if (bmp != null) {
			try {
				fos = context.openFileOutput(name, Context.MODE_PRIVATE);
				bmp.compress(Bitmap.CompressFormat.PNG, 80, fos);
			} catch (FileNotFoundException e) {
				ExceptionLogger.logException(e);
			} finally {
				FileUtils.closeQuietly(fos);
			}
		}
	}

	// Returns the last path segment that is at least six characters long.
	public static String findLongPathSegment(String pathSrc) {
		String longestSegment = "";
		if (pathSrc == null) return longestSegment;
		// Example: "/sdcard/Music/Album" splits into "", "sdcard", "Music" and "Album", and only
		// "sdcard" reaches six characters, so it is returned.
		for (String pathSegment : pathSrc.split(File.separator)) if (pathSegment.length()>= 6) {
			longestSegment = pathSegment;
		}
		return longestSegment;
	}


	/**
	 * Parts that MediaUtils.isUnknownValue rejects become empty and the file title is appended:
	 * artist "Artist", an unknown album and fileTitle "title" give "Artist title", while an
	 * unknown artist with album "Album" gives " Album title" with a leading space. The result goes
	 * through StringUtils.sanitizeFileName.
	 */
	public static String buildDisplayName(Track track, String fileTitle, String folderName) {
		String displayName;
		// use artist and album when the track has either of them
		if ((track != null) && !(StringUtils.isBlank(track.getArtist()) && StringUtils.isBlank(track.getAlbum()))) {
			displayName = ((MediaUtils.isUnknownValue(track.getArtist()) ? "" : track.getArtist()) +
					(MediaUtils.isUnknownValue(track.getAlbum()) ? "" : " " + track.getAlbum()));
			if (MediaUtils.isUnknownValue(track.getArtist()) || MediaUtils.isUnknownValue(track.getAlbum()))
			{
				if (fileTitle != null) {
					displayName += " " + fileTitle;
				}
			}
		} else // otherwise use the folder name, falling back to the file title
        {
        	//get file title
        	fileTitle = StringUtils.isBlank(fileTitle)? "" : fileTitle;
        	//get parent folder name
        	displayName = StringUtils.isBlank(folderName) ? fileTitle : folderName;
        }
		return StringUtils.sanitizeFileName(displayName);
	}

	/**
	 * The target file is "d_" plus the name buildDisplayName makes from the extension-less display
	 * title and folder name, inside AppConfig.coverArtsDir, with whitespace trimmed from the ends
	 * of the whole path. track must not be null.
	 */
	static public Bitmap downloadCover(final Track track, int desiredWidth, int desiredHeight, StoppableTask task, Context activityContext) {
		String fileTitle = stripExtension(track.getDisplayTitle(null));
		String folderName = track.getFolderName();

		String displayName = buildDisplayName(track, fileTitle, folderName);

        final File f = new File((AppConfig.coverArtsDir + File.separator + "d_" + displayName).trim());

        if (Options.coverDownloadFlag &&
                (!Options.onlyWiFiCoverDownload || FileUtils.isWifiConnected(activityContext)) &&
                !task.isStopped())
        {
        }

        boolean downloaded = false;
        if (downloaded) {
            CoverArt.writeBitmapFile(f, null);
            TrackRepository.getInstance().updateCoverArt(f.getName(), track.getMediaId(), null, null, null, null);
            track.setTags(new String[]{f.getName()});
            TrackRepository.getInstance().clearCache();
        }

		return null;
	}
	
	/**
	 * Runs the lookup on a new single-thread executor, so task.execute is called on that
	 * background thread. imageSize is passed to loadCover as the cover index. When nothing is
	 * found, the cached or default cover is delivered first and downloadCover is asked for a
	 * replacement.
	 */
	public static void loadCoverAsync(final Context context, final StoppableTask task, final int imageSize, final Track track, final int maxSize, final int maxSize2) {
		ExecutorService executorService = Executors.newSingleThreadExecutor();
		executorService.execute(new Runnable() {
            // Stays -1 unless a replacement was requested; the final delivery then checks that the
            // current track is still this one.
            long trackId = -1;
            Bitmap cover = null;

            @Override
			public void run() {

                if (!task.isStopped())
				{
					cover = loadCover(context, imageSize, track, maxSize, maxSize2, task);
				}
				if (cover == null && !task.isStopped()) {
					cover = getCachedCover(maxSize, maxSize2, context);
					if (!cover.isRecycled()) {
						task.execute(cover);
						if (track != null && !task.isStopped()) {
					   		trackId = track.getMediaId();
					   		cover = downloadCover(track, maxSize, maxSize2, task, context);
					   	} else {
					   		cover = null;
					   	}
					}
				}
				
				// The current track comes from the connected service client when possible,
				// otherwise from the PlayerService instance; if neither exists it stays null and
				// nothing more is delivered.
				Track test = null;
				if (PlayerServiceClient.isServiceConnected()) {
					test = TrackRepository.getInstance().getTrack(PlayerServiceClient.getCurrentTrack());
				} else if (PlayerService.getInstance() != null) {
					test = PlayerService.getInstance().getCurrentTrack();
				}
				// A cover found on the first attempt (trackId -1) is delivered whenever there is a
				// current track; a replacement is delivered only if its track is the current one.
				if (cover != null && !cover.isRecycled() && test != null && (test.getMediaId() == trackId || trackId == -1L)) {
					task.execute(cover);
				}
			}
		});
		// shutdown lets the queued task finish and then releases the thread; this method returns
		// at once.
		executorService.shutdown();
	}
	
	/**
	 * Frames front inside back: front is scaled to back's size minus width on each axis and drawn
	 * offset by width / 2, then back is drawn over it, so front shows only where back is
	 * transparent. Example: a 100x100 back with width 10 places a 90x90 front at (5, 5). Returns
	 * null when front is already recycled.
	 */
	public static Bitmap blendBitmaps(Bitmap back, Bitmap front, int width) {
		Bitmap result = null;
		if (!front.isRecycled()) {
			int bWidth = back.getWidth();
			int bHeight = back.getHeight();
			int fWidth = bWidth - width;
			int fHeight = bHeight - width;
			
			Bitmap scaledFront = Bitmap.createScaledBitmap(front, fWidth, fHeight, true);
			
			result = Bitmap.createBitmap(bWidth, bHeight, Bitmap.Config.ARGB_8888);
			
			Canvas canvas = new Canvas(result);
			
			canvas.drawBitmap(scaledFront, width/2, width/2, null);
			
			canvas.drawBitmap(back, new Matrix(), null);
			
			// Only the scaled copy is recycled; back and front stay with the caller.
			scaledFront.recycle();
		}
		return result;
	}

}
