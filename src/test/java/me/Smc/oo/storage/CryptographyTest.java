/*
 * Checks that Cryptography.decrypt returns the expected key for one known ciphertext and gives ""
 * for input it can't read.
 */
package me.Smc.oo.storage;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.utils.Log;

public class CryptographyTest {

	@BeforeClass
	public static void setUp() {
		// Logging is set up before init, and init runs once for both tests.
		Log.init(new File(".").getAbsolutePath());
		Cryptography.init();
	}

	@Test
	public void decryptsAKeyMadeAsTheReadmeSays() {
		assertEquals("tillerino-test-key", Cryptography.decrypt("7ObHiZrTIk+2zR4vJOVrKmyjDzhFM+F1kIY5di3aN9U="));
	}

	@Test
	public void givesAnEmptyKeyForWhatItCantRead() {
		// Empty text, text that isn't base64 and well-formed base64 that doesn't decrypt all give
		// "".
		assertEquals("", Cryptography.decrypt(""));
		assertEquals("", Cryptography.decrypt("not base64 at all!"));
		assertEquals("", Cryptography.decrypt("c29tZXRoaW5nIGVsc2U="));
	}

}
