/*
 * Starts a local server before the real start and points tracked-user refreshes at it. The server
 * serves a canned API answer and a canned profile page. The first test tracks a player through the
 * tracked users frame, then refreshes again and waits for the labels to show the change. Other
 * tests check the refresh-rate rules, the two sort orders and the HTML line helpers. Shared state
 * lives in Main's static fields, so the rate test restores what it changes in a finally block.
 */
package me.Smc.oo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.frame.FrameBuilder;
import me.Smc.oo.frame.OverlaysTest;
import me.Smc.oo.frame.Swing;
import me.Smc.oo.main.Main;
import me.Smc.oo.user.Stats;
import me.Smc.oo.user.User;

/**
 * Tracked players: the refresh through the osu! API and the profile page, shown in the tracked users frame.
 */
public class TrackedUsersTest {

	static LocalServer server;

	@BeforeClass
	public static void start() throws Exception {
		TestFolder.clean();
		// The server is started before Launcher.init so that requests made during the start find
		// it listening.
		server = new LocalServer();
		Launcher.init();
		Main.apiKey = "key";
	}

	/**
	 * Builds a one-user API answer in which only pp and rank vary; the user id stays 4001.
	 */
	static String user(String pp, String rank) {
		return "[{\"user_id\":\"4001\",\"username\":\"Tsubame\",\"country\":\"JP\",\"level\":\"101.5\",\"pp_raw\":\"" + pp
				+ "\",\"pp_rank\":\"" + rank + "\",\"ranked_score\":\"456\",\"total_score\":\"789\",\"accuracy\":\"98.5\","
				+ "\"playcount\":\"654\",\"count_rank_ss\":\"2\",\"count_rank_s\":\"18\",\"count_rank_a\":\"9\","
				+ "\"count300\":\"250\",\"count100\":\"12\",\"count50\":\"9\",\"events\":[]}]";
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls up to 100 times, 100 ms apart, about 10 s, then asserts once more so a timeout
		// fails the test.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	@Test
	public void trackedPlayerIsRefreshedAndTheFrameShowsTheChange() throws Exception {
		server.put("/api/get_user", user("812", "15"));
		// The profile page gives the line after the flag as "#3" for country rank 3, the combo
		// 2,385 for 2385 and the replays 1,234 for 1234.
		server.put("/pages/include/profile-general.php?u=4001&m=0", "<img class='flag' title='' src='/f.gif'/>\n<a>\n#3\n</a>\n"
				+ "<div class='profileStatLine' title='Highest combo achieved (hits in a row without a miss).'><b>Maximum Combo</b>: 2,385</div><br/>\n"
				+ "<div class='profileStatLine' title=\"The total number of times this user's replays have been watched.\">"
				+ "<b>Replays Watched by Others</b>: 1,234 times</div><br/>\n");
		SwingUtilities.invokeAndWait(() -> {
			FrameBuilder.buildTrackedUsersFrame();
			Swing.all(Main.trackedUsersFrame, JTextField.class).get(0).setText("Tsubame");
			OverlaysTest.click(Main.trackedUsersFrame, "TrackUser", null);
		});
		User user = Utils.getTrackedUser("Tsubame");
		assertEquals(Arrays.asList("Tsubame"), Main.mainConfig.getStringList("TrackedUsers"));
		// "812 (+0)" is the first fetch, with no earlier value to differ from.
		waitFor(() -> user.getLabel("pp") != null && user.getLabel("pp").getText().endsWith(" 812 (+0)"));
		Stats stats = user.getStats(0, 1);
		assertEquals(4001, user.getUserID());
		assertEquals(3, stats.getCountryRank());
		assertEquals(2385, stats.getMaximumCombo());
		assertEquals(1234, stats.getReplaysWatched());

		server.put("/api/get_user", user("822", "14"));
		OsuAPIUtils.updateUserStats(user, 0);
		// Trace: pp 822 - 812 = +10 and rank 14 - 15 = -1; the previous stats below still hold
		// 812.
		waitFor(() -> user.getLabel("pp").getText().endsWith(" 822 (+10)") && user.getLabel("rank").getText().endsWith(" 14 (-1)"));
		assertEquals(812, user.getStats(0, 0).getPP(), 0);

		// a name with a space is sent encoded
		User spaced = new User("Tsubame Two");
		OsuAPIUtils.updateUserStats(spaced, 0);
		// The fallback on the path answers any name with the same user, so the id is 4001 here
		// too.
		assertTrue(server.requests.stream().anyMatch(r -> r.contains("&u=Tsubame+Two&")));
		assertEquals(4001, spaced.getUserID());
	}

	static User withPP(String name, double pp) {
		User user = new User(name);
		Stats stats = new Stats();
		stats.setPP(pp);
		user.setCurrentStats(stats);
		return user;
	}

	@Test
	public void refreshRateAndSortOrderKeepTheirRules() throws Exception {
		try {
			// Main's user list, current user and required rate are changed here and restored in
			// the finally block.
			Main.trackedUsers.clear();
			User noStats = new User("aaron");
			Main.trackedUsers.add(noStats);
			Main.currentUser = noStats;
			// only the current user: Launcher.userInfoTimer's period must still be above 0
			assertTrue(Utils.calculateRefreshRate() >= 1);
			Main.trackedUsers.addAll(Arrays.asList(withPP("alpha", 100), withPP("Beta", 300)));
			// Negative, zero and large requirements are all tried.
			for (int required : new int[] {-600, 0, 6, 60, 600}) {
				Main.currentUserRequestsPerMinuteRequired = required;
				// Launcher.loadAllUserInfo waits rate / users seconds between two users: never below 1
				assertTrue((int) (Utils.calculateRefreshRate() / 2) >= 1);
			}
			// a rate below the number of users still refreshes each of them once
			server.put("/api/get_user", "[]");
			// A rate of 1 is below the 3 tracked users; the wait ends when Launcher.isRefreshing
			// is cleared.
			Launcher.loadAllUserInfo(1);
			waitFor(() -> !Launcher.isRefreshing);

			Main.mainConfig.writeValue("SortMethod", "pp");
			// By pp, Beta (300) comes before alpha (100), and aaron, with no stats, comes last.
			Utils.rankIntegrityCheck(0, false);
			assertEquals(Arrays.asList("Beta", "alpha", "aaron"), Utils.getTrackedUsernames());
			Main.mainConfig.writeValue("SortMethod", "name");
			Utils.rankIntegrityCheck(0, false);
			// Name order ignores case: in plain character order "Beta" would come before "aaron".
			assertEquals(Arrays.asList("aaron", "alpha", "Beta"), Utils.getTrackedUsernames());
		} finally {
			Main.currentUserRequestsPerMinuteRequired = 6;
			Main.trackedUsers.clear();
			Main.currentUser = null;
		}
	}

	@Test
	public void webPageHelpersFindTheLineOrGiveEmpty() throws Exception {
		// The page's lines are "<p>", "<b>Rank</b>", "" and " #1,234 ".
		server.put("/page", "<p>\n<b>Rank</b>\n\n #1,234 \n");
		String link = "https://osu.ppy.sh/page";
		// The whole line that contains the text is returned, and "" for no match or a 404 page.
		assertEquals("<b>Rank</b>", Utils.getLineCodeFromLink(link, "Rank"));
		assertEquals("", Utils.getLineCodeFromLink(link, "Combo"));
		assertEquals("", Utils.getLineCodeFromLink("https://osu.ppy.sh/missing", "Rank"));
		String[] lines = Utils.getHTMLCode(link);
		// Trace: "<b>Rank</b>" is at index 1, two lines on is " #1,234 ", which comes back
		// trimmed; starting at 9, past the end, gives an empty list.
		assertEquals("#1,234", Utils.getNextLineCodeFromLink(lines, 2, "<b>Rank</b>").get(0));
		assertTrue(Utils.getNextLineCodeFromLink(lines, 2, "Combo").isEmpty());
		assertTrue(Utils.getNextLineCodeFromLink(lines, 9, "<b>Rank</b>").isEmpty());
		// Gives the text between the start marker and "</div>", and "" when the end marker is
		// missing.
		assertEquals("1,234", Utils.cutLine("<b>Combo</b>: 1,234</div>", true, "</div>", "<b>Combo</b>: "));
		assertEquals("", Utils.cutLine("<b>Combo</b>: 1,234", true, "</div>", "<b>Combo</b>: "));
	}

}
