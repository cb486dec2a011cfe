/*
 * Runs the update on a background thread: downloads a zip from the server into update-temp.zip,
 * extracts it into extracted-update-temp, moves the extracted files over the working directory,
 * then launches osu!overlay.jar and exits. Each step returns the file the next one consumes.
 * Progress on Main.progressFrame is raised by 50 after the download, set to 75 after extraction
 * and to 100 after applying, and failures are logged and reported through Utils.error.
 */
package me.Smc.oo.updater.utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import me.Smc.oo.updater.main.Main;

public class Worker {

	public static void init(final String path, final String fileName) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				URLConnection connection = initConnection(path, fileName);
				File update = startDownload(connection);
				File extractedUpdate = extractUpdate(update);
				// The zip is removed once extracted; only the extracted folder is used from here
				// on.
				update.delete();
				applyUpdate(extractedUpdate, new File("."));
				Log.logger.log(Level.INFO, "Exiting the updater...");
				try {
					// Started as a separate process, so the updater can exit right after without
					// waiting for it.
					Runtime.getRuntime().exec("java -jar osu!overlay.jar");
				} catch(Exception e) {
					Log.logger.log(Level.SEVERE, e.getMessage(), e);
				}
				Main.progressFrame.dispose();
				System.exit(0);
			}
		});
		thread.start();
	}
	
	private static URLConnection initConnection(String path, String fileName) {
		Log.logger.log(Level.INFO, "Establishing connection with the update server...");
		Log.logger.log(Level.INFO, "URL: " + path + fileName);
		URLConnection connection = null;
		try {
			connection = new URL(path + fileName).openConnection();
		} catch(Exception e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
			Utils.error();
		}
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		connection.setRequestProperty("content-type", "binary/data");
		Log.logger.log(Level.INFO, "Connection successfully established!");
		return connection;
	}
	
	private static File startDownload(URLConnection connection) {
		Log.logger.log(Level.INFO, "Starting the download...");
		try (InputStream in = connection.getInputStream(); FileOutputStream out = new FileOutputStream("update-temp.zip")) {
			// Content length is in bytes, so 2,500,000 bytes is logged as 2441kb; an unknown
			// length of -1 logs as 0kb.
			long fileSize = connection.getContentLength() / 1024;
			Log.logger.log(Level.INFO, "Updated package size: " + fileSize + "kb");
			long currentTime = System.currentTimeMillis();
			byte[] b = new byte[1024];
			int count;
			while ((count = in.read(b)) >= 0) {
				out.write(b, 0, count);
			}
			// Adds 50 percent, which is 5000 on the bar's 0 to 10000 scale, only after the whole
			// file is written.
			Main.progressFrame.addPercentage(50);
			long endTime = System.currentTimeMillis();
			Log.logger.log(Level.INFO, "Downloaded update in " + (endTime - currentTime) + " milliseconds!");
		} catch(Exception e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
			Utils.error();
			return null;
		}
		return new File("update-temp.zip");
	}
	
	private static File extractUpdate(File update) {
		Log.logger.log(Level.INFO, "Extracting the update...");
		try (ZipInputStream zippedIn = new ZipInputStream(new FileInputStream(update))) {
			File dest = new File("extracted-update-temp");
			if(!dest.exists()) {
				dest.mkdir();
			}
			ZipEntry entry = zippedIn.getNextEntry();

			while(entry!=null){
				// Entries whose name contains "updater" in any case are skipped and never written.
				if(!entry.getName().toLowerCase().contains("updater")) {
					String filePath = dest.getPath() + File.separator + entry.getName();
					File destPath = new File(filePath);
					// Compares canonical paths, so an entry like "../x" that resolves outside
					// extracted-update-temp throws, aborting extraction through the catch below.
					if(!destPath.getCanonicalFile().toPath().startsWith(dest.getCanonicalFile().toPath())) {
						throw new IOException("The update's entry " + entry.getName() + " is outside of its folder!");
					}
					// Creates parent folders first, since zip entries for files can arrive before
					// or without entries for their folders.
					new File(destPath.getParent()).mkdirs();
					if(!entry.isDirectory()){
						extractFile(zippedIn, filePath);
					}
					else{
						new File(filePath).mkdir();
					}
					Log.logger.log(Level.INFO, "Extracted " + entry.getName() + "!");
				}
				zippedIn.closeEntry();
				entry = zippedIn.getNextEntry();
			}
			Main.progressFrame.setPercentage(75);
			Log.logger.log(Level.INFO, "Update successfully extracted!");
			return dest;
		} catch(Exception e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
			Utils.error();
			return null;
		}
	}
	
	private static void extractFile(ZipInputStream zippedIn, String filePath){
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
			byte[] bytesIn = new byte[4096];
			int read = 0;
			// ZipInputStream.read stops at the end of the current entry, so this copies only that
			// entry's bytes.
			while ((read = zippedIn.read(bytesIn)) >= 0) {
				bos.write(bytesIn, 0, read);
			}
		} catch(Exception e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
			Utils.error();
		}
	}
	
	private static void applyUpdate(File folder, File dest) {
		Log.logger.log(Level.INFO, "Applying update...");
		// Only the top-level items are listed here; copyOver recurses into folders, so a folder
		// keeps its relative layout under the destination.
		ArrayList<File> files = new ArrayList<File>(Arrays.asList(folder.listFiles()));
		File copyTo;
		for(File file : files) {
			copyTo = new File(dest, file.getName());
			copyOver(file, copyTo);
		}
		deleteFolder(folder);
		Log.logger.log(Level.INFO, "Update applied successfully!");
		Main.progressFrame.setPercentage(100);
	}
	
	private static void copyOver(File source, File dest) {
		if(source.isDirectory()) {
			dest.mkdir();
			ArrayList<File> files = new ArrayList<File>(Arrays.asList(source.listFiles()));
			for(File file : files) {
				copyOver(file, new File(dest, file.getName()));
			}
			return;
		} else {
			// Deletes an existing target before copying, then removes the source, so the extracted
			// tree empties as it is applied.
			if(dest.exists()) {
				dest.delete();
			}
			InputStream is = null;
			OutputStream os = null;
			try {
				is = new FileInputStream(source);
				os = new FileOutputStream(dest);
				byte[] buffer = new byte[1024];
				int length;
				while((length = is.read(buffer)) >= 0) {
					os.write(buffer, 0, length);
				}
			} catch(Exception e) {
				Log.logger.log(Level.SEVERE, e.getMessage(), e);
				Utils.error();
			} finally {
				try {
					is.close();
					os.close();
				} catch(Exception e) {
					Log.logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			source.delete();
		}
	}
	
	private static void deleteFolder(File folder) {
	    // Children are deleted before the folder itself, since File.delete fails on a folder that
	    // still has entries.
	    if(folder.listFiles().length > 0) {
	        for(File file : folder.listFiles()) {
	            if(file.isDirectory()) {
	                deleteFolder(file);
	            } else {
	                file.delete();
	            }
	        }
	    }
	    folder.delete();
	}
	
}
