/*
 * Shows a text label on the overlay whose text comes from a song information format string. A
 * background timer re-parses that string every quarter second, and the result is pushed to the
 * Swing event thread. All of the label's settings live in the shared Configuration under keys made
 * of the component name plus a suffix: setup reads them, setDefaults fills gaps, save stores the
 * position and destroy deletes them. A static wizard builds one set of input widgets for creating
 * or editing such a label. Its finish button validates the input, writes the keys and adds a fresh
 * component to the overlay.
 */
package me.Smc.oo.frame.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import me.Smc.oo.beatmaps.FormatUtils;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.Utils;

public class SongInfoComponent extends Component {

	private static final long serialVersionUID = 200048496076645291L;
	/**
	 * Background timer that drives refresh; it is created in setup and cancelled and cleared in
	 * destroy.
	 */
	private Timer refreshTask = null;
	/**
	 * Static, so one set of wizard widgets exists for the whole class, keyed by fixed names; the
	 * static setupWizard fills it and destroyWizard empties it.
	 */
	private static HashMap<String, JComponent> wizardComponents = new HashMap<String, JComponent>();
	/**
	 * When true, the finish button replaces the component held in editing instead of creating a
	 * new one; the static setupWizard resets both to false and null at its end.
	 */
	private static boolean wizardEdit = false;
	private static SongInfoComponent editing;
	/**
	 * Volatile because destroy writes it while the timer thread and the event thread read it.
	 */
	private volatile boolean destroyed = false;
	
	public SongInfoComponent(final String name, final Configuration config) {
		super(name, config);
		
	}

	/**
	 * When called:
	 * Sets the constraints of this label depending on its configuration entries.
	 * Makes this component movable (if specified to be).
	 * Starts a Timer which refreshes the component every 250 milliseconds.
	 * Sets the color and font of this component.
	 */
	@Override
	public void setup(final OverlayFrame frame) {
		setOverlay(frame);
		// Position and size come straight from the name-prefixed keys; a component named "Song"
		// reads "Song-X", "Song-Y", "Song-Width" and "Song-Height".
		setBounds(getInt(name + "-X"), getInt(name + "-Y"), getInt(name + "-Width"), getInt(name + "-Height"));
		if(Boolean.parseBoolean(getValue(name + "-Movable"))) {
			setMovable(true);
		}
		// java.util.Timer runs its task on its own background thread, first after 250 ms and then
		// every 250 ms; the flag check skips the work once destroy has run.
		refreshTask = new Timer();
		refreshTask.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if(destroyed) return;
				refresh();
			}
		}, 250, 250);
		setForeground(decodeColor(getValue(name + "-Color")));
		Font font = Utils.selectFont(getValue(name + "-Font"));
		if(font != null) {
			// The Bold flag forces BOLD; otherwise the selected font keeps its own style, and the
			// size always comes from the FontSize key. When selectFont returns null, the current
			// font is kept.
			setFont(font.deriveFont(Boolean.parseBoolean(getValue(name + "-Bold")) ? Font.BOLD : font.getStyle(), getInt(name + "-FontSize")));
		}
		frame.revalidate();
		frame.repaint();
	}

	/**
	 * Sets the default range of values necessary for this component to function.
	 */
	@Override
	public void setDefaults() {
		if(destroyed) return;
		// Adds the name to the shared "Components" list only if absent, so repeated calls add no
		// duplicates, then writes the list back.
		ArrayList<String> components = config.getStringList("Components");
		if(!components.contains(name)) {
			components.add(name);
		}
		config.writeStringList("Components", components);
		config.writeValue(name + "-Type", "SongInfoComponent");
		// The width and height guards replace only a result of 0, so a size the user set is never
		// overwritten.
		if(config.getIntWithoutFix(name + "-Width") == 0) {
			config.writeValue(name + "-Width", 1);
		}
		if(config.getIntWithoutFix(name + "-Height") == 0) {
			config.writeValue(name + "-Height", 1);
		}
		// A result of 2 from getBooleanWithoutFix triggers the default, so Movable becomes false
		// and Toggled true, while a stored true or false stays.
		if(config.getBooleanWithoutFix(name + "-Movable") == 2) {
			config.writeValue(name + "-Movable", false);
		}
		if(config.getBooleanWithoutFix(name + "-Toggled") == 2) {
			config.writeValue(name + "-Toggled", true);
		}
		if(config.getValueWithoutFix(name + "-Format") == "") {
			config.writeValue(name + "-Format", "{creator} - {songName} {mods} BPM: {bpm} CS{cs} AR{ar} OD{od} HP{hp} Stars: {stars} Length: {length}");
		}
		if(config.getValueWithoutFix(name + "-Color") == "") {
			config.writeValue(name + "-Color", "255,255,255");
		}
		if(config.getValueWithoutFix(name + "-Font") == "") {
			config.writeValue(name + "-Font", "Default");
		}
		if(config.getIntWithoutFix(name + "-FontSize") == 0) {
			config.writeValue(name + "-FontSize", 12);
		}
		if(config.getBooleanWithoutFix(name + "-Bold") == 2) {
			config.writeValue(name + "-Bold", false);
		}
	}

	/**
	 * Parses the song information format and displays it in the text label.
	 * Makes sure borders are drawn correctly even if the format changes.
	 */
	@Override
	public void refresh() {
		if(destroyed) return;
		// The format is parsed on the timer thread, and only the finished string crosses to the
		// event thread through invokeLater, where the Swing label is changed.
		final String text = FormatUtils.parseSongInfoFormat(getValue(name + "-Format"));
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// Checked again because destroy can run between queuing this task and its
				// execution on the event thread.
				if(destroyed) return;
				setText(text);
				revalidate();
				repaint();
			}
		});
	}

	@Override
	public boolean isDestroyed() {
		return destroyed;
	}

	/**
	 * Sets values in the wizard to be existing values.
	 * (Basically just simulates the creation of this component)
	 */
	@Override
	public void setupWizard() {
		// Order matters: the static setupWizard rebuilds the widgets and ends by clearing
		// wizardEdit and editing, so both must be set after that call or the finish button would
		// create a new component instead of editing this one.
		setupWizard(false, getOverlay());
		wizardEdit = true;
		editing = this;
		((JTextField)wizardComponents.get("nameField")).setText(name);
		((JTextField)wizardComponents.get("formatField")).setText(getValue(name + "-Format"));
		// The color fields get the decoded Color split into its 0-255 parts; a Color of (255, 128,
		// 0) fills them with 255, 128 and 0.
		Color color = decodeColor(getValue(name + "-Color"));
		((JTextField)wizardComponents.get("redField")).setText(String.valueOf(color.getRed()));
		((JTextField)wizardComponents.get("greenField")).setText(String.valueOf(color.getGreen()));
		((JTextField)wizardComponents.get("blueField")).setText(String.valueOf(color.getBlue()));
		((JComboBox<String>)wizardComponents.get("fontBox")).setSelectedItem(getValue(name + "-Font"));
		((JTextField)wizardComponents.get("fontSizeField")).setText(String.valueOf(getInt(name + "-FontSize")));
		((JCheckBox)wizardComponents.get("boldCheck")).setSelected(Boolean.parseBoolean(getValue(name + "-Bold")));
		((JButton)wizardComponents.get("finishedButton")).setText(Main.langConfig.getValue("Save"));
		Main.componentWizard.revalidate();
		Main.componentWizard.repaint();
	}

	/**
	 * Loads all necessary components of this component into the wizard screen.
	 * Includes format box, color selector and font selector
	 * @param destroy Should the setup frame be destroyed?
	 * @param overlay The overlay frame
	 */
	public static void setupWizard(final boolean destroy, final OverlayFrame overlay) {
		// Any previous widgets are removed first, so calling with destroy true only clears the
		// wizard and resets the edit state.
		destroyWizard();
		if(!destroy) {
			// All widgets sit in the right half of the wizard, starting at x = width / 2. For an
			// 800 by 600 wizard, the name label is at (400, 40) and 375 wide, and the color fields
			// are at x 400, 477 and 554.
			int width = Main.componentWizard.getWidth();
			int height = Main.componentWizard.getHeight();
			final JLabel nameLabel = new JLabel(Main.langConfig.getValue("SortMethodName"), JLabel.CENTER);
			nameLabel.setBounds(width / 2, height / 8 - 35, width / 2 - 25, 15);
			final JTextField nameField = new JTextField();
			nameField.setBounds(width / 2, height / 8 - 20, width / 2 - 25, 30);
			final JLabel formatLabel = new JLabel(Main.langConfig.getValue("PPFormat"), JLabel.CENTER);
			formatLabel.setBounds(width / 2, height / 8 + 30, width / 2 - 25, 15);
			final JTextField formatField = new JTextField();
			formatField.setBounds(width / 2, height / 8 + 45, width / 2 - 25, 30);
			formatField.setText("{songName} {mods} BPM: {bpm} CS{cs} AR{ar} OD{od} HP{hp} Stars: {stars} Length: {length}");
			final JLabel redLabel = new JLabel(Main.langConfig.getValue("Red"), JLabel.CENTER);
			redLabel.setBounds(width / 2, height / 8 + 100, 60, 15);
			final JLabel greenLabel = new JLabel(Main.langConfig.getValue("Green"), JLabel.CENTER);
			greenLabel.setBounds(width / 2 + 77, height / 8 + 100, 60, 15);
			final JLabel blueLabel = new JLabel(Main.langConfig.getValue("Blue"), JLabel.CENTER);
			blueLabel.setBounds(width / 2 + 154, height / 8 + 100, 60, 15);
			final JTextField redField = new JTextField();
			final JTextField greenField = new JTextField();
			final JTextField blueField = new JTextField();
			redField.setBounds(width / 2, height / 8 + 115, 60, 25);
			redField.setText("255");
			greenField.setBounds(width / 2 + 77, height / 8 + 115, 60, 25);
			greenField.setText("255");
			blueField.setBounds(width / 2 + 154, height / 8 + 115, 60, 25);
			blueField.setText("255");
			final JComboBox<String> fontBox = new JComboBox<String>(Utils.getFonts(null).toArray(new String[0]));
			fontBox.setBounds(width / 2, height / 2, 135, 25);
			final JLabel fontSizeLabel = new JLabel(Main.langConfig.getValue("FontSizeLabel-1") + Main.langConfig.getValue("FontSizeLabel-2"), JLabel.CENTER);
			fontSizeLabel.setBounds(width / 2 + 150, height / 2 - 15, 65, 15);
			final JTextField fontSizeField = new JTextField();
			fontSizeField.setBounds(width / 2 + 150, height / 2, 65, 25);
			fontSizeField.setText("12");
			final JCheckBox boldCheck = new JCheckBox(Main.langConfig.getValue("Bold"), false);
			boldCheck.setBounds(width / 2 + 150, height / 2 + 30, 65, 25);
			final JButton finishedButton = new JButton(Main.langConfig.getValue("Create"));
			// width / 4 * 3 - 75 centers the 150-wide button on the three-quarter mark, for
			// example at x 525 in an 800-wide wizard, 60 pixels above the bottom.
			finishedButton.setBounds(width / 4 * 3 - 75, height - 60, 150, 25);
			finishedButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					Log.logger.log(Level.INFO, "Checking entered component info...");
					String name = nameField.getText();
					String format = formatField.getText();
					int red = Utils.stringToIntDiff(redField.getText());
					int green = Utils.stringToIntDiff(greenField.getText());
					int blue = Utils.stringToIntDiff(blueField.getText());
					String font = (String)fontBox.getSelectedItem();
					int fontSize = Utils.stringToIntDiff(fontSizeField.getText());
					boolean bold = boldCheck.isSelected();
					// Checks run in this order and stop at the first failure with an error dialog,
					// leaving the config untouched: empty name, taken name, each color part
					// outside 0-255, then a negative font size (0 passes).
					if(name.isEmpty()) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentNameMissing"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					// A taken name is allowed only when editing and the name is unchanged, so
					// saving an edited component under its own name is not rejected as a
					// duplicate.
					if((!wizardEdit || !name.equals(editing.name)) && overlay.getCNames().contains(name)) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentNameError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(red < 0 || red > 255) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentColorError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(green < 0 || green > 255) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentColorError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(blue < 0 || blue > 255) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentColorError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					if(fontSize < 0) {
						JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentFontSizeError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
						return;
					}
					Log.logger.log(Level.INFO, "Applying component info...");
					Configuration config = overlay.getConfig();
					if(wizardEdit) {
						// Position, size and Movable are read from the old component before
						// destroy, since destroy deletes those keys. They are written back only
						// afterwards so that, when the name is unchanged, destroy does not erase
						// the new values.
						int x = editing.getX();
						int y = editing.getY();
						int width = editing.getWidth();
						int height = editing.getHeight();
						boolean movable = config.getBoolean(editing.name + "-Movable") == 1;
						editing.destroy();
						config.writeValue(name + "-X", x);
						config.writeValue(name + "-Y", y);
						config.writeValue(name + "-Width", width);
						config.writeValue(name + "-Height", height);
						config.writeValue(name + "-Movable", movable);
						config.writeValue(name + "-Toggled", true);
					}else {
						// A new component gets a quarter of the overlay's size, for example 320 by
						// 180 on a 1280 by 720 overlay; no position is written here.
						config.writeValue(name + "-Width", overlay.getWidth() / 4);
						config.writeValue(name + "-Height", overlay.getHeight() / 4);
					}
					Log.logger.log(Level.INFO, "Applying general component info...");
					config.writeValue(name + "-Format", format);
					config.writeValue(name + "-Color", red + "," + green + "," + blue);
					config.writeValue(name + "-Font", font);
					config.writeValue(name + "-FontSize", fontSize);
					config.writeValue(name + "-Bold", bold);
					config.writeValue(name + "-Type", "SongInfoComponent");
					// A fresh instance is built from the just-written keys and handed to the
					// overlay; the old instance is not reused.
					SongInfoComponent newComponent = new SongInfoComponent(name, overlay.getConfig());
					overlay.addComponent(newComponent);
					// The wizard widgets are removed before the wizard exits, and then the
					// component hub for this overlay is reloaded.
					SongInfoComponent.destroyWizard();
					Main.componentWizard.exit();
					Launcher.reloadComponentHub(overlay);
				}
			});
			wizardComponents.put("nameLabel", nameLabel);
			wizardComponents.put("nameField", nameField);
			wizardComponents.put("formatLabel", formatLabel);
			wizardComponents.put("formatField", formatField);
			wizardComponents.put("redLabel", redLabel);
			wizardComponents.put("greenLabel", greenLabel);
			wizardComponents.put("blueLabel", blueLabel);
			wizardComponents.put("redField", redField);
			wizardComponents.put("greenField", greenField);
			wizardComponents.put("blueField", blueField);
			wizardComponents.put("fontBox", fontBox);
			wizardComponents.put("fontSizeLabel", fontSizeLabel);
			wizardComponents.put("fontSizeField", fontSizeField);
			wizardComponents.put("boldCheck", boldCheck);
			wizardComponents.put("finishedButton", finishedButton);
			// HashMap iteration order is unspecified, so widgets are styled and added in no
			// particular order, not in the order of the puts.
			for(String key : wizardComponents.keySet()) {
				JComponent c = wizardComponents.get(key);
				Utils.setFont(c);
				Main.componentWizard.getContentPane().add(c);
			}
		}
		// Reached in both branches, so every rebuild or teardown leaves the wizard in create mode.
		wizardEdit = false;
		editing = null;
	}

	/**
	 * Destroys all components in the wizard frame.
	 */
	public static void destroyWizard() {
		// Each widget is removed from the container holding it, then the map is emptied so the
		// next setupWizard starts fresh.
		if(wizardComponents.size() == 0) return;
		for(String key : wizardComponents.keySet()) {
			wizardComponents.get(key).getParent().remove((wizardComponents.get(key)));
		}
		wizardComponents.clear();
	}	

	/**
	 * Saves:
	 * X Coordinate
	 * Y Coordinate
	 */
	@Override
	public void save() {
		// Only the position is stored here; size and style keys are written by the wizard and by
		// setDefaults.
		config.writeValue(name + "-X", getX());
		config.writeValue(name + "-Y", getY());
	}

	/**
	 * Stops the Timer and removes the component from the frame.
	 * Also deletes all saved values for the component.
	 */
	@Override
	public void destroy() {
		Log.logger.log(Level.INFO, "Destroying component...");
		// Set before cancelling the timer, so a timer run or a queued event-thread update that is
		// already pending does nothing.
		destroyed = true;
		refreshTask.cancel();
		refreshTask = null;
		if(frame != null) {
			frame.removeComponent(this);
		}
		// Removes each of the twelve name-prefixed keys that setDefaults, save and the wizard
		// write.
		config.deleteKey(name + "-Type");
		config.deleteKey(name + "-X");
		config.deleteKey(name + "-Y");
		config.deleteKey(name + "-Width");
		config.deleteKey(name + "-Height");
		config.deleteKey(name + "-Format");
		config.deleteKey(name + "-Color");
		config.deleteKey(name + "-Movable");
		config.deleteKey(name + "-Toggled");
		config.deleteKey(name + "-Font");
		config.deleteKey(name + "-FontSize");
		config.deleteKey(name + "-Bold");
	}

}
