/*
 * Turns a received song message into the current set, beatmap and display text in Main, using an
 * already loaded set when one matches and loading one otherwise, then shows or hides overlays
 * marked to disappear while playing.
 */
package me.Smc.oo.beatmaps;

import java.util.logging.Level;

import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Log;

public class SongUtils {
	
	static boolean playing = false;
	
	public static void handleSongChange(String message) {
		Log.logger.log(Level.INFO, "Received " + message);
		// Empty messages come from timer ticks with nothing queued or from failed reads.
		if ("".equals(message)) {return;}
		Thread t = new Thread(new Runnable()
		{
			public void run()
			{
				String songName = message;
				boolean isPlaying = false;
				String difficulty = "";			
				// Example: "Artist - Title [Playing on Hard]" gives difficulty "Hard" and songName
				// "Artist - Title".
				if(songName.contains("[Playing on")) {
					isPlaying = true;
					String[] splitMessage = songName.split("\\[");
					difficulty = splitMessage[splitMessage.length - 1].replace("Playing on ", "").replace("]", "");
					songName = songName.replace(" [Playing on " + difficulty + "]", "");
				} 
				
				BeatmapSet set;
				if(setExists(songName)) {
					set = getLoadedSet(songName);
				} else {
					set = new BeatmapSet().loadFromSongName(songName);
				}
				if(set.getBeatmaps().size() > 0) {
					Main.currentSet = set;
					Main.currentSongDisplay = set.getSongName();
					Main.currentBeatmap = new Beatmap();
					// With one beatmap it is used regardless of difficulty; while playing, the
					// named difficulty is looked up; otherwise the last beatmap in the set is
					// shown.
					if(set.getBeatmaps().size() == 1) {
						Main.currentBeatmap = set.getBeatmaps().get(0);
						Main.currentSongDisplay += " [" + Main.currentBeatmap.getVersion() + "]";
					} else if(isPlaying) {
						Main.currentBeatmap = set.getBeatmap(difficulty);
						Main.currentSongDisplay += " [" + Main.currentBeatmap.getVersion() + "]";
					} else if(set.getBeatmaps().size() > 1) {
						Main.currentBeatmap = Main.currentSet.getBeatmaps().get(Main.currentSet.getBeatmaps().size()-1);
						Main.currentSongDisplay += " [" + Main.currentBeatmap.getVersion() + "]";
					}
					
					playing = isPlaying;
					
					for(String overlayName : Main.overlays.keySet()) {
						Configuration config = Main.overlays.get(overlayName).getConfig();
						boolean disappearsWhenPlaying = config.getBoolean("DisappearsWhenPlaying") == 1;
						// Only overlays with both flags set to 1 change; they are passed the
						// inverse of the playing state.
						if(disappearsWhenPlaying && config.getBoolean("Toggled") == 1) {
							Main.overlays.get(overlayName).toggle(!isPlaying(), false);
						}
					}
				}
				else {
					Main.currentSet = new BeatmapSet();
					Main.currentBeatmap = new Beatmap();
				}
				
				Thread.currentThread().stop();
			}
		});
		t.start();
	}
	
	public static boolean setExists(String songName) {
		// Case-insensitive linear scan; getLoadedSet repeats it and returns an empty set when
		// nothing matches.
		for(BeatmapSet set : Main.loadedSets) {
			if(set.getSongName().equalsIgnoreCase(songName)) {
				return true;
			}
		}
		
		return false;
	}
	
	public static BeatmapSet getLoadedSet(String songName) {
		for(BeatmapSet set : Main.loadedSets) {
			if(set.getSongName().equalsIgnoreCase(songName)) {
				return set;
			}
		}
		
		return new BeatmapSet();
	}
	
	public static boolean isPlaying() {
		return playing;
	}
	
}
