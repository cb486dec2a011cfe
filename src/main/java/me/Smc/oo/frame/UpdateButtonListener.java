/*
 * Handles the update button by checking for updates and launching the external updater. The branch
 * is "testing" or "latest", depending on the UseTestingBranch setting. On success, it saves every
 * live overlay's position and components, stops the song listener and exits the process. On
 * failure, it reports an error and closes the update window.
 */
package me.Smc.oo.frame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JOptionPane;

import me.Smc.oo.frame.components.Component;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Constants;
import me.Smc.oo.utils.Utils;

class UpdateButtonListener implements ActionListener {

	@Override
	public void actionPerformed(ActionEvent e) {

		// The work runs on a Timer thread about 20 ms after the click, keeping the event thread
		// free.
		Timer t = new Timer();
		t.schedule(new TimerTask() {

			@Override
			public void run() {

				if (Main.mainConfig.getBoolean("UseTestingBranch") == 1) {
					Main.updateBranch = "testing";
				} else {
					Main.updateBranch = "latest";
				}

				Utils.checkForUpdates(Constants.updateServer + Main.updateBranch + "/" + "latest.ver");

				// Start updater here now.
				boolean worked = Utils.startUpdater();

				if (worked) {

					// Save overlay coordinates and components.
					for (Frame liveFrame : Main.frames) {
						// Only OverlayFrames among the registered frames carry positions and
						// components worth saving.
						if (liveFrame instanceof OverlayFrame) {
							OverlayFrame overlay = (OverlayFrame) liveFrame;
							overlay.getConfig().writeValue("X", overlay.getX());
							overlay.getConfig().writeValue("Y", overlay.getY());

							if (!overlay.getCComponents().isEmpty()) {
								for (Component c : overlay.getCComponents()) {
									c.save();
								}
							}
						}
					}

					if (Main.songListener != null) {
						Main.songListener.destroy();
					}
					// Exit happens only after saving, because no further chance to write state
					// follows.
					System.exit(0);

				} else {
					// The language config supplies both the message and the title text.
					JOptionPane.showMessageDialog(Main.updateFrame, Main.langConfig.getValue("UpdaterMissing"),
							Main.langConfig.getValue("Error"), JOptionPane.ERROR_MESSAGE);
					Main.updateFrame.exit();
				}
			}
		}, 20L);
	}
}
