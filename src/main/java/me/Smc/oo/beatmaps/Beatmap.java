package me.Smc.oo.beatmaps;

import org.json.JSONObject;

import me.Smc.oo.utils.Utils;

/**
 * One difficulty of a beatmap set, as the osu! API's get_beatmaps describes it.
 */
public class Beatmap {

	private int beatmapID = 0;
	private String version = "";
	private String creator = "";
	private String bpm = "";
	private String cs = "";
	private String ar = "";
	private String od = "";
	private String hp = "";
	private double stars = 0;
	private int length = 0;

	/**
	 * Creates the empty beatmap: no difficulty, every value empty or 0
	 */
	public Beatmap() {
	}

	/**
	 * Creates a beatmap from one object of the osu! API's get_beatmaps answer (numbers sent as strings)
	 * @param json The difficulty's object
	 */
	public Beatmap(JSONObject json) {
		beatmapID = Utils.stringToInt(json.optString("beatmap_id"));
		version = json.optString("version");
		creator = json.optString("creator");
		bpm = json.optString("bpm");
		cs = json.optString("diff_size");
		ar = json.optString("diff_approach");
		od = json.optString("diff_overall");
		hp = json.optString("diff_drain");
		stars = Utils.stringToDouble(json.optString("difficultyrating"));
		length = Utils.stringToInt(json.optString("total_length"));
	}

	/**
	 * Tells whether this is the empty beatmap
	 * @return True when this beatmap holds no difficulty
	 */
	public boolean isEmpty() {
		return beatmapID == 0;
	}

	/**
	 * Gets the difficulty's ID
	 * @return The beatmap ID, 0 for the empty beatmap
	 */
	public int getBeatmapID() {
		return beatmapID;
	}

	/**
	 * Gets the difficulty's name
	 * @return The version, e.g. "Hard"
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Gets the mapper of the set
	 * @return The creator's name
	 */
	public String getCreator() {
		return creator;
	}

	/**
	 * Gets the BPM as the API gives it
	 * @return The BPM
	 */
	public String getBPM() {
		return bpm;
	}

	/**
	 * Gets the circle size as the API gives it
	 * @return The CS
	 */
	public String getCS() {
		return cs;
	}

	/**
	 * Gets the approach rate as the API gives it
	 * @return The AR
	 */
	public String getAR() {
		return ar;
	}

	/**
	 * Gets the overall difficulty as the API gives it
	 * @return The OD
	 */
	public String getOD() {
		return od;
	}

	/**
	 * Gets the HP drain as the API gives it
	 * @return The HP
	 */
	public String getHP() {
		return hp;
	}

	/**
	 * Gets the star rating
	 * @return The stars
	 */
	public double getStars() {
		return stars;
	}

	/**
	 * Gets the length
	 * @return The total length in seconds
	 */
	public int getLength() {
		return length;
	}

}
