/*
 * Overlays a centered label on the bar that shows an optional message plus the percent done. A
 * message can be set to clear itself after 7.5 seconds. A fresh single-thread scheduler then posts
 * the reset to the event thread, and any earlier pending reset is cancelled.
 */
package me.Smc.oo.frame.components;

import java.awt.BorderLayout;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Utils;

/**
 * Progress bar with a centered text label showing a message and the percentage.
 */
public class JProgressBarLabel extends JProgressBar {

	private static final long serialVersionUID = 6714951626123083592L;
	
	private ScheduledExecutorService resetter;
	private String defaultText;
	private JLabel text;
	private String message;
	private boolean canReset;

	public JProgressBarLabel(int min, int max, String defaultText) {
		super(min, max);
		setLayout(new BorderLayout());
		this.defaultText = defaultText;
		text = new JLabel(defaultText);
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text.setVerticalAlignment(SwingConstants.CENTER);
		if (Main.font != null) {
			text.setFont(Main.font);
		}
		add(text, BorderLayout.CENTER);
		canReset = false;
	}

	/**
	 * Shutting down the previous scheduler cancels its pending reset, so only the latest message's
	 * timer can fire.
	 */
	public void setText(String text, boolean canReset) {
		if (resetter != null) {
			resetter.shutdownNow();
		}
		this.canReset = canReset;
		message = text;
		updateText();
		
		if (this.canReset) {
			this.resetter = Executors.newSingleThreadScheduledExecutor();
			this.resetter.schedule(new Runnable() {

				@Override
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							// Clearing the message and zeroing the value redraws a "0%" label. The
							// default text is set last so it is what remains shown.
							setText(null, false);
							setValue(0);
							JProgressBarLabel.this.text.setText(defaultText);
						}
					});
				}
				
			}, 7500, TimeUnit.MILLISECONDS);
		}
	}

	@Override
	public void setValue(int n) {
		super.setValue(n);
		updateText();
	}

	private void updateText() {
		if (message == null || message.equals("")) {
			// The percentage is value*100/maximum. For example, 37 of 200 gives 18.5, passed
			// through Utils.round with 4. With message "Loading", the label reads "Loading: "
			// followed by that number and "%".
			text.setText(Utils.round(getValue() * 100.0f / getMaximum(), 4) + "%");
		} else {
			text.setText(message + ": " + Utils.round(getValue() * 100.0f / getMaximum(), 4) + "%");
		}
		text.repaint();
	}
}
