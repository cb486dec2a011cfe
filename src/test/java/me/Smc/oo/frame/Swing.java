package me.Smc.oo.frame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import me.Smc.oo.main.Main;

/**
 * Finds the components of a frame by type and text, and clicks them on the event dispatch thread, as a user does.
 */
public class Swing {

	/**
	 * Searches depth first, parent before children, so nested panels are included.
	 */
	public static <T> List<T> all(Container parent, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : parent.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	public static String lang(String key) {
		return Main.langConfig.getValue(key);
	}

	/** The button whose text is the lang file's text for the key. */
	public static AbstractButton button(Container parent, String langKey) {
		for (AbstractButton button : all(parent, AbstractButton.class)) {
			// Compared this way round, a button without text never matches.
			if (lang(langKey).equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("No button " + langKey);
	}

	/** Waits for a message box, closes it and gives its message. */
	public static Object message() throws Exception {
		// Polls for up to 10 s and takes the first showing dialog's first option pane.
		for (int i = 0; i < 100; i++, Thread.sleep(100)) {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog && window.isShowing()) {
					Object message = all(window, JOptionPane.class).get(0).getMessage();
					// Closing it releases the click that opened it.
					SwingUtilities.invokeAndWait(window::dispose);
					return message;
				}
			}
		}
		throw new AssertionError("No message");
	}

	/**
	 * Waits until the click and its effects on the event thread are done.
	 */
	public static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

}
