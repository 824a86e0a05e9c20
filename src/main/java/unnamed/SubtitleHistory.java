/*
 * Remembers, for each media file path, a chosen subtitle path and a count, held in one static map
 * whose values have the form subtitle===>>count. The map is filled from a text file in the app
 * directory when the class is first used, and save writes it back as one key===>>value line per
 * entry. setSubtitle replaces the path but keeps the stored count, while setSubtitleCount changes
 * the count only when a subtitle is already recorded. Every method is synchronized on the class,
 * so the map is never read and written at the same time.
 */
package unnamed;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

public class SubtitleHistory {
	private static final String historyFile = AppConfig.appDir + "/sbtHistory.txt"; 
	private static HashMap<String, String> history = new HashMap<String, String> ();
				
	static {
		load();
	}
	
	private static synchronized void load() {
		BufferedReader reader = null;
		
		try {			
	    	reader = new BufferedReader(new FileReader(historyFile), 1024);
	        String line = null;
	        		        	        		        
	    	while ((line = reader.readLine()) != null ) {
	    		// The limit of 2 splits only at the first separator, so the line
	    		// "a.mp4===>>a.srt===>>3" gives key a.mp4 and value a.srt===>>3; lines without a
	    		// separator are skipped.
	    		String parts[] = line.split("===>>", 2);
	    		if (parts != null) {
	    			if (parts.length >= 2) {
	    				history.put(parts[0], parts[1]);
	    			}
	    		}
	    	}	    	   
	    	
	    } catch (FileNotFoundException e) {
	    	Log.d("ASTROPLAYER","Subtitles history is empty");
	    } catch (IOException e) {
	    	ExceptionLogger.logException(e);
	    } finally {
	    	if (reader != null) {
	    		
	    		try {
					reader.close();
				} catch (IOException e) {
					ExceptionLogger.logException(e);
				}
	    	}
	    }
	}
	
	public static synchronized String getSubtitle(String mediaFilePath) {		
		String result = history.get(mediaFilePath);
		String subtitlePath = null;
		if (result == null) {
			subtitlePath = null;
		}
		else {
			// The first piece is the subtitle path; a value without the separator comes back
			// whole.
			String spl[] = result.split("===>>");
			subtitlePath = spl[0]; 
		}
		
		return subtitlePath;
	}
	
	public static synchronized void setSubtitle(String mediaFilePath, String subtitlePath) {		
		// The count is read before the put so that it survives; a path seen for the first time
		// starts at 0.
		int count = getSubtitleCount(mediaFilePath);
		
		SubtitleHistory.history.put(mediaFilePath, subtitlePath + "===>>" +
				Integer.toString(count));
	}
	
	public static synchronized int getSubtitleCount(String mediaFilePath) {
		String result = history.get(mediaFilePath);
		int intResult = 0;
		
		if (result == null) {
			intResult = 0;
		}
		else {
			String spl[] = result.split("===>>");
			if (spl.length >= 2) {
				// A count that is not a number would make parseInt throw here.
				intResult = Integer.parseInt(spl[1]);
			} 
		}
		
		return intResult;
	}
	
	public static synchronized void setSubtitleCount(String mediaFilePath, int count) {
		String subtitle = SubtitleHistory.getSubtitle(mediaFilePath);
		
		if (subtitle != null) {    		    
			SubtitleHistory.history.put(mediaFilePath, subtitle + "===>>" +
					Integer.toString(count));
	    }
	}
		
	public static synchronized void save() {
		// An empty map writes nothing, so an existing file is left as it was.
		if (history.size() > 0) {
			BufferedWriter writer = null;
			
			try {
				// FileWriter truncates the file, so it is rewritten in full from the map on each
				// save.
				writer = new BufferedWriter(new FileWriter(historyFile), 1024);
				Iterator<?> it = history.keySet().iterator();			    		
				while (it.hasNext()) {			    			
		    		String key = (String)it.next();
		    		String value = history.get(key);
		    		writer.write(key + "===>>" + value);
		    		writer.write('\n');
		    	}
			} catch (IOException e) {
				ExceptionLogger.logException(e);
			} finally {
				if (writer != null) {
					try {
						writer.close();
					} catch (IOException e) {
						ExceptionLogger.logException(e);
					}
				}
			}	    	
		}
	}	
}
