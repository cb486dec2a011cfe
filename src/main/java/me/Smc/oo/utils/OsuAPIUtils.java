package me.Smc.oo.utils;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;

import javax.imageio.ImageIO;

import me.Smc.oo.frame.FrameBuilder;
import me.Smc.oo.main.Main;
import me.Smc.oo.user.Stats;
import me.Smc.oo.user.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class OsuAPIUtils {

	/**
	 * Checks if the API key gives us a valid response
	 * @param key The API key
	 * @return True if the key is valid, or false if it is not
	 */
	public static boolean verifyAPIKey(String key) {
		// Parameters:
		// k = API Key
		// u = User
		// m = Gamemode num (0 = osu, 1 = Taiko, 2 = CtB, 3 = osu!mania)
		// Type = string / id
		String get = String.format("get_user?k=%s&u=%s&m=%s&type=string&event_days=1", key, "peppy", "0");
		try {
			// Any reply that parses as a JSON object counts as a valid key. sendPost returns "" on
			// failure, which fails to parse and lands in the catch.
			new JSONObject(sendPost(Constants.internalApiLink + "/", get));
		} catch (Exception e) {
			Log.logger.log(Level.INFO, "The API key is invalid.");
			return false;
		}
		Log.logger.log(Level.INFO, "The API key is valid.");
		return true;
	}

	/**
	 * Sends a POST request and returns the response without its first and last character
	 * @param url The website URL
	 * @param parameters The parameters to send to the server
	 * @return The info received, or empty if no info was found
	 */
	public static String sendPost(String url, String parameters) {
		Log.logger.log(Level.INFO, "Sending post request...");
		String answer = "";
		try {
			// Parameters go into the URL, not a request body, so url must end with the separator.
			// Callers pass a trailing "/".
			URL website = new URL(url + parameters);
			HttpURLConnection connection;

			connection = (HttpURLConnection) website.openConnection();

			connection.setRequestMethod("POST");
			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);

			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(parameters.getBytes().length));

			String inputLine;
			StringBuffer response = new StringBuffer();

			// readLine drops line breaks, so a multi-line reply is joined into one string.
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			}
			// This strips the outer characters of the reply, so "[{..}]" becomes "{..}". An empty
			// reply throws here and is caught, leaving the result "".
			response.deleteCharAt(0);
			response.deleteCharAt(response.length() - 1);
			answer = response.toString();
		} catch (Exception e) {
			// Any failure, including a timeout after 5 seconds, yields "".
			Log.logger.log(Level.SEVERE, e.getMessage());
		}
		return answer;
	}

	/**
	 * Sends a plain request and returns the response without its first and last character
	 * @param url The website URL
	 * @param parameters The parameters to send to the server
	 * @return The info received, or empty if no info was found
	 */
	public static String sendTestPost(String url, String parameters) {
		Log.logger.log(Level.INFO, "Sending test post request...");
		String answer = "";
		try {
			URL website = new URL(url + parameters);
			URLConnection connection;

			// No request method is set, so an HTTP link is fetched with the default GET.
			connection = website.openConnection();

			connection.setConnectTimeout(5 * 1000);
			connection.setReadTimeout(5 * 1000);

			connection.setRequestProperty("charset", "utf-8");
			connection.setRequestProperty("Content-Length", Integer.toString(parameters.getBytes().length));

			String inputLine;
			StringBuffer response = new StringBuffer();

			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
			}
			response.deleteCharAt(0);
			response.deleteCharAt(response.length() - 1);
			answer = response.toString();
		} catch (Exception e) {
			Log.logger.log(Level.SEVERE, "Couldn't fetch PP info!");
		}
		return answer;
	}

	/**
	 * Fetches the information for a beatmapset
	 * @param beatmapSetID The beatmap set ID
	 * @return The response of the API, or null if not successful
	 */
	public static JSONArray getBeatmapSet(int beatmapSetID) {

		// Extra parameters:
		// M = Game mode (Default = Highest mode for beatmap)
		// A = Force converted beatmaps
		// L = List size
		// Limit = same as L, but can be higher (eg 100 - Default = 50)
		// Pass = Include maps the user must pass, but hasn't set a score

		String url = Constants.internalApiLink + "/";
		String parameters = String.format("get_beatmaps?k=%s&s=%s", Main.apiKey, beatmapSetID);

		String build = OsuAPIUtils.sendPost(url, parameters);
		if (build.isEmpty()) {
			return null;
		}

		JSONArray response = null;
		try {
			// The brackets that sendPost removed are put back so the reply parses as an array
			// again.
			response = new JSONArray("[" + build + "]");
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, e.getMessage());
			return null;
		}
		Log.logger.log(Level.INFO, "Successful beatmap set request.");
		return response;
	}

	/**
	 * Connects to API and updates user data
	 * @param user The user to update
	 * @param mode The gamemode
	 * @return The updated {@link User}
	 */
	public static User updateUserStats(User user, int mode) {
		Log.logger.log(Level.INFO, "Updating user information for " + user.getUsername() + "...");
		try {
			Stats currentStats = new Stats();

			String url = Constants.internalApiLink + "/";
			String parameters = String.format("get_user?k=%s&u=%s&m=%s&type=string&event_days=1", Main.apiKey,
					URLEncoder.encode(user.getUsername(), "UTF-8"), mode);

			String build = OsuAPIUtils.sendPost(url, parameters);
			if (build == "") {
				return null;
			}
			// Only text holding an object is parsed. Anything else returns null instead of
			// throwing.
			if (!build.contains("{")) {
				return null;
			}
			// From here the user object is changed in place. A missing field later on leaves the
			// new name, ID and country set even though null is returned.
			JSONObject jsonResponse = new JSONObject(build);

			user.setUsername(jsonResponse.getString("username"));
			user.setUserID(jsonResponse.getInt("user_id"));
			user.setCountry(jsonResponse.getString("country"));

			currentStats.setMode(mode);
			currentStats.setLevel(jsonResponse.getDouble("level"));
			currentStats.setPP(jsonResponse.getDouble("pp_raw"));
			currentStats.setRank(jsonResponse.getInt("pp_rank"));
			currentStats.setRankedScore(jsonResponse.getLong("ranked_score"));
			currentStats.setTotalScore(jsonResponse.getLong("total_score"));
			currentStats.setAccuracy(jsonResponse.getDouble("accuracy"));
			currentStats.setPlayCount(jsonResponse.getInt("playcount"));

			currentStats.setCountSS(jsonResponse.getInt("count_rank_ss"));
			currentStats.setCountS(jsonResponse.getInt("count_rank_s"));
			currentStats.setCountA(jsonResponse.getInt("count_rank_a"));
			currentStats.setCount300(jsonResponse.getLong("count300"));
			currentStats.setCount100(jsonResponse.getLong("count100"));
			currentStats.setCount50(jsonResponse.getLong("count50"));
			// Total hits is the sum of the three counts, for example 1000 + 200 + 50 = 1250.
			currentStats.setTotalHits(currentStats.getCount300() + currentStats.getCount100() + currentStats.getCount50());

			// Scraping the profile page is best effort. Each stat has its own try, so a missing
			// value leaves only that stat at its Stats default.
			try {
				String[] pageProfile = Utils
						.getHTMLCode("https://osu.ppy.sh/pages/include/profile-general.php?u=" + user.getUserID() + "&m="
								+ mode);
				try {
					String newRankCodeLine = Utils.getNextLineCodeFromLink(pageProfile, 2,
							"<img class='flag' title='' src=").get(0);
					// Rank text such as "#1,234" becomes 1234.
					int countryRank = Integer.parseInt(newRankCodeLine.replace("#", "").replace(",", ""));
					currentStats.setCountryRank(countryRank);
				} catch (Exception e1) {
					// Stat not found on the profile page
				}
				try {
					String newMaxComboCodeLine = Utils.getLineCodeFromLink(pageProfile,
							"<div class='profileStatLine' title='Highest combo achieved (hits in a row without a miss).'><b>Maximum Combo</b>");
					// The number is cut from between the label and the closing tags, and commas
					// are dropped before parsing.
					newMaxComboCodeLine = Utils.cutLine(newMaxComboCodeLine, true, "</div><br/>",
							"<b>Maximum Combo</b>: ").replace(",", "");
					int maxCombo = Integer.parseInt(newMaxComboCodeLine);
					currentStats.setMaximumCombo(maxCombo);
				} catch (Exception e1) {
					// Stat not found on the profile page
				}
				try {
					String newReplayWatchedCodeLine = Utils
							.getLineCodeFromLink(
									pageProfile,
									"<div class='profileStatLine' title=\"The total number of times this user's replays have been watched.\"><b>Replays Watched by Others</b>");
					newReplayWatchedCodeLine = Utils.cutLine(newReplayWatchedCodeLine, true, " times</div><br/>",
							"<b>Replays Watched by Others</b>: ").replace(",", "");
					int timesWatched = Integer.parseInt(newReplayWatchedCodeLine);
					currentStats.setReplaysWatched(timesWatched);
				} catch (Exception e1) {
					// Stat not found on the profile page
				}
			} catch (Exception e) {
				// Profile page stats are optional, ignore failures
			}

			user.getStats(mode, 0);
			// Stats are stored, ranks rechecked for the mode and the tracked user frame reloaded
			// only when something changed.
			if (user.haveStatsChanged(currentStats)) {
				user.setCurrentStats(currentStats);
				Utils.rankIntegrityCheck(currentStats.getMode(), false);

				FrameBuilder.reloadTrackedUser(user);
			}
			Log.logger.log(Level.INFO, "Successful user update for " + user.getUsername() + "!");
		} catch (Exception e) {
			Log.logger.log(Level.WARNING, e.getMessage(), e);
			return null;
		}
		return user;
	}

	/**
	 * Gets an image from the internet
	 * @param link The link to get the image from
	 * @param width The width to resize the image to
	 * @param height The height to resize the image to
	 * @param keepOriginal True if you want the original size, false if you want to resize it
	 * @return The BufferedImage instance for this link
	 */
	public static BufferedImage getInternetImage(String link, String name, int width, int height, boolean keepOriginal) {
		BufferedImage toReturn = null;
		// The stored copy is checked first, keyed by name alone, so a changed link still returns
		// the old file.
		BufferedImage fetch = fetchImage(name);
		if (fetch != null) {
			return keepOriginal ? fetch : resizeImage(fetch, width, height);
		}
		try {
			URL url = new URL(me.Smc.oo.updater.utils.Utils.serverLink(link));
			BufferedImage image = ImageIO.read(url);
			// ImageIO.read returns null when no reader fits the data, and a null image is not
			// stored.
			if (image != null) {
				storeImage(image, name);
			}
			if (keepOriginal) {
				return image;
			}
			toReturn = resizeImage(image, width, height);
		} catch (Exception e) {
			// Any failure falls back to the resized default avatar, even when keepOriginal is
			// true.
			return getDefaultImage(width, height, false);
		}
		return toReturn;
	}

	/**
	 * Gets the default avatar image from jar's resource folder
	 * @param width The width to resize the image to
	 * @param height The height to resize the image to
	 * @param keepOriginal True if you want the original size, false if you want to resize it
	 * @return The BufferedImage instance for this default avatar
	 */
	public static BufferedImage getDefaultImage(int width, int height, boolean keepOriginal) {
		return getLocalImage("/resources/avatar.png", width, height, keepOriginal);
	}

	/**
	 * Gets the country flag image from the internet
	 * @param country The country tag
	 * @param width The width to resize the image to
	 * @param height The height to resize the image to
	 * @param keepOriginal True if you want the original size, false if you want to resize it
	 * @return The BufferedImage instance for this country flag, or default if not found
	 */
	public static BufferedImage getCountryFlag(String country, int width, int height, boolean keepOriginal) {
		// The lowercased country code names both the remote file and the cache entry, so "US" and
		// "us" share one file.
		String link = "http://s.ppy.sh/images/flags/" + country.toLowerCase() + ".gif";
		BufferedImage image = getInternetImage(link, country.toLowerCase(), width, height, keepOriginal);
		// A download that decodes to null falls back to the default avatar.
		if (image == null) {
			return getDefaultImage(width, height, keepOriginal);
		}
		if (keepOriginal) {
			return image;
		}
		return resizeImage(image, width, height);
	}

	/**
	 * Gets the user's avatar from the internet, or default if not found
	 * @param userID The user's ID
	 * @param width The width to resize the image to, or ignore if keepOriginal is true
	 * @param height The height to resize the image to, or ignore if keepOriginal is true
	 * @param keepOriginal <boolean>: True if you want the original size, false if you want to resize it
	 * @return The BufferedImage instance for this avatar, or default if not found
	 */
	public static BufferedImage getAvatar(String userID, int width, int height, boolean keepOriginal) {
		// The avatar address is scraped from the profile HTML. It is expected to start with "//",
		// hence the "https:" prefix below.
		String rawAvatar = Utils.getLineCodeFromLink("https://osu.ppy.sh/u/" + userID,
				"<div class=\"avatar-holder\">");
		String avatar = "https:"
				+ Utils.cutLine(rawAvatar, true, "\" alt=\"User avatar\"", "<div class=\"avatar-holder\"><img src=\"");
		// The "-avatar" suffix keeps avatar files apart from flag files named by country code.
		return getInternetImage(avatar, userID + "-avatar", width, height, keepOriginal);
	}

	/**
	 * Gets an image from the jar's resource folder
	 * @param path The path to the image
	 * @param width The width to resize the image to
	 * @param height The height to resize the image to
	 * @param keepOriginal True if you want the original size, false if you want to resize it
	 * @return The BufferedImage for the path specified
	 */
	public static BufferedImage getLocalImage(String path, int width, int height, boolean keepOriginal) {
		try {
			// The path is resolved on the classpath through Main. A missing resource makes read
			// throw, and any failure returns null.
			BufferedImage image = ImageIO.read(Main.class.getResource(path));
			if (keepOriginal) {
				return image;
			}
			return resizeImage(image, width, height);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fetches an image from the local images folder
	 * @param name The name of the image
	 * @return The stored {@link BufferedImage}, or null if not available
	 */
	public static BufferedImage fetchImage(String name) {
		// Caching applies only when SaveDownloadedImages is 1. Otherwise every image is downloaded
		// again. The "images/" folder is relative to the working directory.
		if (Main.mainConfig.getBoolean("SaveDownloadedImages") != 1) {
			return null;
		}
		File imageFolder = new File("images/");
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}
		// The name becomes a file name, so it must be valid on the local file system.
		File imageFile = new File(imageFolder, name + ".png");
		if (imageFile.exists()) {
			try {
				return ImageIO.read(imageFile);
			} catch (IOException e) {
				Log.logger.log(Level.WARNING, e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Stores an image in the local images folder
	 * @param image The image to store
	 * @param name The name of the image to store
	 */
	public static void storeImage(BufferedImage image, String name) {
		if (Main.mainConfig.getBoolean("SaveDownloadedImages") != 1) {
			return;
		}
		File imageFolder = new File("images/");
		if (!imageFolder.exists()) {
			imageFolder.mkdirs();
		}
		try {
			// Images are always written as PNG, so a GIF flag is saved as name.png, the same file
			// fetchImage looks for.
			ImageIO.write(image, "png", new File(imageFolder, name + ".png"));
		} catch (IOException e) {
			Log.logger.log(Level.WARNING, e.getMessage());
		}
	}

	/**
	 * Resizes an image
	 * @param image The image to resize
	 * @param width The width to resize to
	 * @param height The height to resize to
	 * @return The resized {@link BufferedImage}
	 */
	public static BufferedImage resizeImage(BufferedImage image, int width, int height) {
		// ARGB keeps transparency. The aspect ratio is not kept, so 100x50 scaled to 64x64 is
		// stretched.
		BufferedImage toReturn = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics g = toReturn.createGraphics();
		g.drawImage(image, 0, 0, width, height, null);
		// The Graphics is disposed to release its resources once drawing is done.
		g.dispose();
		return toReturn;
	}
}
