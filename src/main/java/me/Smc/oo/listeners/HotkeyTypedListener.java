package me.Smc.oo.listeners;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import com.github.kwhat.jnativehook.GlobalScreen;
import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;
import com.github.kwhat.jnativehook.keyboard.NativeKeyListener;

import me.Smc.oo.frame.components.HotkeyField;
import me.Smc.oo.utils.Constants;
import me.Smc.oo.utils.Hotkey;
import me.Smc.oo.utils.Log;

/**
 * The global key listener: when the keys held down make up a hotkey (the key texts of Hotkey.getHotkey(), in any
 * order, case ignored), runs it, no sooner than Constants.inputHotkeyDelay milliseconds after the last run.
 */
public class HotkeyTypedListener implements NativeKeyListener {

	/**
	 * Native key codes in press order, written by the hook thread and guarded by its own lock.
	 */
	private final List<Integer> heldKeys = new ArrayList<Integer>();
	/**
	 * Milliseconds of the last run that matched; 0 lets the first hotkey run at once.
	 */
	private long lastRun = 0;

	/**
	 * Registers the global key hook and this listener; a hook that can't be registered is logged and the program
	 * goes on without global hotkeys.
	 */
	public HotkeyTypedListener() {
		try {
			// The hook is registered here only; HotkeyNativeEntryListener just adds itself and
			// checks that it is registered.
			GlobalScreen.registerNativeHook();
			GlobalScreen.addNativeKeyListener(this);
		} catch (Throwable e) {
			Log.logger.log(Level.WARNING, "The global key hook couldn't be registered, hotkeys won't work: " + e, e);
		}
	}

	/**
	 * A key went down: when it wasn't held already (no auto-repeat) and the held keys make up a hotkey, runs it.
	 * @param e The key event
	 */
	@Override
	public void nativeKeyPressed(NativeKeyEvent e) {
		List<String> held;
		synchronized (heldKeys) {
			Integer code = e.getKeyCode();
			if (code == NativeKeyEvent.VC_UNDEFINED || heldKeys.contains(code)) {
				return;
			}
			heldKeys.add(code);
			// The texts are copied under the lock, so matching works on a fixed list while keys
			// keep changing.
			held = keyTexts(heldKeys);
		}
		// The key was added first, so the held keys stay right while a hotkey field has the focus.
		if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner() instanceof HotkeyField) {
			// a hotkey is being typed into the settings
			return;
		}
		runMatching(held);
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

	private void runMatching(List<String> held) {
		long now = System.currentTimeMillis();
		synchronized (this) {
			// E.g. with a delay of 500, a run at 1000 blocks every hotkey until 1500.
			if (now - lastRun < Constants.inputHotkeyDelay) {
				return;
			}
			boolean ran = false;
			// Iterates a copy, so a hotkey that changes Hotkey.hotkeys doesn't break the loop.
			// Every matching hotkey runs, not just the first.
			for (Hotkey hotkey : new ArrayList<Hotkey>(Hotkey.hotkeys)) {
				if (matches(hotkey.getHotkey(), held)) {
					ran = true;
					try {
						hotkey.run();
					} catch (RuntimeException ex) {
						Log.logger.log(Level.WARNING, "A hotkey failed: " + ex.getMessage(), ex);
					}
				}
			}
			if (ran) {
				// Taken after the runs, so the delay counts from the end of the last one.
				lastRun = System.currentTimeMillis();
			}
		}
	}

	private static boolean matches(String[] hotkey, List<String> held) {
		List<String> wanted = new ArrayList<String>();
		for (String key : hotkey) {
			if (!key.trim().isEmpty()) {
				wanted.add(key.trim().toLowerCase());
			}
		}
		// a key's text may hold a space ("Page Up"): compare word by word, as the hotkey is saved
		List<String> pressed = new ArrayList<String>(Arrays.asList(String.join(" ", held).toLowerCase().split(" ")));
		// E.g. held Ctrl and Page Up give [ctrl, page, up], matching the words up, ctrl, page in
		// any order. An empty hotkey never matches.
		if (wanted.isEmpty() || wanted.size() != pressed.size()) {
			return false;
		}
		// Sorting happens after the size check; equal sorted lists also mean the same repeated
		// words.
		Collections.sort(wanted);
		Collections.sort(pressed);
		return wanted.equals(pressed);
	}

	/**
	 * @param keyCodes Native key codes
	 * @return Their texts, as NativeKeyEvent.getKeyText gives them
	 */
	static List<String> keyTexts(List<Integer> keyCodes) {
		List<String> texts = new ArrayList<String>();
		for (Integer code : keyCodes) {
			texts.add(NativeKeyEvent.getKeyText(code));
		}
		return texts;
	}

}
