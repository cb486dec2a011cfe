/*
 * Keeps one game mode's statistics of a user. Plain getters and setters fill it, getValue picks
 * out one statistic by the method names used for sorting and updating, and sameAs compares two
 * snapshots field by field. User relies on that comparison to tell whether freshly fetched stats
 * differ from the latest ones.
 */
package me.Smc.oo.user;

/**
 * A user's statistics in one game mode, as the osu! API and profile page give them.
 */
public class Stats {

	/**
	 * The mode is the key under which User files these stats.
	 */
	private int mode, rank, playCount, countSS, countS, countA, countryRank, maximumCombo, replaysWatched;
	private double level, pp, accuracy;
	/**
	 * getValue widens these longs to double, which stays exact up to 2^53.
	 */
	private long rankedScore, totalScore, count300, count100, count50, totalHits;

	public int getMode() { return mode; }
	public void setMode(int mode) { this.mode = mode; }
	public double getLevel() { return level; }
	public void setLevel(double level) { this.level = level; }
	public double getPP() { return pp; }
	public void setPP(double pp) { this.pp = pp; }
	public int getRank() { return rank; }
	public void setRank(int rank) { this.rank = rank; }
	public long getRankedScore() { return rankedScore; }
	public void setRankedScore(long rankedScore) { this.rankedScore = rankedScore; }
	public long getTotalScore() { return totalScore; }
	public void setTotalScore(long totalScore) { this.totalScore = totalScore; }
	public double getAccuracy() { return accuracy; }
	public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
	public int getPlayCount() { return playCount; }
	public void setPlayCount(int playCount) { this.playCount = playCount; }
	public int getCountSS() { return countSS; }
	public void setCountSS(int countSS) { this.countSS = countSS; }
	public int getCountS() { return countS; }
	public void setCountS(int countS) { this.countS = countS; }
	public int getCountA() { return countA; }
	public void setCountA(int countA) { this.countA = countA; }
	public long getCount300() { return count300; }
	public void setCount300(long count300) { this.count300 = count300; }
	public long getCount100() { return count100; }
	public void setCount100(long count100) { this.count100 = count100; }
	public long getCount50() { return count50; }
	public void setCount50(long count50) { this.count50 = count50; }
	public long getTotalHits() { return totalHits; }
	public void setTotalHits(long totalHits) { this.totalHits = totalHits; }
	public int getCountryRank() { return countryRank; }
	public void setCountryRank(int countryRank) { this.countryRank = countryRank; }
	public int getMaximumCombo() { return maximumCombo; }
	public void setMaximumCombo(int maximumCombo) { this.maximumCombo = maximumCombo; }
	public int getReplaysWatched() { return replaysWatched; }
	public void setReplaysWatched(int replaysWatched) { this.replaysWatched = replaysWatched; }

	/**
	 * Gets one statistic by the name that the sort and update methods use.
	 * @param method One of Constants.updateMethods or Constants.sortMethods
	 * @return The statistic, or 0 for "name" and unknown methods
	 */
	public double getValue(String method) {
		// A switch on a String throws NullPointerException when method is null.
		switch (method) {
		case "pp":
			return pp;
		case "accuracy":
			return accuracy;
		case "playcount":
			return playCount;
		case "rankedscore":
			return rankedScore;
		case "totalscore":
			return totalScore;
		case "maximumcombo":
			return maximumCombo;
		case "totalhits":
			return totalHits;
		case "totalaccuracy":
			// Weights 300s, 100s and 50s against all hits being 300s, e.g. 90 300s, 10 100s, 0 50s
			// and 100 total hits give (27000 + 1000) / 30000 * 100 = 93.33. With no hits it
			// returns 0 rather than dividing 0 by 0.
			return totalHits == 0 ? 0 : (count300 * 300.0 + count100 * 100.0 + count50 * 50.0) / (totalHits * 300.0) * 100.0;
		case "replayswatched":
			return replaysWatched;
		case "rank":
			return rank;
		case "countryrank":
			return countryRank;
		default:
			// "name" and any unrecognised method both land here.
			return 0;
		}
	}

	/**
	 * @param other Other stats
	 * @return True when every statistic is the same
	 */
	public boolean sameAs(Stats other) {
		// Doubles are compared with ==, so only exactly equal values match. A null argument gives
		// false, which makes haveStatsChanged report a change when a mode has no latest stats yet.
		return other != null && mode == other.mode && level == other.level && pp == other.pp && rank == other.rank
				&& rankedScore == other.rankedScore && totalScore == other.totalScore && accuracy == other.accuracy
				&& playCount == other.playCount && countSS == other.countSS && countS == other.countS && countA == other.countA
				&& count300 == other.count300 && count100 == other.count100 && count50 == other.count50
				&& countryRank == other.countryRank && maximumCombo == other.maximumCombo && replaysWatched == other.replaysWatched;
	}

}
