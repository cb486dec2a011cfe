/*
 * A borderless, translucent overlay window whose size, layout, visibility, movability, stacking
 * and background image come from its Configuration. It keeps a list of overlay Components and
 * rewrites their names to the "Components" key on every add or remove. Toggling propagates
 * visibility to each component. Moving the frame is handled by a MoveFrameMouseListener that is
 * attached or detached on demand. Reloading saves the window position before handing off to
 * Utils.reloadOverlay.
 */
package me.Smc.oo.frame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.WindowConstants;

import me.Smc.oo.frame.components.Component;
import me.Smc.oo.frame.components.TPane;
import me.Smc.oo.listeners.MoveFrameMouseListener;
import me.Smc.oo.main.Main;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Log;
import me.Smc.oo.utils.OsuAPIUtils;
import me.Smc.oo.utils.Utils;

public class OverlayFrame extends Frame {

	private static final long serialVersionUID = -655718830581034132L;
	private boolean toggled, movable;
	private MoveFrameMouseListener mfml;
	private Configuration config;
	private List<Component> components = new ArrayList<Component>();

	public OverlayFrame(Configuration config) {
		// Flags are stored as integers, so a value of 1 means true. The GridBag flag picks the
		// content pane layout inside init.
		super(config.getInt("Width"), config.getInt("Height"), false, config.getBoolean("GridBag") == 1);

		this.config = config;
		// init already ran from the super constructor and showed the window. This only replaces
		// the field; it does not call setVisible.
		this.toggled = config.getBoolean("Toggled") == 1;
		this.movable = config.getBoolean("Movable") == 1;
		this.setAlwaysOnTop(config.getBoolean("AlwaysOnTop") == 1);

		// The image is loaded only if the file exists and its name ends in .png or .jpg. Otherwise
		// the pane keeps its plain background.
		if (config.getValueWithoutFix("BGImagePath") != "") {
			File bg = new File(config.getValue("BGImagePath"));
			if (bg.exists() && (bg.getName().endsWith(".png") || bg.getName().endsWith(".jpg"))) {

				try {
					BufferedImage image = ImageIO.read(bg);

					// Each axis is clamped on its own, so aspect ratio is not kept. Example: an
					// 800x300 image on a 400x200 frame becomes 400x300, then 400x200.
					if (image.getWidth() > getWidth()) {
						image = OsuAPIUtils.resizeImage(image, getWidth(), image.getHeight());
					}

					if (image.getHeight() > getHeight()) {
						image = OsuAPIUtils.resizeImage(image, image.getWidth(), getHeight());
					}

					((TPane) getContentPane()).setImage(image);
					getContentPane().revalidate();
					getContentPane().repaint();

				} catch (IOException e) {
					Log.logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	public void init(int width, int height, boolean exit, boolean gridBag) {

		// This runs before config is assigned, so the window is always shown here.
		toggled = true;
		setDecorated(false);

		if (gridBag) {
			this.setContentPane(new TPane(new GridBagLayout()));
		} else {
			this.setContentPane(new TPane(null));
		}

		this.getContentPane().setBackground(Color.BLACK);
		// An alpha of 0 makes the window background fully transparent.
		this.setBackground(new Color(0, 255, 0, 0));
		this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		this.setLocation(10, 10);
		this.setPreferredSize(new Dimension(width, height));
		// sized before it is shown: a window manager that maps it at 1x1 keeps that size
		this.setSize(width, height);
		this.setFocusable(false);
		this.setAutoRequestFocus(false);
		this.setType(Window.Type.UTILITY);
		this.setVisible(toggled);
	}

	/**
	 * Swing throws on setUndecorated once the window is displayable. In that state this call does
	 * nothing.
	 */
	public void setDecorated(boolean decorated) {
		if (!isDisplayable()) {
			setUndecorated(!decorated);
		}
	}

	public Configuration getConfig() {
		return config;
	}

	public void exit() {
		dispose();
	}

	/**
	 * Null and already-present components are skipped. The names are persisted before setup and
	 * before the component is added to the content.
	 */
	public void addComponent(Component component) {
		if (component == null) {
			return;
		}

		if (components.contains(component)) {
			return;
		}

		components.add(component);
		config.writeStringList("Components", getCNames());
		component.setup(this);
		add(component);
	}

	public ArrayList<String> getCNames() { // C as in Component : D
		ArrayList<String> cNames = new ArrayList<String>();

		for (Component comp : components) {
			cNames.add(comp.getName());
		}

		return cNames;
	}

	public void removeComponent(Component component) {

		// Iterating a copy lets entries be removed without a ConcurrentModificationException.
		// Every entry whose name matches case-insensitively is dropped, but only the passed
		// instance is removed from the Swing hierarchy.
		for (Component c : new ArrayList<Component>(getCComponents())) {
			if (c.getName().equalsIgnoreCase(component.getName())) {
				components.remove(c);
			}
		}

		config.writeStringList("Components", getCNames());
		remove(component);
	}

	public List<Component> getCComponents() {
		return components;
	}

	public boolean isToggled() {
		return toggled;
	}

	public void toggle(boolean state, boolean save) {
		this.toggled = state;
		if (save) {
			config.writeValue("Toggled", state);
		}
		setVisible(toggled);
		// Each component re-evaluates its own visibility against the frame's new state.
		for (Component c : components) {
			c.updateVisibility();
		}
	}

	public void reload() {
		String overlayName = "";

		// The name is found by identity in Main.overlays. If nothing matches, an empty name is
		// passed on.
		for (String name : Main.overlays.keySet()) {
			if (Main.overlays.get(name) == this) {
				overlayName = name;
			}
		}

		Main.frames.remove(this);
		this.config.writeValue("X", getX());
		this.config.writeValue("Y", getY());
		
		Utils.reloadOverlay(overlayName);
	}

	public boolean isMovable() {
		return movable;
	}

	public void setMovable(boolean movable) {
		this.movable = movable;

		config.writeValue("Movable", movable);
		((TPane) this.getContentPane()).setResponsive(movable);

		// Any existing listener is removed first, so repeated calls never stack two movers on the
		// frame.
		if (movable) {
			if (mfml != null) {
				this.removeMouseListener(mfml);
				this.removeMouseMotionListener(mfml);
				mfml = null;
			}
			mfml = new MoveFrameMouseListener(this);
			this.addMouseListener(mfml);
			this.addMouseMotionListener(mfml);
		} else {
			if (mfml != null) {
				this.removeMouseListener(mfml);
				this.removeMouseMotionListener(mfml);
				mfml = null;
			}
		}

		this.validate();
		this.repaint();
	}
}
