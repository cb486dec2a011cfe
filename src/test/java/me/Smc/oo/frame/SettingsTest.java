/*
 * Opens the settings frame once from the main frame after the real start; both tests use it. One
 * saves French and a hotkey and checks that the config, the language file and the rebuilt frames
 * follow. The other checks the API key through a local server and saves only a key that the server
 * accepts. Buttons are found by language key, so the lookups hold in either language, whichever
 * test runs first.
 */
package me.Smc.oo.frame;

import static me.Smc.oo.frame.Swing.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import javax.swing.JComboBox;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.frame.components.HotkeyField;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.LocalServer;
import me.Smc.oo.utils.TestFolder;

/**
 * The settings frame, opened from the main frame after the real start.
 */
public class SettingsTest {

	@BeforeClass
	public static void start() throws Exception {
		TestFolder.clean();
		Launcher.init();
		click(button(Main.mainFrame, "Settings"));
	}

	@Test
	public void savingFrenchAndAHotkeyReloadsTheFramesInFrench() throws Exception {
		// The language box is the combo box whose first item is "English".
		for (JComboBox<?> box : all(Main.settingsFrame, JComboBox.class)) {
			if ("English".equals(box.getItemAt(0))) {
				box.setSelectedItem("French");
			}
		}
		for (HotkeyField field : all(Main.settingsFrame, HotkeyField.class)) {
			if (field.getKey().equals("HotkeyHardRock")) {
				field.setText("Ctrl H");
			}
		}
		VisibleFrame old = Main.settingsFrame;
		click(button(old, "Save"));
		assertEquals("fr", Main.mainConfig.getValue("Language"));
		assertEquals("Ctrl H", Main.mainConfig.getValue("HotkeyHardRock"));
		assertEquals("Paramètres", Main.langConfig.getValue("Settings"));
		// button fails with an AssertionError when no button has the French text, so this line
		// checks that the main frame was rebuilt.
		button(Main.mainFrame, "Settings"); // the main frame's buttons are French too
		assertTrue(Main.settingsFrame != old && Main.settingsFrame.getTitle().endsWith("Paramètres"));
	}

	@Test
	public void onlyAKeyThatTheAPIAcceptsIsSaved() throws Exception {
		// No server is running yet, so the check can't reach the API and the key counts as
		// invalid.
		assertEquals(lang("APIKeyInvalid"), verify("good"));
		LocalServer server = new LocalServer();
		try {
			// Only the exact query for the key "good" gets a user; any other query falls back to
			// the path entry and gets the API's error.
			server.put("/api/get_user?k=good&u=peppy&m=0&type=string&event_days=1", "[{\"user_id\":\"2\",\"username\":\"peppy\"}]");
			server.put("/api/get_user", "{\"error\":\"Please provide a valid API key.\"}");
			assertEquals(lang("APIKeyInvalid"), verify("bad"));
			// The refused key must leave the stored key empty; after a success, both the config
			// and Main.apiKey hold it.
			assertEquals("", Main.mainConfig.getValueWithoutFix("apiKey"));
			assertEquals(lang("APIKeyValid"), verify("good"));
		} finally {
			server.stop();
		}
		assertEquals("good", Main.mainConfig.getValueWithoutFix("apiKey"));
		assertEquals("good", Main.apiKey);
	}

	/**
	 * Types the key into the settings, clicks the check and closes the message that it gives.
	 * @return The message
	 */
	static String verify(String key) throws Exception {
		// The first text field in the settings frame is taken as the API key field.
		all(Main.settingsFrame, JTextField.class).get(0).setText(key);
		click(button(Main.settingsFrame, "VerifyAPIKey"));
		return (String) message();
	}

}
