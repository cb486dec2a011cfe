/*
 * Runs the real start in the emptied scratch folder, with an addon jar put in the Addons folder
 * beforehand. The addon is compiled from source at setup, and its main method writes
 * addon-ran.txt. log.txt is read once after the start. The tests check the files the start writes,
 * the log lines, the main frame, a listener on port 5764, and that the addon was loaded and run.
 */
package me.Smc.oo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.main.Main;

/**
 * The start, as `java -jar osu!overlay.jar` runs it, in the tests' scratch working folder.
 */
public class LauncherTest {

	/**
	 * The text of log.txt as it stood right after Launcher.init.
	 */
	static String log;

	@BeforeClass
	public static void start() throws Exception {
		TestFolder.clean();
		File source = new File("addon-src/main/Main.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), ("package main; public class Main { public static void main(String[] args) throws Exception {"
				+ " java.nio.file.Files.write(java.nio.file.Paths.get(\"addon-ran.txt\"), \"ran\".getBytes()); } }").getBytes());
		// Exit code 0 means the compile succeeded; getSystemJavaCompiler returns null without a
		// JDK, so these tests need one.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		new File("Addons").mkdir();
		try (JarOutputStream jar = new JarOutputStream(new FileOutputStream("Addons/addon.jar"))) {
			// The jar holds only the compiled main.Main class, with no manifest.
			jar.putNextEntry(new JarEntry("main/Main.class"));
			jar.write(Files.readAllBytes(new File("addon-src/main/Main.class").toPath()));
		}
		Launcher.init();
		log = new String(Files.readAllBytes(new File("log.txt").toPath()), "UTF-8");
	}

	@Test
	public void startMakesItsFilesShowsTheMainFrameAndListensForSongs() throws Exception {
		assertTrue(new String(Files.readAllBytes(new File("config.txt").toPath()), "UTF-8").contains("Language=en"));
		assertTrue(new File("lang/lang_en.txt").isFile());
		assertTrue(log.contains("Running version 0.611!"));
		assertTrue(log.contains("osu!songListener.exe"));
		assertTrue(Main.mainFrame.isShowing());
		assertTrue(Main.mainFrame.getTitle().startsWith(Constants.appName));
		// The connection throws if nothing listens on loopback port 5764, which fails the test.
		new Socket(InetAddress.getLoopbackAddress(), 5764).close();
	}

	@Test
	public void addonInAddonsFolderIsLoadedAndRun() throws Exception {
		assertTrue(log.contains("Loaded addon (addon.jar)"));
		assertEquals("ran", new String(Files.readAllBytes(new File("addon-ran.txt").toPath()), "UTF-8"));
	}

}
