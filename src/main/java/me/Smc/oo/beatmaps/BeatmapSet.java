package me.Smc.oo.beatmaps;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONObject;

import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.OsuAPIUtils;

/**
 * A beatmap set of a song: its difficulties in star order (easiest first), and the IDs of every set
 * of the same song found in the osu! Songs folder (folders named "&lt;set id&gt; &lt;song name&gt;").
 * A song's first set (lowest ID) is added to {@link Main#loadedSets} before its other sets, so that
 * {@link SongUtils#getLoadedSet(String)}, which finds sets by song name, returns that one.
 */
public class BeatmapSet {

	private String songName = "";
	private int setID = 0;
	private List<Beatmap> beatmaps = new CopyOnWriteArrayList<Beatmap>();
	private List<Integer> similarSetIDs = new ArrayList<Integer>();

	/**
	 * Loads the first set (lowest ID) of a song from the osu! Songs folder and the osu! API,
	 * and adds it to the loaded sets when it has difficulties
	 * @param songName The song, as osu! shows it: "Artist - Title"
	 * @return This set, without beatmaps when the song can't be found or loaded
	 */
	public BeatmapSet loadFromSongName(String songName) {
		this.songName = songName;
		similarSetIDs = findSetIDs(songName);
		if (similarSetIDs.isEmpty()) {
			Log.logger.log(Level.INFO, "No beatmap set of " + songName + " in the Songs folder.");
			return this;
		}
		load(similarSetIDs.get(0));
		if (!beatmaps.isEmpty()) {
			Main.loadedSets.add(this);
		}
		return this;
	}

	/**
	 * Lists the IDs of the folders in the osu! Songs folder named "&lt;set id&gt; &lt;song name&gt;"
	 * @param songName The song name, matched without regard to case
	 * @return The set IDs, ascending (empty when none)
	 */
	private static List<Integer> findSetIDs(String songName) {
		List<Integer> ids = new ArrayList<Integer>();
		String osuFolder = Main.mainConfig.getValue("OsuFolder");
		if (osuFolder.isEmpty()) {
			Log.logger.log(Level.WARNING, "The osu! folder is not set: songs can't be found.");
			return ids;
		}
		File[] folders = new File(osuFolder, "Songs").listFiles();
		if (folders == null) {
			Log.logger.log(Level.WARNING, "Couldn't read the Songs folder of " + osuFolder + ".");
			return ids;
		}
		for (File folder : folders) {
			String name = folder.getName();
			if (folder.isDirectory() && name.matches("\\d{1,9} .+")) {
				int space = name.indexOf(' ');
				int id = Integer.parseInt(name.substring(0, space));
				if (name.substring(space + 1).equalsIgnoreCase(songName) && !ids.contains(id)) {
					ids.add(id);
				}
			}
		}
		Collections.sort(ids);
		return ids;
	}

	/**
	 * Loads a set's difficulties through the osu! API, in star order
	 * @param id The set ID
	 */
	private void load(int id) {
		setID = id;
		JSONArray answer = OsuAPIUtils.getBeatmapSet(id);
		if (answer == null) {
			Log.logger.log(Level.WARNING, "Couldn't load the beatmap set " + id + " of " + songName + ".");
			return;
		}
		List<Beatmap> loaded = new ArrayList<Beatmap>();
		for (int i = 0; i < answer.length(); i++) {
			JSONObject difficulty = answer.optJSONObject(i);
			if (difficulty != null) {
				loaded.add(new Beatmap(difficulty));
			}
		}
		Collections.sort(loaded, (first, second) -> Double.compare(first.getStars(), second.getStars()));
		beatmaps = new CopyOnWriteArrayList<Beatmap>(loaded);
		Log.logger.log(Level.INFO, "Loaded " + beatmaps.size() + " difficulties of the set " + id + " of " + songName + ".");
	}

	/**
	 * Gets the set's difficulties
	 * @return The difficulties in star order, easiest first (empty when none)
	 */
	public List<Beatmap> getBeatmaps() {
		return beatmaps;
	}

	/**
	 * Gets the song of this set
	 * @return The song name, "Artist - Title"
	 */
	public String getSongName() {
		return songName;
	}

	/**
	 * Gets a difficulty by its name from this set, else from the song's other sets (the osu! window title
	 * names no mapper, so the difficulty being played may stand in any of them)
	 * @param version The difficulty's name, without regard to case
	 * @return The difficulty, or the empty beatmap when no set of the song has one of that name
	 */
	public Beatmap getBeatmap(String version) {
		List<Integer> ids = new ArrayList<Integer>(similarSetIDs);
		ids.remove(Integer.valueOf(setID));
		ids.add(0, setID);
		for (int id : ids) {
			for (Beatmap beatmap : id == setID ? beatmaps : getSimilarSet(id).beatmaps) {
				if (beatmap.getVersion().equalsIgnoreCase(version)) {
					return beatmap;
				}
			}
		}
		Log.logger.log(Level.WARNING, "No difficulty " + version + " in the sets " + ids + " of " + songName + ".");
		return new Beatmap();
	}

	/**
	 * Gets a set of the same song from the loaded sets, or loads it and adds it to them when it has difficulties
	 * @param id The set ID
	 * @return The set, without beatmaps when it can't be loaded
	 */
	private BeatmapSet getSimilarSet(int id) {
		for (BeatmapSet set : Main.loadedSets) {
			if (set.setID == id) {
				return set;
			}
		}
		BeatmapSet set = new BeatmapSet();
		set.songName = songName;
		set.similarSetIDs = similarSetIDs;
		set.load(id);
		if (!set.beatmaps.isEmpty()) {
			Main.loadedSets.add(set);
		}
		return set;
	}

	/**
	 * Makes the next harder difficulty of this set the current beatmap (the easiest after the hardest)
	 */
	public void setNext() {
		int index = beatmaps.indexOf(Main.currentBeatmap);
		if (index >= 0) {
			Main.currentBeatmap = beatmaps.get((index + 1) % beatmaps.size());
			updateSongDisplay();
		}
	}

	/**
	 * Makes the next easier difficulty of this set the current beatmap (the hardest before the easiest)
	 */
	public void setPrev() {
		int index = beatmaps.indexOf(Main.currentBeatmap);
		if (index >= 0) {
			Main.currentBeatmap = beatmaps.get((index + beatmaps.size() - 1) % beatmaps.size());
			updateSongDisplay();
		}
	}

	/**
	 * Makes the next set of the same song (by set ID, back to the first after the last) the current set,
	 * and its hardest difficulty the current beatmap
	 */
	public void setNextSimilarBeatmapSet() {
		if (similarSetIDs.size() < 2) {
			return;
		}
		int nextID = similarSetIDs.get((similarSetIDs.indexOf(setID) + 1) % similarSetIDs.size());
		BeatmapSet next = getSimilarSet(nextID);
		if (next.beatmaps.isEmpty()) {
			Log.logger.log(Level.WARNING, "The next set of " + songName + " (" + nextID + ") has no difficulties.");
			return;
		}
		Main.currentSet = next;
		Main.currentBeatmap = next.beatmaps.get(next.beatmaps.size() - 1);
		updateSongDisplay();
	}

	/**
	 * Shows the current beatmap as "&lt;song name&gt; [&lt;difficulty&gt;]", as {@link SongUtils} does
	 */
	private void updateSongDisplay() {
		Main.currentSongDisplay = songName + " [" + Main.currentBeatmap.getVersion() + "]";
	}

}
