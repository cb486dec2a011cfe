/*
 * Entry point of the updater: depending on the arguments it either shows the progress window and
 * starts a background download of an update from a branch folder on the update server, or checks
 * whether a newer updater exists and reports the answer over a local socket before exiting. Both
 * paths call Log.init first, and init sets progressFrame before the worker starts because the
 * worker writes progress to it.
 */
package me.Smc.oo.updater.main;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Level;

import me.Smc.oo.updater.frame.components.ProgressFrame;
import me.Smc.oo.updater.utils.Constants;
import me.Smc.oo.updater.utils.Log;
import me.Smc.oo.updater.utils.Utils;
import me.Smc.oo.updater.utils.Worker;

/**
 * This is the main class of the updater. This class gets run by osu!overlay, and when run,
 * it runs the client updater and then proceeds to run the actual overlay.jar file again, and
 * then exits the updater process.
 */
public class Main {

	/**
	 * Set by init before the worker starts; the worker and the error dialog read it.
	 */
	public static ProgressFrame progressFrame;
	
	/**
	 * Main method, the application starts here.
	 * @param args Command line arguments to start the client
	 */
	public static void main(String[] args) {
		// Any other count of arguments, including none, exits at once; with two arguments and a
		// first word other than start or update, nothing runs and main returns.
		switch(args.length) {
			case 1:
				switch(args[0].toLowerCase()) {
					case "start":
						init("latest/", "osu!overlay.zip");
						break;
					case "update":
						updateCheck();
						break;
					default:
						System.exit(0);
				}
				break;
			case 2:
				if(args[0].equalsIgnoreCase("start")) {
					// The branch is lowercased and given a trailing slash, so {"start", "Beta"}
					// downloads updateServer + "beta/osu!overlay.zip".
					init(args[1].toLowerCase() + "/", "osu!overlay.zip");
				} else if(args[0].equalsIgnoreCase("update")) {
					updateCheck();
				}
				break;
			case 3:
				if(args[0].equalsIgnoreCase("start")) {
					init(args[1].toLowerCase() + "/", args[2]);
				}
				break;
			default:
				System.exit(0);
				return;
		}
	}
	
	public static void init(String branch, String file) {
		String path = new File(".").getAbsolutePath() + File.separator;
		Log.init(path);
		Log.logger.log(Level.INFO, "Loading progress bar...");
		progressFrame = new ProgressFrame(640, 120);
		// Strips the trailing slash for the log, so "beta/" is logged as the beta branch.
		Log.logger.log(Level.INFO, "Starting worker with the " + branch.substring(0, branch.length() - 1) + " branch...");
		Worker.init(Constants.updateServer + branch, file);
	}
	
	public static void updateCheck() {
		String path = new File(".").getAbsolutePath() + File.separator;
		Log.init(path);
		Log.logger.log(Level.INFO, "Checking for updates...");
		boolean update = Utils.checkForUpdates(Constants.updateServer + "updater/latest.ver");
		// Reports the answer as the text "true" or "false" on the loopback port 4764 before
		// exiting.
		sendMessage((update) ? "true" : "false");
		Log.logger.log(Level.INFO, "Exiting the updater...");
		System.exit(0);
	}

	public static void sendMessage(String message) {
		Socket clientSocket = null;
		OutputStream os = null;
		OutputStreamWriter osw = null;
		BufferedWriter bw = null;
		try {
			clientSocket = new Socket(InetAddress.getLoopbackAddress(), 4764);
			os = clientSocket.getOutputStream();
			osw = new OutputStreamWriter(os);
			bw = new BufferedWriter(osw);
			bw.write(message);
			bw.flush();
		} catch(Exception ex) {
			Log.logger.log(Level.SEVERE, "Could not send message: " + message + "\n" + ex.getMessage(), ex);
		} finally {
			try {
				if(bw != null)
					bw.close();
				if(osw != null)
					osw.close();
				if(os != null)
					os.close();
				if(clientSocket != null)
					clientSocket.close();
			} catch(IOException ioe) {
				Log.logger.log(Level.SEVERE, ioe.getMessage(), ioe);
			}
		}
	}
	
}
