/*
 * Sets up the shared updater logger to append to a log file in the given folder, starting a fresh
 * file once the old one reaches the size limit.
 */
package me.Smc.oo.updater.utils;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.Smc.oo.utils.LogFormat;

public class Log {
	
	public static Logger logger;
	
	/**
	 * Initializes the Logger class.<br>
	 * @param path to the root folder
	 * @see java.util.logging
	 */
	public static void init(String path) {
		logger = Logger.getLogger(Constants.appName);
		logger.setLevel(Level.INFO);
		boolean deleted = false;
		File log = new File(path, Constants.logFileName + Constants.fileSuffix);
		// The limit is in megabytes counted as 1,000,000 bytes, so 5 means 5,000,000 bytes; a
		// missing file has length 0 and is kept.
		if(log.length() >= (Constants.maxLogSize * 1000000)) {
			log.delete();
			deleted = true;
		}
		FileHandler fh = null;
		try {
			fh = new FileHandler(log.getAbsolutePath(), true);
			fh.setFormatter(new LogFormat());
			fh.setEncoding("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fh != null)
			logger.addHandler(fh);
		logger.log(Level.INFO, "Logger initialized.");
		if(deleted) {
			logger.log(Level.INFO, "Log file reset, previous file was over " + Constants.maxLogSize + "MB");
		}
	}
}
