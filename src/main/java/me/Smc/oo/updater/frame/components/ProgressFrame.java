package me.Smc.oo.updater.frame.components;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

import me.Smc.oo.frame.components.TPane;
import me.Smc.oo.updater.utils.Constants;

public class ProgressFrame extends JFrame {

	private static final long serialVersionUID = 7671550689944721995L;

	private JProgressBarLabel progressBar;
	
	/**
	 * Initializes the ProgressFrame
	 * @param width The frame width
	 * @param height The frame height
	 */
	public ProgressFrame(int width, int height) {
		super(Constants.appName);
		setUndecorated(true);
		setPreferredSize(new Dimension(width, height));
		TPane pane = new TPane(null);
		setContentPane(pane);
		getContentPane().setBackground(Color.BLACK);
		setBackground(new Color(0, 255, 0, 0));
		// A maximum of 10000 gives the bar hundredths of a percent, so 37.5% is stored as 3750.
		progressBar = new JProgressBarLabel(0, 10000, "0.0%");
		progressBar.setBounds(0, 48, width, 24);
		getContentPane().add(progressBar);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centres the frame on the screen; for example, a 1920-wide screen with a width of 640
		// gives x = 640.
		int x = (int) ((screenSize.getWidth() / 2) - width / 2);
		int y = (int) ((screenSize.getHeight() / 2) - height / 2);
		setLocation(x, y);
		setFocusable(false);
		setAutoRequestFocus(false);
		setAlwaysOnTop(true);
		setVisible(true);
		pack();
		toFront();
	}
	
	/**
	 * Sets the percentage on the ProgressBar
	 * @param percentage Percentage
	 */
	public void setPercentage(double percentage) {
		// Scales to the bar's 0..10000 range and truncates toward zero.
		progressBar.setValue((int) (percentage * 100));
	}
	
	/**
	 * Adds to the current percentage on the ProgressBar
	 * @param added Percentage to add
	 */
	public void addPercentage(double added) {
		int toSet = (int) (added * 100);
		// The bar's model clamps the sum into 0..10000.
		progressBar.setValue(toSet + progressBar.getValue());
	}
	
}
