/*
 * Starts the application and rebuilds its windows after settings change. init runs a fixed order:
 * logging, look and feel, config and language loading, hotkey and mod setup, window building,
 * helper processes, update checks, addons, then the periodic user-stat timers. Shared state lives
 * in static fields of Main, which loadCommon fills and later steps read, so loadCommon must run
 * before anything that touches Main.mainConfig. reload repeats loadCommon and then rebuilds each
 * open window, while two static timers and the isRefreshing flag coordinate background stat
 * refreshes.
 */
package me.Smc.oo.utils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import me.Smc.oo.beatmaps.Mods;
import me.Smc.oo.beatmaps.Server;
import me.Smc.oo.beatmaps.SongUtils;
import me.Smc.oo.frame.FrameBuilder;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.listeners.HotkeyTypedListener;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.storage.Cryptography;
import me.Smc.oo.user.User;

import com.github.kwhat.jnativehook.GlobalScreen;

/**
 * Initializes and reloads the application.
 */
public class Launcher {

	/**
	 * Held so userInfoTimer can cancel the previous timers before scheduling new ones, keeping at
	 * most one pair running.
	 */
	static Timer trackedUsersTimer = null;
	static Timer currentUserTimer = null;
	
	/**
	 * Set while loadAllUserInfo works through a pass, so a tick arriving before the pass ends is
	 * skipped instead of starting an overlapping pass.
	 */
	static boolean isRefreshing = false;
	
	/**
	 * Initializes the application.
	 */
	public static void init(){
		// Working directory with a trailing separator; the log and the helper executables are
		// resolved against it.
		String path = new File(".").getAbsolutePath() + File.separator;
		// Logging comes first because every later step writes to Log.logger.
		Log.init(path);
		Utils.setLookAndFeel();
		Cryptography.init();
		Log.logger.log(Level.INFO, "Loading configuration files...");
		// Must precede loadKeys and loadMods, since Hotkey constructors and the mod flags read
		// Main.mainConfig.
		loadCommon();
		loadKeys();
		loadMods();
		FrameBuilder.build();
		// Started once here and never cancelled; a timer made by new Timer() runs on a non-daemon
		// thread.
		cleanMemoryTimer();
		Server.songNameUpdater();
		
		// A missing or failing helper executable is only logged; startup continues without it.
		try {
			Main.songListener = new ProcessBuilder(new File(".").getAbsolutePath() + File.separator + "osu!songListener.exe").start();
			Log.logger.log(Level.INFO, "Started osu!songListener!");
		} catch (Exception e){
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
		}
		// getBoolean gives 1 for a true setting; the game executable is resolved inside the folder
		// stored under OsuFolder.
		if (Main.mainConfig.getBoolean("BootOsuOnStartup") == 1){
			try {
				Main.osu = new ProcessBuilder(new File(Main.mainConfig.getValue("OsuFolder")).getAbsolutePath() + File.separator + "osu!.exe").start();
				Log.logger.log(Level.INFO, "Launched osu!");
			} catch (Exception e){
				Log.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		Utils.checkForUpdaterUpdate();
		// Main.updateBranch was set by loadCommon, so the version file is fetched from that
		// branch's folder on the update server.
		boolean update = Utils.checkForUpdates(Constants.updateServer + Main.updateBranch + "/latest.ver");
		if (update){
			FrameBuilder.buildUpdateFrame(Main.latestAvailableVersion);
		}
		loadAddons();
		Utils.loadTrackedUsers();
		// Tracked users are loaded first because the timer logs their count and schedules from the
		// refresh rate computed at that moment.
		userInfoTimer();
		
		Log.logger.log(Level.INFO, "Running version " + Main.mainConfig.getDouble("Version") + "!");
	}
	
	public static void cleanMemoryTimer(){
		Timer clean = new Timer();
		// Runs Utils.cleanMemory every 1000 ms, starting after a 1000 ms delay.
		clean.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				Utils.cleanMemory();
			}
		}, 1000L, 1000L);
	}
	
	/**
	 * Reloads all the frames and important information for changes in settings, etc..
	 */
	public static void reload(){
		// Only configuration, language and open windows are refreshed; hotkeys and the mod bits
		// set up in init are left as they are.
		Log.logger.log(Level.INFO, "Reloading the application...");
		// Runs first so every window rebuilt below picks up the new language file and settings.
		loadCommon();
		reloadMainFrame();
		reloadAllOverlays();
		// true forces a full rebuild instead of updating labels in place.
		reloadTrackedUsersFrame(true);
		reloadSettingsFrame();
		reloadOverlayHub();
		reloadModSelector();
		Log.logger.log(Level.INFO, "The application was reloaded successfully.");
	}
	
	/**
	 * Loads configurations and other necessary components that are mostly reusable.
	 */
	private static void loadCommon(){
		String path = new File(".").getAbsolutePath() + File.separator;
		// A new Configuration replaces Main.mainConfig on each call.
		Main.mainConfig = new Configuration(path, Constants.configFileName + Constants.fileSuffix);
		Utils.selectFont();
		// byName falls back to English for an unknown code, so lang is never null; for "fr" the
		// file opened is lang_fr.txt.
		Language lang = Language.byName(Main.mainConfig.getValue("Language"));
		String langPath = path + "lang" + File.separator;
		// The folder is created first so it exists when the language Configuration is opened
		// there.
		if (!new File(langPath).exists()){
			new File(langPath).mkdirs();
		}
		Configuration langConfig = new Configuration(langPath, Constants.langFilePrefixName + lang.getName() +  Constants.fileSuffix);
		Main.langConfig = langConfig;
		Main.lang = lang;
		
		Main.apiKey = Main.mainConfig.getValueWithoutFix("apiKey");
		
		// After this step the stored Version matches Constants.version, which init's final log
		// line reads back.
		if (Main.mainConfig.getDoubleWithoutFix("Version") != Constants.version) {
			Main.mainConfig.writeValue("Version", Constants.version);
		}
		
		// UseTestingBranch is overwritten on every load from Constants.stableVersion, so the check
		// below switches to the testing branch only for builds marked not stable.
		if (Constants.stableVersion) {
			Main.mainConfig.writeValue("UseTestingBranch", false);
		} else {
			Main.mainConfig.writeValue("UseTestingBranch", true);
		}
		
		// 1 is the value getBooleanWithoutFix gives for true; otherwise Main.updateBranch keeps
		// the value it already holds.
		if (Main.mainConfig.getBooleanWithoutFix("UseTestingBranch") == 1) {
			Main.updateBranch = "testing";
		}
	}
	
	/**
	 * Loads addons modifying the application.
	 */
	private static void loadAddons(){
		File addons = new File("Addons");
		if (!addons.exists()) {
			addons.mkdir();
		}
		if (addons.listFiles().length > 0){
			for (File file : addons.listFiles()){
				loadAddon(file);
			}
		}
	}
	
	/**
	 * Suppresses the warning for File.toURL, which is deprecated.
	 */
	@SuppressWarnings("deprecation")
	public static void loadAddon(File file){
		// Only .jar files are loaded; other files are skipped without a log entry.
		if (file.getName().endsWith(".jar")){
			try {
				Log.logger.log(Level.INFO, "Loaded addon (" + file.getName() + ")");
				// The application's class loader is the parent, so addon classes can resolve the
				// application's own classes.
				URLClassLoader child = new URLClassLoader (new URL[]{file.toURL()}, new Main().getClass().getClassLoader());
				// Each addon must contain a class named main.Main with a no-argument constructor
				// and a main(String[]) method, which is invoked on a new instance with an empty
				// argument array.
				Class classToLoad = Class.forName ("main.Main", true, child);
				Method method = classToLoad.getDeclaredMethod ("main", new Class[]{String[].class});
				Object instance = classToLoad.newInstance ();
				method.invoke (instance, new Object[]{new String[]{}});
				Log.logger.log(Level.INFO, "Loaded addon (" + file.getName() + ")");
			} catch (Exception e){
				Log.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Reloads only the main frame/panel
	 */
	public static void reloadMainFrame(){
		// A fresh panel with a null layout manager replaces the content pane, so
		// setMainFrameComponents builds onto an empty panel.
		Main.mainFrame.setContentPane(new JPanel(null));
		FrameBuilder.setMainFrameComponents();
		Log.logger.log(Level.INFO, "Main frame reloaded.");
	}
	
	/**
	 * Reloads only the settings frame/panel.
	 */
	public static void reloadSettingsFrame(){
		// Rebuilt only when open and visible; a hidden settings frame is left alone.
		if (Main.settingsFrame != null
				&& Main.settingsFrame.isVisible()){
			Main.settingsFrame.exit();
			Main.settingsFrame = null;
			FrameBuilder.buildSettingsFrame();
			Log.logger.log(Level.INFO, "Settings frame reloaded.");
		}
	}
	
	/**
	 * Reload the tracked users frame.
	 */
	public static void reloadTrackedUsersFrame(boolean forceRestart){
		if (Main.trackedUsersFrame != null
				&& Main.trackedUsersFrame.isVisible()){
			// In-place path refreshes each user's labels; a user with no "name" label is not in
			// the frame yet, so the whole frame is rebuilt instead and the loop stops.
			if (!forceRestart){
				for (User user : Main.trackedUsers){
					if (user.getLabel("name") == null){
						reloadTrackedUsersFrame(true);
						return;
					}
					FrameBuilder.reloadTrackedUser(user);
				}
			} else {
				// Saves the frame's position to the config before disposing it, so the position is
				// kept across the rebuild.
				Main.mainConfig.writeValue("TrackedUsersFrameX", Main.trackedUsersFrame.getX());
				Main.mainConfig.writeValue("TrackedUsersFrameY", Main.trackedUsersFrame.getY());
				Main.trackedUsersFrame.exit();
				Main.trackedUsersFrame = null;
				FrameBuilder.buildTrackedUsersFrame();
			}
			Log.logger.log(Level.INFO, "Tracked users frame reloaded.");
		}
	}
	
	/**
	 * Reload the overlay hub frame.
	 */
	public static void reloadOverlayHub(){
		// Records whether the component hub was open so it can be reopened after the overlay hub
		// is rebuilt.
		boolean compHub = false;
		if (Main.overlayHub != null
				&& Main.overlayHub.isVisible()){
			Main.overlayHub.exit();
			Main.overlayHub = null;
			// The component hub and its wizard are closed only when the overlay hub itself was
			// open; the wizard is not reopened afterwards.
			if (Main.componentHub != null
					&& Main.componentHub.isVisible()){
				Main.componentHub.exit();
				Main.componentHub = null;
				compHub = true;
				if (Main.componentWizard != null
						&& Main.componentWizard.isVisible()){
					Main.componentWizard.exit();
					Main.componentWizard = null;
				}
			}
			FrameBuilder.buildOverlayHub();
			if (compHub
					&& Main.overlayEdited != ""){
				FrameBuilder.buildComponentHub(Main.overlays.get(Main.overlayEdited));
			}
			Log.logger.log(Level.INFO, "Overlay hub reloaded.");
		}
	}
	
	/**
	 * Same teardown as the component hub branch of reloadOverlayHub, but reopens the hub for the
	 * given overlay and leaves the overlay hub alone.
	 */
	public static void reloadComponentHub(OverlayFrame overlay){
		if (Main.componentHub != null
				&& Main.componentHub.isVisible()){
			Main.componentHub.exit();
			Main.componentHub = null;
			if (Main.componentWizard != null
					&& Main.componentWizard.isVisible()){
				Main.componentWizard.exit();
				Main.componentWizard = null;
			}
			FrameBuilder.buildComponentHub(overlay);
			Log.logger.log(Level.INFO, "Component hub reloaded.");
		}
	}
	
	/**
	 * Reload the mod selector frame.
	 */
	public static void reloadModSelector(){
		if (Main.modSelector != null
				&& Main.modSelector.isDisplayable()){
			Main.modSelector.exit();
			Main.modSelector = null;
			FrameBuilder.buildModSelector();
			Log.logger.log(Level.INFO, "Mod selector frame reloaded.");
		}
	}
	
	/**
	 * Reloads all overlays.
	 * @see me.Smc.oo.frame.OverlayFrame
	 */
	public static void reloadAllOverlays(){
		// Iterates a copy of the key set so the overlays map can change during a reload without
		// breaking the loop.
		for (String overlayName : new ArrayList<String>(Main.overlays.keySet())){
			OverlayFrame overlay = Main.overlays.get(overlayName);
			overlay.reload();
		}
		Log.logger.log(Level.INFO, "Overlays reloaded.");
	}
	
	/**
	 * Starts the user info refreshing timer.
	 */
	public static void userInfoTimer(){
		Log.logger.log(Level.INFO, "Starting the user info refreshing timer...");
		// Rate in seconds, converted to milliseconds for both first delay and period: 2.5 becomes
		// 2500 ms. Timer rejects a period of zero or less, so the rate must be at least 0.001 s.
		double refreshRate = Utils.calculateRefreshRate();
		Log.logger.log(Level.INFO, "Refresh Rate: " + refreshRate + " Tracked Users: " + Main.trackedUsers.size());
		if (trackedUsersTimer != null){
			trackedUsersTimer.cancel();
		}
		if (currentUserTimer != null){
			currentUserTimer.cancel();
		}
		trackedUsersTimer = new Timer();
		currentUserTimer = new Timer();
		trackedUsersTimer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				loadAllUserInfo(refreshRate);
			}
		}, (int) (refreshRate * 1000), (int) (refreshRate * 1000));
		// Seconds between current-user refreshes: 30 required requests per minute gives 60 / 30 =
		// 2.0 s, scheduled as 2000 ms.
		double currentUserRefreshRate = 60.0 / Main.currentUserRequestsPerMinuteRequired;
		currentUserTimer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				Log.logger.log(Level.INFO, "Loading current user info...");
				// With no current user the first tracked user is adopted; with no tracked users
				// nothing is fetched this tick.
				if (Main.currentUser == null){
					if (Main.trackedUsers.size() > 0){
						Main.currentUser = Main.trackedUsers.get(0);
					}
				}
				if (Main.currentUser != null){
					OsuAPIUtils.updateUserStats(Main.currentUser, Main.currentMode);
				}
			}
		}, (int) (currentUserRefreshRate * 1000), (int) (currentUserRefreshRate * 1000));
	}
	
	/**
	 * Loads the info of all tracked users except the current user, one user per timer tick.
	 */
	public static void loadAllUserInfo(final double refreshRate){
		if (isRefreshing){
			return;
		}
		Log.logger.log(Level.INFO, "Loading all user info...");
		isRefreshing = true;
		final Timer timer = new Timer();
		// The current user is dropped from the pass because its own timer already refreshes it.
		final ArrayList<String> toReload = new ArrayList<>(Utils.getTrackedUsernames());
		if (Main.currentUser != null){
			toReload.remove(Main.currentUser.getUsername());
		}
		// Nothing to fetch, so the flag is cleared at once and the next tick can start a pass.
		if (toReload.size() == 0){
			isRefreshing = false;
			return;
		}
		// Spreads one pass over one refresh period: 10 s and 4 users gives 10000 / 4 = 2500 ms
		// between requests, the first sent immediately. The quotient must stay above zero for
		// Timer to accept it.
		int delay = Math.abs((int) (refreshRate * 1000 / toReload.size()));
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				// Each tick drops names no longer tracked and updates the first still-tracked one,
				// so at most one stat request is made per tick.
				for (String username : new ArrayList<String>(toReload)){
					if (Utils.isUserTracked(username)){
						OsuAPIUtils.updateUserStats(Utils.getTrackedUser(username), Main.currentMode);
						toReload.remove(username);
						break;
					}
					toReload.remove(username);
				}
				// Once every name is handled, clearing the flag lets the next refresh tick start a
				// new pass, and cancelling ends this per-pass timer thread.
				if (toReload.isEmpty()){
					isRefreshing = false;
					timer.cancel();
				}
			}
		}, 0, delay);
	}
	
	/**
	 * Initializes all hotkeys
	 */
	public static void loadKeys(){
		Log.logger.log(Level.INFO, "Loading hotkeys...");
		new HotkeyTypedListener();
		// Silences the native input hook library's own logging.
		Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
		logger.setLevel(Level.OFF);
		
		// Each anonymous Hotkey adds itself to Hotkey.hotkeys in its constructor, so the list
		// fills as this loop runs; a name with no matching case creates no hotkey.
		for (String hotkeyName : Constants.hotkeys){
			switch (hotkeyName){
			case "HotkeyMapCycle":
				new Hotkey(hotkeyName) {
					@Override
					public void run() {
						// Map navigation hotkeys do nothing while a song is playing.
						if (SongUtils.isPlaying()) {
							return;
						}
						Main.currentSet.setNextSimilarBeatmapSet();
					}
				};
				break;
			case "HotkeyIncrease":
				new Hotkey(hotkeyName){
					public void run(){
						if (SongUtils.isPlaying()){
							return;
						}
						Main.currentSet.setNext();
					}
				};
				break;
			case "HotkeyDecrease":
				new Hotkey(hotkeyName){
					public void run(){
						if (SongUtils.isPlaying()){
							return;
						}
						Main.currentSet.setPrev();
					}
				};
				break;
			case "HotkeyNoFail":
				new Hotkey(hotkeyName){
					public void run(){
						// Mod toggles flip one bit of Main.currentlySelectedMods by subtraction or
						// addition; the contains check ensures the bit is set before subtracting
						// and clear before adding, so other bits are untouched.
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.NoFail);
						if (selected){
							Main.currentlySelectedMods -= Mods.NoFail.getBit();
						} else {
							Main.currentlySelectedMods += Mods.NoFail.getBit();
						}
						// Persists the new state so loadMods restores it on the next start, then
						// rebuilds the selector to show it.
						Main.mainConfig.writeValue("NoFail", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeyEasy":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.Easy);
						Main.mainConfig.writeValue("Easy", !selected);
						if (selected){
							Main.currentlySelectedMods -= Mods.Easy.getBit();
						} else {
							Main.currentlySelectedMods += Mods.Easy.getBit();
							// Easy and HardRock exclude each other, with the config flag standing
							// for the HardRock bit: with HardRock on, pressing Easy adds Easy's
							// bit, sees HardRock = 1, writes HardRock false and subtracts its bit.
							if (Main.mainConfig.getBooleanWithoutFix("HardRock") == 1){
								Main.mainConfig.writeValue("HardRock", false);
								Main.currentlySelectedMods -= Mods.HardRock.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHidden":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.Hidden);
						if (selected){
							Main.currentlySelectedMods -= Mods.Hidden.getBit();
						} else {
							Main.currentlySelectedMods += Mods.Hidden.getBit();
						}
						Main.mainConfig.writeValue("Hidden", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHardRock":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.HardRock);
						Main.mainConfig.writeValue("HardRock", !selected);
						if (selected){
							Main.currentlySelectedMods -= Mods.HardRock.getBit();
						} else {
							Main.currentlySelectedMods += Mods.HardRock.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("Easy") == 1){
								Main.mainConfig.writeValue("Easy", false);
								Main.currentlySelectedMods -= Mods.Easy.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyDoubleTime":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.DoubleTime);
						Main.mainConfig.writeValue("DoubleTime", !selected);
						if (selected){
							Main.currentlySelectedMods -= Mods.DoubleTime.getBit();
						} else {
							Main.currentlySelectedMods += Mods.DoubleTime.getBit();
							// DoubleTime and HalfTime exclude each other the same way.
							if (Main.mainConfig.getBooleanWithoutFix("HalfTime") == 1){
								Main.mainConfig.writeValue("HalfTime", false);
								Main.currentlySelectedMods -= Mods.HalfTime.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHalfTime":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.HalfTime);
						Main.mainConfig.writeValue("HalfTime", !selected);
						if (selected){
							Main.currentlySelectedMods -= Mods.HalfTime.getBit();
						} else {
							Main.currentlySelectedMods += Mods.HalfTime.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("DoubleTime") == 1){
								Main.mainConfig.writeValue("DoubleTime", false);
								Main.currentlySelectedMods -= Mods.DoubleTime.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyFlashlight":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.Flashlight);
						if (selected){
							Main.currentlySelectedMods -= Mods.Flashlight.getBit();
						} else {
							Main.currentlySelectedMods += Mods.Flashlight.getBit();
						}
						Main.mainConfig.writeValue("Flashlight", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeySpunOut":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = Mods.getMods(Main.currentlySelectedMods).contains(Mods.SpunOut);
						if (selected){
							Main.currentlySelectedMods -= Mods.SpunOut.getBit();
						} else {
							Main.currentlySelectedMods += Mods.SpunOut.getBit();
						}
						Main.mainConfig.writeValue("SpunOut", !selected);
						reloadModSelector();
					}
				};
			}
		}
	}
	
	/**
	 * Bits are added into the existing value rather than combined with a bitwise or, which is why
	 * init calls this once before any hotkey changes the mods.
	 */
	public static void loadMods(){
		if (Main.mainConfig.getBooleanWithoutFix("NoFail") == 1){
			Main.currentlySelectedMods += Mods.NoFail.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Easy") == 1){
			Main.currentlySelectedMods += Mods.Easy.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Hidden") == 1){
			Main.currentlySelectedMods += Mods.Hidden.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("HardRock") == 1){
			Main.currentlySelectedMods += Mods.HardRock.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("DoubleTime") == 1){
			Main.currentlySelectedMods += Mods.DoubleTime.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("HalfTime") == 1){
			Main.currentlySelectedMods += Mods.HalfTime.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Flashlight") == 1){
			Main.currentlySelectedMods += Mods.Flashlight.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("SpunOut") == 1){
			Main.currentlySelectedMods += Mods.SpunOut.getBit();
		}
	}
	
}
