/*
 * Shows a text label on the overlay whose text comes from a stored format string passed through
 * FormatUtils.parsePPFormat, and provides the shared wizard that creates or edits such labels.
 * Every setting lives in the Configuration under the component name plus a suffix such as
 * "-Format" or "-Color". setDefaults fills missing settings, setup reads them to place and style
 * the label, and destroy deletes them. After setup, a Timer thread rebuilds the text every 250 ms
 * and passes it to the Swing event thread. The wizard widgets, the edit flag and the edit target
 * are static, so one wizard is shared by all instances.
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
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import me.Smc.oo.beatmaps.FormatUtils;
import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.Utils;

public class PPComponent extends Component {
    private static final long serialVersionUID = 200048496076645291L;

    // properties
    private Timer refreshTask = null;
    /**
     * Widgets of the currently open wizard, keyed by name so that setupWizard can fill them and
     * destroyWizard can remove them; the map is empty while no wizard is shown.
     */
    private static HashMap<String, JComponent> wizardComponents = new HashMap<String, JComponent>();
    /**
     * When true, the wizard's button replaces the component held in editing instead of creating a
     * new one.
     */
    private static boolean wizardEdit = false;
    private static PPComponent editing;
    /**
     * Read by the Timer thread and the Swing event thread, so volatile makes the write done in
     * destroy visible to both without locking.
     */
    private volatile boolean destroyed = false;

    public PPComponent(String name, Configuration config) {
        super(name, config);
    }

    @Override
    public void setup(OverlayFrame frame) {
        setOverlay(frame);
        // set component bounds
        setBounds(getInt(this.name + "-X"), getInt(this.name + "-Y"), getInt(this.name + "-Width"), getInt(this.name + "-Height"));
        // set component movable if needed
        if(Boolean.parseBoolean(getValue(this.name + "-Movable"))) {
            setMovable(true);
        }
        // The first tick comes after 250 ms and then every 250 ms at a fixed rate; a tick that
        // runs after destroy returns without refreshing.
        refreshTask = new Timer();
        refreshTask.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if(destroyed) {
                    return;
                }
                refresh();
            }
        }, 250, 250);
        // set color
        setForeground(decodeColor(getValue(this.name + "-Color")));
        // set font
        Font font = Utils.selectFont(getValue(this.name + "-Font"));
        // If no font is selected, the label keeps its current font.
        if(font != null) {
            // The bold flag forces Font.BOLD; otherwise the selected font keeps its own style. For
            // example, "-Bold" true and "-FontSize" 12 give a 12 pt bold font.
            setFont(font.deriveFont((Boolean.parseBoolean(getValue(this.name + "-Bold")) ? Font.BOLD : font.getStyle()), getInt(this.name + "-FontSize")));
        }
        frame.revalidate();
        frame.repaint();
    }

    @Override
    public void setDefaults() {
        if(destroyed) {
            return;
        }
        // add name to component list if its not already in it
        ArrayList<String> components = config.getStringList("Components");
        // Keeps the name from appearing twice when setDefaults runs again for an existing
        // component.
        if(!components.contains(this.name)) {
            components.add(this.name);
        }
        config.writeStringList("Components", components);
        // type
        config.writeValue(this.name + "-Type", "PPComponent");
        // width
        if(config.getIntWithoutFix(this.name + "-Width") == 0) {
            config.writeValue(this.name + "-Width", 1);
        }
        // height
        if(config.getIntWithoutFix(this.name + "-Height") == 0) {
            config.writeValue(this.name + "-Height", 1);
        }
        // movable
        if(config.getBooleanWithoutFix(this.name + "-Movable") == 2) {
            config.writeValue(this.name + "-Movable", false);
        }
        // toggled
        if(config.getBooleanWithoutFix(this.name + "-Toggled") == 2) {
            config.writeValue(this.name + "-Toggled", true);
        }
        // format
        if(config.getValueWithoutFix(this.name + "-Format") == "") {
            config.writeValue(this.name + "-Format", "95% - {pp95}pp | 100% - {pp100}pp");
        }
        // color
        if(config.getValueWithoutFix(this.name + "-Color") == "") {
            // Colors are stored as decimal "r,g,b", the same form the wizard writes and
            // decodeColor reads; the default is white.
            config.writeValue(this.name + "-Color", "255,255,255");
        }
        // font
        if(config.getValueWithoutFix(this.name + "-Font") == "") {
            config.writeValue(this.name + "-Font", "Default");
        }
        // font size
        if(config.getIntWithoutFix(this.name + "-FontSize") == 0) {
            config.writeValue(this.name + "-FontSize", 12);
        }
        // bold
        if(config.getBooleanWithoutFix(this.name + "-Bold") == 2) {
            config.writeValue(this.name + "-Bold", false);
        }
    }

    @Override
    public void refresh() {
        if(destroyed) {
            return;
        }
        // The text is built on the calling thread (the Timer thread for scheduled ticks), and only
        // the Swing update is posted to the event thread.
        final String text = FormatUtils.parsePPFormat(getValue(this.name + "-Format"));
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // Checked again because destroy can run between posting the task and running it.
                if(destroyed) {
                    return;
                }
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

    @Override
    public void setupWizard() {
        // The static call rebuilds the widgets with create-mode defaults and resets wizardEdit and
        // editing, so both must be set after it.
        setupWizard(false, getOverlay());
        wizardEdit = true;
        editing = this;
        ((JTextField) wizardComponents.get("nameField")).setText(this.name);
        ((JTextField) wizardComponents.get("formatField")).setText(getValue(this.name + "-Format"));
        // The decoded color is split so that each 0–255 channel fills its own field.
        Color color = decodeColor(getValue(this.name + "-Color"));
        ((JTextField) wizardComponents.get("redField")).setText(String.valueOf(color.getRed()));
        ((JTextField) wizardComponents.get("greenField")).setText(String.valueOf(color.getGreen()));
        ((JTextField) wizardComponents.get("blueField")).setText(String.valueOf(color.getBlue()));
        ((JComboBox<String>)wizardComponents.get("fontBox")).setSelectedItem(getValue(this.name + "-Font"));
        ((JTextField) wizardComponents.get("fontSizeField")).setText(String.valueOf(getInt(this.name + "-FontSize")));
        ((JCheckBox)wizardComponents.get("boldCheck")).setSelected(Boolean.parseBoolean(getValue(this.name + "-Bold")));
        ((JButton) wizardComponents.get("finishedButton")).setText(Main.langConfig.getValue("Save"));
        Main.componentWizard.revalidate();
        Main.componentWizard.repaint();
    }

    @SuppressWarnings("unchecked")
    public static void setupWizard(boolean destroy, OverlayFrame overlay) {
        // Existing widgets are removed first, so a call with destroy true only tears the wizard
        // down.
        destroyWizard();
        if(!destroy) {
            // width and height
            int width = Main.componentWizard.getWidth();
            int height = Main.componentWizard.getHeight();
            // name
            JLabel nameLabel = new JLabel(Main.langConfig.getValue("SortMethodName"), SwingConstants.CENTER);
            // Widgets fill the right half of the wizard. For example, a width of 600 puts them at
            // x 300 with a field width of 275; vertical positions step from height / 8.
            nameLabel.setBounds(width / 2, height / 8 - 35, width / 2 - 25, 15);
            JTextField nameField = new JTextField();
            nameField.setBounds(width / 2, height / 8 - 20, width / 2 - 25, 30);
            // format
            JLabel formatLabel = new JLabel(Main.langConfig.getValue("PPFormat"), SwingConstants.CENTER);
            formatLabel.setBounds(width / 2, height / 8 + 30, width / 2 - 25, 15);
            JTextField formatField = new JTextField();
            formatField.setBounds(width / 2, height / 8 + 45, width / 2 - 25, 30);
            formatField.setText("95% - {pp95}pp | 100% - {pp100}pp");
            // rgb
            JLabel redLabel = new JLabel(Main.langConfig.getValue("Red"), SwingConstants.CENTER);
            redLabel.setBounds(width / 2, height / 8 + 100, 60, 15);
            JLabel greenLabel = new JLabel(Main.langConfig.getValue("Green"), SwingConstants.CENTER);
            greenLabel.setBounds(width / 2 + 77, height / 8 + 100, 60, 15);
            JLabel blueLabel = new JLabel(Main.langConfig.getValue("Blue"), SwingConstants.CENTER);
            blueLabel.setBounds(width / 2 + 154, height / 8 + 100, 60, 15);
            JTextField redField = new JTextField();
            JTextField greenField = new JTextField();
            JTextField blueField = new JTextField();
            redField.setBounds(width / 2, height / 8 + 115, 60, 25);
            redField.setText("255");
            greenField.setBounds(width / 2 + 77, height / 8 + 115, 60, 25);
            greenField.setText("255");
            blueField.setBounds(width / 2 + 154, height / 8 + 115, 60, 25);
            blueField.setText("255");
            // font
            JComboBox<String> fontBox = new JComboBox<String>(Utils.getFonts(null).toArray(new String[0]));
            fontBox.setBounds(width / 2, height / 2, 135, 25);
            // font size
            JLabel fontSizeLabel = new JLabel(Main.langConfig.getValue("FontSizeLabel-1") + Main.langConfig.getValue("FontSizeLabel-2"), SwingConstants.CENTER);
            fontSizeLabel.setBounds(width / 2 + 150, height / 2 - 15, 65, 15);
            JTextField fontSizeField = new JTextField();
            fontSizeField.setBounds(width / 2 + 150, height / 2, 65, 25);
            fontSizeField.setText("12");
            // bold
            JCheckBox boldCheck = new JCheckBox(Main.langConfig.getValue("Bold"), false);
            boldCheck.setBounds(width / 2 + 150, height / 2 + 30, 65, 25);
            // button
            JButton finishedButton = new JButton(Main.langConfig.getValue("Create"));
            // With a width of 600 this gives x 375, centring the 150-wide button at 450, the
            // middle of the right half.
            finishedButton.setBounds(width / 4 * 3 - 75, height - 60, 150, 25);
            // button action
            finishedButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Log.logger.log(Level.INFO, "Checking entered component info...");
                    // Every field is read at click time. The checks run in order, and the first
                    // failure shows an error and returns with nothing written and the wizard still
                    // open.
                    String name = nameField.getText(), format = formatField.getText();
                    int red = Utils.stringToIntDiff(redField.getText()), green = Utils.stringToIntDiff(greenField.getText()), blue = Utils.stringToIntDiff(blueField.getText());
                    String font = (String) fontBox.getSelectedItem();
                    int fontSize = Utils.stringToIntDiff(fontSizeField.getText());
                    boolean bold = boldCheck.isSelected();
                    // check for invalid values
                    if(name == null || name.isEmpty()) {
                        JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentNameMissing"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // A name already on the overlay is rejected, except when editing and keeping
                    // the component's own name.
                    if((!wizardEdit || !name.equals(editing.name)) && overlay.getCNames().contains(name)) {
                        JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentNameError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // Each channel must lie in 0..255. For font size only negative values are
                    // rejected, so 0 passes.
                    if(red < 0 || red > 255 || green < 0 || green > 255 || blue < 0 || blue > 255) {
                        JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentColorError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    if(fontSize < 0) {
                        JOptionPane.showMessageDialog(Main.componentWizard, Main.langConfig.getValue("CreateComponentFontSizeError"), Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                    // apply new info
                    Log.logger.log(Level.INFO, "Applying component info...");
                    // configuration stuff
                    Configuration config = overlay.getConfig();
                    // setup location and size
                    if(wizardEdit) {
                        // Position, size and movable state are captured before destroy, because
                        // destroy removes the component and deletes its keys. Writing after
                        // destroy also keeps an unchanged name's new values from being deleted.
                        int x = editing.getX(), y = editing.getY(), width = editing.getWidth(), height = editing.getHeight();
                        boolean movable = config.getBoolean(editing.name + "-Movable") == 1;
                        editing.destroy();
                        config.writeValue(name + "-X", x);
                        config.writeValue(name + "-Y", y);
                        config.writeValue(name + "-Width", width);
                        config.writeValue(name + "-Height", height);
                        config.writeValue(name + "-Movable", movable);
                        config.writeValue(name + "-Toggled", true);
                    }
                    else {
                        // A new component gets a quarter of the overlay's size, e.g. 800×600 gives
                        // 200×150; no X or Y is written here.
                        config.writeValue(name + "-Width", overlay.getWidth() / 4);
                        config.writeValue(name + "-Height", overlay.getHeight() / 4);
                    }
                    // other settings
                    Log.logger.log(Level.INFO, "Applying general component info...");
                    config.writeValue(name + "-Format", format);
                    config.writeValue(name + "-Color", red + "," + green + "," + blue);
                    config.writeValue(name + "-Font", font);
                    config.writeValue(name + "-FontSize", fontSize);
                    config.writeValue(name + "-Bold", bold);
                    config.writeValue(name + "-Type", "PPComponent");
                    // create and add component
                    PPComponent newComponent = new PPComponent(name, overlay.getConfig());
                    overlay.addComponent(newComponent);
                    // reload component hub
                    destroyWizard();
                    Main.componentWizard.exit();
                    Launcher.reloadComponentHub(overlay);
                }
            });
            // add components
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
            // Each widget gets the shared font from Utils.setFont before it is added to the
            // wizard's content pane.
            for(String key : wizardComponents.keySet()) {
                JComponent c = wizardComponents.get(key);
                Utils.setFont(c);
                Main.componentWizard.getContentPane().add(c);
            }
        }
        // Runs on both paths, so a wizard opened through this method always starts in create mode;
        // the instance setupWizard switches to edit mode afterwards.
        wizardEdit = false;
        editing = null;
    }

    public static void destroyWizard() {
        // Nothing to remove when no wizard has been built.
        if(wizardComponents.size() == 0) {
            return;
        }
        for(String key : wizardComponents.keySet()) {
            wizardComponents.get(key).getParent().remove(wizardComponents.get(key));
        }
        // Cleared after removal so that a later call returns early.
        wizardComponents.clear();
    }

    @Override
    public void save() {
        // Only the position is written here; the other settings are written by the wizard and
        // setDefaults.
        config.writeValue(this.name + "-X", getX());
        config.writeValue(this.name + "-Y", getY());
    }

    @Override
    public void destroy() {
        Log.logger.log(Level.INFO, "Destroying component...");
        // The flag is set before the timer is cancelled, so a tick already running or a text
        // update already queued is dropped.
        destroyed = true;
        refreshTask.cancel();
        refreshTask = null;
        // Removal from the frame is skipped when no frame is set.
        if(frame != null) {
            frame.removeComponent(this);
        }
        // These keys must match the suffixes written by setDefaults and the wizard, or leftovers
        // stay in the configuration.
        config.deleteKey(this.name + "-Type");
        config.deleteKey(this.name + "-X");
        config.deleteKey(this.name + "-Y");
        config.deleteKey(this.name + "-Width");
        config.deleteKey(this.name + "-Height");
        config.deleteKey(this.name + "-Format");
        config.deleteKey(this.name + "-Color");
        config.deleteKey(this.name + "-Movable");
        config.deleteKey(this.name + "-Toggled");
        config.deleteKey(this.name + "-Font");
        config.deleteKey(this.name + "-FontSize");
        config.deleteKey(this.name + "-Bold");
    }
}
