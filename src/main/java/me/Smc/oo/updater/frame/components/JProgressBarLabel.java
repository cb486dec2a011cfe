/*
 * Shows a progress bar with a centered label that reads the bar's value as a percentage of its
 * maximum, optionally prefixed by a message. A message set with reset enabled is cleared after 7.5
 * seconds, putting the value back to 0 and the label back to the default text.
 */
package me.Smc.oo.updater.frame.components;

import java.awt.BorderLayout;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import me.Smc.oo.updater.utils.Utils;

public class JProgressBarLabel extends JProgressBar {

	private static final long serialVersionUID = 6714951626123083592L;

	/**
	 * Holds the executor of the pending reset; each setText call shuts down the previous one, so
	 * only the latest message's timer can fire.
	 */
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
        text.setHorizontalAlignment(JLabel.CENTER);
        text.setVerticalAlignment(JLabel.CENTER);
        add(text, BorderLayout.CENTER);
        canReset = false;
	}
	
	public void setText(String text, boolean canReset) {
		if(resetter != null)
			resetter.shutdownNow();
		this.canReset = canReset;
		message = text;
		updateText();
		if(this.canReset) {
			resetter = Executors.newSingleThreadScheduledExecutor();
			resetter.schedule(new Runnable() {

				@Override
				public void run() {
					SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							// Clearing the message and zeroing the value rewrite the label as
							// "0.0%", so the default text is set last.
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
		if(message == null || message.equals("")) {
			// Rounds to four decimals; with a maximum of 10000 and a value of 2500 this reads
			// "25.0%".
			text.setText(Utils.round(getValue() * 100.f / getMaximum(), 4) + "%");
		} else {
			text.setText(message + ": " + Utils.round(getValue() * 100.f / getMaximum(), 4) + "%");
		}
		text.repaint();
	}
	
}
