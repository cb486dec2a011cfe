package me.Smc.oo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.main.Main;

/**
 * The update check at start, the update frame, and the updater applying an update, each updater run as its own process.
 */
public class UpdateTest {

	static final String files = "/public/OsuOverlayUpdateServer/";
	static LocalServer server;

	@BeforeClass
	public static void start() throws Exception {
		TestFolder.clean();
		server = new LocalServer();
		server.put(files + "latest/latest.ver", "0.7\n");
		server.put(files + "updater/latest.ver", "1.4\n");
		server.put(files + "updater/osu!overlay-updater.jar", "newer updater");
		jar(new FileOutputStream("osu!overlay-updater.jar"), "me.Smc.oo.updater.main.Main", null).close();
		Launcher.init();
	}

	@Test
	public void startFetchesTheNewerUpdaterAndShowsTheUpdateWhoseButtonNeedsTheUpdater() throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !read("osu!overlay-updater.jar").equals("newer updater"); Thread.sleep(100)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		assertTrue(Main.updateFrame.isShowing());
		assertTrue(texts(Main.updateFrame, null).contains("v0.7 is available"));
		new File("osu!overlay-updater.jar").delete();
		texts(Main.updateFrame, Main.langConfig.getValue("Update"));
		for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(100)) {
			for (Window window : Window.getWindows()) {
				if (window.isShowing() && texts(window, null).contains(Main.langConfig.getValue("UpdaterMissing"))) {
					window.dispose();
					return;
				}
			}
			assertTrue(System.currentTimeMillis() < end);
		}
	}

	@Test
	public void updateCheckIsTrueForANewerVersionOnly() throws Exception {
		assertTrue(Utils.checkForUpdates(Constants.updateServer + "latest/latest.ver"));
		assertEquals(0.7, Main.latestAvailableVersion, 0);
		server.put(files + "same.ver", Constants.version + "\r\n");
		assertFalse(Utils.checkForUpdates(Constants.updateServer + "same.ver"));
		assertFalse(Utils.checkForUpdates(Constants.updateServer + "missing.ver"));
		assertFalse(Utils.checkForUpdates("http://127.0.0.1:1/latest.ver"));
	}

	@Test
	public void updaterAppliesTheZipWithoutItselfAndStartsTheOverlay() throws Exception {
		File dir = new File("apply");
		new File(dir, "lang").mkdirs();
		Files.write(new File(dir, "lang/lang_en.txt").toPath(), "old".getBytes());
		Files.write(new File(dir, "osu!overlay-updater.jar").toPath(), "old updater".getBytes());
		File source = new File("restart/Restarted.java");
		source.getParentFile().mkdirs();
		Files.write(source.toPath(), ("public class Restarted { public static void main(String[] a) throws Exception {"
				+ " java.nio.file.Files.write(java.nio.file.Paths.get(\"restarted.txt\"), new byte[0]); } }").getBytes());
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
		ByteArrayOutputStream overlay = new ByteArrayOutputStream(), zip = new ByteArrayOutputStream();
		jar(overlay, "Restarted", new File("restart/Restarted.class")).close();
		try (ZipOutputStream out = new ZipOutputStream(zip)) {
			String[][] entries = {{"osu!overlay.jar", null}, {"lang/lang_en.txt", "new"}, {"osu!overlay-updater.jar", "newer updater"}};
			for (String[] entry : entries) {
				out.putNextEntry(new ZipEntry(entry[0]));
				out.write(entry[1] == null ? overlay.toByteArray() : entry[1].getBytes());
			}
		}
		server.pages.put(files + "latest/osu!overlay.zip", zip.toByteArray());
		Process updater = new ProcessBuilder("java", "-cp", new File("../classes").getAbsolutePath(), "me.Smc.oo.updater.main.Main", "start", "latest")
				.directory(dir).redirectErrorStream(true).redirectOutput(new File("updater-output.txt")).start();
		assertTrue(updater.waitFor(30, TimeUnit.SECONDS));
		for (long end = System.currentTimeMillis() + 20000; !new File(dir, "restarted.txt").exists(); Thread.sleep(100)) {
			assertTrue(System.currentTimeMillis() < end);
		}
		assertEquals("new", read("apply/lang/lang_en.txt"));
		assertEquals("old updater", read("apply/osu!overlay-updater.jar"));
		assertFalse(new File(dir, "extracted-update-temp").exists() || new File(dir, "update-temp.zip").exists());
	}

	static JarOutputStream jar(java.io.OutputStream out, String mainClass, File mainClassFile) throws Exception {
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, "../classes/");
		JarOutputStream jar = new JarOutputStream(out, manifest);
		if (mainClassFile != null) {
			jar.putNextEntry(new ZipEntry(mainClassFile.getName()));
			jar.write(Files.readAllBytes(mainClassFile.toPath()));
		}
		return jar;
	}

	static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
	}

	/**
	 * @return The texts of the labels in a container; clicks the button whose text is click
	 */
	static String texts(Container container, String click) {
		String texts = "";
		for (java.awt.Component c : container.getComponents()) {
			if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(click)) {
				((AbstractButton) c).doClick();
			}
			texts += (c instanceof JLabel ? ((JLabel) c).getText() + "\n" : "") + (c instanceof Container ? texts((Container) c, click) : "");
		}
		return texts;
	}

}
