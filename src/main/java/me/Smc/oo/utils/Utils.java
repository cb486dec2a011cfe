package me.Smc.oo.utils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.UIManager;

import me.Smc.oo.beatmaps.Server;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.frame.components.Component;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.user.Stats;
import me.Smc.oo.user.User;

/**
 * The overlay's helpers: look and feel, fonts, numbers, tracked users, web pages, updates and overlays.
 */
public class Utils {

	/**
	 * Name of the updater's jar, beside osu!overlay.jar in the working folder.
	 */
	private static final String updaterJarName = "osu!overlay-updater.jar";

	/**
	 * Milliseconds allowed to connect to and to read from a server.
	 */
	private static final int timeout = 5 * 1000;

	//Start-up

	/**
	 * Uses the system's look and feel; a failure keeps Swing's own.
	 */
	public static void setLookAndFeel() {
		try {
			// Set before any frame is built so all of them take this look.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't set the system look and feel: " + e.getMessage(), e);
		}
	}

	/**
	 * Sets Main.font from the main configuration's "Font" setting (null for "Default": the look and feel's own).
	 */
	public static void selectFont() {
		Main.font = findFont(Main.mainConfig.getValue("Font"));
	}

	/**
	 * Gets the font of an overlay component by its family name.
	 * @param name The font family name, or "Default"
	 * @return The plain font of that family at size 12, or the look and feel's own for "Default", an empty name or a font that isn't installed
	 */
	public static Font selectFont(String name) {
		Font font = findFont(name);
		// Plain at size 12, like the fonts findFont returns, so components line up whatever font
		// is chosen.
		return font != null ? font : UIManager.getFont("Label.font").deriveFont(Font.PLAIN, 12f);
	}

	/**
	 * Gets an installed font by its family name.
	 * @param name The font family name, or "Default"
	 * @return The plain font of that family at size 12, or null for "Default", an empty name or a font that isn't installed
	 */
	private static Font findFont(String name) {
		if (name == null || name.trim().isEmpty() || name.equalsIgnoreCase("Default")) {
			return null;
		}
		for (String family : getFonts(null)) {
			// Skips the "Default" entry that getFonts puts first; it isn't an installed family.
			if (!family.equals("Default") && family.equalsIgnoreCase(name.trim())) {
				// Takes the family's own spelling; the setting's case is ignored.
				return new Font(family, Font.PLAIN, 12);
			}
		}
		Log.logger.log(Level.WARNING, "The font " + name + " isn't installed, the default font is used.");
		return null;
	}

	/**
	 * Lists the fonts that can be chosen.
	 * @param env The graphics environment to ask, or null for the local one
	 * @return "Default" followed by the installed font family names
	 */
	public static ArrayList<String> getFonts(GraphicsEnvironment env) {
		ArrayList<String> fonts = new ArrayList<String>();
		// "Default" comes first, so index 0 always means the look and feel's font.
		fonts.add("Default");
		try {
			if (env == null) {
				env = GraphicsEnvironment.getLocalGraphicsEnvironment();
			}
			fonts.addAll(Arrays.asList(env.getAvailableFontFamilyNames()));
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't list the installed fonts: " + e.getMessage(), e);
		}
		return fonts;
	}

	/**
	 * Applies Main.font to a component, keeping the component's own style and size; nothing when no font is chosen.
	 * @param c The component
	 */
	public static void setFont(JComponent c) {
		Font font = Main.font;
		if (c == null || font == null) {
			return;
		}
		Font current = c.getFont();
		if (current == null) {
			c.setFont(font);
		} else {
			// Only the family changes: a bold label of size 14 stays bold 14.
			c.setFont(font.deriveFont(current.getStyle(), current.getSize2D()));
		}
	}

	/**
	 * Asks for a garbage collection when more than three quarters of the memory that the program may use is taken.
	 * Cheap otherwise: it is called every second.
	 */
	public static void cleanMemory() {
		Runtime runtime = Runtime.getRuntime();
		long used = runtime.totalMemory() - runtime.freeMemory();
		// Divided before multiplied, so maxMemory at Long.MAX_VALUE (no limit) can't overflow.
		// E.g. 1024 MB allowed gives 768 MB.
		if (used > runtime.maxMemory() / 4 * 3) {
			System.gc();
		}
	}

	//Numbers

	/**
	 * @param toConvert A text
	 * @return The text as an int, or 0 when it isn't one
	 */
	public static int stringToInt(String toConvert) {
		try {
			// Null is caught too, giving 0; "3.5" also gives 0.
			return Integer.parseInt(toConvert.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * @param toConvert A text
	 * @return The text as a double, or 0 when it isn't one
	 */
	public static double stringToDouble(String toConvert) {
		try {
			return Double.parseDouble(toConvert.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Reads an int that a user typed, telling a wrong text apart from 0.
	 * @param toConvert A text
	 * @return The text as an int, or -1 when it isn't one (so that range checks refuse it)
	 */
	public static int stringToIntDiff(String toConvert) {
		try {
			return Integer.parseInt(toConvert.trim());
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Rounds a double to x amount of decimals.
	 * @param value The value
	 * @param decimals The number of decimals to keep
	 * @return The rounded value
	 */
	public static double round(double value, int decimals) {
		if (decimals <= 0) {
			// Zero or fewer decimals round to a whole number.
			return Math.round(value);
		}
		// E.g. round(3.14159, 2): factor 100, 314.159 rounds to 314, giving 3.14.
		long factor = (long) Math.pow(10, decimals);
		return (double) Math.round(value * factor) / factor;
	}

	//Tracked users

	/**
	 * Fills Main.trackedUsers from the main configuration's "TrackedUsers" list (no duplicates);
	 * the first tracked user becomes Main.currentUser when there is none.
	 */
	public static void loadTrackedUsers() {
		for (String username : Main.mainConfig.getStringList("TrackedUsers")) {
			String name = username.trim();
			// Skips empty entries (",," in the list) and names already tracked, case ignored.
			if (!name.isEmpty() && !isUserTracked(name)) {
				Main.trackedUsers.add(new User(name));
			}
		}
		// An existing current user is kept.
		if (Main.currentUser == null && !Main.trackedUsers.isEmpty()) {
			Main.currentUser = Main.trackedUsers.get(0);
		}
		Log.logger.log(Level.INFO, "Loaded " + Main.trackedUsers.size() + " tracked user(s).");
	}

	/**
	 * @return The names of the tracked users, in their order
	 */
	public static List<String> getTrackedUsernames() {
		List<String> names = new ArrayList<String>();
		for (User user : Main.trackedUsers) {
			names.add(user.getUsername());
		}
		return names;
	}

	/**
	 * @param username A user name (case is ignored, as osu! does)
	 * @return True when that user is tracked
	 */
	public static boolean isUserTracked(String username) {
		return getTrackedUser(username) != null;
	}

	/**
	 * @param username A user name (case is ignored, as osu! does)
	 * @return The tracked user of that name, or null when there is none
	 */
	public static User getTrackedUser(String username) {
		if (username == null) {
			return null;
		}
		for (User user : Main.trackedUsers) {
			if (username.equalsIgnoreCase(user.getUsername())) {
				return user;
			}
		}
		return null;
	}

	/**
	 * Calculates how often all tracked users other than the current one can be refreshed within the osu! API's
	 * request budget (one request per user), after the current user's Main.currentUserRequestsPerMinuteRequired.
	 * @return The seconds between two refreshes of all of them: never below their number (Launcher.loadAllUserInfo
	 * waits this divided by their number between two users), 60 when there are none
	 */
	public static double calculateRefreshRate() {
		final int apiRequestsPerMinute = 60;
		List<String> toRefresh = getTrackedUsernames();
		if (Main.currentUser != null) {
			// Removed by its exact stored name.
			toRefresh.remove(Main.currentUser.getUsername());
		}
		int users = toRefresh.size();
		if (users == 0) {
			return 60.0;
		}
		// At least 1, so the division below never gets zero or a negative budget when the current
		// user needs 60 or more.
		int requestsLeft = Math.max(1, apiRequestsPerMinute - Main.currentUserRequestsPerMinuteRequired);
		// E.g. current user needs 20, 10 others: 10 * 60 / 40 = 15 s. With 3 others: 4.5 s, not 3,
		// but never below 3, one second per user.
		return Math.max(users * 60.0 / requestsLeft, users);
	}

	/**
	 * Keeps Main.trackedUsers in the order of the sort method chosen in the tracked users frame (the main
	 * configuration's "SortMethod", one of Constants.sortMethods): "name" alphabetically, the others by their latest
	 * value in the mode, highest first; users without stats come last. Rebuilds the tracked users frame when the
	 * order changed.
	 * @param mode The game mode whose stats are compared
	 * @param force True to rebuild the tracked users frame even when the order is the same
	 */
	public static void rankIntegrityCheck(final int mode, boolean force) {
		final String method = Main.mainConfig.getValue("SortMethod");
		List<User> sorted = new ArrayList<User>(Main.trackedUsers);
		Collections.sort(sorted, new Comparator<User>() {
			@Override
			public int compare(User a, User b) {
				Stats statsA = a.getStats(mode, 1), statsB = b.getStats(mode, 1);
				int result = 0;
				if (method.equals("name")) {
					// Every user ties here, so the name below orders them alphabetically.
					result = 0;
				} else if (statsA == null || statsB == null) {
					// Users without stats sort after those with them.
					result = statsA == statsB ? 0 : (statsA == null ? 1 : -1);
				} else {
					// b before a, so the highest value comes first.
					result = Double.compare(statsB.getValue(method), statsA.getValue(method));
				}
				// Names break ties, so equal values keep the same order each call and don't force
				// a rebuild.
				return result != 0 ? result : a.getUsername().compareToIgnoreCase(b.getUsername());
			}
		});
		boolean changed = !sorted.equals(new ArrayList<User>(Main.trackedUsers));
		if (changed) {
			// Cleared and refilled, so everything holding Main.trackedUsers sees the new order in
			// the same list.
			Main.trackedUsers.clear();
			Main.trackedUsers.addAll(sorted);
		}
		if (changed || force) {
			Launcher.reloadTrackedUsersFrame(true);
		}
	}

	//Web pages

	/**
	 * Reads a web page (through the server that OSU_OVERLAY_SERVER names, when it is set).
	 * @param url The page's link
	 * @return The page's lines, or an empty array when it can't be read
	 */
	public static String[] getHTMLCode(String url) {
		if (url == null || url.isEmpty()) {
			return new String[0];
		}
		String link = me.Smc.oo.updater.utils.Utils.serverLink(url);
		List<String> lines = new ArrayList<String>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open(link).getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't read " + link + ": " + e.getMessage());
			// Lines read before a failure are dropped.
			return new String[0];
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * @param lines A page's lines
	 * @param text The text looked for
	 * @return The first line holding the text, trimmed, or "" when none does
	 */
	public static String getLineCodeFromLink(String[] lines, String text) {
		if (lines == null || text == null) {
			return "";
		}
		for (String line : lines) {
			if (line != null && line.contains(text)) {
				return line.trim();
			}
		}
		return "";
	}

	/**
	 * @param url A page's link
	 * @param text The text looked for
	 * @return The first line of the page holding the text, trimmed, or "" when none does or the page can't be read
	 */
	public static String getLineCodeFromLink(String url, String text) {
		return getLineCodeFromLink(getHTMLCode(url), text);
	}

	/**
	 * @param lines A page's lines
	 * @param n How many lines below the line holding the text to take
	 * @param text The text looked for
	 * @return For each line holding the text (first one first), the line n lines below it, trimmed;
	 * empty when no line holds the text
	 */
	public static List<String> getNextLineCodeFromLink(String[] lines, int n, String text) {
		List<String> found = new ArrayList<String>();
		if (lines == null || text == null) {
			return found;
		}
		for (int i = 0; i < lines.length; i++) {
			// n may be negative to take a line above; out-of-range lines are skipped. E.g. lines
			// [a, key, b], n = 1, text "key" give [b].
			if (lines[i] != null && lines[i].contains(text) && i + n >= 0 && i + n < lines.length && lines[i + n] != null) {
				found.add(lines[i + n].trim());
			}
		}
		return found;
	}

	/**
	 * Cuts out what stands between two texts of a line.
	 * @param line The line
	 * @param first True to start after the first occurrence of start, false after the last one
	 * @param end The text that ends the part (the end of the line when empty)
	 * @param start The text that starts the part (the start of the line when empty)
	 * @return The part between start and end, or "" when one of them isn't in the line
	 */
	public static String cutLine(String line, boolean first, String end, String start) {
		if (line == null || end == null || start == null) {
			return "";
		}
		int from = 0;
		if (!start.isEmpty()) {
			int index = first ? line.indexOf(start) : line.lastIndexOf(start);
			if (index < 0) {
				return "";
			}
			from = index + start.length();
		}
		// The end is looked for only after the start. E.g. cutLine("<b>12</b>", true, "</b>",
		// "<b>") gives "12".
		int to = end.isEmpty() ? line.length() : line.indexOf(end, from);
		if (to < 0) {
			return "";
		}
		return line.substring(from, to);
	}

	//Updates

	/**
	 * Reads the version file of a branch and sets Main.latestAvailableVersion from its first line.
	 * @param url The version file's link (Constants.updateServer + branch + "/latest.ver")
	 * @return True when that version is newer than Constants.version; false when it isn't or can't be read
	 */
	public static boolean checkForUpdates(String url) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(open(url).getInputStream(), StandardCharsets.UTF_8))) {
			String first = in.readLine();
			if (first == null) {
				// Thrown into the catch below, so an empty file also gives false.
				throw new Exception("the version file is empty");
			}
			// Compared as a double: "1.10" is 1.1, which is lower than 1.9.
			double version = Double.parseDouble(first.trim());
			Main.latestAvailableVersion = version;
			boolean newer = version > Constants.version;
			Log.logger.log(Level.INFO, "Update check: " + newer + " (latest version " + version + ", running " + Constants.version + ")");
			return newer;
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't check for updates at " + url + ": " + e.getMessage());
			return false;
		}
	}

	/**
	 * When the updater's jar is in the working folder, waits for its answer on port 4764
	 * (Server.waitForUpdaterResponse, which downloads a newer updater on "true") and runs it with "update".
	 */
	public static void checkForUpdaterUpdate() {
		if (!new File(updaterJarName).exists()) {
			Log.logger.log(Level.INFO, "No updater (" + updaterJarName + ") beside the overlay, its update check is skipped.");
			return;
		}
		Server.waitForUpdaterResponse();
		try {
			runUpdater("update");
			Log.logger.log(Level.INFO, "Asked the updater whether a newer updater exists.");
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't start the updater: " + e.getMessage(), e);
		}
	}

	/**
	 * Starts the updater with "start" and Main.updateBranch: it downloads and applies that branch's update,
	 * then starts the overlay again.
	 * @return True when the updater was started; false when its jar is missing or it couldn't start
	 */
	public static boolean startUpdater() {
		// Relative to the working folder.
		if (!new File(updaterJarName).exists()) {
			Log.logger.log(Level.WARNING, "The updater (" + updaterJarName + ") is missing.");
			return false;
		}
		try {
			runUpdater("start", Main.updateBranch);
			Log.logger.log(Level.INFO, "Started the updater on the " + Main.updateBranch + " branch.");
			return true;
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't start the updater: " + e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Downloads the newer updater from Constants.updateServer + "updater/" over the old one.
	 */
	public static void updateUpdater() {
		String link = Constants.updateServer + "updater/" + updaterJarName;
		// Downloaded to a .part file first, so a failed download leaves the old updater whole.
		File part = new File(updaterJarName + ".part");
		Log.logger.log(Level.INFO, "Downloading the newer updater from " + link + "...");
		try (InputStream in = open(link).getInputStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
			Files.move(part.toPath(), new File(updaterJarName).toPath(), StandardCopyOption.REPLACE_EXISTING);
			Log.logger.log(Level.INFO, "The updater was updated.");
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't update the updater: " + e.getMessage(), e);
			part.delete();
		}
	}

	private static Process runUpdater(String... args) throws Exception {
		// "java" is found on the PATH.
		List<String> command = new ArrayList<String>(Arrays.asList("java", "-jar", updaterJarName));
		command.addAll(Arrays.asList(args));
		// The updater prints to this program's console; the call doesn't wait for it to end.
		return new ProcessBuilder(command).inheritIO().start();
	}

	private static URLConnection open(String link) throws Exception {
		URLConnection connection = new URL(link).openConnection();
		// A server that doesn't answer fails after 5 seconds instead of hanging the caller.
		connection.setConnectTimeout(timeout);
		connection.setReadTimeout(timeout);
		connection.setRequestProperty("User-Agent", "Mozilla/5.0");
		return connection;
	}

	//Overlays

	/**
	 * Builds (or rebuilds) an overlay from its file overlays/&lt;name&gt;.txt: placed at its X/Y, with each component
	 * of its "Components" list, movable when its "Movable" is set, and put in Main.overlays. An old frame of that name
	 * is disposed (its components move to the new one, not destroyed) and its Configuration object is reused, since
	 * Component.fetchCorrectComponent compares configurations.
	 * @param name The overlay's name
	 */
	public static void reloadOverlay(String name) {
		try {
			OverlayFrame old = Main.overlays.get(name);
			Configuration config;
			if (old != null) {
				config = old.getConfig();
				// Removed from Main.frames, so the disposed frame's place isn't saved again.
				Main.frames.remove(old);
				old.dispose();
			} else {
				// Under the overlays folder of the working folder.
				config = new Configuration(new File(".").getAbsolutePath() + File.separator + "overlays" + File.separator, name + Constants.fileSuffix);
			}
			OverlayFrame overlay = new OverlayFrame(config);
			// WithoutFix: missing X or Y place the frame at 0 without writing defaults.
			overlay.setLocation(config.getIntWithoutFix("X"), config.getIntWithoutFix("Y"));
			for (String componentName : config.getStringList("Components")) {
				Component component = Component.fetchCorrectComponent(componentName, config);
				// A component of the old frame is reused; only a new one is created.
				if (component == null) {
					component = Component.createCorrectType(componentName, config);
				}
				overlay.addComponent(component);
			}
			// Only an explicit true makes the overlay movable.
			if (config.getBoolean("Movable") == 1) {
				overlay.setMovable(true);
			}
			// Applies the new frame's own toggled state to it.
			overlay.toggle(overlay.isToggled(), false);
			// Replaces the old frame's entry under the same name.
			Main.overlays.put(name, overlay);
			Log.logger.log(Level.INFO, "Overlay " + name + " loaded.");
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't load the overlay " + name + ": " + e.getMessage(), e);
		}
	}

}
