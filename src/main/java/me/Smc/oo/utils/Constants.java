package me.Smc.oo.utils;

/**
 * Arrays here are matched by position elsewhere: componentTypes pairs class names with display
 * names in the same order, and every name in hotkeys needs a matching case in Launcher.loadKeys or
 * that hotkey is never created. sortMethods differs from updateMethods by also holding "name". The
 * config "Version" entry is rewritten to match version on each load, and stableVersion decides
 * whether the "testing" branch is used when building the update check path.
 */
public class Constants {

	
	
	//Names
	
	/**
	 * Name of the application.
	 */
	public static String appName = "osu!overlay";
	
	/**
	 * Name of the main configuration file.
	 */
	public static String configFileName = "config";
	
	/**
	 * Prefix of the name of lang files.
	 */
	public static String langFilePrefixName = "lang_";
	
	/**
	 * Name of the log file.
	 */
	public static String logFileName = "log";
	
	/**
	 * What the type of files are.
	 */
	public static String fileSuffix = ".txt";
	
	/**
	 * How many previous logs to save.
	 */
	public static int maxLogSize = 1;
	
	
	//Components
	
	/**
	 * What methods component use for sorting, including name.
	 */
	public static String[] sortMethods = {"name", "pp", "accuracy", "playcount", "rankedscore", "totalscore", "maximumcombo", "totalhits", "totalaccuracy", "replayswatched"};
	
	/**
	 * What methods components use for updating.
	 */
	public static String[] updateMethods = {"pp", "accuracy", "playcount", "rankedscore", "totalscore", "maximumcombo", "totalhits", "totalaccuracy", "replayswatched", "rank", "countryrank"};
	
	/**
	 * First array contains the class names of the components, second array contains their display names in the same order.
	 */
	public static String[][] componentTypes = {{"PPComponent", "SongInfoComponent"}, {"PP Calculator", "Song Information"}};
	
	
	
	//Links
	
	/**
	 * API link.
	 */
	public static String apiLink = "https://osu.ppy.sh/p/api";
	
	/**
	 * Not so good/nice API link.
	 */
	public static String internalApiLink = me.Smc.oo.updater.utils.Utils.serverLink("https://osu.ppy.sh/api");
	
	/**
	 * Tillerino API link (pp of a beatmap).
	 */
	public static String tillerinoApiLink = me.Smc.oo.updater.utils.Utils.serverLink("https://api.tillerino.org/");
	
	/**
	 * Development profile link.
	 */
	public static String creatorProfileLink = "https://osu.ppy.sh/u/SampleCreator";
	
	
	
	//Hotkeys
	
	/**
	 * Name of hotkeys in the config corresponding to the descriptions in lang files.
	 */
	public static String[] hotkeys = {"HotkeyMapCycle", "HotkeyIncrease", "HotkeyDecrease", "HotkeyNoFail", "HotkeyEasy", "HotkeyHidden", "HotkeyHardRock", "HotkeyDoubleTime", "HotkeyHalfTime", "HotkeyFlashlight", "HotkeySpunOut"};
	
	/**
	 * Minimum amount of time to delay before a hotkey can be used again.
	 */
	public static long inputHotkeyDelay = 25;
	
	
	//Updater
	
	/**
	 * Default update repository.
	 */
	public static String updateServer = me.Smc.oo.updater.utils.Utils.serverLink("http://updates.example/public/OsuOverlayUpdateServer/");
	
	/**
	 * Current version number.
	 */
	public static double version = 0.611;
	
	/**
	 * Whether or not this build is stable and is ready for the stable branch.
	 */
	public static boolean stableVersion = true;
	
	
	
}
