package me.Smc.oo.listeners;

import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.logging.Level;

import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.frame.components.Component;
import me.Smc.oo.utils.Log;

/**
 * Dragging with the mouse moves a window (an overlay) on the screen, or a component inside its parent.
 * The new place is saved when the mouse is released.
 */
public class MoveFrameMouseListener extends MouseAdapter {

	private final java.awt.Component target;
	/**
	 * Null while no drag is going on, so a drag or release without a press on this target is
	 * ignored.
	 */
	private Point pressedOnScreen;
	private Point startLocation;

	/**
	 * @param target The window or component that dragging moves
	 */
	public MoveFrameMouseListener(java.awt.Component target) {
		this.target = target;
	}

	/**
	 * Remembers where the drag starts.
	 * @param e The mouse event
	 */
	@Override
	public void mousePressed(MouseEvent e) {
		// Screen coordinates: the target moves under the mouse, so coordinates relative to it
		// would shift during the drag.
		pressedOnScreen = e.getLocationOnScreen();
		startLocation = target.getLocation();
	}

	/**
	 * Moves the target by as much as the mouse moved since it was pressed.
	 * @param e The mouse event
	 */
	@Override
	public void mouseDragged(MouseEvent e) {
		if (pressedOnScreen == null) {
			return;
		}
		Point now = e.getLocationOnScreen();
		// E.g. start at (100, 50), pressed at (400, 300), mouse now at (410, 290): the target goes
		// to (110, 40).
		int x = startLocation.x + now.x - pressedOnScreen.x;
		int y = startLocation.y + now.y - pressedOnScreen.y;
		Container parent = target.getParent();
		if (!(target instanceof Window) && parent != null) {
			// a component stays inside its overlay
			x = Math.max(0, Math.min(x, parent.getWidth() - target.getWidth()));
			y = Math.max(0, Math.min(y, parent.getHeight() - target.getHeight()));
		}
		target.setLocation(x, y);
		if (parent != null && !(target instanceof Window)) {
			// Repaints the parent so the place the component left is redrawn.
			parent.repaint();
		}
	}

	/**
	 * Ends the drag and saves the target's new place.
	 * @param e The mouse event
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		if (pressedOnScreen == null) {
			return;
		}
		// Cleared before saving, so a failing save still ends the drag.
		pressedOnScreen = null;
		try {
			if (target instanceof OverlayFrame) {
				OverlayFrame overlay = (OverlayFrame) target;
				overlay.getConfig().writeValue("X", overlay.getX());
				overlay.getConfig().writeValue("Y", overlay.getY());
			} else if (target instanceof Component) {
				((Component) target).save();
			}
		} catch (RuntimeException ex) {
			Log.logger.log(Level.WARNING, "Couldn't save the new place: " + ex.getMessage(), ex);
		}
	}

}
