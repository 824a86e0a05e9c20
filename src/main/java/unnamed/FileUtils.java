package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.gardatro.components.options.Options;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;

public class FileUtils {
	
	/**
	 * Checks if a Wifi connection is active.
	 * 
	 * @param c
	 * @return
	 */
	public static boolean isWifiConnected(Context c) {
		// Any failure, including a missing connectivity service, is logged and reported as not
		// connected.
		try {
	        ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	        // Only a connected active network of Wi-Fi type counts, so a connected mobile network
	        // returns false.
	        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        	return true;
	        }
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
		return false;
	}

	/**
	 * Checks if a download is allowed.
	 * 
	 * @param c
	 * @return
	 */	
	public static boolean isDownloadAllowed(Context c) {
		// A download needs some connection, and when the Wi-Fi-only option is set that connection
		// must also be Wi-Fi.
		if (isNetworkConnected(c)) {
			if (Options.podcastDownloadOnlyWhenWiFi && !isWifiConnected(c)) {
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Checks if a network connection is active.
	 * 
	 * @param c
	 * @return
	 */	
	public static boolean isNetworkConnected(Context c) {
		try {
	        ConnectivityManager connMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		    if (networkInfo != null && networkInfo.isConnected()) {
		    	return true;
		    }
		} catch (Exception e) {
			ExceptionLogger.logException(e);
		}
		return false;
	}
	
	/**
	 * Ads a single line to a BufferedWriter.
	 * 
	 * @param content
	 * @param out
	 * @throws IOException
	 */
	public static void writeLine(String content, BufferedWriter out) throws IOException {
		out.write(content);
		out.write("\n");
	}
	
	/**
	 * Creates the parent directories and the file if they are missing.
	 * 
	 * @param f
	 * @return false if creation failed with an exception
	 */
	public static boolean createFileIfMissing(File f) {
		try {
			// Parents are created first because createNewFile fails when the parent directory is
			// missing. Its result is ignored, so an existing file still returns true.
			FileUtils.createDirectories(f.getParentFile());
			f.createNewFile();
			return true;
		} catch (Exception e) {
			ExceptionLogger.logException(e);
			return false;
		}
	}
	
	/**
	 * Removes a directory at the path and creates the file if missing.
	 * 
	 * @param path
	 */
	public static void resetFile(String path) {
		File f = new File(path);
		// A directory at the path would block creating a file there, so it is removed first;
		// File.delete removes only an empty directory.
		if (f.exists() && f.isDirectory()) {
			f.delete();
		}
		FileUtils.createFileIfMissing(f);
	}
	
	/**
	 * Create a directory with missing parents.
	 * 
	 * @param f
	 */
	public static void createDirectories(File f) {
		if (!f.exists()) {
			f.mkdirs();
		}
	}
	
	/**
	 * Rename a file.
	 * 
	 * @param src
	 * @param dst
	 */
	public synchronized static void renameFile(String src, String dst) {
		// The class-wide lock keeps the exists, delete and rename steps of one call from
		// interleaving with another call.
		File fSrc = new File(dst);
		File fDst = new File(src);
		if (fSrc.exists()) {
			if (fDst.exists()) {
				fDst.delete();
			}
			fSrc.renameTo(fDst);
		} else {
			if (!fDst.exists()) {
				try {
					fDst.createNewFile();
				} catch (IOException e) {
					ExceptionLogger.logException(e);
				}
			}
		}
	}
	
	/**
	 * Copy a file from raw resources to a destination.
	 * 
	 * @param out
	 * @param raw
	 * @param c
	 * @throws IOException
	 */
	public static void copyRawResource(File out, int raw, Context c) throws IOException {
		copyRawResource(out, raw, c, true);
	}
	
	/**
	 * Copy a file from raw resources to a destination.
	 * 
	 * @param out
	 * @param raw
	 * @param c
	 * @throws IOException
	 */
	public static void copyRawResource(File out, int raw, Context c,
			boolean withUpdate) throws IOException {
		InputStream inputStream = c.getApplicationContext().getResources()
				.openRawResource(raw);

		byte[] inputStreamData;
		try {
			inputStreamData = new byte[inputStream.available()];
			inputStream.read(inputStreamData);
		} finally {
			inputStream.close();
		}

		// Without withUpdate the file is rewritten only when its length differs from the resource.
		// A missing file has length 0, so it is written unless the resource is empty.
		if (withUpdate || out.length() != inputStreamData.length) {
			FileOutputStream fos = new FileOutputStream(out);
			try {
				fos.write(inputStreamData);
				fos.flush();
			} finally {
				fos.close();
			}
		}
	}

    /**
     * Copy a file.
     * 
     * @param src
     * @param dst
     * @param checkSrcCanRead
     * @param checkDestWritePossible
     * @return status,
     * 			 0 - ok
     * 	         1 - cannot read from source
     *           2 - destination not writeable
     *           4 - could not delete target.
     * @throws IOException
     */
    public static int copyFile(File src, File dst, boolean checkSrcCanRead, boolean checkDestWritePossible) throws IOException {
    	// Checks run in order and the first failure wins, so a caller gets 1, 2 or 4, never a
    	// combination.
    	if (checkSrcCanRead && !src.canRead()) {
    		return 1;
    	}
    	
    	// dst must have a parent directory when checkDestWritePossible is set.
    	if (checkDestWritePossible && !dst.getParentFile().canWrite()) {
    		return 2;
    	}
    	
        // attempt to delete target
    	if (checkDestWritePossible && dst.exists() && !dst.delete()) {
    		return 4;
    	}
    	
        // The existing target is deleted above only when checkDestWritePossible is set; otherwise
        // FileOutputStream truncates it.
        FileChannel sourceChannel = new FileInputStream(src).getChannel();
        FileChannel destinationChannel;
        try {
        	destinationChannel = new FileOutputStream(dst).getChannel();
        } catch (IOException e) {
        	sourceChannel.close();
        	throw e;
        }
        try {
    		sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);
        } finally {
        	if (sourceChannel != null) {
        		sourceChannel.close();
        	}
        	if (destinationChannel != null) {
        		destinationChannel.close();
        	}
        }
        return 0;
    }
	
    /**
     * Close safely (no exceptions) an InputStream.
     * 
     * @param is
     */
   public static void closeQuietly(InputStream is) {
    	// Null is ignored, so this can run in a finally block even when opening failed.
    	if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				ExceptionLogger.logException(e);
			}
    	}
    }
    
    /**
     * Close safely (no exceptions) an OutputStream.
     * 
     * @param os
     */
   public static void closeQuietly(OutputStream os) {
    	if (os != null) {
    		try {
    			// Flush and close are tried separately, so a failed flush is logged and close
    			// still runs.
    			os.flush();
    		} catch (IOException e) {
    			ExceptionLogger.logException(e);
    		}
    		
			try {
				os.close();
			} catch (IOException e) {
				ExceptionLogger.logException(e);
			}
    	}
    }
}
