/*
 * Drives the overlay end to end against a local fake server: start lays out a song folder, a main
 * configuration and a "Main" overlay with a Song Information and a PP component, then runs
 * Launcher.init. The tests feed song names through port 5764 or SongUtils.handleSongChange and
 * poll the components' texts with await, since the overlay fills them off the test's thread. The
 * static fields are shared by every test.
 */
package me.Smc.oo.beatmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.frame.components.Component;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.LocalServer;
import me.Smc.oo.utils.TestFolder;

/**
 * A song name from osu!songListener to the overlay's Song Information and PP components, and the rules on the way.
 */
public class SongTest {

	static LocalServer server;
	static OverlayFrame overlay;
	static Component info, pp;

	@BeforeClass
	public static void start() throws Exception {
		TestFolder.clean();
		// The 1000 folder carries " [TV Size]" after the name, so only "Artist - Title [TV Size]"
		// should reach set 1000, while plain "Artist - Title" matches 1001 and 1002.
		for (String folder : new String[] {"1001 Artist - Title", "1002 Artist - Title", "1000 Artist - Title [TV Size]", "Artist - Title"}) {
			new File("osu/Songs/" + folder).mkdirs();
		}
		// A file rather than a folder, so the lowest number here is not expected to be picked as a
		// set.
		new File("osu/Songs/999 Artist - Title").createNewFile();
		write("config.txt", "OsuFolder=osu\napiKey=testkey\n");
		write("overlays/Main.txt", "Width=600\nHeight=60\nToggled=true\nDisappearsWhenPlaying=true\nComponents=Info,PP\n"
				+ "Info-Type=SongInfoComponent\nInfo-Format={creator}|{songName}|{mods}|{bpm}|{cs}|{ar}|{od}|{hp}|{stars}|{length}\n"
				+ "PP-Type=PPComponent\nPP-Format={pp95}|{pp100}\n");
		server = new LocalServer();
		server.put("/api/get_beatmaps?k=testkey&s=1001", "[" + map(100101, "Easy", 1.87) + "," + map(100103, "Hard", 4.42) + "," + map(100102, "Normal", 2.76) + "]");
		server.put("/api/get_beatmaps?k=testkey&s=1002", "[" + map(100201, "Insane", 5) + "," + map(100202, "Extra", 6) + "]");
		server.put("/api/get_beatmaps?k=testkey&s=1000", "[" + map(100001, "Easy", 1) + "," + map(100002, "Insane", 5) + "]");
		server.put("/beatmapinfo?beatmapid=100103&mods=0&acc=0.95&k=", "{\"pp\":120.4}");
		server.put("/beatmapinfo?beatmapid=100103&mods=0&acc=1.0&k=", "{\"pp\":150.6}");
		Launcher.init();
		overlay = Main.overlays.get("Main");
		info = overlay.getCComponents().get(0);
		pp = overlay.getCComponents().get(1);
	}

	@Test
	public void songNameOnTheSocketFillsSongInformationAndPP() throws Exception {
		// Retries for up to 5 seconds until the listener on port 5764 accepts, and fails with the
		// last exception once time runs out.
		for (long end = System.currentTimeMillis() + 5000;; Thread.sleep(100)) {
			try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), 5764); OutputStream out = socket.getOutputStream()) {
				Thread.sleep(300);
				out.write("Artist - Title".getBytes("UTF-8"));
				break;
			} catch (Exception e) {
				assertTrue(e.toString(), System.currentTimeMillis() < end);
			}
		}
		// Hard is the 4.42-star map, the highest in set 1001. Its total_length of 95 is shown as
		// 1:35, the mods field is empty, and the pp values 120.4 and 150.6 round to 120 and 151.
		await(() -> info.getText().equals("Kireina|Artist - Title [Hard]||180|4|8|7|6|4.42|1:35") && pp.getText().equals("120|151"));
	}

	@Test
	public void playingOnPicksItsDifficultyAndHidesTheOverlayAnUnknownSongShowsNothing() throws Exception {
		// The overlay's DisappearsWhenPlaying=true is why a "[Playing on ...]" name is expected to
		// hide it.
		SongUtils.handleSongChange("Artist - Title [TV Size] [Playing on Easy]");
		await(() -> Main.currentSongDisplay.equals("Artist - Title [TV Size] [Easy]") && !overlay.isVisible());
		SongUtils.handleSongChange("Artist - Title [Playing on Insane]");
		await(() -> Main.currentSongDisplay.equals("Artist - Title [Insane]") && Main.currentBeatmap.getStars() == 5);
		SongUtils.handleSongChange("Artist - Title");
		await(() -> Main.currentSongDisplay.equals("Artist - Title [Hard]") && overlay.isVisible());
		SongUtils.handleSongChange("Nobody - Nothing");
		// With no set found, all ten fields of the info format are empty, which leaves only the
		// nine separators.
		await(() -> info.getText().equals("|||||||||") && pp.getText().equals("|"));
	}

	@Test
	public void songFoldersMatchByNameWithoutCaseLowestSetFirst() throws Exception {
		BeatmapSet set = new BeatmapSet().loadFromSongName("ARTIST - title");
		// The server lists Easy, Hard, Normal, so the expected order follows the star ratings of
		// 1.87, 2.76 and 4.42.
		assertEquals("Easy Normal Hard", set.getBeatmaps().get(0).getVersion() + " " + set.getBeatmaps().get(1).getVersion() + " "
				+ set.getBeatmaps().get(2).getVersion());
		Main.loadedSets.remove(set);
	}

	@Test
	public void modsAndPPAreAskedOnceACombination() throws Exception {
		assertEquals(Arrays.asList(Mods.Easy, Mods.Hidden, Mods.HardRock), Mods.getMods(2 | 8 | 16 | 32));
		Main.currentBeatmap = new Beatmap(new JSONObject(map(9, "X", 1)));
		// 24 is 8|16, which the {mods} check expects to show as "+HDHR".
		Main.currentlySelectedMods = 24;
		try {
			server.put("/beatmapinfo?beatmapid=9&mods=24&acc=0.99&k=", "{\"pp\":99.5}");
			for (int i = 0; i < 3; i++) {
				// Each of the three rounds asks for {pp99} twice. It renders 99.5 as "100", and
				// {pp50} has no canned answer, so it stays empty.
				assertEquals("100 100 ", FormatUtils.parsePPFormat("{pp99} {pp99} {pp50}"));
			}
			assertEquals("+HDHR", FormatUtils.parseSongInfoFormat("{mods}"));
			// Six uses of pp99 and three of pp50 must each reach the server only once.
			assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/beatmapinfo?beatmapid=9&mods=24&acc=0.99&")).count());
			assertEquals(1, server.requests.stream().filter(r -> r.startsWith("/beatmapinfo?beatmapid=9&mods=24&acc=0.5&")).count());
		} finally {
			// Puts the mods back to none so that later tests see no mods.
			Main.currentlySelectedMods = 0;
		}
	}

	static String map(int id, String version, double stars) {
		return "{\"beatmap_id\":\"" + id + "\",\"version\":\"" + version + "\",\"creator\":\"Kireina\",\"bpm\":\"180\",\"diff_size\":\"4\","
				+ "\"diff_approach\":\"8\",\"diff_overall\":\"7\",\"diff_drain\":\"6\",\"difficultyrating\":\"" + stars + "\",\"total_length\":\"95\"}";
	}

	static void write(String path, String text) throws Exception {
		new File(path).getAbsoluteFile().getParentFile().mkdirs();
		Files.write(new File(path).toPath(), text.getBytes("UTF-8"));
	}

	static void await(BooleanSupplier condition) throws Exception {
		// Polls every 100 ms for up to 15 seconds, and on timeout fails with both components'
		// current texts.
		for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(100)) {
			assertTrue("info: " + info.getText() + ", pp: " + pp.getText(), System.currentTimeMillis() < end);
		}
	}

}
