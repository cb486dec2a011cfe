package me.Smc.oo.listeners;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.logging.Level;

import javax.swing.JFrame;

import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.frame.VisibleFrame;
import me.Smc.oo.frame.components.Component;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Log;

/**
 * Closing a frame runs its exit(); closing the frame that ends the program (EXIT_ON_CLOSE) also saves each overlay's
 * position and components, and ends osu!songListener.
 */
public class ProgramCloseEvent extends WindowAdapter {

	/**
	 * Runs when the user closes a frame.
	 * @param e The closing event
	 */
	@Override
	public void windowClosing(WindowEvent e) {
		Window window = e.getWindow();
		// VisibleFrame adds this listener twice to the frames that end the program: the first one disposes the frame
		if (!window.isDisplayable()) {
			return;
		}
		// Only the EXIT_ON_CLOSE frame ends the program, so only its closing saves; other frames
		// just run exit().
		if (window instanceof JFrame && ((JFrame) window).getDefaultCloseOperation() == JFrame.EXIT_ON_CLOSE) {
			saveBeforeExit();
		}
		if (window instanceof VisibleFrame) {
			((VisibleFrame) window).exit();
		}
	}

	private void saveBeforeExit() {
		Log.logger.log(Level.INFO, "Saving before the program ends...");
		for (OverlayFrame overlay : Main.overlays.values()) {
			// Each overlay has its own try, so one failing save doesn't stop the others or the
			// song listener's end.
			try {
				overlay.getConfig().writeValue("X", overlay.getX());
				overlay.getConfig().writeValue("Y", overlay.getY());
				for (Component c : overlay.getCComponents()) {
					c.save();
				}
			} catch (RuntimeException ex) {
				Log.logger.log(Level.WARNING, "Couldn't save an overlay: " + ex.getMessage(), ex);
			}
		}
		if (Main.songListener != null) {
			Main.songListener.destroy();
		}
	}

}
