/*
 * A centered, decorated, fixed-size window with absolute positioning. Helpers place buttons,
 * configuration-backed checkboxes and comboboxes at explicit bounds with the shared font.
 * Registered KeyClickedListeners are saved when the window exits, and the window is then removed
 * from Main.frames.
 */
package me.Smc.oo.frame;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import me.Smc.oo.frame.components.SavingCheckbox;
import me.Smc.oo.frame.components.SavingCombobox;
import me.Smc.oo.listeners.KeyClickedListener;
import me.Smc.oo.listeners.ProgramCloseEvent;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Utils;

public class VisibleFrame extends Frame {

	private static final long serialVersionUID = 8839433602927303392L;
	private List<KeyClickedListener> keyClicks = new ArrayList<KeyClickedListener>();

	public VisibleFrame(String title, int width, int height, boolean exit) {
		super(width, height, exit, false);

		setTitle(title);
	}

	/**
	 * The fourth argument is not read here. The content pane has a null layout, so every child
	 * needs its own setBounds.
	 */
	public void init(int width, int height, boolean exit, boolean empty) {

		this.setContentPane(new JPanel(null));

		// With exit, closing the window ends the program and fires ProgramCloseEvent. Otherwise it
		// only disposes this window.
		if (exit) {
			setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			addWindowListener(new ProgramCloseEvent());
		} else {
			setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		}

		Dimension dimension = Toolkit.getDefaultToolkit().getScreenSize();
		// This centers the window on the screen. Example: a 400x300 frame on a 1920x1080 screen
		// lands at (760, 390).
		setLocation(((dimension.width - width) / 2), ((dimension.height - height) / 2));
		setPreferredSize(new Dimension(width, height));
		// sized before it is shown: a window manager that maps it at 1x1 keeps that size
		setSize(width, height);
		setVisible(true);
		setAlwaysOnTop(false);
		setResizable(false);
		// When exit is true, this is a second ProgramCloseEvent registration on the same window.
		addWindowListener(new ProgramCloseEvent());
	}

	public void addKeyClick(KeyClickedListener listener) {
		keyClicks.add(listener);
	}

	/**
	 * Each registered listener persists its own value. An empty list does nothing.
	 */
	public void saveAllKeyClicks() {
		if (keyClicks.size() > 0) {
			for (KeyClickedListener listener : keyClicks) {
				listener.save();
			}
		} else {
			return;
		}
	}

	public void addButton(int x, int y, int width, int height, String text, ActionListener al) {
		JButton button = new JButton();
		button.addActionListener(al);
		button.setText(text);
		button.setBounds(x, y, width, height);
		Utils.setFont(button);
		getContentPane().add(button);
	}

	/**
	 * The side argument is a SwingConstants horizontal alignment for the button text.
	 */
	public void addButton(int x, int y, int width, int height, String text, int side, ActionListener al) {
		JButton button = new JButton();
		button.setHorizontalAlignment(side);
		button.addActionListener(al);
		button.setText(text);
		button.setBounds(x, y, width, height);
		Utils.setFont(button);
		getContentPane().add(button);
	}

	@SuppressWarnings("unused")
	public void addCheckbox(int x, int y, int width, int height, String text, boolean selected, String key, ActionListener al) {
		SavingCheckbox checkbox = new SavingCheckbox(Main.mainConfig, key);
		checkbox.setText(text);
		// The initial tick comes from the configuration key equaling 1, not from the selected
		// argument.
		checkbox.setSelected(Main.mainConfig.getBooleanWithoutFix(key) == 1);
		checkbox.setBounds(x, y, width, height);
		checkbox.addActionListener(al);
		Utils.setFont(checkbox);
		getContentPane().add(checkbox);
	}

	@SuppressWarnings("unused")
	public void addCheckbox(int x, int y, int width, int height, String text, boolean selected, String key, boolean center, ActionListener al) {
		SavingCheckbox checkbox = new SavingCheckbox(Main.mainConfig, key);
		if (center) {
			checkbox.setHorizontalAlignment(SwingConstants.CENTER);
		}
		checkbox.setText(text);
		checkbox.setSelected(Main.mainConfig.getBooleanWithoutFix(key) == 1);
		checkbox.setBounds(x, y, width, height);
		checkbox.addActionListener(al);
		Utils.setFont(checkbox);
		getContentPane().add(checkbox);
	}

	public void addCombobox(SavingCombobox combobox, int x, int y, int width, int height) {
		combobox.setBounds(x, y, width, height);
		Utils.setFont(combobox);
		getContentPane().add(combobox);
	}

	/**
	 * Key bindings are saved before disposal, and the frame leaves the global list so update and
	 * reload loops skip it.
	 */
	public void exit() {
		saveAllKeyClicks();
		if (Main.frames.contains(this)) {
			Main.frames.remove(this);
		}
		dispose();
	}

}
