/*
 * Drives the overlay hub, the component hub and the component wizard through their buttons, then
 * checks what the overlay files bring back. Buttons are found by their language text and, for a
 * per-overlay or per-component button, by sharing a row with the label of that name. Each UI
 * sequence runs on the event thread through invokeAndWait. A click that opens an error box is
 * queued with invokeLater instead, and Swing.message then waits for the box and closes it. The
 * tests check positions after drags, wizard refusals, edits, renames and deletion.
 */
package me.Smc.oo.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import me.Smc.oo.frame.components.Component;
import me.Smc.oo.frame.components.PPComponent;
import me.Smc.oo.listeners.MoveFrameMouseListener;
import me.Smc.oo.main.Main;
import me.Smc.oo.utils.Launcher;
import me.Smc.oo.utils.TestFolder;
import me.Smc.oo.utils.Utils;

/**
 * Overlays and components made in the overlay hub, the component hub and the wizard, and brought back from their files.
 */
public class OverlaysTest {

	@BeforeClass
	public static void start() {
		TestFolder.clean();
		Launcher.init();
	}

	/** Clicks the button with that lang key's text, in the row of the label "row" when given. */
	public static void click(Container frame, String key, String row) {
		// The row label is the first JLabel with exactly that text; a button belongs to its row
		// when both have the same y. get() fails the test if either is missing.
		JLabel label = row == null ? null : Swing.all(frame, JLabel.class).stream()
				.filter(l -> row.equals(l.getText())).findFirst().get();
		Swing.all(frame, AbstractButton.class).stream()
				.filter(b -> b.getText().equals(Main.langConfig.getValue(key)) && (label == null || b.getY() == label.getY()))
				.findFirst().get().doClick();
	}

	/** The wizard's fields by place: name, format, red, green, blue, font size. */
	static List<JTextField> wizardFields() {
		List<JTextField> fields = Swing.all(Main.componentWizard, JTextField.class);
		// Sorting by y, then by x, gives reading order, which is what makes the indices in the
		// comment above hold.
		fields.sort(Comparator.comparing((JTextField f) -> f.getY()).thenComparing(f -> f.getX()));
		return fields;
	}

	static void openWizard(String overlay) throws Exception {
		// Builds the hub, names a new overlay, creates it, opens the component hub of that
		// overlay's row and adds a component, which leaves the wizard open.
		SwingUtilities.invokeAndWait(() -> {
			FrameBuilder.buildOverlayHub();
			Swing.all(Main.overlayHub, JTextField.class).get(0).setText(overlay);
			click(Main.overlayHub, "CreateOverlay", null);
			click(Main.overlayHub, "Components", overlay);
			click(Main.componentHub, "AddComponent", null);
		});
	}

	static void drag(java.awt.Component target, int dx, int dy) {
		// Only MoveFrameMouseListener gets the events, so a component that isn't movable stays
		// where it is.
		for (MouseListener listener : target.getMouseListeners()) {
			if (listener instanceof MoveFrameMouseListener) {
				MoveFrameMouseListener move = (MoveFrameMouseListener) listener;
				move.mousePressed(at(target, 0, 0));
				move.mouseDragged(at(target, dx, dy));
				move.mouseReleased(at(target, dx, dy));
			}
		}
	}

	static MouseEvent at(java.awt.Component target, int dx, int dy) {
		// The screen point goes from 500,500 to 500+dx,500+dy; e.g. a drag of 30,20 ends at
		// 530,520, and the test expects the overlay at 130,120 afterwards.
		return new MouseEvent(target, MouseEvent.MOUSE_DRAGGED, 0, 0, 1, 1, 500 + dx, 500 + dy, 1, false, MouseEvent.BUTTON1);
	}

	static boolean movable(java.awt.Component c) {
		return Arrays.stream(c.getMouseListeners()).anyMatch(l -> l instanceof MoveFrameMouseListener);
	}

	@Test
	public void overlayAndComponentMadeInTheHubsComeBackFromTheirFilesWhereTheyWereLeft() throws Exception {
		openWizard("Main");
		SwingUtilities.invokeAndWait(() -> {
			wizardFields().get(0).setText("PP");
			click(Main.componentWizard, "Create", null);
			click(Main.componentHub, "Movable", "PP");
		});
		// The overlay and its first component are kept so they can be compared with what the
		// reload builds.
		OverlayFrame overlay = Main.overlays.get("Main");
		Component component = overlay.getCComponents().get(0);
		SwingUtilities.invokeAndWait(() -> {
			drag(overlay, 30, 20);
			drag(component, 15, 5);
			// as the start does, in a program that has nothing loaded yet
			overlay.dispose();
			Main.overlays.clear();
			// The map is emptied first, so the only source for the overlay built here is its file.
			Utils.reloadOverlay("Main");
		});
		OverlayFrame back = Main.overlays.get("Main");
		// 130,120 is the position after the 30,20 drag; equal bounds below likewise carry the
		// component's own 15,5 drag.
		assertEquals(130, back.getX());
		assertEquals(120, back.getY());
		assertTrue(back.isShowing() && movable(back));
		Component backComponent = back.getCComponents().get(0);
		assertNotSame(component, backComponent);
		assertTrue(backComponent instanceof PPComponent);
		assertEquals("PP", backComponent.getName());
		assertEquals(component.getBounds(), backComponent.getBounds());
		assertTrue(movable(backComponent));
	}

	/** Clicks the wizard's create button: the error that it shows. */
	static Object refusal() throws Exception {
		// Queued with invokeLater so this thread can go on to wait for the message box that the
		// click opens on the event thread.
		SwingUtilities.invokeLater(() -> click(Main.componentWizard, "Create", null));
		return Swing.message();
	}

	@Test
	public void wizardRefusesColour300AndFontSizeMinus1() throws Exception {
		openWizard("Refusals");
		List<JTextField> fields = wizardFields();
		fields.get(0).setText("PP");
		// The red field gets 300, above the 255 that a colour part can hold; it is set back to 255
		// before the font size is tried.
		fields.get(2).setText("300");
		assertEquals(Main.langConfig.getValue("CreateComponentColorError"), refusal());
		fields.get(2).setText("255");
		fields.get(5).setText("-1");
		assertEquals(Main.langConfig.getValue("CreateComponentFontSizeError"), refusal());
		OverlayFrame overlay = Main.overlays.get("Refusals");
		// After both refusals, the overlay must have no component and no type key for PP in its
		// config.
		assertTrue(overlay.getCComponents().isEmpty());
		assertEquals("", overlay.getConfig().getValueWithoutFix("PP-Type"));
	}

	@Test
	public void overlayDeletedAfterAnEditAndAReloadDoesNotComeBack() throws Exception {
		openWizard("Gone");
		SwingUtilities.invokeAndWait(() -> {
			wizardFields().get(0).setText("PP");
			click(Main.componentWizard, "Create", null);
			click(Main.componentHub, "Edit", "PP");
			wizardFields().get(5).setText("20");
			click(Main.componentWizard, "Save", null);
			// The click turns always-on-top off, as checked below.
			click(Main.overlayHub, "AlwaysOnTop", "Gone");
		});
		OverlayFrame overlay = Main.overlays.get("Gone");
		assertEquals("20", overlay.getConfig().getValueWithoutFix("PP-FontSize"));
		assertEquals(20, overlay.getCComponents().get(0).getFont().getSize());
		assertFalse(overlay.isAlwaysOnTop());
		// each type: an edited component may not take another one's name, and a renamed one stays movable
		for (int type = 0; type < 2; type++) {
			String name = "C" + type;
			int index = type;
			SwingUtilities.invokeAndWait(() -> {
				click(Main.componentHub, "AddComponent", null);
				Swing.all(Main.componentWizard, JComboBox.class).get(0).setSelectedIndex(index);
				wizardFields().get(0).setText(name);
				click(Main.componentWizard, "Create", null);
				click(Main.componentHub, "Movable", name);
				click(Main.componentHub, "Edit", name);
				wizardFields().get(0).setText("PP");
			});
			// The rename to PP, a name already taken, opens an error box, so the click is queued
			// as in refusal.
			SwingUtilities.invokeLater(() -> click(Main.componentWizard, "Save", null));
			assertEquals(Main.langConfig.getValue("CreateComponentNameError"), Swing.message());
			SwingUtilities.invokeAndWait(() -> {
				wizardFields().get(0).setText(name + "b");
				click(Main.componentWizard, "Save", null);
			});
			// The rename to C0b or C1b must keep the Movable flag set earlier, and PP's font size
			// must not be touched.
			assertEquals("true", overlay.getConfig().getValueWithoutFix(name + "b-Movable"));
			assertEquals("20", overlay.getConfig().getValueWithoutFix("PP-FontSize"));
		}
		SwingUtilities.invokeAndWait(() -> click(Main.overlayHub, "Delete", "Gone"));
		assertFalse(overlay.isDisplayable() || Main.overlays.containsKey("Gone"));
		// components refresh every 250 ms: none may write the deleted file again
		for (int i = 0; i < 10; i++, Thread.sleep(100)) {
			assertFalse(new File("overlays/Gone.txt").exists());
		}
	}

}
