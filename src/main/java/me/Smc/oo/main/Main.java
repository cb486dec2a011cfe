/*
 * Holds the application's state as public static fields that the other classes read and write
 * directly, and starts the program by handing control to Launcher.init. The beatmap fields are
 * shared between BeatmapSet, which chooses the current set and difficulty, and FormatUtils, which
 * fills the components' text from them.
 */
package me.Smc.oo.main;

import java.awt.Font;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import me.Smc.oo.beatmaps.Beatmap;
import me.Smc.oo.beatmaps.BeatmapSet;
import me.Smc.oo.frame.Frame;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.frame.VisibleFrame;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.user.User;
import me.Smc.oo.utils.Language;
import me.Smc.oo.utils.Launcher;

/**
 * Main class of osu!overlay: holds the application's state and starts it.
 */
public class Main {

	public static Process songListener;
	public static Process osu;

	/**
	 * BeatmapSet reads the osu! folder from this configuration under "OsuFolder"; an empty value
	 * means no song folders are found.
	 */
	public static Configuration mainConfig;
	public static Configuration langConfig;
	public static Language lang;

	public static String apiKey = "";
	public static String tillerinoKey = "";
	/**
	 * BeatmapSet writes it as "<song name> [<difficulty>]", and FormatUtils puts it in place of
	 * {songName}.
	 */
	public static String currentSongDisplay = "";
	public static String overlayEdited = "";
	public static String updateBranch = "latest";
	public static double latestAvailableVersion;
	public static boolean log = true;
	public static Font font;

	public static List<Frame> frames = new CopyOnWriteArrayList<Frame>();
	public static Map<String, OverlayFrame> overlays = new ConcurrentHashMap<String, OverlayFrame>();

	public static List<User> trackedUsers = new CopyOnWriteArrayList<User>();
	public static User currentUser;
	public static int currentMode = 0;
	public static int currentUserRequestsPerMinuteRequired = 6;

	/**
	 * Mod bits as Mods defines them, e.g. 24 for Hidden (8) plus HardRock (16), which FormatUtils
	 * shows as "+HDHR" and sends with pp requests.
	 */
	public static int currentlySelectedMods = 0;
	public static BeatmapSet currentSet = new BeatmapSet();
	/**
	 * Starts as the empty beatmap (ID 0), so FormatUtils leaves every beatmap value and pp blank;
	 * setNext and setPrev do nothing while it is not a difficulty of the current set.
	 */
	public static Beatmap currentBeatmap = new Beatmap();
	/**
	 * Filled by BeatmapSet with sets that have difficulties, a song's first set before its others;
	 * iterating this copy-on-write list while sets are added does not throw.
	 */
	public static List<BeatmapSet> loadedSets = new CopyOnWriteArrayList<BeatmapSet>();

	public static VisibleFrame mainFrame;
	public static VisibleFrame settingsFrame;
	public static VisibleFrame trackedUsersFrame;
	public static VisibleFrame overlayHub;
	public static VisibleFrame componentHub;
	public static VisibleFrame componentWizard;
	public static VisibleFrame modSelector;
	public static VisibleFrame updateFrame;

	/**
	 * Starts osu!overlay.
	 * @param args Command line arguments, unused
	 */
	public static void main(String[] args) {
		Launcher.init();
	}

}
