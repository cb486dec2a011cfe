/*
 * Starts the loopback listener threads and a 2.5-second timer that forwards the most recent
 * received song message to SongUtils, with currentlyQueued shared under the Server.class lock.
 */
package me.Smc.oo.beatmaps;

import java.util.Timer;
import java.util.TimerTask;

import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Cryptography;

public class Server {
	
	static Timer currentlyWaiting = null;
	public static String currentlyQueued = "";
	
	public static boolean stillWaitingForUpdater = false;
	
	public static void songNameUpdater() {
		// True only on the first call, since the receiver calls this again after each connection.
		if(currentlyWaiting == null) {
			Main.tillerinoKey = Cryptography.decrypt(Main.mainConfig.getValue("TillerinoKey")).replace("\n", "");
			
			queueSongChanger();
		}
		
		 Thread t = new Thread(new SongNameReceiver());
		 t.start();
	}
	
	public static void waitForUpdaterResponse() {
		stillWaitingForUpdater = true;
		
		 Thread t = new Thread(new UpdaterResponseReceiver());
		 t.start();
	}
	
	public static void queueSongChanger() {
		currentlyWaiting = new Timer();
		currentlyWaiting.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				sendCurrentlyQueued();
			}
		}, 2500L, 2500L);
	}
	
	public static void sendCurrentlyQueued() {
		String message;
		synchronized (Server.class) {
			// Take and clear in one step, so each message is handled once and later empty ticks
			// are skipped downstream.
			message = currentlyQueued;
			currentlyQueued = "";
		}
		SongUtils.handleSongChange(message);
	}
		
}
