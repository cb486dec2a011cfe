package me.Smc.oo.updater.utils;

public class Constants {

	/**
	 * (static) String - appName, Name of the application
	 */
	public static String appName = "osu!overlay Updater";
	/**
	 * (static) String - logFileName, Name of the log files
	 */
	public static String logFileName = "updater-log";
	/**
	 * (static) String - fileSuffix, File suffix of the log files
	 */
	public static String fileSuffix = ".txt";
	/**
	 * (static) int - maxLogSize, The max log size, in megabytes, before it is reset
	 */
	public static int maxLogSize = 5;
	/**
	 * (static) String - updateServer, The update server that the program should look for updates from
	 */
	public static String updateServer = Utils.serverLink("http://update-host.example/public/OsuOverlayUpdateServer/");
	/**
	 * (static) double - version of the updater
	 */
	public static double version = 1.3;
	
}
