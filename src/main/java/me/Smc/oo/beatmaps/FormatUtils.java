package me.Smc.oo.beatmaps;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Constants;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.OsuAPIUtils;

/**
 * Fills the components' formats with the current beatmap's information and pp.
 */
public class FormatUtils {

	/**
	 * How long a failed pp request is not asked again, in milliseconds.
	 */
	private static final long FAILURE_RETRY_DELAY = 30 * 1000;

	private static final Pattern PP_PATTERN = Pattern.compile("\\{pp(\\d{1,3}(?:\\.\\d+)?)\\}");

	private static final Map<String, Double> ppCache = new ConcurrentHashMap<String, Double>();
	private static final Map<String, Long> failedRequests = new ConcurrentHashMap<String, Long>();

	/**
	 * Fills {creator} {songName} {mods} {bpm} {cs} {ar} {od} {hp} {stars} {length} with the current beatmap's
	 * values ({mods}: the selected mods' short names after a "+", e.g. "+HDHR"; {stars} with two decimals;
	 * {length} as m:ss). Without a current beatmap, all but {mods} are empty.
	 * @param format The format
	 * @return The filled format ("" for none)
	 */
	public static String parseSongInfoFormat(String format) {
		if (format == null) {
			return "";
		}
		Beatmap beatmap = Main.currentBeatmap;
		boolean empty = beatmap == null || beatmap.isEmpty();
		String mods = "";
		for (Mods mod : Mods.getMods(Main.currentlySelectedMods)) {
			mods += mod.getShortName();
		}
		if (!mods.isEmpty()) {
			mods = "+" + mods;
		}
		return format.replace("{creator}", empty ? "" : beatmap.getCreator())
				.replace("{songName}", empty ? "" : Main.currentSongDisplay)
				.replace("{mods}", mods)
				.replace("{bpm}", empty ? "" : beatmap.getBPM())
				.replace("{cs}", empty ? "" : beatmap.getCS())
				.replace("{ar}", empty ? "" : beatmap.getAR())
				.replace("{od}", empty ? "" : beatmap.getOD())
				.replace("{hp}", empty ? "" : beatmap.getHP())
				.replace("{stars}", empty ? "" : String.format(Locale.ROOT, "%.2f", beatmap.getStars()))
				.replace("{length}", empty ? "" : String.format(Locale.ROOT, "%d:%02d", beatmap.getLength() / 60, beatmap.getLength() % 60));
	}

	/**
	 * Fills each {ppNN} with the pp (rounded) of the current beatmap at NN% accuracy with the selected mods,
	 * as the Tillerino API gives it. Answers are cached; a failed request is asked again after 30 seconds.
	 * Without a current beatmap, or while the pp can't be had, {ppNN} is empty.
	 * @param format The format
	 * @return The filled format ("" for none)
	 */
	public static String parsePPFormat(String format) {
		if (format == null) {
			return "";
		}
		Beatmap beatmap = Main.currentBeatmap;
		int mods = Main.currentlySelectedMods;
		Matcher matcher = PP_PATTERN.matcher(format);
		StringBuffer parsed = new StringBuffer();
		while (matcher.find()) {
			String pp = "";
			if (beatmap != null && !beatmap.isEmpty()) {
				Double value = getPP(beatmap.getBeatmapID(), mods, Double.parseDouble(matcher.group(1)) / 100);
				if (value != null) {
					pp = String.valueOf(Math.round(value));
				}
			}
			matcher.appendReplacement(parsed, pp);
		}
		matcher.appendTail(parsed);
		return parsed.toString();
	}

	/**
	 * Gets the pp of a beatmap, from the cache or else from the Tillerino API
	 * @param beatmapID The beatmap ID
	 * @param mods The mod bits
	 * @param accuracy The accuracy, from 0 to 1
	 * @return The pp, or null when they can't be had
	 */
	private static synchronized Double getPP(int beatmapID, int mods, double accuracy) {
		String key = beatmapID + ":" + mods + ":" + accuracy;
		Double cached = ppCache.get(key);
		if (cached != null) {
			return cached;
		}
		Long failedAt = failedRequests.get(key);
		if (failedAt != null && System.currentTimeMillis() - failedAt < FAILURE_RETRY_DELAY) {
			return null;
		}
		Double pp = requestPP(beatmapID, mods, accuracy);
		if (pp == null) {
			failedRequests.put(key, System.currentTimeMillis());
		} else {
			failedRequests.remove(key);
			ppCache.put(key, pp);
		}
		return pp;
	}

	/**
	 * Asks the Tillerino API for the pp of a beatmap
	 * @param beatmapID The beatmap ID
	 * @param mods The mod bits
	 * @param accuracy The accuracy, from 0 to 1
	 * @return The pp, or null when the request or its answer failed
	 */
	private static Double requestPP(int beatmapID, int mods, double accuracy) {
		String key;
		try {
			key = URLEncoder.encode(Main.tillerinoKey, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.logger.log(Level.SEVERE, e.getMessage(), e);
			return null;
		}
		String parameters = String.format(Locale.ROOT, "beatmapinfo?beatmapid=%d&mods=%d&acc=%s&k=%s", beatmapID, mods, accuracy, key);
		String answer = OsuAPIUtils.sendTestPost(Constants.tillerinoApiLink, parameters);
		if (answer.isEmpty()) {
			Log.logger.log(Level.WARNING, "No pp for the beatmap " + beatmapID + " (mods " + mods + ", accuracy " + accuracy + ").");
			return null;
		}
		try {
			return new JSONObject("{" + answer + "}").getDouble("pp");
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, "Couldn't read the Tillerino answer: " + answer, e);
		}
		return null;
	}

}
