package me.Smc.oo.frame;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import me.Smc.oo.main.Main;

/**
 * Finds the components of a frame by type and text, and clicks them on the event dispatch thread, as a user does.
 */
public class Swing {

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
			if (lang(langKey).equals(button.getText())) {
				return button;
			}
		}
		throw new AssertionError("No button " + langKey);
	}

	public static void click(final AbstractButton button) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				button.doClick();
			}
		});
	}

}
