/*
 * Checks that mods chosen by clicking the mod selector's checkboxes and mods chosen by hotkeys end
 * in the same state. That state is the bit mask in Main.currentlySelectedMods, each mod's boolean
 * in the main config, and each checkbox's tick. Before each test, the mask is zeroed, every mod is
 * written false and a new selector is opened from the main frame's button. Both tests pick mods so
 * that only Easy and HalfTime should remain, which shows that the later pick of each exclusive
 * pair wins.
 */
package me.Smc.oo.frame;

import static com.github.kwhat.jnativehook.keyboard.NativeKeyEvent.*;
import static me.Smc.oo.frame.Swing.*;
import static org.junit.Assert.assertEquals;

import javax.swing.JCheckBox;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.github.kwhat.jnativehook.keyboard.NativeKeyEvent;

import me.Smc.oo.beatmaps.Mods;
import me.Smc.oo.listeners.HotkeyTypedListener;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Constants;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.TestFolder;

/**
 * Mods chosen in the mod selector and with hotkeys, after the real start: both leave the same bits, config and
 * ticks, Easy/HardRock and DoubleTime/HalfTime excluding each other.
 */
public class ModsAndHotkeysTest {

	@BeforeClass
	public static void start() {
		TestFolder.clean();
		Launcher.init();
	}

	@Before
	public void noModsAndAFreshModSelector() throws Exception {
		Main.currentlySelectedMods = 0;
		// Every mod is written false, so each test starts from the same config whatever an earlier
		// test left in it.
		for (Mods mod : Mods.values()) {
			Main.mainConfig.writeValue(mod.name(), false);
		}
		if (Main.modSelector != null) {
			Main.modSelector.exit();
		}
		click(button(Main.mainFrame, "ModSelector"));
	}

	@Test
	public void modSelectorClicks() throws Exception {
		// Trace: HardRock then Easy leaves Easy, DoubleTime then HalfTime leaves HalfTime, and
		// Hidden clicked twice ends off, hence Easy and HalfTime below.
		for (String mod : new String[] {"HardRock", "Easy", "DoubleTime", "HalfTime", "Hidden", "Hidden"}) {
			click(button(Main.modSelector, "Mod" + mod));
		}
		assertMods(Mods.Easy, Mods.HalfTime);
		// The in-memory mask is cleared and rebuilt from the config alone, so the second check
		// passes only if the clicks were saved.
		Main.currentlySelectedMods = 0;
		Launcher.loadMods(); // a restart
		assertMods(Mods.Easy, Mods.HalfTime);
	}

	@Test
	public void hotkeysPressed() throws Exception {
		Main.mainConfig.writeValue("HotkeyHardRock", "Ctrl H");
		Main.mainConfig.writeValue("HotkeyEasy", "E");
		Main.mainConfig.writeValue("HotkeyDoubleTime", "Page Up"); // a key text with a space
		Main.mainConfig.writeValue("HotkeyHalfTime", "Page Down");
		Main.mainConfig.writeValue("HotkeyHidden", "Shift H");
		HotkeyTypedListener listener = new HotkeyTypedListener();
		press(listener, VC_CONTROL, VC_H);
		press(listener, VC_E, VC_E); // held down: runs once
		press(listener, VC_PAGE_UP);
		press(listener, VC_PAGE_DOWN);
		// Ctrl+Shift+H matches neither Ctrl H nor Shift H, so Hidden must stay off.
		press(listener, VC_CONTROL, VC_SHIFT, VC_H); // not a hotkey
		assertMods(Mods.Easy, Mods.HalfTime);
	}

	/**
	 * Presses every key in order, then releases them all, as a held chord; the sleep runs past
	 * Constants.inputHotkeyDelay so the next chord falls outside that delay.
	 */
	static void press(HotkeyTypedListener listener, int... keys) throws Exception {
		for (int key : keys) {
			// The modifier mask is 0, so Ctrl or Shift reach the listener only as their own
			// earlier key presses.
			listener.nativeKeyPressed(new NativeKeyEvent(NATIVE_KEY_PRESSED, 0, 0, key, CHAR_UNDEFINED));
		}
		for (int key : keys) {
			listener.nativeKeyReleased(new NativeKeyEvent(NATIVE_KEY_RELEASED, 0, 0, key, CHAR_UNDEFINED));
		}
		Thread.sleep(Constants.inputHotkeyDelay + 5);
	}

	/**
	 * Builds the expected mask by OR-ing the chosen bits, e.g. Easy | HalfTime, then checks every
	 * mod three ways: the mask, the config value (1 on, 0 off) and the checkbox named "Mod" plus
	 * the mod's name.
	 */
	static void assertMods(Mods... chosen) {
		int bits = 0;
		for (Mods mod : chosen) {
			bits |= mod.getBit();
		}
		assertEquals(bits, Main.currentlySelectedMods);
		for (Mods mod : Mods.values()) {
			boolean on = (bits & mod.getBit()) != 0;
			assertEquals(mod.name(), on ? 1 : 0, Main.mainConfig.getBooleanWithoutFix(mod.name()));
			assertEquals(mod.name(), on, ((JCheckBox) button(Main.modSelector, "Mod" + mod.name())).isSelected());
		}
	}

}
