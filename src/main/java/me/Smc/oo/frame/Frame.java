/*
 * Subclass init runs inside this constructor, before the subclass's own fields are initialized.
 * Only afterwards is the frame added to Main.frames, brought to front and packed.
 */
package me.Smc.oo.frame;

import javax.swing.JFrame;

import me.Smc.oo.main.Main;

/**
 * Base class for building a frame
 *
 */
public abstract class Frame extends JFrame {

	private static final long serialVersionUID = 3185919409585899774L;

	public Frame(int width, int height, boolean exit, boolean gridBag) {

		init(width, height, exit, gridBag);
		Main.frames.add(this);
		this.toFront();
		this.pack();
	}

	public abstract void init(int width, int height, boolean exit, boolean gridBag);

	public abstract void exit();
}
