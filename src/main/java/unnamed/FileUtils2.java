/*
 * Provides static file helpers for copying channels, reading and writing Properties files,
 * deleting trees, testing for media sources and finding the skin folder. getSkinDirectory picks
 * that folder from MainActivity's view and orientation state and from Options, and creates it
 * through ensureSkinDirectory. The button property paths and resetActionButtons build on the
 * folder it returns. IO failures in loading and saving are logged through ExceptionLogger and
 * never thrown to the caller.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import com.gardatro.MainActivity;
import com.gardatro.actions.ActionProcessor;
import com.gardatro.components.options.Options;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;
import java.util.LinkedList;
import java.util.Properties;

public class FileUtils2
{
	/**
	 * deleteRecursively returns this for a null root, so callers can tell it apart from null,
	 * which means success.
	 */
	public static final String nullMessage = FileUtils2.class + " null pointer";
	
	public static void copyChannel(ReadableByteChannel src, WritableByteChannel dest) throws IOException {
		// One 16 KB direct buffer serves every read; compact keeps any bytes the destination did
		// not take so the next read appends to them.
		ByteBuffer buf = ByteBuffer.allocateDirect(16 * 1024); 
		while (src.read(buf) != -1) {
			buf.flip();
			dest.write(buf);
			buf.compact();
		}
		// Flush anything remaining in the pipe
		buf.flip();
		// After end of input, the flip makes leftover bytes readable, and this loop writes until
		// none remain.
		while (buf.hasRemaining()) {
			dest.write(buf);
		}
	}
	
	/**
	 * Load properties from a file
	 */
    public static Properties loadProperties(String strPropertyPath) {
       Properties properties = new Properties();

        FileInputStream fis = null;

    	try {
    		File f = new File(strPropertyPath);
    		// A missing file is logged and an empty Properties is returned; after an IOException
    		// the caller gets whatever keys loaded before it.
    		if (f.exists()) {
    			fis = new FileInputStream(f);
    			properties.load(fis);
    		} else {
    			Log.e("ASTROPLAYER","Can't find file: "+strPropertyPath);
    		}
		} catch (IOException e) {
			ExceptionLogger.logException(e, false);
		} finally {
	        if (fis != null) {
	        	try {
	        		fis.close();
				} catch (IOException e) {
					ExceptionLogger.logException(e);
				}
	        }
		}


        return properties;
    }
	
	/**
	 * Save properties to a file
	 */
    public static void saveProperties(String strPropertyPath, Properties prop) {
       FileOutputStream fos = null;

    	try {
    		// The file is created or truncated here; on failure, nothing is written and the caller
    		// is not told.
    		fos = new FileOutputStream(strPropertyPath);
    		prop.store(fos,null);
		} catch (IOException e) {
			ExceptionLogger.logException(e, false);
		} finally {
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e) {
					ExceptionLogger.logException(e);
				}
			}
		}
    	
    }

    /**
     * Deletes an entire directory tree.  Will follow symbolic links.
     *
     * @param root the top directory of the tree to delete
     * @return null if successful, otherwise the name of the failed file
     */
    public static String deleteRecursively(File root) {
    	if (root == null) { // Skip null folders
    		return nullMessage;
    	}
    	
        LinkedList<File> queue = new LinkedList<File>();
        queue.addFirst(root);

        // The deque works as a stack. A non-empty directory stays at the head while its children
        // are pushed in front of it, so it is deleted only after they are gone. Example: root
        // holding a.txt pushes a.txt, deletes it, then finds root empty and deletes it.
        while (!queue.isEmpty()) {
            File current = queue.peek();

            if (current.isDirectory()) {
                File[] files = current.listFiles();
                if ((files != null) && (files.length > 0)) {
                    for (File file : files) {
                        queue.addFirst(file);
                    }
                    continue;
                }
            }

            if (current.delete()) {
                queue.removeFirst();
            } else {
                // Deletion stops at the first failure and leaves the rest of the tree in place.
                return current.getName();
            }
        }
        return null;
    }

    /**
     * Returns true if the external storage is mounted.
     *
     * @return true if external storage is mounted
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }
    
    public static boolean deleteFile(String strPath) {
    	File f = new File(strPath);
    	boolean bResult = false;
    	
    	// A missing file gives false, the same result as a failed delete.
    	if (f.exists()) bResult = f.delete();
    	
    	Log.d("ASTROPLAYER","File removed: "+strPath+" Result: "+bResult);
    	
    	return bResult;
    }

	public static boolean fileExists(String path)
	{
		File f = new File(path);
		return f.exists();
	}
	
	public static String getImageButtonsPath()
	{
		return FileUtils2.getSkinDirectory()+"/imagesbuttons.properties";
	}
	
	public static String getActionButtonsPath()
	{
		return FileUtils2.getSkinDirectory()+"/actionbuttons.properties";
	}
	
	public static String getSkinDirectory()
	{
		String path;

		// While the music view is shown, the folder is one of three fixed names under
		// appDir/skins, and Music takes priority over Vega.
		if (!MainActivity.isMusicViewHidden()) {
			if (Options.showMusicView) {
				path = AppConfig.appDir+"/skins" + File.separator + "Music";
			} else if (Options.newVegaViewEnabled) {
				path = AppConfig.appDir+"/skins"+File.separator+"Vega";
			} else {
				path = AppConfig.appDir+"/skins"+File.separator+"Plain".toLowerCase();
			}
			
			ensureSkinDirectory(path);

		} else {
			// Otherwise the folder comes from the custom view file for the current orientation,
			// landscape for 0 and portrait for anything else. Example: skins/Blue/hdpi/view.xml
			// gives skins/Blue/hdpi, and the density suffix is then cut to skins/Blue.
			if (MainActivity.getOrientation() != 0) {
				String strTempPath = Options.customViewFileNamePortrait;
				int iIndex = strTempPath.lastIndexOf("/");
				if (iIndex != -1) {
					path = strTempPath.substring(0,iIndex);
					if (path.endsWith("hdpi") || path.endsWith("mdpi") || path.endsWith("ldpi")) path = path.substring(0,path.lastIndexOf("/"));
					ensureSkinDirectory(path);
				} else {
					// Without a slash, the whole option value is used as the path and no folder is
					// created.
					path = strTempPath;
				}
			} else if (MainActivity.getOrientation() == 0) {
				String strTempPath = Options.customViewFileNameLandscape;
				int iIndex = strTempPath.lastIndexOf("/");
				if (iIndex != -1) {
					path = strTempPath.substring(0,iIndex);
					if (path.endsWith("hdpi") || path.endsWith("mdpi") || path.endsWith("ldpi")) path = path.substring(0,path.lastIndexOf("/"));
					ensureSkinDirectory(path);
				} else {
					path = strTempPath;
				}
			} else {
				path = AppConfig.appDir+"/skins"+File.separator+"Plain".toLowerCase();
				ensureSkinDirectory(path);
			}
		}
		
		return path;
	}

	private static boolean ensureSkinDirectory(String path)
	{
		String basePath = AppConfig.appDir+"/skins";
		
		// On every call, a folder named Music White is renamed to plain, whatever path was
		// requested.
		File f = new File(basePath + File.separator + "Music White");
		
		if (f.exists()) {
			f.renameTo(new File(basePath + File.separator + "Plain".toLowerCase()));
		}
		
		f = new File(path);
		
		// Returns the result of mkdirs only when the folder has to be created; getSkinDirectory
		// ignores this value.
		if (!f.exists())
			return f.mkdirs();
		
		return true;
	}

	public static boolean isMediaSource(String path)
	{
		// A blank path is rejected. An existing file, a content URI that matches case, or an http
		// or https URL in any letter case counts as a media source.
		if (StringUtils.isBlank(path)) return false;
		
		File f = new File(path);
		
		if (f.exists()) return true;
		
		if (path.startsWith("content://")) return true;
		
		if (path.toLowerCase().startsWith("http://")) return true;
		
		if (path.toLowerCase().startsWith("https://")) return true;
		
		return false;
	}

	public static String getSkinActionButtonsPath(String strName)
	{
		// Builds the path for a named skin directly, skipping the view and orientation checks of
		// getActionButtonsPath.
		return AppConfig.appDir+"/skins"+ File.separator + strName+"/actionbuttons.properties";
	}
	
	public static void resetActionButtons()
	{
		Properties prop = new Properties();
		Object[] objKeys = ActionProcessor.buttonActionClasses.keySet().toArray();
		
		// Every registered button key is written as ActionEmpty, which replaces the whole
		// actionbuttons file for the current skin.
		if (objKeys != null && objKeys.length > 0) {
			for (Object object : objKeys) {
				if (object.toString() != null) prop.put(object, "ActionEmpty");
			}
		}
		
		FileUtils2.saveProperties(FileUtils2.getActionButtonsPath(), prop);
	}
}
