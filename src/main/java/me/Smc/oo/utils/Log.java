/*
 * Sets up the shared static logger: it deletes the log file once it reaches the size limit, then
 * either attaches an appending UTF-8 file handler or turns logging off. init must run before
 * anything uses logger, which stays null until then.
 */
package me.Smc.oo.utils;

import java.io.File;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

import me.Smc.oo.main.Main;

public class Log {

	public static Logger logger;

	/** Initialize the Log class */
	public static void init(String folder) {

		logger = Logger.getLogger(Constants.appName);
		logger.setLevel(Level.INFO);

		File logFile = new File(folder, Constants.logFileName + Constants.fileSuffix);

		boolean reset = false;
		// The limit is in megabytes; a limit of 5 means 5,000,000 bytes.
		if (logFile.length() >= (Constants.maxLogSize * 1000000)) {
			logFile.delete();
			reset = true;
		}
		if (Main.log) {
			FileHandler fh = null;
			try {
				// The true flag appends to any existing file.
				fh = new FileHandler(logFile.getAbsolutePath(), true);
				fh.setFormatter(new LogFormat());
				fh.setEncoding("UTF-8");
			} catch (Exception e) {
				// If the handler fails, the logger still runs, just without file output.
				e.printStackTrace();
			}
			if (fh != null) {
				logger.addHandler(fh);
			}
		} else {
			logger.setLevel(Level.OFF);
		}
		logger.log(Level.INFO, "Logger initialized.");
		// This is logged after the handler is attached, so the note lands in the new file.
		if (reset)
			logger.log(Level.INFO, "Log file reset, previous file was over " + Constants.maxLogSize + "MB");
	}
}
