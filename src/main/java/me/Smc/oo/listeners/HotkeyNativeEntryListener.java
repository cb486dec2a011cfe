package me.Smc.oo.listeners;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.swing.SwingUtilities;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

import me.Smc.oo.frame.VisibleFrame;
import me.Smc.oo.frame.components.HotkeyField;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Log;

/**
 * Fills a hotkey field: while it has the focus, the keys held down are written into it (their texts joined by
 * spaces, in the order they were pressed; Escape alone empties it). Saved under the field's key when its frame exits.
 * Without the global key hook the field stays a plain text field.
 */
public class HotkeyNativeEntryListener implements NativeKeyListener, KeyClickedListener {

	private final HotkeyField field;
	/**
	 * Native key codes in press order; the hook thread changes it, so every use holds its lock.
	 */
	private final List<Integer> heldKeys = new ArrayList<Integer>();

	/**
	 * Listens for the keys typed into a hotkey field; the field's frame saves it when it exits.
	 * @param field The hotkey field
	 */
	public HotkeyNativeEntryListener(HotkeyField field) {
		this.field = field;
		// Only a VisibleFrame saves this field when it exits.
		if (field.getFrame() instanceof VisibleFrame) {
			((VisibleFrame) field.getFrame()).addKeyClick(this);
		}
		try {
			GlobalScreen.addNativeKeyListener(this);
			// Without the hook, typing edits the text as in any field, so the keys are only
			// consumed when the hook writes instead.
			if (GlobalScreen.isNativeHookRegistered()) {
				// the hook writes the combination: the keys typed mustn't edit the text too
				field.addKeyListener(new KeyAdapter() {
					@Override
					public void keyPressed(KeyEvent e) {
						e.consume();
					}

					@Override
					public void keyTyped(KeyEvent e) {
						e.consume();
					}
				});
			}
		} catch (Throwable e) {
			Log.logger.log(Level.WARNING, "The hotkey field can't listen to the global key hook: " + e, e);
		}
	}

	/**
	 * A key went down: while the field has the focus, writes the held keys into it.
	 * @param e The key event
	 */
	@Override
	public void nativeKeyPressed(NativeKeyEvent e) {
		// Every field's listener hears every global key; only the focused one writes. Releases are
		// tracked regardless, so a key let go after the focus moved isn't left held.
		if (!field.isFocusOwner()) {
			return;
		}
		final String text;
		synchronized (heldKeys) {
			Integer code = e.getKeyCode();
			// Auto-repeat presses a held key again: ignoring it keeps each key once in the list.
			if (code == NativeKeyEvent.VC_UNDEFINED || heldKeys.contains(code)) {
				return;
			}
			heldKeys.add(code);
			// Escape clears only when pressed first; after other keys it is part of the
			// combination.
			if (heldKeys.size() == 1 && code == NativeKeyEvent.VC_ESCAPE) {
				text = "";
			} else {
				text = String.join(" ", HotkeyTypedListener.keyTexts(heldKeys));
			}
		}
		// The text is built under the lock, and Swing components are set on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				field.setText(text);
			}
		});
	}

	/**
	 * A key went up.
	 * @param e The key event
	 */
	@Override
	public void nativeKeyReleased(NativeKeyEvent e) {
		synchronized (heldKeys) {
			heldKeys.remove(Integer.valueOf(e.getKeyCode()));
		}
	}

	/**
	 * Stores the field's hotkey in the main configuration and stops listening.
	 */
	@Override
	public void save() {
		Main.mainConfig.writeValue(field.getKey(), field.getText().trim());
		try {
			GlobalScreen.removeNativeKeyListener(this);
		} catch (Throwable e) {
			Log.logger.log(Level.WARNING, "The hotkey field's listener couldn't be removed: " + e, e);
		}
	}

}
