/*
 * A text field for one hotkey, identified by key. It places itself at fixed bounds, adds itself to
 * the given frame, and attaches a HotkeyNativeEntryListener that captures input for it.
 */
package me.Smc.oo.frame.components;

import javax.swing.JFrame;
import javax.swing.JTextField;

import me.Smc.oo.listeners.HotkeyNativeEntryListener;
import me.Smc.oo.utils.Utils;

public class HotkeyField extends JTextField {
	
	private static final long serialVersionUID = -4331763868735319394L;
	
	private String key;
	private JFrame frame;

	public HotkeyField(String text, String key, int x, int y, int width, int height, JFrame frame) {
		super(text);
		
		this.frame = frame;
		this.key = key;
		
		setBounds(x, y, width, height);
		Utils.setFont(this);
		frame.add(this);
		new HotkeyNativeEntryListener(this);
	}
	
	public String getKey() {
		return key;
	}
	
	public JFrame getFrame() {
		return frame;
	}
}
