/*
 * Transparent panel that paints an optional background image and a green fill that is visible only
 * while responsive; the same flag shows or hides each direct child JButton on every repaint.
 */
package me.Smc.oo.frame.components;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JPanel;

public class TPane extends JPanel {

	private static final long serialVersionUID = 1168198717168438382L;
	private boolean responsive;
	private BufferedImage image = null;
	
	public TPane(final LayoutManager layout) {
		super(layout);
		responsive = false;
		setOpaque(false);
	}
	
	public void setResponsive(final boolean responsive) {
		this.responsive = responsive;
	}
	
	public void setImage(final BufferedImage image) {
		this.image = image;
	}
	
	@Override
	public void paintComponent(final Graphics g) {
		// Button visibility is set during painting, so a setResponsive change takes effect at the
		// next repaint.
		for(java.awt.Component component : this.getComponents()) {
			if(component instanceof JButton) {
				component.setVisible(responsive);
			}
		}
		super.paintComponent(g);
		Graphics2D g2d = (Graphics2D) g.create();
		if(image != null) {
			g2d.drawImage(image, 0, 0, this);
		}
		// Alpha 0.25 gives a faint green tint, while alpha 0 makes the fill draw nothing.
		if(responsive) {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .25f));
		}else {
			g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0f));
		}
		g2d.setColor(Color.GREEN);
		g2d.fill(this.getBounds());
		g2d.dispose();
	}
}
