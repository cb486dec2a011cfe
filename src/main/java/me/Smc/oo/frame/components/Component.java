/*
 * Base for overlay widgets drawn as transparent labels. Each widget reads and writes settings in
 * its overlay's Configuration under keys prefixed by its name. A static registry holds every
 * widget ever constructed. Static helpers build a widget or run its setup wizard from a type
 * string, and find a live widget by name and config. Visibility depends on both the host frame and
 * the widget's "-Toggled" key. A movable widget is tinted red and gets a drag listener.
 */
package me.Smc.oo.frame.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

import me.Smc.oo.frame.OverlayFrame;
import me.Smc.oo.listeners.MoveFrameMouseListener;
import me.Smc.oo.storage.Configuration;
import me.Smc.oo.utils.Utils;

public abstract class Component extends JLabel {
	
	private static final long serialVersionUID = -6361032710686972081L;
	
	protected String name;
	protected Configuration config;
	protected OverlayFrame frame;
	protected MoveFrameMouseListener mfml;
	/**
	 * Constructors append here. fetchCorrectComponent searches this list.
	 */
	protected static List<Component> allComponents = new ArrayList<Component>();
	
	private boolean movable = false;
	
	public Component(String name, Configuration config) {
		super(name);
		
		this.name = name;
		this.config = config;
		setOpaque(false);
		setVisible(true);
		allComponents.add(this);
	}
	
	/**
	 * The type is read from "<name>-Type". An unrecognized type yields null.
	 */
	public static Component createCorrectType(String name, Configuration config) {
		
		switch (config.getValue(name + "-Type")) {
			case "PPComponent":
				return new PPComponent(name, config);
				
			case "SongInfoComponent":
				return new SongInfoComponent(name, config);
		}
		
		return null;
	}
	
	public static void setupCorrectWizard(String type, boolean destroy, OverlayFrame overlay) {
		
		switch (type) {
			case "PPComponent":
				PPComponent.setupWizard(destroy, overlay);
				return;
				
			case "SongInfoComponent":
				SongInfoComponent.setupWizard(destroy, overlay);
				return;
		}
	}
	
	/**
	 * A match requires a case-insensitive name match, a widget that is not destroyed, and an
	 * overlay config equal to the given one. The candidate's overlay must be set.
	 */
	public static Component fetchCorrectComponent(String name, Configuration config) {
		
		for (Component comp : allComponents) {
			if (comp.getName().equalsIgnoreCase(name) && !comp.isDestroyed()) {
				if (comp.getOverlay().getConfig().equals(config)) {
					return comp;
				}
			}
		}
		
		return null;
	}
	
	public abstract void setupWizard();
	public abstract void setup(OverlayFrame frame);
	public abstract void setDefaults();
	public abstract void refresh();
	public abstract void save();
	public abstract void destroy();
	public abstract boolean isDestroyed();
	
	public String getName() {
		return name;
	}
	
	public OverlayFrame getOverlay() {
		return frame;
	}
	
	public void setOverlay(OverlayFrame frame) {
		this.frame = frame;
		updateVisibility();
	}
	
	/**
	 * A widget is visible only when its frame is visible and "-Toggled" parses as true. Any other
	 * text counts as false.
	 */
	public void updateVisibility() {
		if (frame.isVisible()) {
			setVisible(Boolean.parseBoolean(getValue(name + "-Toggled")));
		} else {
			setVisible(false);
		}
	}
	
	public void toggle(boolean state) {
		config.writeValue(name + "-Toggled", state);
		updateVisibility();
	}
	
	/**
	 * A missing key makes the subclass write its defaults, and the key is then read again.
	 */
	protected String getValue(String key) {
		String value = config.getValueWithoutFix(key);
		
		if (value == "") {
			setDefaults();
			value = config.getValueWithoutFix(key);
		}
		
		return value;
	}
	
	protected int getInt(String key) {
		return Utils.stringToInt(getValue(key));
	}
	
	protected double getDouble(String key) {
		return Utils.stringToDouble(getValue(key));
	}
	
	/**
	 * Expects "r,g,b". For example, "255,128,0" becomes Color(255,128,0). Fewer than three parts
	 * throws ArrayIndexOutOfBoundsException.
	 */
	protected Color decodeColor(String inText) {
		String[] split = inText.split(",");
		return new Color(Utils.stringToInt(split[0]), Utils.stringToInt(split[1]), Utils.stringToInt(split[2]));
	}
	
	public void setMovable(boolean movable) {
		this.movable = movable;

		config.writeValue(name + "-Movable", movable);

		if (movable) {
			if (mfml != null) {
				removeMouseListener(mfml);
				removeMouseMotionListener(mfml);
				mfml = null;
			}
			mfml = new MoveFrameMouseListener(this);
			addMouseListener(mfml);
			addMouseMotionListener(mfml);
		} else {
			if (mfml != null) {
				removeMouseListener(mfml);
				removeMouseMotionListener(mfml);
				mfml = null;
			}
		}
		frame.revalidate();
		frame.repaint();
	}
	
	@Override
	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		
		Graphics2D g2d = (Graphics2D) g.create();
		// The red fill is 25% opaque while movable and invisible otherwise. This marks draggable
		// widgets.
		if (movable) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.25f));
		} else {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.0f));
		}
		
		g2d.setColor(Color.RED);
		g2d.fill(this.getVisibleRect());
		
		g2d.dispose();
	}
}
