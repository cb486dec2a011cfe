package me.Smc.oo.utils;

import java.io.File;

/**
 * Empties the tests' scratch working folder (surefire's workingDirectory), where the program writes its files.
 */
public class TestFolder {

	public static void clean() {
		if (!new File(".").getAbsoluteFile().getParentFile().getName().equals("test-work")) {
			throw new IllegalStateException("Tests run in target/test-work only");
		}
		File[] files = new File(".").getAbsoluteFile().listFiles();
		for (File file : files == null ? new File[0] : files) {
			delete(file);
		}
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		for (File child : children == null ? new File[0] : children) {
			delete(child);
		}
		file.delete();
	}

}
