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

import me.Smc.oo.beatmaps.Server;
import me.Smc.oo.frame.FrameBuilder;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.listeners.HotkeyTypedListener;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.user.User;

import com.github.kwhat.jnativehook.GlobalScreen;

/**
 * Initializes and reloads the application.
 */
public class Launcher {

	static Timer t = null;
	static Timer t2 = null;
	
	static boolean isRefreshing = false;
	
	/**
	 * Initializes the application.
	 */
	public static void init(){
		String path = new File(".").getAbsolutePath() + File.separator;
		me.Smc.oo.utils.Log.init(path);
		me.Smc.oo.utils.Utils.setLookAndFeel();
		me.Smc.oo.storage.Cryptography.init();
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loading configuration files...");
		loadCommon();
		loadKeys();
		loadMods();
		FrameBuilder.build();
		cleanMemoryTimer();
		Server.songNameUpdater();
		
		try {
			Main.songListener = new ProcessBuilder(new File(".").getAbsolutePath() + File.separator + "osu!songListener.exe").start();
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Started osu!songListener!");
		} catch (Exception e){
			me.Smc.oo.utils.Log.logger.log(Level.SEVERE, e.getMessage(), e);
		}
		if (Main.mainConfig.getBoolean("BootOsuOnStartup") == 1){
			try {
				Main.osu = new ProcessBuilder(new File(Main.mainConfig.getValue("OsuFolder")).getAbsolutePath() + File.separator + "osu!.exe").start();
				me.Smc.oo.utils.Log.logger.log(Level.INFO, "Launched osu!");
			} catch (Exception e){
				me.Smc.oo.utils.Log.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		me.Smc.oo.utils.Utils.checkForUpdaterUpdate();
		boolean update = me.Smc.oo.utils.Utils.checkForUpdates(me.Smc.oo.utils.Constants.updateServer + Main.updateBranch + "/latest.ver");
		if (update){
			FrameBuilder.buildUpdateFrame(Main.latestAvailableVersion);
		}
		loadAddons();
		me.Smc.oo.utils.Utils.loadTrackedUsers();
		userInfoTimer();
		
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Running version " + Main.mainConfig.getDouble("Version") + "!");
	}
	
	public static void cleanMemoryTimer(){
		Timer clean = new Timer();
		clean.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				me.Smc.oo.utils.Utils.cleanMemory();
			}
		}, 1000L, 1000L);
	}
	
	/**
	 * Reloads all the frames and important information for changes in settings, etc..
	 */
	public static void reload(){
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Reloading the application...");
		loadCommon();
		reloadMainFrame();
		reloadAllOverlays();
		reloadTrackedUsersFrame(true);
		reloadSettingsFrame();
		reloadOverlayHub();
		reloadModSelector();
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "The application was reloaded successfully.");
	}
	
	/**
	 * Loads configurations and other necessary components that are mostly reusable.
	 */
	private static void loadCommon(){
		String path = new File(".").getAbsolutePath() + File.separator;
		Main.mainConfig = new Configuration(path, me.Smc.oo.utils.Constants.configFileName + me.Smc.oo.utils.Constants.fileSuffix);
		me.Smc.oo.utils.Utils.selectFont();
		me.Smc.oo.utils.Language lang = me.Smc.oo.utils.Language.byName(Main.mainConfig.getValue("Language"));
		String langPath = path + "lang" + File.separator;
		if (!new File(langPath).exists()){
			new File(langPath).mkdirs();
		}
		Configuration langConfig = new Configuration(langPath, me.Smc.oo.utils.Constants.langFilePrefixName + lang.getName() +  me.Smc.oo.utils.Constants.fileSuffix);
		Main.langConfig = langConfig;
		Main.lang = lang;
		
		Main.apiKey = Main.mainConfig.getValueWithoutFix("apiKey");
		
		if (Main.mainConfig.getDoubleWithoutFix("Version") != me.Smc.oo.utils.Constants.version) {
			Main.mainConfig.writeValue("Version", me.Smc.oo.utils.Constants.version);
		}
		
		if (me.Smc.oo.utils.Constants.stableVersion) {
			Main.mainConfig.writeValue("UseTestingBranch", false);
		} else {
			Main.mainConfig.writeValue("UseTestingBranch", true);
		}
		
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
	
	@SuppressWarnings("deprecation")
	public static void loadAddon(File file){
		if (file.getName().endsWith(".jar")){
			try {
				me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loaded addon (" + file.getName() + ")");
				URLClassLoader child = new URLClassLoader (new URL[]{file.toURL()}, new Main().getClass().getClassLoader());
				Class classToLoad = Class.forName ("main.Main", true, child);
				Method method = classToLoad.getDeclaredMethod ("main", new Class[]{String[].class});
				Object instance = classToLoad.newInstance ();
				method.invoke (instance, new Object[]{new String[]{}});
				me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loaded addon (" + file.getName() + ")");
			} catch (Exception e){
				me.Smc.oo.utils.Log.logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Reloads only the main frame/panel
	 */
	public static void reloadMainFrame(){
		Main.mainFrame.setContentPane(new JPanel(null));
		FrameBuilder.setMainFrameComponents();
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Main frame reloaded.");
	}
	
	/**
	 * Reloads only the settings frame/panel.
	 */
	public static void reloadSettingsFrame(){
		if (Main.settingsFrame != null
				&& Main.settingsFrame.isVisible()){
			Main.settingsFrame.exit();
			Main.settingsFrame = null;
			FrameBuilder.buildSettingsFrame();
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Settings frame reloaded.");
		}
	}
	
	/**
	 * Reload the tracked users frame.
	 */
	public static void reloadTrackedUsersFrame(boolean forceRestart){
		if (Main.trackedUsersFrame != null
				&& Main.trackedUsersFrame.isVisible()){
			if (!forceRestart){
				for (User user : Main.trackedUsers){
					if (user.getLabel("name") == null){
						reloadTrackedUsersFrame(true);
						return;
					}
					FrameBuilder.reloadTrackedUser(user);
				}
			} else {
				Main.mainConfig.writeValue("TrackedUsersFrameX", Main.trackedUsersFrame.getX());
				Main.mainConfig.writeValue("TrackedUsersFrameY", Main.trackedUsersFrame.getY());
				Main.trackedUsersFrame.exit();
				Main.trackedUsersFrame = null;
				FrameBuilder.buildTrackedUsersFrame();
			}
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Tracked users frame reloaded.");
		}
	}
	
	/**
	 * Reload the overlay hub frame.
	 */
	public static void reloadOverlayHub(){
		boolean compHub = false;
		if (Main.overlayHub != null
				&& Main.overlayHub.isVisible()){
			Main.overlayHub.exit();
			Main.overlayHub = null;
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
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Overlay hub reloaded.");
		}
	}
	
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
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Component hub reloaded.");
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
			me.Smc.oo.utils.Log.logger.log(Level.INFO, "Mod selector frame reloaded.");
		}
	}
	
	/**
	 * Reloads all overlays.
	 * @see me.Smc.oo.frame.OverlayFrame
	 */
	public static void reloadAllOverlays(){
		for (String overlayName : new ArrayList<String>(Main.overlays.keySet())){
			OverlayFrame overlay = Main.overlays.get(overlayName);
			overlay.reload();
		}
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Overlays reloaded.");
	}
	
	/**
	 * Starts the user info refreshing timer.
	 */
	public static void userInfoTimer(){
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Starting the user info refreshing timer...");
		double refreshRate = me.Smc.oo.utils.Utils.calculateRefreshRate();
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Refresh Rate: " + refreshRate + " Tracked Users: " + Main.trackedUsers.size());
		if (t != null){
			t.cancel();
		}
		if (t2 != null){
			t2.cancel();
		}
		t = new Timer();
		t2 = new Timer();
		t.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				loadAllUserInfo(refreshRate);
			}
		}, (int) (refreshRate * 1000), (int) (refreshRate * 1000));
		double currentUserRefreshRate = (60.0 / (double) Main.currentUserRequestsPerMinuteRequired);
		t2.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loading current user info...");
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
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loading all user info...");
		isRefreshing = true;
		final Timer timer = new Timer();
		final ArrayList<String> toReload = new ArrayList<>(me.Smc.oo.utils.Utils.getTrackedUsernames());
		if (Main.currentUser != null){
			toReload.remove(Main.currentUser.getUsername());
		}
		if (toReload.size() == 0){
			isRefreshing = false;
			return;
		}
		int delay = Math.abs((int) (refreshRate * 1000 / toReload.size()));
		timer.scheduleAtFixedRate(new TimerTask(){
			public void run(){
				for (String username : new ArrayList<String>(toReload)){
					if (me.Smc.oo.utils.Utils.isUserTracked(username)){
						OsuAPIUtils.updateUserStats(me.Smc.oo.utils.Utils.getTrackedUser(username), Main.currentMode);
						toReload.remove(username);
						break;
					}
					toReload.remove(username);
				}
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
		me.Smc.oo.utils.Log.logger.log(Level.INFO, "Loading hotkeys...");
		new HotkeyTypedListener();
		Logger logger = Logger.getLogger(GlobalScreen.class.getPackage().getName());
		logger.setLevel(Level.OFF);
		
		for (String hotkeyName : me.Smc.oo.utils.Constants.hotkeys){
			switch (hotkeyName){
			case "HotkeyMapCycle":
				new Hotkey(hotkeyName) {
					@Override
					public void run() {
						if (me.Smc.oo.beatmaps.SongUtils.isPlaying()) {
							return;
						}
						Main.currentSet.setNextSimilarBeatmapSet();
					}
				};
				break;
			case "HotkeyIncrease":
				new Hotkey(hotkeyName){
					public void run(){
						if (me.Smc.oo.beatmaps.SongUtils.isPlaying()){
							return;
						}
						Main.currentSet.setNext();
					}
				};
				break;
			case "HotkeyDecrease":
				new Hotkey(hotkeyName){
					public void run(){
						if (me.Smc.oo.beatmaps.SongUtils.isPlaying()){
							return;
						}
						Main.currentSet.setPrev();
					}
				};
				break;
			case "HotkeyNoFail":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.NoFail);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.NoFail.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.NoFail.getBit();
						}
						Main.mainConfig.writeValue("NoFail", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeyEasy":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.Easy);
						Main.mainConfig.writeValue("Easy", !selected);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.Easy.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Easy.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("HardRock") == 1){
								Main.mainConfig.writeValue("HardRock", false);
								Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.HardRock.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHidden":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.Hidden);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.Hidden.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Hidden.getBit();
						}
						Main.mainConfig.writeValue("Hidden", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHardRock":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.HardRock);
						Main.mainConfig.writeValue("HardRock", !selected);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.HardRock.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.HardRock.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("Easy") == 1){
								Main.mainConfig.writeValue("Easy", false);
								Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.Easy.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyDoubleTime":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.DoubleTime);
						Main.mainConfig.writeValue("DoubleTime", !selected);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.DoubleTime.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.DoubleTime.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("HalfTime") == 1){
								Main.mainConfig.writeValue("HalfTime", false);
								Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.HalfTime.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyHalfTime":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.HalfTime);
						Main.mainConfig.writeValue("HalfTime", !selected);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.HalfTime.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.HalfTime.getBit();
							if (Main.mainConfig.getBooleanWithoutFix("DoubleTime") == 1){
								Main.mainConfig.writeValue("DoubleTime", false);
								Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.DoubleTime.getBit();
							}
						}
						reloadModSelector();
					}
				};
				break;
			case "HotkeyFlashlight":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.Flashlight);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.Flashlight.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Flashlight.getBit();
						}
						Main.mainConfig.writeValue("Flashlight", !selected);
						reloadModSelector();
					}
				};
				break;
			case "HotkeySpunOut":
				new Hotkey(hotkeyName){
					public void run(){
						boolean selected = me.Smc.oo.beatmaps.Mods.getMods(Main.currentlySelectedMods).contains(me.Smc.oo.beatmaps.Mods.SpunOut);
						if (selected){
							Main.currentlySelectedMods -= me.Smc.oo.beatmaps.Mods.SpunOut.getBit();
						} else {
							Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.SpunOut.getBit();
						}
						Main.mainConfig.writeValue("SpunOut", !selected);
						reloadModSelector();
					}
				};
			}
		}
	}
	
	public static void loadMods(){
		if (Main.mainConfig.getBooleanWithoutFix("NoFail") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.NoFail.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Easy") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Easy.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Hidden") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Hidden.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("HardRock") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.HardRock.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("DoubleTime") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.DoubleTime.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("HalfTime") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.HalfTime.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("Flashlight") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.Flashlight.getBit();
		}
		if (Main.mainConfig.getBooleanWithoutFix("SpunOut") == 1){
			Main.currentlySelectedMods += me.Smc.oo.beatmaps.Mods.SpunOut.getBit();
		}
	}
	
}
