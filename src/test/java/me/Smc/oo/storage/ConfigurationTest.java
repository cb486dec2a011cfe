/*
 * Exercises Configuration, a key=value file store, in a fresh temporary folder under the working
 * folder. A file with a bundled default starts as a copy of it, and getValue fills a missing key
 * from that default and writes it back. getValueWithoutFix only reads the file. Typed reads map
 * text to numbers: the boolean reads give 1 for true, 0 for false and 2 otherwise. String lists
 * and deleted keys are also checked.
 */
package me.Smc.oo.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.utils.Log;

public class ConfigurationTest {

	static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		// Log.init runs first so that Configuration can log into the temporary folder.
		dir = Files.createTempDirectory(new File(".").getAbsoluteFile().toPath(), "config").toFile();
		Log.init(dir.getPath());
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}

	@Test
	public void newFileIsACopyOfItsBundledDefaultAndMissingKeysAreFixedFromIt() throws Exception {
		// The folder ends in lang and the name is config.txt, which has a bundled default
		// containing Language=en.
		Configuration config = new Configuration(dir.getPath() + File.separator + "lang" + File.separator, "config.txt");
		assertTrue(read(config.getFile()).contains("Language=en"));
		config.deleteKey("Language");
		assertSame("", config.getValueWithoutFix("Language"));
		assertEquals("en", config.getValue("Language"));
		assertTrue(read(config.getFile()).contains("Language=en"));
		// A key that the default lacks gives "" and is not written to the file.
		assertSame("", config.getValue("NoSuchKey"));
		assertFalse(read(config.getFile()).contains("NoSuchKey"));
	}

	@Test
	public void valuesOfEachTypeAreWrittenReadableAndReadBack() throws Exception {
		// Main.txt starts with no Format key and gets its values only from the writes below.
		Configuration config = new Configuration(dir.getPath() + File.separator, "Main.txt");
		assertSame("", config.getValueWithoutFix("Format"));
		config.writeValue("Format", "{pp95}pp = {pp100}pp");
		config.writeValue("Toggled", true);
		config.writeValue("Movable", false);
		config.writeValue("Width", 300);
		config.writeValue("Version", 0.611);
		config.writeValue("Width", 400);
		// A second Configuration on the same file must read the braces and spaces back unchanged.
		assertEquals("{pp95}pp = {pp100}pp", new Configuration(dir.getPath() + File.separator, "Main.txt").getValue("Format"));
		assertEquals(1, config.getBoolean("Toggled"));
		assertEquals(0, config.getBooleanWithoutFix("Movable"));
		// Format holds text that is neither true nor false, so the boolean read gives 2; a missing
		// key gives 2 too.
		assertEquals(2, config.getBooleanWithoutFix("Format"));
		assertEquals(2, config.getBoolean("Missing"));
		assertEquals(400, config.getInt("Width"));
		// A value that isn't a number reads as 0 through the int read.
		assertEquals(0, config.getIntWithoutFix("Format"));
		assertEquals(0.611, config.getDoubleWithoutFix("Version"), 0);
		// Each key is written as key=value plus the platform line separator; the second Width
		// write replaces 300 rather than adding a line.
		assertTrue(read(config.getFile()).contains("Toggled=true" + System.lineSeparator()));
		assertFalse(read(config.getFile()).contains("Width=300"));
	}

	@Test
	public void stringListsAndDeletedKeys() {
		Configuration config = new Configuration(dir.getPath() + File.separator, "lists.txt");
		assertTrue(config.getStringList("Components").isEmpty());
		config.writeStringList("Components", Arrays.asList("PP", "Song Info"));
		assertEquals(Arrays.asList("PP", "Song Info"), config.getStringList("Components"));
		config.writeStringList("Components", Arrays.<String>asList());
		assertTrue(config.getStringList("Components").isEmpty());
		config.writeValue("PP-X", 5);
		config.deleteKey("PP-X");
		assertSame("", config.getValueWithoutFix("PP-X"));
		// A deleted key reads as "" as text and as 0 as an int.
		assertEquals(0, config.getInt("PP-X"));
	}

}
