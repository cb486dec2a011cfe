package me.Smc.oo.user;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;

/**
 * A tracked osu! player: the stats of the session's first fetch and the latest, per game mode,
 * and the labels that the tracked users frame shows for them.
 */
public class User {

	private String username;
	private int userID;
	private String country = "";
	private Map<Integer, Stats[]> stats = new HashMap<Integer, Stats[]>();
	private Map<String, JLabel> labels = new HashMap<String, JLabel>();

	/**
	 * @param username The user's name
	 */
	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	/**
	 * Gets the stats of a mode.
	 * @param mode The game mode
	 * @param index 0 for the session's first fetch, 1 for the latest
	 * @return The stats, or null when none were fetched yet
	 */
	public synchronized Stats getStats(int mode, int index) {
		Stats[] modeStats = stats.get(mode);
		return modeStats == null ? null : modeStats[index];
	}

	/**
	 * Sets the latest stats of their mode (also the first ones when there are none yet).
	 * @param current The stats just fetched
	 */
	public synchronized void setCurrentStats(Stats current) {
		Stats[] modeStats = stats.get(current.getMode());
		if (modeStats == null) {
			modeStats = new Stats[] {current, current};
			stats.put(current.getMode(), modeStats);
		}
		modeStats[1] = current;
	}

	/**
	 * @param current The stats just fetched
	 * @return True when they differ from the latest stats of their mode, or when there are none yet
	 */
	public synchronized boolean haveStatsChanged(Stats current) {
		return !current.sameAs(getStats(current.getMode(), 1));
	}

	/**
	 * @param name The label's name ("name" or an update method)
	 * @return The label shown in the tracked users frame, or null when the frame hasn't made it
	 */
	public synchronized JLabel getLabel(String name) {
		return labels.get(name);
	}

	/**
	 * @param name The label's name
	 * @param label The label shown in the tracked users frame
	 */
	public synchronized void setLabel(String name, JLabel label) {
		labels.put(name, label);
	}

}
