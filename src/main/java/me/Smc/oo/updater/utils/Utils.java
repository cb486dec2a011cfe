package me.Smc.oo.updater.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JOptionPane;

import me.Smc.oo.updater.main.Main;

public class Utils {
	
	/**
	 * Rounds a double to x amount of decimals.
	 * @param value
	 * @param decimals
	 * @return A rounded double
	 */
	public static double round(double value, int decimals) {
	    // A value of decimals <= 0 rounds to a whole number. For example, round(37.54321, 4) gives
	    // 375432.1, then 375432, then 37.5432.
	    if (decimals <= 0)
	    	return Math.round(value);
	    else {
		    long factor = (long)Math.pow(10,decimals);
		    value = value * factor;
		    long tmp = Math.round(value);
		    return (double)tmp / factor;
	    }
	}
	
	/**
	 * Shows an error dialog in the frame
	 */
	public static void error() {
		// The dialog blocks until dismissed; the process then exits two seconds later from a timer
		// thread.
		JOptionPane.showMessageDialog(Main.progressFrame, "The updater could not apply the update!", "Error", JOptionPane.ERROR_MESSAGE);
		Timer t = new Timer();
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				System.exit(0);
			}
		}, 2000);
	}
	
	/**
	 * Downloads the version file and returns true only when its first line parses to a non-zero
	 * number above Constants.version. Any failure, including network errors, gives false. The temp
	 * file is removed either way.
	 */
	public static boolean checkForUpdates(String path) {
		boolean answer = true;
		File latest = null;
		double version = 0;
		try {
			URLConnection conn = new URL(path).openConnection();
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("User-Agent", "Mozilla/5.0");
			conn.setRequestProperty("content-type", "binary/data");
			latest = new File("updater-latest.temp");
			try (InputStream in = conn.getInputStream(); FileOutputStream out = new FileOutputStream(latest)) {
				byte[] b = new byte[1024];
				int count;
				while ((count = in.read(b)) >= 0) {
					out.write(b, 0, count);
				}
			}
			if(!latest.exists()) {
				Log.logger.log(Level.SEVERE, "updater-latest.temp was not downloaded successfully!");
				// Each throw here lands in the catch below and yields false.
				throw new Exception();
			}	
			// An empty file gives an empty list, so get(0) throws and the answer becomes false.
			List<String> lines = readSmallTextFile(latest);
			version = stringToDouble(lines.get(0));
			if(version == 0) {
				throw new Exception();
			}
			if(Constants.version >= version) {
				throw new Exception();
			}
		} catch(Exception e) {
			answer = false;
		}
		if(latest != null)
			latest.delete();
		Log.logger.log(Level.INFO, "Update check: " + answer);
		return answer;
	}
	
	public static List<String> readSmallTextFile(File configFile) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new FileReader(configFile));
	   	List<String> fileLines = null;
	   	try {
	   		String line = bufferedReader.readLine(); 
			fileLines = new ArrayList<String>();
			while (line != null) { 
				fileLines.add(line); 
				line = bufferedReader.readLine(); 
			}
	   	} catch (IOException e) {
	   		// a read error returns the lines read so far
	   	} finally {
	    	bufferedReader.close(); 
	   	}
	   	return fileLines;
	}
	
	/**
	 * Points a link at the server that the environment variable OSU_OVERLAY_SERVER names, when it is set.
	 * @param link The link
	 * @return The link with that server's scheme, host and port and its own path, or the link itself
	 */
	public static String serverLink(String link) {
		String server = System.getenv("OSU_OVERLAY_SERVER");
		if (server == null || server.trim().isEmpty()) {
			return link;
		}
		try {
			return server.trim().replaceAll("/+$", "") + new URL(link).getFile();
		} catch (Exception e) {
			return link;
		}
	}
	
	/**
	 * Null or unparseable text gives 0 and is logged.
	 */
	public static double stringToDouble(String toConvert) {
		double toReturn = 0;
		try {
			toReturn = Double.parseDouble(toConvert);
		} catch (Exception e) {
			toReturn = 0;
			Log.logger.log(Level.SEVERE, e.getMessage());
		}
		return toReturn;
	}

	
	
}
