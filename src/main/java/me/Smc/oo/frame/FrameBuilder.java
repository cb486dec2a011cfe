/*
 * Builds each Swing frame of the program by hand and keeps it in a static field of Main. Every
 * public builder first calls toFront on that field, so asking for an open frame brings it forward
 * instead of making a second one. Widgets are placed with fixed bounds through add and addNext,
 * and long lists go in a scroll panel whose frame height comes from the row count clamped by
 * fitHeight. Actions change Main's state and the configuration, then call Launcher to rebuild the
 * affected frame. Avatars and flags of the tracked users frame are fetched on one background
 * thread, cached for the session, and shown through reloadTrackedUser on the event dispatch
 * thread.
 */
package me.Smc.oo.frame;

import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URI;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import me.Smc.oo.beatmaps.Mods;
import me.Smc.oo.frame.components.Component;
import me.Smc.oo.frame.components.HotkeyField;
import me.Smc.oo.frame.components.SavingCheckbox;
import me.Smc.oo.frame.components.SavingCombobox;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.user.Stats;
import me.Smc.oo.user.User;
import me.Smc.oo.utils.Constants;
import me.Smc.oo.utils.Language;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.OsuAPIUtils;
import me.Smc.oo.utils.Utils;

/**
 * Builds the program's frames: the main frame, the settings, the tracked users, the overlay hub, the component hub
 * and its wizard, the mod selector and the update frame.
 */
public class FrameBuilder {

	/**
	 * Height of one tracked-player row; rows sit at multiples of it and each row's separator is
	 * drawn on its last pixel.
	 */
	private static final int USER_ROW_HEIGHT = 95;
	/**
	 * Height of one row in the overlay hub and the component hub, also used to size those frames.
	 */
	private static final int ROW_HEIGHT = 35;
	/**
	 * Side of the avatar in pixels, used for both the label's bounds and the requested image size,
	 * so the fetched image fills its label.
	 */
	private static final int AVATAR_SIZE = 64;

	/** Images already fetched for the tracked users frame (avatars and flags), by name. */
	private static final Map<String, ImageIcon> images = new ConcurrentHashMap<String, ImageIcon>();
	/** Images asked for once this session (whether they came or not): never fetched again. */
	private static final Set<String> requestedImages = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Tracked users whose first fetch brought nothing. */
	private static final Set<User> notFound = Collections.newSetFromMap(new ConcurrentHashMap<User, Boolean>());
	/**
	 * One worker thread, so images are fetched one at a time in the order they were asked for; as
	 * a daemon it doesn't keep the JVM running once the other threads end.
	 */
	private static final ExecutorService imageLoader = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	/**
	 * Placeholder avatar built on first use; it stays null while getDefaultImage returns null, so
	 * it is asked for again on the next row.
	 */
	private static ImageIcon defaultAvatar;
	/**
	 * The overlay whose component hub is open, so buildComponentHub can tell whether the open hub
	 * is the one asked for or belongs to another overlay.
	 */
	private static OverlayFrame componentHubOverlay;

	//Main frame

	/**
	 * Builds the main frame (closing it ends the program), then brings back every saved overlay
	 * (the files in overlays/).
	 */
	public static void build() {
		Main.mainFrame = new VisibleFrame(Constants.appName + " v" + Constants.version, 320, 300, true);
		// Runs after Main.mainFrame is set, because setMainFrameComponents reads the frame from
		// there.
		setMainFrameComponents();

		// listFiles gives null when overlays/ is missing or unreadable, for instance before any
		// overlay was created; then nothing is reloaded.
		File[] files = new File(overlaysFolder()).listFiles();
		if (files == null) {
			return;
		}
		// Sorting makes overlays come back in name order rather than in whatever order the file
		// system lists them.
		Arrays.sort(files);
		for (File file : files) {
			String fileName = file.getName();
			if (!file.isFile() || !fileName.endsWith(Constants.fileSuffix)) {
				continue;
			}
			// Strips the suffix, so a file named name + Constants.fileSuffix reloads the overlay
			// called name.
			String name = fileName.substring(0, fileName.length() - Constants.fileSuffix.length());
			Utils.reloadOverlay(name);
		}
	}

	/**
	 * Puts the main frame's buttons on its content pane: settings, tracked users, overlay hub, mod selector and the
	 * creator's profile.
	 */
	public static void setMainFrameComponents() {
		VisibleFrame frame = Main.mainFrame;
		int width = contentWidth(frame);
		// Centres the 250-pixel buttons; for a content width of 304 this gives x = 27.
		int x = (width - 250) / 2;

		JLabel title = new JLabel(Constants.appName + " v" + Constants.version, SwingConstants.CENTER);
		add(frame.getContentPane(), title, 0, 10, width, 25);
		// The bold, 4-point-larger font is derived after add has applied Utils.setFont, so it
		// starts from that font and isn't replaced by it.
		title.setFont(title.getFont().deriveFont(Font.BOLD, title.getFont().getSize() + 4f));

		// The five buttons are stacked 40 pixels apart from y = 45, each 30 high, in the order
		// settings, tracked users, overlay hub, mod selector, profile.
		frame.addButton(x, 45, 250, 30, lang("Settings"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildSettingsFrame();
			}
		});
		frame.addButton(x, 85, 250, 30, lang("TrackedUsers"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildTrackedUsersFrame();
			}
		});
		frame.addButton(x, 125, 250, 30, lang("OverlayHub"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildOverlayHub();
			}
		});
		frame.addButton(x, 165, 250, 30, lang("ModSelector"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildModSelector();
			}
		});
		frame.addButton(x, 205, 250, 30, lang("CreatorProfile"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(Constants.creatorProfileLink);
			}
		});

		// Needed because components are added to a frame that already exists; without it they may
		// not be laid out or drawn until the next resize.
		frame.revalidate();
		frame.repaint();
	}

	//Settings

	/**
	 * Builds the settings frame (or brings it to the front): osu! API key, osu! folder, language, font, start-up
	 * options and hotkeys.
	 */
	public static void buildSettingsFrame() {
		// An open settings frame is only brought forward; its fields keep whatever was typed.
		if (toFront(Main.settingsFrame)) {
			return;
		}
		final VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("Settings"), 700, 470, false);
		// Set before the widgets are built so verifyAPIKey can parent its dialogs to this frame.
		Main.settingsFrame = frame;
		Container pane = frame.getContentPane();

		// osu! API key
		add(pane, new JLabel(lang("APIKey")), 15, 10, 290, 20);
		// Starts with the key in memory; the key is written only by a successful verification, not
		// by the Save button.
		final JTextField apiKeyField = new JTextField(Main.apiKey);
		add(pane, apiKeyField, 15, 30, 175, 25);
		final JButton verifyButton = new JButton(lang("VerifyAPIKey"));
		verifyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Trimmed so pasted spaces don't count; a key that is empty after trimming gives
				// the APIKeyEmpty error without any request.
				verifyAPIKey(apiKeyField.getText().trim(), verifyButton);
			}
		});
		add(pane, verifyButton, 195, 30, 110, 25);
		frame.addButton(15, 60, 290, 25, lang("GetAPIKey"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openLink(Constants.apiLink);
			}
		});

		// osu! folder
		add(pane, new JLabel(lang("OsuFolder")), 15, 95, 290, 20);
		final JTextField osuFolderField = new JTextField(Main.mainConfig.getValue("OsuFolder"));
		add(pane, osuFolderField, 15, 115, 290, 25);

		// language, saved as its short name
		add(pane, new JLabel(lang("Language")), 15, 150, 290, 20);
		List<String> languages = new ArrayList<String>();
		for (Language language : Language.values()) {
			languages.add(language.getDisplayName());
		}
		// The box lists display names but saves the language's short name, found through
		// Language.byDisplayName.
		SavingCombobox languageBox = new SavingCombobox(Main.mainConfig, "Language", languages) {
			private static final long serialVersionUID = 2417706414914386427L;

			@Override
			public void save() {
				config.writeValue(key, Language.byDisplayName((String) getSelectedItem()).getName());
			}
		};
		// Turns the saved short name back into its display name so the box opens on the current
		// language.
		languageBox.setSelectedItem(Language.byName(Main.mainConfig.getValue("Language")).getDisplayName());
		frame.addCombobox(languageBox, 15, 170, 290, 25);

		// font
		add(pane, new JLabel(lang("Font")), 15, 205, 290, 20);
		SavingCombobox fontBox = new SavingCombobox(Main.mainConfig, "Font", Utils.getFonts(null)) {
			private static final long serialVersionUID = -2293385946318151393L;

			@Override
			public void save() {
				config.writeValue(key, getSelectedItem());
			}
		};
		fontBox.setSelectedItem(Main.mainConfig.getValue("Font"));
		frame.addCombobox(fontBox, 15, 225, 290, 25);

		frame.addCheckbox(15, 265, 290, 25, lang("BootOsuOnStartup"), false, "BootOsuOnStartup", null);
		frame.addCheckbox(15, 295, 290, 25, lang("SaveDownloadedImages"), false, "SaveDownloadedImages", null);

		// hotkeys
		JLabel hotkeysLabel = new JLabel(lang("Hotkeys"), SwingConstants.CENTER);
		add(pane, hotkeysLabel, 330, 10, 335, 20);
		// Hotkey rows start under the header at y = 35 and step down 30 pixels per entry of
		// Constants.hotkeys.
		int y = 35;
		for (String hotkey : Constants.hotkeys) {
			JLabel label = new JLabel(lang(hotkey));
			add(pane, label, 330, y, 200, 25);
			// The field is not kept here; it gets the frame, its key and its bounds, and the
			// frame's saving covers it.
			new HotkeyField(Main.mainConfig.getValue(hotkey), hotkey, 535, y, 130, 25, frame);
			y += 30;
		}

		frame.addButton(contentWidth(frame) / 2 - 75, 375, 150, 30, lang("Save"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Log.logger.log(Level.INFO, "Saving the settings...");
				// Writes the values held by the frame's saving components; the osu! folder field
				// was added as a plain JTextField, so it is written by hand on the next line.
				frame.saveAllKeyClicks();
				Main.mainConfig.writeValue("OsuFolder", osuFolderField.getText().trim());
				// Called after both writes so the reload reads the new settings.
				Launcher.reload();
			}
		});

		frame.revalidate();
		frame.repaint();
	}

	/**
	 * Checks an osu! API key in the background; a valid one is saved, an empty or refused one gives an error.
	 */
	private static void verifyAPIKey(final String key, final JButton button) {
		// Checked on the event dispatch thread before any thread is started.
		if (key.isEmpty()) {
			error(Main.settingsFrame, "APIKeyEmpty");
			return;
		}
		// Disabled while checking so repeated clicks can't start overlapping checks; it is enabled
		// again on the event dispatch thread whatever the outcome.
		button.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The network check runs on its own thread so the settings frame stays responsive.
				final boolean valid = OsuAPIUtils.verifyAPIKey(key);
				if (valid) {
					// Only a valid key is saved; a refused one leaves both the saved key and
					// Main.apiKey as they were.
					Main.mainConfig.writeValue("apiKey", key);
					Main.apiKey = key;
				}
				// Swing widgets and dialogs are touched only back on the event dispatch thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						button.setEnabled(true);
						if (valid) {
							JOptionPane.showMessageDialog(Main.settingsFrame, lang("APIKeyValid"), Constants.appName,
									JOptionPane.INFORMATION_MESSAGE);
						} else {
							error(Main.settingsFrame, "APIKeyInvalid");
						}
					}
				});
			}
		}, "APIKeyCheck").start();
	}

	//Tracked users

	/**
	 * Builds the tracked users frame (or brings it to the front), where it was left: a field to track a player, the
	 * sort method, and per tracked player a row with avatar, flag, name, stats with their change, and a button to
	 * stop tracking.
	 */
	public static void buildTrackedUsersFrame() {
		if (!SwingUtilities.isEventDispatchThread()) {
			// the refresh timers rebuild it too
			try {
				// invokeAndWait blocks the calling thread until the frame is built, and any
				// exception from the build or an interruption is logged instead of thrown.
				SwingUtilities.invokeAndWait(new Runnable() {
					@Override
					public void run() {
						buildTrackedUsersFrame();
					}
				});
			} catch (Exception e) {
				Log.logger.log(Level.SEVERE, "Couldn't build the tracked users frame: " + e.getMessage(), e);
			}
			return;
		}
		if (toFront(Main.trackedUsersFrame)) {
			return;
		}
		// Copied so a change to the tracked list while the rows are built doesn't alter this loop.
		List<User> users = new ArrayList<User>(Main.trackedUsers);
		// 45 pixels of header, at least one row even with no users, and 50 below; 3 users give 45
		// + 285 + 50 = 380 before fitHeight clamps it.
		int height = fitHeight(45 + Math.max(1, users.size()) * USER_ROW_HEIGHT + 50);
		final VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("TrackedUsers"), 1040, height, false);
		Main.trackedUsersFrame = frame;
		// The saved position is applied only when both coordinates were saved.
		if (Main.mainConfig.getValueWithoutFix("TrackedUsersFrameX") != ""
				&& Main.mainConfig.getValueWithoutFix("TrackedUsersFrameY") != "") {
			frame.setLocation(Main.mainConfig.getIntWithoutFix("TrackedUsersFrameX"), Main.mainConfig.getIntWithoutFix("TrackedUsersFrameY"));
		}
		Container pane = frame.getContentPane();

		// track a player
		final JTextField usernameField = new JTextField();
		usernameField.setToolTipText(lang("Username"));
		add(pane, usernameField, 10, 10, 200, 25);
		// One listener serves both Enter in the field and the button.
		ActionListener track = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				trackUser(usernameField.getText().trim());
			}
		};
		usernameField.addActionListener(track);
		frame.addButton(215, 10, 130, 25, lang("TrackUser"), track);

		// sort method
		add(pane, new JLabel(lang("SortBy"), SwingConstants.RIGHT), 590, 10, 200, 25);
		List<String> sortNames = new ArrayList<String>();
		for (String method : Constants.sortMethods) {
			// Each method is shown under its translated name, for example "pp" is looked up as
			// "SortMethodPp".
			sortNames.add(lang(methodKey(method)));
		}
		SavingCombobox sortBox = new SavingCombobox(Main.mainConfig, "SortMethod", sortNames) {
			private static final long serialVersionUID = 7519342860513637201L;

			@Override
			public void save() {
				int index = getSelectedIndex();
				// Nothing is written when no item is selected or the saved method is chosen again.
				if (index < 0 || Constants.sortMethods[index].equals(config.getValueWithoutFix(key))) {
					return;
				}
				config.writeValue(key, Constants.sortMethods[index]);
				// Runs only after a new method was written, with the current mode.
				Utils.rankIntegrityCheck(Main.currentMode, true);
			}
		};
		// An unknown saved method leaves the box on its first item.
		int sortIndex = Arrays.asList(Constants.sortMethods).indexOf(Main.mainConfig.getValue("SortMethod"));
		if (sortIndex >= 0) {
			sortBox.setSelectedIndex(sortIndex);
		}
		frame.addCombobox(sortBox, 795, 10, 210, 25);

		// one row per tracked player
		JPanel list = new JPanel(null);
		int y = 0;
		for (User user : users) {
			addUserRow(list, user, y);
			y += USER_ROW_HEIGHT;
		}
		// The list's height is the row count times USER_ROW_HEIGHT, which the scroll pane uses to
		// scroll.
		addScrollPanel(frame, 45, list, y);

		frame.revalidate();
		frame.repaint();
	}

	private static void addUserRow(JPanel list, final User user, int y) {
		JLabel avatar = new JLabel();
		avatar.setIcon(defaultAvatar());
		add(list, avatar, 10, y + 12, AVATAR_SIZE, AVATAR_SIZE);
		// Labels are registered on the User under fixed keys ("avatar", "name", "flag" and each
		// update method) so fillUserLabels can find and refresh them later.
		user.setLabel("avatar", avatar);

		JLabel name = new JLabel(user.getUsername());
		add(list, name, 84, y + 12, 145, 20);
		name.setFont(name.getFont().deriveFont(Font.BOLD));
		user.setLabel("name", name);

		JLabel flag = new JLabel();
		add(list, flag, 84, y + 36, 145, 16);
		user.setLabel("flag", flag);

		JButton untrack = new JButton(lang("Untrack"));
		untrack.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				untrackUser(user);
			}
		});
		add(list, untrack, 84, y + 58, 140, 25);

		for (int i = 0; i < Constants.updateMethods.length; i++) {
			JLabel stat = new JLabel();
			// Three stats per line, 255 pixels apart and 21 down per line; the stat at i = 4 goes
			// to x = 490, y + 29.
			add(list, stat, 235 + (i % 3) * 255, y + 8 + (i / 3) * 21, 250, 20);
			user.setLabel(Constants.updateMethods[i], stat);
		}

		JSeparator separator = new JSeparator();
		// 2000 pixels wide so the line spans the row whatever the frame's width; horizontal
		// scrolling is off.
		add(list, separator, 0, y + USER_ROW_HEIGHT - 1, 2000, 1);

		// Filled at once; images that aren't fetched yet arrive later through reloadTrackedUser.
		fillUserLabels(user);
	}

	/**
	 * Shows a tracked player's latest stats in the tracked users frame (when it is open and shows them), on the
	 * event dispatch thread.
	 * @param user The tracked player
	 */
	public static void reloadTrackedUser(final User user) {
		if (user == null) {
			return;
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The frame may have closed before this runs; then its labels are left alone.
				if (Main.trackedUsersFrame == null || !Main.trackedUsersFrame.isDisplayable()) {
					return;
				}
				fillUserLabels(user);
			}
		});
	}

	private static void fillUserLabels(final User user) {
		JLabel name = user.getLabel("name");
		// A user with no row in the frame has no name label, so nothing is filled.
		if (name == null) {
			return;
		}
		// Stats at index 1 are shown as the latest and index 0 as the first; when index 1 is
		// missing the first stats stand in, so every change shows as 0.
		Stats latest = user.getStats(Main.currentMode, 1);
		Stats first = user.getStats(Main.currentMode, 0);
		if (latest == null) {
			latest = first;
		}
		name.setText(user.getUsername());
		name.setToolTipText(user.getUsername());
		for (String method : Constants.updateMethods) {
			JLabel label = user.getLabel(method);
			if (label != null) {
				showStat(label, method, latest, first);
			}
		}

		JLabel avatar = user.getLabel("avatar");
		// Avatars are only asked for once the user has a positive ID.
		if (avatar != null && user.getUserID() > 0) {
			final String id = String.valueOf(user.getUserID());
			// Returns null on the first call and queues the fetch; once it ends, reloadTrackedUser
			// comes back here and finds the cached icon.
			ImageIcon icon = image("avatar-" + id, user, new ImageSource() {
				@Override
				public BufferedImage load() {
					return OsuAPIUtils.getAvatar(id, AVATAR_SIZE, AVATAR_SIZE, false);
				}
			});
			if (icon != null) {
				avatar.setIcon(icon);
			}
		}
		JLabel flag = user.getLabel("flag");
		if (flag != null) {
			// The not-found text shows only when there are no stats and the first fetch found
			// none; otherwise the text is cleared and only the flag icon shows.
			flag.setText(latest == null && notFound.contains(user) ? lang("UserNotFound") : "");
			flag.setForeground(new Color(190, 0, 0));
		}
		final String country = user.getCountry();
		if (flag != null && country != null && !country.isEmpty()) {
			ImageIcon icon = image("flag-" + country, user, new ImageSource() {
				@Override
				public BufferedImage load() {
					return OsuAPIUtils.getCountryFlag(country, 24, 16, false);
				}
			});
			if (icon != null) {
				flag.setIcon(icon);
				flag.setToolTipText(country);
			}
		}
	}

	private static void showStat(JLabel label, String method, Stats latest, Stats first) {
		String text = lang(methodKey(method)) + ": ";
		if (latest == null) {
			label.setText(text + "-");
			label.setForeground(null);
			return;
		}
		double value = latest.getValue(method);
		// Rounded to two decimals so tiny floating-point differences count as no change; a value
		// of 12345.678 against 12340.5 gives 5.18.
		double change = first == null ? 0 : Utils.round(value - first.getValue(method), 2);
		// The second pattern always writes a sign: a change of 3 shows as "+3", -1.5 as "-1.5" and
		// 0 as "+0".
		label.setText(text + new DecimalFormat("#,##0.##").format(value) + " (" + new DecimalFormat("+#,##0.##;-#,##0.##").format(change) + ")");
		// For ranks a smaller number is better, which flips the colour of a change.
		boolean lowerIsBetter = method.equals("rank") || method.equals("countryrank");
		if (change == 0) {
			label.setForeground(null);
		} else if ((change > 0) != lowerIsBetter) {
			label.setForeground(new Color(0, 140, 0));
		} else {
			label.setForeground(new Color(190, 0, 0));
		}
	}

	/**
	 * Lets image() fetch avatars and flags through the same caching and reload path.
	 */
	private interface ImageSource {
		BufferedImage load();
	}

	/**
	 * Gets an image of the tracked users frame: at once when it was fetched already, else null and it is fetched in
	 * the background (once a session), then the user's labels are filled again.
	 */
	private static ImageIcon image(final String name, final User user, final ImageSource source) {
		ImageIcon icon = images.get(name);
		// requestedImages.add is false for a name already asked for, so an image being fetched is
		// not queued twice and one that failed stays null for the session.
		if (icon != null || !requestedImages.add(name)) {
			return icon;
		}
		imageLoader.execute(new Runnable() {
			@Override
			public void run() {
				try {
					BufferedImage image = source.load();
					if (image != null) {
						// Only fetched images are cached; a null image is just not stored.
						images.put(name, new ImageIcon(image));
					}
				} catch (Exception e) {
					Log.logger.log(Level.WARNING, "Couldn't fetch the image " + name + ": " + e.getMessage(), e);
				}
				// Reloads even after a failure so the row is refreshed; the placeholder or empty
				// flag then stays.
				reloadTrackedUser(user);
			}
		});
		return null;
	}

	private static ImageIcon defaultAvatar() {
		if (defaultAvatar == null) {
			BufferedImage image = OsuAPIUtils.getDefaultImage(AVATAR_SIZE, AVATAR_SIZE, false);
			if (image != null) {
				defaultAvatar = new ImageIcon(image);
			}
		}
		return defaultAvatar;
	}

	private static void trackUser(String username) {
		if (username.isEmpty()) {
			error(Main.trackedUsersFrame, "TrackUserEmpty");
			return;
		}
		// A second track of the same player is refused before anything is written.
		if (Utils.isUserTracked(username)) {
			error(Main.trackedUsersFrame, "TrackUserAlreadyTracked");
			return;
		}
		Log.logger.log(Level.INFO, "Tracking " + username + "...");
		final User user = new User(username);
		// Added and saved before the stats are fetched, so the new row shows at once.
		Main.trackedUsers.add(user);
		Main.mainConfig.writeStringList("TrackedUsers", Utils.getTrackedUsernames());
		// The first tracked player becomes the current user when there is none.
		if (Main.currentUser == null) {
			Main.currentUser = user;
		}
		// Called after every change to the tracked list, as untrackUser does too.
		Launcher.userInfoTimer();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The mode is read once so the check below uses the same mode as the fetch even if
				// the current mode changes meanwhile.
				int mode = Main.currentMode;
				OsuAPIUtils.updateUserStats(user, mode);
				// No stats at either index after the fetch marks the player as not found, which
				// fillUserLabels shows in the flag label.
				if (user.getStats(mode, 1) == null && user.getStats(mode, 0) == null) {
					Log.logger.log(Level.INFO, "No stats found for " + user.getUsername() + ".");
					notFound.add(user);
				}
				reloadTrackedUser(user);
			}
		}, "TrackUser").start();
		// Rebuilds the frame with the new row while the fetch is still running; the fetch's
		// reloadTrackedUser fills that row when it ends.
		Launcher.reloadTrackedUsersFrame(true);
	}

	private static void untrackUser(User user) {
		Log.logger.log(Level.INFO, "Untracking " + user.getUsername() + "...");
		// Taken before removal so the player who moves into that place becomes current: with three
		// users, removing index 2 leaves two and picks index min(2, 1) = 1.
		int index = Main.trackedUsers.indexOf(user);
		Main.trackedUsers.remove(user);
		// Forgets the not-found mark so tracking the player again starts fresh.
		notFound.remove(user);
		Main.mainConfig.writeStringList("TrackedUsers", Utils.getTrackedUsernames());
		if (Main.currentUser == user) {
			if (Main.trackedUsers.isEmpty()) {
				Main.currentUser = null;
			} else {
				Main.currentUser = Main.trackedUsers.get(Math.max(0, Math.min(index, Main.trackedUsers.size() - 1)));
			}
		}
		Launcher.userInfoTimer();
		Launcher.reloadTrackedUsersFrame(true);
	}

	/**
	 * @return The lang key of a sort or update method's name: "SortMethod" and the method, capitalised
	 */
	private static String methodKey(String method) {
		// Capitalises only the first letter, so "countryrank" becomes "SortMethodCountryrank"; the
		// method must not be empty.
		return "SortMethod" + Character.toUpperCase(method.charAt(0)) + method.substring(1);
	}

	//Overlays

	/**
	 * Builds the overlay hub (or brings it to the front): a field to create an overlay and, per overlay, whether it
	 * is shown, movable, always on top and hidden while playing, its components, and a button to delete it.
	 */
	public static void buildOverlayHub() {
		if (toFront(Main.overlayHub)) {
			return;
		}
		List<String> names = new ArrayList<String>(Main.overlays.keySet());
		// Overlays are listed by name without regard to case.
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		JPanel list = new JPanel(null);
		int width = 400;
		int y = 5;
		for (String name : names) {
			// Rows are built before the frame because the frame's width follows the widest row,
			// with 400 as the least.
			width = Math.max(width, addOverlayRow(list, name, y));
			y += ROW_HEIGHT;
		}
		int height = fitHeight(45 + Math.max(1, names.size()) * ROW_HEIGHT + 55);
		// 40 pixels wider than the widest row.
		final VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("OverlayHub"), width + 40, height, false);
		Main.overlayHub = frame;
		Container pane = frame.getContentPane();

		final JTextField nameField = new JTextField();
		nameField.setToolTipText(lang("OverlayName"));
		add(pane, nameField, 10, 10, 200, 25);
		ActionListener create = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				createOverlay(nameField.getText().trim());
			}
		};
		nameField.addActionListener(create);
		frame.addButton(215, 10, 160, 25, lang("CreateOverlay"), create);
		addScrollPanel(frame, 45, list, y);

		frame.revalidate();
		frame.repaint();
	}

	/**
	 * @return The x where the row ends
	 */
	private static int addOverlayRow(JPanel list, final String name, int y) {
		OverlayFrame overlay = Main.overlays.get(name);
		if (overlay == null) {
			// An overlay removed since the names were listed adds no widgets and returns 0, which
			// doesn't widen the frame.
			return 0;
		}
		final Configuration config = overlay.getConfig();
		JLabel nameLabel = new JLabel(name);
		nameLabel.setToolTipText(name);
		add(list, nameLabel, 10, y, 120, 25);

		final JCheckBox shown = new JCheckBox(lang("Shown"), overlay.isToggled());
		shown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The overlay is looked up by name at click time, so the listener acts on whatever
				// overlay holds that name then.
				OverlayFrame current = Main.overlays.get(name);
				if (current != null) {
					current.toggle(shown.isSelected(), true);
				}
			}
		});
		int x = addNext(list, shown, 135, y);

		final JCheckBox movable = new JCheckBox(lang("Movable"), overlay.isMovable());
		movable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OverlayFrame current = Main.overlays.get(name);
				if (current == null) {
					return;
				}
				current.setMovable(movable.isSelected());
			}
		});
		x = addNext(list, movable, x, y);

		// These two settings only take effect through the reload the checkbox starts.
		x = addNext(list, reloadingCheckbox(config, name, "AlwaysOnTop"), x, y);
		x = addNext(list, reloadingCheckbox(config, name, "DisappearsWhenPlaying"), x, y);

		JButton components = new JButton(lang("Components"));
		components.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				OverlayFrame current = Main.overlays.get(name);
				if (current != null) {
					// Records the overlay being edited so deleteOverlay can close its hub.
					Main.overlayEdited = name;
					buildComponentHub(current);
				}
			}
		});
		x = addNext(list, components, x, y);

		JButton delete = new JButton(lang("Delete"));
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				deleteOverlay(name);
			}
		});
		return addNext(list, delete, x, y);
	}

	/**
	 * A checkbox that saves an overlay setting in the overlay's configuration, then reloads the overlay.
	 */
	private static SavingCheckbox reloadingCheckbox(Configuration config, final String name, String key) {
		final SavingCheckbox checkbox = new SavingCheckbox(config, key);
		checkbox.setText(lang(key));
		// A stored true reads back as 1 from getBooleanWithoutFix.
		checkbox.setSelected(config.getBooleanWithoutFix(key) == 1);
		checkbox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// the checkbox's own saving runs after this listener: save first, the reload reads it
				checkbox.save();
				OverlayFrame current = Main.overlays.get(name);
				if (current != null) {
					current.reload();
					// The hub is rebuilt after the reload so its row shows the overlay's new
					// state.
					Launcher.reloadOverlayHub();
				}
			}
		});
		return checkbox;
	}

	private static void createOverlay(String name) {
		if (name.isEmpty()) {
			error(Main.overlayHub, "CreateOverlayNameMissing");
			return;
		}
		// Names are unique without regard to case, so "Stream" is refused when "stream" exists.
		for (String existing : Main.overlays.keySet()) {
			if (existing.equalsIgnoreCase(name)) {
				error(Main.overlayHub, "CreateOverlayNameError");
				return;
			}
		}
		String folder = overlaysFolder();
		// Also refuses a name whose file is already in overlays/ though no loaded overlay has it.
		if (new File(folder, name + Constants.fileSuffix).exists()) {
			error(Main.overlayHub, "CreateOverlayNameError");
			return;
		}
		Log.logger.log(Level.INFO, "Creating the overlay " + name + "...");
		// Creates overlays/ for the first overlay.
		new File(folder).mkdirs();
		Configuration config = new Configuration(folder, name + Constants.fileSuffix);
		// Every default is written before reloadOverlay, which builds the overlay from this file.
		config.writeValue("Width", 400);
		config.writeValue("Height", 100);
		config.writeValue("Toggled", true);
		config.writeValue("Movable", true);
		config.writeValue("AlwaysOnTop", true);
		config.writeValue("GridBag", false);
		config.writeValue("DisappearsWhenPlaying", false);
		config.writeValue("BGImagePath", "");
		config.writeValue("X", 100);
		config.writeValue("Y", 100);
		Utils.reloadOverlay(name);
		Launcher.reloadOverlayHub();
	}

	private static void deleteOverlay(String name) {
		Log.logger.log(Level.INFO, "Deleting the overlay " + name + "...");
		// Removed from the map first, so listeners that look overlays up by name no longer find
		// it.
		OverlayFrame overlay = Main.overlays.remove(name);
		if (overlay != null) {
			Main.frames.remove(overlay);
			overlay.exit();
			// stops their refresh, which would write their defaults into the file again
			for (Component component : new ArrayList<Component>(overlay.getCComponents())) {
				component.destroy();
			}
			File file = overlay.getConfig().getFile();
			// The file is deleted after the components are destroyed.
			if (file != null && file.exists() && !file.delete()) {
				Log.logger.log(Level.WARNING, "Couldn't delete " + file.getAbsolutePath());
			}
		}
		// Closes the component hub and wizard when they belong to the deleted overlay.
		if (name.equals(Main.overlayEdited)) {
			Main.overlayEdited = "";
			closeComponentHub();
		}
		Launcher.reloadOverlayHub();
	}

	//Components

	/**
	 * Builds the component hub of an overlay (or brings it to the front): per component whether it is shown and
	 * movable, a button to edit it and one to delete it, and a button that opens the wizard to add one.
	 * @param overlay The overlay whose components are shown
	 */
	public static void buildComponentHub(final OverlayFrame overlay) {
		if (overlay == null) {
			Log.logger.log(Level.WARNING, "No overlay to show the components of.");
			return;
		}
		// Only one component hub is open at a time: one for another overlay is closed and
		// replaced.
		if (Main.componentHub != null && Main.componentHub.isDisplayable()) {
			if (componentHubOverlay == overlay) {
				toFront(Main.componentHub);
				return;
			}
			closeComponentHub();
		}
		componentHubOverlay = overlay;
		// Copied so the rows are built from a fixed list.
		List<Component> components = new ArrayList<Component>(overlay.getCComponents());
		JPanel list = new JPanel(null);
		int width = 400;
		int y = 5;
		for (Component component : components) {
			width = Math.max(width, addComponentRow(list, overlay, component, y));
			y += ROW_HEIGHT;
		}
		int height = fitHeight(45 + Math.max(1, components.size()) * ROW_HEIGHT + 55);
		// The title names the overlay through a reverse lookup in Main.overlays.
		final VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("ComponentHub") + " - " + overlayName(overlay), width + 40, height, false);
		Main.componentHub = frame;

		frame.addButton(10, 10, 200, 25, lang("AddComponent"), new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildComponentWizard(overlay, null);
			}
		});

		addScrollPanel(frame, 45, list, y);

		frame.revalidate();
		frame.repaint();
	}

	/**
	 * @return The x where the row ends
	 */
	private static int addComponentRow(JPanel list, final OverlayFrame overlay, final Component component, int y) {
		Configuration config = overlay.getConfig();
		String name = component.getName();
		JLabel nameLabel = new JLabel(name);
		nameLabel.setToolTipText(name);
		add(list, nameLabel, 10, y, 140, 25);
		add(list, new JLabel(typeDisplayName(component.getClass().getSimpleName())), 155, y, 130, 25);

		String toggled = config.getValueWithoutFix(name + "-Toggled");
		// No saved value means shown; movable, below, defaults to false since parseBoolean of an
		// empty string is false.
		final JCheckBox shown = new JCheckBox(lang("Shown"), toggled.isEmpty() || Boolean.parseBoolean(toggled));
		shown.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				component.toggle(shown.isSelected());
			}
		});
		int x = addNext(list, shown, 290, y);

		final JCheckBox movable = new JCheckBox(lang("Movable"), Boolean.parseBoolean(config.getValueWithoutFix(name + "-Movable")));
		movable.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				component.setMovable(movable.isSelected());
			}
		});
		x = addNext(list, movable, x, y);

		JButton edit = new JButton(lang("Edit"));
		edit.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				buildComponentWizard(overlay, component);
			}
		});
		x = addNext(list, edit, x, y);

		JButton delete = new JButton(lang("Delete"));
		delete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The overlay is redrawn without the component, then the hub is rebuilt without
				// its row.
				component.destroy();
				overlay.revalidate();
				overlay.repaint();
				Launcher.reloadComponentHub(overlay);
			}
		});
		return addNext(list, delete, x, y);
	}

	/**
	 * Builds the component wizard (Main.componentWizard, replacing an open one): its left half chooses the type of
	 * component, the chosen type's own wizard fills the right half.
	 * @param overlay The overlay that gets the component
	 * @param editing The component to edit, or null to add one
	 */
	private static void buildComponentWizard(final OverlayFrame overlay, Component editing) {
		// An open wizard is closed; only one wizard exists at a time.
		if (Main.componentWizard != null && Main.componentWizard.isDisplayable()) {
			Main.componentWizard.exit();
		}
		// the types' wizards keep their fields: take them off the old frame
		for (String type : Constants.componentTypes[0]) {
			Component.setupCorrectWizard(type, true, overlay);
		}
		final VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("ComponentWizard"), 500, 420, false);
		Main.componentWizard = frame;
		// The left half holds the type chooser; the chosen type's wizard fills the right half.
		int half = frame.getWidth() / 2;

		add(frame.getContentPane(), new JLabel(lang("ComponentType")), 15, 15, half - 30, 20);
		// Constants.componentTypes[1] holds the display names, matched by index to the class names
		// in componentTypes[0].
		final JComboBox<String> typeBox = new JComboBox<String>(Constants.componentTypes[1]);
		add(frame.getContentPane(), typeBox, 15, 35, half - 30, 25);

		int typeIndex = 0;
		if (editing != null) {
			// An unknown type falls back to index 0 instead of -1.
			typeIndex = Math.max(0, Arrays.asList(Constants.componentTypes[0]).indexOf(editing.getClass().getSimpleName()));
			typeBox.setSelectedIndex(typeIndex);
			// an existing component keeps its type
			typeBox.setEnabled(false);
		}
		typeBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				int index = typeBox.getSelectedIndex();
				// -1 means no item is selected.
				if (index < 0) {
					return;
				}
				String chosen = Constants.componentTypes[0][index];
				// Every other type's wizard is taken off before the chosen one is set up, so only
				// one type's fields are on the frame.
				for (String type : Constants.componentTypes[0]) {
					if (!type.equals(chosen)) {
						Component.setupCorrectWizard(type, true, overlay);
					}
				}
				Component.setupCorrectWizard(chosen, false, overlay);
				frame.revalidate();
				frame.repaint();
			}
		});

		if (editing != null) {
			// An edited component sets up its own wizard, so the fields can show its current
			// values.
			editing.setupWizard();
		} else {
			Component.setupCorrectWizard(Constants.componentTypes[0][typeIndex], false, overlay);
		}
		frame.revalidate();
		frame.repaint();
	}

	private static String overlayName(OverlayFrame overlay) {
		for (Map.Entry<String, OverlayFrame> entry : Main.overlays.entrySet()) {
			if (entry.getValue() == overlay) {
				return entry.getKey();
			}
		}
		// Falls back to the overlay being edited when the overlay is no longer in the map.
		return Main.overlayEdited;
	}

	private static String typeDisplayName(String type) {
		int index = Arrays.asList(Constants.componentTypes[0]).indexOf(type);
		// A type not in the list is shown by its class name.
		return index < 0 ? type : Constants.componentTypes[1][index];
	}

	private static void closeComponentHub() {
		if (Main.componentWizard != null && Main.componentWizard.isDisplayable()) {
			Main.componentWizard.exit();
		}
		// Cleared so later isDisplayable and null checks see no open frame.
		Main.componentWizard = null;
		if (Main.componentHub != null && Main.componentHub.isDisplayable()) {
			Main.componentHub.exit();
		}
		Main.componentHub = null;
		componentHubOverlay = null;
	}

	//Mods

	/**
	 * Builds the mod selector (or brings it to the front): a checkbox per mod, showing the selected mods; Easy and
	 * HardRock, DoubleTime and HalfTime exclude each other.
	 */
	public static void buildModSelector() {
		if (toFront(Main.modSelector)) {
			return;
		}
		VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("ModSelector"), 330, 190, false);
		Main.modSelector = frame;
		Mods[] mods = Mods.values();
		// Two columns of checkboxes: the mod at i = 5 goes to x = 170, y = 75.
		for (int i = 0; i < mods.length; i++) {
			final Mods mod = mods[i];
			final SavingCheckbox checkbox = new SavingCheckbox(Main.mainConfig, mod.name());
			checkbox.setText(lang("Mod" + mod.name()));
			// Each box starts from the mod's bit in the current selection.
			checkbox.setSelected((Main.currentlySelectedMods & mod.getBit()) != 0);
			checkbox.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					selectMod(mod, checkbox.isSelected());
					// Rebuilds the selector so a mod cleared by the exclusion is shown unticked.
					Launcher.reloadModSelector();
				}
			});
			add(frame.getContentPane(), checkbox, 20 + (i % 2) * 150, 15 + (i / 2) * 30, 145, 25);
		}
		frame.revalidate();
		frame.repaint();
	}

	/**
	 * Sets or clears a mod's bit and setting; selecting one clears the mod that it excludes, as the hotkeys do.
	 */
	private static void selectMod(Mods mod, boolean selected) {
		if (selected) {
			Main.currentlySelectedMods |= mod.getBit();
			Mods excluded = excludedBy(mod);
			// The excluded mod is cleared when its bit is set or its setting is saved as true;
			// selecting HardRock with Easy on turns mods 2 | 16 into 16.
			if (excluded != null && ((Main.currentlySelectedMods & excluded.getBit()) != 0
					|| Main.mainConfig.getBooleanWithoutFix(excluded.name()) == 1)) {
				Main.currentlySelectedMods &= ~excluded.getBit();
				Main.mainConfig.writeValue(excluded.name(), false);
			}
		} else {
			Main.currentlySelectedMods &= ~mod.getBit();
		}
		// The chosen mod's own setting is written last, after any exclusion.
		Main.mainConfig.writeValue(mod.name(), selected);
	}

	private static Mods excludedBy(Mods mod) {
		// The pairs are symmetric, so selecting either member of a pair clears the other.
		switch (mod) {
		case Easy:
			return Mods.HardRock;
		case HardRock:
			return Mods.Easy;
		case DoubleTime:
			return Mods.HalfTime;
		case HalfTime:
			return Mods.DoubleTime;
		default:
			return null;
		}
	}

	//Updates

	/**
	 * Builds the update frame (or brings it to the front): the new version and the button that starts the updater.
	 * @param version The newer version available
	 */
	public static void buildUpdateFrame(double version) {
		if (toFront(Main.updateFrame)) {
			return;
		}
		VisibleFrame frame = new VisibleFrame(Constants.appName + " - " + lang("Update"), 420, 160, false);
		Main.updateFrame = frame;
		int width = contentWidth(frame);
		// Fills {version} with the newer version and {current} with Constants.version.
		JLabel text = new JLabel(lang("UpdateAvailable").replace("{version}", String.valueOf(version))
				.replace("{current}", String.valueOf(Constants.version)), SwingConstants.CENTER);
		add(frame.getContentPane(), text, 10, 20, width - 20, 25);
		frame.addButton(width / 2 - 75, 60, 150, 30, lang("Update"), new UpdateButtonListener());
		frame.revalidate();
		frame.repaint();
	}

	//Helpers

	private static String lang(String key) {
		return Main.langConfig.getValue(key);
	}

	private static void error(java.awt.Component parent, String key) {
		JOptionPane.showMessageDialog(parent, lang(key), lang("Error"), JOptionPane.ERROR_MESSAGE);
	}

	private static void openLink(String link) {
		try {
			Desktop.getDesktop().browse(new URI(link));
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't open " + link + " in the browser: " + e, e);
		}
	}

	/**
	 * Brings an open frame to the front.
	 * @return True when the frame is open
	 */
	private static boolean toFront(VisibleFrame frame) {
		if (frame == null || !frame.isDisplayable()) {
			return false;
		}
		// Restores a minimised frame before bringing it forward.
		frame.setState(java.awt.Frame.NORMAL);
		frame.toFront();
		frame.requestFocus();
		return true;
	}

	private static String overlaysFolder() {
		// Resolved from the working directory, ending with a separator so file names can be
		// appended.
		return new File(".").getAbsolutePath() + File.separator + "overlays" + File.separator;
	}

	private static void add(Container parent, JComponent component, int x, int y, int width, int height) {
		component.setBounds(x, y, width, height);
		Utils.setFont(component);
		parent.add(component);
	}

	private static int contentWidth(VisibleFrame frame) {
		int width = frame.getContentPane().getWidth();
		// Before the frame is laid out the content pane's width is 0, so it falls back to the
		// frame's width minus a fixed amount.
		return width > 0 ? width : frame.getWidth() - 16;
	}

	private static int contentHeight(VisibleFrame frame) {
		int height = frame.getContentPane().getHeight();
		// The same fallback for height, with its own fixed amount.
		return height > 0 ? height : frame.getHeight() - 39;
	}

	private static int fitHeight(int wanted) {
		// Keeps frames between 200 pixels and the screen height less 60: on a 1080-pixel screen a
		// wanted 2000 gives 1020 and a wanted 150 gives 200.
		return Math.max(200, Math.min(wanted, Toolkit.getDefaultToolkit().getScreenSize().height - 60));
	}

	/**
	 * Adds a component at x, as wide as it wants to be.
	 * @return The x of the next component
	 */
	private static int addNext(Container parent, JComponent component, int x, int y) {
		Utils.setFont(component);
		// The preferred width is read after the font is set, because it depends on the font.
		int width = component.getPreferredSize().width;
		component.setBounds(x, y, width, 25);
		parent.add(component);
		// Leaves an 8-pixel gap before the next component.
		return x + width + 8;
	}

	/**
	 * Puts a list of rows (a panel with a null layout) in a scroll pane that fills a frame under the given y.
	 */
	private static void addScrollPanel(VisibleFrame frame, int y, JPanel panel, int panelHeight) {
		int width = contentWidth(frame);
		// The panel's preferred size tells the scroll pane how far to scroll; it is 20 pixels
		// narrower than the content and 10 taller than its rows.
		panel.setPreferredSize(new Dimension(width - 20, panelHeight + 10));
		JScrollPane scroll = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		scroll.setBorder(null);
		// Scrolls 16 pixels per wheel step or arrow click.
		scroll.getVerticalScrollBar().setUnitIncrement(16);
		// Fills the frame from y down to the bottom of its content.
		scroll.setBounds(0, y, width, contentHeight(frame) - y);
		frame.getContentPane().add(scroll);
	}

}
